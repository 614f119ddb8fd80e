/*
 * Closes a resource, ignoring null and any IOException from close().
 */
package com.ixvovo.ucomm.resourceshop.util;

import java.io.Closeable;
import java.io.IOException;

public class CommonUtil {

	public static void closeSilently(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
		}
	}
}
