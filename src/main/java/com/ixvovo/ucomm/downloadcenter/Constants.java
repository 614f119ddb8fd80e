package com.ixvovo.ucomm.downloadcenter;

import android.os.Environment;

import com.ixvovo.ucam.R;

/** Resource types of the download center and the shop, in tab order. */
public class Constants {
	/** Tab order: frame, puzzle, photoframe, texture, decor, font (tv_scenery .. tv_font). */
	public static String[] mStrArrayAllType = { "frame", "puzzle", "photoframe", "texture", "decor", "font" };

	/**
	 * Title strings, index for index with mStrArrayAllType: both arrays must keep the same length
	 * and order.
	 */
	public static int[] mIntArrayTypeTitle = { R.string.download_text_item_name_frame,
		R.string.download_text_puzzle,
		R.string.download_text_item_name_photoframe,
		R.string.download_text_item_name_texture,
		R.string.download_text_item_name_decor,
		R.string.download_font };

	/**
	 * Resolved once, when the class loads.
	 */
	public static String THUMBNAILS_DIR = Environment.getExternalStorageDirectory().toString() + "/UCam/.thumbnails";
}
