/*
 * Handles requests from other apps to take a single picture and returns the captured JPEG in the
 * form the caller asked for. init marks the module as an image-capture intent and calls
 * setupCaptureParams, which reads the launching intent's extras into mSaveUri, the crop fields and
 * mCalledFrom. handlePictureData keeps the JPEG in mImageData. It then sends it to the messaging
 * composer, attaches it at once, or shows a review bar whose retake and save buttons call doRetake
 * and doAttach. doAttach writes the data to the caller's Uri, returns an inline bitmap, or starts
 * a crop activity whose result onActivityResult passes back to the caller. A non-null mImageData
 * means a picture is waiting for review, and onBackPressed relies on that.
 */
package com.ixvovo.ucam.modules;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.jni.ImageProcessJni;
import com.ixvovo.ucam.ui.PreviewGestures;
import com.ixvovo.ucam.utils.BitmapUtils;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.Exif;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.StorageUtils;
import com.ixvovo.ucam.utils.TempFileProvider;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucam.variant.Build;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CameraInterfaceModule extends NormalModule implements View.OnClickListener{
    @SuppressWarnings("unused")
    private static final String TAG = "PhotoInterfaceModule";
    
    /**
     * Both names are files in the app's private storage. The crop file is deleted and rewritten
     * before each crop request and deleted again once the crop result arrives.
     */
    private static final String sTempCropFilename = "crop-temp";
    private static final String sTempLeMediaFilename = "LeMedia-temp";

    // Uri specified by the calling app
    private Uri mSaveUri;
    /**
     * JPEG bytes of the last capture. It is set only by handlePictureData while not paused, and
     * cleared by doRetake, doAttach and onDestroy.
     */
    private byte[] mImageData;

    private View mReviewBar, mBottomBar;
    private ImageView mCameraFrame;

    CameraInterfaceModule() {
        super(17);
    }
    
    private View mRetakeView, mDoneView;

    @Override
    public String getName() {
        return "CameraInterface";
    }

    @Override
    public void init(CameraActivity activity, ViewGroup frame) {
        super.init(activity, frame);
        // The flag is set before setupCaptureParams runs, and initializeModuleControls is not
        // called here.
        mIsImageCaptureIntent = true;
        setupCaptureParams();
    }
    
    // 0 is for app launched as a standard ucam, 1 for mms called, 2 for crop called,
    // 3 for uphoto called, 4 for a file output uri
    private int mCalledFrom = -1;
    @Override
    protected void initializeModuleControls() {
        super.initializeModuleControls();
        mActivity.setmNeedGestureDetector(false);
        mRootView.findViewById(R.id.review_thumbnail_layout).setVisibility(View.GONE);
        mRootView.findViewById(R.id.effect_button).setVisibility(View.GONE);

        // A ViewStub can be inflated only once, because inflation replaces it in the hierarchy.
        // When the stub is no longer found, the ImageView it already produced is looked up by its
        // own id instead.
        ViewStub stub = (ViewStub) mActivity.findViewById(R.id.ucam_interface_stub);
        if (stub != null) {
            mCameraFrame = (ImageView) stub.inflate();
        } else {
            mCameraFrame = (ImageView)mActivity.findViewById(R.id.ucam_interface_review);
        }

        // The review controls must be inflated into mRootView before the retake, save and
        // review-bar views below can be found.
        mActivity.getLayoutInflater().inflate(R.layout.review_controls, mRootView);

        mRetakeView = mRootView.findViewById(R.id.review_retake_button);
        mRetakeView.setOnClickListener(this);

        mDoneView = mRootView.findViewById(R.id.review_save_button);
        mDoneView.setOnClickListener(this);

        mBottomBar = mRootView.findViewById(R.id.bottom_bar);
        mReviewBar = mRootView.findViewById(R.id.review_bar);
    }

    @Override
    protected void updateRemainingPicNum(boolean supportZsl) {
        // do nothing
    }

    @Override
    protected boolean isSnapFromCameraInteface() {
        return true;
    }

    @Override
    protected void showBurstHintIfNeeded() {
        // ignore
    }

    @Override
    protected void addTouchReceivers(PreviewGestures gestures) {
        super.addTouchReceivers(gestures);
        // The review bar and review image are registered on top of the base module's receivers, so
        // gestures also take account of touches on the review UI.
        gestures.addTouchReceiver(mReviewBar);
        gestures.addTouchReceiver(mCameraFrame);
    }

    @Override
    protected void handlePictureData(byte[] data) {

        if (mFlashView != null) {
            mFlashView.setVisibility(View.GONE);
        }

        // Picture data that arrives while paused is dropped, and mImageData keeps its previous
        // value.
        if(!mPaused) {
            mImageData = data;
            // A caller that set the "vissage" extra skips review entirely: the JPEG goes straight
            // to the message composer.
            if (1 == mCalledFrom) {
                doStartMmsActivity(data);
            } else if (Models.getModel().equals("M9")){
                doAttach();
            } else {
                showPostCaptureAlert();
            }
        }
    }

    @Override
    protected void preparePreviewCallback() {
        mIsStartPreviewDone = true;
        mIsStartPreviewDone = true;
    }

    @Override
    public void onResumeAfterSuper(){
    	super.onResumeAfterSuper();
    	// Only on the "QRD_8625DSDS" model, and only when the build is not TelecomCloud, a missing
    	// DCIM path shows a toast and closes the activity.
    	if(!Build.isTelecomCloud() &&
    			"QRD_8625DSDS".equals(Models.getModel())){
    		if(!CommentUtils.isPathExist(StorageUtils.DCIM)){
    			Toast.makeText(mActivity, 
    			       mActivity.getResources().getString(R.string.no_storage), Toast.LENGTH_SHORT).show();
    		    mActivity.finish();
    			}
    	}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mImageData = null;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the crop request is handled. The crop activity's extras are copied onto a fresh
        // intent, so the caller receives the crop output with the same result code. The temp input
        // file is removed after finishing; if it was never written, delete simply returns false.
        switch(requestCode) {
        case REQUEST_CROP:
            Intent intent = new Intent();
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    intent.putExtras(extras);
                }
            }
            mActivity.setResult(resultCode, intent);
            mActivity.finish();
            File path = mActivity.getFileStreamPath(sTempCropFilename);
            path.delete();
            break;
        }
    }

    @Override
    protected boolean burstOnBackPressed () {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        boolean ret = false;
        // While a picture is under review, back discards it and returns to the preview instead of
        // leaving the activity.
        if (mImageData != null) {
            doRetake();
            ret = true;
        } else {
            ret = super.onBackPressed();
        }
        return ret;
    }
    
    @Override
    public void onClick(View v) {
        // The base class sees every click first. Only the two review buttons get extra handling
        // here.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.review_retake_button:
            doRetake();
            break;
        case R.id.review_save_button:
            doAttach();
            break;

        }
    }

    /**
     * Keys of extras read from the caller's intent. The crop intent built in doAttach uses the
     * same names, written as literals.
     */
    private static final String CROP_CROP = "crop";
    private static final String CROP_ASPECTX = "aspectX";
    private static final String CROP_ASPECTY = "aspectY";
    private static final String CROP_OUTPUTX = "outputX";
    private static final String CROP_OUTPUTY = "outputY";
    private static final String CROP_RETURN_DATA = "return-data";
    private String mCropValue;
    private int mCropOutputX;
    private int mCropOutputY;
    private int mCropAspectX;
    private int mCropAspectY;
    private boolean mCropReturnData;
    /**
     * Request code that onActivityResult matches to recognise the crop result.
     */
    private static final int REQUEST_CROP = 1000;
    
    private void setupCaptureParams() {
        Bundle myExtras = mActivity.getIntent().getExtras();
        if (myExtras != null) {
            mSaveUri = (Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
            mCropValue = myExtras.getString(CROP_CROP);
            if (mCropValue != null) {
                // crop mode
                mCropAspectX = myExtras.getInt(CROP_ASPECTX, 0);
                mCropAspectY = myExtras.getInt(CROP_ASPECTY, 0);
                mCropOutputX = myExtras.getInt(CROP_OUTPUTX, 0);
                mCropOutputY = myExtras.getInt(CROP_OUTPUTY, 0);
                mCropReturnData = myExtras.getBoolean(CROP_RETURN_DATA, false);
                mCalledFrom = 2;
            } else {
                // single shot mode
                if (myExtras.getBoolean("vissage", false)) {
                    mCalledFrom = 1;
                } else if(myExtras.getBoolean("uphoto",false)) {
                    mCalledFrom = 3;
                } else if (mSaveUri != null && mSaveUri.toString().startsWith("file:")) {
                    mCalledFrom = 4;
                } else {
                    mCalledFrom = 0;
                }
            }
        }
    }

    private void doStartMmsActivity(byte[] data) {
        OutputStream outputStream = null;
        try {
            // Any earlier temp file is deleted first. The JPEG is written privately and shared
            // through TempFileProvider with a read grant to the explicitly named compose activity.
            // Any exception, including a missing target activity, ends with RESULT_CANCELED.
            File path = mActivity.getFileStreamPath(sTempLeMediaFilename);
            path.delete();
            outputStream = mActivity.openFileOutput(sTempLeMediaFilename, Context.MODE_PRIVATE);
            outputStream.write(data);
            outputStream.close();
            Uri url = TempFileProvider.getUri(sTempLeMediaFilename);
            Intent mmsIntent = new Intent(Intent.ACTION_SEND)
                        .setType("image/jpeg")
                        .putExtra("LeMedia", true)
                        .putExtra(Intent.EXTRA_STREAM, url)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        .setComponent(new ComponentName("com.android.mms",
                                "com.android.mms.ui.ComposeMessageActivity"));
            mActivity.startActivity(mmsIntent);
            mActivity.finish();
        } catch (Exception e) {    		
            mActivity.setResult(Activity.RESULT_CANCELED);
            mActivity.finish();
        } finally {
            CommentUtils.closeSilently(outputStream);
        }
    }

    @Override
    protected void showPostCaptureAlert() {
        // While anti-vibrate is on, the shutter button shows the vibrate drawable during review.
        if (mShutterButton != null && isAntiVibrateOn()) {
            mShutterButton.setImageResource(R.drawable.btn_vibrate);
        }
        if (mActivity != null) {
            mActivity.hideTopSettingsIcon();
        }
        // getThumbnailBitmap decodes mImageData, so handlePictureData must store the data before
        // this runs.
        mCameraFrame.setImageBitmap(getThumbnailBitmap());
        mCameraFrame.setVisibility(View.VISIBLE);

        if (mActivity != null) {
            mActivity.setReviewState(true);
        }
        UiUtils.fadeIn(mReviewBar);
        UiUtils.fadeOut(mBottomBar);
    }

    @Override
    protected void hidePostCaptureAlert() {
        // Reverses showPostCaptureAlert: the review image is hidden, review state is cleared and
        // the normal bottom bar fades back in.
        updateTopSettingsIcon();
        
        mCameraFrame.setVisibility(View.GONE);

        mActivity.setReviewState(false);

        UiUtils.fadeOut(mReviewBar);
        UiUtils.fadeIn(mBottomBar);
    }

    private void doRetake() {
        if(!mPaused) {
            // Clearing the data first makes a later back press leave the activity rather than
            // retake again.
            mImageData = null;
            hidePostCaptureAlert();
            mActivity.showTopSettingsIcon();
            setupPreview();
        }
    }

    private void doAttach() {
        if(!mPaused) {
            byte[] data = mImageData;

            if ("M040".equals(Models.getModel())) {
                // The rotation is written into the JPEG's orientation tag. For example,
                // mOrientation 90 gives 180. With the front camera and a sideways orientation it
                // becomes (180 + 180 + 360) % 360 = 0, while mOrientation 0 stays at 90.
                int orientation = (mOrientation + 90 + 360) % 360;
                if (isFrontCamera()) {
                    if (mOrientation % 180 != 0) orientation = (orientation + 180 + 360) % 360;
                }
                data = ImageProcessJni.SetJpegOrientation(data, orientation);
            }
            // The data is cleared before any write, so a failed write finishes the activity
            // instead of returning to review.
            mImageData = null;
            
            // Without data, nothing is returned: no result is set and the activity stays open.
            if (data == null) {
                return;
            }

            if (mCropValue == null) {
                // First handle the no crop case -- just return the value.  If the
                // caller specifies a "save uri" then write the data to it's
                // stream. Otherwise, pass back a scaled down version of the bitmap
                // directly in the extras.
                if (mSaveUri != null) {
                    OutputStream outputStream = null;
                    try {
                        outputStream = mContentResolver.openOutputStream(mSaveUri);
                        outputStream.write(data);
                        // Only a caller classified as 0 gets an intent carrying the Uri and a
                        // "picFormat" extra. Every other caller gets a bare RESULT_OK.
                        if(mCalledFrom == 0){
                            mActivity.setResult(Activity.RESULT_OK, new Intent(null, mSaveUri).putExtra("picFormat", "jpeg"));
                        } else {
                            mActivity.setResult(Activity.RESULT_OK);
                        }
                        mActivity.finish();
                    } catch (IOException ex) {
                        LogUtils.error(TAG, "IOException ", ex);
                        mActivity.setResult(Activity.RESULT_CANCELED);
                        mActivity.finish();
                    } finally {
                        CommentUtils.closeSilently(outputStream);
                    }
                } else {
                    // A decoded Bitmap carries no EXIF data, so the orientation is read from the
                    // JPEG first and applied by rotating. The decode is bounded by 50 * 1024 =
                    // 51,200, which keeps the bitmap small enough to travel in the result intent's
                    // extras.
                    int orientation = Exif.getOrientation(data);                        
                    Bitmap bitmap = BitmapUtils.makeBitmap(data, 50 * 1024);
                    bitmap = CommentUtils.rotate(bitmap, orientation);
                    mActivity.setResult(Activity.RESULT_OK,
                            new Intent("inline-data").putExtra("data", bitmap));
                    mActivity.finish();
                }
            } else {
                Uri tempUri;
                // check mSaveUri != null to see if we need to return
                // data or write to a Uri
                if (mCropReturnData && mSaveUri != null) {
                    Log.d(TAG, "save image to " + mSaveUri);

                    OutputStream outputStream = null;
                    try {
                        outputStream = mContentResolver.openOutputStream(mSaveUri);
                        outputStream.write(data);
                        outputStream.close();
                    } catch (IOException ex) {
                        mActivity.setResult(Activity.RESULT_CANCELED);
                        mActivity.finish();
                        return;
                    } finally {
                        CommentUtils.closeSilently(outputStream);
                    }
                    tempUri = mSaveUri;
                    LogUtils.debug(TAG, "from SaveUri tempUri= " + tempUri);
                } else {
                    
                    FileOutputStream outputStream = null;
                    try {
                        // Otherwise the JPEG goes to the private crop temp file. TempFileProvider
                        // exposes it as the crop input, and onActivityResult deletes it
                        // afterwards.
                        File path = mActivity.getFileStreamPath(sTempCropFilename);
                        path.delete();
                        outputStream = mActivity.openFileOutput(sTempCropFilename,
                                Context.MODE_PRIVATE);
                        outputStream.write(data);
                        outputStream.close();
                        tempUri = TempFileProvider.getUri(sTempCropFilename);
                    } catch (FileNotFoundException ex) {
                        mActivity.setResult(Activity.RESULT_CANCELED);
                        mActivity.finish();
                        return;
                    } catch (IOException ex) {
                        mActivity.setResult(Activity.RESULT_CANCELED);
                        mActivity.finish();
                        return;
                    } finally {
                        CommentUtils.closeSilently(outputStream);
                    }
                }

                Bundle newExtras = new Bundle();
                // The value "circle" is translated into the "circleCrop" extra. Any other value is
                // passed on unchanged as "crop".
                if (mCropValue.equals("circle")) {
                    newExtras.putString("circleCrop", "true");
                } else {
                    newExtras.putString("crop", mCropValue);
                }
                if (mCropAspectX > 0) {
                    newExtras.putInt("aspectX", mCropAspectX);
                }
                if (mCropAspectY > 0) {
                    newExtras.putInt("aspectY", mCropAspectY);
                }
                if (mCropOutputX > 0) {
                    newExtras.putInt("outputX", mCropOutputX);
                }
                if (mCropOutputY > 0) {
                    newExtras.putInt("outputY", mCropOutputY);
                }

                // The crop returns data when asked to, or when there is nowhere to write.
                // Otherwise it writes directly to the caller's Uri. Note that return-data plus a
                // save Uri means the crop input and the requested output share that Uri, and
                // return-data wins.
                if (mCropReturnData || mSaveUri == null) {
                    newExtras.putBoolean("return-data", true);
                } else {
                    newExtras.putParcelable(MediaStore.EXTRA_OUTPUT, mSaveUri);
                }

                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                cropIntent.setDataAndType(tempUri, "image/*");
                // The read grant lets the crop activity open tempUri, which may point to this
                // app's private temp file.
                cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cropIntent.putExtras(newExtras);
                mActivity.startActivityForResult(cropIntent, REQUEST_CROP);
            }
        }
    }

    @Override
    protected Bitmap getThumbnailBitmap() {
        Bitmap tmp;
        byte[] data = mImageData;
        // Decoding is bounded by the preview's pixel count, for example 1280 x 720 = 921,600. On
        // "M040" a fixed rotation of 90 is used, or -90 for the front camera held sideways, in
        // line with the tag doAttach writes for that model. Other models rotate by the JPEG's EXIF
        // orientation.
        tmp = BitmapUtils.makeBitmap(data, mPreviewWidth * mPreviewHeight);
        if ("M040".equals(Models.getModel())) {
            if (isFrontCamera() && mOrientation % 180 != 0){
                return CommentUtils.rotate(tmp, -90);
            }
            return CommentUtils.rotate(tmp, 90);
        } else {
            return rotateToScreen(tmp, Exif.getOrientation(data));
        }
    }
}
