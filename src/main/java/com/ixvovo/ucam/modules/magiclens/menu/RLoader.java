package com.ixvovo.ucam.modules.magiclens.menu;

import com.ixvovo.ucam.R;

import java.lang.reflect.Field;

/**
 * Resource ids looked up by name, for the menu entries that name their label and icon. An unknown
 * name gives 0.
 */
public class RLoader {

    public static int getStringId(String name) {
        // The name must match the resource's field name exactly.
        return getId(R.string.class, name);
    }

    public static int getDrawableId(String name) {
        return getId(R.drawable.class, name);
    }

    private static int getId(Class<?> type, String name) {
        if (name == null) return 0;
        try {
            // getField finds only public fields. R's fields are public static, so getInt(null)
            // reads them.
            Field field = type.getField(name);
            return field.getInt(null);
        } catch (NoSuchFieldException e) {
            return 0;
        } catch (IllegalAccessException e) {
            return 0;
        }
    }
}
