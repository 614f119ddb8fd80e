/*
 * Shows the choices of an IconListPreference on a scrolling WheelView, with an optional title
 * image above it. The constructor reads the key, the display-current flag, the title image and the
 * cyclic flag from XML attributes, and setup then builds the title row and a FrameLayout that
 * stacks the wheel and a status TextView. setPreference supplies the data; until it is called, the
 * adapter reports zero items. Each entry is drawn as an icon when the preference has an icon id
 * for it, and as a text label otherwise. When scrolling stops, the chosen index is written back to
 * the preference and, if enabled, its label is shown in the status text and faded out.
 */
package com.ixvovo.ucam.settings.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.settings.IconListPreference;
import com.ixvovo.ucam.ui.wheel.AbstractWheelAdapter;
import com.ixvovo.ucam.ui.wheel.OnWheelScrollListener;
import com.ixvovo.ucam.ui.wheel.WheelView;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.UiUtils;

public class WheelWrapper extends LinearLayout {
    private IconListPreference mPreference;
    private WheelView mWheelView;
    private WheelAdapter mAdapter;
    private String mKey;
    private int mTitleRes;
    /**
     * Both flags default to true and are overwritten by the XML attributes in the constructor.
     */
    private boolean mDisplayCurrent = true;
    private boolean mCyclic = true;
    private TextView mCurrentTextView;
    /**
     * One animation is reused for every selection; fillAfter keeps the status text at zero alpha
     * once the fade ends.
     */
    private Animation mCurrentTextAnimation;

    @SuppressWarnings({"unused"})
    public WheelWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WheelWrapper, 0, 0);
        // The key selects the special label formatting in getLabel and the size check in canShow.
        mKey = CommentUtils.checkNotNull(array.getString(0));
        mDisplayCurrent = array.getBoolean(1, true);
        mTitleRes = array.getResourceId(2, 0);
        mCyclic = array.getBoolean(3, true);
        if(Models.getModel().equals("KFTT")){
        }
        // All attributes are read into fields before setup runs, because setup uses mTitleRes and
        // mCyclic.
        array.recycle();
        setup();
    }

    private void setup(){
        setOrientation(LinearLayout.VERTICAL);
        
        // Fades from fully opaque to transparent over two seconds, easing in and out.
        mCurrentTextAnimation = new AlphaAnimation(1, 0);
        mCurrentTextAnimation.setDuration(2000);
        mCurrentTextAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mCurrentTextAnimation.setFillAfter(true);

        LinearLayout.LayoutParams params = null;

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        LinearLayout ll = new LinearLayout(getContext());
        addView(ll, params);
        
        ImageView titleView = new ImageView(getContext());
        // A resource id of 0 means the attribute was not given, so the title image stays empty.
        if(mTitleRes != 0){
            titleView.setImageResource(mTitleRes);
        }

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        ll.addView(titleView, params);
        
        //middle content
        FrameLayout fl = new FrameLayout(getContext());
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(fl, params);
        
        /* wheel view */
        mWheelView = new WheelView(getContext());
        mWheelView.setCyclic(mCyclic);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        frameParams.gravity = Gravity.CENTER;
        fl.addView(mWheelView, params);
        
        mAdapter = new WheelAdapter();
        mWheelView.setViewAdapter(mAdapter);
        // The scroll listener is what copies the user's choice back into the preference.
        mWheelView.addScrollingListener(new WheelScrollListener());


        /* current status view */
        mCurrentTextView = new TextView(getContext());
        mCurrentTextView.setText(" ");
        mCurrentTextView.setSingleLine();
        mCurrentTextView.setTextSize(10);
        mCurrentTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        mCurrentTextView.setTextColor(Color.rgb(9, 127, 152));
        mCurrentTextView.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.TOP;
        fl.addView(mCurrentTextView, params);
    }
    
    public String getKey(){
        return mKey;
    }

    /**
     * Returns -1 when there is no preference, no icon array, or an icon id of -1 at this index;
     * getItem uses -1 to fall back to a text label.
     */
    private int getIcon(int index){
        IconListPreference pref = mPreference;
        if(pref == null || pref.getIconIds() == null 
                || pref.getIconIds()[index] == -1){
            return -1;
        }
        return pref.getIconIds()[index];
    }

    /**
     * For the picture-size and video-frame-size keys, the raw entry value is parsed by
     * ResolutionSize into its display string. Every other key uses the entry text as it stands.
     */
    private CharSequence getLabel(int index){
        IconListPreference pref = mPreference;
        if(pref == null) return null;
        if("pref_camera_picturesize_key".equals(mKey)){
            return new ResolutionSize(String.valueOf(pref.getEntryValues()[index])).getSizeString();
        }
        if("pref_video_framesize_key".equals(mKey)){
            return new ResolutionSize(String.valueOf(pref.getEntryValues()[index])).getVideoSizeString();
        }
        return pref.getEntries()[index];
    }
    
    /**
     * Returns entry text only for the scene-mode and white-balance keys when entries exist; every
     * other case returns null.
     */
    private CharSequence getSceAndWBText(int index){
        IconListPreference pref = mPreference;
        if(pref == null) return null;
        if("pref_camera_scenemode_key".equals(mKey)
                || "pref_camera_whitebalance_key".equals(mKey)){
            if(pref.getEntries() != null && pref.getEntries().length > 0){
                return pref.getEntries()[index];
            }
        } 
        return null;
    }
    
    /**
     * False without a preference. For the two size keys, returns true only when entry values are
     * null or there is more than one, so a single available size hides the wheel. Every other key
     * returns true.
     */
    public boolean canShow(int moduleId){
        if(mPreference == null) return false;
        CharSequence[] entryValues = mPreference.getEntryValues();
        if("pref_camera_picturesize_key".equals(mKey) || "pref_video_framesize_key".equals(mKey)){
            if(entryValues == null || entryValues.length>1) return true;
        }else{
            return true;
        }
        return false;
    }
    
    /**
     * Moves the wheel to the preference's current value without animation and highlights that
     * entry. A null preference leaves the wheel where it is, but the adapter then reports zero
     * items.
     */
    public void setPreference(IconListPreference pref) {
        mPreference = pref;
        if(pref != null){
            int index = pref.getValueIndex();
            mWheelView.setCurrentItem(index, false);
            mAdapter.setHighlight(index);
        }
        invalidate();
    }

    private class WheelAdapter extends AbstractWheelAdapter{
        /**
         * Row height in pixels, taller on the KFTT model (65dp against 46dp).
         */
        private int HEIGHT;
        private int mCurrentIndex;
        
        public WheelAdapter(){
            if(Models.getModel().equals("KFTT")){
                HEIGHT = UiUtils.dpToPixel(65);
            }else{
                HEIGHT = UiUtils.dpToPixel(46);
            }
        }
        
        @Override
        public int getItemsCount() {
            IconListPreference pref = mPreference;
            if(pref == null){
                return 0;
            }
            // The item count follows the entries array, so entries, entry values and icon ids are
            // indexed in parallel.
            return pref.getEntries().length;
        }
        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = null;
            IconListPreference pref = mPreference;
            if(pref != null){
                int iconId = getIcon(index);
                if(iconId != -1){
                    ImageView v = createImageView(convertView, index);
                    v.setImageResource(iconId);
                    view = v;
                }else{
                    TextView v = createTextView(convertView, index);
                    v.setText(getLabel(index));
                    view = v;
                }
            }
            return view;
        }
        
        private TextView createTextView(View convertView, int index){
            TextView textview = null;
            // A recycled view is reused only when it has the matching type, because icon rows and
            // text rows can mix in one wheel.
            if(convertView != null && convertView instanceof TextView){
                textview = (TextView) convertView;
            }else{
                textview = new TextView(getContext());
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, 
                    HEIGHT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            textview.setLayoutParams(params);
            textview.setGravity(Gravity.CENTER_VERTICAL);
            textview.setSingleLine();

            // The highlighted entry uses the same teal as the status text, and the others use
            // grey.
            if(mCurrentIndex == index){
                textview.setTextColor(Color.rgb(9, 127, 152));
            } else {
                textview.setTextColor(Color.rgb(119, 119, 119));
            }
            textview.setTextSize(14);
            
            return textview;
        }
        
        private ImageView createImageView(View convertView, int index){
            ImageView image = null;
            if(convertView != null && convertView instanceof ImageView){
                image = (ImageView) convertView;
            }else{
                image = new ImageView(getContext());
            }
            
            // Marks the current entry through the view's selected state instead of a colour.
            if(mCurrentIndex == index){
                image.setSelected(true);
            }else{
                image.setSelected(false);
            }
            
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, 
                    HEIGHT);
            params.gravity = Gravity.CENTER;
            image.setLayoutParams(params);

            return image;
        }

        /**
         * Stores the highlighted index and notifies the wheel so that visible rows are rebuilt
         * with the new colours.
         */
        public void setHighlight(int position){
            mCurrentIndex = position;
            notifyDataChangedEvent();
        }
    }

    private class WheelScrollListener implements OnWheelScrollListener{

        public void onScrollingStarted(WheelView wheel) {
        }

        /**
         * Reads the item the wheel settled on and saves it as the preference value before any
         * display work.
         */
        public void onScrollingFinished(WheelView wheel) {
            IconListPreference pref = mPreference;
            if(pref != null){
                int index = wheel.getCurrentItem();
                pref.setValueIndex(index);
                if(mDisplayCurrent){
                    mCurrentTextView.setText(getLabel(index));
                    // The padding is computed only once, while it is still zero, because view
                    // heights are 0 before layout.
                    if(mCurrentTextView.getPaddingTop() <= 0){
                        // Integer division runs first: with a wheel height of 300, 300 / 3 * 2
                        // gives 200; minus a text height of 20, that leaves a top padding of 180,
                        // placing the text about two-thirds of the way down.
                        int height = mWheelView.getHeight() / 3 * 2;
                        height = height - mCurrentTextView.getHeight();
                        mCurrentTextView.setPadding(0, height, 0, 0);
                    }
                    // Restarting the shared animation shows the new label at full alpha and fades
                    // it again.
                    mCurrentTextView.startAnimation(mCurrentTextAnimation);
                }
            }
        }
        
    }
}
