package com.ixvovo.ucam;

/**
 * To decide whether the code should be compiled or not during compile-time
 */
public final class BuildConfig {
	public final static boolean DEBUG = false;
}
