/*
 * Holds an ordered list of camera preferences, which may include nested groups, and walks that
 * tree in two ways. Lookup by key searches depth-first and returns the first list preference whose
 * key matches. Menu collection flattens the tree into item descriptors for each list preference
 * with more than one choice. It skips some keys depending on the static capture mode and
 * picture-in-picture flags of Camera, and picks an icon by display type.
 */
package com.ixvovo.ucam;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Iterator;

public class PreferenceGroup extends CameraPreference
{
    /**
     * Children in insertion order, as CameraPreference objects that may include nested
     * PreferenceGroup instances; both lookup and menu collection recurse into those.
     */
    private ArrayList list;

    public PreferenceGroup( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        list = new ArrayList();
    }

    public void addPreference( CameraPreference cameraPreference )
    {
        list.add( cameraPreference );
    }

    public void removePreference( int i )
    {
        list.remove( i );
    }

    public CameraPreference getPreference( int i )
    {
        return (CameraPreference) list.get( i );
    }

    /**
     * Searches depth-first in list order, so a nested group is searched completely before later
     * siblings and, with duplicate keys, the earliest one reached wins; returns null when nothing
     * matches, including for an empty group.
     */
    public ListPreference findPreference( String s )
    {
        Iterator iterator;
        ListPreference listPreference = null;
        for ( iterator = list.iterator(); iterator.hasNext(); )
        {
            CameraPreference cameraPreference = (CameraPreference) iterator.next();
            if ( cameraPreference instanceof ListPreference )
            {
                listPreference = (ListPreference) cameraPreference;
                if ( listPreference.getKey().equals( s ) )
                    return listPreference;
                continue;
            }
            if ( cameraPreference instanceof PreferenceGroup )
            {
                listPreference = ( (PreferenceGroup) cameraPreference ).findPreference( s );
                if ( listPreference != null )
                    return listPreference;
            }
        }

        return null;
    }

    ArrayList collectMenuItems()
    {
        ArrayList arraylist = new ArrayList();
        Iterator iterator = list.iterator();
        do
        {
            if ( !iterator.hasNext() )
                break;
            CameraPreference cameraPreference = (CameraPreference) iterator.next();
            if ( cameraPreference instanceof ListPreference )
            {
                ListPreference listPreference = (ListPreference) cameraPreference;

                // Under capture mode 3 the color effect, scene mode and white balance entries are
                // left out, and while picture-in-picture is active the camera id and picture size
                // entries are left out.
                if ( ( (Camera.captureMode == 3) && ( listPreference.getKey().equals( "pref_camera_coloreffect_key" ) || listPreference.getKey().equals( "pref_camera_scenemode_key" ) || listPreference.getKey().equals( "pref_camera_whitebalance_key" ) ) ) || ( Camera.pipActive && ( listPreference.getKey().equals( "pref_camera_id_key" ) || listPreference.getKey().equals( "pref_camera_picturesize_key" ) ) ) )
                    continue;
                // A preference with no entry values, or only one, has nothing to choose between,
                // so it gets no menu item.
                if ( listPreference.getEntryValues() != null && listPreference.getEntryValues().length > 1 )
                {
                    MenuItemsDesc menuitemsdesc = new MenuItemsDesc();
                    menuitemsdesc.key = listPreference.getKey();
                    menuitemsdesc.value = listPreference.getTitle();
                    String s = listPreference.getDisplayType();
                    // No display type means a normal item; otherwise the string must exactly name
                    // an ItemDisplayType constant, or valueOf throws IllegalArgumentException.
                    if ( s == null )
                        menuitemsdesc.itemDisplayType = MenuItemsDesc.ItemDisplayType.dt_normal;
                    else
                        menuitemsdesc.itemDisplayType = MenuItemsDesc.ItemDisplayType.valueOf( s );
                    if ( cameraPreference instanceof IconListPreference )
                    {
                        IconListPreference iconlistpreference = (IconListPreference) cameraPreference;
                        int i = iconlistpreference.getValueIndex();

                        // Bar items show the first icon whatever the value; other types show the
                        // icon of the current choice, e.g. value index 2 takes
                        // getFirstIconIds()[2].
                        if ( menuitemsdesc.itemDisplayType != MenuItemsDesc.ItemDisplayType.dt_bar )
                            menuitemsdesc.iconResId = iconlistpreference.getFirstIconIds()[i];
                        else
                            menuitemsdesc.iconResId = iconlistpreference.getFirstIconIds()[0];

                        if ( iconlistpreference.getThirdIconIds() != null )
                            menuitemsdesc.extraResId = iconlistpreference.getThirdIconIds()[i];

                    }
                    else
                    {
                        // Size items without icons get a nonzero id (Integer.MIN_VALUE) so they
                        // pass the filter below, and show the current value instead of the title.
                        if ( menuitemsdesc.itemDisplayType == MenuItemsDesc.ItemDisplayType.dt_size )
                        {
                            menuitemsdesc.iconResId = -2147483648;
                            menuitemsdesc.value = listPreference.getValue();
                        }
                        else
                        {
                            menuitemsdesc.iconResId = 0;

                        }
                    }

                    // Zero means no icon, so list preferences that are neither icon lists nor the
                    // size type are dropped here, as are icon entries whose id is 0.
                    if ( menuitemsdesc.iconResId != 0 )
                        arraylist.add( menuitemsdesc );

                }

            }
            else if ( cameraPreference instanceof PreferenceGroup )
            {
                // A nested group's items are added in its place, so the result is flattened in
                // tree order.
                ArrayList arraylist1 = ( (PreferenceGroup) cameraPreference ).collectMenuItems();
                arraylist.addAll( arraylist1 );

            }

        } while ( true );

        return arraylist;
    }

    public int size()
    {
        return list.size();
    }
}
