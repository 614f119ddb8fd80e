/*
 * Runs a QR-code scanning mode on top of the panorama camera module: it hides the panorama and
 * capture controls, opens the barcode CameraManager on the camera, and drives a
 * QRCodeModuleHandler that asks for preview frames and reports decoded results back through
 * handleDecode. Each frame is passed on only when the decoder has registered a handler through
 * setDecodeHandlerAndMsgId, and that handler is used for a single frame. handleDecode parses the
 * ZXing result, fills a result panel whose two buttons share one touch listener chosen by result
 * type, and stops the scan line. Tapping the empty area or pressing back hides the panel and
 * restarts decoding. Images picked from the gallery are decoded directly with a MultiFormatReader
 * and go through the same handleDecode path.
 */
package com.ixvovo.ucam.modules;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.HackZXingResultParser;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.common.HybridBinarizer;
import com.ixtanex.selfportrait.util.ToastUtil;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.compatible.params.PictureSize;
import com.ixvovo.ucam.compatible.params.PreviewSize;
import com.ixvovo.ucam.modules.qrcode.encode.ResultHandler;
import com.ixvovo.ucam.modules.qrcodenew.CameraManager;
import com.ixvovo.ucam.modules.qrcodenew.QRCodeModuleHandler;
import com.ixvovo.ucam.modules.qrcodenew.ViewfinderView;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.ui.PreviewGestures;
import com.ixvovo.ucam.utils.AppUtils;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucomm.stat.StatApi;
import com.ixvovo.ugallery.CollageSingleImagePicker;
import com.ixvovo.ucam.common.ImageGallery;
import com.ixtanex.selfportrait.util.BitmapUtil;
import com.ixvovo.uphoto.ImageEditControlActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Scanning module built by extending PanoramaModule, reusing its camera lifecycle while turning
 * off panorama-specific widgets and behaviour.
 */
public class QRCodeModule extends PanoramaModule {
  /**
   * Typed results kept from the last decode of the matching type; the touch listeners read them
   * when a button is released.
   */
  private AddressBookParsedResult mAddressResult;
  private EmailAddressParsedResult mEmailAddressResult;
  private URIParsedResult mUriResult;
  protected ViewfinderView mViewfinderView = null;
  protected RelativeLayout mRlShortCut = null;
  protected RelativeLayout mRlResult = null;
  protected RelativeLayout mRlEmpty  = null;
  protected RelativeLayout mRlGuide  = null;
  protected TextView       mTvShortCut = null;
  protected TextView       mTvResultTitle = null;
  protected TextView       mTvResultMessage = null;
  protected Button         mBtnResultClip = null;
  protected Button         mBtnResultJump = null;
  /**
   * Request code passed to the image picker for choosing a picture to decode.
   */
  public static final int ERWEIMA_SINGLE_PICKER = 50;
  /**
   * Both stay null after onResumeAfterSuper; they are handed to the QRCodeModuleHandler
   * constructor, and characterSet is only added as a hint in decodePic when non-null.
   */
  private Vector<BarcodeFormat> decodeFormats = null;
  private String characterSet = null;
  private QRCodeModuleHandler mQRHandler = null;
  /**
   * One-shot target for the next preview frame, set by setDecodeHandlerAndMsgId and cleared after
   * a single frame is sent.
   */
  private Handler mQRCodeDecodeHandler = null;
  private int mMsgDecodeId;
  /**
   * False when the ringer is not in normal mode or when the media player could not be prepared;
   * playBeepSound then does nothing.
   */
  private boolean playBeep;
  private MediaPlayer mediaPlayer;
  private static final float BEEP_VOLUME = 0.10f;
  /**
   * Rewinds the beep after it finishes so the next start() plays it from the beginning.
   */
  private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mediaPlayer) {
          mediaPlayer.seekTo(0);
      }
  };
  /**
   * Charset-adjusted text of a plain-text result, kept for the SMS share action of
   * TextOnClickListener.
   */
  private String mqrContentStr;
  private ResultHandler mResultHandler = null;
  private Animation mFadeInFromBottom = null;
  public static final String TAG = "QRCodeModule";
  /**
   * Preference key in the preferences file named by TAG; it defaults to true, so the guide shows
   * until it is dismissed once.
   */
  public static final String GUDIE = "QRCodeGuide141128";
  static {
    // Runs once when the class loads, before any result in this class is parsed.
    HackZXingResultParser.hack();
  }

  /**
   * Default module uses the QR code id; the protected constructor lets a subclass reuse this
   * behaviour under another id.
   */
  QRCodeModule() {
    super(MODULE_QRCODE);
  }

  protected QRCodeModule(int id) {
    super(id);
  }

  @Override
  public String getName() {
    return "QRCode";
  }
  @SuppressLint("NewApi")
  @Override
  protected void initializeModuleControls() {
    // Superclass controls are built first, then the panorama-specific parts are hidden or
    // disabled.
    super.initializeModuleControls();
    
    mPreviewFrameLayout.setOnSizeChangedListener(null);
    mActivity.mSwitcherButton.setVisibility(View.VISIBLE);
    mPanoramaHoriLineView.setVisibility(View.GONE);
    mShutterButton.setVisibility(View.INVISIBLE);
    mActivity.setmNeedGestureDetector(false);
    mThumbnailView.setEnabled(false);
    mThumbnailViewSub.setEnabled(false);
    mRootView.findViewById(R.id.review_thumbnail_layout).setEnabled(false);
    // View.setAlpha exists from API 11, so older devices keep the disabled thumbnails at full
    // opacity.
    if (Build.VERSION.SDK_INT >= 11) {
      mThumbnailView.setAlpha(0.3f);
      mThumbnailViewSub.setAlpha(0.3f);
      mRootView.findViewById(R.id.review_thumbnail_layout).setAlpha(0.3f);
    }
    mThumbnailViewSub.setOnClickListener(null);
    mRootView.findViewById(R.id.review_thumbnail_layout)
    .setOnClickListener(null);
    mBtnSettingView.setImageResource(R.drawable.qrcode_photo_selector);
    // init barcode view
    CameraManager.init(mActivity.getApplicationContext());
    mViewfinderView = (ViewfinderView) mActivity.findViewById(R.id.capture_viewfinder);
    
    mRlShortCut = (RelativeLayout) mRootView.findViewById(R.id.qrcode_shortcut_layout);
    mTvShortCut = (TextView)mRootView.findViewById(R.id.qrcode_shortcut_textview);
    // The shortcut banner is hidden once the flag below has been stored as true, so it appears
    // only until a shortcut has been added.
    final Boolean isErwemaShortcut = mActivity.getSharedPreferences("CameraActivity",
        Activity.MODE_PRIVATE).getBoolean("IsErweimaShortcut", false);
    if (isErwemaShortcut) {
      mRlShortCut.setVisibility(View.INVISIBLE);
    } else {
      mRlShortCut.setVisibility(View.VISIBLE);
    }
    // Adds the home-screen shortcut, shows the finished text and persists the flag so the banner
    // stays hidden on later visits.
    mTvShortCut.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CommentUtils.addErweimaShortcut(mActivity.getResources().getString(R.string.erweima_shortcut_name));
        mTvShortCut.setBackgroundColor(mActivity.getResources().getColor(R.color.color_shortcut_click));
        mTvShortCut.setText(R.string.erweima_shortcut_add_finish);
        SharedPreferences mySharedPreferences =
            mActivity.getSharedPreferences("CameraActivity", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("IsErweimaShortcut", true);
        editor.commit();
      }    
    });
    // Only recolours the shortcut text while pressed; returning true makes the layout consume
    // every touch event it receives.
    mRlShortCut.setOnTouchListener(new View.OnTouchListener(){
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
          case MotionEvent.ACTION_MOVE:
            mTvShortCut.setBackgroundColor(mActivity.getResources()
                .getColor(R.color.color_shortcut_pressed));
            break;
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
            mTvShortCut.setBackgroundColor(mActivity.getResources().
                getColor(R.color.color_select_green));
            break;
        }
        return true;
      }
    });
    
    mRlResult =  (RelativeLayout)mRootView.findViewById(R.id.qrcode_result_layout);
    mRlEmpty = (RelativeLayout)mRootView.findViewById(R.id.rl_qrcode_emptyarea_layout);
    mTvResultTitle = (TextView)mRootView.findViewById(R.id.edittext_dialog_titletext);
    mTvResultMessage = (TextView)mRootView.findViewById(R.id.dialog_text_alert_context);
    mBtnResultClip = (Button)mRootView.findViewById(R.id.qrcode_copy_content_button);
    mBtnResultJump = (Button)mRootView.findViewById(R.id.qrcode_add_contact_button);
    mRlEmpty.setOnClickListener(this);
    // The guide overlay is found in the activity rather than the module root, and its click
    // listeners are only attached when it will be shown.
    mRlGuide = (RelativeLayout)mActivity.findViewById(R.id.qrcode_guide_layout);
    SharedPreferences preferences = mActivity.getSharedPreferences(TAG,
        Activity.MODE_PRIVATE);
    boolean shouldShowQRScanGuide = preferences.getBoolean(GUDIE, true);    
    if(shouldShowQRScanGuide){
      mRlGuide.setVisibility(View.VISIBLE);
      mRlGuide.findViewById(R.id.qrcode_top_setting_button).setOnClickListener(this);
      mRlGuide.findViewById(R.id.qrcode_top_setting_button_circle).setOnClickListener(this);
      mRlGuide.setOnClickListener(this);
    }
    
  }
  
  @Override
  public void init(CameraActivity activity, ViewGroup parent) {
    super.init(activity, parent);
    // Clears the sensor manager's listener once the superclass has finished initialising.
    mSensorManager.setListener(null);

  }

  @Override
  public void uninit() {
    // The decoder is stopped and its thread joined before the viewfinder is stopped and hidden,
    // then the inherited panorama widgets and queued main-handler messages are reset.
    super.uninit();    
    if (mQRHandler != null) {
      mQRHandler.stopDecodeMark();
      mQRHandler.quitSynchronously();
    }
    mViewfinderView.stop();
    mViewfinderView.setVisibility(View.GONE);
    
    mSensorManager.unRegisterSensor(0);
    mPanoramaProgressBar.setPanoramaState(0);
    mPanoramaProgressBar.clear();
    mPanoramaHoriLineView.clear();
    mMainHandler.removeMessages(1);
    mMainHandler.removeMessages(2);
    mMainHandler.removeMessages(3);
    mMainHandler.removeMessages(4);
    mMainHandler.removeMessages(5);
    mMainHandler.removeMessages(6);
  }
  

  @Override
  public void changePanoramaControl(int mode) {
    // do nothing on qr code module
  }
  @Override
  public void onVisible(int visibility) {
    super.onVisible(visibility);
    // Re-hides the horizon line after the superclass visibility handling may have shown it.
    mPanoramaHoriLineView.setVisibility(View.GONE);
  }
  @Override
  protected void addTouchReceivers(PreviewGestures gestures) {
    // The shortcut, result and guide layouts are registered so the gesture layer passes their
    // touches to them; each is skipped while still null.
    super.addTouchReceivers(gestures);
    if(mRlShortCut != null){
      gestures.addTouchReceiver(mRlShortCut);
    }
    if(mRlResult != null){
      gestures.addTouchReceiver(mRlResult);
    }
    if(mRlGuide != null){
      gestures.addTouchReceiver(mRlGuide);
    }
  }
  
  @Override
  protected void onPreviewCallback(byte[] data) {
    // Frames arriving while no decoder handler is registered are not decoded; the buffer is still
    // returned to the camera below.
    if (mQRCodeDecodeHandler != null) {
      Point cameraResolution = CameraManager.get().getCameraResolution();
      // If the preview size changed since the CameraManager was set up, it is re-initialised from
      // the current camera so the decoder gets the real frame size.
      if (cameraResolution.x != mPreviewWidth || cameraResolution.y != mPreviewHeight) {
        cameraResolution = CameraManager.get().reInit(mCameraDevice.getCamera());
      }
      // The frame travels as arg1 = width, arg2 = height and obj = the raw preview bytes.
      Message message = mQRCodeDecodeHandler.obtainMessage(mMsgDecodeId, 
          cameraResolution.x, cameraResolution.y, data);
      message.sendToTarget();
      // Dropping the handler limits decoding to one frame per registration; the decoder must call
      // setDecodeHandlerAndMsgId again to receive another.
      mQRCodeDecodeHandler = null;
    }
    // Re-queues a preview buffer on every callback, whether or not the frame was sent for
    // decoding.
    addPreviewBuffer();
  }
  @Override
  public void onResumeAfterSuper() {
    // Resets decode settings and decides on the beep before the superclass resume, so the media
    // player is ready before scanning starts.
    decodeFormats = null;
    characterSet = null;
    playBeep = true;
    AudioManager audioService = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
    if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
      playBeep = false;
    }
    initBeepSound();
    super.onResumeAfterSuper();
  }
  public ViewfinderView getViewfinderView() {
    return mViewfinderView;
  }
  public void drawViewfinder() {
    // Makes the viewfinder visible again if an earlier uninit or onDestroy hid it, then redraws
    // it.
    if (mViewfinderView.getVisibility() != View.VISIBLE) {
      mViewfinderView.setVisibility(View.VISIBLE);
    }
    mViewfinderView.drawViewfinder();
  }
  @Override
  public void initPreference(CameraSettings group, PreferenceGroup preferenceGroup) {
    super.initPreference(group, preferenceGroup);
  }

  @Override
  protected void initializeAfterCameraOpen() {
    // An IOException from opening the driver is only printed, and setup continues with the handler
    // and zoom steps.
    try {
      CameraManager.get().openDriver(mCameraDevice.getCamera());
    } catch (IOException e) {
      e.printStackTrace();
    }
    // The handler is created once per module instance and reused across camera reopenings, each
    // time restarting preview and decoding.
    if (mQRHandler == null) {
      mQRHandler = new QRCodeModuleHandler(this, decodeFormats, characterSet);
    }
    if (mQRHandler != null) {
      mQRHandler.restartPreviewAndDecode();
    }
    super.initializeAfterCameraOpen();
    // Runs after the superclass setup so the focus UI and zoom it configures can be hidden and
    // reset for scanning.
    if (mFocusRenderer != null) {
      mFocusRenderer.setmHideFocusUI(true);
    }
    if (mGestures != null) {
      mGestures.setEmptyZoom();
    }
    panoramaResetZoom();
  }
  private void initBeepSound() {
    // Builds the player only once and only when beeping is allowed; any failure leaves mediaPlayer
    // null, which playBeepSound treats as no beep.
    if (playBeep && mediaPlayer == null) {
        try {
            // Play the beep on the music stream.
            mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = mActivity.getResources().openRawResourceFd(
                    R.raw.beep);
            mediaPlayer.setDataSource(file.getFileDescriptor(),
                    file.getStartOffset(), file.getLength());
            // The descriptor is closed right after setDataSource has taken its offset and length.
            file.close();
            // Plays at a tenth of the music stream volume set above.
            mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
            mediaPlayer.prepare();
        } catch (Throwable e) {
            Log.e(TAG,"Fail init Media player");
            mediaPlayer = null;
        }
    }
  }

  /**
   * Returned as a plain Handler for code that posts decode results and frame requests to it.
   */
  public Handler getQRCodeModuleHandler() {
    return mQRHandler;
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      // Either guide button hides the guide and stores that it was seen, then falls through to the
      // settings-button case and opens the gallery picker.
      case R.id.qrcode_top_setting_button:
      case R.id.qrcode_top_setting_button_circle:
        mRlGuide.setVisibility(View.GONE);
        setGuideSharedPreferences();
      case R.id.top_setting_button:
        StatApi.onEvent(mActivity, "capturepage_event", 
          "qrcode_gallery_capturepage_p");
        ImageGallery.showImagePicker(mActivity, CollageSingleImagePicker.class,
            ERWEIMA_SINGLE_PICKER, 1, "uphoto");
        break;
      case R.id.qrcode_guide_layout:
        mRlGuide.setVisibility(View.GONE);
        setGuideSharedPreferences();
        break;
      // A tap on the empty area only matters while a result is shown: scanning restarts before the
      // panel is hidden.
      case R.id.rl_qrcode_emptyarea_layout:
        if(mRlResult != null && mRlResult.getVisibility() == View.VISIBLE){
          startPreviewDecode();
          mRlResult.setVisibility(View.GONE);
        }
        break;
      default:
        super.onClick(view);
        break;
    }
    
  }
  
  private void setGuideSharedPreferences() {
    // Persists the dismissal so initializeModuleControls no longer shows the guide.
    SharedPreferences pref = mActivity.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean(GUDIE, false);
    editor.commit();
  }
  @Override
  public boolean onBackPressed() {
    boolean ret = true;
    if(mRlResult != null && mRlResult.getVisibility() == View.VISIBLE){
      startPreviewDecode();
      mRlResult.setVisibility(View.GONE);
    } else {
      ret = super.onBackPressed();
    }
    
    return ret;
  }
  @Override
  public boolean onSingleTapUp(View view, int x, int y) {
    return true;
  }
  void playBeepSound() {
    if (playBeep && mediaPlayer != null) {
        mediaPlayer.start();
    }
  }
  /**
   * The barcode bitmap argument is not read; decodePic passes null for it.
   */
  public void handleDecode(Result obj, Bitmap barcode) {
    String resultString = obj.getText();
    playBeepSound();
    // The parsed type chooses the title, the label of the second button and which listener both
    // buttons get; anything other than contact, email or URI is shown as text.
    ParsedResult result = ResultParser.parseResult(obj);
    mResultHandler = new ResultHandler(mActivity, result);
    switch (result.getType()) {
      case ADDRESSBOOK:
        mAddressResult = (AddressBookParsedResult) result;
        // The message comes from ResultHandler.getDisplayContents for these types, while the
        // default branch shows the raw text passed through parseStrCharset.
        String htmlContenString = mResultHandler.getDisplayContents().toString();
        mTvResultTitle.setText(R.string.qrcode_process_Contact);
        mTvResultMessage.setText(htmlContenString);
        mBtnResultJump.setText(mActivity.getString(R.string.qrcode_add_contact));
        setOnClickListenerForButtons(new ContactOnClickListener());
        break;
      case EMAIL_ADDRESS:
        mEmailAddressResult = (EmailAddressParsedResult) result;
        String emailHtmlContenString =  mResultHandler.getDisplayContents().toString();
        mTvResultTitle.setText(R.string.qrcode_process_Email);
        mTvResultMessage.setText(emailHtmlContenString);
        mBtnResultJump.setText(mActivity.getString(R.string.qrcode_add_contact));
        setOnClickListenerForButtons(new EmailOnClickListener());
        break;
      case URI:
        mUriResult = (URIParsedResult) result;
        String uriContentString = mResultHandler.getDisplayContents().toString();
        mTvResultTitle.setText(R.string.qrcode_process_URL);
        mTvResultMessage.setText(uriContentString);
        mBtnResultJump.setText(mActivity.getString(R.string.qrcode_open_browser));
        setOnClickListenerForButtons(new URIOnClickListener());
        break;
      default:
        mqrContentStr = ResultHandler.parseStrCharset(obj.getText());
        mTvResultMessage.setText(mqrContentStr);
        mTvResultTitle.setText(R.string.qrcode_process_Text);
        mBtnResultJump.setText(mActivity.getString(R.string.qrcode_forward_msg));
        setOnClickListenerForButtons(new TextOnClickListener());
    }
    // Hides the scanning line while the result is on screen; startPreviewDecode turns it back on.
    if (mViewfinderView != null) {
      mViewfinderView.setmShouldshowLine(false); 
    }
    mRlResult.setVisibility(View.VISIBLE);
    // The slide-in animation is built on first use and reused for later results.
    if (mFadeInFromBottom == null) {
      mFadeInFromBottom = ImageEditControlActivity.createTranslateAnimation(mActivity,
        0, 0, 1, 0, 400);
    }
    mRlResult.startAnimation(mFadeInFromBottom);
  }
  
  /**
   * Stops decoding without hiding the viewfinder; used after a picked picture is decoded so live
   * frames don't replace its result.
   */
  public void stopPreviewDecode() {
    if (mQRHandler != null) {
      mQRHandler.stopDecodeMark();
    }
    if (mViewfinderView != null) {
      mViewfinderView.setmShouldshowLine(false); 
    }
  }
  public void startPreviewDecode() {
    if (mQRHandler != null) {
      // Marks decoding active before restarting preview and decode.
      mQRHandler.startDecodeMark();
      mQRHandler.restartPreviewAndDecode();
    }
    mViewfinderView.setmShouldshowLine(true);
  }
  private void clip() {
    ClipboardManager clip = (ClipboardManager) mActivity
    .getSystemService(Context.CLIPBOARD_SERVICE);
    // Copies the text currently shown in the result panel, not the raw barcode text.
    clip.setText(mTvResultMessage.getText().toString());
    ToastUtil.showShortToast(mActivity, R.string.qrcode_text_copy_toast);
  }
  
  /**
   * Both buttons share one listener, which tells them apart by view id.
   */
  private void setOnClickListenerForButtons(View.OnTouchListener l) {
    mBtnResultClip.setOnTouchListener(l);
    mBtnResultJump.setOnTouchListener(l);
  }
  
  /**
   * Called to ask for the next preview frame; onPreviewCallback sends that frame to handler with
   * message id `id` and then clears the handler.
   */
  public void setDecodeHandlerAndMsgId(Handler handler, int id) {
    mQRCodeDecodeHandler = handler;
    mMsgDecodeId = id;
  }
  
  private Result decodePic(Uri fileUri) {
    Result resultUri  = null;
    com.google.zxing.Result rawResult = null;
    // A character-set hint is added only when characterSet is set; otherwise the reader runs with
    // an empty hint map.
    Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
    if (characterSet != null) {
      hints.put(DecodeHintType.CHARACTER_SET, characterSet);
    }
    // Loads the picked image with size arguments of 640 by 640; a null bitmap makes the method
    // return null.
    Bitmap bitmap = BitmapUtil.getBitmap(fileUri, AppUtils.mContext,
        640, 640);
    
    RGBLuminanceSource lRGBLuminanceSource;
    if (null == bitmap ) {
      return resultUri;
    } else {
      int[] pixels;
      int lWidth = bitmap.getWidth();
      int lHeight = bitmap.getHeight();
      // One ARGB int per pixel in row-major order, e.g. a 640x480 bitmap gives 307200 entries.
      int lSize = lWidth * lHeight;
      pixels = new int[lSize];
      bitmap.getPixels(pixels, 0, lWidth, 0, 0, lWidth, lHeight);
      lRGBLuminanceSource = new RGBLuminanceSource(lWidth, lHeight, pixels);
      BinaryBitmap lBinaryBitmap = new BinaryBitmap(new HybridBinarizer(lRGBLuminanceSource));
      // NotFoundException is the exception MultiFormatReader.decode declares; it leaves rawResult
      // null, so the method returns null.
      try {
        rawResult = new MultiFormatReader().decode(lBinaryBitmap,hints);
      } catch (NotFoundException e) {
        e.printStackTrace();
      }
      if (null == rawResult) {
        return resultUri;
      }
      resultUri = rawResult;
    }
    return resultUri;
  }
  
  @Override
  public void decodePic(Intent data) {
    // Only the first Uri in the picker's array is decoded.
    Parcelable[] datas = data.getParcelableArrayExtra("Extra.Image.Uris");
    Uri uri = (Uri) datas[0];
    Result result = decodePic(uri);
    // A failed decode only shows a toast; a success shows the result panel and then stops live
    // decoding.
    if (result == null) {
      String failString = mActivity.getResources().getString(R.string.erweima_decodepic_fail);
      Toast.makeText(mActivity, failString, Toast.LENGTH_SHORT).show();
    } else {
      handleDecode(result, null);
      stopPreviewDecode();
    }
    // The superclass handling runs in both cases.
    super.decodePic(data);
  }
  
  @Override
  public void onViewClick(View v) {
    super.onViewClick(v);
  }
  
  /**
   * Set the picture size to the first supported one, 16:9 on 16:9 screens
   */
  @Override
  protected void setPictureSize() {
    // Compares exact float quotients, e.g. 1080x1920 gives 120.0 on both sides and selects the
    // 16:9 list; sizes that don't divide evenly take the general list. Each branch takes the first
    // entry and assumes the list is non-empty.
    if ((UiUtils.screenWidth() / 9.0f) == (UiUtils.screenHeight() / 16.0f)) {
      List<ResolutionSize> pictureSizes = PictureSize.instance(mCameraId).getSupported169(mInitialParams);
      PictureSize.instance(mCameraId).set(mParameters, pictureSizes.get(0));
    } else {
      List<ResolutionSize> pictureSizes = PictureSize.instance(mCameraId).getSupported(mInitialParams);
      PictureSize.instance(mCameraId).set(mParameters, pictureSizes.get(0));
    }
    
  }

  @Override
  protected void setPreviewSize() {
    // Without a current picture size the preview size is left unchanged.
    ResolutionSize picSize = PictureSize.instance(mCameraId).get(mParameters);
    if (picSize != null) {
      //save picture size
      mPictureWidth = picSize.width;
      mPictureHeight = picSize.height;
      // Pick a preview size matching the picture's aspect ratio.
      List<ResolutionSize> sizes = PreviewSize.instance(mCameraId).getSupported(mParameters);
      // Picks the preview size closest to the picture's aspect ratio, e.g. a 4:3 picture of
      // 1600x1200 asks for a ratio of 1.333.
      ResolutionSize optimalSize = UiUtils.getOptimalPreviewSize(mActivity,
          sizes,(double) picSize.width / picSize.height);
        // Specific device models override the computed size with fixed values for certain picture
        // sizes, e.g. on the SH_06E model a 1920x1080 picture gets a 1280x720 preview.
        if (Models.isLaJiaoPepper() && mPictureWidth == 4224 && mPictureHeight == 3000) {
            optimalSize = new ResolutionSize(1280, 960);
        }
        // This override is skipped when the module id is MODULE_SCENERY.
        if ("KFTT".equals(Models.getModel()) && getId() != MODULE_SCENERY) {
            if (mPictureWidth == 160 && mPictureHeight == 120) {
                optimalSize = new ResolutionSize(176, 144);
            } else if (mPictureWidth == 320 && mPictureHeight == 240) {
                optimalSize = new ResolutionSize(720, 480);
            } else if (mPictureWidth == 640 && mPictureHeight == 480) {
                optimalSize = new ResolutionSize(720, 480);
            } else if (mPictureWidth == 1024 && mPictureHeight == 768) {
                optimalSize = new ResolutionSize(1280, 720);
            }
        }
        if ("SH_06E".equals(Models.getModel())) {
            if (mPictureWidth == 1920 && mPictureHeight == 1080) {
                optimalSize = new ResolutionSize(1280, 720);
            } else if (mPictureWidth == 1440 && mPictureHeight == 1080) {
                optimalSize = new ResolutionSize(960, 720);
            }
            if (mPictureWidth == 3840 && mPictureHeight == 2160) {
                optimalSize = new ResolutionSize(1280, 720);
            }
        }
      ResolutionSize currentSize = PreviewSize.instance(mCameraId).get(mParameters);
      // Nothing is applied unless a size was chosen, the current size is known and the camera is
      // open.
      if (optimalSize != null && currentSize != null && mCameraDevice != null) {
        // Do nothing if same preview size, or set preview size
        if (currentSize.width == optimalSize.width && currentSize.height == optimalSize.height) {
          mPreviewWidth = currentSize.width;
          mPreviewHeight = currentSize.height;
        } else {
          mParameters.setPreviewSize(optimalSize.width, optimalSize.height);
          mPreviewWidth = optimalSize.width;
          mPreviewHeight = optimalSize.height;

          mCameraDevice.setParameters(mParameters);
          // Read the parameters back from the device
          Camera.Parameters params = mCameraDevice.getParameters();
          if (params != null) {
            mParameters = params;
          } else {
            LogUtils.error(TAG, "Get null Parameters");
          }
        }
        LogUtils.debug(TAG, "Preview size is " + optimalSize.width + "x" + optimalSize.height);
      }
    }
  }
  @Override
  public void onDestroy() {
    if (mQRHandler != null) {
      mQRHandler.stopDecodeMark();
      mQRHandler.quitSynchronously();
    }
    mViewfinderView.stop();
    mViewfinderView.setVisibility(View.GONE);
    
    mSensorManager.unRegisterSensor(0);
    mPanoramaProgressBar.setPanoramaState(0);
    mPanoramaProgressBar.clear();
    mPanoramaHoriLineView.clear();
    mMainHandler.removeMessages(1);
    mMainHandler.removeMessages(2);
    mMainHandler.removeMessages(3);
    mMainHandler.removeMessages(4);
    mMainHandler.removeMessages(5);
    mMainHandler.removeMessages(6);
    // After this point the listeners and handlers in this class can no longer use mActivity.
    mActivity = null;
    super.onDestroy();
  }
  /**
   * Colours a button as pressed on down and move and restores green on release; returning true
   * consumes every event, so the release is where actions run.
   */
  class EmailOnClickListener implements View.OnTouchListener{

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
          case MotionEvent.ACTION_MOVE:
            if(id == R.id.qrcode_copy_content_button){
              mBtnResultClip.setBackgroundColor(mActivity.getResources().getColor(
                  R.color.color_shortcut_pressed));
            }
            if(id == R.id.qrcode_add_contact_button){
              mBtnResultJump.setBackgroundColor(mActivity.getResources().getColor(
                  R.color.color_shortcut_pressed));
            }
            break;
          case MotionEvent.ACTION_UP:
            if(id == R.id.qrcode_copy_content_button){
              clip();
              mBtnResultClip.setBackgroundColor(mActivity.getResources().
                  getColor(R.color.color_select_green));
            }
            // Adds a contact holding just the single scanned address, passing null for the second
            // argument.
            if(id == R.id.qrcode_add_contact_button && mEmailAddressResult != null){
              String[] addresses = new String[]{mEmailAddressResult.getEmailAddress()};
              mResultHandler.addEmailOnlyContact(addresses, null);
              mBtnResultJump.setBackgroundColor(mActivity.getResources().
                  getColor(R.color.color_select_green));
            }
            break;
          case MotionEvent.ACTION_CANCEL:
          default:
            break;
        }
      return true;
    }
    
  }
  /**
   * For plain text the second button passes the charset-adjusted text from handleDecode to
   * ResultHandler.shareBySMS.
   */
  class TextOnClickListener implements View.OnTouchListener{

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
          case MotionEvent.ACTION_MOVE:
            if(id == R.id.qrcode_copy_content_button){
              mBtnResultClip.setBackgroundColor(mActivity.getResources().getColor(
                  R.color.color_shortcut_pressed));
            }
            if(id == R.id.qrcode_add_contact_button){
              mBtnResultJump.setBackgroundColor(mActivity.getResources().getColor(
                  R.color.color_shortcut_pressed));
            }
            break;
          case MotionEvent.ACTION_UP:
            if(id == R.id.qrcode_copy_content_button){
              clip();
              mBtnResultClip.setBackgroundColor(mActivity.getResources().
                  getColor(R.color.color_select_green));
            }
            if(id == R.id.qrcode_add_contact_button){
              mResultHandler.shareBySMS(mqrContentStr);
              mBtnResultJump.setBackgroundColor(mActivity.getResources().
                  getColor(R.color.color_select_green));
            }
            break;
          case MotionEvent.ACTION_CANCEL:
          default:
            break;
        }
      return true;
    }
    
  }
  /**
   * On release of the second button the parsed contact is passed to ResultHandler.addContact.
   */
  class ContactOnClickListener implements View.OnTouchListener{

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
          case MotionEvent.ACTION_MOVE:
            if(id == R.id.qrcode_copy_content_button){
              mBtnResultClip.setBackgroundColor(mActivity.getResources().getColor(
                  R.color.color_shortcut_pressed));
            }
            if(id == R.id.qrcode_add_contact_button){
              mBtnResultJump.setBackgroundColor(mActivity.getResources().getColor(
                  R.color.color_shortcut_pressed));
            }
            break;
          case MotionEvent.ACTION_UP:
            if(id == R.id.qrcode_copy_content_button){
              clip();
              mBtnResultClip.setBackgroundColor(mActivity.getResources().
                  getColor(R.color.color_select_green));
            }
            if(id == R.id.qrcode_add_contact_button && mAddressResult != null){
              // Only the first postal address and its type are kept, and each becomes null when
              // its array is null or empty.
              String address = (mAddressResult.getAddresses() != null
                  && mAddressResult.getAddresses().length >= 1) ? mAddressResult
                  .getAddresses()[0] : null;
              String addressType = (mAddressResult.getAddressTypes() != null
                  && mAddressResult.getAddressTypes().length >= 1) ? mAddressResult
                  .getAddressTypes()[0] : null;
              mResultHandler.addContact(mAddressResult.getNames(),
                  mAddressResult.getPronunciation(), mAddressResult.getPhoneNumbers(),
                  mAddressResult.getPhoneTypes(), mAddressResult.getEmails(),
                  mAddressResult.getEmailTypes(), mAddressResult.getNote(),
                  mAddressResult.getInstantMessenger(), address, addressType,
                  mAddressResult.getOrg(), mAddressResult.getTitle(),
                  mAddressResult.getURLs() != null ? mAddressResult.getURLs()[0] : null, mAddressResult.getBirthday());
              mBtnResultJump.setBackgroundColor(mActivity.getResources().
                  getColor(R.color.color_select_green));
            }
            break;
          case MotionEvent.ACTION_CANCEL:
          default:
            break;
        }
      return true;
    }
    
  }
  /**
   * On release of the second button the scanned URI is opened through ResultHandler.openURL.
   */
  class URIOnClickListener implements View.OnTouchListener{

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
          case MotionEvent.ACTION_MOVE:
            if(id == R.id.qrcode_copy_content_button){
              mBtnResultClip.setBackgroundColor(mActivity.getResources().getColor(
                  R.color.color_shortcut_pressed));
            }
            if(id == R.id.qrcode_add_contact_button){
              mBtnResultJump.setBackgroundColor(mActivity.getResources().getColor(
                  R.color.color_shortcut_pressed));
            }
            break;
          case MotionEvent.ACTION_UP:
            if(id == R.id.qrcode_copy_content_button){
              clip();
              mBtnResultClip.setBackgroundColor(mActivity.getResources().
                  getColor(R.color.color_select_green));
            }
            if(id == R.id.qrcode_add_contact_button){
              // mUriResult is set by handleDecode in the URI case, which is also the only case
              // that installs this listener.
              String mString = mUriResult.getURI();
              mResultHandler.openURL(mString);
              mBtnResultJump.setBackgroundColor(mActivity.getResources().
                  getColor(R.color.color_select_green));
            }
            break;
          case MotionEvent.ACTION_CANCEL:
          default:
            break;
        }
      return true;
    }
    
  }
    
}
