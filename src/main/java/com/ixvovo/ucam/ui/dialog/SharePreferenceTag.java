/*
 * String keys for the like-app prompt: LikeApp names the preferences file, and ClickOk records
 * that the user accepted.
 */
package com.ixvovo.ucam.ui.dialog;

public class SharePreferenceTag {
    public static final String LikeApp = "likeapp20151104";
    public static final String ClickOk = "likeappOk";
    public static final String LaunchCount = "launchCountIn7days";
    public static final String LimitCount = "limitlaunchlength";
    public static final String LastLaunchTime = "lastlaunchtime";
}
