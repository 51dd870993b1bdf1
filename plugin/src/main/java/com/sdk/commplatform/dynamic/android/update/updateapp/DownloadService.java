/*
 * Drives a self-update of the package. It first checks whether an update APK already saved on
 * external storage passes a hash check, and if so hands it to the system installer; otherwise it
 * queues a download through DownLoadManager. urlType is fixed in the constructor and picks both
 * the download URL and how a finished file is verified: inline in updateHandler, or on an
 * AsyncTask that posts its verdict back to updateHandler. Outcomes reach the caller through
 * callbackHandler as the public DOWNLOAD_* codes. isDownloading stops a second download from being
 * queued while one is pending.
 */
package com.sdk.commplatform.dynamic.android.update.updateapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import com.sdk.commplatform.dynamic.android.update.DownLoadManager;
import com.sdk.commplatform.dynamic.android.update.DownLoadTask;
import com.sdk.commplatform.dynamic.android.utils.APKUtil;
import com.sdk.commplatform.dynamic.android.utils.JniUtilsWrapper;
import com.sdk.commplatform.dynamic.java.log.Logger;

import java.io.File;
import java.util.List;

public class DownloadService
{
    public static final int DOWNLOAD_WHOLE_SUCCESS_HASH_ERROR = 10003;
    public static final int DOWNLOAD_AND_INSTALL = 10004;
    private static final String TAG = "DownloadService";
    /**
     * Resolved once when the class is initialised; every update path below is built from it, so
     * all files share the same gamesdk directory.
     */
    private static String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String GAMESDK_DIR = "/gamesdk/";
    public static final String oldCopyPath = externalStorageDir + "/gamesdk/installOld.apk";
    /**
     * Caller-supplied handler that receives the public DOWNLOAD_* codes; it is also passed to the
     * DownloadCallBack built in downloadApk.
     */
    Handler callbackHandler;
    private static final int MSG_CHECK_NEW_APK = 0;
    private static final int MSG_CANCEL = 2;
    private static final int MSG_PATCH_SUCCESS = 3;
    private static final int MSG_PATCH_FAILED = 4;
    private static final int URL_TYPE_NEW = 1001;
    private static final int URL_TYPE_OLD = 1002;
    public static final int DOWNLOAD_COMPLETE = 10000;
    public static final int DOWNLOAD_PROCESS = 10001;
    public static final int DOWNLOAD_PATCH_SUCCESS_HASH_ERROR = 10002;
    /**
     * Set once by the constructor to URL_TYPE_NEW or URL_TYPE_OLD; it picks the download URL and,
     * in updateHandler, whether the finished file is checked inline or on a background task.
     */
    int urlType;
    /**
     * True from the moment a download is queued until the callback reports completion or failure,
     * or until stopDownload or a handler case clears it; while true, startDownload returns at
     * once.
     */
    boolean isDownloading = false;
    private Context context;
    int status;
    private int currentVersion = 0;
    /**
     * Target of every download and the only file installNewApk launches; every hash check starts
     * from this file.
     */
    String newApkPath = externalStorageDir + "/gamesdk/gameSDKUpdate.apk";
    final String installNewApkPath = externalStorageDir + "/gamesdk/installNew.apk";
    /**
     * Must match the path deleteApkCommandInfo writes its stripped copy to, since the hash checks
     * read that copy from here and then delete it.
     */
    private final String tempApkPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/gamesdk/gameSDKUpdateTemp.apk";
    /**
     * Uses the no-argument Handler constructor, so messages are handled on the Looper of the
     * thread that builds this DownloadService; that thread needs a Looper or construction throws.
     */
    Handler updateHandler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            // MSG_CANCEL and MSG_PATCH_FAILED only release the download flag so a later
            // startDownload can try again; MSG_PATCH_SUCCESS tells the caller before starting the
            // installer.
            switch (msg.what) {
                case MSG_CANCEL:
                    Logger.i(TAG,"mHandler UPDATE_CANCEL");
                    clearDownloadingFlag();
                    checkLocalFiles();
                    break;
                case MSG_PATCH_SUCCESS:
                    Logger.i(TAG,"mHandler UPDATE_PATCH_SUCCESS");
                    callbackHandler.sendEmptyMessage(DOWNLOAD_AND_INSTALL);
                    handlePatchSuccess(URL_TYPE_OLD);
                    checkOldCopy();
                    break;
                case MSG_PATCH_FAILED:
                    Logger.i(TAG,"mHandler UPDATE_PATCH_FAILED");
                    clearDownloadingFlag();
                    checkLocalFiles();
                    break;
                case MSG_CHECK_NEW_APK:
                    // For the new URL the hash is checked right here on the handler's thread; for
                    // the old URL the check moves to startNewApkCheck, which answers later with
                    // MSG_PATCH_SUCCESS or MSG_PATCH_FAILED.
                    if(URL_TYPE_NEW == urlType){
                        if(isNewApkHash()){
                            Logger.i(TAG,"mHandler newapkhash = true");
                            callbackHandler.sendEmptyMessage(DOWNLOAD_AND_INSTALL);
                            handlePatchSuccess(urlType);
                        } else{
                            Logger.i(TAG,"mHandler newapkhash = false");
                            callbackHandler.sendEmptyMessage(DOWNLOAD_WHOLE_SUCCESS_HASH_ERROR);
                        }
                    }else{
                        runNewApkCheck();
                    }
                    break;
                default:
                    Logger.d(TAG, "UPDATE_COMPLETE, default case");
                    break;
            }
        }

        /**
         * 清理下载标识
         */
        private void clearDownloadingFlag() {
            isDownloading = false;
        }

        /**
         * 升级合并成功
         */
        private void handlePatchSuccess(int updateNewApkUrlType) {
            installNewApk();
            isDownloading = false;
        }

        /**
         * 另启线程，进行新apk校验
         */
        private void runNewApkCheck() {
            startNewApkCheck();
        }
    };
    private String newUrl;
    private String oldUrl;
    private DownLoadTask downLoadTask;

    /**
     * pIsNew is unboxed, so a null value throws NullPointerException; true selects pNewUrl and
     * false selects pOldUrl for every later download.
     */
    public DownloadService(String pNewUrl, String pOldUrl,
                           int pCurrentVersion, Activity pContext, Handler pCallback, Boolean pIsNew)
    {
        callbackHandler = pCallback;
        this.context = pContext;
        this.newUrl = pNewUrl;
        this.oldUrl = pOldUrl;
        this.currentVersion = pCurrentVersion;
        if (pIsNew) {
            urlType = URL_TYPE_NEW;
        } else {
            urlType = URL_TYPE_OLD;
        }
    }

    /**
     * 安装已下载的新apk
     */
    final  void installNewApk()
    {
        File file = new File(newApkPath);
        if (file.exists())
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * 另开启一个线程来验证新apk
     */
    final void startNewApkCheck()
    {
        // The hash work runs on a background thread; only the resulting message comes back through
        // updateHandler, so the installer is still started on the handler's thread.
        new AsyncTask<Void, Void, Void>() {


            @Override
            protected Void doInBackground(Void... voids) {
                Logger.i(TAG, "checkNewApk, exec new checkTask");
                if (isNewApkHash())
                {
                    Logger.i(TAG, "newapkhash = true, msg MSG_PATCH_SUCCESS");
                    updateHandler.sendMessage(updateHandler.obtainMessage(MSG_PATCH_SUCCESS));
                } else {
                    Logger.e(TAG, "checkNewApk failed");
                    updateHandler.sendMessage(updateHandler.obtainMessage(MSG_PATCH_FAILED));
                }
                return null;
            }
        }.execute();
    }

    private String getDownloadUrl()
    {
        return (URL_TYPE_NEW == urlType) ? newUrl : oldUrl;
    }

    final boolean checkLocalFiles()
    {
        if (URL_TYPE_OLD == urlType && new File(oldCopyPath).exists())
        {
        }
        if (new File(newApkPath).exists())
        {
        }
        return true;
    }

    final boolean checkOldCopy()
    {
        if (URL_TYPE_OLD == urlType && new File(oldCopyPath).exists())
        {
        }
        return true;
    }

    /**
     * 校验全量包hash
     */
    final boolean isNewApkHash()
    {
        // Returns false when newApkPath is missing. An APK with no trailing command block is
        // hashed as it stands; readApk also returns an empty list on a read error, so such a file
        // is hashed directly too. Otherwise the block is stripped into tempApkPath, that copy is
        // hashed, and it is deleted whatever the result. A failed strip yields false.
        Logger.i(TAG, "isNewApkHash");
        boolean isSameHash = false;
        File newApkFile = new File(newApkPath);
        if (!newApkFile.exists())
        {
            Logger.i(TAG, "isNewApkHash file not exists");
            return isSameHash;
        }
        // 如果apk没有 commandInfo，直接执行校验
        List commands = APKUtil.readApk(newApkFile);
        if (commands.size() == 0)
        {
            Logger.d(TAG, "The New apk not have commandInfo");
            isSameHash = JniUtilsWrapper.isSameHash(newApkPath);
            if (isSameHash)
            {
                Logger.i(TAG, "isNewApkHash = true");
                return true;
            }
            else
            {
                Logger.i(TAG, "isNewApkHash = false");
                return false;
            }
        }
        Logger.d(TAG, "The New apk have commandInfo");
        // 如果apk有 commandInfo，先删除 commandInfo 并另存为临时apk，然后校验临时apk
        if (APKUtil.deleteApkCommandInfo(newApkFile))
        {
            Logger.d(TAG, "deleteApkCommandInfo success");
            // deleteApkCommandInfo wrote the stripped copy to the same path as tempApkPath, which
            // is why the hash is taken from there and not from newApkFile.
            isSameHash = JniUtilsWrapper.isSameHash(tempApkPath);
            File tempFile = new File(tempApkPath);
            if (tempFile.exists())
            {
                tempFile.delete();
            }
            if (isSameHash)
            {
                Logger.i(TAG, "isNewApkHash = true");
                return true;
            }
            else
            {
                Logger.i(TAG, "isNewApkHash = false");
                return false;
            }
        }
        else
        {
            Logger.d(TAG, "deleteApkCommandInfo failed");
            return isSameHash;
        }
    }

    /**
     *  当检测到已经下载了文件，这个函数会通过读取本地的apk文件做相应处理。
     * @return 通过校验
     */
    private boolean isDownloadedFileExist()
    {
        // Follows the same decision tree as isNewApkHash but calls
        // JniUtilsWrapper.isSameHashBefore. On a match it also sends DOWNLOAD_AND_INSTALL and
        // starts the installer itself, and the true result makes startDownload skip the download.
        Logger.i(TAG,"isDownloadedFileExist");
        boolean isSameHash = false;
        File newApkFile = new File(newApkPath);
        if (!newApkFile.exists())
        {
            return isSameHash;
        }
        // 如果apk没有 commandInfo，直接执行校验
        List commands = APKUtil.readApk(newApkFile);
        if (commands.size() == 0)
        {
            Logger.d(TAG, "The New apk not have commandInfo");
            isSameHash = JniUtilsWrapper.isSameHashBefore(newApkPath);
            if (isSameHash) {
                Logger.i(TAG,"isDownloadedFileExist = true,start install");
                callbackHandler.sendEmptyMessage(DOWNLOAD_AND_INSTALL);
                installNewApk();
                return true;
            }
            else{
                Logger.i(TAG,"isDownloadedFileExist = false");
            }
            return isSameHash;
        }
        Logger.d(TAG, "The New apk have commandInfo");
        // 如果apk有 commandInfo，先删除 commandInfo 并另存为临时apk，然后校验临时apk
        if (APKUtil.deleteApkCommandInfo(newApkFile))
        {
            // The temporary copy is deleted right after hashing in both outcomes.
            isSameHash = JniUtilsWrapper.isSameHashBefore(tempApkPath);
            File tempFile = new File(tempApkPath);
            if (tempFile.exists())
            {
                tempFile.delete();
            }
            if (isSameHash)
            {
                Logger.i(TAG, "isDownloadedFileExist = true,start install");
                callbackHandler.sendEmptyMessage(DOWNLOAD_AND_INSTALL);
                installNewApk();
                return true;
            }
            else{
                Logger.i(TAG, "isDownloadedFileExist = false");
            }
            return isSameHash;
        }
        else
        {
            Logger.i(TAG,"deleteApkCommandInfo false");
            return isSameHash;
        }
    }

    public void downloadApk()
    {
        // the flag is cleared before the end is passed on, so that the next startDownload checks the file
        DownloadCallBack callBack = new DownloadCallBack(callbackHandler) {
            @Override
            public void onComplete(File file) {
                isDownloading = false;
                super.onComplete(file);
            }

            @Override
            public void onFailed(Exception e) {
                isDownloading = false;
                super.onFailed(e);
            }
        };

        // The task saves to newApkPath, the file every hash check and installNewApk read; it is
        // kept in downLoadTask so stopDownload can remove it from the manager.
        downLoadTask = new DownLoadTask(getDownloadUrl(), callBack, null, newApkPath, currentVersion, null);
        DownLoadManager.getinstance().addTask(downLoadTask);
    }

    /**
     * 下载更新，如果本地文件已存在， 就不继续下载
     */
    public void startDownload()
    {
        // A call made while a download is still queued is ignored.
        if (isDownloading){
            return;
        }

        Logger.i(TAG,"urlType = " + urlType);
        // 开始下载apk.
        if(!isDownloadedFileExist()){
            // the directory under external storage, where the update is saved
            File dir = new File(externalStorageDir + GAMESDK_DIR);
            // A failure of mkdirs is only logged; the download is queued anyway.
            boolean isMkdirSuccess = false;
            if (!dir.exists())
            {
                isMkdirSuccess = dir.mkdirs();
                Logger.d(TAG, "/gamesdk/ mkdirs:" + isMkdirSuccess);
            }

            // Set before the task is queued, so a callback that clears the flag cannot be followed
            // by this assignment setting it again.
            isDownloading = true;
            downloadApk();
        }

    }

    public void stopDownload()
    {
        // Removes the last queued task from the manager and clears the flag, so the next
        // startDownload checks the saved file again and may queue a new download.
        DownLoadManager.getinstance().removeTask(downLoadTask);
        isDownloading = false;
        checkLocalFiles();
    }

}
