package com.huawei.ability.filemanager;

import com.huawei.ability.config.DataHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * 本地文件管理类
 * 
 */
public class ClientFileManager {

    /**
     * 日志TAG
     */
    private static final String TAG = "ClientFileManager";

    /**
     * 字节缓冲区大小
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * 客户端名字
     */
    public static final String CLIENT_LIST_NAME = "IDMAPPS/";

    /**
     * 客户端文件夹
     */
    public String clientList = "";

    /**
     * picture文件夹
     */
    public static String dirPicture = "";

    /**
     * 单一实例
     */
    private static ClientFileManager instance;

    /**
     * 本地文件管理类
     * 
     */
    private ClientFileManager() {
    	clientList = this.createClientDir();
    	if (clientList != null && !"".equals(clientList)) {
    		// If the subfolder cannot be made, pictures fall back to the IDMAPPS folder itself.
    		if (createDir(clientList + "picture/")) {
    			dirPicture = clientList + "picture/";
			} else {
				dirPicture=clientList;
			}
    			
    		if (createDir(clientList + "download/")) {
    			DataHandler.basicInfo.downLoadPath = clientList.substring(8) + "download/";
			} else {
				DataHandler.basicInfo.downLoadPath = clientList.substring(8);
			}	
    	}
    }

    /**
     * 获取本类的单一实例
     * 
     * @return 获取本类的单一实例
     */
    public static ClientFileManager getInstance() {
        // The directory search runs only on the first call; later calls reuse the same instance.
        if (instance == null) {
            instance = new ClientFileManager();
        }
        return instance;
    }

    /**
     * 创建客户端文件夹
     */
    private String createClientDir() {
        Vector fileroot = new Vector();

        Enumeration e = FileSystemRegistry.listRoots();

        String root;
        while (e.hasMoreElements()) {
            root = (String) e.nextElement();
            // Only roots that contain a colon, such as C:/ or E:/, are tried as drives.
            if (root.indexOf(":") > -1) {
                fileroot.addElement(root);
            }
        }

        // The search order is each drive root directly, then the system photos folder, then each
        // first-level subfolder of each drive, and it stops at the first success.
        String clientList = createFileRoot(fileroot);
        if (clientList == null) {
            String rootPath = System.getProperty("fileconn.dir.photos");
            if (rootPath != null) {
                if (rootPath.length() > 8
                        && rootPath.startsWith("file:///")) {
                    rootPath = rootPath.substring(8);
                }
                Vector arr = new Vector();
                arr.addElement(rootPath);
                clientList = createFileRoot(arr);
            }
            if (clientList != null) {
                return clientList;
            }
            for (int i = 0; i < fileroot.size(); i++) {
                root = (String) fileroot.elementAt(i);

                Vector folderList =
                        this.getFolderList("file:///" + root);

                clientList = createFileRoot(folderList);
                if (clientList != null) {
                    return clientList;
                }
            }
        }
        return clientList;
    }

    /**
     * 获取某路径文件夹列表
     * 
     * @param path 路径
     * @return 文件夹列表
     */
    public Vector getFolderList(String path) {
        FileConnection fc = null;
        // 文件夹路径
        Vector folderList = new Vector();
        // 文件夹名字
        String folderName = "";
        // 文件名字
        Enumeration fileList = null;
        // 路径长度大于0
        if (path != null && path.length() > 0) {
            // A SecurityException is passed on to the caller, while any other failure ends the
            // listing quietly and returns whatever folders were collected so far.
            try {
                // 打开路径
                if (!path.startsWith("file:///")) {
                    path = "file:///" + path;
                }
                fc = (FileConnection) Connector.open(path);
                if (fc.exists()) {
                    fileList = fc.list();
                    while (fileList.hasMoreElements()) {
                        folderName = path
                                + (String) fileList.nextElement();
                        // FileConnection.list marks directories with a trailing slash, so only
                        // folders are kept, with the prefix removed so createFileRoot can reuse
                        // them, for example E:/Music/.
                        if (folderName.endsWith("/")) {
                            folderList.addElement(folderName
                                    .substring(8));
                        }
                    }
                }
            } catch (SecurityException e) {
                throw e;
            } catch (Exception ex) {
            } finally {
                if (fc != null)
                    try {
                        fc.close();
                    } catch (Exception ex1) {
                    }
            }
        }
        // A null or empty path, or one that does not exist, gives an empty Vector.
        return folderList;
    }

    /**
     * 创建具体某文件路径
     * 
     * @param fileRoot 文件路径
     * @return 文件路径
     */
    private String createFileRoot(Vector fileRoot) {
        String root = null;
        FileConnection fc = null;

        // Returns the URL of the first entry whose IDMAPPS folder exists or can be created, or
        // null if every entry fails or the Vector is empty.
        for (int i = 0; i < fileRoot.size(); i++) {
            String url = (String) fileRoot.elementAt(i);
            try {
                if (url.toLowerCase().equals("c:/")) {
                    url = url + "data/";
                }
                fc = (FileConnection) Connector.open("file:///"
                        + url + CLIENT_LIST_NAME);
                if (!fc.exists()) {
                    fc.mkdir();
                }
                root = "file:///" + url + CLIENT_LIST_NAME;
                // Any exception before this line, whether from open or mkdir, skips to the next
                // entry without setting root.
                break;
            } catch (Exception ex) {
            } finally {
                if (fc != null) {
                    try {
                        fc.close();
                    } catch (Exception ex1) {
                    } finally {
                        fc = null;
                    }
                }
            }
        }
        return root;
    }

    /**
     * 根据地址创建文件夹
     * 
     * @param dir 地址
     * @return true | false
     */
    public boolean createDir(final String dir) {

        // Returns true when the folder already exists or was created. An IOException gives false,
        // and other runtime exceptions reach the caller.
        FileConnection fc = null;

        try {
            fc = (FileConnection) Connector.open(dir);
            if (!fc.exists()) {
                fc.mkdir();
                fc.close();
            }
        } catch (IOException e) {
            return false;
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (Exception e) {
                } finally {
                    fc = null;
                }
            }
        }
        return true;
    }

    /**
     * 判断某文件是否存在
     * 
     * @param fn 文件名字
     * @return true | false
     */
    public boolean judgeFileExist(final String fn) {
        FileConnection fc = null;
        try {
            // Any IOException while opening is reported as the file not existing.
            fc = (FileConnection) Connector.open(fn);
            return fc.exists();
        } catch (IOException e) {
            return false;
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (Exception e) {
                } finally {
                    fc = null;
                }
            }
        }
    }

    /**
     * 获得具体文件数据
     * 
     * @param path 文件路径
     * @return 文件数据
     */
    public byte[] getFileData(final String path) {
        // 文件内容数组
        byte[] data = null;

        // 字节数组输出流
        ByteArrayOutputStream baos = null;

        // 数据输入流
        DataInputStream dis = null;

        // 文件连接
        FileConnection fc = null;

        try {
            // 实例化文件流连接
            fc = (FileConnection) Connector.open(path);
            // A missing file or any exception during reading makes the method return null; an
            // existing empty file gives an empty array instead.
            if (fc.exists()) {
                // 实例化数据流
                dis = fc.openDataInputStream();

                baos = new ByteArrayOutputStream();
                final byte[] buffer = new byte[BUFFER_SIZE];
                int readBytes = 0;

                // 将数据流读取到缓存
                while (true) {
                    // The file is read in chunks of up to BUFFER_SIZE bytes until read returns -1
                    // at the end of the stream.
                    readBytes = dis.read(buffer);
                    if (-1 == readBytes) {
                        break;
                    }
                    baos.write(buffer, 0, readBytes);
                }
                data = baos.toByteArray();
            }
        } catch (Exception e) {
            // 异常
        } finally {
            // Each resource is closed on its own with its errors ignored, so a failure closing one
            // still lets the others close.
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException es) {
                    // 异常
                } finally {
                    dis = null;
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException es) {
                    // 异常
                } finally {
                    baos = null;
                }
            }
            if (fc != null) {
                try {
                    fc.close();
                } catch (Exception es) {
                } finally {
                    fc = null;
                }
            }
        }
        return data;
    }

    /**
     * 是否支持文件连接
     * 
     * @return true | false
     */
    public boolean isSupportFileConnection() {
        final String version = System.getProperty(
                "microedition.io.file.FileConnection.version");
        // The platform sets this property only when the optional FileConnection package is
        // present, so null means none of the other methods can work.
        return version != null;
    }
}
