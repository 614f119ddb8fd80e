/*
 * Wraps one IconListPreference for an arc-shaped selector. It holds the setting key, the title
 * resource ids and the selected index, and converts that index into a marker angle measured
 * clockwise from straight up. The arc spans 90 degrees minus a margin of mPerItemDegress at each
 * end, and that span is split evenly between the items. Call setPreference before the label, icon,
 * length and value methods; until then they return null, -1, 0 or an empty map. mDegressLine is an
 * offset that is subtracted from the display angle to get the logic angle.
 */
package com.ixvovo.ucam.settings.ui;

import android.graphics.RectF;
import android.text.TextUtils;

import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.settings.IconListPreference;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.UiUtils;

import java.util.HashMap;
import java.util.Map;

public class ArcWrapper {
    public static final String TAG="ArcWrapper";
	private static int ITEM_WIDTH = 24;
	private static int ITEM_WIDTH_DPI3 = 40;
    public int mCurrentPosition = 0;
    private IconListPreference mPreference;
    private String mKey;//key值，如pref_camera_exposure_key
    private int mTitleString;//标题text的id
    private int mTitleThumb;//标题缩略图的id
    /**
     * This initializer picks 24 at density 2.0 and 40 otherwise, but the constructor always
     * overwrites it.
     */
    private int mItemWidth = UiUtils.screenDensity() == 2.0F ? ITEM_WIDTH : ITEM_WIDTH_DPI3;
    private float mPerDegress = -1.0F; // 两个连续刻度之间的角度
    public RectF mRecFArcBgLine = null; // 下面的背景线区域
    public float mArcBackgroundLeftDistance = -1.0F; // 背景线的左边的X坐标
    public float mArcBackgroundRightDistance = -1.0F; // 背景线的右边的X坐标
    // 当前标示的角度
    private float mMarkDegress = 0.0F;
    public float mPerItemDegress = 0.0F;//具体精确位置角度（遵循从正上方按顺时针走的原则）
    public boolean mBooleanNeedShowThumb = true;//是否需要显示缩略图
    public boolean mBooleanText = false;//是否用文字来显示item的值
    
    
    //logic的角度
    private float mDegressLine = 0.0F;
    
      private int defaultIndex = -1;//初始化的时候所设的index, 也可能为-1

    public ArcWrapper(String key,int titleString ,int titlethumb) {
        mKey = key;
        mTitleString = titleString;
        mTitleThumb = titlethumb;
		// Width by density: 13 at 1.0, 18 below 2.0 (for example 1.5), 24 at 2.0, and 45 above
		// that (24 * 1.875 = 45.0, then cast to int).
		if(UiUtils.screenDensity() == 1.0F){
			mItemWidth = 13;
		}else if(UiUtils.screenDensity() < 2.0F){
			mItemWidth = 18;
		}else if(UiUtils.screenDensity() == 2.0F){
			mItemWidth = ITEM_WIDTH;
		}else{
			mItemWidth = (int)(ITEM_WIDTH * 1.875);
		}
    }

    //获得当前设置的key与值
    public Map<String, String> getSettingsValue() {

        Map<String, String> tempMap = new HashMap<String, String>();
        // Empty when there is no preference or it has no value; otherwise holds one entry keyed by
        // the preference's own key, not mKey.
        if(mPreference != null && mPreference.getValue() != null){
            tempMap.put(mPreference.getKey(), mPreference.getValue());
        }
        
        return tempMap;
    }
    //获得key
    public String getKey() {
        return mKey;
    }
    //获得ArcItem的text的id
    public int getTitleString() {
        return mTitleString;
    }
    //获得ArcItem的Thumb的id
    public int getTitleThumb() {
        return mTitleThumb;
    }
    //获得ArcItem每个子ArcItem的Thumb的id
    public int getIcon(int index) {
        IconListPreference pref = this.mPreference;
        // Returns -1 both when there is no preference or icon array and when the stored id is
        // itself -1.
        if ((pref == null) || (pref.getIconIds() == null) || (pref.getIconIds()[index] == -1)){
            return -1;
        }
        return pref.getIconIds()[index];
    }
    
    //获得ArcItem每个子ArcItem的Label
    public CharSequence getLabel(int index) {
        
        IconListPreference pref = this.mPreference;
        
        CharSequence value;
        
        if (pref == null){
            return null;
        }
            
        // Size keys build a formatted size from the raw entry value; every other key uses the
        // display entry at the same index.
        if(TextUtils.equals("pref_camera_picturesize_key", mKey))
        {
            value = new ResolutionSize(String.valueOf(pref.getEntryValues()[index])).getSizeString();
        }
        else if(TextUtils.equals("pref_video_framesize_key", mKey))
        {
            value = new ResolutionSize(String.valueOf(pref.getEntryValues()[index])).getVideoSizeString();
        }
        else
        {
            value = pref.getEntries()[index];
        }
        
        return value;
    }
    
    /**
     * 获取对应的真实Label，像1280*720之类的
     * @param index 索引值
     * @return 真实的label值数据
     */
    public CharSequence getLabelTransformTSIZE(int index) {
        
        IconListPreference pref = this.mPreference;
        CharSequence value;
        
        if (pref == null){
            return null;
        }
            
        if(TextUtils.equals("pref_camera_picturesize_key", mKey))
        {
            value = new ResolutionSize(String.valueOf(pref.getEntryValues()[index])).toString();
        }
        else if(TextUtils.equals("pref_video_framesize_key", mKey))
        {
            value = new ResolutionSize(String.valueOf(pref.getEntryValues()[index])).toString();
        }
        else
        {
            // The length check only covers an empty entries array; a non-empty array is still
            // indexed directly.
            value = pref.getEntries().length > 0 ? pref.getEntries()[index] : "";
        }
        
        return value;
    }
    public int getItemWidth() {
        return mItemWidth;
    }

    public void setItemWidth(int itemWidth) {
        mItemWidth = itemWidth;
    }

    //获取ArcItem子Item的个数
    public int getLength() {
        return mPreference == null || mPreference.getEntryValues() == null ? 0 : mPreference.getEntryValues().length;
    }
    //获得两个子项的平均度数
    public float getPerDegress() {
    	// Recomputed and cached on every call, so it follows changes to the margin and the item
    	// count. Example: margin 10 and 5 items give (90 - 20) / 4 = 17.5 degrees per step, so
    	// item 0 sits at 10 and item 4 at 80.
    	mPerDegress = (float) (90 - 2* mPerItemDegress) / (getLength() - 1);
        return mPerDegress;
    }
    
    //是否需要显示该项ArcItem
    public boolean canShow(int moduleId) {
        boolean result = false;
        if(mPreference!=null){
            CharSequence[] valueArray = mPreference.getEntryValues();
            // Picture and video size rows are hidden when they offer one choice or none; any other
            // key shows whenever a preference is set.
            if(((TextUtils.equals("pref_camera_picturesize_key", mKey))||(TextUtils.equals("pref_video_framesize_key", mKey)))
                    && (valueArray != null && valueArray.length <= 1)) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }
    
    //为ArcWrapper设置IconListPreference
    public void setPreference(IconListPreference preference) {
        this.mPreference = preference;
        if (this.mPreference != null) {
            // With no stored value (-1), selects the first entry and writes it back so the
            // preference and position agree; an empty preference leaves defaultIndex at -1 and the
            // position unchanged.
            int valueIndex = mPreference.getValueIndex();
            if(valueIndex == -1) {
            	if(mPreference.size() != 0){
	                defaultIndex = 0;
	                this.setValueIndex(defaultIndex);
	                this.setmCurrentPosition(defaultIndex);
            	}
            } else {
                defaultIndex = valueIndex;
                this.setmCurrentPosition(defaultIndex);
            }
        }
    }
    
    //按当前设置值重置当前位置和标示角度
    public void resetToWBSCE(){
        if (mPreference != null) {
        	int valueIndex = mPreference.getValueIndex();
        	// The position is taken straight from the preference, so an index of -1 puts the mark
        	// one step before the arc start.
        	setmCurrentPosition(valueIndex);
        	mMarkDegress = mPerItemDegress + mCurrentPosition * getPerDegress();
        }
    }
    
    //为ArcWrapper设置当前位置
    public void setmCurrentPosition(int mCurrentPosition) {
        this.mCurrentPosition = mCurrentPosition;
    }
    
    //为ArcWrapper设置精确位置角度（不再等比角度）（遵循从正上方按顺时针走的原则）
    public void setmPerItemDegress(float degress) {
    	this.mPerItemDegress = degress;
    	// Recomputes the mark from the new margin and the current position, so setting the margin
    	// after the position keeps the marker on the selected item.
    	mMarkDegress = mPerItemDegress + mCurrentPosition * getPerDegress();
    }
    
    //将标示角度设为起始位置角度
    public void refreshWtScen(){
    	 this.mMarkDegress =mPerItemDegress;
    }
    //为ArcWrapper设置初始化位置角度
    public void refreshScentExposure(){
    	// Uses the index chosen in setPreference, not the current position; with defaultIndex -1
    	// the mark sits one step before the start.
    	this.mMarkDegress =mPerItemDegress + defaultIndex * getPerDegress();
    }
    //将标示角度设为起始位置角度
    public void refreshScentW(){
    	 this.mMarkDegress =mPerItemDegress;
    }
    //将标示角度设为起始位置角度
    public void refreshExposuretScen(){
    	 this.mMarkDegress =mPerItemDegress;
    }
    
    //设置logic与display的误差
    public void setmDegressLine(float mDegressLine) {
		this.mDegressLine =mDegressLine;
	}
    
    //获得logic中精品刻度的角度（遵循从正上方按顺时针走的原则）
    public float getFalsemPerItemDegress() {
    	// Logic angle = display angle minus the offset; for example 30 with an offset of 5 gives
    	// 25.
    	return mPerItemDegress-mDegressLine;
    }
    
    //获得真实（表面）精品刻度的角度（遵循从正上方按顺时针走的原则）
    public float getTuremPerItemDegress() {
    	return mPerItemDegress;
    }
    
    //设置logic的角度标示值
    public void setmMarkDegress(float mMarkDegress) {
		this.mMarkDegress =mMarkDegress;
	}
    
    //获取logic的角度标示值
    public  float getmMarkDegress() {
		return mMarkDegress;
	}
    
    //获取当前位置
    public int getmCurrentPosition() {
        return mCurrentPosition;
    }
    
    //为当前ArcWrapper  IconListPreference设置ValueIndex
    public void setValueIndex(int index) {
        if(this.mPreference != null ) {
        	if(mPreference.size() != 0){
            // The write is skipped for an empty preference, but the index is still logged.
            mPreference.setValueIndex(index);
            }
        	LogUtils.debug(mKey, "" + index);
        }
    }
}
