/*
 * Shows a promotional screen built from cached image views and two frame animations, with a button
 * that hands off to AppUtils.downloadCrazyEmoji and then closes. If a given package is already
 * installed, onCreate calls that handoff and finish immediately. The cached views get onResume in
 * onStart and onPause in onStop. The two animations start on the next draw of their views and are
 * stopped and dropped in onDestroy.
 */
package com.ixvovo.ucam;

import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.ixvovo.ucam.ui.CachedImageView;
import com.ixvovo.ucam.utils.AppUtils;

public class CrazyEmojiActivity extends ActivityBase{
    public static final int EMOJI_TAB = 0;

 
    private CachedImageView mTiltleImage = null;
    private CachedImageView mBackGroudImage = null;
    private CachedImageView mEmojiBaoImage = null;
    private CachedImageView mEmojiEyeImage = null;
    private CachedImageView mEyeView = null;

    private ImageView mPlugView = null;

    private ImageView mDownloadImage = null;
    /**
     * Frame animation of the plug view; null when stopped, which also disables its pre-draw
     * listener.
     */
    private AnimationDrawable animationDrawable = null;
    private AnimationDrawable eyeDrawable = null;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crazy_emoji_act);
        
        mTiltleImage = (CachedImageView) findViewById(R.id.title_rl);
        mTiltleImage.setImageResource(R.drawable.emoji_bar_title);
        mTiltleImage.setScaleToFit(Matrix.ScaleToFit.FILL);
        
        mBackGroudImage = (CachedImageView) findViewById(R.id.bg_view);
        mBackGroudImage.setImageResource(R.drawable.emoji_bg);
        mBackGroudImage.setScaleToFit(Matrix.ScaleToFit.FILL);
        mBackGroudImage.invalidate();
        
        mEmojiBaoImage = (CachedImageView) findViewById(R.id.emoji_baobei);
        mEmojiBaoImage.setImageResource(R.drawable.emoji_icon1);
        mEmojiBaoImage.setScaleToFit(Matrix.ScaleToFit.FILL);
        mEmojiBaoImage.invalidate();
        
        mEmojiEyeImage = (CachedImageView) findViewById(R.id.emoji_icon_tu);
        mEmojiEyeImage.setImageResource(R.drawable.emoji_icon2);
        mEmojiEyeImage.setScaleToFit(Matrix.ScaleToFit.FILL);
        mEmojiEyeImage.invalidate();
        
        mEyeView = (CachedImageView) findViewById(R.id.emoji_icon_eye);
        // The background is set from an animation resource, so getBackground later returns the
        // AnimationDrawable that controlEyeAnimation casts.
        mEyeView.setBackgroundResource(R.anim.emoji_eye_anim);
        mEyeView.setScaleToFit(Matrix.ScaleToFit.FILL);
        controlEyeAnimation(true);
        
        mPlugView = (ImageView) findViewById(R.id.emoji_icon_plug);
        mPlugView.setBackgroundResource(R.anim.emoji_qiang_anim);
        controlPlugAnimation(true);
        
        mDownloadImage = (ImageView) findViewById(R.id.download_image);
        // finish does not stop onCreate; the rest still runs and the click listener is set even
        // though the activity is closing.
        if(AppUtils.isAppInstalled("com.cam001.amusedface", this)){
            mDownloadImage.setImageResource(R.drawable.down_start_select);
            AppUtils.downloadCrazyEmoji(this);
            finish();
        }else{
            mDownloadImage.setImageResource(R.drawable.emoji_download_select);
        }
        mDownloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AppUtils.downloadCrazyEmoji(CrazyEmojiActivity.this);
                finish();
            }
        });
        
    }

    @Override
    protected void onStart() {
        // Views are resumed before super.onStart, and paused before super.onStop, so the two calls
        // mirror each other.
        mTiltleImage.onResume();
        mBackGroudImage.onResume();
        mEmojiBaoImage.onResume();
        mEmojiEyeImage.onResume();
        mEyeView.onResume();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mTiltleImage.onPause();
        mBackGroudImage.onPause();
        mEmojiBaoImage.onPause();
        mEmojiEyeImage.onPause();
        mEyeView.onPause();
        super.onStop();
    }

    private void controlPlugAnimation(boolean open){
        // Stopping also nulls the field, so the still-registered pre-draw listener does nothing
        // afterwards.
        if (!open) {
            if (animationDrawable != null){
                animationDrawable.stop();
                animationDrawable = null;
            }
        } else {
            // Starting is deferred to a pre-draw listener, which runs before each frame of the
            // view; it is never removed and calls start on every pass while the field is non-null.
            if (animationDrawable == null || !animationDrawable.isRunning()){
                // Assumes the background set in onCreate is an AnimationDrawable; any other
                // drawable type throws ClassCastException here.
                animationDrawable = (AnimationDrawable)mPlugView.getBackground();
                
                ViewTreeObserver.OnPreDrawListener lis = new ViewTreeObserver.OnPreDrawListener(){
                    @Override
                    public boolean onPreDraw() {
                        if (animationDrawable != null)
                            animationDrawable.start();
                        return true;
                    }
                };
                mPlugView.getViewTreeObserver().addOnPreDrawListener(lis);
            }
        }
    }
    
    /**
     * Same pattern as controlPlugAnimation, applied to the eye view's background animation.
     */
    private void controlEyeAnimation(boolean open){
        if (!open) {
            if (eyeDrawable != null){
                eyeDrawable.stop();
                eyeDrawable = null;
            }
        } else {
            if (eyeDrawable == null || !eyeDrawable.isRunning()){
                eyeDrawable = (AnimationDrawable)mEyeView.getBackground();
                
                ViewTreeObserver.OnPreDrawListener lis = new ViewTreeObserver.OnPreDrawListener(){
                    @Override
                    public boolean onPreDraw() {
                        if (eyeDrawable != null)
                            eyeDrawable.start();
                        return true;
                    }
                };
                mEyeView.getViewTreeObserver().addOnPreDrawListener(lis);
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Stops both animations before super.onDestroy so no animation keeps running on a
        // destroyed activity.
        controlEyeAnimation(false);
        controlPlugAnimation(false);
        super.onDestroy();
    }
}
