/*
 * Shows a list of two net print services. Picking either one shows that service's toast message
 * and orders nothing.
 */
package com.ixvovo.ucomm.sns;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.ixvovo.ucam.R;

/** Lets the user pick a net print service; neither service takes orders from this app. */
public class NetLayoutDialog {
    private final Activity mActivity;

    public NetLayoutDialog(Activity activity) {
        mActivity = activity;
    }

    public void showDialog() {
        // The messages are indexed in the same order as the services, so which = 0 shows the first
        // service's message and which = 1 the second's.
        final int[] noMessage = { R.string.sns_net_print_shi_no_message, R.string.sns_net_print_tolot_no_message };
        String[] services = { mActivity.getString(R.string.sns_net_print_shi),
                mActivity.getString(R.string.sns_net_print_tolot) };
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.sns_net_print_title)
                .setItems(services, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking a list item also closes the dialog.
                        Toast.makeText(mActivity, noMessage[which], Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.sns_net_print_back, null)
                .show();
    }
}
