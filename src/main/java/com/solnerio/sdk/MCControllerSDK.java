package com.solnerio.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Provides access to the SolneRio application through its Android API with as few dependencies
 * as possible, in particular reducing all UI to a minimum.
 */
final class MCControllerSDK {
	/**
	 * Defines the package name of the SolneRio application, allowing to broadcast
	 * intents to the SolneRio Main Activity by explicitly telling to which application the
	 * intent is targeted.
	 */
	private static final String solneRioApplicationPackage = "com.solnerio.app";

	private String applicationID;
	private String accessoryTypes;
	private Context context;
	private ServiceConnection conn;
	private final Messenger mMessenger;
	private final MCIncomingHandler handler;

	MCControllerSDK(Context context, String applicationID, String accessoryTypes) {
		this.context = context;
		this.applicationID = applicationID;
		this.accessoryTypes = accessoryTypes;
		
		// A Handler made this way binds to the looper of the thread running the constructor, so
		// every listener callback arrives on that thread.
		handler = new MCIncomingHandler();
		// Sent as replyTo on registration; the service answers through it into handler.
		mMessenger = new Messenger(handler);
	}

	public void setListener(MCListener listener) {
		handler.listener = listener;
	}

	/**
	 * A listener must be set first, and each instance binds at most once. Both rules throw Error.
	 * Returns false when the bind could not be started.
	 */
	public boolean launch() {
		if (handler.listener == null) {
			throw new Error("MCControllerSDK.launch() was called before setting a listener");
		}
		
		// conn is non-null from a started bind until release or a failed bind.
		if (conn != null) {
			throw new Error("MCControllerSDK.launch() was called more than once");
		}

		conn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Registration carries the accessory types. The reply comes to mMessenger as
				// REGISTER_ACK or one of the negative error codes.
				Messenger mService = new Messenger(service);
				Message msg = Message.obtain(null, Messages.MSG_REGISTER_CLIENT);
				msg.getData().putString("accessory_types", accessoryTypes);
				msg.replyTo = mMessenger;
				try {
					mService.send(msg);
				} catch (RemoteException e) {}
			}
		};

		// The service is found by this action and the sdk.v1 data URI within the SolneRio
		// application's package, since Android refuses implicit service intents.
		Intent service = new Intent("com.solnerio.ACTION_CONNECT_SDK", Uri.parse("solnerio://sdk.v1/")).setPackage(solneRioApplicationPackage);

		// BIND_AUTO_CREATE starts the service if it is not already running.
		boolean success = context.bindService(service, conn, Context.BIND_AUTO_CREATE);

		if (!success) {
			context.unbindService(conn);
			// Clearing conn lets launch be called again after a failed bind.
			conn = null;
		}

		return success;
	}
	
	/**
	 * Does nothing if never launched or already released; launch may be called again afterwards.
	 */
	public void release() {
		if (conn != null) {
			context.unbindService(conn);
			conn = null;
		}
	}

	/**
	 * @return the URL to the web page where the user can get information about compatible SolneRio accessories. This
	 * URL points to a specific page targeting your application, with a list of the matching accessories, allowing your
	 * user to directly buy one from the displayed merchants.
	 */
	public String getStoreUrl() {
		// The application ID forms the last path segment.
		return "http://store.example/shop/index/" + applicationID;
	}
	
	/**
	 * @return an Intent that will attempt to open the SolneRio application using Google Play (aka Android Market) on the user's device
	 */
	public Intent getIntentToSolneRioInGooglePlay() {
		Uri uriToMarket = Uri.parse("market://details?id=" + solneRioApplicationPackage);
		return new Intent(Intent.ACTION_VIEW, uriToMarket);
	}
	
	/**
	 * @return an Intent that will attempt to the the locally installed SolneRio application, with the applicationID and getAccessoryTypes parameters set appropriately
	 */
	public Intent getIntentToSolneRioApplication() {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(solneRioApplicationPackage);
		intent.putExtra("applicationID", applicationID); 
		intent.putExtra("accessoryTypes", accessoryTypes);
		return intent;
	}
	
	/**
	 * Message "what" codes exchanged with the service. Negative values report errors, and 101
	 * acknowledges REGISTER_CLIENT.
	 */
	private abstract static class Messages {
		public static final int MSG_ERROR_ACCESSORY_NOT_INSTALLED = -102;
		public static final int MSG_ERROR_UNKNOWN_ACCESSORY = -101;
		public static final int MSG_REGISTER_CLIENT = 1;
		public static final int MSG_REGISTER_ACK = 101;
		public static final int MSG_ACCESSORY_CONNECTION = 4;
		public static final int MSG_BUTTON_CLICK = 5;
	}
	
	/**
	 * Used internally to represent possible error codes that can happen during communication with the SolneRio application
	 */
	static abstract class ErrorCodes {
		public static final int UNKNOWN_ACCESSORY = 1;
		public static final int ACCESSORY_NOT_INSTALLED = 2;
	}

	/**
	 * Callbacks for notifying interested parties about service connection, accessories connections and end-user interactions
	 */
	interface MCListener {
		/**
		 * Notifies that the connection with the SolneRio service has been established
		 * @param appVersionCode "version" number of the SolneRio application installed on the end-user's device
		 */
		void onServiceConnected(int appVersionCode);
		
		/**
		 * Notifies that the connection with the SolneRio service has failed
		 * @param errorCode one of the constants defined in MCControllerSDK.ErrorCodes
		 */
		void onServiceConnectionError(int errorCode);
		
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
	
	private static class MCIncomingHandler extends Handler {
		private MCListener listener;

		@Override
		public void handleMessage(Message msg) {
			// arg1 holds the version code for ACK, the connected flag for accessory messages, and
			// the button code for clicks. A flag counts as true only when it equals 1; 0 or any
			// other value means false.
			switch (msg.what) {
			case Messages.MSG_REGISTER_ACK:
				// listener is non-null here because launch refuses to bind without one.
				listener.onServiceConnected(msg.arg1);
				break;
			case Messages.MSG_ACCESSORY_CONNECTION:
				listener.onAccessoryConnection(msg.arg1 == 1);
				break;
			case Messages.MSG_BUTTON_CLICK:
				listener.onCommand(msg.arg1, msg.arg2 == 1);
				break;
			case Messages.MSG_ERROR_UNKNOWN_ACCESSORY:
				listener.onServiceConnectionError(ErrorCodes.UNKNOWN_ACCESSORY);
				break;
			case Messages.MSG_ERROR_ACCESSORY_NOT_INSTALLED:
				listener.onServiceConnectionError(ErrorCodes.ACCESSORY_NOT_INSTALLED);
				break;
			default:
				// Unrecognised codes go to Handler's default handling, which does nothing.
				super.handleMessage(msg);
				break;
			}
		}
	}
}
