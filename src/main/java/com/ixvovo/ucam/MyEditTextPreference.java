/*
 * Dialog preference that shows a message above a text field and edits a string value. Its input
 * type, message and default text come from styled attributes read in the two-argument constructor.
 * onCreateDialogView inflates the edit-text layout into the base dialog's content area.
 * onBindDialogView then fills in the message, sets the field's input type and current value, and
 * attaches confirm and cancel listeners that each receive this preference. editText is null until
 * the dialog view has been bound.
 */
package com.ixvovo.ucam;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class MyEditTextPreference extends MyDialogPreference {
    Context mContext = null;
    EditText editText = null;
    int inputType = EditorInfo.TYPE_CLASS_TEXT;
    private String defaultText;
    private String mMessage;

    public MyEditTextPreference(Context context) {
        super(context);
        mContext = context;
    }

    public MyEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Index 0 holds the input type as a decimal string, 1 the message and 2 the default text.
        TypedArray a = mContext.obtainStyledAttributes(attrs, StyleableAttrs.EDIT_TEXT_PREFERENCE, 0, 0);
        String classStr = a.getString(0);
        // An absent or empty value keeps TYPE_CLASS_TEXT, while a non-numeric value makes parseInt
        // throw NumberFormatException.
        if(!TextUtils.isEmpty(classStr)){
            inputType = Integer.parseInt(classStr);
        }
        defaultText = a.getString(2);
        mMessage = a.getString(1);
        // Recycle only after all three reads, since the TypedArray cannot be used afterwards.
        a.recycle();
    }

    public String getDefaultText() {
        return defaultText;
    }

    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        TextView toptext = (TextView)view.findViewById(R.id.toptext);
        toptext.setText(mMessage);
        editText = (EditText) view.findViewById(R.id.edittext);
        editText.setInputType(inputType);
        editText.setText(getValue());
        View confirm = view.findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(new EditTextConfirmListener(this));
        View cancel = view.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new EditTextCancelListener(this));
    }

    protected View onCreateDialogView() {
        View view = super.onCreateDialogView();
        ViewGroup parent = (ViewGroup)view.findViewById(R.id.custom_dialog_content);
        LayoutInflater inf = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inf.inflate(R.layout.preference_widget_edittext, parent);
        return view;
    }

}
