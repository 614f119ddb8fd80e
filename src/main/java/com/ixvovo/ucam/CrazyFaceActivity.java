/*
 * Shows a single screen with a bouncing download icon; tapping it calls AppUtils.downloadCrazyFace
 * and closes the activity. Resume and pause are also reported to StatApi.
 */
package com.ixvovo.ucam;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ixvovo.ucam.utils.AppUtils;
import com.ixvovo.ucomm.stat.StatApi;

/**
 * Crazy face activity, used for download crazy face app
 */
public class CrazyFaceActivity extends ActivityBase implements View.OnClickListener {

    private Animation mAnimJump = null;

    private ImageView mImageViewDown = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Brightness is set before setContentView, which inflates the layout.
        setScreenBrightness();
        setContentView(R.layout.crazy_face_act);
        initControls();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatApi.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatApi.onPause(this);
    }

    private void initControls() {
        mImageViewDown = (ImageView) findViewById(R.id.download_icon);

        mAnimJump = AnimationUtils.loadAnimation(this, R.anim.jump);
        // The jump animation starts as soon as the controls are created, before the image resource
        // is set.
        mImageViewDown.startAnimation(mAnimJump);
        mImageViewDown.setOnClickListener(this);
        mImageViewDown.setImageResource(R.drawable.crazy_download_btn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the download icon is handled; other view ids are ignored.
            case R.id.download_icon:
                AppUtils.downloadCrazyFace(this);
                finish();
                break;
            default:
                break;
        }
    }
}
