package com.ixvovo.ucomm.downloadcenter;

/** One remote item of the download center's thumbnail grid: its id, name and two URLs. */
public class ThumbnailMode {
	private final String mId;
	private final String mName;
	private final String mThumbnailUrl;
	private final String mDownloadUrl;

	/**
	 * All four fields are set once here and never change; null values are kept as given.
	 */
	public ThumbnailMode(String id, String name, String thumbnailUrl, String downloadUrl) {
		mId = id;
		mName = name;
		mThumbnailUrl = thumbnailUrl;
		mDownloadUrl = downloadUrl;
	}

	public String getThumbnailId() {
		return mId;
	}

	public String getThumbnailName() {
		return mName;
	}

	public String getThumnailUrl() {
		return mThumbnailUrl;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}
}
