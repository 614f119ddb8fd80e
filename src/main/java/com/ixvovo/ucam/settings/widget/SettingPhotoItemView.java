/*
 * Renders one settings row: it inflates a shared item layout, reads its setup from PhotoItem XML
 * attributes, and shows the value currently stored for its key. At construction it picks one of
 * two fixed key lists by an attribute flag and uses its position attribute as an index into that
 * list, so the XML position and the list order must agree. Switch rows show an on/off image; list
 * rows show the label whose value matches the stored string. On touch-up it hands its position and
 * itself to the registered listener, which makes the actual change.
 */
package com.ixvovo.ucam.settings.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.ComboPreferences;
import com.ixvovo.ucam.settings.ListPreference;

public class SettingPhotoItemView extends FrameLayout {
    /**
     * Index into mKeyGroup, taken from attribute 0.
     */
    private int position ; 
    protected String[] mArrays;
    protected String[] mArrayValues;
    /**
     * Index into mArrayValues whose value is the fallback when the preference is unset.
     */
    protected int defaultIndex;
    protected boolean isSwitch;
    private PhotoClickLisener mLisener ;
    private SharedPreferences mSharedPreferences;
    protected ImageView mNextImage = null; 
    protected TextView mText = null; 
    protected TextView mRightTxt; 
    protected TextView mRightHintTxt; 
    
    protected String[] mKeyGroup ; 
    /**
     * Order matters: a row's position attribute selects its key here.
     */
    private String[] mPhotoKeyGroup = new String[]{
            "pref_camera_jpegquality_key",
            "sf_pref_camera_timsstamp_format_key",
            "pref_camera_recordlocation_key",
            "sf_pref_burst_framecount_key", 
            "sf_pref_burst_framerate_key",
            "pref_camera_antibanding_key",
            "pref_camera_metering_key",
            "pref_uphoto_picture_size_key"
    }; 
    private String[] mOpterKeyGroup = new String[]{
            "pref_camera_focusmode_key",
            "sf_pref_camera_dynamicfocus_key",
            "pref_camera_touchafaec_key",
            "sf_pref_zoom_operation_type_key",
            "sf_pref_camera_volumekey_custom_key",
            "sf_pref_camera_quickcapture_key"
    }; 
    /**
     * Only the child views are set up here; arrays, key group and preferences stay null for rows
     * built this way.
     */
    public SettingPhotoItemView(Context context) {
        super(context);
        initControls();
    }
    public SettingPhotoItemView(Context context, AttributeSet attrs){
        super(context, attrs);
        initControls();
        mSharedPreferences = ComboPreferences.get(context);
        // Attributes are read by index: 0 position, 1 title, 2 labels, 3 values, 4 default index,
        // 5 photo-list flag, 6 switch flag; the array is recycled at the end.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PhotoItem);
        position = ta.getInt(0, 0);
        int tittleId = ta.getResourceId(1, 0);
        final int arrayId = ta.getResourceId(2, 0);
        final int arrayValueId = ta.getResourceId(3, 0);
        defaultIndex = ta.getInt(4, 0);
        mArrays = getResources().getStringArray(arrayId);
        
        // For the volume key row, a probed default mode of "focus" moves the default to index 1;
        // otherwise the XML default stays.
        if(tittleId == R.string.pref_camera_volumekey_custom_title){
            String strvalue = CameraSettings.probeDefaultVolumeMode();
            if(strvalue.equals("focus"))
                defaultIndex = 1;
        }
        
        mArrayValues = getResources().getStringArray(arrayValueId);
        // The focus mode row swaps its XML arrays for the entries and values of the AppConfig
        // preference when one exists, so its choices match that preference.
        if(tittleId == R.string.pref_camera_focusmode_title){
            ListPreference preference = AppConfig.getInstance().getPreference("pref_camera_focusmode_key");
            if(preference != null){
                CharSequence[] entries = preference.getEntries();
                CharSequence[] entryValues = preference.getEntryValues();
                mArrays = new String[entries.length];
                mArrayValues = new String[entryValues.length];
                for (int i = 0; i < entries.length; i++) {
                    mArrays[i] = String.valueOf(entries[i]);
                    mArrayValues[i] = String.valueOf(entryValues[i]);
                }
            }
        }
        
        boolean isPhoto = ta.getBoolean(5, false);
        mKeyGroup = isPhoto ? mPhotoKeyGroup:mOpterKeyGroup;
        String value = mSharedPreferences.getString(mKeyGroup[position], mArrayValues[defaultIndex]);
        isSwitch = ta.getBoolean(6, false);
        // A stored value other than "on" or "off" leaves the image as the layout set it.
        if (isSwitch) {
            if (value.equals("on")) {
                setNextImage(R.drawable.switch_on);
            } else if (value.equals("off")) {
                setNextImage(R.drawable.switch_off);
            }
        } else {
            // The loop has no break, so if values repeat the last match sets the text; with no
            // match the right text stays as inflated.
            for (int i = 0; i < mArrays.length; i++) {
                if (value.equals(mArrayValues[i])) {
                    setRightTxt(mArrays[i]);
                }
            }
        }
        setText(tittleId);
        ta.recycle();
    }

    public PhotoClickLisener getmLisener() {
        return mLisener;
    }

    public void setmLisener(PhotoClickLisener mLisener) {
        this.mLisener = mLisener;
    }

    private void initControls()
    {
        inflate(getContext(), R.layout.set_photo_item,this);
        mText =   (TextView) findViewById(R.id.mobile_msg);
        mNextImage =  (ImageView) findViewById(R.id.right_icon);
        mRightTxt =  (TextView) findViewById(R.id.right_msg);
        mRightHintTxt = (TextView) findViewById(R.id.right_msg_txt);
        mRightHintTxt.setVisibility(View.GONE);
        mRightHintTxt.setEllipsize(TextUtils.TruncateAt.MARQUEE); 
        mRightHintTxt.setMarqueeRepeatLimit(-1);
        mRightHintTxt.setFocusableInTouchMode(true);
    }
    public void setText(int resources){
        mText.setText(resources);
    }
    public void setNextImage(int resources){
        mNextImage.setImageResource(resources);
    }
    public void setRightTxt(String txt){
        // The large picture size label is shown as a different string, and in that case the hint
        // view's visibility is not changed.
        if (txt.equals(getResources().getString(R.string.text_uphoto_picture_size_large))) {
            mRightTxt.setText(getResources().getString(R.string.text_uphoto_picture_size));
        } else {
            mRightTxt.setText(txt);
            mRightHintTxt.setVisibility(View.GONE);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Returning true for every action keeps the later events of the gesture coming here; only
        // ACTION_UP calls the listener, while ACTION_CANCEL just clears the pressed state.
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            this.setPressed(true);
            break;
        case MotionEvent.ACTION_MOVE:
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            this.setPressed(false);
            if (action == MotionEvent.ACTION_UP) {
                if (mLisener != null) {
                    mLisener.onListeren(position, this);
                }
            }
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Callback through which a row reports a tap, passing its position in its key group and the
     * row itself.
     */
    public interface PhotoClickLisener{
        public void onListeren(final int postion, final SettingPhotoItemView view);
    }
    
    /**
     * Returns the preference key this row reads and writes.
     */
    public String getKeyName() {
        return mKeyGroup[position];
    }
}
