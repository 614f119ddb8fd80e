/*
 * Reports the record-location setting as "on" or "off" from shared preferences instead of from the
 * list's own stored value.
 */
package com.ixvovo.ucam;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

public class RecordLocationPreference extends IconListPreference
{
    private final ContentResolver mResolver;

    public RecordLocationPreference( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        mResolver = context.getContentResolver();
    }

    /**
     * Only the exact string "on" under the sf_ key counts; a missing entry reads as "none" and
     * gives false. The resolver argument is not consulted.
     */
    public static boolean isRecordLocationOn( SharedPreferences sharedpreferences, ContentResolver contentresolver )
    {
        String s = sharedpreferences.getString( "sf_pref_camera_recordlocation_key", "none" );

        boolean flag;
        if ( "on".equals( s ) )
            flag = true;
        else
            flag = false;
        return flag;
    }

    public String getValue()
    {
        String s;

        if ( isRecordLocationOn( getSettings(), mResolver ) )
            s = "on";
        else
            s = "off";

        return s;
    }
}
