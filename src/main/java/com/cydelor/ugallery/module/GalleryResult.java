/*
 * Gathers what a gallery screen selected and packs it into a result Intent, with the mode given to
 * the constructor deciding the contents. Item-click mode puts the bucket and one media item under
 * two keys, both multi-select modes put the list under one key, and any other mode gives an empty
 * Bundle. The setters must be called before generateResultIntent.
 */
package com.cydelor.ugallery.module;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * gallery callback, include msg(result msg which is wrapped by galleryInfo)
 */
public class GalleryResult {

    /**
     * @description 普通单击模式
     */
    public static final int RESULT_MODE_ITEM_CLICK    =  1;
    /**
     * @description 多选，普通拼图模式
     */
    public static final int RESULT_MODE_MULTI_ADD     =  2;
    /**
     * @description 多选，拼图模式
     */
    public static final int RESULT_MODE_MULTI_COLLAGE =  3;


    public static final String  KEY_RESULT_BUCKET              =   "galleryResultBucket";
    public static final String  KEY_RESULT_MEDIA_INFO          =   "galleryResultMedia";
    public static final String  KEY_RESULT_MULTI_MEDIA_INFO_LIST  =   "galleryResultMediaInfoList";

    private int resultMode = 0;

    private BucketInfo bucketInfo;
    private MediaInfo mediaInfo;
    /**
     * Starts as an empty list, so a multi mode whose setter was never called sends an empty list
     * rather than null.
     */
    private ArrayList<MediaInfo> multiMediaInfoList = new ArrayList<MediaInfo>();

    public GalleryResult(int resultMode) {
        this.resultMode = resultMode;
    }

    public void setBucketInfo(BucketInfo bucketInfo) {
        this.bucketInfo = bucketInfo;
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public void setMultiMediaInfoList(ArrayList<MediaInfo> multiMediaInfoList) {
        this.multiMediaInfoList = multiMediaInfoList;
    }

    public Intent generateResultIntent() {
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();

        switch (resultMode) {
            case RESULT_MODE_ITEM_CLICK:
                // Either value may still be null here if its setter was not called.
                bundle.putParcelable(KEY_RESULT_BUCKET, bucketInfo);
                bundle.putParcelable(KEY_RESULT_MEDIA_INFO, mediaInfo);
                break;
            case RESULT_MODE_MULTI_ADD:
            case RESULT_MODE_MULTI_COLLAGE:
                bundle.putParcelableArrayList(KEY_RESULT_MULTI_MEDIA_INFO_LIST,
                        multiMediaInfoList);
                break;
            // Unknown modes, including the field's default 0, add nothing, so the Intent carries
            // an empty Bundle.
            default:

                break;
        }

        resultIntent.putExtras(bundle);
        return resultIntent;
    }
}
