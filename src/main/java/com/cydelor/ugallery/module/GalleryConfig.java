/*
 * Holds one process-wide set of gallery settings, filled from the extras of the launching Intent
 * by initWithIntent and read back through the getters. The multi-select mode is a bit mask of
 * MULTI_DELETE, MULTI_COLLAGE and MULTI_ADD, and clickMode takes one of the ITEM_CLICK values.
 */
package com.cydelor.ugallery.module;

import android.content.Intent;

/**
 * 设置 UGallery 的配置信息。
 * 必须在调用 {@link com.cydelor.ugallery.module.GalleryLauncher.Builder} ，
 * 设置必要的 Intent Extras 参数之后，方可打开。
 */
public class GalleryConfig {

    private GalleryConfig() {}

    public static final int REQUEST_CODE = 233;
    public static final int MAX_COLLAGE_IMAGE_NUMBER = 9;
    public static final int MULTI_DELETE = 0x01;
    public static final int MULTI_COLLAGE = 0x02;
    public static final int MULTI_ADD = 0x04;

    public static final String KEY_START_FRAGMENT_BUCKET_PATH = "galleryStartFragment";
    public static final String KEY_MULTI_MODE = "galleryMultiMode";
    public static final String KEY_MULTI_MAX = "galleryMultiMaxItem";
    public static final String KEY_SUPPORT_VIDEO = "gallerySupportVideo";
    public static final String KEY_ITEM_CLICK_MODE = "galleryItemClickMode";

    private static GalleryConfig mGalleryConfig = null;

    private String startBucketPath = "";
    private int multiMode = 0;
    private int multiMaxNum = 100;
    private boolean isShowVideo = false;
    private int clickMode = 0;

    public static final int ITEM_CLICK_NONE_RESPONSE = -1;
    public static final int ITEM_CLICK_DEFULT = 0;
    public static final int ITEM_CLICK_EDIT = 1;
    public static final int ITEM_CLICK_VIEW_IMAGE = 2;

    /**
     * Lazily creates the single instance on first call; values stay at the field defaults until
     * initWithIntent runs.
     */
    public static GalleryConfig getInstance() {
        if (mGalleryConfig == null) {
            mGalleryConfig = new GalleryConfig();
        }

        return mGalleryConfig;
    }

    public void initWithIntent(Intent intent) {
        // getStringExtra returns null when the extra is absent, so the start path can become null
        // here rather than the empty default.
        startBucketPath =
            intent.getStringExtra(KEY_START_FRAGMENT_BUCKET_PATH);
        multiMode = intent.getIntExtra(KEY_MULTI_MODE, 0);

        // 添加模式与其他多选模式互斥，开启添加模式时只保留添加模式
        if((multiMode & MULTI_ADD) != 0) {
            // For example a mode of 0x07 becomes 0x07 & 0x04 = 0x04, dropping delete and collage.
            multiMode = multiMode & MULTI_ADD;
        }
        // The default of 100 applies only when the extra is missing; GalleryLauncher always puts
        // it, with 2000 by default.
        multiMaxNum = intent.getIntExtra(KEY_MULTI_MAX, 100);
        isShowVideo = intent.getBooleanExtra(KEY_SUPPORT_VIDEO, false);
        clickMode = intent.getIntExtra(KEY_ITEM_CLICK_MODE, 0);
    }

    public String getStartBucketPath() {
        return startBucketPath;
    }

    public boolean isMultiEnable() {
        // True for any nonzero mask, including bits that match none of the MULTI constants.
        return multiMode != 0;
    }

    public boolean isMultiDelete() {
        return (multiMode & MULTI_DELETE) != 0;
    }

    public boolean isMultiCollage() {
        return (multiMode & MULTI_COLLAGE) != 0;
    }

    public boolean isMultiAdd() {
        return (multiMode & MULTI_ADD) != 0;
    }

    public int getMultiMaxNum() {
        return multiMaxNum;
    }

    public boolean isShowVideo() {
        return isShowVideo;
    }

    public int getClickMode() {
        return clickMode;
    }

}
