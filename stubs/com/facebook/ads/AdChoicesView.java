/*
 * Stand-in for the Facebook audience SDK's AdChoicesView (no registry serves it), written from the
 * app's callers: a plain, empty view. It carries layout params from the start, since the caller
 * sets their height before adding it.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdChoicesView extends View {
	public AdChoicesView(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
