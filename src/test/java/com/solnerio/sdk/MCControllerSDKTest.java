/*
 * Tests MCControllerSDK directly on the application context, with a listener that records each
 * callback as a string in heard, so one assertion checks both which callbacks fired and their
 * order. The companion comes from Phone: installed, missing, or replaced by a bare Messenger that
 * only records the SDK's reply address so the test can send messages as the companion.
 */
package com.solnerio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.mc.UnitySDK.Phone;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The rules of MCControllerSDK, against a companion that sends whatever the test gives it. */
@RunWith(RobolectricTestRunner.class)
public class MCControllerSDKTest {
	private final List<String> heard = new ArrayList<String>();
	/**
	 * The SDK's reply Messenger, captured from the first message it sends.
	 */
	private Messenger client;
	private MCControllerSDK sdk;

	@Before
	public void setUp() {
		sdk = new MCControllerSDK(RuntimeEnvironment.getApplication(), "app42", "pad");
	}

	private void listen() {
		sdk.setListener(new MCControllerSDK.MCListener() {
			public void onServiceConnected(int appVersionCode) {
				heard.add("service " + appVersionCode);
			}

			public void onServiceConnectionError(int errorCode) {
				heard.add("error " + errorCode);
			}

			public void onAccessoryConnection(boolean someConnected) {
				heard.add("connected " + someConnected);
			}

			public void onCommand(int button, boolean pressed) {
				heard.add("button " + button + " " + pressed);
			}
		});
	}

	/**
	 * Idles after each send so its callback is recorded before the next message goes out.
	 */
	private void companionSends(int what, int arg1, int arg2) throws RemoteException {
		client.send(Message.obtain(null, what, arg1, arg2));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void launchNeedsAListenerAndRunsOnce() {
		// The test expects an Error when launch is called before setListener.
		try {
			sdk.launch();
			fail("launched without a listener");
		} catch (Error expected) {
		}
		listen();
		Phone.installCompanion();
		assertTrue(sdk.launch());
		try {
			sdk.launch();
			fail("launched twice");
		} catch (Error expected) {
		}
	}

	@Test
	public void failedBindAllowsAnotherLaunchAndReleaseWithoutLaunchDoesNothing() {
		listen();
		sdk.release();
		Phone.companionMissing();
		assertFalse(sdk.launch());
		// After a failed bind a second launch is still expected to return false, not to throw.
		assertFalse(sdk.launch());
	}

	@Test
	public void flagsAreTrueOnlyAsOneAndUnknownCodesAreIgnored() throws RemoteException {
		listen();
		Phone.bindCompanion(new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Records the address but never answers, so heard gets no "service" entry.
				client = msg.replyTo;
			}
		}).getBinder());
		sdk.launch();
		ShadowLooper.idleMainLooper();

		// With the codes of SdkService, 4 is a connection report whose arg1 2 is not 1; 5 is a
		// button report with arg2 2; -103 and 42 give no callback, and -101 gives error 1, as the
		// expected list shows.
		companionSends(4, 2, 0);
		companionSends(5, 1, 2);
		companionSends(-103, 0, 0);
		companionSends(42, 0, 0);
		companionSends(-101, 0, 0);
		assertEquals("[connected false, button 1 false, error 1]", heard.toString());
	}
}
