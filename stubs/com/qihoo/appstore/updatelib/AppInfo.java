/*
 * Stand-in for the Qihoo update SDK's AppInfo (no registry serves it), written from the app's
 * callers and the SDK files kept in this package: what an update check says about a package. The
 * JSON keys are the field names.
 */
package com.qihoo.appstore.updatelib;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AppInfo implements Parcelable {
	public String packageName;
	public String versioName;
	public int versionCode;
	public String updateComment;
	public String downloadUrl;
	public long size;
	public long patchUpdateSize;
	public boolean isNewVersion;
	public boolean isPatchUpdate;

	public AppInfo(JSONObject json) {
		packageName = json.optString("packageName", null);
		versioName = json.optString("versioName", null);
		versionCode = json.optInt("versionCode");
		updateComment = json.optString("updateComment", "");
		downloadUrl = json.optString("downloadUrl", null);
		size = json.optLong("size");
		patchUpdateSize = json.optLong("patchUpdateSize");
		isNewVersion = json.optBoolean("isNewVersion");
		isPatchUpdate = json.optBoolean("isPatchUpdate");
	}

	private AppInfo(Parcel in) {
		packageName = in.readString();
		versioName = in.readString();
		versionCode = in.readInt();
		updateComment = in.readString();
		downloadUrl = in.readString();
		size = in.readLong();
		patchUpdateSize = in.readLong();
		isNewVersion = in.readInt() != 0;
		isPatchUpdate = in.readInt() != 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(packageName);
		out.writeString(versioName);
		out.writeInt(versionCode);
		out.writeString(updateComment);
		out.writeString(downloadUrl);
		out.writeLong(size);
		out.writeLong(patchUpdateSize);
		out.writeInt(isNewVersion ? 1 : 0);
		out.writeInt(isPatchUpdate ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {
		@Override
		public AppInfo createFromParcel(Parcel in) {
			return new AppInfo(in);
		}

		@Override
		public AppInfo[] newArray(int size) {
			return new AppInfo[size];
		}
	};
}
