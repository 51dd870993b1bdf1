/*
 * onFinish passes the body with a code and onError an error code with a message; onSetSize and
 * onProgress report size and percent.
 */
package com.huawei.ability.download;

/**
 * Told how a download's plain HTTP request (HttpThread) goes.
 */
public interface HttpListener
{
    void onFinish(byte[] data, int code);

    void onError(int errorCode, String msg);

    void onProgress(int percent);

    void onSetSize(int size);
}
