package com.ixvovo.ucam.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.ixvovo.ucam.R;

/**
 * CameraPreference is used to wrap a single Preference, such as
 * ListPreference, or a group of them.
 */
public abstract class CameraPreference {

    private final Context mContext;
    private final String mTitle;
    private SharedPreferences mSharedPreferences;

    public CameraPreference(Context context, AttributeSet attrs) {
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CameraPreference, 0, 0);
        // Null when the title attribute is not given.
        mTitle = a.getString(R.styleable.CameraPreference_title);
        // The attributes are not read after this, so they are released at once.
        a.recycle();
    }

    public String getTitle() {
        return mTitle;
    }

    /** The camera's options, read and written through ComboPreferences of this context. */
    public SharedPreferences getSharedPreferences() {
        // Fetched on first use, then kept for this object.
        if (mSharedPreferences == null) {
            mSharedPreferences = ComboPreferences.get(mContext);
        }
        return mSharedPreferences;
    }

    /** Makes the next read take the value from the preferences again. */
    public abstract void reloadValue();
}
