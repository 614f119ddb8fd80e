/*
 * Carries one downloadable entry as a Parcelable. The name and download type build its file paths,
 * two URLs locate the thumbnail and the full file, and status (-1 by default) records its download
 * state. The Parcel constructor reads the fields in the same order writeToParcel writes them, and
 * the two must stay in step.
 */
package com.ixvovo.ucomm.downloadcenter;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadThumbItem implements Parcelable {

	String name;
	String imageUrl;
	String thumbUrl;
	String mDownloadType;
	int status = -1;

	public static final Parcelable.Creator<DownloadThumbItem> CREATOR = new Creator<DownloadThumbItem>() {

		@Override
		public DownloadThumbItem[] newArray(int size) {
			return new DownloadThumbItem[size];
		}

		@Override
		public DownloadThumbItem createFromParcel(Parcel in) {

			return new DownloadThumbItem(in);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(imageUrl);
		dest.writeString(thumbUrl);
		dest.writeString(mDownloadType);
		dest.writeInt(status);
	}

	public DownloadThumbItem() {

	}

	public DownloadThumbItem(Parcel in) {
		name = in.readString();
		imageUrl = in.readString();
		thumbUrl = in.readString();
		mDownloadType = in.readString();
		status = in.readInt();
	}
}
