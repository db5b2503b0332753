/*
 * Wraps one MCControllerSimpleSDK for Unity code that supplies its own Context: the constructor
 * stores the context and IDs, then starts the controller on the Unity activity's UI thread.
 * Controller events go to an MCListenerPlugin, which forwards them to Unity. stopSolneRioService
 * and finalize release the controller and clear mc. showAccessoriesStore needs a live controller,
 * so it must come after the posted start task has run and before a stop.
 */
package com.mc.UnitySDK;

import android.content.Context;
import android.util.Log;

import com.solnerio.sdk.MCControllerSimpleSDK;
import com.unity3d.player.UnityPlayer;

public class MCUnityPlugin {

	MCControllerSimpleSDK mc;
	String pluginApplicationID;
	String pluginAccessoryString;
	Context pluginContext;

	public MCUnityPlugin(Context context, String applicationID,
			String accessoryString) {

		pluginContext = context;
		pluginApplicationID = applicationID;
		pluginAccessoryString = accessoryString;

		runSolneRioService();
	}

	public void showAccessoriesStore() {
		mc.showAccessoriesStore();
	}

	/**
	 * Calls after the first do nothing; a later runSolneRioService builds a fresh controller.
	 */
	public void stopSolneRioService() {
		if (mc != null) {
			mc.release();
			mc = null;
		}
	}

	public void runSolneRioService() {

		UnityPlayer.currentActivity.runOnUiThread(new Thread() {

			public void run() {
				// The check runs inside the posted task, so a repeated run before a stop only logs
				// and never replaces the current controller.
				if (mc == null) // Avoid several instances of MC
				{
					Log.i("Plugin Run", "Plugin recieved appID and AccString: "
							+ pluginApplicationID + ", "
							+ pluginAccessoryString);

					mc = new MCControllerSimpleSDK(pluginContext,
							pluginApplicationID, pluginAccessoryString);
					mc.setOnCommandListener(new MCListenerPlugin());
					// launch only registers the headset-plug receiver; the SolneRio service is
					// bound once a headset with a microphone is plugged in.
					mc.launch();
				} else {
					Log.i("Plugin Run", "Plugin running with: "
							+ pluginApplicationID + ", "
							+ pluginAccessoryString);
				}
			}

		});

	}

	public void finalize() throws Throwable {
		if (mc != null) {
			mc.release();
			mc = null;
		}
		super.finalize();
	}
}
