/*
 * Dialog preference that asks for confirmation before settings are reset. onCreateDialogView
 * inflates the reset content layout into the custom dialog's content container. onBindDialogView
 * sends both OK and cancel clicks to a single ResetButtonHandler built with this preference.
 */
package com.ixvovo.ucam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class MyResetSettingPreference extends MyDialogPreference {
    Context mContext = null;

    public MyResetSettingPreference(Context context) {
        this(context, null);
    }

    public MyResetSettingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        Button buttonOK = (Button)view.findViewById(R.id.button_ok);
        Button buttonCancel = (Button)view.findViewById(R.id.button_cancel);

        buttonOK.setOnClickListener(mButtonHandler);
        buttonCancel.setOnClickListener(mButtonHandler);
    }

    @Override
    protected View onCreateDialogView() {
        View view = super.onCreateDialogView();
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The result of super is replaced by the custom dialog's content view, but super is still
        // called first.
        view = getCustomDialog().getContentView();
        ViewGroup contentView = (ViewGroup)view.findViewById(R.id.custom_dialog_content);
        inflater.inflate(R.layout.custom_alert_dialog_reset_setting_content, contentView);
        return view;
    }

    /**
     * A field initializer runs before the constructor body, so the handler already exists when
     * onBindDialogView uses it.
     */
    View.OnClickListener mButtonHandler = new ResetButtonHandler(this);
}
