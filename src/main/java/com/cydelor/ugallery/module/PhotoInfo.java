/*
 * Holds one photo's date added, path and id through MediaInfo; CREATOR rebuilds it from a Parcel,
 * and its thumbnail path is the photo's own _data path.
 */
package com.cydelor.ugallery.module;

import android.os.Parcel;

/**
 * One photo of the media store: its thumbnail is the photo itself.
 */
public class PhotoInfo extends MediaInfo {

    public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }

        @Override
        public PhotoInfo createFromParcel(Parcel source) {
            return new PhotoInfo(source);
        }
    };

    public PhotoInfo(long date_added, String _data, int _id) {
        super(date_added, _data, _id);
    }

    /**
     * Reads only MediaInfo's fields, matching the inherited writeToParcel; a photo stores no
     * separate thumbnail path.
     */
    protected PhotoInfo(Parcel source) {
        super(source);
    }

    @Override
    public String getThumbnailPath() {
        return _data;
    }
}
