package com.ixvovo.ucam.settings.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixvovo.ucam.R;

/**
 * List preference whose dialog shows its entries in the layout's preference_settings_listview
 * (single choice); picking one stores its value and closes the dialog.
 */
public class MyListPreference extends android.preference.ListPreference {

	public MyListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.preference_dialog);
	}

	public MyListPreference(Context context) {
		this(context, null);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// The entries are listed in the dialog's own view, not by the builder.
		builder.setPositiveButton(null, null);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		ListView listView = (ListView) view.findViewById(R.id.preference_settings_listview);
		CharSequence[] entries = getEntries();
		if (listView == null || entries == null) {
			return;
		}
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getContext(),
				R.layout.custom_alert_dialog_listview_single_choice, entries);
		listView.setAdapter(adapter);
		int index = findIndexOfValue(getValue());
		if (index >= 0) {
			listView.setItemChecked(index, true);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				CharSequence[] values = getEntryValues();
				// A subclass that shows other lines in the list stores nothing.
				if (parent.getAdapter() == adapter && values != null && position < values.length) {
					String value = values[position].toString();
					if (callChangeListener(value)) {
						setValue(value);
					}
				}
				Dialog dialog = getDialog();
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}
}
