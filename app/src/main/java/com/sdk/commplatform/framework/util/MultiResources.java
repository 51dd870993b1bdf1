/*
 * A Resources subclass that adds no behaviour: its only constructor passes the assets, display
 * metrics and configuration straight to Resources.
 */
package com.sdk.commplatform.framework.util;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Resources over one AssetManager that holds both the SDK file and the host APK.
 */
public class MultiResources extends Resources {
	public MultiResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
		super(assets, metrics, config);
	}
}
