/*
 * Stand-in for the Xiaomi push SDK's Constants (no registry serves it), written from the app's
 * callers: which push environment is in use (the stand-in reaches neither).
 */
package com.xiaomi.mipush.sdk;

public class Constants {
	private static boolean sSandbox = false;

	private Constants() {
	}

	public static synchronized void useOfficial() {
		sSandbox = false;
	}

	public static synchronized void useSandbox() {
		sSandbox = true;
	}

	public static synchronized boolean isSandbox() {
		return sSandbox;
	}
}
