/*
 * Lists audio files, lets the user tick several of them, and sends the chosen paths to
 * CaptureActivity when Wi-Fi sharing is on and Wi-Fi is available. The "type" extra picks the
 * source. With no type, it browses the folders under external storage: a long press opens a folder
 * and Back goes up a level. With "music" or "audio", it queries MediaStore with a MIME-type
 * filter. fileList holds the shown paths in adapter order, selectedPaths the ticked subset, and
 * adapter.checkedStates the per-position tick state. Each change to the selection is passed to
 * WifiShareHelper.updateSelection. isNewIntent and keepState decide whether onResume rebuilds the
 * list and whether onStop clears the selection.
 */
package com.ixvovo.ucam.quickshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvovo.ucam.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class AudioFileGalleryActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * The root is read once, when the class loads; Back never climbs above it and finishes the
	 * activity instead.
	 */
	private static final String rootDir = Environment.getExternalStorageDirectory().toString();
	private static final String[] QUERY_COLUMNS = new String[] {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE};
	
	private ListView listView = null;
	/**
	 * Holds full path strings whose indexes match adapter positions and the keys of checkedStates.
	 */
	private List fileList = null;
	private List selectedPaths = null;
	/**
	 * Counts the entries currently listed; while it is zero, onClick ignores every button.
	 */
	private int mItemCount = 0;
	AlertDialog wifiWarnDialog = null;
	private Button selectAllButton = null;
	private FolderListAdapter adapter = null;
	private String currentDir = Environment.getExternalStorageDirectory().toString();
	/**
	 * When true, the next onResume rebuilds the adapter and reloads the list. onPause clears it,
	 * and onStop sets it again unless keepState is set.
	 */
	private boolean isNewIntent = true;
	/**
	 * When true at onStop, the list and selection survive that one stop; onStop then sets it back
	 * to false.
	 */
	boolean keepState = false;
	private String fileType = null;
	private View emptyView;
	private String selectionClause = null;
	/**
	 * These two values fill the two placeholders of the clause built in onResume: "music" excludes
	 * these types and "audio" keeps only them.
	 */
	private String[] mSelectionArgs = new String[] {"audio/amr", "audio/3gpp"};
	

	@Override
	public void onClick(View v) {
		// With an empty list there is nothing to select or send.
		if(0 == mItemCount){
			return;
		}
		switch(v.getId()) {
		case R.id.btn_multi_confirm:
			if (null != selectedPaths && selectedPaths.size() > 0){
				if (WifiShareHelper.isWifiShareEnabled(AudioFileGalleryActivity.this)){
					if (!WifiShareHelper.isWifiAvailable(AudioFileGalleryActivity.this)){
						Toast.makeText(AudioFileGalleryActivity.this, R.string.text_no_wifi_available,
								Toast.LENGTH_LONG).show();
					} else {
						Log.d("OtherFilesActivity", "onClick(): mMultiSelected.size(): = "+selectedPaths.size());
						// The selection is copied into a typed ArrayList<String> so it can go into
						// the intent extra.
						ArrayList<String> imageArray = new ArrayList<String>();
						Iterator<String> it = selectedPaths.iterator();
						while(it.hasNext()){
							String path = it.next();
							imageArray.add(path);
						}
						
						Intent intent = new Intent(AudioFileGalleryActivity.this, CaptureActivity.class);
						intent.putExtra("extra_upload_images", imageArray);
						intent.putExtra("command", "single_move");
						intent.putExtra("sendcurrentdirectory", currentDir);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException localActivityNotFoundException) {
							Log.e("OtherFilesActivity", "CaptureActivity images fail",
								localActivityNotFoundException);
						}
					}
				} else {
					// A dialog that was built earlier and is now hidden is shown again; otherwise
					// a new one is built and shown.
					if ((null != wifiWarnDialog) && (!wifiWarnDialog.isShowing())){
						wifiWarnDialog.show();
					} else {
						String message = getString(R.string.text_wifi_warn_message_line1)
								+ "\n\n" + getString(R.string.text_wifi_warn_message_line2);
						wifiWarnDialog = new AlertDialog.Builder(AudioFileGalleryActivity.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.text_wifi_warn_title)
						.setMessage(message)
						.setNeutralButton(R.string.text_multi_select_confirm, new WifiWarnConfirmListener(AudioFileGalleryActivity.this))
						.setNegativeButton(R.string.text_multi_select_cancel, new WifiWarnCancelListener(AudioFileGalleryActivity.this))
						.create();
						wifiWarnDialog.show();
					}
				}
			} else {
				Toast.makeText(this, R.string.text_no_item_select,
						Toast.LENGTH_LONG).show();	
			}

			break;
		case R.id.btn_multi_cancel:
			// Cancel unticks every entry and puts the select-all button back to its select label.
			setAllSelected(false);
			if(selectAllButton.getText().equals(getString(R.string.text_multi_deselect_all))) {
				selectAllButton.setText(R.string.text_multi_select_all);
			}
			break;
		case R.id.btn_multi_all_select:
			// The button's own label stores its toggle state: the select label means the next
			// press selects every entry.
			if(selectAllButton.getText().equals(getString(R.string.text_multi_select_all))) {
				selectAllButton.setText(R.string.text_multi_deselect_all);
				setAllSelected(true);
			} else {
				selectAllButton.setText(R.string.text_multi_select_all);
				setAllSelected(false);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("OtherFilesActivity", "onCreate(): entry...");
		this.setContentView(R.layout.audio_file_gallery);
		Intent intent = getIntent();
		String windowTitle = intent.getStringExtra("windowTitle");
		fileType = intent.getStringExtra("type");
		TextView tvWindowTitle = (TextView) AudioFileGalleryActivity.this.findViewById(R.id.tv_top_title);
		// The title is a fixed prefix joined to the caller's "windowTitle" extra.
		tvWindowTitle.setText(getString(R.string.text_multi_select_title) + windowTitle);

		listView = (ListView) findViewById(R.id.lv_audio_file);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);


		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setItemsCanFocus(false);
		listView.setDivider(null);
		
		
		((Button) findViewById(R.id.btn_multi_confirm)).setOnClickListener(this);

		((Button) findViewById(R.id.btn_multi_cancel)).setOnClickListener(this);
		
		selectAllButton = (Button) findViewById(R.id.btn_multi_all_select);
		selectAllButton.setOnClickListener(this);
		
		emptyView = findViewById(R.id.no_images);
		
		// The selection starts empty and is published at once; the list itself is filled in
		// onResume.
		selectedPaths = new ArrayList();
		WifiShareHelper.updateSelection(AudioFileGalleryActivity.this,
				selectedPaths);
	}

	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id) {
		// The position indexes fileList, which the adapter shows in the same order.
		String name = (String)fileList.get(position);
		FileViewHolder fileViewHolder = (FileViewHolder)view.getTag();
		// The row's checkbox is toggled and its new state is stored in checkedStates, so the tick
		// survives when the row view is reused; the path is then added to or removed from
		// selectedPaths.
		fileViewHolder.checkBox.toggle();
		CheckBox checkBox = fileViewHolder.checkBox;
		boolean bChecked = checkBox.isChecked();
		adapter.checkedStates.put(position, checkBox.isChecked());
		if (selectedPaths.contains(name)){
			selectedPaths.remove(name);
		} else {
			selectedPaths.add(name);
		}

		WifiShareHelper.updateSelection(this, selectedPaths);
		// The button switches to its deselect label only when every listed entry is selected.
		if (selectedPaths.size() == mItemCount){
			selectAllButton.setText(R.string.text_multi_deselect_all);
		} else {
			selectAllButton.setText(R.string.text_multi_select_all);
		}
	}
	

	@Override
	public boolean onItemLongClick(AdapterView<?> list, View view, int position, long id) {
		boolean isConsumed = true;
		String name = (String)fileList.get(position);
		// Only a directory consumes the long press. The selection is cleared because paths from
		// the previous folder are no longer shown. For a file the method returns false, leaving
		// the press unhandled.
		if(new File(name).isDirectory()) {
			selectedPaths.clear();//to clear the selected items in other directories
			currentDir = name;
			refreshList(currentDir);
		} else {
			isConsumed = false;
		}

		return isConsumed;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (!rootDir.equals(currentDir)) {
				// Back goes up one level by cutting the path at its last separator: for example
				// rootDir/Music/Rec becomes rootDir/Music.
				currentDir = currentDir.substring(0, currentDir.lastIndexOf(File.separator));
				refreshList(currentDir);
				listView.setSelection(0);
				return true;
			} else {
				// At the root the activity finishes, and the event is still passed on to the
				// superclass below.
				finish();
			}
		} 
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("OtherFilesActivity", "onPause(): entry...");
		isNewIntent = false;
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("OtherFilesActivity", "onResume(): entry... mIsNewIntent = " + isNewIntent);
		
		WifiShareHelper.updateSelection(AudioFileGalleryActivity.this,
				selectedPaths);

		// A resume after onPause alone keeps the current list. After onStop without keepState, the
		// list is rebuilt.
		if (isNewIntent) {
			adapter = new FolderListAdapter(this,
					R.layout.audio_gallery_file_item_multiple_choice, fileType);
			listView.setAdapter(adapter);
			
			if (null != fileList) {
				fileList.clear();
			} else {
				fileList = new ArrayList();
			}

			// With no type the activity starts browsing at the root and shows a hint that a long
			// press opens a folder.
			if (null == fileType) {
				currentDir = rootDir;
				refreshList(rootDir);
				Toast.makeText(this, R.string.text_qr_long_press_open_folder,
						Toast.LENGTH_LONG).show();
			} else {
				if (fileType.equals("music")) {
					// For "music" the clause keeps rows whose MIME_TYPE is not one of the two
					// selection arguments; for "audio" it keeps only those two types.
					selectionClause = "(" + MediaStore.Audio.Media.MIME_TYPE + " not in (?, ?))";
				} else if(fileType.equals("audio")){
					selectionClause = "(" + MediaStore.Audio.Media.MIME_TYPE + " in (?, ?))";
				}
				
				loadAudioFromMediaStore();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("OtherFilesActivity", "onStop(): entry...");
		// keepState keeps the list and selection for the next onResume; otherwise the selection
		// and the select-all label are reset here.
		if(keepState){
			isNewIntent = false;
    	} else {
    		isNewIntent = true;
    	}
    	if (null != selectedPaths && isNewIntent){
    		selectedPaths.clear();
    		selectAllButton.setText(R.string.text_multi_select_all);
    	}
    	keepState = false;

	}

	private void setAllSelected(boolean selected) {
		// Each listed position is set in checkedStates. Only rows for which listView.getChildAt
		// returns a view have their checkbox updated directly.
		for(int i = 0; i < mItemCount; i++) {
			if(selected) {
				adapter.checkedStates.put(i, true);
			}else{
				adapter.checkedStates.put(i, false);
			}
			String imagePath = (String)fileList.get(i);
			View convertView = listView.getChildAt(i);

			if(adapter.checkedStates.get(i) == true) {
				if(null != convertView) {
					FileViewHolder fileViewHolder = (FileViewHolder) convertView.getTag();
					CheckBox checkBox = fileViewHolder.checkBox;
					checkBox.setChecked(true);
				}
				// The contains checks keep selectedPaths free of duplicates and avoid removing a
				// path that is not there.
				if(!selectedPaths.contains(imagePath)) {
					selectedPaths.add(imagePath);
				}
			} else {
				if(null != convertView) {
					FileViewHolder fileViewHolder = (FileViewHolder) convertView.getTag();
					CheckBox checkBox = fileViewHolder.checkBox;
					checkBox.setChecked(false);
				}
				if(selectedPaths.contains(imagePath)) {
					selectedPaths.remove(imagePath);
				}
			}
		}
		WifiShareHelper.updateSelection(AudioFileGalleryActivity.this,
				selectedPaths);
	}


    private void refreshList(String dir) {
		fileList.clear();
		// Opening a folder starts a fresh selection state, so the button goes back to its select
		// label.
		selectAllButton.setText(R.string.text_multi_select_all);
		fileList = listFilesSafely(dir);
		mItemCount = fileList.size();
		// An empty folder hides the list and shows the empty view; otherwise the adapter is given
		// the new paths.
		if (0 == mItemCount) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else if (mItemCount > 0) {
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			adapter.clear();
			adapter.setPaths(fileList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Any exception from listFiles shows an error dialog and returns null.
	 */
	private List listFilesSafely(String dir) {
		List list = null;
		try {
			list = listFiles(dir);
		} catch (Exception e) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.text_folder_dialog_error_title)
					.setMessage(R.string.text_folder_dialog_error_message)
					.setPositiveButton(android.R.string.ok,
							new ErrorDialogOkListener(this)).show();
			e.printStackTrace();
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public static void sort(List list, Comparator comparator) {
		// Sorts a copy as an array, then writes the results back through the ListIterator, so the
		// same list object is reordered in place: [b, a, c] becomes [a, b, c].
		Object[] array = list.toArray(new Object[list.size()]);
		Arrays.sort(array, comparator);
		int i = 0;
		ListIterator<Object> iterator = list.listIterator();
		while (iterator.hasNext()) {
			iterator.next();
			iterator.set(array[i++]);
		}
	}
	
	public List listFiles(String dir) {
		List tempList = null;
		File file = new File(dir);
		String[] fileItems = file.list(new AudioFileFilter(AudioFileGalleryActivity.this));
		// File.list gives null when the path cannot be listed. The code then falls back to listing
		// the root. If the root itself fails, an empty list is returned, which ends the recursion.
		if (null == fileItems) {
			if(rootDir.equals(dir)) {
				tempList = new ArrayList();
			} else {
				tempList = listFiles(rootDir);//reset to root directory if the directory cannot be listed
			}
		} else {
			tempList = new ArrayList();
			for (String fileItem : fileItems) {
				// Entries become full paths, and only those that still exist are kept.
				String name = dir + File.separator + fileItem;
				if (new File(name).exists()) {
					tempList.add(name);
				}
			}
			FileNameComparator2 comparator = new FileNameComparator2(AudioFileGalleryActivity.this);
			try {
				// If sorting fails, the error is logged and the list is returned in its unsorted
				// listing order.
				sort(tempList, comparator);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("FileListAdapter", " compare error : " + e.getMessage());
			}
		}

		return tempList;
	}
	
	private void loadAudioFromMediaStore() {
		String[] titleArray = null;
		// The count is reset first so that a null or empty cursor leaves it at zero.
		mItemCount = 0;
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String sortOrder = MediaStore.Audio.Media.TITLE + " DESC";
		ContentResolver cr = this.getContentResolver();
		// Results are sorted by title, descending.
		Cursor cursor = cr.query(uri, QUERY_COLUMNS, selectionClause, mSelectionArgs, sortOrder);

		if (cursor == null) {
			// Do nothing
		} else if (cursor.moveToFirst()) {
			int count = 0;
			try {
				// The cursor's row count sizes the title array. Each row appends its DATA path to
				// fileList and its title at the same index, so the adapter can pair them. fileList
				// was cleared in onResume, so rows are added to an empty list.
				mItemCount = cursor.getCount();
				titleArray = new String[mItemCount];

				do {
					String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
					String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
					titleArray[count] = title;
					count++;
					fileList.add(name);

				} while (cursor.moveToNext());
			} finally {
				// The cursor is closed in finally, even if reading a row throws.
				cursor.close();
			}
			if(null != fileList) {
				adapter.clear();
				adapter.setPaths(fileList);
				adapter.setTitles(titleArray);
				adapter.notifyDataSetChanged();
			}
		} else {
			cursor.close();
		}
		// With a null or empty cursor, mItemCount stays zero, so the empty-state
		// view is shown.
		if(0 == mItemCount){
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else if(mItemCount > 0){
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}
}
