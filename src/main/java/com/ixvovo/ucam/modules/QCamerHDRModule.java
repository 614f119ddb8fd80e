/*
 * HDR still-capture mode built on the normal photo module: it writes ZSL off and HDR on into the
 * camera parameters and disables effect, remaining-count, burst-hint, touch and flash behaviour.
 * It also strips ZSL, face, burst and flash preferences. On small-memory devices the picture-size
 * choices exclude large sizes. When no picture size is stored, setPictureSize calls
 * initialHDRPictureSize to pick and save one, then reads it back and applies it.
 */
package com.ixvovo.ucam.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.compatible.params.PictureSize;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.ComboPreferences;
import com.ixvovo.ucam.settings.ListPreference;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.variant.QCamera;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Camera module of HDR
 */
public class QCamerHDRModule extends NormalModule {

    private static final String TAG = "QCameraHDRModule";

    public QCamerHDRModule() {
        super(MODULE_QCAMERA_HDR);
    }

    @Override
    protected void updateCameraParameterQCamera() {
        // ZSL is turned off in the same parameter set that enables HDR.
        QCamera.instance().setZSLMode(mParameters, "off");
        QCamera.instance().setHDRMode(mParameters, "on");
    }

    @Override
    protected void initializeModuleControls() {
        super.initializeModuleControls();
        // The listener is cleared as well as hidden, so the button stays inert even if it becomes
        // visible again.
        mEffectButton.setOnClickListener(null);
        mEffectButton.setVisibility(View.GONE);
        mRemainingPicNumTextView.setVisibility(View.GONE);
    }

    @Override
    protected void showBurstHintIfNeeded() {
        // Do not show burst hint for this HDR mode.
    }

    @Override
    protected void updateRemainingPicNum(boolean postUpdate) {
        // Do not show remaining picture number for this HDR mode.
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves every touch event unhandled here.
        return false;
    }

    @Override
    protected void postStartPreview() {
        // The base method is not called; only screen brightness is set after preview starts.
        CommentUtils.setScreenBrightness(mActivity);
    }

    @Override
    protected void updateTopSettingsIcon() {
        // Both top icons are hidden, consistent with the flash preference being removed below.
        mActivity.updateTopSettingsIcon(false, false);
    }

    @Override
    public void initPreference(CameraSettings settings, PreferenceGroup group) {
        super.initPreference(settings, group);
        CameraSettings.removePreference(group, "pref_qcamera_zsl_key");
        CameraSettings.removePreference(group, "sf_pref_camera_face_detect_key");
        CameraSettings.removePreference(group, "sf_pref_face_detect_smile");
        CameraSettings.removePreference(group, "sf_pref_face_detect_blink");
        CameraSettings.removePreference(group, "sf_pref_burst_framecount_key");
        CameraSettings.removePreference(group, "sf_pref_burst_framerate_key");
        CameraSettings.removePreference(group, "pref_camera_flashmode_key");
        // On small-memory devices the list is rebuilt from filterPictureSize; entries and entry
        // values are filled at the same index, so position i in each describes the same size.
        if (CameraSettings.isSmallMemory(mActivity)) {
            ListPreference picSize = group.findPreference("pref_camera_picturesize_key");
            if (picSize != null) {
                ArrayList<ResolutionSize> sizeList = filterPictureSize(picSize);
                String[] entryvalues = new String[sizeList.size()];
                String[] entries = new String[sizeList.size()];
                for (int i = 0; i < sizeList.size(); i++) {
                    ResolutionSize size = sizeList.get(i);
                    entryvalues[i] = size.toString();
                    entries[i] = size.toDisplayString();
                }
                picSize.setEntries(entries);
                picSize.setEntryValues(entryvalues);
            }
        }
    }

    @Override
    protected void updateParametersFlashMode() {
        // Do nothing for default
    }

    @Override
    protected void setPictureSize() {
        // A null value means nothing stored yet. If no size can be chosen because the supported
        // list is null, pictureSize stays null and the parameters keep their size.
        String pictureSize = mPreferences.getString("pref_camera_picturesize_key", null);
        if (pictureSize == null) {
            initialHDRPictureSize(mActivity, mParameters);
            pictureSize = mPreferences.getString("pref_camera_picturesize_key", null);
        }
        if (pictureSize != null) {
            PictureSize.instance(mCameraId).set(mParameters, new ResolutionSize(pictureSize));
        }
    }

    /**
     * Parses each entry value and keeps those that are not large, preserving the original order.
     */
    private ArrayList<ResolutionSize> filterPictureSize(ListPreference picSize) {
        CharSequence[] values = picSize.getEntryValues();
        ArrayList<ResolutionSize> sizeList = new ArrayList<ResolutionSize>();
        for (CharSequence value : values) {
            ResolutionSize size = new ResolutionSize(String.valueOf(value));
            if (!PictureSize.isLargePictureSize(size)) {
                sizeList.add(size);
            }
        }
        return sizeList;
    }

    private void initialHDRPictureSize(Context context, Camera.Parameters parameters) {
        List<ResolutionSize> resolutions = PictureSize.instance(mCameraId).getSupported(parameters);
        if (resolutions != null) {
            // Ratio is height over width of the stored display metrics. For 1920 by 1080 metrics
            // it is 1920/1080 ≈ 1.778, compared against each size's mRatio.
            double screenRatio = (double) PreviewFrameLayout.mMetrics.heightPixels
                    / (double) PreviewFrameLayout.mMetrics.widthPixels;
            String picSizeValue = null;
            Iterator<ResolutionSize> it = resolutions.iterator();
            while (it.hasNext()) {
                ResolutionSize size = it.next();
                if (CameraSettings.isSmallMemory(context) && PictureSize.isLargePictureSize(size)) {
                    continue;
                }
                // The first size within its own getMaxRatioDelta tolerance wins, so the
                // supported-list order decides between close matches.
                if (Math.abs(size.mRatio - screenRatio) < size.getMaxRatioDelta()) {
                    picSizeValue = size.toString();
                    break;
                }
            }
            // With no ratio match, small-memory devices take the first non-large size, and other
            // devices take the first supported entry.
            if (picSizeValue == null) {
                if (CameraSettings.isSmallMemory(context)) {
                    it = resolutions.iterator();
                    while (it.hasNext()) {
                        ResolutionSize size = it.next();
                        if (PictureSize.isLargePictureSize(size)) {
                            continue;
                        }
                        picSizeValue = size.toString();
                        break;
                    }
                } else {
                    picSizeValue = resolutions.get(0).toString();
                }
            }
            LogUtils.debug(TAG, "init picture size = " + picSizeValue);
            // The choice is committed so setPictureSize can read the same key back right after
            // this returns.
            SharedPreferences.Editor editor = ComboPreferences.get(context).edit();
            editor.putString("pref_camera_picturesize_key", picSizeValue);
            editor.commit();
        }
    }
}
