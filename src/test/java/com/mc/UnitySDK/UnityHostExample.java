package com.mc.UnitySDK;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solnerio.app.SdkService;
import com.solnerio.sdk.CommandType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays Unity's part on a phone with the companion app and a headset plugged in: the game's
 * activity starts the plug-in, the accessory reports, and the game opens the accessories store.
 * Run with: mvn -B -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void playTheGame() {
		SdkService companion = Phone.installCompanion();
		companion.addAccessoryType("pad", true);
		Phone.plugHeadset(1, 1);

		ActivityController<MCUnityPluginActivity> game = Robolectric.buildActivity(MCUnityPluginActivity.class).setup();
		game.get().lunchMCUnityPlugin("app42", "pad");
		ShadowLooper.idleMainLooper();

		companion.setAccessoryConnected(true);
		companion.setButtonPressed(CommandType.COMMAND_1, true);
		companion.setButtonPressed(CommandType.COMMAND_1, false);
		companion.setAccessoryConnected(false);
		ShadowLooper.idleMainLooper();

		game.get().showAccessoriesStore();
		Intent store = shadowOf(game.get()).getNextStartedActivity();
		System.out.println("Store opened: " + store.getAction() + " " + store.getDataString());
		game.pause().stop();
	}
}
