/*
 * Builds Resources for an apk file that is not the installed app. getResources creates a fresh
 * AssetManager, adds the apk path through the reflective addAssetPath, and reads the package
 * attribute from the apk's AndroidManifest.xml. It then builds Resources with the host's display
 * metrics and configuration so values resolve for the current screen. Failures surface as
 * RuntimeException.
 */
package com.sdk.commplatform.framework.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * @describle : 插件apk的资源封装类
 */
public class SdkResources {

    /** AndroidManifest.xml中的包名*/
    private String mPackageName;

    /**
     * 资源解析类
     */
    private Resources mResources;

    private AssetManager mAssetManager;

    /**
     * Package-private, so outside code obtains instances through the static getResources.
     */
    SdkResources(String packageName, Resources resources, AssetManager assetManager) {
        mPackageName = packageName;
        mResources = resources;
        mAssetManager = assetManager;
    }

    public Resources getResources() {
        return mResources;
    }

    public AssetManager getAssets() {
        return mAssetManager;
    }


    /**
     * @describle:根据apk路径创建一个对应的 SdkResources对象
     * @param apkPath 一个可运行的apk文件路径
     */
    public static SdkResources getResources(Context context, String apkPath) {
        try {
            //通过反射，把apk路径加入资源管理对象
            AssetManager assetManager = AssetManager.class.newInstance();
            assetManager.getClass().getMethod("addAssetPath", new Class[] { String.class }).invoke(assetManager,
                    new Object[] { apkPath });


            // The manifest is opened through the asset manager that holds the apk path, so it is
            // the apk's manifest that gets parsed.
            XmlResourceParser xmlParser = assetManager.openXmlResourceParser("AndroidManifest.xml");
            String packageName = null;

            if (xmlParser == null)
                return null;

            int eventType = xmlParser.getEventType();
            // Scans tokens until the first manifest start tag and stops there. If the document
            // ends first, packageName stays null.
            while ((eventType) != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "manifest".equals(xmlParser.getName())) {
                    packageName = xmlParser.getAttributeValue(null, "package");
                    break;
                }
                eventType = xmlParser.nextToken();
            }

            xmlParser.close();

            // An apk whose manifest lacks a package attribute is rejected, with its path in the
            // message.
            if (packageName == null)
                throw new RuntimeException("package not found in AndroidManifest.xml [" + apkPath + "]");

            Resources hostResources = context.getResources();
            Resources pluginResources = new Resources(assetManager, hostResources.getDisplayMetrics(), hostResources.getConfiguration());
            return new SdkResources(packageName, pluginResources, assetManager);
        } catch (Exception e) {
            // Runtime exceptions, including the missing-package one above, pass through unchanged,
            // and checked reflection or parsing exceptions are wrapped.
            if (e instanceof RuntimeException)
                throw (RuntimeException) e;
            throw new RuntimeException(e);
        }
    }
}
