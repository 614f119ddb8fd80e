/*
 * Shows a download icon that plays the jump animation when the activity is created; tapping it
 * calls AppUtils.downloadHerCamera and closes the activity. Resume and pause are also reported to
 * StatApi.
 */
package com.ixvovo.ucam;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ixvovo.ucam.utils.AppUtils;
import com.ixvovo.ucomm.stat.StatApi;

public class HerCameraActivity extends ActivityBase implements View.OnClickListener {

    private ImageView mImageViewDown = null;
    private Animation mAnimJump = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenBrightness();
        setContentView(R.layout.activity_hercamera);
        initControls();
    }

    private void initControls() {
        mImageViewDown = (ImageView)findViewById(R.id.download_icon);
        // 加载动画
        mAnimJump = AnimationUtils.loadAnimation(this, R.anim.jump);
        // The animation is started once here; nothing in this class restarts it.
        mImageViewDown.startAnimation(mAnimJump);

        mImageViewDown.setOnClickListener(this);
        mImageViewDown.setImageResource(R.drawable.crazy_download_btn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Only the download icon is registered with this listener, so it is the single handled
        // case.
        case R.id.download_icon:
            AppUtils.downloadHerCamera(this);
            finish();
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards this lifecycle event to StatApi; onPause sends the matching call.
        StatApi.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatApi.onPause(this);
    }

}
