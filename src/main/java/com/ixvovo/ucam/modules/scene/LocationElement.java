/*
 * Makes an editable element whose tap opens a full-screen dialog for choosing a place name. The
 * user can type a name and confirm it, or pick one from a list of nearby places delivered through
 * the retriever's callback. Either way the chosen text is set on the element, the element is
 * invalidated and the dialog closes. mPlaces holds the last list received and is shared by the
 * callback, the list adapter and the item click handler.
 */
package com.ixvovo.ucam.modules.scene;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.R;
import com.ixvovo.ucomm.stat.StatApi;

import java.util.List;

public class LocationElement extends EditElement{
	/**
	 * Set only when the callback reports stateType 1 with a non-empty list; while it is null the
	 * adapter reports no rows.
	 */
	private List<RestaurantsBean> mPlaces;

	protected LocationElement(SceneTemplate temp, int index) {
		super (temp, index);
	}
	
	@Override
	protected void onClick() {
		// The dialog and adapter are built on AppConfig's top activity, so that activity must be
		// set when the element is tapped.
		final Dialog dialog = new Dialog(AppConfig.getInstance().topActivity,R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.location_list_dialog);
		final EditText edit = (EditText) dialog.findViewById(R.id.edit_location_txt);

		dialog.findViewById(R.id.near_tab_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.edit_location_btn).setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				String editToStr = edit.getText().toString();
				// The typed text is trimmed, so a box holding only spaces sets an empty string.
				setText(editToStr.trim());
				invalidate();
				dialog.dismiss();
			}
		});
		final RelativeLayout barLayout = (RelativeLayout)dialog.findViewById(R.id.near_progress_rl);
		final ProgressBar bar = (ProgressBar)dialog.findViewById(R.id.load_progressbar);
		final TextView txtView = (TextView)dialog.findViewById(R.id.load_fail_txt);
		final ListView listView = (ListView) dialog.findViewById(R.id.near_list);
		final NearPlaceItemAdapter itemAdapter = new NearPlaceItemAdapter(AppConfig.getInstance().topActivity);
		// The returned retriever is not kept; results reach this dialog only through the two
		// callbacks below.
		LocationRetriever.getInstance(AppConfig.getInstance().topActivity, new LocationRetriever.onBaiDuLocalion() {
			
			@Override
			public void onResultRestaurants(int stateType, List<RestaurantsBean> restaurants) {
				// stateType 1 with at least one place hides the progress area and shows the list;
				// any other result hides the spinner and shows the failure text.
				if(stateType == 1 && restaurants != null &&  restaurants.size() > 0){
					barLayout.setVisibility(View.GONE);
					mPlaces = restaurants;
					// The adapter is attached only after mPlaces is set, so its first getCount
					// already sees the new list.
					listView.setAdapter(itemAdapter);
					listView.setVisibility(View.VISIBLE);
				}else{
					bar.setVisibility(View.GONE);
					txtView.setVisibility(View.VISIBLE);
				}
			}
			
			@SuppressLint("NewApi")
			@Override
			public void onResultCountry(int stateType, String country) {
				// Only a failed or empty country result changes the dialog, by showing the failure
				// text; a good country result changes nothing here.
				if(stateType != 1 || country == null || country.isEmpty()){
					bar.setVisibility(View.GONE);
					txtView.setVisibility(View.VISIBLE);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes mPlaces directly, matching the rows that getView built from the
				// same list.
				setText(mPlaces.get(position).getName());
				invalidate();
				dialog.dismiss();
			}
		});
		dialog.show();
		StatApi.onEvent(AppConfig.getInstance().topActivity, "foodwatermarkinput_event", "foodwatermarkeateryinput_p");

	}

	/**
	 * Reads the outer mPlaces by position; getItem and getItemId return placeholders, so callers
	 * use mPlaces instead.
	 */
	private class NearPlaceItemAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private Context mContext;

		public NearPlaceItemAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		public int getCount() {
			if(mPlaces != null && mPlaces.size() > 0){
				return mPlaces.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for every call and convertView is not reused.
			View view = inflater.inflate(R.layout.local_near_item,null);
			TextView txt = (TextView) view.findViewById(R.id.name_txt);
			txt.setText(mPlaces.get(position).getName());
			TextView txt2 = (TextView) view.findViewById(R.id.hint_txt);
			// The hint is the ic_local_diff string resource formatted with the place's getDiffer
			// value.
			txt2.setText(String.format(mContext.getString(R.string.ic_local_diff), mPlaces.get(position).getDiffer()));
			return view;
		}

	}

}
