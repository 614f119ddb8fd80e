/*
 * Runs a two-step calibration of the camera's display orientation and data orientation. A status
 * field moves from idle to display revision, then data revision, then done. Each time preview
 * starts, postStartPreview shows a confirm dialog. Rejecting it adds 90 degrees to the stored
 * display orientation and restarts preview; accepting it stores the value and switches to the data
 * step. In the data step the next preview frame becomes a small centered square bitmap, and a grid
 * dialog shows it at each 90-degree rotation, plus mirrored copies for a front camera. Picking a
 * cell saves the rotation and mirror flag in preferences and finishes the activity.
 */
package com.ixvovo.ucam.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.Const;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.modules.BaseModule;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.PreviewSurfaceView;
import com.ixvovo.ucam.utils.BitmapUtils;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.LogUtils;

/**
 * Camera module whose only job is orientation calibration; shutter, click and preference hooks are
 * left empty, so only the preview callbacks and its two dialogs drive it.
 */
public class ReviseCameraOrientation extends BaseModule {
    public static final String TAG = "ReviseCameraOrientation";

    public static final int MESSAGE_CAMERAACTIVITY_BEGIN = 101;
    public static final int MESSAGE_CAMERAACTIVITY_END   = 300;

    /**
     * Current step of the calibration, one of the four Status_ values below; it decides what
     * postStartPreview, onPreviewCallback and onPauseAfterSuper do.
     */
    int mStatus;
    /**
     * Status values run 0 to 3 in the order the steps happen, and each one is a constant so it can
     * be used as a switch label.
     */
    private final int Status_Idle = 0;
    private final int Status_ReviseDisplay_Doing = Status_Idle + 1;
    private final int Status_ReviseData_Doing = Status_ReviseDisplay_Doing + 1;
    private final int Status_Revise_Done = Status_ReviseData_Doing + 1;

    private AlertDialog mDialog;
    /**
     * Display orientation read when calibration starts (the restore value on pause) and the
     * candidate being tried, which grows by 90 on each rejection.
     */
    int mReviseDisplayStart = 0;
    int mReviseDisplayCur = 0;
    /**
     * Square thumbnail cut from one preview frame; every grid cell draws a rotated copy of it, and
     * it is recycled once a cell is picked.
     */
    private Bitmap mPicBitmap;
    private boolean mFrontDataMirror = false;
    /**
     * Backup of the mirror flag taken in the data step: -1 means no backup yet, 0 means false, 1
     * means true.
     */
    int mBakFrontDataMirror = -1;
    int mYuvDataSize = 0;


    Drawable mGridItemBGDrawable;
    int mGridViewItemWidth;//revise_direct_form  h*h
    /**
     * Half the difference between the form drawable's width and height, used both to size the
     * thumbnail and to pad each grid cell.
     */
    int mGridViewItemPadding;

    public ReviseCameraOrientation() {
        super(MODULE_REVISE_ORIENTATION);
    }

    protected ReviseCameraOrientation(int moduleId) {
        super(moduleId);
    }

    @Override
    public String getName() {
        return "ReviseCameraOrientation";
    }

    @Override
    public long getToken() {
        return super.getPreferenceGroupToken();
    }

    @Override
    public void onShutterButtonFocus(boolean pressed) {
    }

    @Override
    public void onShutterButtonClick() {
    }

    @Override
    public void onClick(View v) {
    }


    @Override
    protected void initPreference(CameraSettings group, PreferenceGroup screen) {
    }

    @Override
    protected void initializeModuleControls() {
        LogUtils.debug(TAG, "initializeModuleControls");
        // Brightness is set before inflating so the calibration screen is lit while the dialogs
        // are open.
        CommentUtils.setScreenBrightness(mActivity);

        // Inflate the essential controls for this mode
        mActivity.getLayoutInflater().inflate(R.layout.revise_camera, (ViewGroup) mRootView);

        mPreviewFrameLayout = (PreviewFrameLayout) mRootView.findViewById(R.id.frame);
        mPreviewFrameLayout.setOnSizeChangedListener(this);

        mPreviewSurfaceView = (PreviewSurfaceView) mRootView.findViewById(R.id.preview_surface_view);
        mPreviewSurfaceView.setVisibility(View.VISIBLE);
        mPreviewSurfaceView.getHolder().addCallback(this);

        // Every entry into this module restarts calibration at the idle step, so the first
        // postStartPreview records a fresh starting orientation.
        mStatus = Status_Idle;
        mCameraId = CameraSettings.readPreferredCameraId(mPreferences);
        // Stored preview rotations are applied to CameraHolder before preview starts, so the
        // frames the user judges already reflect earlier calibration.
        enableCameraPreviewRotate(mPreferences);
        startPreview();

        LogUtils.debug(TAG, "initializeModuleControls end");
    }

    @Override
    protected void updateRotationUI(int rotate) {
        // Ignores the rotation value and only hides the top settings icon, which keeps settings
        // out of reach while calibrating.
        mActivity.hideTopSettingsIcon();
    }

    @Override
    protected void enableCameraPreviewRotate(SharedPreferences pref) {
        if (pref != null) {
            // Loads the mirror flag with the device model's default as fallback, so a device with
            // no saved choice starts from the model's known behaviour.
            mFrontDataMirror = pref.getBoolean("sf_pref_camera_front_data_mirror_key",Models.isFrontVerticalDataMirror());
            // Only camera ids 0 and 1 are read; a stored rotation of -1 means the value was never
            // saved and leaves CameraHolder unchanged.
            for (int cameraId = 0; cameraId < 2; cameraId++) {
                int rotation = pref.getInt("sf_pref_camera_preview_rotate_key_" + cameraId, -1);
                if (rotation != -1) {
                    CameraHolder.instance().setPreviewRotation(cameraId, rotation);
                }
            }
        }
    }

    @Override
    protected void initializeAfterCameraOpen() {
        super.initializeAfterCameraOpen();
        if (mRenderOverlay != null) {
            // Removes the zoom renderer so zoom gestures cannot change the frame being calibrated.
            mRenderOverlay.remove(mZoomRenderer);
        }
    }

    @Override
    protected void startPreview() {
        super.startPreview();
        // New buffers are made after the base preview has started, so their size can follow the
        // preview size just chosen.
        newDataBuffer();

        if (mCameraDevice != null && mPreviewCallBackBuffer != null) {
            // Moves to the next buffer in a ring before handing it to the camera; with three
            // buffers, index 2 wraps to 0.
            mBufIndex = (mBufIndex + 1) % mPreviewCallBackBuffer.length;
            mCameraDevice.addCallbackBuffer(mPreviewCallBackBuffer[mBufIndex]);
        }
        if (mCameraDevice != null) {
            // Frames are delivered only into buffers added with addCallbackBuffer, so
            // onPreviewCallback gets nothing until a buffer has been queued.
            mCameraDevice.setPreviewCallbackWithBuffer(mBufferedPreviewCallback);
        }
    }

    @Override
    protected void postStartPreview() {

        // Only the idle and display steps react to preview start; in the data and done steps a
        // restarted preview shows no dialog.
        switch (mStatus) {
            case Status_Idle:
                mStatus = Status_ReviseDisplay_Doing;

                // The first pass records the starting display orientation and then falls through
                // on purpose, so it also shows the dialog.
                mReviseDisplayStart = CommentUtils.getPreviewDisplayOrientation(mActivity, mCameraId);
                mReviseDisplayCur = mReviseDisplayStart;

            case Status_ReviseDisplay_Doing:
                // Keeps the candidate inside 0 to 359, so after four rejections 270 + 90 = 360
                // becomes 0 and the cycle repeats.
                mReviseDisplayCur %= 360;
                showReviseDisplayDlg();
                calcYuvSize();
                break;
        }
    }

    @Override
    protected void updateCameraParametersPreference() {
        setPictureSize();
        setPreviewSize();
    }
    /**
     * Re-reads stored preview rotations whenever advanced settings are reloaded, using the same
     * path as at startup.
     */
    @Override
    protected void readAdvancedSettings() {
        enableCameraPreviewRotate(mPreferences);
    }

    @Override
    public void onPauseAfterSuper() {
        // Leaving during the display step writes the starting orientation back over any rejected
        // candidate that was already committed.
        if (mStatus == Status_ReviseDisplay_Doing) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt("sf_pref_camera_display_orientation_key_" + mCameraId, mReviseDisplayStart);
            editor.commit();

        } else if (mStatus == Status_ReviseData_Doing) {
            // Leaving during the data step puts the mirror flag back from its backup, undoing
            // changes that drawing grid cells made to the field.
            if (mBakFrontDataMirror >= 0)
                mFrontDataMirror = (mBakFrontDataMirror == 0) ? false : true;
        }

        // Status returns to idle before the base pause, so the next start begins calibration
        // again.
        mStatus = Status_Idle;
        super.onPauseAfterSuper();
    }


    private void showReviseDisplayDlg() {
        // A new dialog is built only when none is showing, so repeated preview starts do not stack
        // dialogs.
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = new ReviseDisplayDialog(mActivity, R.style.ReviseDataGridDialog);
            mDialog.setCancelable(false);
            mDialog.show();
        }
    }

    private void showReviseDataDlg() {
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = new ReviseDataGridDialog(mActivity, R.style.ReviseDataGridDialog);
            mDialog.setCancelable(false);
            mDialog.show();

        }
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            // The reference is cleared so the next show call creates a fresh dialog.
            mDialog = null;
        }
    }

    class ReviseDisplayDialog extends AlertDialog {
        View.OnClickListener mReviseDisplayButtonHandler = new View.OnClickListener() {
            public void onClick(View v) {
                final SharedPreferences.Editor editor = mPreferences.edit();

                // OK keeps the candidate as the display orientation, switches to the data step and
                // queues a preview buffer so that onPreviewCallback receives a frame.
                if (v.getId() == R.id.button_ok) {
                    mStatus = Status_ReviseData_Doing;

                    editor.putInt("sf_pref_camera_display_orientation_key_" + mCameraId, mReviseDisplayCur);
                    editor.commit();

                    addPreviewBuffer();

                } else if (v.getId() == R.id.button_error) {
                    // Each rejection turns the display a further quarter turn; the value is
                    // committed before preview restarts so the new preview uses it.
                    mReviseDisplayCur += 90;

                    editor.putInt("sf_pref_camera_display_orientation_key_" + mCameraId, mReviseDisplayCur);
                    editor.commit();
                    stopPreview();
                    startPreview();
                    if (mReviseDisplayCur % 360 == mReviseDisplayStart % 360) {

                    }
                } else if (v.getId() == R.id.button_cancel) {
                    mActivity.finish();
                }

                // Each button closes the dialog after its action; for a rejection the next dialog
                // comes from postStartPreview.
                dismissDialog();
            }
        };

        protected ReviseDisplayDialog(Context context) {
            super(context);
        }

        protected ReviseDisplayDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        public boolean onSearchRequested() {
            return true;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.custom_revise_display_dialog);
            TextView textView = (TextView) findViewById(R.id.message);
            textView.setText(R.string.revise_display_confirm_message);
            textView.setTextColor(0xffa6a1a1);
            Button buttonOk = (Button) findViewById(R.id.button_ok);
            Button buttonError = (Button) findViewById(R.id.button_error);
            Button buttonCancel = (Button) findViewById(R.id.button_cancel);

            buttonOk.setText(R.string.revise_dialog_ok);
            // The error button is labelled with the cancel string and rotates the display, while
            // the cancel button keeps its layout text and ends the activity.
            buttonError.setText(R.string.revise_dialog_cancel);
            buttonOk.setOnClickListener(mReviseDisplayButtonHandler);
            buttonError.setOnClickListener(mReviseDisplayButtonHandler);
            buttonCancel.setOnClickListener(mReviseDisplayButtonHandler);
        }
    }

    class ReviseDataGridDialog extends AlertDialog {
        protected ReviseDataGridDialog(Context context) {
            super(context);
        }

        protected ReviseDataGridDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        public boolean onSearchRequested() {
            return true;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.custom_alert_dialog_message_gridview_content);
            GridView gridview = (GridView) findViewById(R.id.image_grid);
            // The grid is made two cell widths wide so its cells are laid out in pairs.
            gridview.setLayoutParams(new LinearLayout.LayoutParams(mGridViewItemWidth * 2, ViewGroup.LayoutParams.WRAP_CONTENT));
            gridview.setAdapter(new ImageAdapter(mActivity));
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    dismissDialog();
                    // The thumbnail is no longer needed after a choice, so it is recycled once the
                    // dialog is gone.
                    if (mPicBitmap != null && !mPicBitmap.isRecycled()) {
                        mPicBitmap.recycle();
                    }
                    final android.content.SharedPreferences.Editor editor = mPreferences.edit();
                    if(CameraHolder.instance().getCameraInfo()[mCameraId].facing == Const.CAMERA_FRONT){
                        // Front cameras show eight cells: positions 0 to 3 are plain and 4 to 7
                        // are mirrored.
                        if (position < 4) {
                            mFrontDataMirror = false;
                        } else {
                            mFrontDataMirror = true;
                        }
                        editor.putBoolean("sf_pref_camera_front_data_mirror_key", mFrontDataMirror);
                    }
                    // The cell's position picks the rotation; position 6, for example, gives (6 %
                    // 4) * 90 = 180 degrees.
                    int orithmetic = (position % 4) * 90;
                    editor.putInt("sf_pref_camera_preview_rotate_key_" + mCameraId, orithmetic);
                    editor.commit();

                    // Marking the step done before finishing means onPauseAfterSuper restores
                    // nothing.
                    mStatus = Status_Revise_Done;

                    mActivity.finish();
                }
            });
        }
    }

    @Override
    public void onPreviewCallback(byte[] data) {
        // Frames are ignored until a preview size is known and the user has accepted the display
        // orientation.
        if (mPreviewWidth == 0 || mPreviewHeight == 0)
            return;

        if (mStatus != Status_ReviseData_Doing)
            return;

        mGridItemBGDrawable = mActivity.getResources().getDrawable(R.drawable.revise_direct_form);
        mGridViewItemWidth = mGridItemBGDrawable.getIntrinsicWidth();
        int grid_height = mGridItemBGDrawable.getIntrinsicHeight();
        // The thumbnail side is the cell height minus twice the padding minus one; a 200 by 160
        // form gives padding 20 and a side of 119.
        mGridViewItemPadding = (mGridViewItemWidth - grid_height) / 2;
        int bitmap_height = grid_height - mGridViewItemPadding * 2 - 1;


        byte[] jpeg = CommentUtils.changeYUVToJpegData(data, mPreviewFormat, mPreviewWidth, mPreviewHeight);
        if (jpeg == null) {
            Log.w(TAG, "onPreviewFrame: jpeg is null");
            mActivity.finish();
            return;
        }
        BitmapFactory.Options opts = CommentUtils.getNativeAllocOptions();
        // Decoding at half size in each dimension cuts memory; a 640 by 480 frame decodes to 320
        // by 240.
        opts.inSampleSize = 2;
        Bitmap bmp = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, opts);
        if (bmp == null) {
            Log.w(TAG, "onPreviewFrame: tmpBmp is null");
            mActivity.finish();
            return;
        }

        int bmp_w = bmp.getWidth();
        int bmp_h = bmp.getHeight();

        // crop the centered square of the frame
        int pre_bitmap_width;
        int x_off = 0;
        int y_off = 0;

        // Takes the largest centered square: for 320 by 240 the side is 240 with x offset 40, then
        // it is scaled by 119 / 240.
        if (bmp_w > bmp_h) {
            pre_bitmap_width = bmp_h;
            x_off = (bmp_w - bmp_h) / 2;
        } else {
            pre_bitmap_width = bmp_w;
            y_off = (bmp_h - bmp_w) / 2;
        }


        Matrix matrix = new Matrix();
        float scaleFactor = ((float) bitmap_height) / pre_bitmap_width;
        matrix.setScale(scaleFactor, scaleFactor);

        mPicBitmap = Bitmap.createBitmap(bmp, x_off, y_off, pre_bitmap_width, pre_bitmap_width, matrix, true);

        // The source is freed only when createBitmap returned a new bitmap, so the thumbnail is
        // never recycled by mistake.
        if (bmp != mPicBitmap) {
            bmp.recycle();
        }

        // Takes the mirror backup from the model default before the grid opens, ready for
        // onPauseAfterSuper to restore.
        mBakFrontDataMirror = (Models.isFrontVerticalDataMirror()) ? 1 : 0;

        showReviseDataDlg();
    }

    public class ImageAdapter extends BaseAdapter {
        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            // Front cameras get four extra mirrored cells, matching the split the click handler
            // uses.
            return ((CameraHolder.instance().getCameraInfo()[mCameraId].facing == Const.CAMERA_FRONT) ? 8 : 4);
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {  // if it's not recycled, initialize some attributes
                imageView = new ImageView(mContext);
                imageView.setBackgroundDrawable(mGridItemBGDrawable);
                // Horizontal padding is doubled so the content area is square: for a 200 by 160
                // form it is 120 by 120, which fits the 119-pixel thumbnail.
                imageView.setPadding(mGridViewItemPadding * 2, mGridViewItemPadding, mGridViewItemPadding * 2, mGridViewItemPadding);
            } else {
                imageView = (ImageView) convertView;
            }

            if (getCount() == 8) {
                if (position < 4) {
                    // Sets the shared mirror flag to this cell's choice before rotating, so the
                    // field keeps the value of the last cell drawn until a cell is picked.
                    mFrontDataMirror = false;
                } else {
                    mFrontDataMirror = true;
                }
            }

            // Each cell rotates its own copy, so the shared thumbnail stays unrotated for the
            // other cells.
            Bitmap cpy_bmp = mPicBitmap.copy(mPicBitmap.getConfig(), false);
            int orientation = (position % 4) * 90;

            // Writes the candidate orientation into the shared camera info so that
            // rotateBmpToDisplay draws this item at that angle. The original value is put back
            // once this item is drawn.
            int bakOrientation = CameraHolder.instance().getCameraInfo()[mCameraId].orientation;
            CameraHolder.instance().getCameraInfo()[mCameraId].orientation = orientation;
            try {
                cpy_bmp = BitmapUtils.rotateBmpToDisplay(mActivity, cpy_bmp, 0, mCameraId);
            } finally {
                CameraHolder.instance().getCameraInfo()[mCameraId].orientation = bakOrientation;
            }
            imageView.setImageBitmap(cpy_bmp);
            return imageView;
        }

        private Context mContext;
    }

}
