/*
 * Lets the user check images and videos from external storage in a grid and passes the checked
 * files' paths to CaptureActivity. onCreate wires the buttons and the grid and fixes the media
 * types from the starting intent. Each onResume reads the column and sort preferences, registers a
 * media-state receiver, re-queries the cursor through reload and feeds it to GridViewSpecial;
 * onPause stops the grid and closes that cursor again. The grid calls back into this activity to
 * draw thumbnails and checkboxes, report taps and report when loading is done. Checked items live
 * in mSelectedItems, and the select-all button's label doubles as the record of which way that
 * button acts next.
 */
package com.ixvovo.ucam.quickshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvovo.ucam.CameraUtil;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.quickshare.utils.ImageCursor;
import com.ixvovo.ucam.quickshare.utils.ImageItem;
import com.ixvovo.ucam.quickshare.utils.ImageManager;
import com.ixvovo.ucam.quickshare.utils.ThumbnailLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a grid of images and videos from the external storage from which
 * items can be selected for sharing. The "mediaTypes" extra of the starting
 * intent limits the media types to show.
 */
public class ImageGallery extends Activity implements
		View.OnClickListener, GridItemListener, GridLoadListener {
	/**
	 * Read by createListParam, so onResume sets it from the sort preference before calling reload;
	 * it also makes onGridLoaded open at the bottom.
	 */
	boolean ascending = false; // Sort order
	/**
	 * Bit mask of media kinds to query (1 images, 4 videos), fixed once by initMediaTypes in
	 * onCreate.
	 */
	private int mediaTypes;
	private View mNoImagesView;
	private GridViewSpecial mGvs;
	private ImageManager.ImageListParam mParam;

	/**
	 * Highlighted grid index; saved and restored with the instance state and re-applied in
	 * onGridLoaded.
	 */
	private int mFirstIndex = -1; // the index the user clicks on
	/**
	 * -1 means no saved scroll position, which makes onGridLoaded pick a start position from the
	 * sort order.
	 */
	private float mScrollPosition = (float) -1.0;
	private boolean mScrollScreenPending;

	private SharedPreferences mPrefs;
	/**
	 * Opened by reload and closed in onPause, so it is only valid between onResume and onPause.
	 */
	private ImageCursor mAllImages;
	private Dialog mProgressDialog;
	private boolean mPaused = true;

	private BroadcastReceiver mReceiver = null;
	/**
	 * Count cached at query time; the select-all loop runs over it, and onClick ignores every
	 * button while it is 0.
	 */
	private int mAllCount;
	private final Handler mHandler = new Handler();
	private ThumbnailLoader mThumbnailLoader;
	private Bitmap mMissingImageThumbnailBitmap;
	private Bitmap mMissingVideoThumbnailBitmap;
	private Drawable mUncheckedDrawable;
	private Drawable mCheckedDrawable;
	private boolean mLoaded;

	private Uri mDeferredSelection;
	/**
	 * Null means not in multi-select mode; onResume calls enterMultiSelect, so from then on it is
	 * a list. Membership uses contains, so it rests on ImageItem equality.
	 */
	private List mSelectedItems = null;
	private Button mSelectAllButton = null;
	/**
	 * When true, the next onStop keeps the checked items instead of clearing them; onStop resets
	 * it.
	 */
	boolean mkeepSelection = false;
	AlertDialog mWifiWarnDialog = null;
	
	/**
	 * Scratch rects reused on every draw call; drawCheckBox also uses mSrcRect as the checkbox
	 * bounds.
	 */
	private final Rect mDstRect = new Rect();
	private final Rect mSrcRect = new Rect();

	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/**
	 * With selectAll set, isChecked picks the direction: true removes the item and labels the
	 * button select-all, false adds it (skipping duplicates) and labels it deselect-all. Without
	 * selectAll the item is toggled and the label reset to select-all. Invalidating the grid
	 * redraws the checkboxes.
	 */
	private void updateSelection(ImageItem item, boolean selectAll,
			boolean isChecked) {
		if (selectAll) {
			if (isChecked) {
				mSelectAllButton.setText(R.string.text_multi_select_all);
				if (mSelectedItems.contains(item)) {
					mSelectedItems.remove(item);
				}
			} else {
				mSelectAllButton.setText(R.string.text_multi_deselect_all);
				if (!mSelectedItems.contains(item)) {
					mSelectedItems.add(item);
				}
			}
		} else {
			mSelectAllButton.setText(R.string.text_multi_select_all);
			if (mSelectedItems.contains(item)) {
				mSelectedItems.remove(item);
			} else {
				mSelectedItems.add(item);
			}
		}
		mGvs.invalidate();
	}

	// Builds the query parameters, either the defaults or from the starting intent.
	private ImageManager.ImageListParam createListParam(boolean fromIntent) {

		ImageManager.ImageListParam param = null;

		if (!fromIntent) {
			param = ImageManager.createDefaultListParam();
		} else {
			Intent intent = getIntent();
			Uri uri = intent.getData();

			String bucketId = null;
			if (uri != null) {
				bucketId = uri.getQueryParameter("bucketId");
			}

			// sort order: 1 ascending, 2 descending
			param = ImageManager.buildListParam(ImageManager.DataLocation.EXTERNAL,
					mediaTypes,
					ascending ? 1 : 2,
					bucketId);
		}
		return param;
	}

	// Reload the media list.
	final void reload(boolean byIntent, boolean newTask) {
		mGvs.stop();

		if (mAllImages != null) {
			mAllImages.close();
			mAllImages = null;
		}

		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}

		if (newTask) {
			mProgressDialog = ProgressDialog.show(this, null, getResources()
					.getString(R.string.text_waiting), true, true);
		}

		// Intent-based parameters (media types, sort order, bucket) are used only when both flags
		// are false; from onResume that means media is ready, while the not-ready case uses the
		// defaults.
		mParam = createListParam(!(byIntent || newTask));
		mAllImages = ImageManager.queryImages(getContentResolver(), mParam);
		if (mAllImages != null) {
			mAllCount = mAllImages.getCount();
		}
		mGvs.setImageCursor(mAllImages);
		mGvs.setGridItemListener(this);
		mGvs.setThumbnailLoader(mThumbnailLoader);
		mGvs.start();

		// While the progress dialog is up, the empty view stays hidden even if the cursor is
		// empty.
		if (newTask) {
			mNoImagesView.setVisibility(View.GONE);
		} else {
			if (mAllImages.getCount() > 0) {
				mNoImagesView.setVisibility(View.GONE);
			} else {
				mNoImagesView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Applies one direction to every item: true unchecks all, false checks all; select(-1) clears
	 * the highlight each time, and the list is reported once at the end.
	 */
	private void selectAll(boolean selectAll) {
		Log.d("ImageGallery", "selectAllItem(): mAllCount = "+mAllCount);
		for (int i = 0; i < mAllCount; i++) {
			if (isMultiSelecting()) {
				mGvs.select(-1);
				updateSelection(mAllImages.getItem(i), true, selectAll);
			} else {
				onImageClicked(i);
			}
		}
		WifiShareHelper.updateSelectionState(this, mSelectedItems);
	}

	// Depending on the Intent, we'll look for both images and videos,
	// or just for one or the other.
	private void initMediaTypes() {

		// 1 = images, 4 = videos
		mediaTypes = 5;

		Intent intent = getIntent();
		if (intent != null) {
			String type = intent.resolveType(this);
			Bundle extras = intent.getExtras();

			String windowTitle = null;
			if (extras != null) {
				windowTitle = extras.getString("windowTitle");
			}
			TextView v = (TextView) findViewById(R.id.tv_top_title);
			// Only a non-null resolved type sets the title, formed from the prefix string plus the
			// windowTitle extra; a type matching neither check leaves the mask at 5.
			if (type != null) {
				if (isImageType(type)) {
					mediaTypes = 1;
				}
				if (isVideoType(type)) {
					mediaTypes = 4;
				}
				v.setText(getString(R.string.text_multi_select_title)
						+ windowTitle);
			}

			if (extras != null) {
				mediaTypes = extras.getInt("mediaTypes", mediaTypes);
				// An explicit mediaTypes extra wins over the type, and the mask keeps only bits 1
				// and 4: an extra of 7 becomes 5, an extra of 2 becomes 0.
				mediaTypes &= 5;
			}
		}
	}

	/**
	 * Decoded on the first checkbox draw and cached for the activity's life.
	 */
	private void loadCheckDrawables() {
		if (mCheckedDrawable == null) {
			mCheckedDrawable = getResources().getDrawable(R.drawable.checkbox_on);
		}
		if (mUncheckedDrawable == null) {
			mUncheckedDrawable = getResources()
					.getDrawable(R.drawable.checkbox_off);
		}
	}

	private boolean isMultiSelecting() {
		return (mSelectedItems != null);
	}

	private void enterMultiSelect() {
		if (mSelectedItems == null) {
			mSelectedItems = new ArrayList();
			mGvs.invalidate();
		}
	}

	// Check if the MIME type is for images.
	private boolean isImageType(String mimeType) {
		return mimeType.equals("vnd.android.cursor.dir/image")
				|| mimeType.equals("image/*");
	}

	// Check if the MIME type is for videos.
	private boolean isVideoType(String mimeType) {
		return mimeType.equals("vnd.android.cursor.dir/video")
				|| mimeType.equals("video/*");
	}
	
	@Override
	public void drawCheckBox(Canvas canvas, ImageItem item, int xPos,
			int yPos, int width, int height) {
		// Nothing is drawn outside multi-select mode.
		if (mSelectedItems != null) {
			loadCheckDrawables();
			Drawable checkbox;
			checkbox = (mSelectedItems.contains(item)) ? mCheckedDrawable
					: mUncheckedDrawable;
			int drawableWidth = checkbox.getIntrinsicWidth();
			int drawableHeight = checkbox.getIntrinsicHeight();
			// Places the box so a quarter overhangs the cell's right edge and a quarter its top: a
			// 100-px cell with a 40-px drawable spans xPos+70 to xPos+110.
			xPos += (width - drawableWidth * 3 / 4);
			yPos -= drawableHeight / 4;
			mSrcRect.set(xPos, yPos, xPos + drawableWidth, yPos
					+ drawableHeight);
			checkbox.setBounds(mSrcRect);
			checkbox.draw(canvas);
		}
	}

	@Override
	public void drawThumbnail(Canvas canvas, ImageItem item, Bitmap bitmap,
			int xPos, int yPos, int w, int h) {
		// Items without a loaded thumbnail get the image or video placeholder.
		if (bitmap == null) {
			bitmap = getMissingThumbnail(item);
		}
		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();
		int deltaX = bmpWidth - w;
		int deltaY = bmpHeight - h;
		// Each draw makes a new mutable RGB_565 copy and draws that copy.
		Bitmap bmp = bitmap.copy(Bitmap.Config.RGB_565, true);

		// Crop the bitmap.
		if (deltaX >= 0 && deltaX < 10 && deltaY >= 0 && deltaY < 10) {
			int startX = deltaX / 2;
			int startY = deltaY / 2;
			mSrcRect.set(0 + startX, 0 + startY, bmpWidth - startX, bmpHeight
					- startY);
			mDstRect.set(xPos, yPos, xPos + w, yPos + h);

			canvas.drawBitmap(bmp, mSrcRect, mDstRect, null);
		} else {
			mSrcRect.set(0, 0, bmpWidth, bmpHeight);
			mDstRect.set(xPos, yPos, xPos + w, yPos + h);
			canvas.drawBitmap(bmp, mSrcRect, mDstRect, mPaint);
		}
	}

	@Override
	public void onImageTapped(int index) {
		Log.d("ImageGallery", "onImageTapped(): index = "+index);
		// A tap clears the highlight and toggles the item; the toggle always resets the label to
		// select-all, so the check below restores deselect-all once every item is checked.
		if (isMultiSelecting()) {
			mGvs.select(-1);
			updateSelection(mAllImages.getItem(index), false, false);
		} else {
			onImageClicked(index);
		}
		//update select list in share manager
		WifiShareHelper.updateSelectionState(this, mSelectedItems);
			
		if (mSelectedItems != null && mSelectedItems.size() == mAllCount) {
			mSelectAllButton.setText(R.string.text_multi_deselect_all);
		}
	}

	@Override
	public void onScrollPositionChanged(float scrollPosition) {
		mScrollPosition = scrollPosition;
	}

	@Override
	public void onImageClicked(int index) {
		Log.d("ImageGallery", "onImageClicked(): index = "+index);
		// Out-of-range indexes leave highlight and selection unchanged.
		if (index < 0 || index >= mAllImages.getCount()) {
			return;
		}
		mFirstIndex = index;
		mGvs.select(index);
		ImageItem image = mAllImages.getItem(index);
		if (isMultiSelecting()) {
			updateSelection(image, false, false);
		}

	}

	// True once the grid has loaded and the activity is not paused.
	boolean isReady() {
		return !mPaused && mLoaded;
	}

	@Override
	public boolean isSelectionMode() {
		return (mSelectedItems != null);
	}

	public Bitmap getMissingThumbnail(ImageItem item) {
		// Placeholders are decoded once per kind; any item ImageManager does not class as an image
		// gets the video placeholder.
		if (ImageManager.isImageItem(item)) {
			if (mMissingImageThumbnailBitmap == null) {
				BitmapFactory.Options options = CameraUtil.createDecodeOptions();
				mMissingImageThumbnailBitmap = BitmapFactory.decodeResource(
						getResources(),
						R.drawable.missing_thumbnail_picture, options);
			}
			return mMissingImageThumbnailBitmap;
		} else {
			if (mMissingVideoThumbnailBitmap == null) {
				BitmapFactory.Options options = CameraUtil.createDecodeOptions();
				mMissingVideoThumbnailBitmap = BitmapFactory.decodeResource(
						getResources(),
						R.drawable.missing_thumbnail_video, options);
			}
			return mMissingVideoThumbnailBitmap;
		}
	}

	// OnClick for "multi_select_all", "cancel", "confirm".
	@Override
	public void onClick(View v) {
		// With an empty cursor every button, confirm included, does nothing.
		if (0 == mAllCount) {
			return;
		}
		switch(v.getId()) {
			case R.id.btn_multi_all_select:
				// The label sets the direction: while it reads deselect-all the click unchecks
				// everything, otherwise it checks everything.
				boolean selectAll = mSelectAllButton.getText().equals(
						getString(R.string.text_multi_deselect_all));
				if (selectAll) {
					selectAll(true);
				} else {
					selectAll(false);
				}
				break;
			case R.id.btn_multi_cancel:
				boolean deselectAll = mSelectAllButton.getText().equals(
						getString(R.string.text_multi_deselect_all));
				if (deselectAll) {
					mSelectAllButton.setText(R.string.text_multi_select_all);
				}
				// Cancel forces the label to select-all and unchecks every item.
				selectAll(true);
				break;
			case R.id.btn_multi_confirm:
				if (mSelectedItems != null && mSelectedItems.size() > 0) {
					// check if hotspot is started
					if(WifiShareHelper.isHotspotOn(this)) {
						// With the hotspot on but no Wi-Fi available, sharing stops with a toast.
						if (!WifiShareHelper.isWifiAvailable(this)) {
							Toast.makeText(this, R.string.text_no_wifi_available,
									Toast.LENGTH_LONG).show();
							return;
						}
						// sending intent to start capture activity
						ArrayList<String> files = new ArrayList<String>();
						for (ImageItem item : (List<ImageItem>) mSelectedItems) {
							files.add(item.getFilePath());
						}
						
						// The capture screen gets the checked paths plus the single_move command;
						// a missing activity is only logged.
						Intent intent = new Intent(this, CaptureActivity.class);
						intent.putExtra("extra_upload_images", files);
						intent.putExtra("command", "single_move");
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Log.e("ImageGallery", "CaptureActivity images fail", e);
						}
					} else {
						// A built dialog that is not showing is shown again; otherwise a new one
						// is built with confirm and cancel listeners and shown.
						if (mWifiWarnDialog != null && !mWifiWarnDialog.isShowing()) {
							mWifiWarnDialog.show();
						} else {
							mWifiWarnDialog = 
								new AlertDialog.Builder(this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(R.string.text_wifi_warn_title)
								.setMessage(getString(R.string.text_wifi_warn_message_line1)
													+ "\n\n" + getString(R.string.text_wifi_warn_message_line2))
								.setNeutralButton(R.string.text_multi_select_confirm, new WifiWarnConfirmListener2(this))
								.setNegativeButton(R.string.text_multi_select_cancel, new WifiWarnCancelListener2(this))
								.create();
							mWifiWarnDialog.show();
						}
					} 
				} else {
					Toast.makeText(this, R.string.text_no_item_select,
							Toast.LENGTH_LONG).show();
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		setContentView(R.layout.image_gallery);

		((Button) findViewById(R.id.btn_multi_confirm)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_multi_cancel)).setOnClickListener(this);
		mSelectAllButton = (Button) findViewById(R.id.btn_multi_all_select);
		mSelectAllButton.setOnClickListener(this);

		mNoImagesView = findViewById(R.id.no_images);
		mGvs = (GridViewSpecial) findViewById(R.id.grid);
		mGvs.setGridLoadListener(this);

		// Must follow setContentView, since it writes into the title view.
		initMediaTypes();
		mThumbnailLoader = new ThumbnailLoader(getContentResolver(), mHandler);
	}

	// Key events are ignored until the grid is ready.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (!isReady()) {
			return false;
		}
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Marks the activity paused so key events are dropped, and releases the cursor that
		// onResume re-queries.
		mPaused = true;
		mThumbnailLoader.stop();
		mGvs.stop();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

		mAllImages.close();
		mAllImages = null;
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// -1 leaves the start position to onGridLoaded; the first index defaults to 0.
		mScrollPosition = state.getFloat("scroll_position", (float) -1.0);
		mFirstIndex = state.getInt("first_index", 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Column count is stored as a string and parsed on every resume, defaulting to 1.
		mGvs.setColumns(Integer.parseInt(mPrefs.getString("pref_gallery_size_key", "1")));
		mGvs.requestFocus();

		String s = mPrefs.getString("pref_gallery_sort_key", null);
		if (s != null) {
			// Any stored value other than "ascending" means descending; no stored value keeps the
			// current order.
			ascending = s.equals("ascending");
		}

		mPaused = false;
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media intents carry file URIs, so the filter needs this scheme to match them.
        iFilter.addDataScheme("file");
        mReceiver = new MediaStateReceiver(this);
        registerReceiver(mReceiver, iFilter);
		// The progress dialog and hidden empty view are used when ImageManager.isMediaReady is
		// false.
		reload(false, !ImageManager.isMediaReady(getContentResolver()));
		// Entered after reload; an existing list is kept across resumes.
		enterMultiSelect();
		//init multi selection in share manager
		WifiShareHelper.updateSelectionState(this, mSelectedItems);		
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		state.putFloat("scroll_position", mScrollPosition);
		state.putInt("first_index", mFirstIndex);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen clears the checks unless mkeepSelection was set; resetting the flag
		// limits it to one stop.
		if (mSelectedItems != null && !mkeepSelection) {
			mSelectedItems.clear();
			mSelectAllButton.setText(R.string.text_multi_select_all);
		}
		mkeepSelection = false;
	}

	@Override
	public void onGridLoaded(boolean fromScratch) {
		// With mPaused false, this lets key events through.
		mLoaded = true;

		if (mDeferredSelection != null) {
			// A deferred URI is resolved once into mFirstIndex and dropped; an unknown URI keeps
			// the old index.
			ImageItem image = mAllImages.findItemByUri(mDeferredSelection);
			mDeferredSelection = null;
			if (image != null) {
				mFirstIndex = mAllImages.indexOfItem(image);
			}
		}

		mGvs.select(mFirstIndex);

		// Without a saved position, ascending order opens at the bottom and descending at the
		// first item.
		if (mScrollPosition == (float) -1.0) {
			if (ascending) {
				mGvs.scrollTo(0, mGvs.getHeight());
			} else {
				mGvs.scrollToIndex(0);
			}
		} else {
			// A pending screen scroll also scrolls to mFirstIndex when the grid still reports a
			// pending index.
			if (mScrollScreenPending) {
				mScrollScreenPending = false;
				mGvs.scrollTo(mScrollPosition);
				if (mGvs.getPendingIndex() != -1) {
					mGvs.scrollToItem(mFirstIndex);
				}
			} else {
				mGvs.scrollTo(mScrollPosition);
			}
		}
	}
}
