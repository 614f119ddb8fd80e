package com.ixvovo.ucomm.resourceshop.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The shop's progress ring; the same view as the download center's (one layout serves both). */
public class DonutProgress extends com.ixvovo.ucam.ui.DonutProgress {

	public DonutProgress(Context context) {
		super(context);
	}

	/**
	 * Called when inflated from a layout; everything else comes from the superclass.
	 */
	public DonutProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
