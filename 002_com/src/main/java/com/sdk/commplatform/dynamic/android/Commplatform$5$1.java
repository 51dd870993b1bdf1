package com.sdk.commplatform.dynamic.android;

import android.os.Handler;
import android.os.Looper;

import com.sdk.commplatform.dynamic.android.update.updateapp.DownloadService;
import com.sdk.commplatform.dynamic.java.http.login.data.AppFile;

/**
 * The platform offers a new app version: the whole file when it gives a url, else the patch.
 * The download starts; init completes once it is installed.
 */
class Commplatform$5$1 implements Runnable {
    final Commplatform$5 parent;

    Commplatform$5$1(Commplatform$5 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        AppFile app = this.parent.commplatform.initInfo.appFile;
        boolean whole = app.url != null && !app.url.equals("");
        new DownloadService(app.url, app.patchURL, 0, Commplatform.activity,
                new Handler(Looper.getMainLooper()), whole).startDownload();
    }
}
