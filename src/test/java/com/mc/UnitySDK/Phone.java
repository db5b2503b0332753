package com.mc.UnitySDK;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import com.solnerio.app.SdkService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The phone's part under Robolectric, shared by the tests and UnityHostExample: the companion
 * app installed or missing, and the headset jack.
 */
public class Phone {
	public static final String COMPANION = "com.solnerio.app";
	public static final String ACTION_CONNECT_SDK = "com.solnerio.ACTION_CONNECT_SDK";

	/** Installs the companion app, its SDK service answering the bind intent and its launcher. */
	public static SdkService installCompanion() {
		Application app = RuntimeEnvironment.getApplication();
		SdkService service = Robolectric.setupService(SdkService.class);
		bindCompanion(service.onBind(null));
		ComponentName launcher = new ComponentName(COMPANION, COMPANION + ".MainActivity");
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		packages.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(launcher, filter);
		return service;
	}

	/** Answers the SDK's bind intent with this binder of the companion's service. */
	public static void bindCompanion(IBinder binder) {
		Intent bind = new Intent(ACTION_CONNECT_SDK, Uri.parse("solnerio://sdk.v1/")).setPackage(COMPANION);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(COMPANION, SdkService.class.getName()), binder);
	}

	/** Leaves the companion app out: binding its SDK service fails. */
	public static void companionMissing() {
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(ACTION_CONNECT_SDK);
	}

	/** Reports the headset jack's state, as the sticky ACTION_HEADSET_PLUG broadcast does. */
	public static void plugHeadset(int state, int microphone) {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)
				.putExtra("state", state).putExtra("microphone", microphone));
		ShadowLooper.idleMainLooper();
	}
}
