/*
 * Runs an ID-photo capture mode on top of the normal camera module. The user picks a photo type
 * from a two-column grid menu, and that type's height-to-width ratio places a centred guide
 * rectangle on the auxiliary view. A successful capture moves mState from capture to review.
 * postCapture then decodes the saved picture, cuts a centred region with the chosen ratio, and
 * posts a message so mHandler shows it in the review layout. From review, back returns to capture,
 * while next passes the cropped bitmap to the smart-cut activity and resets to capture two seconds
 * later.
 */
package com.ixvovo.ucam.modules;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.compatible.params.PictureSize;
import com.ixvovo.ucam.modules.idphoto.AuxiliaryView;
import com.ixvovo.ucam.modules.idphoto.IDPhotoType;
import com.ixvovo.ucam.modules.idphoto.IDPhotoTypeAdapter;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.PreviewGestures;
import com.ixvovo.ucam.ui.PreviewSurfaceView;
import com.ixvovo.ucam.ui.ShutterButton;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ugallery.IdPhotoImagePicker;
import com.ixvovo.ucam.common.ImageGallery;
import com.ixvovo.ugallery.crop.CropImageBitmapConstant;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IDphotoModule extends NormalModule {
	private final static String TAG = "IDphotoModule";

	/**
	 * Message code that mHandler turns into showing the review layout with mBitmap; postCapture
	 * sends it once the crop is built.
	 */
	private final static int SHOW_REVIEW_LAYOUT = 1;

	/**
	 * Height-to-width ratio of the selected photo type. It stays 0 until a type is tapped in the
	 * grid, and setRect does nothing while it is 0.
	 */
	private float mRatio = 0;
	/**
	 * Share of the width used by both the guide rectangle and the crop. 0.625 equals 10/16, the
	 * span from 3/16 to 13/16 of the screen width in setRect.
	 */
	private float mAuxiliaryRatio = 0.625f;
	/**
	 * Id of the selected type, passed to the gallery picker and to the smart-cut intent; it starts
	 * at 1, the first menu entry.
	 */
	private int mTypeId = 1;
	/**
	 * Holds STATE_CAPTURE or STATE_REVIEW. capture sets review before shooting, and back, next and
	 * onBackPressed set it back to capture.
	 */
	private int mState = STATE_CAPTURE;
	private List<IDPhotoType> mTypeList = new ArrayList<IDPhotoType>();
	private Rect mRect;

	private final static int STATE_CAPTURE = 1;
    private final static int STATE_REVIEW  = 2;
    private TextView mIDPhotoTypeTextView;
    private AuxiliaryView mAuxiliaryView;
    private RelativeLayout mTypeMenuLayout;
    private RelativeLayout mReviewLayout;
    private GridView mGridView;
    private ImageView mSelecteImageView;
    private TextView  mToGalleryTextView;
    private IDPhotoTypeAdapter mIDPhotoTypeAdapter;
    private Animation mTypeMenuInAnim;
	private Animation mTypeMenuOutAnim;
	/**
	 * Cropped result of the last capture; postCapture recycles the previous bitmap before
	 * replacing it.
	 */
	private Bitmap mBitmap;

    IDphotoModule() {
        super(MODULE_IDPHOTO);
    }

    /**
     * Lets subclasses reuse this behaviour under another module id.
     */
    protected IDphotoModule(int moduleId) {
        super(moduleId);
    }

    @Override
    public String getName() {
        return "IDPhoto";
    }

    /**
     * Inflates the ID-photo layout into the root view and wires the preview surface, shutter, type
     * label, gallery, back and next controls to this module. It then fills and shows the type
     * menu, and calls disableAllButton last.
     */
    @Override
    protected void initializeModuleControls() {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        inflater.inflate(R.layout.idphoto_module, mRootView);
        mPreviewFrameLayout = (PreviewFrameLayout) mActivity.findViewById(R.id.frame);
        mPreviewFrameLayout.setOnSizeChangedListener(this);

        mPreviewSurfaceView = (PreviewSurfaceView) mActivity.findViewById(R.id.preview_surface_view);
        mPreviewSurfaceView.setVisibility(View.VISIBLE);
        mCameraSurfaceHolder = mPreviewSurfaceView.getHolder();
        mPreviewSurfaceView.getHolder().addCallback(this);

        mShutterButton = (ShutterButton) mRootView.findViewById(R.id.shutter_button);
        mShutterButton.setOnShutterButtonListener(this);
        mShutterButton.setOnTouchListener(this);
        mBottomBar = mRootView.findViewById(R.id.bottom_bar);
        mAuxiliaryView = (AuxiliaryView) mRootView.findViewById(R.id.auxiliary_view);

        mIDPhotoTypeTextView = (TextView) mRootView.findViewById(R.id.idphoto_type_textview);
        mIDPhotoTypeTextView.setOnClickListener(this);

        mToGalleryTextView = (TextView) mRootView.findViewById(R.id.idphoto_gallery_textview);
        mToGalleryTextView.setOnClickListener(this);

        mReviewLayout = (RelativeLayout) mRootView.findViewById(R.id.review_layout);
        mTypeMenuLayout = (RelativeLayout) mRootView.findViewById(R.id.type_menu_layout);
        mGridView = (GridView) mRootView.findViewById(R.id.idphoto_type_gridview);
        mSelecteImageView = (ImageView) mRootView.findViewById(R.id.selected_image_view);

        mRootView.findViewById(R.id.idphoto_back_button).setOnClickListener(this);
        mRootView.findViewById(R.id.idphoto_next_textview).setOnClickListener(this);

        // Both menu animations last 800 ms, the same delay delayHideTypeMenu waits before it hides
        // the menu layout.
        mTypeMenuInAnim = UiUtils.createRelativeTranslateAnim(mActivity, 0f, 0f, -1.0f, 0f, 800);
        mTypeMenuOutAnim = UiUtils.createRelativeTranslateAnim(mActivity, 0f, 0f, 0f, -1.0f, 800);

        initTypeMenu();
        disableAllButton();
    }

    @Override
	public void initPreference(CameraSettings group, PreferenceGroup preferenceGroup) {
		super.initPreference(group, preferenceGroup);
		// The height is widened to double before dividing, so the quotient keeps its fraction
		// (1920/1080 gives about 1.78).
		double ratio  = (double) UiUtils.screenHeight() / UiUtils.screenWidth();
	    CameraSettings.initialIDPhotoPictureSize(mActivity, mParameters, ratio);
	    CameraSettings.removePreference(preferenceGroup, "pref_camera_picturesize_key");
	}

    /**
     * Rebuilds the six photo types, each with an id, a name, a size label, a colour label and a
     * height-to-width ratio (30x40mm uses 4/3, about 1.33). It binds them to the grid and shows
     * the menu. Clearing the list first keeps a repeated call from duplicating entries.
     */
    private void initTypeMenu(){
    	if(mTypeList != null && mTypeList.size() > 0){
    		mTypeList.clear();
    	}
    	mTypeList.add(new IDPhotoType(1, mActivity.getString(R.string.idphoto_type_resume), "30x40mm", "白色", 4.0f/3));
    	mTypeList.add(new IDPhotoType(2, mActivity.getString(R.string.idphoto_type_civil_service), "30x40mm", "白色", 4.0f/3));
    	mTypeList.add(new IDPhotoType(3, mActivity.getString(R.string.idphoto_type_passport), "35x45mm", "白色", 36.0f/28));
    	mTypeList.add(new IDPhotoType(4, mActivity.getString(R.string.idphoto_type_driver_license), "24x30mm", "白色", 5.0f/4));
    	mTypeList.add(new IDPhotoType(5, mActivity.getString(R.string.idphoto_type_bar_exam), "40x50mm", "白色", 5.0f/4));
    	mTypeList.add(new IDPhotoType(6, mActivity.getString(R.string.idphoto_type_construction), "40x55mm", "白色", 44.0f/32));

    	mIDPhotoTypeAdapter = new IDPhotoTypeAdapter(mActivity);
    	mIDPhotoTypeAdapter.setValues(mTypeList);
    	mGridView.setAdapter(mIDPhotoTypeAdapter);
    	mGridView.setNumColumns(2);
    	// Tapping a type selects it, copies its ratio and id, shows its name on the label, moves
    	// the guide rectangle, and slides the menu away.
    	mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					mIDPhotoTypeAdapter.setSelectedPos(position);
					mRatio = ((IDPhotoType) mIDPhotoTypeAdapter.getItem(position)).getRatio();
					mTypeId = ((IDPhotoType) mIDPhotoTypeAdapter.getItem(position)).getId();
					mIDPhotoTypeTextView.setText(((IDPhotoType) mIDPhotoTypeAdapter.getItem(position)).getName());
					setRect();
					delayHideTypeMenu();
			}
		});

    	mTypeMenuLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the out animation and waits 800 ms, until the animation ends, before it hides the
     * menu layout and brings back the top settings icon.
     */
    private void delayHideTypeMenu(){
		mGridView.startAnimation(mTypeMenuOutAnim);
		mHandler.postDelayed(new Runnable() {
			public void run() {
				mTypeMenuLayout.setVisibility(View.GONE);
				mActivity.showTopSettingsIcon();
			}
		}, 800);
	}

    @Override
    public void onResumeAfterSuper() {
    	super.onResumeAfterSuper();
    	if(mTypeMenuLayout.isShown()){
    		mActivity.hideTopSettingsIcon();
    	}
    	setRect();
    }

    @Override
	public void onShutterButtonClick() {
		if(mTypeMenuLayout.isShown() || mReviewLayout.isShown()){
			return;
		}
    	if(mState == STATE_CAPTURE){
    		super.onShutterButtonClick();
    	}
	}

    @Override
	public boolean capture() {
		mState = STATE_REVIEW;
		boolean capture =  super.capture();
		mActivity.enabledTopIcon(false);
		if(!capture){
			mState = STATE_CAPTURE;
			mActivity.enabledTopIcon(true);
		}
		return capture;
	}

    @Override
	protected void setPictureSize() {
    	String pictureSize = mPreferences.getString("pref_camera_picturesize_key", null);
		if (pictureSize == null) {
			CameraSettings.initialIDPhotoPictureSize(mActivity, mParameters, mRatio);
		} else {
			PictureSize size = PictureSize.instance(mCameraId);
			size.set(mParameters, new ResolutionSize(pictureSize));
		}
	}

    @Override
	protected int getSettingsPrefenceXml() {
		return  R.xml.idphoto_preferences_screen;
	}

    /**
     * Builds a rectangle centred on the screen, 10/16 of the screen width wide and ratio times
     * that width tall. Example: a 1080x1920 screen with ratio 4/3 gives a height of 900 and the
     * rect (202, 510, 877, 1410).
     */
    private void setRect(){
    	LogUtils.error(TAG, "set Rect mRatio = " + mRatio);
    	if(mRatio != 0){
    		int height = (int)(mRatio * UiUtils.screenWidth() * mAuxiliaryRatio);
    		mRect = new Rect( UiUtils.screenWidth() * 3 / 16,
					(UiUtils.screenHeight() - height) / 2,
					UiUtils.screenWidth() * 13 / 16,
					(UiUtils.screenHeight() + height) / 2);
    		mAuxiliaryView.setRect(mRect);
    	}
    }

    /**
     * Shows the cropped bitmap for review. Equal padding on opposite sides, taken from the guide
     * rect's left and top, keeps the image within the centred guide area.
     */
    private Handler mHandler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		switch (msg.what) {
			case SHOW_REVIEW_LAYOUT:
				 mActivity.hideTopSettingsIcon();
				 mSelecteImageView.setImageBitmap(mBitmap);
				 mSelecteImageView.setPadding(mRect.left, mRect.top, mRect.left, mRect.top);
				 mReviewLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
    	};
    };

    @Override
    protected void getQuickCaptureSettings() {
    	mQuickCapture = false;
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.idphoto_type_textview:
			mTypeMenuLayout.setVisibility(View.VISIBLE);
			mGridView.startAnimation(mTypeMenuInAnim);
			mActivity.hideTopSettingsIcon();
			break;

		// Opens the gallery picker only in capture state with the type menu hidden, and passes it
		// the selected type id.
		case R.id.idphoto_gallery_textview:
			if(mState != STATE_REVIEW && (mTypeMenuLayout == null || !mTypeMenuLayout.isShown())){
				ImageGallery.showImagePicker(mActivity, IdPhotoImagePicker.class, 699040, 1, "uphoto", mTypeId);
			}
			break;

		// Leaves review by hiding the review layout and restoring and re-enabling the top icons,
		// the same steps onBackPressed takes.
		case R.id.idphoto_back_button:
			if(mState == STATE_REVIEW){
				mReviewLayout.setVisibility(View.GONE);
				mActivity.showTopSettingsIcon();
				mActivity.enabledTopIcon(true);
				mState = STATE_CAPTURE;
			}
			break;

		// The cropped bitmap goes to the smart-cut activity through the static holder in
		// CropImageBitmapConstant; only the type id travels in the intent.
		case R.id.idphoto_next_textview:
			LogUtils.error(TAG, "go to smart cut : " + (mBitmap == null));
			Intent intent = new Intent();
			intent.setClassName(mActivity, "com.ixvovo.ucomm.smartcut.SmartCutActivity");
			intent.putExtra("idphoto_type", mTypeId);
			CropImageBitmapConstant.setCropBitmap(mBitmap);
			mActivity.startActivity(intent);
			// After 2 seconds, once SmartCutActivity has launched, the review layer is reset
			// behind it. The top icons are re-enabled here, as on back.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					if(mState == STATE_REVIEW){
						mReviewLayout.setVisibility(View.GONE);
						mActivity.showTopSettingsIcon();
						mActivity.enabledTopIcon(true);
						mState = STATE_CAPTURE;
					}
				}
			}, 2000);
			break;

		default:
			super.onClick(v);
			break;
		}
	}

    @Override
    protected void postCapture(Uri loc, String filePath, int orientation, int width, int height) {
	   if(mBitmap != null && !mBitmap.isRecycled()){
		   mBitmap.recycle();
	    }
	   int fitWidth = width < height ? (int)(width * mAuxiliaryRatio) : (int)(height  * mAuxiliaryRatio);
	   int fitHeight = (int)(fitWidth * mRatio);
	   mBitmap = getScaleBitmap(loc, filePath, fitWidth, fitHeight);
	   mHandler.sendEmptyMessage(SHOW_REVIEW_LAYOUT);
	}

    @SuppressLint("NewApi")
	private Bitmap getScaleBitmap(Uri uri, String filePath, int width, int height){
    	Bitmap scaleBitmap = null;
    	try {
	    	scaleBitmap = BitmapFactory.decodeFile(filePath);
		} catch (OutOfMemoryError e) {
			LogUtils.error(TAG, "getScaleBitmap OOM " + e);
		}

    	if(scaleBitmap == null){
    		try {
    			scaleBitmap = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), uri);
    		} catch (FileNotFoundException e) {
				LogUtils.error(TAG, "FileNotFoundException " + e);
			}
			catch (IOException e) {
				LogUtils.error(TAG, "IOException " + e);
			}
    	}

    	int rotation = CommentUtils.getExifOrientation(filePath);
		if (rotation != 0) {
			scaleBitmap = CommentUtils.rotate(scaleBitmap, rotation);
		}

		if(scaleBitmap != null){
			int bw = scaleBitmap.getWidth();
			int bh = scaleBitmap.getHeight();
			LogUtils.error(TAG, "bitmap size : " + bw + "x" + bh);
			LogUtils.error(TAG, "fitsize : " + width + "x" + height);
			// If the picture is smaller than the crop in either dimension, the crop is rebuilt
			// from the picture while keeping the ratio. Example: a 4000x2000 picture with a
			// 1875x2500 crop is landscape, so height becomes 1250 and width becomes 937.
			if(bw < width || bh < height){
				if(bw > bh){
					height = (int)(bh * mAuxiliaryRatio);
					width = (int)(height / mRatio);
				}else{
					width = (int)(bw * mAuxiliaryRatio);
					height = (int)(width * mRatio);
				}
			}
			LogUtils.error(TAG, "final fitsize : " + width + "x" + height);

			// Half the leftover space on each axis, so the cut region sits in the centre of the
			// picture.
			int w = (bw - width ) / 2;
			int h = (bh - height) / 2;
			Matrix matrix = new Matrix();
			// An identity scale, so createBitmap copies the region at its original size.
			matrix.setScale(1.0f, 1.0f);
			Bitmap tmpBitmap = Bitmap.createBitmap(scaleBitmap, w, h, width, height, matrix, true);
			if(tmpBitmap != null){
				// createBitmap can return the source itself when the region covers all of it, so
				// the source is recycled only when the result differs.
				if (!tmpBitmap.sameAs(scaleBitmap)) {
					CommentUtils.recycleBitmap(scaleBitmap);
				}
			}
			scaleBitmap = tmpBitmap;
		}
		return scaleBitmap;
	}

    @Override
    public boolean onBackPressed() {
    	if(mState == STATE_REVIEW){
    		mReviewLayout.setVisibility(View.GONE);
    		mActivity.showTopSettingsIcon();
    		mActivity.enabledTopIcon(true);
    		mState = STATE_CAPTURE;
    		return true;
    	}
    	return super.onBackPressed();
    }

    @Override
    protected void addTouchReceivers(PreviewGestures preGestures) {
    	super.addTouchReceivers(preGestures);
    	preGestures.addTouchReceiver(mRootView.findViewById(R.id.auxiliary_layout));
    	preGestures.addTouchReceiver(mRootView.findViewById(R.id.review_layout));
    	preGestures.addTouchReceiver(mRootView.findViewById(R.id.type_menu_layout));
    	preGestures.addTouchReceiver(mRootView.findViewById(R.id.bottom_bar));
    }

    @Override
    public void onDestroy() {
    	mAuxiliaryView.clearCornerBitmap();
    	super.onDestroy();
    }
}
