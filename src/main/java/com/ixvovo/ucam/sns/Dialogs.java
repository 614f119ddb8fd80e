package com.ixvovo.ucam.sns;

import android.app.AlertDialog;
import android.content.Context;

/** Message boxes of the share screens. */
public class Dialogs {

    public static void show(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
