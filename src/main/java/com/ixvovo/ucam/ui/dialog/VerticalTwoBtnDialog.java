/*
 * A dialog with a title, a message and two buttons, all set from string resource ids passed to the
 * constructor. The constructor inflates and binds the layout at once, so text and listeners are
 * fixed at creation. Each button calls the caller's listener with a null view and then dismisses.
 * showDialog turns it into a one-time prompt: it shows only while the given preference key is
 * absent or holds "no", and showRealDialog writes "yes" under that key before showing.
 */
package com.ixvovo.ucam.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvovo.ucam.R;

public class VerticalTwoBtnDialog extends Dialog {
    protected Context mContext;
    private int mLayoutRes = R.layout.vertical_two_button_dialog;

    private int mTitleTextId;
    private int mMsgTextId;
    private int mConfirmTextId;
    private int mCancelTextId;
    private View.OnClickListener mConfirmListener;
    private View.OnClickListener mCancelListener;

    public VerticalTwoBtnDialog(Context context, int theme, int titleTextId, int msgTextId, int confirmTextId, int cancelTextId, View.OnClickListener confirm, View.OnClickListener cancel) {
        super(context, theme);
        mContext = context;
        mConfirmListener = confirm;
        mCancelListener = cancel;
        mTitleTextId = titleTextId;
        mMsgTextId = msgTextId;
        mConfirmTextId = confirmTextId;
        mCancelTextId = cancelTextId;
        bindView();
    }

    public void bindView() {
        View view = LayoutInflater.from(mContext).inflate(mLayoutRes, null);
        ((TextView) view.findViewById(R.id.tv_vertical_button_title)).setText(mTitleTextId);
        ((TextView) view.findViewById(R.id.tv_vertical_button_message)).setText(mMsgTextId);
        Button btn_confirm = (Button) view.findViewById(R.id.btn_vertical_button_confirm);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_vertical_button_cancel);
        btn_confirm.setText(mConfirmTextId);
        btn_cancel.setText(mCancelTextId);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is passed null, not the button, so callers must not use the view
                // argument. Both listeners must be non-null, because they run before dismiss.
                mCancelListener.onClick(null);
                dismiss();
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfirmListener.onClick(null);
                dismiss();
            }
        });
        setContentView(view);
    }

    public void onBindView() {

    }

    public void showDialog(SharedPreferences preference, final String Tag) {
        // A missing key defaults to "no", so the first call shows the dialog and later calls find
        // "yes" and do nothing. Null preferences show nothing at all.
        if (preference != null && preference.getString(Tag, "no").equals("no")) {
            showRealDialog(preference, Tag);
        }
    }

    public void showRealDialog(SharedPreferences preference, final String Tag) {
        if (preference != null) {
            // commit writes synchronously, so the flag is stored before the dialog appears. With
            // null preferences the dialog still shows but is not marked as seen.
            preference.edit().putString(Tag, "yes").commit();
        }
        show();
    }
}
