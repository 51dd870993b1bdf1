/*
 * Stand-in for the Unity engine's UnityPlayerActivity (a host program, not rebuilt): the activity
 * that Unity runs in, which becomes UnityPlayer.currentActivity when it is created.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		UnityPlayer.currentActivity = this;
	}

}
