/*
 * Builds a Context whose resources and class loader come from a separately loaded apk, while
 * everything else goes to the host's innermost context. constructContextWrapper follows the host's
 * wrapper chain down to its base and creates a new android.app.ContextImpl from it by reflection.
 * It uses the public copy constructor, or falls back to createAppContext with the host's main
 * thread and package info. It then overwrites that impl's mResources, wraps the impl in a
 * PluginContextWrapper, and registers the wrapper as the impl's outer context. Any reflective
 * failure is printed and yields null.
 */
package com.sdk.commplatform.framework.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * @describle : 一个Context包装类，用于插件apk的资源和类加载器
 */
public class PluginContextWrapper extends ContextWrapper {

    /** mResource is the resources of SDk.*/
    private Resources mResource;
    /**
     * Loader returned by getClassLoader; while null, the base context's loader is used instead,
     * and setClassLoader can replace it after construction.
     */
    private ClassLoader mClassLoader;

    /**
     * With this constructor no class loader is set, so getClassLoader falls back to the base
     * context's loader until setClassLoader is called.
     */
    public PluginContextWrapper(Context base, Resources resources) {
        super(base);
        mResource = resources;
    }

    public PluginContextWrapper(Context base, Resources resources,
                                ClassLoader classLoader) {
        super(base);
        mResource = resources;
        mClassLoader = classLoader;
    }

    @Override
    public AssetManager getAssets() {
        // Assets are taken from the supplied Resources so asset and resource lookups read the same
        // apk; only a null Resources falls back to the base context.
        return (mResource == null)?super.getAssets():mResource.getAssets();
    }



    @Override
    public Resources getResources() {
        return (mResource == null)?super.getResources():mResource;
    }

    @Override
    public ClassLoader getClassLoader() {
        return mClassLoader != null ? mClassLoader : super.getClassLoader();
    }

    public void setClassLoader(ClassLoader classLoader) {
        mClassLoader = classLoader;
    }

    /**
     * Calls getBaseContext repeatedly until it reaches a context that is not a ContextWrapper or
     * whose base is null, and returns that one. For example, an Activity wrapping a ContextImpl
     * yields the ContextImpl, and a null argument comes back as null.
     */
    private static Object getImpl(Context baseContext) {
        Context context = baseContext;
        while (context instanceof ContextWrapper) {
            Context tempContext = ((ContextWrapper) context).getBaseContext();
            if (tempContext != null) {
                context = tempContext;
            } else {
                break;
            }
        }
        return context;
    }

    /**
     * create context for pluginResources and classLoader
     *
     * @param baseContext
     *            the host context
     * @param resources
     *            the apk resources for which you want to create a context
     * @param classLoader
     *            the apk class loader for which you want to create a context
     * @return the created context wrapper, or null on failure
     */
    public static Context constructContextWrapper(Context baseContext,
                                                  Resources resources, ClassLoader classLoader, String pkgName) {
        Class<?> pluginContextImplClass;
        Object pluginContextImplObj = null;
        Context resultContextWrapper = null;
        try {
            pluginContextImplClass = Class.forName("android.app.ContextImpl");
            // Looked up before anything is created, so if the field is absent a
            // NoSuchFieldException goes straight to the outer catch and the method returns null.
            Field mResControl = pluginContextImplClass.getDeclaredField("mResources");
            mResControl.setAccessible(true);

            Class<?>[] paramClasses = new Class<?>[] { Context.class};

            Object hostContextImplObj = getImpl(baseContext); // a ContextImpl Object
            try {
                Class<?>[] constryParam = new Class<?>[] { pluginContextImplClass };
                Object[] constryParamValue = new Object[] { hostContextImplObj };
                // getConstructor finds only public constructors, so a non-public or missing copy
                // constructor raises NoSuchMethodException and selects the fallback below.
                Constructor<?> constructor = pluginContextImplClass.getConstructor(constryParam);
                pluginContextImplObj = constructor.newInstance(constryParamValue);
            } catch (NoSuchMethodException e) {// no copy constructor, fall back to createAppContext
                Method createAppMethod = pluginContextImplClass.getDeclaredMethod(
                        "createAppContext", Class.forName("android.app.ActivityThread"),
                        Class.forName("android.app.LoadedApk"));
                // The fallback reads the host impl's mMainThread and mPackageInfo and passes them
                // to createAppContext, so the new impl shares the host's thread and package.
                Field activeThread = pluginContextImplClass.getDeclaredField("mPackageInfo");
                Field threadMain = pluginContextImplClass.getDeclaredField("mMainThread");
                activeThread.setAccessible(true);
                threadMain.setAccessible(true);
                createAppMethod.setAccessible(true);
                pluginContextImplObj = createAppMethod.invoke(pluginContextImplClass,
                        threadMain.get(hostContextImplObj), activeThread.get(hostContextImplObj));
            }

            // Replacing the field makes the new impl itself answer getResources with the plugin's
            // Resources, not the host's.
            mResControl.set(pluginContextImplObj, resources);

            PluginContextWrapper pluginContextWrapperObj = new PluginContextWrapper(
                    (Context) pluginContextImplObj, resources);
            if (classLoader != null) {
                pluginContextWrapperObj.setClassLoader(classLoader);
            } else if (baseContext != null) {
                pluginContextWrapperObj.setClassLoader(null);
            }
            // setOuterContext points the impl back at the wrapper, so code that reaches the
            // wrapper through the impl sees the overridden resource, asset and class loader
            // getters.
            Method pluginContextWrapperMethod = pluginContextImplClass.getDeclaredMethod(
                    "setOuterContext",
                    paramClasses);
            pluginContextWrapperMethod.setAccessible(true);

            pluginContextWrapperMethod.invoke(pluginContextImplObj, pluginContextWrapperObj);
            resultContextWrapper = pluginContextWrapperObj;
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return resultContextWrapper;
    }

}
