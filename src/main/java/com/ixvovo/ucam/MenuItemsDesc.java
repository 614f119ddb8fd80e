/*
 * Mutable record for one menu item: its setting key and value, resource ids, title, bitmap and
 * display type.
 */
package com.ixvovo.ucam;

import android.graphics.Bitmap;

public class MenuItemsDesc {
	public int iconResId;
	public int labelResId;
	public int extraResId;
	public String title;
	public Bitmap icon;
	public String value;
	public String key;
	public ItemDisplayType itemDisplayType;

	public enum ItemDisplayType {
		dt_normal,
		dt_onoff,
		dt_size,
		dt_bar,
		dt_bmp
	}
}
