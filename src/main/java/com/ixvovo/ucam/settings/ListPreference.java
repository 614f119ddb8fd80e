package com.ixvovo.ucam.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.ixvovo.ucam.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera option: a key, its labels (entries) and stored values (entry values), and a default.
 * The value is read from the preferences once and kept until reloadValue.
 */
public class ListPreference extends CameraPreference {

    private final String mKey;
    private String mValue;
    private String mDefaultValue;
    private CharSequence[] mEntries;
    private CharSequence[] mEntryValues;
    private boolean mLoaded = false;

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListPreference, 0, 0);
        mKey = a.getString(R.styleable.ListPreference_key);
        mDefaultValue = a.getString(R.styleable.ListPreference_defaultValue);
        // The labels and the values must match in length.
        setEntries(a.getTextArray(R.styleable.ListPreference_entries));
        setEntryValues(a.getTextArray(R.styleable.ListPreference_entryValues));
        a.recycle();
    }

    public String getKey() {
        return mKey;
    }

    public CharSequence[] getEntries() {
        return mEntries;
    }

    public CharSequence[] getEntryValues() {
        return mEntryValues;
    }

    public void setEntries(CharSequence[] entries) {
        mEntries = entries == null ? new CharSequence[0] : entries;
    }

    public void setEntryValues(CharSequence[] values) {
        mEntryValues = values == null ? new CharSequence[0] : values;
    }

    public void setDefaultValue(String defaultValue) {
        mDefaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }

    public String getValue() {
        if (!mLoaded) {
            mValue = getPersistValue();
            mLoaded = true;
        }
        return mValue;
    }

    /** The value the preferences hold now, or the default. */
    public String getPersistValue() {
        return getSharedPreferences().getString(mKey, mDefaultValue);
    }

    /** Rejects a value that is not among the entry values. */
    public void setValue(String value) {
        if (findIndexOfValue(value) < 0) throw new IllegalArgumentException();
        mValue = value;
        mLoaded = true;
        persistStringValue(value);
    }

    public void setValueIndex(int index) {
        setValue(mEntryValues[index].toString());
    }

    /** The index of the current value, or -1 when it is not among the entry values. */
    public int getValueIndex() {
        return findIndexOfValue(getValue());
    }

    public int findIndexOfValue(String value) {
        for (int i = 0, n = mEntryValues.length; i < n; ++i) {
            if (mEntryValues[i].toString().equals(value)) return i;
        }
        return -1;
    }

    /** The label of the current value, or null when the value is not among the entry values. */
    public String getEntry() {
        int index = getValueIndex();
        return index < 0 ? null : mEntries[index].toString();
    }

    public int size() {
        return mEntryValues.length;
    }

    protected void persistStringValue(String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(mKey, value);
        editor.apply();
    }

    @Override
    public void reloadValue() {
        mLoaded = false;
    }

    /**
     * Keeps only the label/value pairs whose value is in the supported list, in this list's own
     * order. Values {a,b,c} with supported [c,a] gives {a,c}.
     */
    public void filterUnsupported(List<String> supported) {
        ArrayList<CharSequence> entries = new ArrayList<CharSequence>();
        ArrayList<CharSequence> entryValues = new ArrayList<CharSequence>();
        for (int i = 0, len = mEntryValues.length; i < len; i++) {
            if (supported.indexOf(mEntryValues[i].toString()) >= 0) {
                entries.add(mEntries[i]);
                entryValues.add(mEntryValues[i]);
            }
        }
        int size = entries.size();
        mEntries = entries.toArray(new CharSequence[size]);
        mEntryValues = entryValues.toArray(new CharSequence[size]);
    }

    /** Drops the pairs whose label repeats an earlier one, keeping the first. */
    public void filterDuplicated() {
        ArrayList<CharSequence> entries = new ArrayList<CharSequence>();
        ArrayList<CharSequence> entryValues = new ArrayList<CharSequence>();
        ArrayList<String> seen = new ArrayList<String>();
        for (int i = 0, len = mEntryValues.length; i < len; i++) {
            if (!seen.contains(mEntries[i].toString())) {
                seen.add(mEntries[i].toString());
                entries.add(mEntries[i]);
                entryValues.add(mEntryValues[i]);
            }
        }
        int size = entries.size();
        mEntries = entries.toArray(new CharSequence[size]);
        mEntryValues = entryValues.toArray(new CharSequence[size]);
    }
}
