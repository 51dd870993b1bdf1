/*
 * Stand-in for the Unity engine's UnityPlayer (a host program, not rebuilt). It keeps the activity
 * that Unity runs in and shows each message the Java side sends to a Unity scene object.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	/** The activity Unity runs in; UnityPlayerActivity sets it when it is created. */
	public static Activity currentActivity;

	/** Every message sent to Unity, in order, as "gameObject method message". */
	public static final List<String> messages = new ArrayList<String>();

	/**
	 * Only logs the message, unlike Unity, which calls that method on that object.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + " " + method + " " + message;
		synchronized (messages) {
			messages.add(line);
		}
		System.out.println("UnitySendMessage: " + line);
	}
}
