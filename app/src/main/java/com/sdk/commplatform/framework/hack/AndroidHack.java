/*
 * Swaps in new Resources by writing them into the application's innermost base context and into
 * that context's package info. SysHacks resolves the fields first, and a framework without them
 * makes this throw.
 */
package com.sdk.commplatform.framework.hack;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

/**
 * Makes an application, and the activities created after it, use other Resources.
 */
public class AndroidHack {

	public static void injectResources(Application app, Resources res) throws Exception {
		SysHacks.defineAndVerify();
		Context base = app.getBaseContext();
		// This loops because a base context may itself be a wrapper, and the fields live only on
		// the innermost one.
		while (base instanceof ContextWrapper) {
			base = ((ContextWrapper) base).getBaseContext();
		}
		SysHacks.contextImplResources.set(base, res);
		SysHacks.loadedApkResources.set(SysHacks.contextImplPackageInfo.get(base), res);
	}
}
