package com.huawei.ability.image;

import com.huawei.ability.net.HttpListener;

/**
 * NetworkPicSaveManager.
 */
class NetworkPicSaveManager implements HttpListener {

    /**
     * Called without a null check in both callbacks, so it must be set.
     */
    private HttpListener listener = null;

    String picName = "";

    /**
     * 存储路径.
     */
    String storeDir = "";

    /**
     * 构造方法.
     * 
     * @param listener
     *            listener
     * @param picName
     *            picName
     * @param storeDir
     *            存储路径
     */
    public NetworkPicSaveManager(HttpListener listener, String picName, String storeDir) {
        this.listener = listener;
        this.picName = picName;
        this.storeDir = storeDir;
    }

    /**
     * onFinish.
     * 
     * @param msg
     *            msg
     * @param data
     *            data
     * @param rpt
     *            rpt
     * @see HttpListener#onFinish(Object, byte[], int)
     */
    public void onFinish(Object msg, byte[] data, int rpt) {
        // The wrapped listener is notified first. Saving runs afterwards on its own thread, so a
        // slow or failed write never delays or changes the callback.
        this.listener.onFinish(msg, data, rpt);
        // With no store directory, the response is only forwarded and never saved.
        if (this.storeDir != null && !"".equals(this.storeDir)) {
            new Thread(new PicSaveTask(this, data)).start();
        }

    }

    /**
     * onProgress.
     * 
     * @param msg
     *            msg
     * @param rpt
     *            rpt
     * @see HttpListener#onProgress(Object, int)
     */
    public void onProgress(Object msg, int rpt) {
        //默认实现不做任何操作
    }

    /**
     * onError.
     * 
     * @param msg
     *            msg
     * @param type
     *            type
     * @param reason
     *            reason
     * @see HttpListener#onError(Object, int, String)
     */
    public void onError(Object msg, int type, String reason) {
        // Errors are only forwarded; nothing is saved.
        this.listener.onError(msg, type, reason);
    }

}
