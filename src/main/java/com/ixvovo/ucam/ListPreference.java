/*
 * A camera setting whose choices are two parallel arrays read from XML attributes: entries, the
 * text shown to the user, and entryValues, the values that are stored. getValue reads the current
 * value from the settings store under key once and caches it until resetValueLoaded. setValue
 * checks the value, applies dependent settings from DependencyResolver, notifies the listener and
 * then persists the value. buildMenuItems turns the arrays into MenuItemsDesc objects, taking icon
 * ids from IconListPreference arrays when this is that subclass.
 */
package com.ixvovo.ucam;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.ixvovo.ucam.MenuItemsDesc.ItemDisplayType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ListPreference extends CameraPreference {

    private CharSequence[] entries;

    private CharSequence[] entryValues;

    private final String key;

    private String defaultValue;

    private String mValue;

    private String displayType;

    private ValueChangeListener valueChangeListener;

    private boolean valueLoaded = false;

    public void setValueChangeListener(ValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Indices 0 to 4 are read as key, default value, entry values, entries and display type;
        // the key goes through CameraUtil.checkNotNull because every read and write uses it.
        TypedArray a = context.obtainStyledAttributes(attrs, AttributeIds.ListPreference, 0, 0);
        key = (String) CameraUtil.checkNotNull(a.getString(0));
        defaultValue = a.getString(1);

        CharSequence[] entries = a.getTextArray(3);
        // When an attribute is absent, its field stays null rather than becoming an empty array,
        // so getEntries and getEntryValues can return null.
        if (entries != null) setEntries(entries);
        CharSequence[] values = a.getTextArray(2);
        if (values != null) setEntryValues(values);
        displayType = a.getString(4);
        // Every read comes before recycle, because the TypedArray must not be used afterwards.
        a.recycle();
    }

    /**
     * Keeps only the pairs whose value is in preferredEntryValues, in their original order; for
     * example, values [a,b,c] filtered by [c,a] leave [a,c], with the matching entries.
     */
    public void filterEntries(List<String> preferredEntryValues) {
        ArrayList<CharSequence> newEntries = new ArrayList<CharSequence>();
        ArrayList<CharSequence> newEntryValues = new ArrayList<CharSequence>();
        for (int i = 0, len = entryValues.length; i < len; i++) {
            if (preferredEntryValues.indexOf(entryValues[i].toString()) >= 0) {
                newEntries.add(entries[i]);
                newEntryValues.add(entryValues[i]);
            }
        }
        int size = newEntries.size();
        entries = newEntries.toArray(new CharSequence[size]);
        entryValues = newEntryValues.toArray(new CharSequence[size]);
    }

    ArrayList<MenuItemsDesc> buildMenuItems(boolean isValueKeyInUse) {
        ArrayList<MenuItemsDesc>menuItems = new ArrayList<MenuItemsDesc>();
        for (int i = 0; i < entries.length; i++) {
            MenuItemsDesc menuItem = new MenuItemsDesc();
            menuItem.key = key;
            if(displayType ==null) {
                menuItem.itemDisplayType = ItemDisplayType.dt_normal;
            } else {
                // valueOf throws IllegalArgumentException unless the attribute names an
                // ItemDisplayType constant exactly.
                menuItem.itemDisplayType = ItemDisplayType.valueOf(displayType);
            }
            if(isValueKeyInUse) {
                menuItem.value = entryValues[i].toString();
            } else {
                menuItem.value = entries[i].toString();
            }
            if (this instanceof IconListPreference) {
                if (menuItem.itemDisplayType == ItemDisplayType.dt_bar) {
                    // Integer.MIN_VALUE is nonzero, so bar and size items pass the filter below
                    // without a real icon.
                    menuItem.iconResId = Integer.MIN_VALUE;
                } else {
                    IconListPreference iconListPreference = (IconListPreference) this;
                    // The icon arrays are indexed by entry position, so each must be at least as
                    // long as entries.
                    menuItem.iconResId = iconListPreference.getFirstIconIds()[i];
                    menuItem.labelResId = iconListPreference.getSecondIconIds()[i];
                    if(iconListPreference.getThirdIconIds()!=null)
                        menuItem.extraResId = iconListPreference.getThirdIconIds()[i];
                }
            } else {
                if (menuItem.itemDisplayType == ItemDisplayType.dt_size) {
                    menuItem.iconResId = Integer.MIN_VALUE;
                } else {
                    // labelResId keeps its default of 0 here, so a plain preference yields only
                    // dt_size items.
                    menuItem.iconResId = 0;
                }
            }
            // items with neither an icon nor a label are left out
            if (menuItem.iconResId != 0 || menuItem.labelResId!=0) {
                menuItems.add(menuItem);
            }
        }
        return menuItems;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    protected void persistValue(String value) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(key, value);
        // commit writes synchronously before returning.
        editor.commit();
    }

    public int findIndexOfValue(String value) {
        for (int i = 0, n = this.entryValues.length; i < n; i++) {
            if (CameraUtil.equals(entryValues[i], value))
                return i;
        }
        return -1;
    }

    public CharSequence[] getEntries() {
        return entries;
    }

    public CharSequence[] getEntryValues() {
        return entryValues;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        if (!valueLoaded) {
            // Later changes to the store are not seen until resetValueLoaded clears the flag.
            this.mValue = getSettings().getString(key, defaultValue);
            valueLoaded = true;
        }
        return mValue;
    }

    public int getValueIndex() {
        int index = findIndexOfValue(getValue());
        // A stored value that is null or not listed falls back to index 0, the first choice.
        return index < 0 ? 0 : index;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getDisplayType() {
        return displayType;
    }

    public String getCurrentEntry() {
        int index = getValueIndex();
        return entries[index].toString();
    }

    public void resetValueLoaded() {
        valueLoaded = false;
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries == null ? new CharSequence[0] : entries;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        this.entryValues = entryValues == null ? new CharSequence[0]
                : entryValues;
    }

    public void setValue(String value) {
        // mValue changes only after the value is found among entryValues.
        if (findIndexOfValue(value) < 0)
            throw new IllegalArgumentException();
        mValue = value;
        CameraPreferences settings = getSettings();
        // dependent settings affected by the new value
        HashMap<String, String> result = DependencyResolver.resolve(key,
                mValue, settings);
        if (result != null) {
            Set<String> keys = result.keySet();
            // This loop variable hides the field key; each resolved dependent pair is written to
            // the settings.
            for(String key : keys){
                settings.put(key, result.get(key));
            }
            if (valueChangeListener != null)
                valueChangeListener.onValueChanged(result);
        }
        // The value is persisted only after the dependents are written and the listener has run.
        persistValue(value);
    }

    public void setValueIndex(int index) {
        // index must lie within entryValues, or the array access throws.
        setValue(entryValues[index].toString());
    }
}
