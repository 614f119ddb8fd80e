package com.ixvovo.ucam;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * CameraPreference is used to wrap a single Preference, such as
 * ListPreference.
 */
public abstract class CameraPreference {

    // We don't use Context directly in CameraPreference, so hide it here.
    private final Context mContext;
    private final String title;

    private CameraManager settings;

    public CameraPreference(Context context, AttributeSet attrs) {
        mContext = context;
        // Index 0 of the styled attributes is read as the title; the TypedArray must be recycled
        // after reading.
        TypedArray a = context.obtainStyledAttributes(attrs,
                AttributeIds.CAMERA_PREFERENCE, 0, 0);
        title = a.getString(0);
        a.recycle();
    }

    public CameraManager getSettings() {
		// Looked up again on every call, so the result follows whatever Camera.cameraId is at that
		// moment and may be null if no manager exists for it.
		settings = CameraManager.getInstance(Camera.cameraId);
        return settings;
    }

    public String getTitle() {
        return title;
    }
}
