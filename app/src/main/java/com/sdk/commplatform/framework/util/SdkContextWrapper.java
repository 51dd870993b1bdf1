/*
 * Context wrapper that takes assets and resources from an SdkResources and exposes an
 * SdkClassLoader through getLoader. getClassLoader is not overridden, so only callers of getLoader
 * get the SDK loader. With null resources, both getters fall back to the base context.
 */
package com.sdk.commplatform.framework.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * @describle : 使用SDK类加载器和资源的ContextWrapper
 */
public class SdkContextWrapper extends ContextWrapper {

    /** 类加载器*/
    private SdkClassLoader mLoader;


    private SdkResources mResources;

    public SdkContextWrapper(Context base, SdkClassLoader loader, SdkResources resources) {
        super(base);

        mLoader = loader;
        mResources = resources;
    }

    public ClassLoader getLoader(){
        return mLoader;
    }

    @Override
    public AssetManager getAssets() {
        return (mResources == null)?super.getAssets():mResources.getAssets();
    }

    @Override
    public Resources getResources() {
        return (mResources == null)?super.getResources():mResources.getResources();
    }
}
