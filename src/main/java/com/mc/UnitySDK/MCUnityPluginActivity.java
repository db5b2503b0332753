/*
 * Gives Unity an activity that owns the controller itself and passes itself as the Context. Unity
 * calls lunchMCUnityPlugin with the IDs, which stores them and starts the controller through
 * MCListenerPlugin. onStop releases the controller and onResume rebuilds it once the IDs are
 * known, so it lives only while the activity is visible.
 */
package com.mc.UnitySDK;

import android.content.res.Configuration;
import android.util.Log;

import com.solnerio.sdk.MCControllerSimpleSDK;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MCUnityPluginActivity extends UnityPlayerActivity {


	String pluginApplicationID;
	String pluginAccessoryString;
	MCControllerSimpleSDK mc;

	public void lunchMCUnityPlugin(String applicationID,
			String accessoryString)
	{
		pluginApplicationID = applicationID;
		pluginAccessoryString = accessoryString;

		runSolneRioService();
	}
	
		
	public void showAccessoriesStore() {
		mc.showAccessoriesStore();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Releasing unregisters the headset receiver and unbinds the service; clearing mc lets the
		// next onResume build a new controller.
		stopSolneRioService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both IDs stay null until lunchMCUnityPlugin has run, so a resume before that starts
		// nothing.
		if( (pluginApplicationID != null) && (pluginAccessoryString !=null) )
			runSolneRioService();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void stopSolneRioService() {
		if (mc != null) {
			mc.release();
			mc = null;
		}
	}

	private void runSolneRioService() {

		UnityPlayer.currentActivity.runOnUiThread(new Thread() {

			public void run() {

				if (mc == null) // Avoid several instances of MC
				{
					Log.i("Plugin Run", "Plugin recieved appID and AccString: "
							+ pluginApplicationID + ", "
							+ pluginAccessoryString);

					mc = new MCControllerSimpleSDK(
							MCUnityPluginActivity.this, pluginApplicationID,
							pluginAccessoryString);
					mc.setOnCommandListener(new MCListenerPlugin());
					mc.launch();
				} else {
					Log.i("Plugin Run", "Plugin running with: "
							+ pluginApplicationID + ", "
							+ pluginAccessoryString);
				}
			}

		});

	}

}
