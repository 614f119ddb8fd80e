/*
 * Holds the camera app's local settings in SharedPreferences. These are the blur and vignette
 * switches, the per-icon "new" badge flags, and a saved country code and country set. The first
 * getInstance call creates the single instance and keeps that call's Context. Each accessor opens
 * the "camera_config_pref" file into the shared mPref field if it is not yet open, so no setup
 * call is needed before reading or writing. The static clearNewFilter works apart from that
 * instance and edits a ';'-separated name list in its own preferences file.
 */
package com.ixvovo.ucam.ads.server;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

public class CommonConfig {
    public static final String FilterUnLock = "isFilterUnlocked";
    public static final String NewFilterNameList = "newFilterNameList";

    /**
     * Badge flag keys. The stamp and home editor keys get the day of the month appended at lookup;
     * the other two are read as they stand.
     */
    public static final String SP_KEY_STAMP_ITEM_NEW_VALUE = "stamp_item_new_value_219_";
    public static final String SP_KEY_EYEBRIGHT_ITEM_NEW_VALUE = "eyebright_item_new_value_219";
    public static final String SP_KEY_TEETHWHITE_ITEM_NEW_VALUE = "teethwhite_item_new_value_219";
    public static final String SP_KEY_FLECKERREMOVE_ITEM_NEW_VALUE = "fleckerremove_item_new_value_220_";
    public static final String SP_KEY_THINOFWING_ITEM_NEW_VALUE = "thinofwing_item_new_value_220_";
    public static final String SP_KEY_HOME_EDITOR_NEW_VALUE = "home_editor_new_value_219_";
    public static final String SP_KEY_COUNTRY_CODE = "country_code_220";
    public static final String SP_KEY_COUNTRY_SET = "country_set";

    /**
     * Opened by whichever accessor runs first and reused by all later calls.
     */
    private SharedPreferences mPref = null;
    private Context context;

    private static final String SP_NAME = "camera_config_pref";
    /**
     * Preference key for bulr switch
     */
    private static final String KEY_IS_BLUR = "isBlur";

    /**
     * Preference key for vignette switch
     */
    private static final String KEY_IS_VIGNETTE = "isVignette";

    private static CommonConfig commonConfig;

    private CommonConfig(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept; later calls return the same instance whatever context
     * they pass.
     */
    public static CommonConfig getInstance(Context context) {
        if (commonConfig == null) {
            commonConfig = new CommonConfig(context);
        }
        return commonConfig;
    }

    /*** Blur ***/
    /**
     * Retrieve the switch state of bulr set in preferences.
     */
    public boolean getIsBlur() {
        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        // Off when the key has never been written.
        return mPref.getBoolean(KEY_IS_BLUR, false);
    }

    /**
     * Save the switch state of bulr in preferences.
     *
     * @param isBlur True is turned on, False for turn off
     */
    public void setIsBlur(boolean isBlur) {
        setPreferenceBooleanValue(KEY_IS_BLUR, isBlur);
    }

    /*** Vignette ***/
    public boolean getIsVignette() {
        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return mPref.getBoolean(KEY_IS_VIGNETTE, false);
    }

    public void setIsVignette(boolean isVignette) {
        setPreferenceBooleanValue(KEY_IS_VIGNETTE, isVignette);
    }

    /**
     * set the boolean value to preferences, the key is specified by parameter
     * named key.
     */
    public void setPreferenceBooleanValue(String key, boolean isOn) {
        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later get in this process already sees the new value.
        final SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(key, isOn);
        editor.apply();
    }

    /**
     * 图片处理完成后，清除该滤镜ICON显示的new
     * @param context
     * @param label
     */
    public static void clearNewFilter(Context context, String label) {
        // SharedPreferences的Filter滤镜名称和Label不同，Moonlight的label是Moon
        if (label.equals("Moon")) {
            // Runs first so the outer pass below reads a list already stripped of "Moonlight";
            // apply() makes that edit visible in memory right away.
            clearNewFilter(context, "Moonlight");
        }

        SharedPreferences sp = context.getSharedPreferences(FilterUnLock, Context.MODE_PRIVATE);
        String nameList = sp.getString(NewFilterNameList, "");
        // split drops trailing empty strings, so "Moonlight;Sun;" gives exactly two names.
        String[] nameArry = nameList.split(";");
        String newNameList = "";
        for (int i = 0; i < nameArry.length; i++) {
            if (!nameArry[i].equals(label)) {
                // Each kept name is rewritten with a trailing ';' and every copy of the label is
                // dropped. For example, label "Sun" on "Moon;Sun;Rain;" stores "Moon;Rain;".
                newNameList += nameArry[i] + ";";
            }
        }
        sp.edit().putString(NewFilterNameList, newNameList).apply();
    }

    /**
     * 返回该图标，是否需要显示new字样
     */
    public boolean getStampItemBtnVaule(){
        if(mPref == null){
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        // The key ends in the day of the month, so the flag is looked up per calendar day. On the
        // 5th, "05" parses to 5 and the key becomes "stamp_item_new_value_219_5"; an unwritten key
        // means no badge.
        SimpleDateFormat formatter = new SimpleDateFormat("dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        int data = Integer.valueOf(formatter.format(curDate));
        return mPref.getBoolean(SP_KEY_STAMP_ITEM_NEW_VALUE + data, false);
    }

    /**
     * 返回该图标，是否需要显示new字样
     */
    public boolean getHomeEditorBtnValue(){
        SimpleDateFormat formatter = new SimpleDateFormat("dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        int data = Integer.valueOf(formatter.format(curDate));
        if(mPref == null){
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        // Same dated scheme, e.g. "home_editor_new_value_219_5" on the 5th, defaulting to false.
        return mPref.getBoolean(SP_KEY_HOME_EDITOR_NEW_VALUE + data, false);
    }

    /**
     * 返回该图标，是否需要显示new字样
     */
    public boolean getFleckerRemoveItemBtnVaule(){
        if(mPref == null){
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        // Unlike the dated flags, this defaults to true, so the badge shows until false is stored
        // under this key.
        return mPref.getBoolean(SP_KEY_FLECKERREMOVE_ITEM_NEW_VALUE, true);
    }

    /**
     * 返回该图标，是否需要显示new字样
     */
    public boolean getThinOfWingItemBtnVaule(){
        if(mPref == null){
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return mPref.getBoolean(SP_KEY_THINOFWING_ITEM_NEW_VALUE, true);
    }

    public String getCountryCode(){
        if(mPref == null){
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        // Empty string when no code has been saved.
        return mPref.getString(SP_KEY_COUNTRY_CODE, "");

    }
    public void saveCountryCode(String value){
        if(mPref == null){
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        mPref.edit().putString(SP_KEY_COUNTRY_CODE, value).apply();

    }


    public HashSet<String> getCountryCodeSet() {
        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }

        // The stored set, or a new empty set when none was saved.
        return (HashSet<String>) mPref.getStringSet(SP_KEY_COUNTRY_SET, new HashSet<String>());
    }

    public void saveCountryCodeSet(HashSet<String> value) {
        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        mPref.edit().putStringSet(SP_KEY_COUNTRY_SET, value).apply();
    }
}
