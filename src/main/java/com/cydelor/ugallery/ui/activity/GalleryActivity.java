/*
 * Hosts the gallery screen, where an album list fragment and a photo grid fragment share one
 * container. The activity switches between them with hide and show transactions and counts depth
 * in mBackInt to decide what back does. onCreate applies the stored screen brightness, reads
 * launch options into GalleryConfig, registers the fragments as clients of GalleryDataServer
 * (refreshed on each resume), and opens the photo grid directly when a start bucket path is
 * configured. Photo taps are routed by the configured click mode to an editor activity or to
 * ViewImage, and a banner ad appears only when the ad server returns info with a non-zero type.
 */
package com.cydelor.ugallery.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerView;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.ads.AdUtils;
import com.ixvovo.ucam.ads.server.AdInfo;
import com.ixvovo.ucam.ads.server.AdServer;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ugallery.ViewImage;
import com.ixvovo.ugallery.util.ImageManager;
import com.cydelor.ugallery.module.BucketInfo;
import com.cydelor.ugallery.module.GalleryConfig;
import com.cydelor.ugallery.module.GalleryDataServer;
import com.cydelor.ugallery.module.GalleryManager;
import com.cydelor.ugallery.module.MediaInfo;
import com.cydelor.ugallery.module.VideoInfo;
import com.cydelor.ugallery.ui.fragment.PhotoFolderFragment;
import com.cydelor.ugallery.ui.fragment.PhotoFragment;

import java.io.IOException;

public class GalleryActivity extends FragmentActivity implements
        View.OnClickListener, PhotoFolderFragment.OnPageLoadingClickListener,
        PhotoFragment.OnPhotoSelectClickListener {
    public static final String TAG = "GalleryActivity";
    public static final String GLSAMPLE = "gallery";

    /**
     * Passed to OnBackClick for the hardware back key, so it can be told apart from the on-screen
     * back button, whose view id is passed instead.
     */
    private static final int BACK_BUTTON_PRESSED_ID = -1;

    private static final String PHOTO_PREVIEW_FRAGMENT_TAG = "photoPreviewFragmentTag";
    public static final String KEY_PHOTO_URI_STRING = "photoUriStrKey";

    public TextView mTvBack = null;
    public TextView mTvTitle = null;
    public GalleryManager mGalleryManager = null;

    /**
     * Names listed under the gallery assets folder; this stays null if listing throws.
     */
    public String[] mSample = null;
    public String BucketName = "";

    public BitmapDrawable mBmpDrawable = null;

    public FragmentManager mFragmentManager = null;
    public PhotoFolderFragment mPhotoFolderFragment = null;
    public PhotoFragment mPhotoFragment = null;
    /**
     * Navigation depth. It goes up when the photo grid opens from an album or at start in recent
     * mode, and down when returning to the album list; OnBackClick reads it to choose between
     * finishing and going back.
     */
    public int mBackInt = 0;
    /**
     * True while the grid was opened directly at start and the user has not yet switched to the
     * album list; it changes how OnBackClick reads mBackInt.
     */
    private boolean isRecentBucket = false;
    private GalleryDataServer mGalleryDataServer = null;

    private GalleryConfig mGalleryConfig = GalleryConfig.getInstance();

    private BannerView mBannerView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG,"ON CREATE");
        super.onCreate(savedInstanceState);
        setScreenBrightness();
        setContentView(R.layout.activity_gallery);
        mGalleryConfig.initWithIntent(getIntent());

        initControls();

        mFragmentManager = getSupportFragmentManager();
        // A fragment with this tag may already exist when the activity is re-created; removing it
        // in the same transaction leaves only the new album list in the container.
        Fragment tempWraper = mFragmentManager.findFragmentByTag("PhotoFolderFragment");
        FragmentTransaction tempTransaction = mFragmentManager.beginTransaction();
        if(tempWraper!=null){
            tempTransaction.remove(tempWraper);
        }
        mPhotoFolderFragment = new PhotoFolderFragment();
        tempTransaction.replace(R.id.fragment_viewgroup, mPhotoFolderFragment,"PhotoFolderFragment").addToBackStack(null).commit();
        // Must follow initControls, which sets mGalleryDataServer and clears its earlier clients;
        // a registration made before that clear would be dropped.
        mGalleryDataServer.addClientListener(mPhotoFolderFragment);
        // Runs after the album list transaction is queued, so its hide of mPhotoFolderFragment
        // applies to the fragment just added.
        jumpToRecentPhotoFolder();

        AdInfo tAdInfo = new AdServer(getApplicationContext()).requesetInfo(71);
        // With null info or type 0 no banner is created, so mBannerView stays null and onResume
        // and onDestroy skip it.
        if(tAdInfo != null && tAdInfo.getType()!=0){
            FrameLayout adLayout = (FrameLayout) findViewById(R.id.rl_adContainer);
            mBannerView = AdUtils.loadBanner(this,ADSize.BANNER, "YOUR_AD_APP_ID", "YOUR_BANNER_POS_ID", adLayout);
            mBannerView.loadAD();
        }
    }
    @SuppressWarnings("deprecation")
    private void initControls() {
        mGalleryDataServer = GalleryDataServer.getInstance(this);
        // Drops listeners left by an earlier instance before onCreate registers this instance's
        // fragments.
        mGalleryDataServer.removeAllClients();
        mBmpDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.image_loding_cover);
        mGalleryManager = GalleryManager.getInstance(getApplicationContext());

        mTvBack = (TextView) findViewById(R.id.top_back);
        mTvTitle = (TextView) findViewById(R.id.top_title);

        try {
            mSample = getAssets().list(GLSAMPLE);
        } catch (final IOException t) {
        }

        mTvBack.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        if(mBannerView != null){
            mBannerView.destroy();
            mBannerView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data is reloaded on every resume, and bringToFront keeps the banner drawn above the
        // fragment container.
        mGalleryDataServer.refreshData();
        if(mBannerView!=null){
            mBannerView.bringToFront();
        }
    }

    @Override
    public void onClick(View view) {
        OnBackClick(view.getId());
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the framework neither pops the fragment back stack nor finishes;
        // OnBackClick decides both.
        OnBackClick(BACK_BUTTON_PRESSED_ID);
    }

    protected void setScreenBrightness() {
        SharedPreferences sharePre = PreferenceManager.getDefaultSharedPreferences(this);
        int mSystemProgress = 0;
        try {
            mSystemProgress = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // System brightness is 0 to 255 and becomes a fraction rounded to one decimal. For
        // example, 128 gives 0.50196, times 10 rounds to 5, giving 0.5. If the setting is missing
        // the value stays 0 and gives 0.0.
        float mSystemBrightness = (float) (mSystemProgress / 255.0f);
        mSystemBrightness = (float) (Math.round(mSystemBrightness * 10)) / (10);
        // When the user has chosen not to follow system brightness, the saved value is applied,
        // falling back to the system fraction; writing it back stores that fallback on first use.
        if (!sharePre.getBoolean("sf_pref_camera_screen_assystembrightness_key", true)) {
            String brightness = sharePre.getString(
                    "sf_pref_camera_screen_brightness_key", String.valueOf(mSystemBrightness));
            sharePre.edit().putString("sf_pref_camera_screen_brightness_key", String.valueOf(brightness)).commit();
            CommentUtils.setScreenBrightness(this, Float.parseFloat(brightness));
        } else {
            String.valueOf(mSystemBrightness);
        }
    }

    private void OnBackClick(int view_id) {
        // In recent mode mBackInt is remapped. After jumpToRecentPhotoFolder it is 1, and 1*2-2 =
        // 0, so one back finishes the activity once the photo fragment lets it through. Outside
        // recent mode the value is used as is.
        int mBackIntCorrect = mBackInt;
        if (isRecentBucket) {
            mBackIntCorrect = mBackInt * 2 - 2;
        } else {
            mBackIntCorrect = mBackInt;
        }
        // mPhotoFragment is non-null in both cases, because it is created before isRecentBucket is
        // set or mBackInt reaches 1. The hardware key returns early when the fragment consumes it;
        // the on-screen button ignores that result and carries on.
        if(isRecentBucket || mBackIntCorrect==1){
            if (view_id == BACK_BUTTON_PRESSED_ID) { // Hardware back key
                if (mPhotoFragment.onBackPress()) return;
            } else { // On-screen back button
                mPhotoFragment.onBackPress();
            }
        }

        // 0 means the current view is the top level, so back leaves the activity. 1 means one grid
        // sits above the album list, and the grid is hidden to reveal the list. Other values do
        // nothing.
        if (mBackIntCorrect == 0){
            finish();
        } else if(mBackIntCorrect==1){
            mBackInt--;
            mTvTitle.setText(R.string.text_select_albums);
            FragmentTransaction tempTransaction1 = mFragmentManager.beginTransaction();
            tempTransaction1.hide(mPhotoFragment).commit();
            tempTransaction1 = mFragmentManager.beginTransaction();
            tempTransaction1.show(mPhotoFolderFragment).commit();
            BucketName = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    public void onPageLoadingClickListener(BucketInfo wrapper) {
        // Called by the album list when an album is tapped; null is ignored.
        if (wrapper != null) {
            Log.d(TAG,"bucketInfo="+wrapper);
            mTvTitle.setText(wrapper.getBucket_display_name());
           FragmentTransaction tempTransaction = mFragmentManager.beginTransaction();
           tempTransaction.hide(mPhotoFolderFragment);
           // The grid fragment is created once and then reused. Later albums only update its
           // bucket and show it; only the first creation adds a back stack entry and registers
           // with the data server.
           if(mPhotoFragment!=null){
               mPhotoFragment.setBucketInfo(wrapper);
               tempTransaction.show(mPhotoFragment).commit();
           }else{
               mPhotoFragment = new PhotoFragment();
               Bundle args = new Bundle();
               args.putParcelable("bucketinfo", wrapper);
               mPhotoFragment.setArguments(args);
               tempTransaction.add(R.id.fragment_viewgroup, mPhotoFragment).addToBackStack(null).commit();
               mGalleryDataServer.addClientListener(mPhotoFragment);
           }
            mBackInt++;
            BucketName = wrapper.getBucket_display_name();
        }
    }

    @Override
    public void onPhotoSelectClickListener(BucketInfo bucketInfo, MediaInfo mediaInfo) {
        // Mode -1 disables taps. Modes 0 and 2 build the same ViewImage intent, mode 1 opens the
        // editor by class name, and any other value does nothing.
        if( mGalleryConfig.getClickMode()== -1){
            return;
        }

        switch( mGalleryConfig.getClickMode()){
            case 1:
                Intent intent = new Intent();
                intent.setClassName(this,
                        "com.ixvovo.uphoto.ImageEditControlActivity");
                intent.setAction("android.intent.action.UGALLERY_EDIT");
                intent.putExtra("extra_pick", "uphoto_pick");
                intent.putExtra("entry_uphoto_module", 1);
                intent.setData(mediaInfo.getFileUri());
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
                break;
            case 0:
                Intent imageIntent = new Intent(this,ViewImage.class);
                imageIntent.setData(mediaInfo.getFileUri());
                imageIntent.putExtra("extra_image_bucket_id",""+bucketInfo.getBucket_id());
                // True only when the media's class is exactly VideoInfo, because getClass().equals
                // excludes subclasses; the same test picks 4 or 1 for the list parameter below.
                imageIntent.putExtra("videoView", mediaInfo.getClass().equals(VideoInfo.class));
                imageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                imageIntent.putExtra("extra_image_list",ImageManager.getImageListParam(
                        ImageManager.DataLocation.ALL,
                        mediaInfo.getClass().equals(VideoInfo.class) ? 4
                                : 1,
                        2,
                        ""+ bucketInfo.getBucket_id()));
                imageIntent.putExtra("extra_image_entry", "ugallery");
                imageIntent.putExtra("extra_view_mode", "mode_time");
                startActivity(imageIntent);
                // Passing 0, 0 suppresses the transition animation.
                overridePendingTransition(0, 0);
                break;
            case 2:
                imageIntent = new Intent(this,ViewImage.class);
                imageIntent.setData(mediaInfo.getFileUri());
                imageIntent.putExtra("extra_image_bucket_id",""+bucketInfo.getBucket_id());
                imageIntent.putExtra("videoView", mediaInfo.getClass().equals(VideoInfo.class));
                imageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                imageIntent.putExtra("extra_image_list",ImageManager.getImageListParam(
                        ImageManager.DataLocation.ALL,
                        mediaInfo.getClass().equals(VideoInfo.class) ? 4
                                : 1,
                        2,
                        "" + bucketInfo.getBucket_id()));
                imageIntent.putExtra("extra_image_entry", "ugallery");
                imageIntent.putExtra("extra_view_mode", "mode_time");
                startActivity(imageIntent);
                overridePendingTransition(0, 0);
                break;

        }

    }

    /**
     * outState is left empty and super is not called, so fragment state is not saved; onCreate
     * rebuilds the fragments instead.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
    private void jumpToRecentPhotoFolder(){
        // Only a non-empty start bucket path turns on recent mode; otherwise the album list stays
        // visible.
        if(mGalleryConfig.getStartBucketPath()==null || mGalleryConfig.getStartBucketPath().length()<=0){
            return;
        }
        isRecentBucket = true;
        // BucketName still holds its initial empty string here, so the title is cleared.
        mTvTitle.setText(BucketName);
        FragmentTransaction tempTransaction = mFragmentManager.beginTransaction();
        tempTransaction.hide(mPhotoFolderFragment);
        if(mPhotoFragment!=null){
            tempTransaction.show(mPhotoFragment).commit();
        }else{
            mPhotoFragment = new PhotoFragment();
            Bundle args = new Bundle();
            // The grid starts with a BucketInfo built from 0 and two empty strings. Unlike in
            // onPageLoadingClickListener, this add is not placed on the back stack.
            args.putParcelable("bucketinfo", new BucketInfo(0,"",""));
            mPhotoFragment.setArguments(args);
            tempTransaction.add(R.id.fragment_viewgroup, mPhotoFragment).commit();
            mGalleryDataServer.addClientListener(mPhotoFragment);
        }
        // Button that leaves the recent bucket and returns to the album list
        findViewById(R.id.top_other_bucket).setVisibility(View.VISIBLE);
        // Leaving recent mode undoes this method's setup. The grid is hidden, the button goes away
        // and isRecentBucket is cleared. mBackInt loses the level added below, so the next album
        // tap counts as depth 1.
        findViewById(R.id.top_other_bucket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvTitle.setText(R.string.text_select_albums);
                FragmentTransaction tempTransaction1 = mFragmentManager.beginTransaction();
                tempTransaction1.hide(mPhotoFragment).commit();
                tempTransaction1 = mFragmentManager.beginTransaction();
                tempTransaction1.show(mPhotoFolderFragment).commit();
                BucketName = null;
                findViewById(R.id.top_other_bucket).setVisibility(View.GONE);
                isRecentBucket = false;
                mPhotoFragment.onHide();
                mBackInt--;
            }
        });
        // Counted as one level so that the recent-mode formula in OnBackClick yields 0.
        mBackInt = mBackInt + 1;
    }
}
