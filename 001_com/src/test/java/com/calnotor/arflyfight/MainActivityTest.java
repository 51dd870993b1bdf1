package com.calnotor.arflyfight;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;

	@Before
	public void start() {
		UnityPlayer.messages.clear();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void payBeforeInitIsRefused() {
		activity.unity2commplatform("{\"command\":\"pay\",\"productid\":\"p1\",\"note\":\"n\",\"tradeno\":\"T1\"}");
		assertEquals(1, UnityPlayer.messages.size());
		assertEquals("commplatform handleCommPlatformMsg {\"command\":\"errorback\",\"msg\":\"noinit\"}",
				UnityPlayer.messages.get(0));
	}

	@Test
	public void messageThatIsNotJsonGetsNoReply() {
		activity.unity2commplatform("pay now");
		activity.unity2commplatform("{\"productid\":\"p1\"}");
		assertEquals(0, UnityPlayer.messages.size());
	}
}
