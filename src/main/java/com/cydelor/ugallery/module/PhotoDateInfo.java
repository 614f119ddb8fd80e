/*
 * Marker row for a date header, built with a fixed path and id -100 that IsPhotoDateInfoLine
 * checks for.
 */
package com.cydelor.ugallery.module;

public class PhotoDateInfo extends MediaInfo {
    public static final String PHOTO_DATE_INFO_DATA = "photoDataInfo";
    public static final int PHOTO_DATE_INFO_ID = -100;

    public PhotoDateInfo(long date_added, String _data, int _id) {
        // The _data and _id arguments are ignored; only date_added is kept.
        super(date_added, PHOTO_DATE_INFO_DATA, PHOTO_DATE_INFO_ID);
    }

    @Override
    public String getThumbnailPath() {
        return null;
    }
}
