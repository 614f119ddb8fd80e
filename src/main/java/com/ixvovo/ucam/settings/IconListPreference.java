package com.ixvovo.ucam.settings;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.ixvovo.ucam.R;

import java.util.List;

/**
 * A {@link ListPreference} which shows icons as well as texts
 * for each entry. The icon arrays are indexed in parallel with the entries; -1 marks an entry
 * without an icon.
 */
public class IconListPreference extends ListPreference {
    private int mSingleIconId;
    private int[] mIconIds;
    private int[] mLargeIconIds;
    private int[] mImageIds;

    public IconListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.IconListPreference, 0, 0);
        Resources res = context.getResources();
        mSingleIconId = a.getResourceId(R.styleable.IconListPreference_singleIcon, 0);
        mIconIds = getIds(res, a.getResourceId(R.styleable.IconListPreference_icons, 0));
        mLargeIconIds = getIds(res, a.getResourceId(R.styleable.IconListPreference_largeIcons, 0));
        mImageIds = getIds(res, a.getResourceId(R.styleable.IconListPreference_images, 0));
        a.recycle();
    }

    private static int[] getIds(Resources res, int arrayId) {
        if (arrayId == 0) return null;
        TypedArray array = res.obtainTypedArray(arrayId);
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.getResourceId(i, -1);
        }
        array.recycle();
        return ids;
    }

    public int getSingleIcon() {
        return mSingleIconId;
    }

    public int[] getIconIds() {
        return mIconIds;
    }

    public int[] getLargeIconIds() {
        return mLargeIconIds;
    }

    public int[] getImageIds() {
        return mImageIds;
    }

    public void setIconIds(int[] iconIds) {
        mIconIds = iconIds;
    }

    /** The icon of the current value, or -1 when it has none. */
    public int getIcon() {
        int index = getValueIndex();
        if (mIconIds == null || index < 0 || index >= mIconIds.length) return -1;
        return mIconIds[index];
    }

    @Override
    public void filterUnsupported(List<String> supported) {
        CharSequence[] entryValues = getEntryValues();
        mIconIds = filter(mIconIds, entryValues, supported);
        mLargeIconIds = filter(mLargeIconIds, entryValues, supported);
        mImageIds = filter(mImageIds, entryValues, supported);
        // The icons are filtered before the entries, so both keep the original index order.
        super.filterUnsupported(supported);
    }

    private static int[] filter(int[] ids, CharSequence[] entryValues, List<String> supported) {
        if (ids == null) return null;
        int[] kept = new int[entryValues.length];
        int size = 0;
        for (int i = 0; i < entryValues.length && i < ids.length; i++) {
            if (supported.indexOf(entryValues[i].toString()) >= 0) kept[size++] = ids[i];
        }
        int[] result = new int[size];
        System.arraycopy(kept, 0, result, 0, size);
        return result;
    }
}
