/*
 * Loads classes from a dex path through one shared DexClassLoader subclass. getClassLoader creates
 * it on the first call, with the given context's class loader as parent and
 * FileUtil.getFilePath(dexpath) as the optimized directory. It then returns that same instance on
 * every later call. loadClass looks in already loaded classes, then the parent, then its own dex.
 */
package com.sdk.commplatform.framework.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import dalvik.system.DexClassLoader;

/**
 * @describle : 自定义的SDK类加载器
 */
public class SdkClassLoader extends DexClassLoader {

    //日志TAG
    private static final String TAG = "SdkClassLoader";
    /**
     * Single shared instance; the synchronized getClassLoader keeps two threads from each creating
     * one.
     */
    private static SdkClassLoader loader;

    /**
     * 创建一个加载dex文件的类加载器
     * @param dexPath dex文件的路径
     * @param optimizedDirectory 优化后的dex文件存放目录
     * @param librarySearchPath so库的路径
     */
    SdkClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
    }

    /**
     * @describle : 自定义加载类的方式，先查已加载的类，再交给父加载器，最后自己查找
     * @param name:类名
     */
    @SuppressLint("NewApi")
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {

        Class<?> clazz = findLoadedClass(name);
        if (clazz != null)
            return clazz;
        try {
            // A ClassNotFoundException from the parent is swallowed so the lookup goes on to this
            // loader's own dex.
            if (getParent() != null)
                clazz = getParent().loadClass(name);
        } catch (ClassNotFoundException ex) {
        }
        if (clazz != null)
            return clazz;
        return findClass(name);
    }


    /** @describle:获取自定义的SDK加载器 */
    public static synchronized SdkClassLoader getClassLoader(Context context, String dexpath) {

        // Once created, later calls return the first loader even if dexpath or context differ.
        if(loader == null)
        {
            loader = new SdkClassLoader(dexpath, FileUtil.getFilePath(dexpath), null, context.getClassLoader());
            Log.i(TAG, "loader == null");
            return loader;
        }else
        {
            Log.i(TAG, "loader != null");
            return loader;
        }
    }
}
