/*
 * Adapter for a settings list with one row per key, in the given order, plus a final row. Each
 * row's label is the text resource at the same position. Rows for three listed keys show a
 * checkbox driven by the preference value, other keys show the preference's current entry text,
 * and the final row shows only an image. Row views are recycled, and their children are found once
 * and kept in a ViewHolder tag.
 */
package com.ixvovo;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.settings.PreferenceGroup;

public class CameraSettingItemAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Label resources by row. The array needs at least one more entry than mKeys, because the
	 * extra last row also reads its label here.
	 */
	private int[] mTxtInfo = null ;
	private PreferenceGroup mPreferenceGroup;
	private String[] mKeys = null ;
	private Handler mHandler = null;
	
	public CameraSettingItemAdapter(Context context,PreferenceGroup prefence, String[] keys, int[] textinfos,Handler handler) {
		inflater = LayoutInflater.from(context);
		mPreferenceGroup = prefence;
		mKeys = keys;
		mHandler = handler;
		mTxtInfo = textinfos;
	}
	@Override
	public int getCount() {
		// One extra row after the keys, drawn by the pos == mKeys.length branch of getView.
		return mKeys.length +1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup viewgroup) {
		 
		ViewHolder holder;
		// A row view is inflated only when none is recycled; the holder stored as its tag avoids
		// repeating the findViewById lookups.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.popup_setting_item, null);
			
			holder.mTextView = (TextView) view.findViewById(R.id.setting_txt);
			holder.imageview = (ImageView)view.findViewById(R.id.setting_image);
			holder.checkBox = (CheckBox)view.findViewById(R.id.setting_checkbox);
			holder.mTextParams = (TextView)view.findViewById(R.id.setting_params);
			
			view.setTag(holder);

		} else {
			holder = (ViewHolder)view.getTag();
		}
		holder.mTextView.setText(mTxtInfo[pos]);
		if (pos == mKeys.length) {
			// Every branch sets all three visibilities, because a recycled view may still show the
			// widgets of the row it held before.
			holder.checkBox.setVisibility(View.GONE);
			holder.mTextParams.setVisibility(View.GONE);
			holder.imageview.setVisibility(View.VISIBLE);
		}else if (mKeys != null && (mKeys[pos].equalsIgnoreCase("sf_pref_camera_touch_takingpicture_key")
				|| mKeys[pos].equalsIgnoreCase("sf_pref_camera_shuttersoundmute_key")
				|| mKeys[pos].equalsIgnoreCase("pref_video_mute_key"))) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.mTextParams.setVisibility(View.GONE);
			holder.imageview.setVisibility(View.GONE);
			
			// The value stays "off", and the box stays unchecked, when the group or the key's
			// preference is missing.
			String valval = "off";
			if (mKeys != null && mKeys[pos].equalsIgnoreCase("sf_pref_camera_touch_takingpicture_key")
					&& mPreferenceGroup != null
					&&	mPreferenceGroup.findPreference("sf_pref_camera_touch_takingpicture_key") != null) {
				valval = mPreferenceGroup.findPreference("sf_pref_camera_touch_takingpicture_key").getValue();
			}
			if (mKeys != null && mKeys[pos].equalsIgnoreCase("sf_pref_camera_shuttersoundmute_key")
					&& mPreferenceGroup != null
					&&	mPreferenceGroup.findPreference("sf_pref_camera_shuttersoundmute_key") != null) {
				valval = mPreferenceGroup.findPreference("sf_pref_camera_shuttersoundmute_key").getValue();
			}
			if (mKeys != null && mKeys[pos].equalsIgnoreCase("pref_video_mute_key")
					&& mPreferenceGroup != null
					&&	mPreferenceGroup.findPreference("pref_video_mute_key") != null) {
				valval = mPreferenceGroup.findPreference("pref_video_mute_key").getValue();
			}
			// The match is case-sensitive, so any value other than exactly "off" checks the box,
			// including "Off".
			if (valval.equals("off")) {
				holder.checkBox.setChecked(false);//设置CheckBox是未被选择的
			}else {
				holder.checkBox.setChecked(true);//设置CheckBox是已经被选择的
			}
		}else {
			holder.checkBox.setVisibility(View.GONE);
			holder.imageview.setVisibility(View.GONE);
			holder.mTextParams.setVisibility(View.VISIBLE);
			// Shows the preference's display entry, not its stored value. If the key has no
			// preference, the text is not set.
			if (mPreferenceGroup != null && mKeys[pos] != null
					&&	mPreferenceGroup.findPreference(mKeys[pos]) != null) {
				String  text = mPreferenceGroup.findPreference(mKeys[pos]).getEntry(); 
				holder.mTextParams.setText(text);
			}
		}

		return view;
	}

	public final class ViewHolder{
		public ImageView imageview;
		public TextView mTextView;
		public TextView  mTextParams;
		public CheckBox checkBox;
	}
}
