package com.sdk.commplatform;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;

import com.sdk.commplatform.framework.util.GAUtilsInterface;

/**
 * A further proxy service slot for the SDK's services. startCotext hands it the SDK's class
 * loader, resources and analytics; nothing in the SDK starts it.
 */
public class ProxyUSSDService extends Service {

	public static Resources mResource;
	public static ClassLoader mClassLoader;
	public static GAUtilsInterface gaUtils;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
