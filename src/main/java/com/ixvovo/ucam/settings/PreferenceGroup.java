/*
 * Holds an ordered list of child camera preferences, which may themselves be groups, forming a
 * tree. Every method synchronizes on its own group, so changes and reads of one group's list do
 * not interleave. reloadValue and findPreference walk nested groups depth-first.
 */
package com.ixvovo.ucam.settings;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

public class PreferenceGroup extends CameraPreference {

    private ArrayList<CameraPreference> list = new ArrayList<CameraPreference>();

    public PreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void addChild(CameraPreference child) {
        list.add(child);
    }

    public synchronized void removePreference(int index) {
        list.remove(index);
    }

    public synchronized CameraPreference get(int index) {
        return list.get(index);
    }

    public synchronized int size() {
        return list.size();
    }

    @Override
    public synchronized void reloadValue() {
        for (CameraPreference pref : list) {
            pref.reloadValue();
        }
    }
    
    /**
     * Returns the first list preference whose key matches, checking children in insertion order
     * and searching each nested group before moving on. It returns null when nothing matches.
     */
    public synchronized ListPreference findPreference(String key) {
        for (CameraPreference pref : list) {
            if (pref instanceof ListPreference) {
                ListPreference listPref = (ListPreference) pref;
                if (listPref.getKey().equals(key))
                    return listPref;
            } else if (pref instanceof PreferenceGroup) {
                ListPreference listPref = ((PreferenceGroup) pref)
                        .findPreference(key);
                if (listPref != null)
                    return listPref;
            }
        }
        return null;
    }
}
