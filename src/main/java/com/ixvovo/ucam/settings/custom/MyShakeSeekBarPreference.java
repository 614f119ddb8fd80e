/*
 * A dialog preference for a shake sensitivity value stored as a number string, edited on an
 * inverted seek bar between low and high labels. The seek bar layout is inflated into the base
 * dialog's content area. On bind the stored value is flipped into seek bar progress, and the
 * btn_confirm button flips it back, saves it as value and summary, and reports it through
 * onConfirm. btn_cancel reports onCancel; both buttons close the dialog.
 */
package com.ixvovo.ucam.settings.custom;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvovo.ucam.R;

public class MyShakeSeekBarPreference extends MyDialogPreference {

	
	
	
	protected OnChangeListener mChangeListener;
	
	public void setOnChangeListener (OnChangeListener l) {
		mChangeListener = l;

	}
	
	/**
	 * Looked up in onBindDialogView; the button handlers read it, so they rely on the bind having
	 * run first.
	 */
	protected SeekBar mSeekBar;

    public MyShakeSeekBarPreference(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }

    public MyShakeSeekBarPreference(Context context) {
    	super(context);
    }

    @Override
    protected View onCreateDialogView() {
        View root = super.onCreateDialogView();
        ViewGroup content = (ViewGroup) root.findViewById(R.id.custom_dialog_content);
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.preference_widget_seekbar, content);
        return root;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        mSeekBar = (SeekBar) view.findViewById(R.id.seekbar);
        // Progress runs 0..99 (MAX-OFFSET).
        mSeekBar.setMax(MAX-OFFSET);
        // The stored value must parse as a number, and its integer part is subtracted from 100, so
        // "30" shows as progress 70, and so does "30.7".
        mSeekBar.setProgress(100-Float.valueOf(getValue()).intValue());
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        ((TextView) view.findViewById(R.id.min)).setText(R.string.shake_seekbar_low);
        ((TextView) view.findViewById(R.id.max)).setText(R.string.shake_seekbar_high);
        
        
        
        View cancelButton = view.findViewById(R.id.btn_confirm);
        cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips progress back: progress 70 saves "30". Saved values therefore lie in
				// 1..100, and progress 0 at the left end means 100.
				String value = String.valueOf(getRealProgress(mSeekBar.getProgress()));
        		setValue(value);
        		setSummary(value);
        		if (mChangeListener != null) {
        			mChangeListener.onConfirm(getRealProgress(mSeekBar.getProgress()));
        		}
        		Dialog dialog = getDialog();
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
			}
		});
        
        View confirmButton = view.findViewById(R.id.btn_cancel);
        confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mChangeListener != null) {
					mChangeListener.onCancel();
				}
				Dialog dialog = getDialog();
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
			}
		});
        
    }
    
    public static final int MAX = 100;
    public static final int OFFSET = 1;

    /**
     * The same flip serves both directions, since 100 - (100 - v) = v for whole values.
     */
    private int getRealProgress(int progress) {
        return 100 - progress;
    }

    
    public interface OnChangeListener{
		public void onChange(float value);
		public void onConfirm(float value);
		public void onCancel();
	}
}
