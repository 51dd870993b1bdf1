/*
 * Writes one downloaded picture's bytes to a file on its own thread. NetworkPicSaveManager starts
 * it after forwarding the download result. The file path is the manager's storeDir followed by
 * picName. An existing file is left as it is, so only the first save of a given name writes
 * anything.
 */
package com.huawei.ability.image;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * PicSaveTask.
 */
class PicSaveTask implements Runnable {

    /**
     * 图片保存管理器.
     */
    private final NetworkPicSaveManager picMgr;

    /**
     * 图片数据.
     */
    private final byte[] picData;

    /**
     * 构造方法.
     * 
     * @param picMgr
     *            picMgr
     * @param picData
     *            picData
     */
    PicSaveTask(NetworkPicSaveManager picMgr, byte[] picData) {
        this.picMgr = picMgr;
        this.picData = picData;
    }

    /**
     * run.
     * 
     * @see java.lang.Runnable#run()
     */
    public void run() {

        FileConnection fconn = null;

        try {
            // storeDir must end with a separator because the name is appended directly.
            // ImageManager passes ClientFileManager.dirPicture and the '~'-sanitized name, the
            // same path it reads as cache.
            fconn = (FileConnection) Connector.open(picMgr.storeDir + picMgr.picName, Connector.READ_WRITE);
            if (!fconn.exists()) {
                fconn.create(); //创建文件
                fconn.setHidden(true);
                OutputStream os = fconn.openOutputStream();
                os.write(picData);
                os.flush();
                os.close();
                fconn.close();
                // Clearing fconn after a full write keeps the catch block from deleting a complete
                // file and the finally block from closing it a second time.
                fconn = null;
            }

        }
        catch (Exception e) {
            // 保存失败时忽略, but a half-written file is deleted so that a later save writes it again
            if (fconn != null) {
                try {
                    fconn.delete();
                }
                catch (Exception e1) {
                    // 删除失败时忽略
                }
            }
        }
        finally {
            if (fconn != null) {
                try {
                    fconn.close();
                }
                catch (Exception e) {
                    // 关闭失败时忽略
                }

            }
        }
    }

}
