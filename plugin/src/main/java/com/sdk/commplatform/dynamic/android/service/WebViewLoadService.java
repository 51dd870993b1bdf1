/*
 * Runs inside the proxy Service it is given: setService supplies that proxy, which serves as the
 * context for the preferences and the WebView, and as the service that stops itself once the page
 * finishes loading.
 */
package com.sdk.commplatform.dynamic.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sdk.commplatform.dynamic.android.config.SDKSharePreference;
import com.sdk.commplatform.dynamic.java.log.Logger;

/**
 * Loads the platform's hosting page once, so that the web view cache holds it before the player
 * first opens a platform page; it stops when the page has loaded. ProxyService hosts it.
 */
public class WebViewLoadService extends Service {
    private static final String TAG = "WebViewLoadService";
    private Service proxy;
    private Context sdkContext;
    WebView webView;

    private void setService(Service proxy, String dexPath) {
        this.proxy = proxy;
    }

    private void setDynamicContext(Context context) {
        sdkContext = context;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An empty string when no hosting URL was ever stored.
        String url = SDKSharePreference.getHostingUrl(proxy);
        Logger.d(TAG, "cache " + url);
        // Built in onStartCommand, which Android calls on the main thread, as a WebView requires.
        webView = new WebView(proxy);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String loaded) {
                proxy.stopSelf();
            }
        });
        webView.loadUrl(url);
        // Not sticky: if the process is killed before the page loads, the service is not
        // restarted.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
