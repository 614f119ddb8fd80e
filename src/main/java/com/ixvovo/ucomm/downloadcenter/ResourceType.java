/*
 * Lists the downloadable resource kinds, each pairing a tag string with a string resource for the
 * tab label and a drawable for the tab icon; the tag serves as both tab tag and "download_type"
 * extra.
 */
package com.ixvovo.ucomm.downloadcenter;

import com.ixvovo.ucam.R;

enum ResourceType {
	Frame("frame", R.string.camera_mode_scenery, R.drawable.dd_ic_frame),
	Decor("decor", R.string.text_edit_decoration, R.drawable.dd_ic_decor),
	PhotoFrame("photoframe", R.string.text_edit_photoframe, R.drawable.dd_ic_photoframe),
	Texture("texture", R.string.text_edit_texture, R.drawable.dd_ic_texture),
	Font("font", R.string.font, R.drawable.dd_ic_font),
	Puzzle("puzzle", R.string.text_puzzle, R.drawable.dd_ic_puzzle);
	
	final String tag;
	final int label;
	final int icon;
	
	ResourceType(String tag, int label, int icon) {
		this.tag = tag;
		this.label = label;
		this.icon = icon;
	}
	
}
