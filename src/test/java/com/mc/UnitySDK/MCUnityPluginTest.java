/*
 * Creates MCUnityPlugin on the started game's activity, with Robolectric's phone set up through
 * Phone, and checks what reaches Unity and the user: printed UnitySendMessage lines, bound service
 * connections, dialogs, toasts and started activities. startGame redirects System.out into a
 * buffer that unitySaw reads, and restoreOut puts the stream back after each test. The helpers
 * idle the main looper before reading results, because messages between the plug-in and the
 * companion's service are delivered through it.
 */
package com.mc.UnitySDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.solnerio.app.SdkService;
import com.solnerio.sdk.CommandType;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The plug-in as a Unity script creates it, on the current activity of the started game. */
@RunWith(RobolectricTestRunner.class)
public class MCUnityPluginTest {
	/**
	 * Page that the upgrade and install dialogs and launchSolneRioInGooglePlay are expected to
	 * open.
	 */
	private static final String MARKET = "market://details?id=com.solnerio.app";

	/**
	 * Kept so that restoreOut can put back the real stream after each test.
	 */
	private final PrintStream out = System.out;
	private final ByteArrayOutputStream unity = new ByteArrayOutputStream();
	private Application app;

	@Before
	public void startGame() {
		// Autoflush is on, so each println is in the buffer as soon as it is printed.
		System.setOut(new PrintStream(unity, true));
		app = RuntimeEnvironment.getApplication();
		// onCreate in UnityPlayerActivity sets UnityPlayer.currentActivity, which start and
		// created pass to the plug-in.
		Robolectric.buildActivity(MCUnityPluginActivity.class).setup();
	}

	@After
	public void restoreOut() {
		System.setOut(out);
	}

	private SdkService companionWith(String type, boolean installed) {
		SdkService companion = Phone.installCompanion();
		companion.addAccessoryType(type, installed);
		return companion;
	}

	/**
	 * Plugs a headset with a microphone before creating the plug-in, so the sticky broadcast is
	 * already there, then idles so the bind and the companion's answer have been handled.
	 */
	private MCUnityPlugin start(String accessoryTypes) {
		Phone.plugHeadset(1, 1);
		MCUnityPlugin plugin = new MCUnityPlugin(UnityPlayer.currentActivity, "app42", accessoryTypes);
		ShadowLooper.idleMainLooper();
		return plugin;
	}

	/** Creates the plug-in as a Unity script does, with no headset plugged in. */
	private MCUnityPlugin created() {
		return new MCUnityPlugin(UnityPlayer.currentActivity, "app42", "pad");
	}

	private int bound() {
		return shadowOf(app).getBoundServiceConnections().size();
	}

	private String unitySaw() {
		ShadowLooper.idleMainLooper();
		// Turns the platform's line separator into \n, so the expected strings hold on any OS.
		return unity.toString().replace(System.lineSeparator(), "\n");
	}

	private AlertDialog dialogTitled(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	private Intent click(AlertDialog dialog, int button) {
		// AlertDialog creates its buttons only once shown; showing again also lets one dialog be
		// clicked after an earlier button dismissed it.
		dialog.show();
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		// Null when the click started no activity.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void headsetWithMicrophoneLinksOneControllerOnce() {
		SdkService companion = companionWith("pad", true);
		MCUnityPlugin plugin = start("pad");
		// A second plug report and a second run must not add a connection or show a dialog, and
		// the connection message must reach Unity once.
		Phone.plugHeadset(1, 1);
		plugin.runSolneRioService();
		ShadowLooper.idleMainLooper();

		assertEquals(1, bound());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		companion.setAccessoryConnected(true);
		assertEquals("SolneRioController.controllerConnected()\n", unitySaw());
	}

	@Test
	public void unplugOrHeadsetWithoutMicrophoneBindsNothing() {
		companionWith("pad", true);
		// The headset has no microphone, and the later unplug (state 0) must not bind either.
		Phone.plugHeadset(1, 0);
		created();
		Phone.plugHeadset(0, 1);
		assertEquals(0, bound());
	}

	@Test
	public void accessoryConnectionReachesUnity() {
		SdkService companion = companionWith("pad", true);
		start("pad");
		companion.setAccessoryConnected(true);
		companion.setAccessoryConnected(false);
		assertEquals("SolneRioController.controllerConnected()\nSolneRioController.controllerDisconnected()\n", unitySaw());
	}

	@Test
	public void buttonsReachUnityByName() {
		SdkService companion = companionWith("pad", true);
		start("pad");
		companion.setButtonPressed(CommandType.COMMAND_1, true);
		companion.setButtonPressed(CommandType.COMMAND_1, false);
		// Button 7 is expected to arrive with an empty argument, unlike COMMAND_1, which is sent
		// by name.
		companion.setButtonPressed(7, true);
		assertEquals("SolneRioController.userCommandBegin(COMMAND_1)\nSolneRioController.userCommandEnd(COMMAND_1)\n"
				+ "SolneRioController.userCommandBegin()\n", unitySaw());
	}

	@Test
	public void storeOpensTheApplicationsPageOrToasts() {
		MCUnityPlugin plugin = created();
		plugin.showAccessoriesStore();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("app42", store.getData().getLastPathSegment());

		// With this set, startActivity throws when nothing resolves the intent, so the second call
		// takes the toast path.
		shadowOf(app).checkActivities(true);
		plugin.showAccessoriesStore();
		assertEquals("Could not launch the SolneRio accessories store", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stopReleasesOnceAndRunStartsAfresh() {
		companionWith("pad", true);
		MCUnityPlugin plugin = start("pad");
		plugin.stopSolneRioService();
		assertEquals(0, bound());
		assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)).size());
		// A second stop after the first must pass without throwing.
		plugin.stopSolneRioService();

		plugin.runSolneRioService();
		ShadowLooper.idleMainLooper();
		assertEquals(1, bound());
	}

	@Test
	public void unknownAccessoryAsksToUpgrade() {
		companionWith("pad", true);
		// The companion knows only "pad"; SdkService stops at "wheel" and answers
		// MSG_ERROR_UNKNOWN_ACCESSORY.
		start("pad,wheel");
		AlertDialog dialog = dialogTitled("Upgrade SolneRio");
		assertEquals(MARKET, click(dialog, DialogInterface.BUTTON_POSITIVE).getDataString());
	}

	@Test
	public void noInstalledAccessoryOffersValidateBuyOrCancel() {
		// "pad" is known but not installed, so SdkService answers
		// MSG_ERROR_ACCESSORY_NOT_INSTALLED.
		companionWith("pad", false);
		start("pad");
		AlertDialog dialog = dialogTitled("You don't have any installed SolneRio accessory!");

		// The negative button starts nothing and dismisses the dialog; the neutral one opens the
		// companion, and the positive one opens the store page for app42.
		assertNull(click(dialog, DialogInterface.BUTTON_NEGATIVE));
		assertFalse(dialog.isShowing());
		assertEquals(Phone.COMPANION, click(dialog, DialogInterface.BUTTON_NEUTRAL).getComponent().getPackageName());
		assertEquals("app42", click(dialog, DialogInterface.BUTTON_POSITIVE).getData().getLastPathSegment());
	}

	@Test
	public void missingCompanionAsksToInstall() {
		// Binding the companion's SDK service now fails, which leads to the install dialog.
		Phone.companionMissing();
		start("pad");
		AlertDialog dialog = dialogTitled("SolneRio is not installed");
		assertEquals(MARKET, click(dialog, DialogInterface.BUTTON_POSITIVE).getDataString());
	}

	@Test
	public void companionAppOpensWithTheGamesValuesOrToasts() {
		MCUnityPlugin plugin = created();
		plugin.mc.launchSolneRioApplication();
		// No companion launcher is registered yet, so the launch falls back to the toast.
		assertEquals("Could not launch the SolneRio application", ShadowToast.getTextOfLatestToast());

		Phone.installCompanion();
		plugin.mc.launchSolneRioApplication();
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(Phone.COMPANION, launch.getComponent().getPackageName());
		assertEquals("app42", launch.getStringExtra("applicationID"));
		assertEquals("pad", launch.getStringExtra("accessoryTypes"));
	}

	@Test
	public void googlePlayOpensTheCompanionsPageOrToasts() {
		MCUnityPlugin plugin = created();
		plugin.mc.launchSolneRioInGooglePlay();
		assertEquals(MARKET, shadowOf(app).getNextStartedActivity().getDataString());

		// Once the market intent can no longer resolve, the same call must toast instead.
		shadowOf(app).checkActivities(true);
		plugin.mc.launchSolneRioInGooglePlay();
		assertEquals("Could not load Google Play", ShadowToast.getTextOfLatestToast());
	}
}
