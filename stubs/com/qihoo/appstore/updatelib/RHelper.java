/*
 * Stand-in for the Qihoo update SDK's RHelper (no registry serves it), written from the SDK files
 * kept in this package: a string resource looked up by name and formatted with the arguments.
 */
package com.qihoo.appstore.updatelib;

import android.content.Context;

public class RHelper {
	private RHelper() {
	}

	/** The name itself when the app has no string of that name. */
	public static String getString(Context context, String name, Object... args) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		if (id == 0) {
			return name;
		}
		return args.length == 0 ? context.getString(id) : context.getString(id, args);
	}
}
