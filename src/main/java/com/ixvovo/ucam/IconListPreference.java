/*
 * A list preference holding up to four icon id arrays, index-aligned with its entry values. The
 * constructor reads them from styled attributes. filterEntries keeps only the icons of entries
 * whose values are in the given list, then lets the superclass filter the entries, so positions
 * stay matched.
 */
package com.ixvovo.ucam;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import java.util.List;

/**
 * A {@link ListPreference} which shows icons as well as texts
 * for each entry.
 */
public class IconListPreference extends ListPreference {
    private int[] firstIconIds;
    private int[] secondIconIds;
    private int[] thirdIconIds;
    private int[] fourthIconIds;

    // The constructor reads four sets of icon ids
    public IconListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(
                attrs, AttributeIds.ICON_LIST_PREFERENCE, 0, 0);
        Resources res = context.getResources();
        // Each attribute holds a resource id that CameraUtils.getIds turns into an int array; 0 is
        // the default when the attribute is absent.
        firstIconIds = CameraUtils.getIds(res, a.getResourceId(0, 0));
        secondIconIds = CameraUtils.getIds(res, a.getResourceId(1, 0));
        thirdIconIds = CameraUtils.getIds(res, a.getResourceId(2, 0));
        fourthIconIds = CameraUtils.getIds(res, a.getResourceId(3, 0));
        a.recycle();
    }
    
    public int[] getFirstIconIds(){
    	return firstIconIds;
    }
    
    public int[] getSecondIconIds(){
    	return secondIconIds;
    }
    
    public int[] getThirdIconIds(){
    	return thirdIconIds;
    }

    @Override
    public void filterEntries(List entryValueList) {
        CharSequence entryValues[] = getEntryValues();
        IntArrayBuilder first = new IntArrayBuilder();
        IntArrayBuilder second = new IntArrayBuilder();
        IntArrayBuilder third = new IntArrayBuilder();
        IntArrayBuilder fouth = new IntArrayBuilder();
        // Entry values are read before super.filterEntries runs, so index i matches the unfiltered
        // icon arrays. The first and second arrays must be at least as long as the entry values;
        // the third and fourth may be null. Example: values [auto, on, off] with the list [off,
        // auto] keep indices 0 and 2, in that order.
        for (int i = 0, len = entryValues.length; i < len; i++) {
            if (entryValueList.indexOf(entryValues[i].toString()) >= 0) {
                first.add(firstIconIds[i]);
                second.add(secondIconIds[i]);
                if (thirdIconIds != null)
                       third.add(thirdIconIds[i]);
                if (fourthIconIds != null)
                	   fouth.add(fourthIconIds[i]);
            }
        }
        int size = first.size();
        firstIconIds = first.toArray(new int[size]);
        secondIconIds = second.toArray(new int[size]);
        thirdIconIds = third.toArray(new int[size]);
        fourthIconIds = fouth.toArray(new int[size]);
        // The entries themselves are filtered last, after the icons.
        super.filterEntries(entryValueList);
    }
}
