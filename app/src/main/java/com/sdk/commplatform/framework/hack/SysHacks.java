/*
 * Resolves three private framework fields by reflection the first time defineAndVerify runs, and
 * keeps them in package-private statics for AndroidHack.
 */
package com.sdk.commplatform.framework.hack;

import java.lang.reflect.Field;

/**
 * The hidden framework fields that AndroidHack writes, looked up once.
 */
public class SysHacks {
	static Field contextImplResources;
	static Field contextImplPackageInfo;
	static Field loadedApkResources;

	/** Finds the fields, or throws when this framework lacks one. */
	public static synchronized void defineAndVerify() throws Exception {
		// loadedApkResources is set last, so non-null means all three were found; a failed lookup
		// leaves it null, and the next call retries.
		if (loadedApkResources != null) {
			return;
		}
		Class<?> contextImpl = Class.forName("android.app.ContextImpl");
		contextImplResources = accessible(contextImpl.getDeclaredField("mResources"));
		contextImplPackageInfo = accessible(contextImpl.getDeclaredField("mPackageInfo"));
		loadedApkResources = accessible(Class.forName("android.app.LoadedApk").getDeclaredField("mResources"));
	}

	/**
	 * setAccessible lets these private fields be read and written.
	 */
	private static Field accessible(Field field) {
		field.setAccessible(true);
		return field;
	}
}
