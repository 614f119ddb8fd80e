/*
 * Runs the smart-cut editing screen for the bitmap held by CropImageBitmapConstant. A bitmap of at
 * least 200x200 gets a ScaledSmartCutView added to the editor layout with multithreading on. A
 * smaller one finishes the activity, and a missing one leaves a red background with no view. The
 * pen and eraser buttons switch the view between adding and removing foreground. Holding the
 * review button shows the current cut over white until the finger lifts. The OK button opens the
 * photo edit screen, and back or home asks for confirmation first. onDestroy frees the review
 * bitmap, drops the view's contours, clears the shared crop bitmap and destroys the engine
 * singleton.
 */
package com.ixvovo.ucomm.smartcut;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixtanex.smartcut.SmartCutEngine;
import com.ixvovo.ucam.ActivityBase;
import com.ixvovo.ucam.R;
import com.ixvovo.ucomm.stat.StatApi;
import com.ixvovo.ugallery.crop.CropImageBitmapConstant;

public class SmartCutActivity extends ActivityBase implements View.OnClickListener {
	private static final String TAG = "SmartCutActivity";
	private static final int REQUEST_CODE = 1;
	public static final String INTENT_EXTRA_PATH = "path";
	/**
	 * Stays null when there is no bitmap or it is too small, so every later use checks it first.
	 */
	private SmartCutView mView = null;
	/**
	 * Records the last setting passed to the view; it changes only when a view exists.
	 */
	private boolean mUseMultiThread = false;
	private ImageView mBtnMultiThread = null;
	private ImageView mReviewImageView;
	private Button mReviewButton;
	private ImageView penImage, eraserImage;
	private LinearLayout editorLayout;
	private Bitmap mReviewBitmap;
	private int mBitmapWidth;
	private int mBitmapHeight;
	/**
	 * Read from the launching intent with a default of 1, and passed on unchanged to the edit
	 * activity.
	 */
	private int mIdPhotoType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_cut_editor);

		setScreenBrightness();
		
		editorLayout = (LinearLayout)findViewById(R.id.editor_rl);
		
		mIdPhotoType = this.getIntent().getIntExtra("idphoto_type", 1);
		
        findViewById(R.id.idphoto_smart_cut_home).setOnClickListener(this);
        penImage = (ImageView)findViewById(R.id.pen_image);
        penImage.setOnClickListener(this);
        penImage.setSelected(true);
        eraserImage = (ImageView)findViewById(R.id.eraser_image);
        eraserImage.setOnClickListener(this);
        eraserImage.setSelected(false);
        
        mReviewImageView = (ImageView)findViewById(R.id.review_image_view);
        findViewById(R.id.idphoto_smart_cut_ok).setOnClickListener(this);

		// The bitmap comes from a static holder filled by the crop step, not from the intent.
		Bitmap original = CropImageBitmapConstant.getCropBitmap();
		if(null != original){
	        mBitmapWidth = original.getWidth();
	        mBitmapHeight = original.getHeight();
			// loadImage may call finish(); the following useMultiThread then does nothing, because
			// mView is still null.
			loadImage(original);
	        useMultiThread(true);}
		else{
			editorLayout.setBackgroundColor(Color.RED);}
		

        
        mReviewButton = (Button)findViewById(R.id.review_button);
        // A plain touch listener is used so the preview is shown only while the button is held.
        mReviewButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					if (mView == null) {
						break;
					}
					// The preview has the original bitmap's size and is filled white first, so the
					// engine's cut is drawn over a white background.
					mReviewBitmap = Bitmap.createBitmap(
							mBitmapWidth, mBitmapHeight,
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(mReviewBitmap);
					canvas.drawColor(Color.WHITE);
					// A press with no loaded image is ignored above, so mView is set here.
					mView.getCutBitmap(mReviewBitmap);
					mReviewImageView.setImageBitmap(mReviewBitmap);
					mReviewImageView.setVisibility(View.VISIBLE);
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mReviewImageView.setVisibility(View.GONE);
					// The field keeps the recycled bitmap rather than being set to null, which is
					// why onDestroy also checks isRecycled.
					if (mReviewBitmap != null && !mReviewBitmap.isRecycled()) {
						mReviewBitmap.recycle();
					}
					break;
				}
				// Returning false lets the button's own touch handling see every event too.
				return false;
			}
		});
    }
	
	private void loadImage(Bitmap original) {
    	// Both sides must be at least 200 pixels, so a 199x500 bitmap is rejected and the screen
    	// closes.
    	if (!ensureImageSize(original)) {
			finish();
			return;
		}  	
        
        // onClick casts mView to ScaledSmartCutView, so this must stay the concrete type.
        mView = new ScaledSmartCutView(this, original);
        RelativeLayout.LayoutParams pam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        editorLayout.addView(mView, pam);
	}
	
    private boolean ensureImageSize(Bitmap bitmap) {
	if(bitmap == null 
				|| bitmap.getWidth() < 200 
				|| bitmap.getHeight() < 200) {
			return false;
		}
		return true;
	}

    @Override
    public void onDestroy() {
    	if (mReviewBitmap != null && !mReviewBitmap.isRecycled()) {
    		mReviewBitmap.recycle();
    		mReviewBitmap = null;
		}
        if(mView != null)
            mView.onBackPressed();
        CropImageBitmapConstant.clear();
        // getInstance runs before destroyInstance, so destroy always has an instance to release.
        SmartCutEngine.getInstance();
        SmartCutEngine.destroyInstance();
        super.onDestroy();
    }
	
    @Override
    public void onBackPressed() {
        showBackDialog();
    }
    
    @Override
    public void onClick(View v) {
    	// While the view reports an active touch, every button click is ignored so a stroke in
    	// progress cannot be interrupted.
    	if (mView!=null && ((ScaledSmartCutView)mView).isTouch()) {
    		return;
		}
    	switch(v.getId()) {
    	case R.id.idphoto_smart_cut_home : 
			showBackDialog();
    		break;
    	case R.id.idphoto_smart_cut_ok : 
    		Intent intent = new Intent();
            // The target is named by a string, so it must exist in this package for startActivity
            // to succeed.
            intent.setClassName(this, "com.ixvovo.uphoto.ImageEditControlActivity");
            intent.setAction("android.intent.action.UGALLERY_EDIT");
            intent.putExtra("extra_pick", "uphoto_pick");
            intent.putExtra("entry_uphoto_module", 20);
            intent.putExtra("idphoto_type", mIdPhotoType);
    		startActivity(intent);
    		break;

    	case R.id.pen_image:
			penImage.setSelected(true);
			eraserImage.setSelected(false);
			if (mView != null) {
				mView.setMode(true);
			}
			break;
    	case R.id.eraser_image:
			penImage.setSelected(false);
			eraserImage.setSelected(true);
			if (mView != null) {
				mView.setMode(false);
			}
			break;

    	default: break;
    	}
    }

	private void showBackDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(
			R.string.smart_back_msg).setNegativeButton(R.string.smart_back_cancel,
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                }).setPositiveButton(R.string.smart_back_confirm,
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    	finish();
	                    }
	                });
	        // No dialog is shown once the activity is finishing, because it would have no window
	        // to attach to.
	        if (!isFinishing()) {
	            builder.create().show();
	        }
	}
	/**
	 * Only records the setting after it has actually been applied to a view.
	 */
	private void useMultiThread(boolean bUse)
    {
        if(mView != null) {
            mView.useMultiThread(bUse);
            mUseMultiThread = bUse;
        }
    }
    @Override
	protected void onResume() {
    	super.onResume();
    	// StatApi's onResume and onPause calls are made as a pair around each visible period.
    	StatApi.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatApi.onPause(this);
	}


}
