package com.sdk.commplatform;

import android.app.Activity;
import android.content.res.Resources;

import com.sdk.commplatform.framework.util.GAUtilsInterface;

/**
 * The proxy activity slot for the SDK's screens. startCotext hands it the SDK's class loader,
 * resources and analytics; nothing in the SDK starts it.
 */
public class ProxyActivity extends Activity {

	public static Resources mResource;
	public static ClassLoader mClassLoader;
	public static GAUtilsInterface gaUtils;
}
