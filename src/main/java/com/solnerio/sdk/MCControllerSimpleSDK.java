package com.solnerio.sdk;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.Toast;

/**
 * Provides easy access to the SolneRio application through its Android API.
 * The connection to the SolneRio service is started once a headset with a microphone is plugged in.
 */
public final class MCControllerSimpleSDK {
	
	/**
	 * Provides callbacks for notifying interested parties about accessories connections and end-user interactions
	 */
	public interface MCListener {
		/**
		 * Notifies that one or several accessories have just been connected to or disconnected from the end-user's device
		 * @param someConnected true if one or several accessories have just been connected, false if the last accessory has been disconnected
		 */
		void onAccessoryConnection(boolean someConnected);
		
		/**
		 * Notifies that one button on one accessory has just been pressed or released
		 * @param button one of the constants defined in in CommandType
		 * @param pressed true if the button has just been pressed, false if it has been released
		 */
		void onCommand(int button, boolean pressed);
	}
	
	private final BroadcastReceiver headsetPlugReceiver;
	private boolean mcWasAlreadyLaunched;
	private final MCControllerSDK mc;
	private final Context context;
	private MCListener listener;

	public MCControllerSimpleSDK(Context context, String applicationID, String accessoryTypes) {
		this.context = context;
		mc = new MCControllerSDK(context, applicationID, accessoryTypes);
		// The inner listener ignores onServiceConnected and turns errors into dialogs. It forwards
		// accessory and command events only while a public listener is set.
		mc.setListener(new MCControllerSDK.MCListener() {
			@Override
			public void onServiceConnected(int appVersionCode) {
			}

			@Override
			public void onServiceConnectionError(int errorCode) {
				// Error codes other than these two are ignored.
				switch (errorCode) {
				case MCControllerSDK.ErrorCodes.UNKNOWN_ACCESSORY:
					suggestUserToUpgradeApplication();
					break;
				case MCControllerSDK.ErrorCodes.ACCESSORY_NOT_INSTALLED:
					suggestUserToBuyAccessoriesOrValidate();
					break;
				}
			}
			
			@Override
			public void onAccessoryConnection(boolean someConnected) {
				if (listener != null) {
					listener.onAccessoryConnection(someConnected);
				}
			}

			@Override
			public void onCommand(int button, boolean pressed) {
				if (listener != null) {
					listener.onCommand(button, pressed);
				}
			}
		});
		mcWasAlreadyLaunched = false;
		headsetPlugReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// ACTION_HEADSET_PLUG gives state 1 for plugged and microphone 1 when the headset
				// has a mic. Only that pair starts the service; unplug events and mic-less
				// headsets are ignored.
				int state		= intent.getExtras().getInt("state");
				int microphone	= intent.getExtras().getInt("microphone");
				boolean headsetConnected = ((state == 1) && (microphone == 1));
				if (headsetConnected) {
					OnHeadsetConnected();
				}
			}
		};
	}

	public void setOnCommandListener(MCListener listener) {
		this.listener = listener;
	}

	private void OnHeadsetConnected() {
		//This will get called every time the headset plug state changes. The flag makes sure the MC service is only launched once. 
		if (!mcWasAlreadyLaunched) {
			// The flag is never reset, not even by release. So this instance binds at most once,
			// and a failed bind shows the install dialog once.
			mcWasAlreadyLaunched = true;
			boolean ok = mc.launch();
			if (!ok) {
				suggestUserToInstallSolneRio();
			}
		}
	}

	/**
	 * Nothing binds yet. ACTION_HEADSET_PLUG is a sticky broadcast, so a headset that is already
	 * plugged in triggers onReceive right after registration.
	 */
	public void launch() {
		IntentFilter headset = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		context.registerReceiver(headsetPlugReceiver, headset);
	}

	/**
	 * Must follow launch, because unregisterReceiver throws IllegalArgumentException for a
	 * receiver that is not registered.
	 */
	public void release() {
		context.unregisterReceiver(headsetPlugReceiver);
		mc.release();
	}

	/**
	 * Opens the SolneRio store web page in a web browser
	 */
	public void showAccessoriesStore() {
		// Any failure, such as no activity to handle the URL, ends in a toast instead of
		// propagating.
		try {
			Intent i = new Intent(android.content.Intent.ACTION_VIEW);
			i.setData(Uri.parse(mc.getStoreUrl()));
			context.startActivity(i);
		} catch (Exception e) {
			Toast.makeText(context, "Could not launch the SolneRio accessories store", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Launches the SolneRio application.
	 * If called from an Activity, the Activity will be automatically paused.
	 */
	public void launchSolneRioApplication() {
		// If the app is not installed, the launch intent is null. The resulting exception lands
		// here, and the user sees the toast.
		try {
			context.startActivity(mc.getIntentToSolneRioApplication());
		} catch (Exception e) {
			Toast.makeText(context, "Could not launch the SolneRio application", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Launches the SolneRio application in Google Play (aka Android Market)
	 */
	public void launchSolneRioInGooglePlay() {
		try {
			context.startActivity(mc.getIntentToSolneRioInGooglePlay());
		} catch (Exception e) {
			Toast.makeText(context, "Could not load Google Play", Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * "Validate" opens the SolneRio app, "Buy" opens the store page, and "Cancel" just closes
	 * the dialog.
	 */
	private void suggestUserToBuyAccessoriesOrValidate() {
		new AlertDialog.Builder(context)
			.setTitle("You don't have any installed SolneRio accessory!")
			.setMessage("Would you like to buy one now?\nIf you already have one, you should validate it with your account!")
			.setNegativeButton("Cancel", null)
			.setNeutralButton("Validate", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					launchSolneRioApplication();
				}
			})
			.setPositiveButton("Buy", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showAccessoriesStore();
				}
			}).create().show();
	}
	
	/**
	 * Shown for UNKNOWN_ACCESSORY; "Update" opens the app's Google Play page.
	 */
	private void suggestUserToUpgradeApplication() {
		new AlertDialog.Builder(context)
			.setTitle("Upgrade SolneRio")
			.setMessage("Your SolneRio application does not support the latest accessories!\nWould you like to update it now?")
			.setNegativeButton("No", null)
			.setPositiveButton("Update", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					launchSolneRioInGooglePlay();
				}
			}).create().show();
	}

	private void suggestUserToInstallSolneRio() {
		new AlertDialog.Builder(context)
			.setTitle("SolneRio is not installed")
			.setMessage("Download the SolneRio application now?")
			.setNegativeButton("No", null)
			.setPositiveButton("Install", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					launchSolneRioInGooglePlay();
				}
			}).create().show();
	}
}
