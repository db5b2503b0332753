/*
 * Integer button codes that MCListenerPlugin maps to names sent to Unity.
 */
package com.solnerio.sdk;

abstract public class CommandType {
	public static final int COMMAND_1 = 1;
}
