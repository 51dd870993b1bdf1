/*
 * Starts ProxyService cold and checks that it loads the SDK file, creates the service class named
 * in the intent's EXTRA_CLASS extra, and forwards the lifecycle to it in order. The proxy first
 * calls setService with itself and the SDK file path, then setDynamicContext, then onCreate.
 * onStartCommand is passed through with its start id, and the target's return value is returned.
 * Target logs each call to a static list.
 */
package com.sdk.commplatform;

import static org.junit.Assert.assertEquals;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.sdk.commplatform.framework.util.SdkUtils;
import com.sdk.commplatform.framework.util.SdkUtilsTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProxyServiceTest {

	/** An SDK service, named to the proxy by the starting intent. */
	public static class Target extends Service {
		/**
		 * Static because the proxy creates its own Target instance; the test cannot reach it and
		 * reads the log instead.
		 */
		static final List<String> calls = new ArrayList<String>();

		/**
		 * Private with no callers here, so it can only be reached by name and parameter types
		 * through reflection; renaming it or changing its parameters would drop it from the log.
		 */
		private void setService(Service proxy, String dexPath) {
			calls.add("setService " + proxy.getClass().getSimpleName() + " " + dexPath);
		}

		private void setDynamicContext(Context context) {
			calls.add("setDynamicContext");
		}

		@Override
		public void onCreate() {
			calls.add("onCreate");
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			calls.add("onStartCommand " + startId);
			return START_STICKY;
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}

	@Test
	public void aColdProxyLoadsTheSdkCreatesItsTargetAndForwardsTheLifecycle() throws Exception {
		// Resets SdkUtils' process-wide state so getSDKFilePath is chosen afresh.
		SdkUtilsTest.newProcess();
		// A null loader forces the proxy to load the SDK again instead of reusing one from an
		// earlier test.
		ProxyService.mClassLoader = null;
		Target.calls.clear();
		Intent intent = new Intent().putExtra(ProxyService.EXTRA_CLASS, Target.class.getName());

		ProxyService proxy = Robolectric.buildService(ProxyService.class, intent).create().get();
		// START_STICKY is returned only because Target returns it; the start id 7 reaches Target
		// unchanged.
		assertEquals(Service.START_STICKY, proxy.onStartCommand(intent, 0, 7));
		assertEquals("[setService ProxyService " + SdkUtils.getSDKFilePath() + ", setDynamicContext, onCreate, onStartCommand 7]",
				Target.calls.toString());
	}
}
