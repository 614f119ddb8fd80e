/*
 * Builds the app's dialogs from layout resources. Each factory creates a Dialog with a theme and
 * sets a layout. It fills the title and message views from strings or resource ids, then returns
 * the dialog unshown so the caller can wire extra views and call show(). Only the network-error,
 * wake-up and filter-lock dialogs close on an outside touch and dismiss themselves from a button;
 * the rest ignore outside touches and rely on listeners passed in or added later.
 * showLikeAppDialog is the one method that also shows its dialog, wiring three buttons that log
 * events, reset prompt state, open feedback or open the store listing.
 */
package com.ixvovo.ucam.ui.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvovo.ucam.MainSettingActivity;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucomm.stat.StatApi;
import com.umeng.fb.FeedbackAgent;

/**
 * Holds static factories and no instance fields, so every call builds a fresh Dialog with its own
 * view tree.
 */
public final class NoticeDialog {

    public static void showDilaog() {
    }

    /**
     * Title and message come straight from the arguments. The only button dismisses the dialog,
     * and outside touches cancel it too. The dialog is final so the anonymous listener can reach
     * it.
     */
    public static Dialog createNetworkErrDialog(Context context, String titile, String msg)  {
        final Dialog  dialog = new Dialog(context, R.style.TextEditDialog);
        dialog.setContentView(R.layout.dialog_network_err);
        dialog.setCanceledOnTouchOutside(true);
        ((TextView) dialog.findViewById(R.id.dialog_titletext)).setText(titile);
        ((TextView) dialog.findViewById(R.id.dialog_context)).setText(msg);
        dialog.findViewById(R.id.dialog_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Has fixed content from dialog_camera_wakeup and uses the Theme_dialog style rather than
     * TextEditDialog. Both the button and an outside touch close it.
     */
    public static Dialog createWakeupDialog(Context context)  {
        final Dialog  dialog = new Dialog(context,R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_camera_wakeup);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.wakeup_dialog_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            }
        });
        return dialog;
    }
    
    
    /**
     * The listeners go onto the confirm and cancel buttons as given, and nothing here dismisses
     * the dialog. They must close it themselves, since outside touches do not.
     */
    public static Dialog showRenameDialog(Context context, View.OnClickListener btnOk, View.OnClickListener btnCancel)  {
        Dialog  dialog = new Dialog(context, R.style.TextEditDialog);
        dialog.setContentView(R.layout.dialog_gallery_rename);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.dialog_text_alert_confirmbutton).setOnClickListener(btnOk);
        dialog.findViewById(R.id.dialog_text_alert_cancelbutton).setOnClickListener(btnCancel);
    	return dialog;
    }
    
    /**
     * The image resource must be an AnimationDrawable, because getDrawable is cast and started at
     * once. The animation therefore runs from creation, even before the dialog is shown.
     */
    public static Dialog showLoadingDialog(Context context, String message) {
        Dialog dialog = new Dialog(context, R.style.TextEditDialog);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);
        ImageView img = (ImageView) dialog.findViewById(R.id.loading_image);
        ((TextView) dialog.findViewById(R.id.loading_message)).setText(message);
        img.setImageResource(R.drawable.anim_loading);
        AnimationDrawable animationDrawable = (AnimationDrawable) img.getDrawable();
        animationDrawable.start();
        return dialog;
    }

    /**
     * Same as the String version, but the message is a string resource id resolved by
     * setText(int).
     */
    public static Dialog showLoadingDialog(Context context, int messageid) {
        Dialog dialog = new Dialog(context, R.style.TextEditDialog);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);
        ImageView img = (ImageView) dialog.findViewById(R.id.loading_image);
        ((TextView) dialog.findViewById(R.id.loading_message)).setText(messageid);
        img.setImageResource(R.drawable.anim_loading);
        AnimationDrawable animationDrawable = (AnimationDrawable) img.getDrawable();
        animationDrawable.start();
        return dialog;
    }

    /**
     * The caller's listeners are set on both buttons as given, and neither button closes the
     * dialog on its own, so the listeners must dismiss it. Passing null leaves that button with no
     * action.
     */
    public static Dialog showNormalAlterDialog(Context context, String title,
            String message, View.OnClickListener oklistener, View.OnClickListener cancellistener) {
        Dialog dialog = new Dialog(context, R.style.TextEditDialog);
        dialog.setContentView(R.layout.dialog_normal_alter);
        dialog.setCanceledOnTouchOutside(false);
        Button btnOk = (Button) dialog.findViewById(R.id.dialog_text_alert_confirmbutton);
        Button btnCancel = (Button) dialog.findViewById(R.id.dialog_text_alert_cancelbutton);
        btnOk.setOnClickListener(oklistener);
        btnCancel.setOnClickListener(cancellistener);
        ((TextView) dialog.findViewById(R.id.edittext_dialog_titletext)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_text_alert_context)).setText(message);
        return dialog;
    }
    
    /**
     * Resource-id variant: title and message must be string resource ids, since setText(int) looks
     * them up in the app's resources.
     */
    public static Dialog showNormalAlterDialog(Context context, int title, int message,
    		View.OnClickListener oklistener, View.OnClickListener cancellistener) {
        Dialog dialog = new Dialog(context, R.style.TextEditDialog);
        dialog.setContentView(R.layout.dialog_normal_alter);
        dialog.setCanceledOnTouchOutside(false);
        Button btnOk = (Button) dialog.findViewById(R.id.dialog_text_alert_confirmbutton);
        Button btnCancel = (Button) dialog.findViewById(R.id.dialog_text_alert_cancelbutton);
        btnOk.setOnClickListener(oklistener);
        btnCancel.setOnClickListener(cancellistener);
        ((TextView) dialog.findViewById(R.id.edittext_dialog_titletext)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_text_alert_context)).setText(message);
        return dialog;
    }
    
    /**
     * Same as the resource-id variant, plus titleIcon, a drawable resource id placed in imageView1
     * before the buttons are wired.
     */
    public static Dialog showNormalAlterDialog(Context context, int title, int message,
    		View.OnClickListener oklistener, View.OnClickListener cancellistener, int titleIcon) {
        Dialog dialog = new Dialog(context, R.style.TextEditDialog);
        dialog.setContentView(R.layout.dialog_normal_alter);
        dialog.setCanceledOnTouchOutside(false);
        ImageView iv  = (ImageView) dialog.findViewById(R.id.imageView1);
        iv.setImageResource(titleIcon);
        Button btnOk = (Button) dialog.findViewById(R.id.dialog_text_alert_confirmbutton);
        Button btnCancel = (Button) dialog.findViewById(R.id.dialog_text_alert_cancelbutton);
        btnOk.setOnClickListener(oklistener);
        btnCancel.setOnClickListener(cancellistener);
        ((TextView) dialog.findViewById(R.id.edittext_dialog_titletext)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_text_alert_context)).setText(message);
        return dialog;
    }
    
    /**
     * Takes a SpannableStringBuilder so any styled spans in the message reach the TextView. No
     * listeners are set here and outside touches do not close it, so closing is left to the caller
     * or the back key.
     */
    public static Dialog showUpdateAlterDialog(Context context, int title, SpannableStringBuilder mssage) {
    	Dialog dialog = new Dialog(context, R.style.TextEditDialog);
    	dialog.setContentView(R.layout.dialog_update_alter);
    	dialog.setCanceledOnTouchOutside(false);
    	((TextView) dialog.findViewById(R.id.edittext_dialog_titletext)).setText(title);
    	((TextView) dialog.findViewById(R.id.dialog_text_alert_context)).setText(mssage);
    	return dialog;
    }
    
    /**
     * Plain-text counterpart of the spannable version, using the same dialog_update_alter layout
     * and view ids.
     */
    public static Dialog showUpdateAlterDialog(Context context, int title, String mssage) {
        Dialog dialog = new Dialog(context, R.style.TextEditDialog);
        dialog.setContentView(R.layout.dialog_update_alter);
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialog.findViewById(R.id.edittext_dialog_titletext)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_text_alert_context)).setText(mssage);
        return dialog;
    }
    
    
    /**
     * Fills the title and message of dialog_normal_alter2 from string resource ids and sets no
     * listeners, so any button handling is added by the caller.
     */
    public static Dialog showNormalAlterDialog2(Context context, int title, int message) {
    	Dialog dialog = new Dialog(context, R.style.TextEditDialog);
    	dialog.setContentView(R.layout.dialog_normal_alter2);
    	dialog.setCanceledOnTouchOutside(false);
    	((TextView) dialog.findViewById(R.id.edittext_dialog_titletext)).setText(title);
    	((TextView) dialog.findViewById(R.id.dialog_text_alert_context)).setText(message);
    	return dialog;
    }
    
    /**
     * String counterpart of the resource-id version on the same layout.
     */
    public static Dialog showNormalAlterDialog2(Context context, String title, String message) {
        Dialog dialog = new Dialog(context, R.style.TextEditDialog);
        dialog.setContentView(R.layout.dialog_normal_alter2);
        dialog.setCanceledOnTouchOutside(false);
        
        ((TextView) dialog.findViewById(R.id.edittext_dialog_titletext)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_text_alert_context)).setText(message);
        return dialog;
    }
    
    
    /**
     * Fills the title and message on the dialog_libao_alter layout the same way as the other
     * factories, with no listeners set.
     */
    public static Dialog showLiBaoDialog(Context context, String title, String message) {
        Dialog dialog = new Dialog(context, R.style.TextEditDialog);
        dialog.setContentView(R.layout.dialog_libao_alter);
        dialog.setCanceledOnTouchOutside(false);
        
        ((TextView) dialog.findViewById(R.id.edittext_dialog_titletext)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_text_alert_context)).setText(message);
        return dialog;
    }
    
    public static Dialog showLiBaoDialog(Context context, int title, int message) {
        Dialog dialog = new Dialog(context, R.style.TextEditDialog);
        dialog.setContentView(R.layout.dialog_libao_alter);
        dialog.setCanceledOnTouchOutside(false);
        
        ((TextView) dialog.findViewById(R.id.edittext_dialog_titletext)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_text_alert_context)).setText(message);
        return dialog;
    }

    /**
     * The single resource id fills the title view, not a message view, and nothing else is bound.
     */
    public static Dialog showShareAlertDilaog(Context context, int messgaeid) {
        Dialog dialog = new Dialog(context, R.style.TextEditDialog);
        dialog.setContentView(R.layout.dialog_share_alter);
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialog.findViewById(R.id.edittext_dialog_titletext)).setText(messgaeid);
        return dialog;
    }

    /**
     * Returns the bare like-app dialog with only its message filled; showLikeAppDialog adds the
     * three button handlers and shows it.
     */
    public static Dialog showLikeAppDilaog(Context context, int messgaeid) {
        Dialog dialog = new Dialog(context, R.style.TextEditDialog);
        dialog.setContentView(R.layout.dialog_like_app);
        ((TextView)dialog.findViewById(R.id.dialog_text_alert_context)).setText(messgaeid);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Builds, wires and shows the like-app prompt, then logs a LikeAppDlg event once show() has
     * been called. When isfromSetting is true, context must be a MainSettingActivity, because that
     * branch casts it to finish the screen after the store opens.
     */
    public static void showLikeAppDialog(final Context context, final boolean isfromSetting) {
        // A private preferences file named by the LikeApp key. It is captured final so the OK
        // handler can write the acceptance flag.
        final SharedPreferences sp = context.getSharedPreferences(SharePreferenceTag.LikeApp, Context.MODE_PRIVATE);        
        final Dialog dialog = showLikeAppDilaog(context, R.string.dialog_like_app_one_message);

        dialog.findViewById(R.id.btn_no_thanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {      
                // Declining dismisses first, then resets the praise-prompt state through
                // CommentUtils and logs LikeAppNoBtn.
                dialog.dismiss();
                CommentUtils.resetPraiseSomeVariables(context);
                StatApi.onEvent(context, "page_event", "LikeAppNoBtn");
            }
        });
        dialog.findViewById(R.id.btn_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Feedback also resets the prompt state, whether or not the feedback screen can
                // open.
                CommentUtils.resetPraiseSomeVariables(context);
                
                // Without a network the feedback screen is not started and a short toast reports
                // the error instead. The event is logged in either case.
                if (UiUtils.isNetworkAvailable(context)) {
                    FeedbackAgent agent = new FeedbackAgent(context);
                    agent.startFeedbackActivity();
                } else {
                    Toast.makeText(context, R.string.common_network_error, Toast.LENGTH_SHORT).show();
                }
                
                StatApi.onEvent(context, "page_event", "LikeAppFeedbackBtn");
            }
        });       
        
        dialog.findViewById(R.id.btn_ok_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The acceptance flag is committed synchronously before any network check, so it
                // is stored even when the store never opens.
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(SharePreferenceTag.ClickOk, true);
                editor.commit();
                // checkNetworkShowAlert gates the store launch; when it returns false nothing is
                // started, but the OK event is still logged below.
                if (UiUtils.checkNetworkShowAlert(context)) {
                    try {
                        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                        context.startActivity(new Intent("android.intent.action.VIEW", uri));
                        // Runs only after startActivity succeeds. If no app handles the URI, the
                        // exception skips it and the toast is shown instead.
                        if( isfromSetting ) {
                            ((MainSettingActivity) context).finish();
                        }
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, R.string.text_not_installed_market_app, Toast.LENGTH_SHORT).show();
                    }
                }
                StatApi.onEvent(context, "page_event", "LikeAppOkBtn");
            }
        });
        dialog.show();
        StatApi.onEvent(context, "page_event", "LikeAppDlg");
    }
    
    /**
     * thumbId must be a drawable resource id for the thumbnail. The close icon and outside touches
     * both dismiss the dialog, which is returned unshown and uses the EventDialog style.
     */
    public static Dialog showFilterLockDialog(Context context, int thumbId, String message) {
        final Dialog dialog = new Dialog(context, R.style.EventDialog);
        dialog.setContentView(R.layout.dialog_filter_lock);
        dialog.setCanceledOnTouchOutside(true);
        ImageView iv = (ImageView) dialog.findViewById(R.id.dialog_alter_thumb_iv);
        iv.setImageResource(thumbId);
        dialog.findViewById(R.id.dialog_alter_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        
        return dialog;
    }
}
