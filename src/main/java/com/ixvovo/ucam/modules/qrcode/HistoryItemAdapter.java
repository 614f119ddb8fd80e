/*
 * Binds history items to list rows and lets the user delete a single entry. The adapter starts
 * with an empty list that its owner fills. Each row shows the first line of the item's display
 * text and a delete icon. Tapping the icon opens a confirmation dialog, and confirming removes the
 * entry from the database through the shared DAO and then from the adapter, so the row disappears.
 */
package com.ixvovo.ucam.modules.qrcode;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.ixvovo.ucam.R;

import java.util.ArrayList;

class HistoryItemAdapter extends ArrayAdapter<HistoryItem> {
    private static final String TAG = "HistoryItemAdapter";
    private Context mContext;
    private QRCodeHistoryDao mDao;
    public HistoryItemAdapter(Context context, QRCodeHistoryDao dao) {
        super(context, R.layout.qrcode_history_item, new ArrayList<HistoryItem>());
        mContext = context;
        mDao = dao;
    }

    /**
     * Turns change notification on before removing, so the list redraws at once even if
     * notification had been switched off earlier.
     */
    public void removeHistoryItem(HistoryItem item) {
        setNotifyOnChange(true);
        remove(item);
    }
    
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        RelativeLayout layout;

        // A recycled row is reused only if it is a RelativeLayout; any other view causes a fresh
        // inflate.
        if (view instanceof RelativeLayout) {
            layout = (RelativeLayout) view;
        } else {
            layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                    R.layout.qrcode_history_item, viewGroup, false);
        }

        final HistoryItem item = getItem(position);
        final Result result = item.getResult();
        TextView history_display = (TextView) layout.findViewById(R.id.qrcode_history_display);
        ImageView history_del_iv = (ImageView) layout.findViewById(R.id.qrcode_history_del);
        if (result != null) {
            String dispaly = item.getDisplay();
            // Show only the first line of the display text
            int last = dispaly.indexOf("\n");
            // For "abc\nxyz" the index is 3, so the row shows "abc". With no newline (index -1),
            // or a newline at index 0, the whole text is shown.
            if (last > 0) {
                Log.d(TAG, "dispaly is not null...="+dispaly.substring(0, last));
                history_display.setText(dispaly.substring(0, last));
            } else  {
                history_display.setText(dispaly);
            }
        } else {
        	getContext().getResources().getString(R.string.qrcode_history_empty_display);
        }
        // The listener is set on every bind because rows are recycled, and the handler must
        // capture the item this row now shows.
        history_del_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(mContext, R.style.TextEditDialog);
                dialog.setContentView(R.layout.dialog_normal_alter);
                // Only the two buttons or Back can close the dialog.
                dialog.setCanceledOnTouchOutside(false);
                
                Button btnOk = (Button) dialog.findViewById(R.id.dialog_text_alert_confirmbutton);
                Button btnCancel = (Button) dialog.findViewById(R.id.dialog_text_alert_cancelbutton);
                
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The database row is deleted first, using the item's current index in the
                        // adapter rather than the bound position, which earlier deletions may have
                        // shifted. That index must be read before removeHistoryItem takes the item
                        // out of the adapter.
                        mDao.deleteHistoryItem(getPosition(item));
                        removeHistoryItem(item);
                        dialog.dismiss();
                    }
                });
                
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                
                TextView title = (TextView) dialog.findViewById(R.id.edittext_dialog_titletext);
                title.setText(mContext.getString(R.string.qrcode_text_delete_image_title));
                TextView message = (TextView) dialog.findViewById(R.id.dialog_text_alert_context);
                message.setText(mContext.getString(R.string.qrcode_text_delete_single_message));
                
                dialog.show();
            }
        });
        return layout;
    }
}
