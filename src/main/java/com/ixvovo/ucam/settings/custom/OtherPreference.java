/*
 * A plain Preference subclass that adds nothing beyond the XML-inflation constructor.
 */
package com.ixvovo.ucam.settings.custom;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class OtherPreference extends Preference {

	public OtherPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
