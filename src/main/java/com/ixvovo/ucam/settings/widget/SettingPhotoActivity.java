/*
 * Shows one of two settings screens, chosen by a boolean intent extra, and turns taps on its rows
 * into stored preference changes. Each row is a SettingPhotoItemView that reports a tap through
 * onListeren with its position; the activity reads the row's current value from the shared
 * ComboPreferences store, then either flips an on/off switch row in place or opens a single-choice
 * list dialog for other rows. Writes go through persistStringValue, so a later tap reads the newly
 * stored value. One dialog instance is created lazily and reused for every list row.
 */
package com.ixvovo.ucam.settings.widget;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvovo.ucam.ActivityBase;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.UCamApplication;
import com.ixvovo.ucam.settings.ComboPreferences;

public class SettingPhotoActivity extends ActivityBase implements SettingPhotoItemView.PhotoClickLisener{
    private boolean isOpter;
    private SettingPhotoItemView mFocusmodeView;
    private SettingPhotoItemView mDynamicfocusView;
    private SettingPhotoItemView mTouchafaecView;
    private SettingPhotoItemView mPointView;
    private SettingPhotoItemView mVolumeView;
    private SettingPhotoItemView mEditorView;
    
    private SettingPhotoItemView mPhotoView;
    private SettingPhotoItemView mTimeView;
    private SettingPhotoItemView mPlaceView;
    private SettingPhotoItemView mPhotoCountView;
    private SettingPhotoItemView mPhotoFlashView;
    private SettingPhotoItemView mSceenFlashView;
    private SettingPhotoItemView mFlashModeView;
    private SettingPhotoItemView mPhotoSizeView;
    private Dialog mDialog;
    private SharedPreferences mSharedPreferences;
    
    private CameraActivity mCameraActivity = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenBrightness();
        // A missing extra reads as false, so the photo layout is the default screen.
        isOpter = getIntent().getBooleanExtra("from Opter", false);
        if (isOpter) {
            setContentView(R.layout.set_opter_act);
            mFocusmodeView = (SettingPhotoItemView) findViewById(R.id.focusmode_tab);
            mFocusmodeView.setmLisener(this);
            mDynamicfocusView = (SettingPhotoItemView) findViewById(R.id.dynamicfocus_tab);
            mDynamicfocusView.setmLisener(this);
            mTouchafaecView = (SettingPhotoItemView) findViewById(R.id.touchafaec_tab);
            mTouchafaecView.setmLisener(this);
            mPointView = (SettingPhotoItemView) findViewById(R.id.point_tab);
            mPointView.setmLisener(this);
            mVolumeView = (SettingPhotoItemView) findViewById(R.id.volume_tab);
            mVolumeView.setmLisener(this);
            mEditorView = (SettingPhotoItemView) findViewById(R.id.editor_tab);
            // The editor row is hidden only when the application holds a camera activity whose
            // module is the camera interface module; with no such reference the row stays visible.
            UCamApplication app = (UCamApplication) getApplication();
            mCameraActivity = app.mCameraActivity;
            if (mCameraActivity != null) {
                if (mCameraActivity.moduleId == CameraModule.MODULE_CAMERA_INTERFACE) {
                    mEditorView.setVisibility(View.GONE);
                }
            }
            mEditorView.setmLisener(this);
        } else {
            setContentView(R.layout.set_photo_act);
            mPhotoView = (SettingPhotoItemView) findViewById(R.id.pic_tab);
            mPhotoView.setmLisener(this);
            mTimeView = (SettingPhotoItemView) findViewById(R.id.time_tab);
            mTimeView.setmLisener(this);
            mPlaceView = (SettingPhotoItemView) findViewById(R.id.place_tab);
            mPlaceView.setmLisener(this);
            mPhotoCountView = (SettingPhotoItemView) findViewById(R.id.photo_count_tab);
            mPhotoCountView.setmLisener(this);
            mPhotoFlashView = (SettingPhotoItemView) findViewById(R.id.photo_flash_tab);
            mPhotoFlashView.setmLisener(this);
            mSceenFlashView = (SettingPhotoItemView) findViewById(R.id.sceen_flash_tab);
            mSceenFlashView.setmLisener(this);
            mFlashModeView = (SettingPhotoItemView) findViewById(R.id.sceen_mode_tab);
            mFlashModeView.setmLisener(this);
            mPhotoSizeView = (SettingPhotoItemView) findViewById(R.id.photo_size_tab);
            mPhotoSizeView.setmLisener(this);
        }

        // Both layouts must contain this back control, since it is looked up after either branch.
        findViewById(R.id.photo_tab_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    public void onListeren(final int postion , final SettingPhotoItemView view) {
        // The key comes from the row's key group at the tapped position, and the fallback is the
        // row's value at its default index, so an unset preference reads as that default.
        String value = getPersistValue(view.mKeyGroup[postion], view.mArrayValues[view.defaultIndex]);
        // Switch rows toggle without a dialog: a stored "on" shows btn_check and stores "off", and
        // a stored "off" does the reverse; any other value leaves both the image and the store as
        // they are.
        if (view.isSwitch) {
            if (value.equals("on")) {
                view.mNextImage.setImageResource(R.drawable.btn_check);
                persistStringValue(view.mKeyGroup[postion], "off");
            } else if (value.equals("off")) {
                view.mNextImage.setImageResource(R.drawable.btn_setting_btn_open);
                persistStringValue(view.mKeyGroup[postion], "on");
            }
        } else {
            showAlterDialog(postion, view, value);
        }
    }
    
    /**
     * commit writes before returning, so the next getPersistValue call sees the new value.
     */
    private void persistStringValue(final String key, final String value) {
        SharedPreferences.Editor editor = this.getSharedPreferences().edit();
        editor.putString(key, value);
        editor.commit();
    }
    
    private String getPersistValue(final String key, final String defaultValue) {
        final SharedPreferences editor = this.getSharedPreferences();
        return editor.getString(key, defaultValue);
    }
    
    /**
     * The store is fetched once and cached in the field for all later reads and writes.
     */
    public SharedPreferences getSharedPreferences() {
        if (mSharedPreferences == null) {
            mSharedPreferences = ComboPreferences.get(this);
        }
        return mSharedPreferences;
    }
    
    private void showAlterDialog(final int postion, final SettingPhotoItemView view, final String value) {
        // The dialog is built once, but its content is set again on every call so the title, list
        // and click handler match the row tapped this time.
        if (mDialog == null) {
            mDialog = new Dialog(this, R.style.Theme_dialog);
        }
        mDialog.setContentView(R.layout.custom_list_dialog);
        mDialog.setCanceledOnTouchOutside(true);
        TextView tiltleView = (TextView) mDialog.findViewById(R.id.dialog_title);
        tiltleView.setText(view.mText.getText());
        
        // If the stored value matches no entry, index stays 0 and the first choice is shown
        // checked; for example, a stored value absent from the list still checks item 0.
        int index = 0;
        ListView listView = (ListView) mDialog.findViewById(R.id.settings_listview);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this,
                R.layout.custom_alert_dialog_listview_single_choice, view.mArrays));
        // The loop is bounded by the label array but reads the value array, so both arrays must be
        // aligned by index and equal in length.
        for (int i = 0; i < view.mArrays.length; i++) {
            if (value.equals(view.mArrayValues[i])) {
                index = i;
                break;
            }
        }
        listView.setItemChecked(index, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                    int itemIndex, long itemId) {
                // The clicked list position picks both the stored value and the shown label from
                // the same index, keeping store and row text in step.
                String value = view.mArrayValues[itemIndex];
                persistStringValue(view.mKeyGroup[postion], value);
                view.setRightTxt(view.mArrays[itemIndex]);
                // The dialog is dismissed only while showing, so a click after it has closed does
                // not call dismiss.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        mDialog.show();
    }
}
