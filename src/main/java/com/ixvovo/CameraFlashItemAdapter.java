/*
 * Adapter that lists a ListPreference's flash modes as rows with a rotatable icon and a label,
 * with the persisted mode moved to the first row. setFlashPreference must run first, because it
 * builds the per-row icon and text arrays and the icon slots that getView and setRotate index.
 * getView records each row's icon so that setRotate can turn every icon built so far. Rows built
 * later start at the last orientation that was given.
 */
package com.ixvovo;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.settings.ListPreference;
import com.ixvovo.ucam.ui.RotateImageView;

public class CameraFlashItemAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Indexed by row. Each slot holds the icon from the last getView for that row, or null if that
	 * row has not been built yet.
	 */
	private RotateImageView mRotateImageViews[] = null; 
	private int mCurrentRotation=0;

	private int[] mIconRes ;
	private int[] mIconPressRes ;
	/**
	 * Default labels. setFlashPreference replaces this array with one sized to the preference's
	 * entries.
	 */
	private int[] mTxtRes = { 
			R.string.ic_flash_auto,
			R.string.ic_flash_open,
			R.string.ic_flash_cloase
	};
	private ListPreference  mFlashPreference;
	private CharSequence[] entryValues;

	public CameraFlashItemAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setFlashPreference(ListPreference pListPreference){
		 
		if(null != pListPreference){
			mFlashPreference = pListPreference;
			entryValues = mFlashPreference.getEntryValues();
			mIconRes = new int[entryValues.length];
			mIconPressRes = new int[entryValues.length];
			mTxtRes = new int[entryValues.length];
			mRotateImageViews = new RotateImageView[entryValues.length];
			// The current value goes first; the others keep their order after it.
			int currentFlashMode = 0;
			String currentValue = pListPreference.getPersistValue();
			// This is 1 when the persisted value is one of the entries, so the entries ahead of it
			// shift down one slot to leave slot 0 free.
			int curTags = pListPreference.findIndexOfValue(currentValue) < 0 ? 0 : 1;
			// For example, with entries auto, on, off and off current: auto goes to slot 1, on to
			// slot 2 and off to slot 0, which gives off, auto, on.
			for(int i = 0 ; i < entryValues.length ; i++ ){
				// If the persisted value matches no entry, curTags is 0 and every entry keeps its
				// own index.
				currentFlashMode = currentValue.equals(entryValues[i]) ? 0 : i + curTags ; 
				if(entryValues[i].equals(Camera.Parameters.FLASH_MODE_AUTO)){
					mIconRes[currentFlashMode] = R.drawable.ic_top_flash_auto_select;
					mIconPressRes[currentFlashMode] = R.drawable.ic_top_flash_auto_pressed;
					mTxtRes[currentFlashMode] = R.string.ic_flash_auto ;
				}else  if (entryValues[i].equals(Camera.Parameters.FLASH_MODE_ON)) {
					mIconRes[currentFlashMode] = R.drawable.ic_top_flash_open_select;
					mIconPressRes[currentFlashMode] = R.drawable.ic_top_flash_open_pressed;
					mTxtRes[currentFlashMode] = R.string.ic_flash_open ;
				}else  if (entryValues[i].equals(Camera.Parameters.FLASH_MODE_OFF)) {
					mIconRes[currentFlashMode] = R.drawable.ic_top_flash_close_select;
					mIconPressRes[currentFlashMode] = R.drawable.ic_top_flash_close_pressed;
					mTxtRes[currentFlashMode] = R.string.ic_flash_cloase ;
				}else {
					// Any value other than auto, on or off gets the keep icon and label.
					mIconRes[currentFlashMode] = R.drawable.ic_top_flash_keep_select;
					mIconPressRes[currentFlashMode] = R.drawable.ic_top_flash_keep_pressed;
					mTxtRes[currentFlashMode] = R.string.ic_flash_keep ; 
				}
				// Once the current entry has taken slot 0 the shift stops and later entries keep
				// index i. For example, with on current the order is on, auto, off.
				curTags =  currentFlashMode == 0 ? 0 :curTags; 
			}
			
			this.notifyDataSetChanged();
		}
	
	}
	
	@Override
	public int getCount() {
		if(null != mFlashPreference ){
			// The count is read from the preference, so it matches the array lengths set in
			// setFlashPreference, and it is 0 while no preference is set.
			return mFlashPreference.getEntryValues().length;
		}
		return 0;
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int pos, View arg0, ViewGroup arg1) {
		// A new row is inflated on every call and the recycled view is ignored, so each call
		// replaces the icon recorded for that row.
		View mView = inflater.inflate(R.layout.flash_item, null) ;
		RotateImageView icon = (RotateImageView) mView.findViewById(R.id.flash_icon);
		icon.setImageResource(mIconRes[pos]);
		mRotateImageViews[pos] = icon;
		
		TextView txt = (TextView) mView.findViewById(R.id.flash_txt);
		txt.setText(mTxtRes[pos]);
		if(null != mRotateImageViews[pos]){
			// The stored orientation is applied without animation so that a new row matches the
			// icons already turned.
			mRotateImageViews[pos].setOrientation(mCurrentRotation,false);
			Log.d("updateRotation","Flash List Item" + pos + " setRotate(" + mCurrentRotation
						+",false)");
		}
		return mView ;
	}
	
	public void setRotate(int orientation, boolean animation) {
		mCurrentRotation=orientation;
		Log.d("updateRotation","FlashList Pre setRotate(" + orientation + "," + animation + ")");
		// Only icons already built are turned here; rows built later get the stored orientation in
		// getView.
		for (int i=0;i<mRotateImageViews.length;i++) {
			if (null != mRotateImageViews[i]) {
				mRotateImageViews[i].setOrientation(orientation, animation);
				Log.d("updateRotation","Flash List Item setRotate(" + orientation + "," + animation + ")");
			}
		}
	}

}
