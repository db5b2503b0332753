package com.mc.UnitySDK;

import android.util.Log;

import com.solnerio.sdk.CommandType;
import com.solnerio.sdk.MCControllerSimpleSDK;
import com.unity3d.player.UnityPlayer;

public class MCListenerPlugin implements MCControllerSimpleSDK.MCListener {


	public void onAccessoryConnection(boolean connected) {
		
		// Both states go to the Unity object "SolneRioController" with an empty argument,
		// because the method name alone carries the connection state.
		UnityPlayer.UnitySendMessage("SolneRioController",  connected ? "controllerConnected" : "controllerDisconnected","");
	}

	/**
	 * Unity gets userCommandBegin on press and userCommandEnd on release, with the command name as
	 * the argument.
	 */
	public void onCommand(int command, boolean go) {
		
		UnityPlayer.UnitySendMessage("SolneRioController", go ? "userCommandBegin" :"userCommandEnd", getCommandName(command));
		if(go)
		{
			Log.i("onCommand","onCommandBegin Called on Listener");
		}
		else
		{
			Log.i("onCommand","onCommandEnd Called on Listener");
		}
	}

	private String getCommandName(int command) {
		switch (command) {
		case CommandType.COMMAND_1:
			return "COMMAND_1";
		default:
			// Unknown command codes still reach Unity, but with an empty name.
			return "";
		}
	}

	
}
