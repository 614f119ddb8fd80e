/*
 * Runs a timed intro sequence driven by messages to mHandler and by animation listeners. First the
 * lead image alternates out and in animations while stepping through the bottom resources. After
 * the fifth step a round phase starts: a RoundView drawn over two full-screen bitmaps, one clear
 * and one blurred, has its radius shrunk in 50 ms ticks, once for each of seven bitmap pairs.
 * Finally the round layout is hidden and the lead text and start button are shown; tapping the
 * button opens CameraActivity and finishes this screen. Each bitmap pair is recycled before the
 * next pair is decoded.
 */
package com.ixvovo.ucam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class GuideActivity extends ActivityBase {

    /**
     * Message codes for mHandler; each case in handleMessage schedules the next code, so the whole
     * sequence runs as a chain of delayed messages.
     */
    private static final int BG_ROUND_REFUSH = 2;
    private static final int BG_ANIM_IN = 3;
    private static final int BG_ANIM_OUT = 4;
    private static final int BG_ROUND_CHANGE = 5;
    private static final int BG_ANIM_LAST = 6;

    private RoundView mRoundView;
    private Bitmap mNewBmp;
    private Bitmap mMoBmp;

    private MediaPlayer player;

    private RelativeLayout mRoundLayout;
    private RelativeLayout mLeadLayout;
    private ImageView mLeadImage;
    private ImageView mRoundHintImage;
    private ImageView mOpenImage;

    /**
     * Indexed by mBottomIndex; only entries 1 to 4 are applied in BG_ANIM_IN, because reaching
     * index 5 ends the lead phase.
     */
    private int[] mBottomBg = new int[] {R.drawable.guide_lead_bg, R.drawable.guide_lead_bg, R.drawable.guide_lead_bg, R.drawable.guide_lead_bg, R.drawable.guide_lead_bg};

    private int[] mBottomTxtBg = new int[] {R.drawable.guide_lead_text, R.drawable.guide_lead_text, R.drawable.guide_lead_text, R.drawable.guide_lead_text, R.drawable.guide_lead_text};

    /**
     * Seven entries each, indexed by mRoundIndex 0 to 6; the three round arrays must keep this
     * length because BG_ROUND_REFUSH advances the index until it reaches 6.
     */
    private int[] mRoundClearRes = new int[] {R.drawable.guide_round_clear, R.drawable.guide_round_clear, R.drawable.guide_round_clear, R.drawable.guide_round_clear, R.drawable.guide_round_clear, R.drawable.guide_round_clear, R.drawable.guide_round_clear};
    private int[] mRoundMoRes = new int[] {R.drawable.guide_round_blur, R.drawable.guide_round_blur, R.drawable.guide_round_blur, R.drawable.guide_round_blur, R.drawable.guide_round_blur, R.drawable.guide_round_blur, R.drawable.guide_round_blur};
    private int[] mRoundHintRes = new int[] {R.drawable.guide_round_hint, R.drawable.guide_round_hint, R.drawable.guide_round_hint, R.drawable.guide_round_hint, R.drawable.guide_round_hint, R.drawable.guide_round_hint, R.drawable.guide_round_hint};
    private int height;
    private int width;

    /**
     * mBottomIndex counts lead animations, mRoundIndex selects the current bitmap pair, and count
     * counts radius ticks within one round.
     */
    private int mBottomIndex = 0;
    private int mRoundIndex = 0;
    private int count = 0;
    /**
     * Starts at 5.3 so the first tick draws 5.0; later rounds reset to 5.0 and therefore begin at
     * 4.7.
     */
    private float radius = 5.3f;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // Reached when the out animation ends; mBottomIndex goes 1, 2, 3, 4 with a new in
                // animation each time, and at 5 the round phase begins instead.
                case BG_ANIM_IN:
                    mBottomIndex++;
                    if (mBottomIndex < 5) {
                        mLeadImage.setBackgroundResource(mBottomBg[mBottomIndex]);
                        mLeadImage.setImageResource(mBottomTxtBg[mBottomIndex]);
                        mLeadImage.startAnimation(mAnimIn);
                    } else {
                        mHandler.sendEmptyMessage(BG_ROUND_REFUSH);
                    }
                    break;

                case BG_ANIM_OUT:
                    // The end listener of this animation sends BG_ANIM_IN, closing the lead loop.
                    mLeadImage.startAnimation(mAnimOut);
                    break;

                case BG_ROUND_CHANGE:
                    // The current pair is recycled and cleared before the next pair is decoded and
                    // scaled to the screen size.
                    recycleBitmap();
                    mNewBmp = zoomDrawable(BitmapFactory.decodeResource(getResources(),
                            mRoundClearRes[mRoundIndex]), width, height);
                    mMoBmp = zoomDrawable(BitmapFactory.decodeResource(getResources(),
                            mRoundMoRes[mRoundIndex]), width, height);
                    mRoundView.initBmp(mNewBmp, mMoBmp);
                    // Shrinking for the new pair starts 550 ms after it is handed to mRoundView.
                    mHandler.sendEmptyMessageDelayed(BG_ROUND_REFUSH, 550);

                    break;

                case BG_ROUND_REFUSH:
                    mRoundLayout.setVisibility(View.VISIBLE);
                    // count runs 0 to 10, so each round has 11 ticks 50 ms apart; the radius falls
                    // by 0.3 per tick, from 5.0 down to 5.0 - 3.3 = 1.7, or to 2.0 in the first
                    // round, which starts from 5.3.
                    if (count <= 10) {
                        radius = radius - 0.3f;
                        mRoundView.setRad(radius);
                        mRoundView.postInvalidate();
                        count++;
                        mRoundHintImage.setImageResource(mRoundHintRes[mRoundIndex]);
                        mHandler.sendEmptyMessageDelayed(BG_ROUND_REFUSH, 50);
                    } else {
                        // Round finished: counters are reset and a radius of -1 is passed to
                        // mRoundView before it is redrawn.
                        count = 0;
                        radius = 5.0f;
                        mRoundView.setRad(-1f);
                        mRoundView.postInvalidate();
                        // mRoundIndex 0 to 6 gives seven rounds, one per entry of the round
                        // arrays; after the last round the final screen appears 350 ms later.
                        if (mRoundIndex < 6) {
                            mRoundIndex++;
                            mHandler.sendEmptyMessageDelayed(BG_ROUND_CHANGE, 150);
                        } else {
                            mHandler.sendEmptyMessageDelayed(BG_ANIM_LAST, 350);
                        }
                    }
                    break;

                case BG_ANIM_LAST:
                    mRoundLayout.setVisibility(View.GONE);
                    mLeadLayout.setVisibility(View.VISIBLE);
                    mOpenImage.setVisibility(View.VISIBLE);
                    // Clearing isShow stops the in animation's end listener from posting
                    // BG_ANIM_OUT, so this last in animation leaves the lead image on screen.
                    isShow = false;
                    mLeadImage.startAnimation(mAnimIn);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True while the lead animations should keep alternating; only BG_ANIM_LAST sets it false.
     */
    private boolean isShow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenBrightness();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_main_act);

        mLeadLayout = (RelativeLayout)findViewById(R.id.load_txt_rl);
        mLeadImage = (ImageView)findViewById(R.id.imageView1);

        mRoundLayout = (RelativeLayout)findViewById(R.id.load_round_rl);
        mOpenImage = (ImageView)findViewById(R.id.start_image);

        mOpenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops and releases player when one exists, before leaving for the camera screen.
                if (player != null) {
                    player.stop();
                    player.release();
                    player = null;
                }
                finish();
                startActivity(new Intent(GuideActivity.this, CameraActivity.class));
            }
        });

        mRoundView = new RoundView(this);
        // The screen size in pixels is the target size for every scaled bitmap.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels; // 屏幕宽度（像素）
        height = metric.heightPixels; // 屏幕高度
        // The index 0 pair is prepared here so the round view already has bitmaps when
        // BG_ROUND_REFUSH first makes it visible.
        mNewBmp = zoomDrawable(BitmapFactory.decodeResource(getResources(), mRoundClearRes[0]),
                width, height);
        mMoBmp = zoomDrawable(BitmapFactory.decodeResource(getResources(), mRoundMoRes[0]), width,
                height);
        mRoundView.initBmp(mNewBmp, mMoBmp);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mRoundLayout.addView(mRoundView, params);
        mRoundHintImage = new ImageView(this);
        mRoundHintImage.setImageResource(mRoundHintRes[0]);
        RelativeLayout.LayoutParams pams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        pams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The hint sits horizontally centred, 150 pixels below the top of the round layout.
        pams.topMargin = 150;
        mRoundLayout.addView(mRoundHintImage, pams);

        showBgAnim();
    }

    /** 显示入场动画 */
    private void showBgAnim() {
        // 加载动画
        mAnimOut = AnimationUtils.loadAnimation(this, R.anim.guide_anim_out);
        mAnimIn = AnimationUtils.loadAnimation(this, R.anim.guide_anim_in);
        mAnimIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mLeadLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After BG_ANIM_LAST has run, isShow is false and the loop stops here.
                if (isShow) {
                    mHandler.sendEmptyMessageDelayed(BG_ANIM_OUT, 500);
                }
            }
        });

        mAnimOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mHandler.sendEmptyMessage(BG_ANIM_IN);
            }
        });

        // The first out animation starts 500 ms after setup, which begins the lead loop.
        mHandler.sendEmptyMessageDelayed(BG_ANIM_OUT, 500);

    }

    private Animation mAnimOut = null;
    private Animation mAnimIn = null;

    /**
     * Scales oldbmp to exactly w by h, stretching it if the aspect ratios differ; for example, a
     * 720x1280 source on a 1080x1920 screen gets scale factors of 1.5 and 1.5. The local width and
     * height hold the source size and shadow the screen-size fields.
     */
    private Bitmap zoomDrawable(Bitmap oldbmp, int w, int h) {

        // 获得图片的宽，高
        int width = oldbmp.getWidth();
        int height = oldbmp.getHeight();

        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        float scaleWidth = ((float)w / oldbmp.getWidth());
        float scaleHeight = ((float)h / oldbmp.getHeight());
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true);

        return newbmp;
    }

    private void recycleBitmap() {
        // Both bitmaps are recycled only when both exist; afterwards the fields stay null until
        // the next decode.
        if (mNewBmp != null && mMoBmp != null) {
            mNewBmp.recycle();
            mNewBmp = null;
            mMoBmp.recycle();
            mMoBmp = null;
        }

    }

    @Override
    protected void onDestroy() {
        // The bitmaps held in the fields are recycled first, then mRoundView is told to clear its
        // own.
        recycleBitmap();
        mRoundView.clearBmp();
        super.onDestroy();
    }

}
