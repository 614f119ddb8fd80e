/*
 * Shows the device's GIF images in a three-column grid, where the user can delete or share them.
 * loadGifList queries the media store for non-empty GIFs that have a thumbnail and fills parallel
 * id, path and size arrays for the adapter. The delete and share buttons each first switch the
 * grid into multi-select mode and hide the other button. A second press acts on the entries in
 * selectedPositions, and updateBottomButtons enables whichever button is visible once
 * selectedCount is positive. initViews leaves multi-select mode.
 */
package com.ixvovo.ucam.gif;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Thumbnails;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.R;

import java.util.ArrayList;

/**
 * 	GifBrowser is a grid view class. It is used to show the GIF mode file
 *  list.Through this class,you can view,delete and share the GIF mode file.
 */
public class GifBrowser extends ActivityGroup {
	private GridView gridView;
	float gridSpacing;
	LayoutInflater inflater;
	long[] imageIds;
	/**
	 * One slot per loaded image: -1 means not selected, and any other value is an index into
	 * imageIds.
	 */
	int[] selectedPositions;
	String[] imagePaths;
	long[] imageSizes;
	GifAlbumAdapter adapter;
	ImageView deleteButton;
	ImageView shareButton;
	boolean isMultiSelectMode = false;
	int selectedCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gif_mode_image_browser);
		// The division is integer division, done before the conversion to float; for example, 240
		// dpi gives 1 * 4 = 4 and 480 dpi gives 3 * 4 = 12.
		gridSpacing = PreviewFrameLayout.mMetrics.densityDpi / 160 * 4;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		deleteButton = (ImageView)findViewById(R.id.btn_edit_gif_view);
		shareButton = (ImageView)findViewById(R.id.btn_edit_gif_share);
		gridView = (GridView)findViewById(R.id.gif_mode_image_gridview);
		gridView.setNumColumns(3);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(params);
		loadGifList();
		gridView.setOnItemClickListener(new GifItemClickListener(this));
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// super.onKeyDown runs for every key. Back in multi-select mode only resets the views and
		// returns false; back otherwise finishes and returns true.
		super.onKeyDown(keyCode, event);
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isMultiSelectMode) {
				initViews();
			} else {
				finish();
				return true;
			}

		}
		return false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		initViews();
	}

	/**
	 * Leaves multi-select mode, restoring both buttons and zeroing selectedCount. It dereferences
	 * adapter, which loadGifList sets only when the media query returns a cursor.
	 */
	void initViews()
	{
		isMultiSelectMode = false;
		selectedCount = 0;
		adapter.setMultiSelectMode(isMultiSelectMode);
		adapter.notifyDataSetChanged();
		deleteButton.setImageResource(R.drawable.btn_review_del);
		shareButton.setImageResource(R.drawable.edit_share_selector);
		deleteButton.setVisibility(View.VISIBLE);
		shareButton.setVisibility(View.VISIBLE);
		deleteButton.setClickable(true);
		shareButton.setClickable(true);
	}
	public void loadGifList() {
		
		final String[] IMAGE_PROJECTION = new String[] {
			ImageColumns._ID,//0
			ImageColumns.DATA,//1
			ImageColumns.SIZE,//2
		};

		String where = "(mime_type in ('image/gif')) AND _size> 0 ";

		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
			IMAGE_PROJECTION, where, null, null);
		if(null != c) {
			c.moveToFirst();
			int gifNum = c.getCount();//get gif images num.

			long []tmpIds = new long[gifNum];
			String []tmpPaths = new String[gifNum];
			long []tmpSizes = new long[gifNum];
			int size = 0;
			// A second query checks each GIF for a thumbnail. Images without one are marked with
			// id -1 and left out, so five GIFs with two unthumbnailed ones give arrays of length
			// 3. An empty cursor leaves all arrays empty.
			for(int j = 0; j < gifNum; j++){//get gif images list
				Cursor thumbCursor = getContentResolver().query(
						Thumbnails.EXTERNAL_CONTENT_URI,
						new String[] { Thumbnails.IMAGE_ID },
						Thumbnails.IMAGE_ID + "=" + c.getString(0), null, null);
				if ((thumbCursor == null) || (thumbCursor.getCount() == 0)) {
					tmpIds[j]=-1;
					tmpPaths[j]="";
					tmpSizes[j]=-1;
				}else{
					tmpIds[j]=c.getLong(0);
					tmpPaths[j]=c.getString(1);
					tmpSizes[j]=c.getLong(2);
					size++;
				}
				if (thumbCursor != null) {
					thumbCursor.close();
				}
				c.moveToNext();
			}
			c.close();
			imageIds = new long[size];
			imagePaths = new String[size];
			imageSizes = new long[size];
			selectedPositions = new int[size];
			size = 0;
			// Compacts the surviving entries into exactly sized arrays and marks each as
			// unselected.
			for (int j=0; j<gifNum; j++) {
				if (tmpIds[j]!=-1){
					imageIds[size]=tmpIds[j];
					imagePaths[size]=tmpPaths[j];
					imageSizes[size]=tmpSizes[j];
					//selected will save the state of click.
					selectedPositions[size]=-1;
					size++;
				}
			}
			adapter = new GifAlbumAdapter(this,this,null,
					R.layout.gif_mode_image_browser_item,new String[]{"image_list"},
					new int[]{R.id.gif_image_list},imageIds);
			gridView.setAdapter(adapter);
		}
	}
	public void onClickDelGifs(View view) {
		// outside multi-select mode, switch the adapter to it;
		// otherwise ask before deleting the selected GIFs
		if(!isMultiSelectMode)
		{
			isMultiSelectMode = true;
			adapter.setMultiSelectMode(true);
			adapter.notifyDataSetChanged();
			deleteButton.setImageResource(R.drawable.gif_mode_confirmed_disable);
			deleteButton.setClickable(false);
			shareButton.setVisibility(View.GONE);
		} else {
			// With no selection, the second press does nothing.
			if (selectedCount>0) {
				new AlertDialog.Builder(this)
				.setTitle(R.string.text_edit_exit_tip_title)
				.setMessage(com.ixvovo.ucam.R.string.pref_camera_review_del)
					.setPositiveButton(com.ixvovo.ucam.R.string.text_multi_select_confirm, new GifDeleteConfirmListener(this))
					.setNegativeButton(com.ixvovo.ucam.R.string.text_multi_select_cancel, new GifDeleteCancelListener(this)).show();
				}
			}
	}
	public void onClickShareGif(View v) {
		// outside multi-select mode, switch the adapter to it;
		// otherwise share the selected GIFs
		if (!isMultiSelectMode)
		{
			isMultiSelectMode = true;
			adapter.setMultiSelectMode(true);
			adapter.notifyDataSetChanged();
			shareButton.setImageResource(R.drawable.gif_mode_confirmed_disable);
			shareButton.setClickable(false);
			deleteButton.setVisibility(View.GONE);
		} else {
			if (selectedCount >0) {
				ArrayList<Uri> uris = new ArrayList<Uri>();
				for (int i = 0; i < selectedPositions.length; i++) {
					if (selectedPositions[i]!= -1) {
						// Builds each URI by appending the image id to the external images URI;
						// for example, id 42 gives that URI followed by "/42".
						Uri contentUri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()
								+ "/" + String.valueOf(imageIds[selectedPositions[i]]));
						uris.add(contentUri);
					}
				}

				if(uris.size() == 1) {
					com.ixvovo.ucam.tools.ShareHelper.shareImage(this, uris.get(0));
				}else {
					Intent share = new Intent();
					share.setType("image/*");
					share.setAction(Intent.ACTION_SEND_MULTIPLE);
					share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
					startActivity(share);
				}
			}
		}	
	}
	
	public void updateBottomButtons() {
		// Only the visible button is updated, because the other one is set to GONE when
		// multi-select mode starts.
		if(deleteButton.isShown()){
			if(selectedCount > 0){
				deleteButton.setClickable(true);
				deleteButton.setImageResource(R.drawable.gif_mode_confirm);
			} else{
				deleteButton.setClickable(false);
				deleteButton.setImageResource(R.drawable.gif_mode_confirmed_disable);
			}
		} else if(shareButton.isShown()){
			if(selectedCount > 0){
				shareButton.setClickable(true);
				shareButton.setImageResource(R.drawable.gif_mode_confirm);
			} else{
				shareButton.setClickable(false);
				shareButton.setImageResource(R.drawable.gif_mode_confirmed_disable);
			}
		}
	}
}
