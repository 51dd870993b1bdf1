/*
 * Static entry point that starts an UpdateApp download with the application context of
 * UnityPlayer.currentActivity and reports progress as a fraction; for example, 512 of 1024 bytes
 * gives 0.5.
 */
package com.calnotor.versionmanager;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class VersionManager {
	protected  static Activity mActivity=UnityPlayer.currentActivity;
	public static int  AppUpdateContentLength=1014;
	public static float Processing=0;
	public static void  UpdateApp(String URL){
		UpdateApp update=new UpdateApp();
		update.setContext(mActivity.getApplicationContext());
	    update.execute(URL);

	}
	public static float UpdateProcessing(){
		return Processing/AppUpdateContentLength;
	}
}
