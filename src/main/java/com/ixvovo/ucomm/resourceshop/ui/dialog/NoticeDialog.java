/*
 * Builds a loading dialog with a message and a running frame animation, and returns it without
 * showing it, so the caller must show and dismiss it. Touches outside the dialog do not close it.
 */
package com.ixvovo.ucomm.resourceshop.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovo.ucam.R;

public class NoticeDialog {
    
    public static Dialog showLoadingDialog(Context context,  int messageid){
    	Dialog loading = new Dialog(context, R.style.TextEditDialog);
    	loading.setContentView(R.layout.dialog_loading);
    	loading.setCanceledOnTouchOutside(false);
    	ImageView img = (ImageView)loading.findViewById(R.id.loading_image);
    	TextView message_text = (TextView)loading.findViewById(R.id.loading_message);
    	message_text.setText(messageid);
    	
    	img.setImageResource(R.drawable.anim_loading);
		// The cast needs anim_loading to be a frame animation, or a ClassCastException follows.
		AnimationDrawable animationDrawable = (AnimationDrawable) img.getDrawable();
		animationDrawable.start();
    	return loading;
    }
}
