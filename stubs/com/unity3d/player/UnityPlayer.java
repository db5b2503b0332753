// Stand-in for Unity's player, which a real game supplies: holds the game's activity and prints
// each message that would reach a GameObject.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String argument) {
		System.out.println(gameObject + "." + method + "(" + argument + ")");
	}
}
