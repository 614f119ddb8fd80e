/*
 * Shows a one-time prompt dialog and, when the user confirms, turns a setting on and starts
 * LauncherService. showDialog reads a shown flag from a private preferences file. The first call
 * inflates the layout, shows the dialog and commits the flag before wiring the button. Later calls
 * therefore do nothing, even if the dialog was dismissed without confirming. Confirming writes
 * "on" under the same default-preferences key that UcamRebootReceiver reads, starts the service,
 * and dismisses the dialog.
 */
package com.ixvovo.ucam.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.variant.LauncherService;

public class ShowShakeDialog {
    private static final String SHAKE_PRE_NAME = "kddi_shake_dialog";
    private static final String SHAKE_DIALOG_SHOWED_KEY = "kddi_shake_dialog_showed";
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private SharedPreferences mPreference;
    private View view;
    private int mResources;
    private Dialog dialog;
    private SharedPreferences mSharedPref;
    public ShowShakeDialog(Context context){
        mContext = context;
        mResources = R.layout.shake_dialog;
    }

    public void showDialog(){
        mPreference = mContext.getSharedPreferences(SHAKE_PRE_NAME, Context.MODE_PRIVATE);
        boolean isDialogShowed = mPreference.getBoolean(SHAKE_DIALOG_SHOWED_KEY, false);
        if (!isDialogShowed) {
            showRealDialog();
        }
    }

    private void showRealDialog(){
        mLayoutInflater =  LayoutInflater.from(mContext);
        view = mLayoutInflater.inflate(mResources, null);
        dialog = new Dialog(mContext,R.style.NetPrintDialog);
        dialog.setContentView(view);
        dialog.show();
        SharedPreferences.Editor edit = mPreference.edit();
        edit.putBoolean(SHAKE_DIALOG_SHOWED_KEY, true);
        edit.commit();
        // setListener looks up the button in view, so it must run after the layout is inflated
        // above.
        setListener();
    }
    private void setListener(){
        Button btn_confirm = (Button) view.findViewById(R.id.btn_shake_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doPositive();
            }
        });
       
    }
    private void doPositive(){
        // Uses the default preferences, not the private file that holds the shown flag.
        mSharedPref =  PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString("sf_pref_kddi_shake_onoff_key", "on");
        editor.commit();
        startService();
        // dialog is always set by this point, because doPositive runs only from the button inside
        // that dialog.
        dialog.dismiss();
    }

    private void startService(){
        Intent intent = new Intent(mContext,LauncherService.class);
        mContext.startService(intent);
    }

}
