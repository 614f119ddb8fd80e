/*
 * Shows the update dialog from an AppInfo passed in the fragment arguments. The title shows the
 * new version name and code, and the message shows the update notes with one size drawn in red.
 * Three buttons follow. The positive button updates through the app store, launching it if it is
 * installed or downloading it first if not. The neutral button downloads the package and installs
 * it, and the negative button only closes. However the dialog closes, the hosting activity
 * finishes.
 */
package com.qihoo.appstore.updatelib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

/**
 * 更新提示窗
 */
class UpdateDialogFragment extends DialogFragment implements
		DialogInterface.OnClickListener {
	private static final String TAG = "UpdateDialogFragment";

	/**
	 * mInfo is set in onCreateDialog and read later by both download handlers.
	 */
	private AppInfo mInfo;

	public UpdateDialogFragment() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mInfo = getArguments().getParcelable(CheckUpdateService.EXTRA_UPDATE_INFO);
		if (mInfo == null) {
			if (UpdateManager.isDebug()) {
				Log.w(TAG, "onCreateDialog UpdateInfo is null, dismiss this");
			}
			dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The version goes in as a format argument, so name "2.1" and code 21 give "2.1（21）".
		String title = String.format("%s（%s）", mInfo.versioName, mInfo.versionCode);
		builder.setTitle(RHelper.getString(getActivity(),
				"appstore_dialog_title_found_new_version", title));
		setAlertDialogContent(getActivity(), mInfo, builder);
        // The positive label depends on isPatchUpdate, and the whole label is drawn in red.
        String posiText = RHelper.getString(getActivity(),
                mInfo.isPatchUpdate ? "appstore_update_patch" : "appstore_update_speed");
        SpannableString sp = new SpannableString(posiText);
		sp.setSpan(new ForegroundColorSpan(Color.RED), 0, posiText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setPositiveButton(sp, this);
		builder.setNeutralButton(RHelper.getString(getActivity(), "appstore_update"), this);
		builder.setNegativeButton(android.R.string.cancel, this);
		AlertDialog dialog = builder.create();
		return dialog;
	}

	/**
	 * The patch branch highlights the saved-traffic size, and the other branch highlights the full
	 * package size. lastIndexOf picks the last match, so the same text appearing earlier in the
	 * update notes is not coloured.
	 */
	private void setAlertDialogContent(Context context, AppInfo mInfo, AlertDialog.Builder build) {
		String size = Formatter.formatFileSize(context, mInfo.size);
		if (mInfo.isPatchUpdate) {// 支持增量更新
			String savedFlow = Formatter.formatFileSize(context, mInfo.patchUpdateSize);
			String data = RHelper.getString(context,
					"appstore_dialog_message_update",
					mInfo.updateComment,// 更新说明
					size,// 更新包大小
					savedFlow // 节省流量
					);
			SpannableString sp = new SpannableString(data);
			// For example, with savedFlow "8.0 MB" found at index 40, the span covers characters
			// 40 to 46. A miss gives -1 and falls back to plain text.
			int start = data.lastIndexOf(savedFlow);
			int end = start + savedFlow.length();
			if (start < 0 || end <= start || end > data.length()) {
				build.setMessage(data);
			} else {
				sp.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				build.setMessage(sp);
			}
		} else {// 不支持增量更新
			String data = RHelper.getString(context,
					"appstore_dialog_message_update_patch",
					mInfo.updateComment,// 更新说明
					size// 更新包大小
					);
			int start = data.lastIndexOf(size);
			int end = start + size.length();
			//防止数组越界
			if (start < 0 || end <= start || end > data.length()) {
				build.setMessage(data);
			} else {
				SpannableString sp = new SpannableString(data);
				sp.setSpan(new ForegroundColorSpan(Color.RED), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				build.setMessage(sp);
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// 无论dialog是如何消失的都结束activity
		Activity activity = getActivity();
		if (activity != null) {
			// Finishing the activity here ties its lifetime to the dialog.
			activity.finish();
		}
		super.onDismiss(dialog);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismissing first finishes the activity through onDismiss. The handlers below still use
		// getActivity, which is read right after.
		dismiss();
		switch (which) {
		case Dialog.BUTTON_POSITIVE:// 使用应用商店更新
			// The application context is passed so that starting the service does not depend on
			// the finishing activity.
			doPatchDownload(getActivity().getApplicationContext());
			break;
		case Dialog.BUTTON_NEUTRAL:// 直接更新
			doDirectDownload();
			break;
		case Dialog.BUTTON_NEGATIVE:// 取消
			break;
		default:
			break;
		}
	}

	private void doDirectDownload() {
		try {
			Activity activity = getActivity();
			String destFile = Utils.getUpdateFile(activity, mInfo.downloadUrl, mInfo.packageName);
			PackageManager pm = activity.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(mInfo.packageName, 0);
			String title = (String) pm.getApplicationLabel(appInfo);
			// Mode 1 installs right after the download. No result receiver or detail package is
			// passed.
			CheckUpdateService.startDownload(activity, mInfo.downloadUrl, destFile, title, 1, null, null);
		} catch (Exception e) {
			if (UpdateManager.isDebug()) {
				Log.w(TAG, "doDirectDownload fail ", e);
			}
		}
	}

	private void doPatchDownload(Context context) {
		try {
			// When the app-store package is missing, its APK is downloaded in mode 3. After it
			// installs within the wait, the store opens for this app's package.
			if (Utils.isPackageInstalled(context, "com.qihoo.appstore")) {
			    //start AppStore to show update UI,sdk not show download UI.
				CheckUpdateService.startAppStoreToUpdate(context, mInfo.packageName, true);
			} else {
                //download AppStore. show donwload notification. then ask install AppStore.
                //and show update UI by AppStore.
				String url = Utils.getAppStoreDownloadUrl(context);
				String titleName = RHelper.getString(context, "appstore_title");
				String destFile = Utils.getUpdateFile(context, url, "com.qihoo.appstore");
				CheckUpdateService.startDownload(context, url, destFile, titleName, 3, null, mInfo.packageName);
			}
		} catch (Exception e) {
			if (UpdateManager.isDebug()) {
				Log.w(TAG, "doPatchDownload fail ", e);
			}
		}
	}
	
	/**
	 * This also finishes the activity if the fragment is destroyed without a dismiss.
	 */
	@Override
    public void onDestroy() {
	    try {
            Activity activity = getActivity();
            if (activity != null) {
                 activity.finish();
            }
        } catch (Exception e) {
            // ignore
        }
        super.onDestroy();
    }
}
