// Stand-in for the SDK service of the SolneRio companion app, another program on the phone that
// talks to the accessory. It speaks the message protocol of com.solnerio.sdk.MCControllerSDK;
// whoever creates it says which accessory types it knows and which are installed, and plays the
// accessory through setAccessoryConnected and setButtonPressed.
package com.solnerio.app;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SdkService extends Service {
	// Codes of MCControllerSDK.Messages.
	static final int MSG_ERROR_ACCESSORY_NOT_INSTALLED = -102;
	static final int MSG_ERROR_UNKNOWN_ACCESSORY = -101;
	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_REGISTER_ACK = 101;
	static final int MSG_ACCESSORY_CONNECTION = 4;
	static final int MSG_BUTTON_CLICK = 5;

	public static final int VERSION_CODE = 1;

	private final Set<String> knownTypes = new HashSet<String>();
	private final Set<String> installedTypes = new HashSet<String>();
	private final List<Messenger> clients = new ArrayList<Messenger>();

	private final Messenger messenger = new Messenger(new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != MSG_REGISTER_CLIENT) {
				super.handleMessage(msg);
				return;
			}
			clients.add(msg.replyTo);
			boolean someInstalled = false;
			int answer = 0;
			for (String type : msg.getData().getString("accessory_types", "").split(",")) {
				type = type.trim();
				if (!knownTypes.contains(type)) {
					answer = MSG_ERROR_UNKNOWN_ACCESSORY;
					break;
				}
				someInstalled |= installedTypes.contains(type);
			}
			if (answer == 0) {
				answer = someInstalled ? MSG_REGISTER_ACK : MSG_ERROR_ACCESSORY_NOT_INSTALLED;
			}
			send(msg.replyTo, Message.obtain(null, answer, VERSION_CODE, 0));
		}
	});

	/** Adds a type that this service knows, installed or not. */
	public void addAccessoryType(String type, boolean installed) {
		knownTypes.add(type);
		if (installed) {
			installedTypes.add(type);
		}
	}

	public void setAccessoryConnected(boolean connected) {
		sendToClients(MSG_ACCESSORY_CONNECTION, connected ? 1 : 0, 0);
	}

	public void setButtonPressed(int button, boolean pressed) {
		sendToClients(MSG_BUTTON_CLICK, button, pressed ? 1 : 0);
	}

	private void sendToClients(int what, int arg1, int arg2) {
		for (Messenger client : clients) {
			send(client, Message.obtain(null, what, arg1, arg2));
		}
	}

	private static void send(Messenger client, Message msg) {
		try {
			client.send(msg);
		} catch (RemoteException e) {}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}
}
