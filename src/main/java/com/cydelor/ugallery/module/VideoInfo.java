package com.cydelor.ugallery.module;

import android.os.Parcel;

/**
 * One video of the media store with the path of its thumbnail. Callers tell videos apart by
 * getClass() == VideoInfo.class, so this class is final.
 */
public final class VideoInfo extends MediaInfo {

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }

        @Override
        public VideoInfo createFromParcel(Parcel source) {
            return new VideoInfo(source);
        }
    };

    /**
     * Null until setThumbPath is called; getThumbnailPath then returns null.
     */
    private String thumbPath;

    public VideoInfo(long date_added, String _data, int _id) {
        super(date_added, _data, _id);
    }

    private VideoInfo(Parcel source) {
        super(source);
        // Read after the base fields, in the order writeToParcel writes them; changing one side
        // alone breaks unparceling.
        thumbPath = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(thumbPath);
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    @Override
    public String getThumbnailPath() {
        return thumbPath;
    }
}
