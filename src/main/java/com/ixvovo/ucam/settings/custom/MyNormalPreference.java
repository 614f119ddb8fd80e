/*
 * A list-style preference whose dialog shows four storage lines instead of choices: total and
 * available space, pictures taken and how many more fit. Each time the dialog binds, it applies
 * the saved storage path to StorageUtils, queries sizes through CommentUtils and fills the list;
 * the summary is kept empty.
 */
package com.ixvovo.ucam.settings.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.settings.ComboPreferences;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.StorageUtils;

public class MyNormalPreference extends MyListPreference {
	private Context mContext = null;
	
	public MyNormalPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}
	
	public MyNormalPreference(Context context)
	{
		this(context, null);
	}

	
	@Override
	protected void onBindDialogView(View view)
	{
		super.onBindDialogView(view);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The saved path is pushed into StorageUtils before sizing, so counts and sizes refer to
		// the selected location; when nothing is saved, the current image directory is reused.
		String selectedPath = sharedPreferences.getString("sf_pref_ucam_select_path_key", StorageUtils.getImageDirectory());
		StorageUtils.setImageDirectory(selectedPath);
		
		/*total size + available size + taken pics + remain pics */
		String textString[] = new String[4];
		
		long remainSize[] = CommentUtils.calculateSDSize(mContext);
		
		// When the size query returns null or an empty array, no adapter is set and the list is
		// left unfilled.
		if (remainSize != null && remainSize.length > 0) {
			
			textString[0] = mContext.getString(R.string.pref_camera_remain_storage_total_storage) + formatSize(remainSize[0]).toString();			
			textString[1] = mContext.getString(R.string.pref_camera_remain_storage_available_storage) + formatSize(remainSize[1]).toString();
			String takenPics = String.valueOf(StorageUtils.getTakenPicNums(mContext.getContentResolver()));
			textString[2] = mContext.getString(R.string.pref_camera_remain_storage_taken_items) + takenPics;
			// Remaining pictures are estimated from the available bytes in remainSize[1] together
			// with the camera's combined preferences.
			String remainPics = String.valueOf(StorageUtils.calculatePicturesRemaining(mContext, remainSize[1],ComboPreferences.get(mContext)));
			textString[3] = mContext.getString(R.string.pref_camera_remain_storage_remain_items) + remainPics;
			
			ListView listView = (ListView)view.findViewById(R.id.preference_settings_listview);
			listView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.custom_alert_storage_item, textString));
		}
		
	}
	
	@Override
	protected View onCreateDialogView() {
		return super.onCreateDialogView();
	}

	@Override
	public void setSummary(CharSequence summary)
	{
		// Any summary, including one set by the base class, is replaced by null, so the row never
		// shows a summary.
		super.setSummary(null);
	}
	
	/**
	 * Negative sizes are clamped to 0 before formatting, so a value of -5 is formatted as zero
	 * bytes.
	 */
	private String formatSize(long size) {
        return Formatter.formatFileSize(mContext,
        		Math.max(0, size));
    }
}
