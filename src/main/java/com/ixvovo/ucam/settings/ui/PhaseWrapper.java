/*
 * Holds one setting row for a vertical list: its key, title and icon resource ids, the
 * IconListPreference and the row's rectangle on screen. Touch handling uses isInRectArea and
 * judgeItemIndex, which maps a Y position inside the rectangle to an item index counted up from
 * the bottom. Points outside the rectangle are clamped, and the clamped Y is reported through
 * PosYListener. setRect records the original top and bottom so that moveY can shift the rectangle
 * by an offset without drifting. getBitmap chooses an icon for an entry, and the "camera_reset"
 * key is treated as a single-item row without labels.
 */
package com.ixvovo.ucam.settings.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.ixtanex.selfportrait.util.DensityUtil;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.settings.IconListPreference;
import com.ixvovo.ucam.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置项信息类
 */
public class PhaseWrapper {
	public static final String TAG = "PhaseWrapper";
	private static int ITEMWIDTH = 70; // 每个item大小
	public int mTitleResId = -1; // 该项标题文字id
	public int mThumbResId = -1; // 该项标题图标id
	private String mKey; // key定义
	private IconListPreference mPreference; // 存放相应的模式信息库

	private int left = 0;
	private int top = 0;
	private int right = 0;
	private int bottom = 0;
	/**
	 * Top and bottom as given to setRect; moveY offsets from these rather than from the current
	 * values.
	 */
	private int otop = 0;
	private int obottom = 0;

	private int mCurrentPosition = 0; // 该项目前所选项
	private int defaultIndex = -1;// 初始化的时候所设的index
	private PosYListener mPosYListener = null;
	private Object mObj = null;

	public PhaseWrapper(Context con, String key, int titleString,
			int titlethumb) {
		this.mKey = key;
		this.mTitleResId = titleString;
		this.mThumbResId = titlethumb;
		// ITEMWIDTH is static, so each new instance overwrites it with 35dp in pixels and every
		// instance uses the last value computed.
		ITEMWIDTH = DensityUtil.dip2px(con, 35.0f);
	}

	// 获取当前设置的key与值
	public Map<String, String> getSettingsValue() {

		Map<String, String> tempMap = new HashMap<String, String>();
		if (mPreference != null && mPreference.getValue() != null) {
			tempMap.put(mPreference.getKey(), mPreference.getValue());
		}
		return tempMap;
	}

	public String getKey() {
		return mKey;
	}

	// 获取展开后的文字id
	public int getTitleString() {
		return mTitleResId;
	}

	public CharSequence getLabel(int index) {
		IconListPreference pref = this.mPreference;

		CharSequence value;

		// The reset row has no entries to label.
		if (pref == null || mKey.equals("camera_reset")) {
			return null;
		}

		if (TextUtils.equals("pref_camera_picturesize_key", mKey)) {
			value = new ResolutionSize(String.valueOf(pref.getEntryValues()[index]))
					.getSizeString();
		} else if (TextUtils.equals("pref_video_framesize_key", mKey)) {
			value = new ResolutionSize(String.valueOf(pref.getEntryValues()[index]))
					.getVideoSizeString();
		} else {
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
        
        if (pref == null || mKey.equals("camera_reset")){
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
            value = pref.getEntries().length > 0 ? pref.getEntries()[index] : "";
        }
        
        return value;
    }
	// 获取每项个数
	public int getLength() {
		// The reset row always counts as one item, whatever its preference holds.
		if (mKey.equals("camera_reset")) {
			return 1;
		}
		return mPreference == null || mPreference.getEntryValues() == null ? -1
				: mPreference.getEntryValues().length;
	}

	// 判断该项子项是否需要显示
	public boolean canShow(int moduleId) {
		boolean result = false;
		if (mPreference != null) {
			CharSequence[] entryValues = mPreference.getEntryValues();
			// Size rows show only with more than one value; a null array falls through to true.
			// Every other key shows whenever a preference is set.
			if ((TextUtils.equals("pref_camera_picturesize_key", mKey))
					|| (TextUtils.equals("pref_video_framesize_key",
							mKey))) {
				if (entryValues != null && entryValues.length <= 1) {
					result = false;
				} else {
					result = true;
				}
			} else {
				result = true;
			}
		}
		return result;

	}

	// 存储该项参数
	public void setPreference(IconListPreference preference) {
		this.mPreference = preference;
		if (this.mPreference != null) {
			int valueIndex = mPreference.getValueIndex();
			// With no stored value, selects the first entry and writes it back; an empty
			// preference leaves defaultIndex at -1.
			if (valueIndex == -1) {
				if (mPreference.size() != 0) {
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

	public IconListPreference getPreference() {
		return mPreference;
	}

	// 返回当前所选项
	public int getmCurrentPosition() {
		return mCurrentPosition;
	}

	// 设置当前所选项
	public void setmCurrentPosition(int mCurrentPosition) {
		this.mCurrentPosition = mCurrentPosition;
	}

	public void setValueIndex(int index) {
		if (this.mPreference != null) {
			if (mPreference.size() != 0) {
				// An index at or beyond the preference size is ignored, but it is still logged.
				if (mPreference.size() > index) {
					mPreference.setValueIndex(index);
				}
			}
			LogUtils.debug(mKey, "" + index);
		}
	}

	// 判断point点是否在本条选择项目的可点击范围内 ，
	public boolean isInRectArea(float posX, float posY) {
		boolean onItemWrap = false;
		// All four bounds are inclusive, so points on the border count as inside.
		if (left <= posX && posX <= right && top <= posY && posY <= bottom) {
			onItemWrap = true;
		}
		return onItemWrap;
	}

	// 根据点point相对于y轴的位置计算所选项，超出上下边界时先收回到边界内
	public int judgeItemIndex(float posX, float posY) {
		float currentPosY = posY;
		// A point above the row is replaced by the centre of the top slot (top + ITEMWIDTH / 2,
		// using integer division), and listeners get that corrected Y.
		if (currentPosY < top) {
			currentPosY = top + ITEMWIDTH / 2;
			if(mPosYListener!=null){
				mPosYListener.onChangedPosY(currentPosY);
			}
		}

		// Tests the original posY; a point below the row is replaced by the centre of the bottom
		// slot.
		if (posY > bottom) {
			currentPosY = bottom - ITEMWIDTH / 2;
			if(mPosYListener!=null){
				mPosYListener.onChangedPosY(currentPosY);
			}
		}

		// Items are counted up from the bottom edge. Example: bottom 500, ITEMWIDTH 70, posY 360
		// gives offset 140 and index 2; the offset is cut to int before dividing.
		int offset = (int) (bottom - currentPosY);
		int pos = offset / ITEMWIDTH;

		// A point near the top of a row taller than its items is clamped to the last item.
		if (pos >= getLength()) {
			pos = getLength() - 1;
		}
		// Only the position changes; the preference value is written only when setValueIndex is
		// called.
		mCurrentPosition = pos;

		return mCurrentPosition;

	}

	public int getLeft() {
		return left;
	}

	/**
	 * Only setRect updates otop and obottom; setTop and setBottom leave them alone, so moveY keeps
	 * using the setRect values.
	 */
	public void setRect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		otop = top;
		this.right = right;
		this.bottom = bottom;
		obottom = bottom;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getRight() {
		return right;
	}

	public void setRight(int right) {
		this.right = right;
	}

	public int getBottom() {
		return bottom;
	}

	public int getoBottom() {
		return obottom;
	}

	public void setBottom(int bottom) {
		this.bottom = bottom;
	}

	// 获取参数相应的缩略图按钮
	public Bitmap getBitmap(Resources rs, int position) {
		Bitmap bitmap = null;
		if (mKey.equals("camera_reset")) {
			// The reset row always shows its title thumb, whatever the position.
			return ((BitmapDrawable) rs.getDrawable(mThumbResId)).getBitmap();
		} else if (mPreference != null) {

			// Exposure and sharpness map the entry text "0" and "-1" to "+3" onto fixed drawables;
			// any other text falls through to the checks below.
			if (mKey.equals("pref_camera_sharpness_key")
					|| mKey.equals("pref_camera_exposure_key")) {
				String exposureValue = mPreference.getEntries()[position]
						.toString();
				if (exposureValue.equals("0")) {
					return ((BitmapDrawable) rs
							.getDrawable(R.drawable.ic_parameter_zero))
							.getBitmap();
				} else if (exposureValue.equals("-1")) {
					return ((BitmapDrawable) rs
							.getDrawable(R.drawable.ic_parameter_negative_1))
							.getBitmap();
				} else if (exposureValue.equals("+1")) {
					return ((BitmapDrawable) rs
							.getDrawable(R.drawable.ic_parameter_positive_1))
							.getBitmap();
				} else if (exposureValue.equals("-2")) {
					return ((BitmapDrawable) rs
							.getDrawable(R.drawable.ic_parameter_negative_2))
							.getBitmap();
				} else if (exposureValue.equals("+2")) {
					return ((BitmapDrawable) rs
							.getDrawable(R.drawable.ic_parameter_positive_2))
							.getBitmap();
				} else if (exposureValue.equals("-3")) {
					return ((BitmapDrawable) rs
							.getDrawable(R.drawable.ic_parameter_negative_3))
							.getBitmap();
				} else if (exposureValue.equals("+3")) {
					return ((BitmapDrawable) rs
							.getDrawable(R.drawable.ic_parameter_positive_3))
							.getBitmap();
				}
			}
			// The formatted picture size picks a fixed drawable; an unmatched size falls through
			// to the preference's icon ids.
			if(TextUtils.equals("pref_camera_picturesize_key", mKey)){
            	String result=new ResolutionSize(String.valueOf(mPreference.getEntryValues()[position])).getSizeString().toString();
            	if(result.equals("58K")){
            		return((BitmapDrawable) rs
                            .getDrawable(R.drawable.ic_pic_58k))
                            .getBitmap();
            	}else if(result.equals("0.1M")){
            		return((BitmapDrawable) rs
                            .getDrawable(R.drawable.ic_pic_0p1m))
                            .getBitmap();
            	}else if(result.equals("0.2M")){
            		return((BitmapDrawable) rs
                            .getDrawable(R.drawable.ic_pic_0p2m))
                            .getBitmap();
            	}else if(result.equals("0.3M")){
            		return((BitmapDrawable) rs
                            .getDrawable(R.drawable.ic_vid_0p3m))
                            .getBitmap();
            	}else if(result.equals("0.4M")){
            		return((BitmapDrawable) rs
                    .getDrawable(R.drawable.ic_pic_0p4m))
                    .getBitmap();
            	}else if(result.equals("0.6M")){
            		return((BitmapDrawable) rs
                            .getDrawable(R.drawable.ic_pic_0p6m))
                            .getBitmap();
            	}else if(result.equals("0.9M")){
            		return((BitmapDrawable) rs
                            .getDrawable(R.drawable.ic_pic_0p9m))
                            .getBitmap();
            	}else if(result.equals("1M")){
            		return((BitmapDrawable) rs
                            .getDrawable(R.drawable.ic_pic_1m))
                            .getBitmap();
            	}else if(result.equals("2M")){
            		return((BitmapDrawable) rs
                            .getDrawable(R.drawable.ic_pic_2m))
                            .getBitmap();
            	}else if(result.equals("3M")){
            		return((BitmapDrawable) rs
                            .getDrawable(R.drawable.ic_pic_3m))
                            .getBitmap();
            	}else if(result.equals("5M")){
            		return((BitmapDrawable) rs
                    .getDrawable(R.drawable.ic_pic_5m))
                    .getBitmap();
            	}else if(result.equals("6M")){
            		return((BitmapDrawable) rs
                            .getDrawable(R.drawable.ic_pic_6m))
                            .getBitmap();
            	}else if(result.equals("8M")){
            		return((BitmapDrawable) rs
                            .getDrawable(R.drawable.ic_pic_8m))
                            .getBitmap();
            	}else if(result.equals("9M")){
            		return((BitmapDrawable) rs
                            .getDrawable(R.drawable.ic_pic_9m))
                            .getBitmap();
            	}else if(result.equals("10M")){
            		return((BitmapDrawable) rs
                            .getDrawable(R.drawable.ic_pic_10m))
                            .getBitmap();
            	}else if(result.equals("13M")){
            		return((BitmapDrawable) rs
                            .getDrawable(R.drawable.ic_pic_13m))
                            .getBitmap();
            	}
            }else if(TextUtils.equals("pref_video_framesize_key", mKey)){
            	// The formatted video size picks a fixed drawable; the comma forms such as "0,3M"
            	// map to the same icons as the dot forms.
            	String result=new ResolutionSize(String.valueOf(mPreference.getEntryValues()[position])).getVideoSizeString().toString();
            	if(result.equals("1080P")){
            		return((BitmapDrawable) rs
                            .getDrawable(R.drawable.ic_vid_1080p))
                            .getBitmap();
            	}else if(result.equals("720P")){
            		return((BitmapDrawable) rs
                            .getDrawable(R.drawable.ic_vid_720p))
                            .getBitmap();
            	}else if(result.equals("1M")){
            		return((BitmapDrawable) rs
                            .getDrawable(R.drawable.ic_pic_1m))
                            .getBitmap();
            	}else if(result.equals("0.3M")||result.equals("0,3M")){
            		return((BitmapDrawable) rs
                            .getDrawable(R.drawable.ic_vid_0p3m))
                            .getBitmap();
            	}else if(result.equals("0.4M")||result.equals("0,4M")){
            		return((BitmapDrawable) rs
                    .getDrawable(R.drawable.ic_pic_0p4m))
                    .getBitmap();
            	}else if(result.equals("0.1M")||result.equals("0,1M")){
            		return((BitmapDrawable) rs
                            .getDrawable(R.drawable.ic_pic_0p1m))
                            .getBitmap();
            	}else if(result.equals("QCIF")){
            		return((BitmapDrawable) rs
                            .getDrawable(R.drawable.ic_vid_qcif))
                            .getBitmap();
            	}
            }
			// Fallback: the preference's own icon at this position; null when there is none or no
			// preference is set.
			if (mPreference.getIconIds() != null && mPreference.getIconIds()[position] != -1){
				return ((BitmapDrawable) rs
						.getDrawable(mPreference.getIconIds()[position]))
						.getBitmap();
			}
		}
		return bitmap;
	}

	public Bitmap getThumbBitmap(Resources rs) {
		return ((BitmapDrawable) rs.getDrawable(mThumbResId)).getBitmap();

	}
	public void setOnPosYListener(PosYListener posYListener){
		mPosYListener=posYListener;
	}
	public int height() {
		// Uses the current top and bottom, so it reflects any moveY shift.
		return bottom - top;
	}
	public void moveY(int y) {
		// Offsets from the setRect values, so calls do not add up: moveY(10) and then moveY(20)
		// leaves top at otop + 20.
		this.top = otop + y;
		this.bottom = obottom + y;
	}
	public void setTag(Object obj) {
		mObj = obj;
	}
	public Object getTag() {
		return mObj;
	}

	/**
	 * Receives the corrected Y whenever judgeItemIndex clamps a point that lies outside the row.
	 */
	public interface PosYListener {
		void onChangedPosY(float posY);
	}

}
