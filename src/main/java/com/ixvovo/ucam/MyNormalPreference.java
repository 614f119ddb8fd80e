/*
 * List-style preference whose dialog shows four lines of storage information: total and free
 * external storage, the count of taken items and the count of remaining items. getStorageSizes
 * reads the mounted external storage through StatFs and formats byte counts as readable sizes.
 * onBindDialogView puts a localized label in front of each value and shows the four strings in the
 * dialog's list view through an ArrayAdapter. setSummary throws away whatever it is given, so the
 * preference never shows a summary.
 */
package com.ixvovo.ucam;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;

public class MyNormalPreference extends MyListPreference {
    private Context mContext = null;


    public MyNormalPreference(Context context) {
        this(context, null);
    }

    public MyNormalPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

    }

    private String formatSize(long size) {
        return Formatter.formatFileSize(mContext, size);
    }

    private CharSequence[] getStorageSizes() {
        CharSequence[] mStorageSizes = new CharSequence[2];
        String state = Environment.getExternalStorageState();
        // When storage is missing or unmounted, both sizes become "0" without calling StatFs.
        if(state == null || !state.equals(Environment.MEDIA_MOUNTED)) {
            mStorageSizes[0] = "0";
            mStorageSizes[1] = "0";
            return mStorageSizes;
        }

        try {
            File dir = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(dir.getPath());
            // blockSize is held as a long, so the products below are computed in long; 4096-byte
            // blocks times 1,000,000 blocks is 4,096,000,000, which would overflow int.
            long blockSize = statFs.getBlockSize();
            long totalBlockNum = statFs.getBlockCount();
            long availableBlockNum = statFs.getAvailableBlocks();

            mStorageSizes[0] = formatSize(totalBlockNum * blockSize);
            mStorageSizes[1] = formatSize(availableBlockNum * blockSize);
        } catch (IllegalArgumentException e) {
            mStorageSizes[0] = "0";
            mStorageSizes[1] = "0";
        }
        return mStorageSizes;
    }

    protected void onBindDialogView(View dialogView) {
        super.onBindDialogView(dialogView);

        String[] displaySize = new String[4];
        CharSequence[] sizes = getStorageSizes();

        if(null == sizes || sizes.length <= 0) {
            return ;
        }

        displaySize[0]  = mContext.getString(R.string.pref_camera_remain_storage_total_storage) + sizes[0].toString();
        displaySize[1] = mContext.getString(R.string.pref_camera_remain_storage_available_storage) + sizes[1].toString();

        String takenItems = String.valueOf(StorageUtil.getTakenItemCount(mContext));
        displaySize[2] = mContext.getString(R.string.pref_camera_remain_storage_taken_items) + takenItems;

        // The remaining count depends on the static Camera.captureParams, so it follows the
        // current capture settings.
        String remainedItems = String.valueOf(StorageUtil.getRemainItemCount(mContext, Camera.captureParams));
        displaySize[3] = mContext.getString(R.string.pref_camera_remain_storage_remain_items) + remainedItems;

        ListView listViewStorage = (ListView)dialogView.findViewById(R.id.preference_settings_listview);
        // The list shows the array in order: total, available, taken, remaining.
        ArrayAdapter<String> storageAdp = new ArrayAdapter<String>(mContext, R.layout.custom_alert_storage_item, displaySize);
        listViewStorage.setAdapter(storageAdp);

    }

    protected View onCreateDialogView() {
        View view = super.onCreateDialogView();
        return view;
    }

    public void setSummary(CharSequence summary) {
        // Always passes null, whatever the caller supplies.
        super.setSummary(null);
    }
}
