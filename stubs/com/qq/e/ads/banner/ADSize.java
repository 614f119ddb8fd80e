/*
 * Stand-in for the GDT ad SDK's ADSize (no registry serves it), written from the app's callers.
 */
package com.qq.e.ads.banner;

public enum ADSize {
	BANNER
}
