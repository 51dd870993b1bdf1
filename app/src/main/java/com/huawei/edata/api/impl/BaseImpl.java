/*
 * Holds the StatLogic and Context from the constructor for subclasses; neither is checked for
 * null.
 */
package com.huawei.edata.api.impl;

import android.content.Context;

/**
 * The base of the config, compose and report parts of StatLogic.
 */
public class BaseImpl {
    protected StatLogic mStatLogic;
    protected Context mContext;

    public BaseImpl(StatLogic statLogic, Context context) {
        mStatLogic = statLogic;
        mContext = context;
    }
}
