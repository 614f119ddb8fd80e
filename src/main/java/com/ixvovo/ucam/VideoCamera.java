/*
 * Runs a video capture screen on top of CameraActivity. It picks a camcorder profile from intent
 * extras and the frame-size preference, shows the preview, and starts or stops recording from the
 * shutter button, hardware keys and the back key. One MainHandler (mHandler) carries delayed
 * messages that re-enable the shutter, tick the on-screen recording clock, and hide the settings
 * bar and navigation grids after idle timeouts. Storage is checked on resume, and recording is
 * refused or sent to /dev/null when space is short. When a recording finishes, an empty file is
 * deleted, a kept file is inserted into the MediaStore, and the review thumbnail is refreshed.
 */
package com.ixvovo.ucam;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.CamcorderProfile;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvovo.ucam.gallery.ImageCursor;
import com.ixvovo.ucam.gallery.ImageItem;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity for video capture.
 */
public class VideoCamera extends CameraActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener, SurfaceHolder.Callback,
        View.OnClickListener, View.OnTouchListener, HandlerProvider,
        CameraEventListener, CameraStateListener {

    /**
     * Bytes held back from free storage when prepareRecorderParams sets the recorder's maximum
     * file size; for example, 10,000,000 free bytes give a limit of 9,868,928.
     */
    private static final int PIXEL_RESERVED = 131072; // 128k

    /**
     * Static so the static dismissHintPopup can reach it; each call to showRecordingHint replaces
     * it with a new popup.
     */
    private static RecordingHintPopup hintPopup = null;
    /**
     * Created in onResume; dispatchTouchEvent checks it for null before using it.
     */
    private GestureDetector gestureDetector;

    private Context mContext;
    private OrientationEventListener orientationListener;
    /**
     * Built by readIntentExtras and replaced by applyVideoFrameSize when the chosen frame size
     * differs; fileExtension is always derived from its fileFormat.
     */
    protected CamcorderProfile profile;

    // video recording state
    private long recordStartTime;
    /**
     * Set in onRecordingFinished; subtracting recordStartTime gives the duration stored in the
     * MediaStore, and both use SystemClock.uptimeMillis.
     */
    protected long recordStopTime;
    /**
     * Set by createOutputFile; cleared when deleteEmptyVideo removes an empty file and again at
     * the end of onRecordingFinished.
     */
    protected String outputFilePath;
    /**
     * Copied from outputFilePath before the empty-file check, so it can still name a file that was
     * deleted; used for the MediaStore size and the thumbnail frame.
     */
    protected String lastVideoPath;
    protected Uri lastVideoUri;
    /**
     * Filled by createOutputFile, given size and duration in registerVideoInMediaStore, and
     * cleared there after the insert.
     */
    private ContentValues videoValues;
    protected String fileExtension;

    private PreviewFrameLayout previewFrame;
    protected ShutterButton shutterButton;

    protected FocusRectangle focusRectangle;
    private ImageView reviewThumbnail;
    private ThumbnailController lastVideoThumbnail;
    private RotateImageView modeButton;

    private ImageView settingHintImage;
    ImageView settingHintOutImage;
    View topSettingsBar;

    FrameLayout navFrame1;
    FrameLayout navFrame2;
    FrameLayout navFrameModeSelect;
    GridView navGrid1;
    GridView navGrid2;
    private GridView modeSelectGrid;
    protected SurfaceView previewSurface;
    /**
     * When non-null, registerVideoInMediaStore skips the MediaStore insert; the code here only
     * ever clears it.
     */
    protected FileDescriptor outputFileDescriptor;
    protected TextView recordingTimeText;
    /**
     * Starts true for each recording, is set false by handleStorageWarning, and is passed back as
     * its succeedRecording flag, so the low-space caution hint shows once rather than on every
     * timer tick.
     */
    private boolean hasEnoughSpace = true;

    protected ZoomController zoomController = null;
    /**
     * Holds one of the three STORAGE_ constants that follow, as computed by checkStorageState.
     */
    protected int storageState = STORAGE_SUFFICIENT;
    protected static final int STORAGE_SUFFICIENT = 0;
    protected static final int STORAGE_INSUFFICIENT = 1;
    protected static final int STORAGE_BUSY = 2;
    /**
     * Zero means no limit; otherwise EXTRA_DURATION_LIMIT in seconds times 1000.
     */
    protected int maxDurationMs = 0;
    /**
     * Whether the clock last showed time remaining; the text colour changes only when this flips.
     */
    private boolean remainingTimeMode = false;
    protected ProgressBar savingProgress = null;
    final Handler mHandler = new MainHandler(this);
    protected static final int VIEW_NORMAL = 1;
    protected static final int VIEW_RECORDING = 2;
    protected static final int VIEW_SAVING = 3;
    /**
     * Changed only through setViewMode, which ignores a request for the current mode.
     */
    protected int mViewMode = VIEW_NORMAL;
    private BroadcastReceiver mReceiver = null;

    /**
     * A first-level grid with more items than this gets a right scroll arrow.
     */
    int navMaxItems = 4;
    float touchStartX = 0;
    float touchStartY = 0;
    int navPageIndex = 0;

    // The messages used for the mHandler.
    protected static final int MSG_VIDEO_STOP_TIMER_EXPIRED = 4;
    protected static final int MSG_ENABLE_SHUTTER_BUTTON = 6;

    private static final int MSG_HIDE_SETTINGS = 10;

    private static final int MSG_UPDATE_REC_TIME = 5;
    protected static final int MSG_PREFERENCES_LOADED = 9;
    private static final int MSG_HIDE_NAVIGATION = 12;

    // Screen size of the device for the VideoCamera activity
    private int screenWidth = 0;
    /**
     * Set to a quarter of the screen width when a grid has more than four items.
     */
    int navItemWidth = 0;
    private boolean navScrollable = false;
    private NavScrollTouchListener nav1TouchListener = new NavScrollTouchListener(
            VideoCamera.this);
    private NavScrollTouchListener nav2TouchListener = new NavScrollTouchListener(
            VideoCamera.this);
    private NavScrollTouchListener navModeTouchListener = new NavScrollTouchListener(
            VideoCamera.this);

    /**
     * True only while the quickshare CaptureActivity is being launched; onPause then calls
     * SystemFeatures.release instead of closeCamera, and onResume sets it back to false.
     */
    boolean startingExternalActivity = false;

    ArrayList navItemList1 = null;
    ArrayList navItemList2 = null;
    EffectGalleryAdapter navAdapter1 = null;
    EffectGalleryAdapter navAdapter2 = null;
    private EffectGalleryAdapter modeSelectAdapter = null;

    /**
     * -1 means no first-level navigation item is selected.
     */
    int selectedNavPosition = -1;
    MenuItemsDesc modeMenuItems = null;

    /**
     * Initialize storage state
     */
    final void refreshStorageState(boolean isDelayed) {
        // Passing false skips the file-system check and gives STORAGE_BUSY.
        storageState = checkStorageState(isDelayed);
    }

    /**
     * Always cancels the pending navigation hide; everything else runs only when withTopBottomBar
     * is true.
     */
    final void dismissSettings(boolean withTopBottomBar) {

        mHandler.removeMessages(MSG_HIDE_NAVIGATION);

        if (withTopBottomBar) {
            mHandler.removeMessages(MSG_HIDE_SETTINGS);
            setHintImageResource(R.drawable.setting_op_hint_down);
            // With the top bar visible, the whole bar is hidden with the second level slid out;
            // otherwise only the second level is closed and the first-level selection is cleared.
            if (topSettingsBar.isShown()) {
                if (navFrame2.isShown()) {
                    ActivityUtils.slideOut(navFrame2);
                }
                navAdapter1.setSelected(-1, null, false);
                selectedNavPosition = -1;

                ActivityUtils.hideWithAnimation(topSettingsBar,
                        true, new SettingsHideAnimationListener(this));

                if (navFrameModeSelect.isShown())
                    ActivityUtils.hide(navFrameModeSelect, false);
            } else {
                if (navFrame2.isShown()) {
                    ActivityUtils.slideOut(navFrame2);
                }
                if (navFrame1.isShown()) {
                    navAdapter1.setSelected(-1, null, false);
                    selectedNavPosition = -1;
                }
            }
            // Outside the normal view the outer hint arrow stays hidden, so it does not appear
            // during recording or saving.
            if (mViewMode != VIEW_NORMAL)
                setViewVisibility(settingHintOutImage, View.GONE);
        }
    }

    /**
     * Width is the display width divided by arrayLength, then multiplied by count; the division is
     * done first in integers. On a 1080-pixel display with 6 items over 4 columns this gives 270 *
     * 6 = 1620, wider than the screen, so the grid scrolls inside its HorizontalScrollView.
     */
    private void setGridColumns(GridView gv, int count, int arrayLength) {
        gv.setNumColumns(count);
        int width = this.getWindowManager().getDefaultDisplay().getWidth() / arrayLength * count;
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        gv.setLayoutParams(layoutParam);
    }

    /**
     * Null or empty data leaves the grid and the idle timers untouched. With more than four items
     * the grid is laid out four to a screen; with fewer, the items share the screen width evenly.
     */
    private void populateNavGrid(GridView gv, int selectedPosition,
            ArrayList data) {
        int columns = 4;
        if (data != null && data.size() > 0) {
            int len = data.size();
            if (len > 4) {
                navItemWidth = screenWidth / 4;
            } else {
                columns = len;
            }
            setGridColumns(gv, len, columns);
            int id = gv.getId();
            // The grid's id selects how it is filled: the first level starts with nothing
            // selected, while the second level and the mode selector highlight selectedPosition.
            if (id == R.id.gv_nav_1) {
                navAdapter1 = new EffectGalleryAdapter(this, data,
                        mOrientation, true);
                navAdapter1.setSelected(-1, null, true);
                gv.setAdapter(navAdapter1);
                nav1TouchListener.setItems(selectedPosition, len);
                // More items than navMaxItems makes the first level scrollable, which
                // collapseNavigation shows with a right arrow.
                if (len > navMaxItems) {
                    navScrollable = true;
                } else {
                    navScrollable = false;
                }
                collapseNavigation();
            } else if (id == R.id.gv_nav_2) {
                navAdapter2 = new EffectGalleryAdapter(this, data,
                        mOrientation);
                navAdapter2.setSelected(selectedPosition, null, true);
                gv.setAdapter(navAdapter2);

                nav2TouchListener.setItems(selectedPosition, len);
                updateScrollArrows(R.id.gv_nav_2, selectedPosition, len);

                // The touch listener's offset, computed from setItems, tells slideIn where to
                // place the frame so the selected item is in view.
                int ml = nav2TouchListener.getScrollOffset();

                // An already visible second level is slid out first so the new content animates in
                // again.
                if (navFrame2.isShown())
                    ActivityUtils.slideOut(navFrame2);

                ActivityUtils.slideIn(navFrame2, ml);

                // The second-level click listener is attached each time the grid is filled, unlike
                // the first level, which gets its listener once in onCreate.
                navGrid2.setOnItemClickListener(new NavGrid2ItemClickListener(
                        VideoCamera.this));
            } else if (id == R.id.gv_nav_mode_select) {
                modeSelectAdapter = new EffectGalleryAdapter(this, data,
                        mOrientation);
                modeSelectAdapter.setSelected(selectedPosition, null, true);
                gv.setAdapter(modeSelectAdapter);

                navModeTouchListener.setItems(selectedPosition, len);
                updateScrollArrows(R.id.gv_nav_mode_select, selectedPosition, len);

                int ml = navModeTouchListener.getScrollOffset();

                if (navFrameModeSelect.isShown())
                    ActivityUtils.hide(navFrameModeSelect, false);

                ActivityUtils.show(navFrameModeSelect, ml);
            }

            // Filling any grid counts as activity and restarts both hide timers.
            resetIdleTimers();
            gv.setOnKeyListener(new NavGridKeyListener(this));
        }
    }

    /**
     * The steps run in order: preferences, then camera id 0, then readIntentExtras (which needs
     * mCameraId for the profile), then the camera and preview, and only after that the layout,
     * whose views all later handlers rely on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mContext = this;
        TAG = "videocamera";
        Log.d(TAG, "onCreate begin");

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Kept for populateNavGrid, which sizes scrolling items at a quarter of this width.
        screenWidth = dm.widthPixels;

        bindHandler(this, mHandler);

        Window window = getWindow();
        if (Build.VERSION.SDK_INT > 10) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        mPreferences = new CameraManager(this, 0);
        SettingsUtils.upgradeGlobalPreferences(mPreferences.getGlobalPreferences());
        // Video capture always starts on camera 0, and that choice is saved as the preferred
        // camera.
        mCameraId = 0;
        mPreferences.setLocalId(this, mCameraId);
        SettingsUtils.upgradeLocalPreferences(mPreferences.getLocalPreferences());
        SettingsUtils.writePreferredCameraId(mPreferences, mCameraId);
        readIntentExtras();
        setupCamera(mPreferences);
        startPreview();

        mContentResolver = getContentResolver();

        // Create and tune our UI components.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.video_camera);

        previewFrame = (PreviewFrameLayout) findViewById(R.id.frame_layout);
        previewFrame.setOnSizeChangedListener(this);

        // Needs the profile that readIntentExtras has just set.
        logVideoFrameSize();
        // Initialize the preview surface.
        previewSurface = (SurfaceView) findViewById(R.id.camera_preview);
        SurfaceHolder mSurfaceHolder = previewSurface.getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        recordingTimeText = (TextView) findViewById(R.id.recording_time);
        reviewThumbnail = (ImageView) findViewById(R.id.review_thumbnail);
        lastVideoThumbnail = new ThumbnailController(getResources(),
                reviewThumbnail, mContentResolver);
        reviewThumbnail.setOnClickListener(this);
        // Restores the thumbnail cached by onPause through storeData.
        lastVideoThumbnail.loadData(ImageManager.getThumbnailCachePath());
        ((ImageView) findViewById(R.id.mode_button)).setEnabled(false);

        shutterButton = (ShutterButton) findViewById(R.id.shutter_button);
        shutterButton.setImageResource(R.drawable.video);
        shutterButton.setShutterListener(this);
        shutterButton.requestFocus();

        savingProgress = (ProgressBar) findViewById(R.id.save_progress);

        focusRectangle = (FocusRectangle) findViewById(R.id.focus_rectangle);
        updateFocusRect();

        // The zoom controller takes the ids of its bar, seek bar, plus and minus buttons and text,
        // and posts through mHandler.
        zoomController = new ZoomController(this,
                mHandler, R.id.zoombar, R.id.zoom_seek_bar, R.id.zoom_add,
                R.id.zoom_reduce, R.id.zoom_text);

        zoomController.setListener(this);

        GridTouchListener gridTouchListener1 = new GridTouchListener(this);
        GridTouchListener gridTouchListener2 = new GridTouchListener(this);
        GridTouchListener gridModeTouchListener = new GridTouchListener(this);

        navFrame1 = (FrameLayout) findViewById(R.id.framelayout_scroller_nav_1);
        navFrame2 = (FrameLayout) findViewById(R.id.framelayout_scroller_nav_2);
        navFrameModeSelect = (FrameLayout) findViewById(R.id.framelayout_scroller_nav_mode_select);

        navGrid1 = (GridView) findViewById(R.id.gv_nav_1);
        // Only the first-level grid gets its click listener here; the second level gets one in
        // populateNavGrid and the mode grid in onClickModeButton.
        navGrid1.setOnItemClickListener(new NavGridItemClickListener(this));
        navGrid1.setOnTouchListener(gridTouchListener1);

        navGrid2 = (GridView) findViewById(R.id.gv_nav_2);
        navGrid2.setOnTouchListener(gridTouchListener2);

        modeSelectGrid = (GridView) findViewById(R.id.gv_nav_mode_select);
        modeSelectGrid.setOnTouchListener(gridModeTouchListener);

        HorizontalScrollView scroller1 = (HorizontalScrollView) findViewById(R.id.scroller_nav_1);
        HorizontalScrollView scroller2 = (HorizontalScrollView) findViewById(R.id.scroller_nav_2);
        HorizontalScrollView modeScroller = (HorizontalScrollView) findViewById(R.id.scroller_nav_mode_select);

        // These listeners are the same objects populateNavGrid asks for scroll offsets, so they
        // track the selected item of each row.
        scroller1.setOnTouchListener(nav1TouchListener);
        scroller2.setOnTouchListener(nav2TouchListener);
        modeScroller.setOnTouchListener(navModeTouchListener);

        settingHintImage = (ImageView) findViewById(R.id.imageview_setting_op_hint);
        settingHintOutImage = (ImageView) findViewById(R.id.imageview_setting_op_hint_out);
        topSettingsBar = findViewById(R.id.top_settings_bar);

        Log.d(TAG, "onCreate end");
    }

    /**
     * Also called from onResume and switchCameraOpenNew, so the profile always follows the current
     * mCameraId and any custom frame-size profile is rebuilt from scratch.
     */
    protected void readIntentExtras() {
        int durationLimit = 0;

        Intent intent = getIntent();
        boolean quality = true;
        if (intent.hasExtra(MediaStore.EXTRA_VIDEO_QUALITY)) {
            int extraVideoQuality = intent.getIntExtra(
                    MediaStore.EXTRA_VIDEO_QUALITY, 0);
            // Quality stays high unless the extra is present and not positive; for example,
            // EXTRA_VIDEO_QUALITY of 0 asks for the low-quality profile.
            quality = extraVideoQuality > 0;
        }

        if (intent.hasExtra(MediaStore.EXTRA_DURATION_LIMIT)) {
            durationLimit = intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT,
                    0);
        }
        // A 30-second limit becomes 30000 ms; without the extra the limit is 0, meaning unlimited.
        maxDurationMs = 1000 * durationLimit;

        profile = Compatible.getInstance().getProfileAtEnd(mCameraId, quality);
        fileExtension = CameraUtils.getVideoExtension(profile.fileFormat);
    }

    /**
     * Does nothing when no parameters are available, and while recording it also skips the zoom
     * and parameter message.
     */
    @Override
    public void refreshCameraParameters(int cameraState, String parameter) {
        mParameters = SystemFeatures.getParameters();
        if (mParameters == null) return;

        if (!SystemFeatures.isVideoRecording()) {
            if (mParameters.isZoomSupported()) {
                setZoom(zoomController.zoomValue);
            }
            sendCameraMessage(
                    107,
                    0,
                    0,
                    mParameters);
        }
    }

    /**
     * Codes 1 to 3 open the camera error dialog, code 4 is only logged, codes 5 to 7 show a
     * recording hint, and any other code is ignored.
     */
    @Override
    public void onError(int error) {
        switch (error) {
            case 1:
                Log.e(TAG, "connect failed");
                showCameraErrorDialog();
                break;
            case 2:
                Log.e(TAG, "Camera Driver Error");
                showCameraErrorDialog();
                break;
            case 3:
                Log.e(TAG, "media server died");
                showCameraErrorDialog();
                break;
            case 4:
                Log.e(TAG, "MediaRecorder start to record Error");
                break;
            case 5:
                Log.e(TAG, "Media recordering Error");
                showRecordingHint(R.string.recording_abnormal_stop_hint);
                break;
            case 6:
                Log.e(TAG, "MediaRecorder max duration reached");
                showRecordingHint(R.string.video_reach_size_limit);
                break;
            case 7:
                Log.e(TAG, "MediaRecorder max filesize reached");
                showRecordingHint(R.string.video_reach_size_limit);
                break;
            default:
                break;
        }
    }

    @Override
    public void onShutterButtonFocus(ShutterButton b, boolean pressed) {
        dismissSettings(true);
    }

    /**
     * Clicks are dropped while pending state 4 is set or the camera state is 1 or 2. When space is
     * already exhausted, the warning is shown and the shutter stays enabled. Otherwise the shutter
     * is disabled and MSG_ENABLE_SHUTTER_BUTTON is posted for 2000 ms later, so a quick second tap
     * cannot toggle recording again.
     */
    @Override
    public void onShutterButtonClick(ShutterButton b) {
        dismissSettings(true);
        switch (b.getId()) {
            case R.id.shutter_button:
                if ((SystemFeatures.isPendingState(4))
                        || (mCameraState == 2)
                        || (mCameraState == 1)) {
                    return;
                }

                if (isRecording()) {
                    stopRecording();
                } else {
                    if (RecordingState.getSpaceState().equals("no space for recording")) {
                        handleStorageWarning("no space for recording", true);
                        break;
                    } else {
                        startRecording();
                    }
                }

                shutterButton.setEnabled(false);
                mHandler.sendEmptyMessageDelayed(MSG_ENABLE_SHUTTER_BUTTON, 2000);
                break;
            default:
                break;
        }
    }

    /**
     * Zoom is reset to index 0 and its bar hidden before the base class switches cameras.
     */
    @Override
    protected void switchCameraId(int cameraId) {
        zoomController.setZoomIndex(0);
        zoomController.setZoomBarVisible(false);
        super.switchCameraId(cameraId);
    }

    /**
     * Nothing happens when the mode is unchanged, so repeated requests do not restart animations.
     * modeButton is assigned in onResume, so the normal and recording branches rely on onResume
     * having run.
     */
    protected void setViewMode(int mode) {
        if (mViewMode != mode) {
            mViewMode = mode;

            View root = findViewById(R.id.root_mode_button);

            switch (mViewMode) {
                case VIEW_NORMAL:
                    shutterButton.clearAnimation();
                    shutterButton.setEnabled(true);
                    reviewThumbnail.setEnabled(true);
                    modeButton.setEnabled(true);
                    root.setEnabled(true);
                    // In the normal view the down hint shows when the settings bar is hidden or
                    // not yet found, and the up hint shows while the bar is open.
                    if (topSettingsBar == null || !topSettingsBar.isShown()) {
                        setHintImageResource(R.drawable.setting_op_hint_down);
                        setViewVisibility(settingHintOutImage, View.VISIBLE);
                    } else {
                        setHintImageResource(R.drawable.setting_op_hint_up);
                    }
                    break;
                case VIEW_RECORDING:
                    reviewThumbnail.setEnabled(false);
                    modeButton.setEnabled(false);
                    dismissSettings(true);
                    dismissHintPopup();
                    root.setEnabled(false);
                    // The shutter blinks with a 1000 ms flash animation for as long as recording
                    // lasts; the normal and saving branches clear it.
                    shutterButton.startAnimation(CameraUtils.createFlashAnimation(1000));
                    break;
                case VIEW_SAVING:
                    shutterButton.clearAnimation();
                    dismissSettings(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Both hint images always get the same drawable; either one may be null.
     */
    protected void setHintImageResource(int resId) {
            if (settingHintImage != null)
                settingHintImage.setImageResource(
                        resId);
            if (settingHintOutImage != null)
                settingHintOutImage.setImageResource(
                        resId);
    }

    @Override
    public void onCameraStateChanged(int cameraState, boolean success) {
        super.onCameraStateChanged(cameraState, success);
        zoomController.onCameraStateChanged(cameraState, success);
    };

    /**
     * The caution hint shows only while succeedRecording is true; the no-space hint always shows.
     * Any message, even one not matched, marks space as short.
     */
    private void handleStorageWarning(String msg, boolean succeedRecording) {

        if (succeedRecording && msg.equals("no space for caution")) {
            showRecordingHint(R.string.err_sdcard_no_space);
        } else if (msg.equals("no space for recording")) {
            showRecordingHint(R.string.err_no_enough_space_for_recording);
        }

        hasEnoughSpace = false;
    }

    /**
     * Starts an explicit activity in this package with the outCall extra. For every target except
     * quickshare, preview on camera 0 is suspended first, while quickshare keeps the camera, which
     * onPause then releases. The transition is turned off even when the start fails.
     */
    final void startTargetActivity(String targetActivity) {

        Intent intent = new Intent();
        intent.putExtra("outCall", true);
        intent.setClassName("com.ixvovo.ucam", targetActivity);
        startingExternalActivity = (targetActivity.equals("com.ixvovo.ucam.quickshare.CaptureActivity"));

        if (mCameraId == 0 && !startingExternalActivity) {
            SystemFeatures.suspendPreview();
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivityByAction(): targetActivity = " + targetActivity + " is not matched.");
        }
        overridePendingTransition(0, 0);
    }

    /**
     * Only the front-rotate key rebuilds the camera setup and restarts the preview; other keys
     * that reach here are ignored.
     */
    private void handleFrontRotatePref(String key) {
        if (key.equals("sf_pref_camera_frontrotate_key") &&
                (mPreferences != null)) {
            setupCamera(mPreferences);
            startPreview();
        }
    }

    /**
     * While pausing, every key is swallowed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        if(mPausing)
            return true;

        switch (keyCode) {
            // Only the first press of DPAD_CENTER clicks; a repeat falls through the next cases
            // (its repeat count is still non-zero) down to the base class.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (event.getRepeatCount() == 0) {
                    shutterButton.performClick();
                    break;
                }
            // The first press of the camera or volume keys clicks the shutter and is consumed;
            // held-key repeats go to the base class.
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (event.getRepeatCount() == 0) {
                    shutterButton.performClick();
                    break;
                }
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }

        return handled;
    }

    /**
     * Camera and volume key releases clear the shutter's pressed look and are consumed, and MENU
     * is consumed with no action.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                shutterButton.setPressed(false);
                break;
            case KeyEvent.KEYCODE_MENU:
                break;
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * The new popup replaces the static reference; its background images are chosen for the
     * current orientation.
     */
    private void showRecordingHint(int message) {
        hintPopup = null;
        hintPopup = new RecordingHintPopup(this);
        int[] res = CameraUtils.getHintBackgrounds(this, mOrientation);
        hintPopup.show(message, res, mOrientation);
    }

    /**
     * The review thumbnail turns only on portrait devices, the mode button always turns, and any
     * open hint popup is dismissed.
     */
    private void rotateThumbnails(int rotation) {
        if (CameraUtils.isPortraitDevice()) {
            ((RotateImageView) findViewById(R.id.review_thumbnail)).setDegree(rotation);
        }
        modeButton.setDegree(rotation);
        if (hintPopup != null) {
            hintPopup.dismiss();
        }
    }

    /**
     * Returns free bytes on external storage, -1 when ImageManager reports no storage, and -2 when
     * StatFs throws. checkStorageState maps -1 to busy and -2 to insufficient.
     */
    protected static long getAvailableStorage() {
        long size = -2;
        try {
            if (ImageManager.hasStorage()) {
                String storageDirectory = Environment.getExternalStorageDirectory().toString();
                StatFs stat = new StatFs(storageDirectory);
                long availCount = (long) stat.getAvailableBlocks();
                // The block count is widened to long before multiplying: 3,000,000 blocks of 4096
                // bytes is 12,288,000,000, past the int range.
                size = availCount * (long) stat.getBlockSize();
            } else {
                size = -1;
            }
        } catch (RuntimeException ex) {
            // if we can't stat the filesystem then we don't know how many
            // free bytes exist, so the size stays unknown.
        }
        return size;
    }

    /**
     * Only the second-level and mode-select rows have arrows handled here; other ids are ignored.
     */
    private void updateScrollArrows(int id, int selectedPos, int len) {

        switch (id) {
            case R.id.gv_nav_2:
                if (shouldShowLeftArrow(len,
                        selectedPos)) {
                    findViewById(R.id.left_arrow_scroller_nav_2)
                            .setVisibility(View.VISIBLE);
                } else
                    findViewById(R.id.left_arrow_scroller_nav_2)
                            .setVisibility(View.GONE);

                if (shouldShowRightArrow(len, selectedPos)) {
                    findViewById(R.id.right_arrow_scroller_nav_2)
                            .setVisibility(View.VISIBLE);
                } else
                    findViewById(R.id.right_arrow_scroller_nav_2).setVisibility(View.GONE);
                break;
            case R.id.gv_nav_mode_select:
                if (shouldShowLeftArrow(len,
                        selectedPos)) {
                    findViewById(R.id.left_arrow_scroller_nav_mode_select)
                            .setVisibility(View.VISIBLE);
                } else
                    findViewById(R.id.left_arrow_scroller_nav_mode_select)
                            .setVisibility(View.GONE);

                if (shouldShowRightArrow(len, selectedPos)) {
                    findViewById(R.id.right_arrow_scroller_nav_mode_select)
                            .setVisibility(View.VISIBLE);
                } else
                    findViewById(R.id.right_arrow_scroller_nav_mode_select).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * True only when the camera state is neither 1 nor 2, state 64 or pending state 2 is set, and
     * no recording is running.
     */
    final boolean canStartRecording() {
        return (mCameraState != 1 && mCameraState != 2
                && (SystemFeatures.isState(64)
                || SystemFeatures.isPendingState(2)) && !SystemFeatures
                                .isVideoRecording());
    }

    /**
     * Drops the screen-on flag and cancels the stop timer, so no later timer message can arrive.
     */
    private void clearKeepScreenOn() {
        mHandler.removeMessages(MSG_VIDEO_STOP_TIMER_EXPIRED);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Unlike resetStopTimer, posts no timeout, so the screen stays on for the whole recording.
     */
    private void keepScreenOn() {
        mHandler.removeMessages(MSG_VIDEO_STOP_TIMER_EXPIRED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Works out to true exactly when the view is VIEW_NORMAL and pending state 64 is not set.
     */
    final boolean isIdleMode() {
        return (mViewMode == VIEW_NORMAL && (mViewMode != VIEW_NORMAL || !SystemFeatures
                .isPendingState(64)));
    }

    /**
     * Removing before sending keeps one pending message of each kind: settings hide after 10 s,
     * navigation hide after 5 s.
     */
    final void resetIdleTimers() {
        mHandler.removeMessages(MSG_HIDE_SETTINGS);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_SETTINGS,
                10000);

        mHandler.removeMessages(MSG_HIDE_NAVIGATION);
        mHandler.sendEmptyMessageDelayed(
                MSG_HIDE_NAVIGATION, 5000);
    }

    /**
     * Needs navAdapter1, which exists only after populateNavGrid has filled the first-level grid.
     */
    void collapseNavigation() {
        if (navScrollable) {
            findViewById(
                    R.id.right_arrow_scroller_nav_1)
                    .setVisibility(View.VISIBLE);
        } else {
            findViewById(
                    R.id.right_arrow_scroller_nav_1)
                    .setVisibility(View.GONE);
        }
        setHintImageResource(
                R.drawable.setting_op_hint_up);
        navAdapter1.setSelected(-1, null, true);
        setViewVisibility(settingHintOutImage,
                View.GONE);
        // The first child is scrolled back to the start and the second child hidden before the top
        // bar is shown.
        navFrame1.getChildAt(0).scrollTo(0, 0);// Collapse navigation.
        navFrame1.getChildAt(1).setVisibility(View.GONE);
        ActivityUtils.showWithAnimation(topSettingsBar,
                true);
    }

    /**
     * The mode grid is closed only in the normal view; timers restart in every case.
     */
    final void collapseAndReset() {
        collapseNavigation();
        if (mViewMode == VIEW_NORMAL) {
            if (navFrameModeSelect.isShown()) {
                ActivityUtils.hide(navFrameModeSelect,
                        false);
            }
        }
        resetIdleTimers();
    }

    /**
     * Shown only when the row holds at least four items and the 1-based selected position lies
     * past the first page of four. For example, 7 items with index 5 give position 6, so the arrow
     * shows; with only 3 items it never does.
     */
    private boolean shouldShowLeftArrow(int total_item_count,
            int selectedItemPosition) {
        int len = (total_item_count > 4) ? 4
                : total_item_count;
        int max_item_in_single_page = 4;
        int position = selectedItemPosition + 1;
        boolean condition3 = len == max_item_in_single_page;
        boolean condition4 = position > max_item_in_single_page;

        return condition3 && condition4;
    }

    /**
     * Shown when a full page exists and items remain after the selected item's page. With 7 items,
     * index 1 gives position 2, its page ends at 4, and 4 < 7 shows the arrow; index 5 gives
     * position 6, its page ends at 8, so no arrow.
     */
    private boolean shouldShowRightArrow(int total_item_count,
            int selectedItemPosition) {
        int len = (total_item_count > 4) ? 4
                : total_item_count;
        int max_item_in_single_page = 4;

        int position = selectedItemPosition + 1;
        // Round the position up to the end of its page.
        int page_len = (position % max_item_in_single_page != 0)
                ? (position / max_item_in_single_page + 1) * max_item_in_single_page
                : position;
        boolean condition1 = (len == max_item_in_single_page);
        boolean condition2 = (page_len < total_item_count);

        return condition1 && condition2;
    }

    /**
     * Results: -1 gives busy, any other value under 524288 bytes (512 KiB) gives insufficient,
     * including the -2 stat failure, and anything larger gives sufficient.
     */
    private int checkStorageState(boolean mayHaveStorage) {
        long remaining;
        if (mayHaveStorage) {
            remaining = getAvailableStorage();
        } else {
            remaining = -1L;
        }
        return remaining == -1L ? STORAGE_BUSY
                : remaining < 524288L ? STORAGE_INSUFFICIENT : STORAGE_SUFFICIENT;
    }

    /**
     * Always external storage.
     */
    private static ImageManager.DataLocation getStorageLocation() {
        return ImageManager.DataLocation.EXTERNAL;
    }

    /**
     * Returns the popup's own dismiss result, or false when no popup was ever shown.
     */
    static boolean dismissHintPopup() {
        if (hintPopup != null) {
            return hintPopup.dismiss();
        }
        return false;
    }

    private void showCameraErrorDialog() {
        Resources resources = getResources();
        CameraUtils.showErrorDialog(this, resources.getString(R.string.camera_error_title),
                resources
                        .getString(R.string.cannot_connect_camera));
    }

    private void logVideoFrameSize() {
        Log.d(TAG, "mProfile.videoFrameWidth = " + profile.videoFrameWidth
                +",mProfile.videoFrameHeight =" + profile.videoFrameHeight);
    }

    /**
     * Queries the gallery first so the display reflects the latest stored video.
     */
    final void refreshLastVideoThumbnail() {
        updateLastVideoFromGallery();
        lastVideoThumbnail.updateDisplayIfNeeded();
    }

    /**
     * A Compatible flag chooses between ACTION_VIEW and a custom review action. If no activity
     * handles the chosen intent, ACTION_VIEW is tried; a second failure is only logged, and an
     * invalid thumbnail URI only logs.
     */
    private void reviewLastVideo() {
        if (lastVideoThumbnail.isUriValid()) {
            Intent intent;
            if (Compatible.getInstance().meizuFamily) {
                intent = new Intent(Intent.ACTION_VIEW);
            } else {
                intent = new Intent("com.cooliris.media.action.REVIEW");
            }
            intent.setDataAndType(lastVideoThumbnail.getUri(), "video/*");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                try {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(lastVideoThumbnail.getUri(), "video/*");
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "review video fail", e);
                }
            }
        } else {
            Log.e(TAG, "Can't view last video.");
        }
    }

    /**
     * Takes a MINI_KIND frame from lastVideoPath, turns it 90 degrees on devices that are not
     * portrait, and pairs it with lastVideoUri, which is null when the MediaStore insert was
     * skipped or failed.
     */
    private void saveVideoThumbnail() {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(lastVideoPath, Video.Thumbnails.MINI_KIND);
        if (!CameraUtils.isPortraitDevice()) {
            bitmap = CameraUtils
                    .rotate(bitmap, 90);
        }
        lastVideoThumbnail.setData(lastVideoUri, bitmap);
    }

    /**
     * Keeps the screen on and schedules the screen-on timeout.
     **/
    protected void resetStopTimer() {
        mHandler.removeMessages(MSG_VIDEO_STOP_TIMER_EXPIRED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHandler.sendEmptyMessageDelayed(MSG_VIDEO_STOP_TIMER_EXPIRED,
                120000);
    }

    /**
     * Queries at most twice: first with the current time as a string for the column argument, then
     * with null if the first query found nothing. The loop ends when the column is null, results
     * exist, or two tries were made. The previous cursor is closed before each new query and the
     * last one at the end.
     */
    private void updateLastVideoFromGallery() {
        Log.d(TAG, "updateLastVideo");
        int count = 0;

        int trialLimit = 2;
        int tryCount = 0;

        int imageIndex = 1;
        ImageCursor c = null;
        do {
            ImageCursor cimg = null;
            tryCount++;
            String column = null;
            if (tryCount == 1) {
                column = new Long(System.currentTimeMillis()).toString();
            }
            if (c != null) {
                c.close();
            }
            cimg = ImageManager.makeImageList(mContentResolver,
                    getStorageLocation(), 4, 1, ImageManager.getVideoBucketId(),
                    column);
            count = cimg.getCount();
            c = cimg;

            if(column == null || count>0||tryCount>=trialLimit) {
                break;
            }
        } while (true);

        if (count > 0) {
            InputStream input = null;
            ImageItem image;
            // Items are tried from index count-1 down to 0. Opening a stream checks that the file
            // exists; a missing file has its entry deleted and the next item is tried.
            for (imageIndex = 1; imageIndex <= count; imageIndex++) {
                image = c.getImageAt(count - imageIndex);
                Uri imageUri = image.fullSizeImageUri();
                try {
                    input = mContentResolver.openInputStream(imageUri);
                    if (input != null) {
                        Bitmap bitMap = image.miniThumbBitmap();
                        if (!CameraUtils.isPortraitDevice()){
                            bitMap = CameraUtils.rotate(bitMap,90);
                        }
                        lastVideoThumbnail.setData(imageUri, bitMap);
                        break;
                    }
                } catch (FileNotFoundException e) {
                    ImageManager.deleteImage(mContentResolver, imageUri, null, null);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    CameraUtils.closeSilently(input);
                }
            }

            // The loop ran out with imageIndex at count+1, so no item had a readable file and the
            // thumbnail is cleared.
            if (imageIndex > count) {
                lastVideoThumbnail.setData(null, null);
            }

        } else {
            lastVideoThumbnail.setData(null, null);
        }
        c.close();
    }

    /**
     * Re-posts itself only while recording, so stopping recording ends the ticks.
     */
    final void updateRecordingTimer() {
        if (isRecording()) {
            long now = SystemClock.uptimeMillis();
            long delta = now - recordStartTime;
            // Aligns the next tick to the next whole second; for example, 2300 ms elapsed gives a
            // 700 ms delay.
            long next_update_delay = 1000 - (delta % 1000);
            long seconds;
            boolean timeoutWarning;
            if (maxDurationMs == 0) {
                seconds = delta / 1000; // show time so far, no max time set
                timeoutWarning = false;
            } else if (delta >= maxDurationMs - 60000) {
                seconds = (Math.max(0, maxDurationMs - delta) + 999) / 1000;
                timeoutWarning = true; // show time remaining
            } else {
                seconds = delta / 1000; // show time so far
                timeoutWarning = false;
            }

            // For example, 3725 seconds gives 62 minutes, 1 hour, 2 leftover minutes and 5
            // seconds, shown as 01:02:05; the hour part appears only when hours are above zero.
            long minutes = seconds / 60;
            long hours = minutes / 60;
            long remainderMinutes = minutes - (hours * 60);
            long remainderSeconds = seconds - (minutes * 60);

            String secondsString = Long.toString(remainderSeconds);
            if (secondsString.length() < 2) {
                secondsString = "0" + secondsString;
            }
            String minutesString = Long.toString(remainderMinutes);
            if (minutesString.length() < 2) {
                minutesString = "0" + minutesString;
            }
            String text = minutesString + ":" + secondsString;
            if (hours > 0) {
                String hoursString = Long.toString(hours);
                if (hoursString.length() < 2) {
                    hoursString = "0" + hoursString;
                }
                text = hoursString + ":" + text;
            }
            recordingTimeText.setText(text);
            // A caution state turns the text to the remaining-time colour and warns once; an
            // enough state restores the elapsed colour and re-arms the warning; a no-space state
            // warns and stops recording.
            if (RecordingState.getSpaceState().equals("no space for caution")) {
                recordingTimeText.setTextColor(getResources().getColor(
                        R.color.recording_time_remaining_text));
                handleStorageWarning("no space for caution", hasEnoughSpace);
            } else if (RecordingState.getSpaceState().equals("enough space for recording")) {
                recordingTimeText.setTextColor(getResources().getColor(
                        R.color.recording_time_elapsed_text));
                hasEnoughSpace = true;
            } else if (RecordingState.getSpaceState().equals("no space for recording")) {
                handleStorageWarning("no space for recording", true);
                stopRecording();
            }

            // Applied after the storage colours, so a mode change in the same tick decides the
            // final colour.
            if (remainingTimeMode != timeoutWarning) {
                remainingTimeMode = timeoutWarning;
                int color = getResources().getColor(
                        remainingTimeMode ? R.color.recording_time_remaining_text
                                : R.color.recording_time_elapsed_text);
                recordingTimeText.setTextColor(color);
            }

            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_REC_TIME, next_update_delay);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zoom_reduce:
                zoomController.zoomOut();
                break;
            case R.id.zoom_add:
                zoomController.zoomIn();
                break;
            case R.id.review_thumbnail:
                reviewLastVideo();
                break;
            default:
                break;
        }
    }

    /**
     * Any open second level is closed first. The button then toggles the mode grid, which is
     * rebuilt each time from the icon and text arrays with mCameraMode selected.
     */
    public void onClickModeButton(View v) {
        if (navFrame2.isShown()) {
            ActivityUtils.slideOut(navFrame2);
            navAdapter1.setSelected(-1, null, false);
            selectedNavPosition = -1;
        }

        resetIdleTimers();
        if (navFrameModeSelect.isShown()) {
            ActivityUtils.hide(navFrameModeSelect, false);
        } else {
            Resources resources = getResources();
            int[] res = CameraUtils.getIconArray(resources, R.array.mode_select_src_icons);
            CharSequence[] resStr = CameraUtils.getTextArray(resources,
                    R.array.mode_select_src_strings);
            populateNavGrid(modeSelectGrid, mCameraMode,
                    ActivityUtils.buildMenuItems(res, resStr, null));
            modeSelectGrid
                    .setOnItemClickListener(new ModeSelectItemListener(VideoCamera.this));

        }

    }

    public void onClickShutterBtnLayout(View v) {
        onShutterButtonClick(shutterButton);
    }

    /**
     * Toggles between ids 0 and 1 only when more than one camera exists, pending state 64 is not
     * set and no recording is running.
     */
    public void onClickSwitchCamera(View v) {
        if ((SystemFeatures.getNumberOfCameras() > 1) &&
                (!SystemFeatures.isPendingState(64))
                && !SystemFeatures.isVideoRecording())  {
            switchCameraId(1 - mCameraId);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Routes touches on listened views into the activity's onTouchEvent and returns its
        // result.
        return super.onTouchEvent(motionEvent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Mode is reset to 0 and the handler rebound on every start.
        mCameraMode = 0;
        bindHandler(this,
                mHandler);
        Log.d(TAG, "onStart end");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent m) {
        // Parsed as (not consumed and detector present) ? detector : true. Views always see the
        // event first; when one consumes it, or no detector exists yet, the result is true;
        // otherwise the gesture detector decides.
        return !super.dispatchTouchEvent(m) && gestureDetector != null ? gestureDetector.onTouchEvent(m)
                : true;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (!isRecording()) {
            // While recording, keepScreenOn already holds the screen without a timeout, so the
            // two-minute timer is not restarted.
            resetStopTimer();
        }
    }

    /**
     * Ignored while pausing. An open settings bar is closed first. In camera states 1 or 2 nothing
     * happens; a running recording is stopped; otherwise the screen goes back to the photo camera
     * with camera 0 set as preferred.
     */
    @Override
    public void onBackPressed() {

        Log.d(TAG, "onBackPressed");
        if(mPausing) return;

        if (topSettingsBar.isShown()) {

            dismissSettings(true);
        } else {
            if (mCameraState == 2
                    || mCameraState == 1) {
                return;
            }

            if (isRecording()) {
                stopRecording();
            } else {
                if (ActivityUtils
                        .backToCamera(mContext)) {
                    if (Camera.instance != null) {
                        Camera.instance.mCameraId = 0;
                    }
                    SettingsUtils.writePreferredCameraId(mPreferences, 0);
                    Log.d(TAG, "modify camera activity mcameraid to 0");
                }
            }
        }
    }

    /**
     * A change to the camera-id key switches cameras unless the id is unchanged or recording is
     * running; other camera keys run command 8; all other keys go to handleFrontRotatePref.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (SettingsUtils.isCameraSettingKey(key)) {
            if (key.equals("pref_camera_id_key")) {
                int temp = SettingsUtils
                        .readPreferredCameraId(mPreferences);
                if (mCameraId != temp) {
                    if (SystemFeatures.isVideoRecording()) {
                        return;
                    }
                    Log.d(TAG, "sharedPreferenceChanged switch cameraid to " + temp);
                    switchCameraId(temp);
                }
            }
            else {
                mCameraCommand = 8;
                runCameraCommand();
            }
        } else {
            handleFrontRotatePref(key);
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");

        super.onResume();
        // Cleared first so the key and back handlers accept input again.
        mPausing = false;
        if (savingProgress.getVisibility() == View.VISIBLE) {
            savingProgress.setVisibility(View.GONE);
        }
        // Paired with the unregister at the start of onPause.
        mPreferences.registerOnSharedPreferenceChangeListener(this);
        readIntentExtras();

        logVideoFrameSize();

        // The preview is restarted only when pending state 4 is set.
        if (SystemFeatures.isPendingState(4)) {
            startPreview();
        }

        resetStopTimer();

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Media broadcasts carry file URIs, and a filter without a data scheme would not match
        // intents that have data.
        intentFilter.addDataScheme("file");
        mReceiver = new MediaMountReceiver(this);
        registerReceiver(mReceiver, intentFilter);

        // Checks real storage here so startRecording and prepareRecorderParams see the current
        // state.
        storageState = checkStorageState(true);
        mHandler.sendEmptyMessage(MSG_HIDE_REC_TXT);

        // A new listener is created on each resume and disabled in onPause.
        orientationListener = new CameraOrientationListener(this, this);
        orientationListener.enable();
        Log.v(TAG, "onResume: mOrientationListener.enable");

        // The mode button is found here rather than in onCreate, so setViewMode and
        // rotateThumbnails depend on this having run.
        modeButton = (RotateImageView) findViewById(R.id.mode_button);
        modeButton.setImageResource(R.drawable.modeicon_record);
        modeButton.setEnabled(true);

        gestureDetector = new GestureDetector(this,
                new PreviewGestureListener(this));

        startingExternalActivity = false;
        Log.d(TAG, "onResume exit");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        mPreferences.unregisterOnSharedPreferenceChangeListener(this);

        // A running recording is stopped and its thumbnail saved before the camera is closed or
        // released.
        if (isRecording()) {
            stopRecording();
            saveVideoThumbnail();
        }

        // Quickshare keeps the camera session, so it is released through SystemFeatures instead of
        // being closed.
        if (startingExternalActivity) {
            SystemFeatures.release();
        } else {
            closeCamera();
        }

        if (orientationListener != null) {
            Log.v(TAG, "onPause, mOrientationListener.disable()");
            orientationListener.disable();
        }

        if (mReceiver != null) {
            // Cleared after unregistering, because unregistering a receiver that is not registered
            // throws IllegalArgumentException.
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        clearKeepScreenOn();
        if (lastVideoThumbnail != null) {
            // Saved for onCreate, which loads the thumbnail from the same cache path.
            lastVideoThumbnail.storeData(ImageManager.getThumbnailCachePath());
        }
        mHandler.removeMessages(MSG_HIDE_REC_TXT);
        mHandler.removeMessages(MSG_HIDE_SETTINGS);
        mHandler.removeMessages(MSG_HIDE_NAVIGATION);
        // The hide callback is removed before dismissing so it cannot run against a dismissed
        // popup.
        if (hintPopup != null) {
            mHandler.removeCallbacks(hintPopup.mHide);
            hintPopup.dismiss();
        }

        cleanupCamera();

        if (mHandler != null) {
            zoomController.release();
        }
        Log.d(TAG, "onPause exit");
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * The frame-size preference holds a WIDTHxHEIGHT string; when it is absent, the camera's
     * default is applied and read back from "preview-size". Returns false only when a changed
     * profile forces a preview restart in state 4; otherwise the aspect ratio, frame rate and
     * default white balance and colour effect are applied and it returns true.
     */
    @Override
    protected boolean applyVideoFrameSize() {
        super.applyVideoFrameSize();
        setZoom(0);

        String videoSize = mPreferences.getString("pref_video_framesize_key", null);
        // Use the default video size for the current camera.
        if (videoSize == null) {
            SettingsUtils.initVideoSize(mParameters, mCameraId);
            videoSize = mParameters.get("preview-size");
        } else {
            mParameters.set("preview-size", toPreviewSize(videoSize));
        }

        // For one Compatible device flag, zoom is turned off at 1920x1080 and back on for every
        // other size.
        if(Compatible.getInstance().i9100Family) {
            if(videoSize.equalsIgnoreCase("1920x1080")) {
                zoomController.setZoomEnabled(false);
            } else
                zoomController.setZoomEnabled(true);
        }

        // count holds the width and rateAdjustCount the height; for example, "1280x720" splits at
        // index 4 into 1280 and 720.
        int index = videoSize.indexOf('x');
        int count = Integer.parseInt(videoSize.substring(0, index));
        int rateAdjustCount = Integer.parseInt(videoSize.substring(index + 1));

        // Only change the profile when the size differs from the current one.
        if (count != profile.videoFrameWidth || rateAdjustCount != profile.videoFrameHeight) {
            profile = Compatible.getInstance().getProfile(mCameraId, count,rateAdjustCount);
            // The requested size is written into the returned profile so the next comparison
            // matches.
            profile.videoFrameWidth = count;
            profile.videoFrameHeight = rateAdjustCount;
            fileExtension = CameraUtils.getVideoExtension(profile.fileFormat);

            if (SystemFeatures.isState(4)) {
                shutterButton.setEnabled(false);
                startPreview();
                return false;
            }
        }

        PreviewFrameLayout previewFrameLayout = (PreviewFrameLayout) findViewById(R.id.frame_layout);
        PreviewSize jpegSize = new PreviewSize(videoSize, CameraUtils.getCameraOrientation(mCameraId));
        double ratio = ((double) jpegSize.getWidth() / jpegSize.getHeight());
        // mAspectRatioChanged is set only when the preview frame reports that its ratio changed.
        if (previewFrameLayout.setAspectRatio(ratio)) {
            mAspectRatioChanged = true;
        }

        mParameters.setPreviewFrameRate(profile.videoFrameRate);
        applyParameters();

        setWhiteBalance(getString(R.string.pref_camera_whitebalance_default));
        setColorEffect(getString(R.string.pref_camera_coloreffect_default));

        return true;
    }

    /**
     * The progress spinner shows until onRecordingFinished hides it; the timer message is removed
     * only if recording is still reported after the base call.
     */
    @Override
    protected void stopRecording() {
        super.stopRecording();
        savingProgress.setVisibility(View.VISIBLE);
        if (isRecording()) {
            mHandler.removeMessages(MSG_UPDATE_REC_TIME);
        }

    }

    @Override
    protected boolean canRecordNow() {
        return canStartRecording()
                && SystemFeatures.isState(64);
    }

    /**
     * The steps run in this order because each reads what the earlier one left. lastVideoPath is
     * copied before the empty-file check, registration needs outputFilePath still set, and the
     * path and descriptor are cleared only afterwards. The thumbnail is then read from
     * lastVideoPath.
     */
    @Override
    protected void onRecordingFinished() {
        savingProgress.setVisibility(View.GONE);

        recordStopTime = SystemClock.uptimeMillis();
        lastVideoPath = outputFilePath;

        deleteEmptyVideo();

        recordingTimeText.setVisibility(View.GONE);

        // Only registered when storage was sufficient and the file was kept. Otherwise the
        // recorder wrote to /dev/null or the empty file was deleted.
        if (storageState == STORAGE_SUFFICIENT && outputFilePath != null)
            registerVideoInMediaStore();

        outputFilePath = null;
        outputFileDescriptor = null;
        saveVideoThumbnail();
        refreshLastVideoThumbnail();
        resetStopTimer();
        setViewMode(VIEW_NORMAL);
    }

    /**
     * File.length returns 0 for a missing file too, so a file that was never written is handled
     * the same way; if the delete fails, the path stays set.
     */
    protected void deleteEmptyVideo() {
        if (outputFilePath != null) {
            File outFile = new File(outputFilePath);
            long outFileLength = outFile.length();
            if (outFileLength == 0) {
                boolean result = outFile.delete();
                if (result) {
                    Log.v(TAG, "Empty video file deleted: " + outputFilePath);
                    outputFilePath = null;
                }
            }
        }
    }

    /**
     * The name comes from formatVideoFileName plus the profile's extension, in ImageManager's
     * video directory; the mkdirs result is not checked. Size and duration are added later by
     * registerVideoInMediaStore.
     */
    protected void createOutputFile() {
        long dateTaken = System.currentTimeMillis();
        String title = formatVideoFileName(dateTaken);
        String filename = title + fileExtension;
        String directory = ImageManager.getVideoDirectory();

        // try to create the directory if it doesn't exist
        new File(directory).mkdirs();
        String path = directory + "/" + filename;
        ContentValues values = new ContentValues(8);

        values.put(Video.Media.TITLE, title);
        values.put(Video.Media.DISPLAY_NAME, filename);
        values.put(Video.Media.DATE_TAKEN, Long.valueOf(dateTaken));
        values.put(Video.Media.MIME_TYPE, "video/3gpp");
        values.put(Video.Media.DATA, path);
        outputFilePath = path;
        Log.v(TAG, "Current camera video filename: " + outputFilePath);
        videoValues = values;
    }

    /**
     * videoValues is cleared in every case, so each set of values is used for one insert at most.
     */
    protected void registerVideoInMediaStore() {
        // Don't proceed if an external intent asked us to save the recording to
        // somewhere else.
        if (outputFileDescriptor == null) {
            Uri videoTable = Uri.parse("content://media/external/video/media");
            if (videoValues != null) {
                // Size is read from lastVideoPath and the duration is recordStopTime minus
                // recordStartTime, both set in onRecordingFinished.
                File f = new File(lastVideoPath);
                videoValues.put(Video.Media.SIZE, f.length());
                long duration = recordStopTime - recordStartTime;
                Log.d(TAG, "register the video which's duration is " + duration);
                videoValues.put(Video.Media.DURATION, duration);
            }

            try {
                // Any exception clears both the URI and the path, so saveVideoThumbnail then has
                // no URI to store.
                lastVideoUri = mContentResolver.insert(videoTable, videoValues);
            } catch (Exception e) {
                // We failed to insert into the database. This can happen if
                // the SD card is unmounted.
                lastVideoUri = null;
                lastVideoPath = null;
            } finally {
                Log.v(TAG, "Current video URI: " + lastVideoUri);
            }
        }
        videoValues = null;
    }

    protected static final int MSG_HIDE_REC_TXT = 3;

    /**
     * Reuses camera command 8, also run by onSharedPreferenceChanged for camera setting keys.
     */
    @Override
    protected void resetPreviewState() {
        mCameraCommand = 8;
        runCameraCommand();
    }

    /**
     * Zoom is initialised without parameters under one Compatible flag. The focus mode is dropped
     * when it is not in a non-empty supported list, or always under another flag. The focus
     * rectangle is centred in the frame before the shutter is enabled and the normal view
     * restored.
     */
    @Override
    protected void onCameraOpened() {
        if (Compatible.getInstance().isHtc) {
            mCameraCommand = 8;
            runCameraCommand();
        }

        if (Compatible.getInstance().meizuMode) {
            zoomController.initialize(null);
        } else {
            zoomController.initialize(mParameters);
        }
        mFocusMode = mParameters.getFocusMode();
        List<String> list = mParameters.getSupportedFocusModes();
        if (!isSupported(mFocusMode,
                list) && list != null && list.size() > 0) {
            mFocusMode = null;
        }
        if (Compatible.getInstance().isLenovo3gw) {
            mFocusMode = null;
        }
        FrameLayout frame = (FrameLayout) findViewById(R.id.frame);
        focusRectangle.setPosition(frame.getWidth()/2, frame.getHeight()/2);

        shutterButton.setEnabled(true);
        setViewMode(VIEW_NORMAL);
        updateFocusRect();
    }

    /**
     * The start time is taken before the first timer tick, which reads it; keepScreenOn also
     * cancels the two-minute stop timer.
     */
    @Override
    protected void onRecordingStart() {
        setViewMode(VIEW_RECORDING);
        recordStartTime = SystemClock.uptimeMillis();
        recordingTimeText.setText("");
        recordingTimeText.setVisibility(View.VISIBLE);
        updateRecordingTimer();
        keepScreenOn();
    }

    /**
     * Any storage state other than sufficient silently refuses the start; otherwise the space flag
     * is re-armed and the zoom bar hidden before the base class records.
     */
    @Override
    protected void startRecording() {
        if (storageState != STORAGE_SUFFICIENT) {
            Log.v(TAG, "Storage issue, ignore the start request");
            return;
        }
        hasEnoughSpace = true;
        zoomController.setZoomBarVisible(false);
        super.startRecording();
    }

    @Override
    protected void clearFocusRect() {
        if (focusRectangle != null)
            focusRectangle.clear();
    }

    @Override
    protected boolean isVideoMode() {
        return true;
    }

    /**
     * States 1 and 2 show focusing, 3 focused, 4 failed; state 5 leaves the rectangle as it is and
     * any other state clears it.
     */
    @Override
    protected void updateFocusRect() {
    	if (focusRectangle != null) {
    		if (mCameraState == 1 || mCameraState == 2) {
              focusRectangle.showFocusing();
          } else if (mCameraState == 3) {
              focusRectangle.showFocused();
          } else if (mCameraState == 4) {
              focusRectangle.showFocusFailed();
          } else if (mCameraState != 5) {
              focusRectangle.clear();
          }
    	}
    }

    /**
     * maxZoom is zeroed so getZoomScale returns -1 until the controller is set up again; the
     * profile is rebuilt for the newly preferred camera before the base opens it.
     */
    @Override
    protected void switchCameraOpenNew() {
        zoomController.maxZoom = 0;
        mCameraId = SettingsUtils.readPreferredCameraId(this.mPreferences);
        Log.d(TAG, "switchCameraOpenNew to mCameraId=" + mCameraId);
        mPreferences.setLocalId(this, mCameraId);
        SettingsUtils.upgradeLocalPreferences(mPreferences.getLocalPreferences());
        readIntentExtras();

        super.switchCameraOpenNew();
    }

    @Override
    protected String formatVideoFileName(long time) {
        Date date = new Date(time);
        // Locale.US keeps the digits in file names ASCII whatever the device locale; a new
        // formatter is built on every call.
        SimpleDateFormat mDateFormat = new SimpleDateFormat(getString(R.string.video_file_name_format), Locale.US);
        return mDateFormat.format(date);
    }

    @Override
    protected float getZoomScale() {
        // Returns -1 when there is no controller or its maximum zoom is not positive.
        return (zoomController != null && zoomController.maxZoom > 0) ? getCurrentZoom() / zoomController.maxZoom
                : -1f;
    }

    /**
     * Acts only while a recording could start and state 4 is set.
     */
    @Override
    protected void beginZoomOut() {
        if (zoomController != null && canStartRecording()
                && SystemFeatures.isState(4)) {
            zoomController.zoomIn();
        }
    }

    /**
     * Same guard as beginZoomOut.
     */
    @Override
    protected void beginZoomIn() {
        if (zoomController != null && canStartRecording()
                && SystemFeatures.isState(4)) {
            zoomController.zoomOut();
        }
    }

    /**
     * Builds the preference group only once per CameraManager and then posts
     * MSG_PREFERENCES_LOADED.
     */
    @Override
    protected void initPreferences() {

        if (mPreferences.preferenceGroup == null) {
            mPreferences.settings = new SettingsUtils(this, mParameters);
            mPreferences.preferenceGroup = mPreferences.settings.getPreferenceGroup(R.xml.video_preferences);
            mHandler.sendEmptyMessage(MSG_PREFERENCES_LOADED);
        }
    }

    @Override
    public void onCameraIdle(){}

    /**
     * Each adapter that exists is refreshed and invalidated, so its grid redraws.
     */
    public void refreshNavAdapters(int location,int refreshType) {
        if (navAdapter1 != null) {
            navAdapter1.refresh(
                    location, refreshType,true);
            navAdapter1.notifyDataSetInvalidated();
        }
        if (navAdapter2 != null) {
            navAdapter2.refresh(
                    location, refreshType,true);
            navAdapter2.notifyDataSetInvalidated();
        }
        if (modeSelectAdapter != null) {
            modeSelectAdapter.refresh(
                    location, refreshType, true);
            modeSelectAdapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Calls the base frame-size logic directly, skipping the zoom, profile and aspect-ratio steps
     * of this class's override.
     */
    protected boolean superApplyVideoFrameSize() {
        return super.applyVideoFrameSize();
    }

    /**
     * Fills the static RecorderParams fields that the base recorder setup reads. When storage is
     * not sufficient no file is created and output goes to /dev/null; onRecordingFinished then
     * skips registration.
     */
    @Override
    protected void prepareRecorderParams() {
        Log.v(TAG, "prepareRecorderParm");

        long maxFileSize = 0;
        RecorderParams.profile = profile;
        RecorderParams.maxDuration = maxDurationMs;

        if (storageState != STORAGE_SUFFICIENT) {
            RecorderParams.outputFile = "/dev/null";
        } else {
            createOutputFile();
            RecorderParams.outputFile = outputFilePath;
        }
        RecorderParams.surface = PreviewSurface.getSurface();
        // maxFileSize is still 0 here, so the size limit is always the free space minus
        // PIXEL_RESERVED.
        long maxFileSizeLimit = getAvailableStorage() - PIXEL_RESERVED;
        //If the maxFileSize  is not 0 and between 0 and amount  of storage ,use maxFileSize
        if (maxFileSize <=0||maxFileSize>=maxFileSizeLimit) {
            maxFileSize = maxFileSizeLimit;
        }
        RecorderParams.maxFileSize = maxFileSize;
        String audioSwitchOff = mPreferences.getString(
                "pref_video_mute_key",
                getResources().getString(R.string.pref_video_mute_default));
        // recordAudio is true when the mute preference equals "off", ignoring case.
        RecorderParams.recordAudio = audioSwitchOff
                .equalsIgnoreCase("off");
        RecorderParams.orientationHint = CameraUtils.getOrientationHint(mOrientation, mCameraId);
    }
}
