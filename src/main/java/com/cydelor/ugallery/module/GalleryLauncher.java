/*
 * Collects the settings for opening GalleryActivity and passes them as Intent extras under the
 * GalleryConfig keys, which GalleryConfig.initWithIntent reads back. The Builder gathers optional
 * values, build freezes them in an immutable launcher, and launch starts the activity either for a
 * result or plainly.
 */
package com.cydelor.ugallery.module;

import android.app.Activity;
import android.content.Intent;

import com.cydelor.ugallery.ui.activity.GalleryActivity;

public final class GalleryLauncher {

    public static class Builder {

        /**
         * Builder defaults: empty start path, no multi-select, a limit of 2000, no video and click
         * mode 0, which GalleryConfig names ITEM_CLICK_DEFULT.
         */
        private String startFragmentBucketPath = "";
        private int multiMode = 0;
        private int multiMax = 2000;
        private boolean isShowVideo = false;
        private int clickMode = 0;

        public Builder() {}

        public Builder startFragmentBucketPath(String startFragmentBucketPath) {
            this.startFragmentBucketPath = startFragmentBucketPath;
            return this;
        }

        /**
         * Takes a bit mask of the GalleryConfig MULTI values, for example MULTI_DELETE |
         * MULTI_COLLAGE = 0x03; any mask containing MULTI_ADD is cut down to 0x04 when read.
         */
        public Builder multiMode(int mode) {
            this.multiMode = mode;
            return this;
        }

        public Builder multiMax(int max) {
            this.multiMax = max;
            return this;
        }

        public Builder isShowVideo(boolean isShowVideo) {
            this.isShowVideo = isShowVideo;
            return this;
        }

        public Builder clickMode(int clickMode) {
            this.clickMode = clickMode;
            return this;
        }

        public GalleryLauncher build() {
            return new GalleryLauncher(
                    startFragmentBucketPath,
                    multiMode,
                    multiMax,
                    isShowVideo,
                    clickMode);
        }

    }

    private final String startFragmentBucketPath;
    private final int multiMode;
    private final int multiMax;
    private final boolean isShowVideo;
    private final int clickMode;

    private GalleryLauncher(
            String startFragmentBucketPath,
            int multiMode,
            int multiMax,
            boolean isShowVideo,
            int clickMode) {
        this.startFragmentBucketPath = startFragmentBucketPath;
        this.multiMax = multiMax;
        this.multiMode = multiMode;
        this.isShowVideo = isShowVideo;
        this.clickMode = clickMode;
    }

    /**
     * The request code comes back in the calling activity's onActivityResult;
     * GalleryConfig.REQUEST_CODE, 233, is one value callers can pass.
     */
    public void launch(Activity from, int requestCode) {
        Intent intent = new Intent(from, GalleryActivity.class);
        intent.putExtra(GalleryConfig.KEY_START_FRAGMENT_BUCKET_PATH, startFragmentBucketPath);
        intent.putExtra(GalleryConfig.KEY_MULTI_MODE, multiMode);
        intent.putExtra(GalleryConfig.KEY_MULTI_MAX, multiMax);
        intent.putExtra(GalleryConfig.KEY_SUPPORT_VIDEO, isShowVideo);
        intent.putExtra(GalleryConfig.KEY_ITEM_CLICK_MODE, clickMode);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Writes the same five extras as the overload above, so a new setting must be added to both;
     * this one uses startActivity with FLAG_ACTIVITY_CLEAR_TOP, so if a GalleryActivity is already
     * in the task, the activities above it are closed.
     */
    public void launch(Activity from) {
        Intent intent = new Intent(from, GalleryActivity.class);
        intent.putExtra(GalleryConfig.KEY_START_FRAGMENT_BUCKET_PATH, startFragmentBucketPath);
        intent.putExtra(GalleryConfig.KEY_MULTI_MODE, multiMode);
        intent.putExtra(GalleryConfig.KEY_MULTI_MAX, multiMax);
        intent.putExtra(GalleryConfig.KEY_SUPPORT_VIDEO, isShowVideo);
        intent.putExtra(GalleryConfig.KEY_ITEM_CLICK_MODE, clickMode);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        from.startActivity(intent);
    }

}
