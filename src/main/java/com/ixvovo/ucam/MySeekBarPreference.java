/*
 * Dialog preference that edits a decimal value from 0.1 to 1.0 in steps of 0.1 with a seek bar.
 * toSeekBarProgress maps the stored string to progress 0 to 9, and formatProgress maps a progress
 * back to a one-decimal string. onBindDialogView sets up the bar, its min and max labels, a change
 * handler, and confirm and cancel listeners, each given this preference. setListener stores a
 * SeekBarValueListener on the preference.
 */
package com.ixvovo.ucam;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class MySeekBarPreference extends MyDialogPreference{
    SeekBar seekBar;
    SeekBarValueListener listener;

    public MySeekBarPreference(Context context) {
        super(context);
    }

    public MySeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int toSeekBarProgress(String value) {
        // An unparsable value falls back to 1, which gives progress 9.
        float fValue = 1;
        try {
            fValue = Float.parseFloat(value);
        }catch(Exception e) {
            Log.e("MySeekBarPreference" , " toSeekBarProgress catch a parseFloat error");
        }
        // Example: "0.5" gives 5 - 1 = 4; values outside 0.1 to 1.0 produce out-of-range progress,
        // which SeekBar.setProgress clamps to 0 to max.
        return (int)(fValue * 10 - 1);
    }

    final String formatProgress(int progress) {
        // Example: progress 4 gives 0.5, so "0.5"; Locale.US keeps the dot separator that
        // parseFloat expects.
        return String.format(Locale.US, "%.1f", (progress + 1) / 10.0f);
    }

    public void setListener(SeekBarValueListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        seekBar = (SeekBar)view.findViewById(R.id.seekbar);
        // A max of 9 gives ten positions, one for each step from 0.1 to 1.0.
        seekBar.setMax(9);
        seekBar.setProgress(toSeekBarProgress(getValue()));
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this));
        ((TextView)view.findViewById(R.id.min)).setText(formatProgress(0));
        ((TextView)view.findViewById(R.id.max)).setText(formatProgress(9));

        View confirm = view.findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(new SeekBarConfirmListener(this));

        View cancel = view.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new SeekBarCancelListener(this));
    }

    @Override
    protected View onCreateDialogView() {
        View view = super.onCreateDialogView();
        ViewGroup parent = (ViewGroup)view.findViewById(R.id.custom_dialog_content);
        LayoutInflater inf = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inf.inflate(R.layout.preference_widget_seekbar, parent);
        return view;
    }
}
