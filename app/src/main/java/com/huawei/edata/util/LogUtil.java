/*
 * Sends debug and error messages to the edata Logger under one fixed tag, through a single
 * instance created when the class loads.
 */
package com.huawei.edata.util;

import com.huawei.edata.api.log.Logger;

/**
 * The log of the encryption helpers, through the edata log.
 */
public class LogUtil {
    /**
     * Every message from these helpers carries this tag, so filtering by it finds them all.
     */
    private static final String TAG = "SecurityEncrypt";
    private static final LogUtil instance = new LogUtil();

    public static LogUtil getInstance() {
        return instance;
    }

    public void d(String msg) {
        Logger.d(TAG, msg);
    }

    public void e(String msg) {
        Logger.e(TAG, msg, null);
    }
}
