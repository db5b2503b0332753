/*
 * Drives MCUnityPluginActivity through Android's lifecycle with Robolectric and counts the
 * application's bound service connections. It checks that a full pause-to-resume cycle binds
 * nothing before the plug-in is launched, that lunchMCUnityPlugin binds one connection, and that
 * stopping and then restarting the activity unbinds and rebinds it.
 */
package com.mc.UnitySDK;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The plug-in's activity as the game's activity, started by Robolectric as Android would. */
@RunWith(RobolectricTestRunner.class)
public class MCUnityPluginActivityTest {
	/**
	 * Idles the main looper first, so binds and unbinds posted to it have run before the count is
	 * read.
	 */
	private int bound() {
		ShadowLooper.idleMainLooper();
		return shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
	}

	@Test
	public void linkedAfterLunchWhileVisible() {
		Phone.installCompanion().addAccessoryType("pad", true);
		Phone.plugHeadset(1, 1);
		ActivityController<MCUnityPluginActivity> game = Robolectric.buildActivity(MCUnityPluginActivity.class).setup();
		// A full cycle while nothing is launched: the activity's visibility alone must not bind.
		game.pause().stop().restart().start().resume();
		assertEquals(0, bound());

		game.get().lunchMCUnityPlugin("app42", "pad");
		assertEquals(1, bound());
		game.pause().stop();
		assertEquals(0, bound());
		// The plug-in is already launched, so coming back to the foreground binds again without
		// another launch.
		game.restart().start().resume();
		assertEquals(1, bound());
	}
}
