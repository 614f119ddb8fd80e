/*
 * Shows a grid of picture and video thumbnails from which the user picks frames for a GIF; each
 * tap adds or removes an item in an ordered selection list, capped by a count read from the GIF
 * mode preferences, and the Complete button sends the chosen file paths to GIFEditActivity.
 * onResume registers a media receiver, rebuilds the cursor through reloadImages, creates the
 * selection list and reads the cap; onPause stops the loaders and closes the cursor, so the list
 * is only usable between those two calls. The grid calls back into drawThumbnail,
 * drawSelectionBadge and onImagesLoaded, and the selected items are drawn with a numbered badge.
 */
package com.ixvovo.ucam.gif;

import android.app.Activity;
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
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.CameraUtil;
import com.ixvovo.ucam.settings.ComboPreferences;
import com.ixvovo.ugallery.util.ImageCursor;
import com.ixvovo.ugallery.util.ImageItem;
import com.ixvovo.ugallery.util.ImageManager;
import com.ixvovo.ugallery.util.ImageManager.ImageListParam;
import com.ixvovo.ugallery.util.ThumbnailLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sub gallery of GIF shooting, to show images folder.
 */
public class ImageGifGallery extends Activity implements View.OnClickListener, GridViewListener,
        ImageLoadListener {

    /**
     * Set from the sort preference in onResume; it picks both the sort code passed to
     * createListParam and which end of the grid onImagesLoaded scrolls to.
     */
    boolean ascending = false; // Sort order is descending
    private BroadcastReceiver mReceiver = null;
    private final Handler mHandler = new Handler();

    private SharedPreferences prefs;
    private View noImagesView;
    private GridViewSpecial gridView;

    private ImageCursor imageList;
    private ThumbnailLoader thumbnailLoader;
    private boolean loaded;
    /**
     * Starts true so isInteractive rejects key events until onResume has run.
     */
    private boolean paused = true;
    private Dialog progressDialog;
    // The index of the first visible thumbnail from gridView. -1 means the
    // first visible one is undecided yet.
    private int firstIndex = -1;
    // If pendingUri is specified, firstIndex is calculated after
    // the imageList is fetched.
    private Uri pendingUri;
    // The proportion of the scroll position of gridView. -1 means not specified
    private float scrollPosition = -1f;
    private boolean restoreScroll = false;
    private Button clearButton;
    private Button completeButton;

    private ImageListParam listParam;
    private int mediaTypes;

    /**
     * Null means selection mode is off; the list order gives each item's badge number, and
     * duplicates never occur because toggleSelection removes an item already present.
     */
    private List selectedItems = null;
    private Drawable selectPanelDrawable;
    private Paint selectPaint = null;
    /**
     * Mirrors selectedItems.size() after every toggle; onRestart and onStop set it back to zero.
     */
    private int selectedCount;
    /**
     * Kept as the raw preference string and parsed with Integer.parseInt on every add, so a
     * non-numeric value throws NumberFormatException there.
     */
    private String maxSelectCount;

    // Thumbnail for the files that don't really exist ("missing files").
    private Bitmap missingPictureBitmap;
    private Bitmap missingVideoBitmap;

    /**
     * Scratch rectangles shared by drawThumbnail and drawSelectionBadge and overwritten on every
     * call.
     */
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * With fromIntent false the result is an empty list parameter; otherwise it queries external
     * storage for the current mediaTypes, with an optional bucketId taken from the intent data's
     * query string.
     */
    private ImageListParam createListParam(boolean fromIntent) {
        ImageListParam param = null;
        if (!fromIntent) {
            param = ImageManager.getEmptyImageListParam();
        } else {
            Intent intent = getIntent();
            Uri uri = intent.getData();
            String bucketId = uri != null ? uri.getQueryParameter("bucketId") : null;
            // 1 sorts ascending, 2 descending
            param = ImageManager.getImageListParam(ImageManager.DataLocation.EXTERNAL, mediaTypes,
                    ascending ? 1 : 2, bucketId);
        }
        return param;
    }

    /**
     * Stops the grid and drops the old cursor and dialog before building a new list. The real
     * query runs only when neither flag is set, so while the media scanner is busy (isFromResume
     * true) an empty list is shown behind a cancelable, indeterminate progress dialog.
     */
    final void reloadImages(boolean isFromOnCreate, boolean isFromResume) {
        gridView.stop();
        // Close the old list here to prevent memory leak.
        if (imageList != null) {
            imageList.close();
            imageList = null;
        }
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        if (isFromResume) {
            progressDialog = ProgressDialog.show(this, null,
                    getResources().getString(R.string.text_waiting), true, true);
        }
        listParam = createListParam(!(isFromOnCreate) && !isFromResume);
        imageList = ImageManager.makeImageList(getContentResolver(), listParam);

        gridView.setImageList(imageList);
        gridView.setImageLoadListener((ImageLoadListener) this);
        gridView.setThumbnailLoader(thumbnailLoader);
        gridView.start();

        // During a scan the list is empty on purpose, so the no-images view stays hidden instead
        // of reporting an empty folder.
        if (isFromResume) {
            noImagesView.setVisibility(View.GONE);
        } else {
            if (imageList.getCount() > 0) {
                noImagesView.setVisibility(View.GONE);
            } else {
                noImagesView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Removal is always allowed; an add that would exceed the cap shows a toast and returns before
     * any button or redraw change. For example, with a cap of "20" and 20 items selected, 21 > 20
     * blocks the add. Clear needs at least one item and Complete at least two.
     */
    private void toggleSelection(ImageItem item) {
        if (selectedItems.contains(item)) selectedItems.remove(item);
        else {
            if (selectedCount + 1 > Integer.parseInt(maxSelectCount)) {
                Toast.makeText(
                        this,
                        getString(R.string.text_gif_max_select_count, maxSelectCount),
                        Toast.LENGTH_LONG).show();
                return;
            }
            selectedItems.add(item);
        }

        selectedCount = selectedItems.size();

        if (selectedCount > 0) {
            clearButton.setEnabled(true);
            clearButton.setTextColor(Color.WHITE);
            if(selectedCount > 1){
                completeButton.setEnabled(true);
                completeButton.setTextColor(Color.WHITE);
            } else {
                completeButton.setEnabled(false);
                completeButton.setTextColor(Color.GRAY);
            }
        } else {
            clearButton.setEnabled(false);
            clearButton.setTextColor(Color.GRAY);
        }

        gridView.invalidate();
    }

    /**
     * Extras may override the type, and the value is masked with 5 so only the image and video
     * bits survive: 7 & 5 gives 5, and 2 & 5 gives 0.
     */
    private void readMediaTypes() {
        // 5 includes both images (1) and videos (4)
        mediaTypes = 5;
        Intent intent = getIntent();
        if (intent != null) {
            String type = intent.resolveType(this);
            Bundle myExtras = intent.getExtras();
            if (type != null && isImageType(type)) {
                mediaTypes = 1;
            }
            if (myExtras != null) {
                mediaTypes = myExtras.getInt("mediaTypes", mediaTypes) & 5;
            }
        }
    }

    /**
     * Creates the badge drawable and text paint lazily, once each, on the first badge draw.
     */
    private void initSelectPaint() {
        if(selectPanelDrawable == null){
            selectPanelDrawable = getResources().getDrawable(R.drawable.item_select_panel);
        }

        if(selectPaint == null) {
            selectPaint = new Paint();
            selectPaint.setAntiAlias(true);
            selectPaint.setTypeface(Typeface.DEFAULT_BOLD);
            selectPaint.setTextSize(getResources().getDimension(R.dimen.size_gif_select_panel_text));
            selectPaint.setColor(Color.WHITE);
        }
	}
	
	private boolean hasSelection() {
        return selectedItems != null;
    }
    
    /**
     * Creates the list only once; the existing list object is kept across onStop, which just
     * empties it. The invalidate redraws the grid in selection mode.
     */
    private void ensureSelectedList() {
        if (selectedItems == null) {
            selectedItems = new ArrayList();
            gridView.invalidate();
        }
    }
    
    private boolean isImageType(String type) {
		return type.equals(MediaStore.Images.Media.CONTENT_TYPE)
				|| type.equals("image/*");
	}

	/**
	 * component and component2 are the cell's left and top. The badge is placed 5px in from the
	 * cell's bottom-right corner, and its text is the item's 1-based position in the selection.
	 * For a 150x150 cell at (100,200) and a 40x40 drawable, extraRight = 205 and extraBottom =
	 * 305, so the text is centred on (225,325).
	 */
	@Override
	public void drawSelectionBadge(Canvas c, ImageItem item ,
			int component, int component2, int width, int height) {
		if (selectedItems != null) {
			initSelectPaint();

			if (selectedItems.contains(item)) {
				//draw background
				Drawable extra = selectPanelDrawable;
				int extraWidth = extra.getIntrinsicWidth();
				int extraHeight = extra.getIntrinsicHeight();
				int extraRight = component + width - extraWidth - 5;
				int extraBottom = component2 + height - extraHeight - 5;
				srcRect.set(extraRight, extraBottom, extraRight + extraWidth, extraBottom
						+ extraHeight);
				extra.setBounds(srcRect);
				extra.draw(c);
			
				String panelText = "" + (selectedItems.indexOf(item)+1);
				Paint.FontMetrics fm = selectPaint.getFontMetrics();
				float w = selectPaint.measureText(panelText)/2;
				// (descent + ascent) / 2 is negative half the glyph height, so subtracting it
				// moves the baseline down until the text sits vertically centred.
				float h = (fm.descent + fm.ascent)/2;
				
				//draw text
				c.drawText(panelText, extraRight + extraWidth / 2 - w, extraBottom + extraHeight/2 - h, selectPaint);
			}
		}
	}

	/**
	 * A missing bitmap falls back to the per-type placeholder. The bitmap is drawn from an RGB_565
	 * copy, which has no alpha.
	 */
	@Override
	public void drawThumbnail(Canvas canvas, ImageItem item, Bitmap b,
			int component, int component2, int width, int height) {
		if (b == null) {
			b = getPlaceholderThumbnail(item);
		}
		int bw = b.getWidth();
		int bh = b.getHeight();
		int w = bw - width;
		int h = bh - height;
		b = b.copy(Bitmap.Config.RGB_565, true);
		// When the bitmap is 0 to 9px larger than the cell in both directions, it is trimmed
		// evenly and drawn 1:1 without filtering. For a 156x152 bitmap in a 150x150 cell, w = 3
		// and h = 1, so the source is (3,1,153,151). Any other size is scaled whole into the cell
		// with the filtering paint.
		if (w >= 0 && w < 10 && h >= 0 && h < 10) {
			w = w / 2;
			h = h / 2;
			srcRect.set(0 + w, 0 + h, bw - w, bh - h);
			dstRect.set(component, component2, component + width, component2 + height);
			canvas.drawBitmap(b, srcRect, dstRect, null);
		} else {
			srcRect.set(0, 0, bw, bh);
			dstRect
					.set(component, component2, component + width,
							component2 + height);
			canvas.drawBitmap(b, srcRect, dstRect, mPaint);
		}
	}

	/**
	 * Taps do nothing until onResume has created the selection list; the grid's highlight is
	 * cleared before the item is toggled.
	 */
	@Override
	public void onImageTapped2(int index) {
		Log.d("ImageGifGallery", "onImageTapped(): index = " + index);
        if (hasSelection()) {
        	gridView.setSelectedIndex(-1);
            toggleSelection(imageList.getImageAt(index));
        }
	}

	@Override
	public void setScrollPosition(float scrollPos) {
		scrollPosition = scrollPos;
	}

	/**
	 * Key events are ignored until the activity is resumed and the first load callback has
	 * arrived.
	 */
	boolean isInteractive() {
		return !paused && loaded;
	}

	@Override
	public boolean isSelectionMode() {
		return selectedItems != null;
	}
	
	/**
	 * Each placeholder is decoded at most once and then cached; any item that is not an image gets
	 * the video placeholder.
	 */
	public Bitmap getPlaceholderThumbnail(ImageItem item) {
		Bitmap mMissingImageThumbnailBitmap = null;
        if (ImageManager.isImage(item)) {
            if (missingPictureBitmap == null) {
                missingPictureBitmap =
                    BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.missing_thumbnail_picture, CameraUtil.createDecodeOptions());
            }
            mMissingImageThumbnailBitmap = missingPictureBitmap;
        } else {
            if (missingVideoBitmap == null) {
                missingVideoBitmap =
                    BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.missing_thumbnail_video, CameraUtil.createDecodeOptions());
            }
            mMissingImageThumbnailBitmap = missingVideoBitmap;
        }        
		return mMissingImageThumbnailBitmap;
    }

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select_clear:
			if(selectedCount > 0){
				// Walks from the end, so each index stays valid as items are removed one by one;
				// every step also updates the buttons.
				for(int i = selectedCount - 1; i > -1; i--) {
					toggleSelection((ImageItem) selectedItems.get(i));
				}
			}
			break;
		case R.id.btn_select_complete:
	        ArrayList<String> pathList = new ArrayList<String>();
	        ImageItem ii;
	        int fitWidth = 0;
	        int width = 0;
	        // fitWidth ends as the largest shorter side among the selected items. For 640x480 and
	        // 300x400, the shorter sides are 480 and 300, giving 480.
	        Iterator it = selectedItems.iterator();
            while (it.hasNext()) {
            	ii = (ImageItem) it.next();
            	pathList.add(ii.getFilePath());
            	if(ii.getWidth() > ii.getHeight()){
            		width = ii.getHeight();
            	} else {
            		width = ii.getWidth();
            	}
            	if(fitWidth == 0){
            		fitWidth = width;
            	}
            	fitWidth = fitWidth >= width ? fitWidth:width;
            }
			Intent intent = new Intent(this,GIFEditActivity.class);
			intent.putExtra("fromOutSide", true);
			intent.putStringArrayListExtra("uriList", pathList);
			intent.putExtra("fitGifSize", fitWidth);
			// If the editor activity cannot be resolved, the failure is only logged and the
			// selection is kept.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.e("ImageGifGallery"," GIFEditActivity is not found.", e);
			}
			break;
		}
	}

	/**
	 * Only wires the views and the loader; no image list exists until onResume calls reloadImages.
	 */
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.image_gif_gallery);
        noImagesView = findViewById(R.id.no_images);
        gridView = (GridViewSpecial) findViewById(R.id.grid);
        gridView.setListener((GridViewListener)this);
        clearButton = (Button)findViewById(R.id.btn_select_clear);
        clearButton.setOnClickListener(this);
        completeButton = (Button) findViewById(R.id.btn_select_complete);
        completeButton.setOnClickListener(this);

        readMediaTypes();
        thumbnailLoader = new ThumbnailLoader(getContentResolver(), mHandler);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isInteractive()) return false;

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        thumbnailLoader.stop();
        gridView.stop();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        // Requires that onResume has set imageList; it is closed and cleared here, and the next
        // onResume reopens it.
        imageList.close();
        imageList = null;
    }

    /**
     * Greys both buttons and zeroes the count to match onStop, which empties the selection list.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        completeButton.setEnabled(false);
        completeButton.setTextColor(Color.GRAY);
        clearButton.setEnabled(false);
        clearButton.setTextColor(Color.GRAY);
        selectedCount = 0;
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        scrollPosition = state.getFloat("scroll_position", -1f);
        // On restore, firstIndex defaults to 0 rather than the -1 "undecided" value.
        firstIndex = state.getInt("first_index", 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        gridView.setSizeChoice(Integer.parseInt(prefs.getString("pref_gallery_size_key", "1")));
        gridView.requestFocus();
        String order = prefs.getString("pref_gallery_sort_key", null);
        if (null != order) {
            ascending = order.equals("ascending");
        }
        paused = false;
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        iFilter.addDataScheme("file");

        mReceiver = new MediaMountReceiver(this);
        registerReceiver(mReceiver, iFilter);
        
        boolean sdcard = ImageManager.isMediaScannerScanning(getContentResolver());

        // The flag is true while the media scanner is running, which makes reloadImages show the
        // waiting dialog and an empty list.
        reloadImages(false, sdcard);
        
        ensureSelectedList();
        
        // The GIF mode's own preferences (module 8) hold the frame limit.
        ComboPreferences uCamCameraPrefs = ComboPreferences.get(this);
        uCamCameraPrefs.setLocalId(this, 0, 8);
        // get the max select count
        maxSelectCount = uCamCameraPrefs.getString("pref_gif_mode_pic_number_key", getString(R.string.pref_gif_mode_pic_num_default));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putFloat("scroll_position", scrollPosition);
        outState.putInt("first_index", firstIndex);
    }

    /**
     * Empties the selection but keeps the list object, so selection mode stays on after a restart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (selectedItems != null) {
        	selectedItems.clear();
        }
        selectedCount = 0;
    }

	/**
	 * Called by the grid once images are loaded; a pending Uri is resolved to its index once and
	 * then cleared. The scroll is then set from scrollPosition and the sort order.
	 */
	@Override
	public void onImagesLoaded(boolean cursorIsDone) {
		loaded = true;

        // If uri is set, reset firstIndex
        if (pendingUri != null) {
        	ImageItem imageItem = imageList.getImageForUri(pendingUri);
            pendingUri = null;
            if (imageItem != null) {
                firstIndex = imageList.getImageIndex(imageItem);
            }
        }

        gridView.setSelectedIndex(firstIndex);

        // Put gridView in the right position.
        // If scrollPosition is not specified, move gridView
        // to either top or bottom, depending on the order used.
        // Otherwise, move gridView to the specified position.
        if (scrollPosition == -1f) {
            if (ascending) {
                gridView.scrollTo(0, gridView.getHeight());
            } else {
                gridView.scrollToImage(0);
            }
        } else {
            if (restoreScroll) {
                restoreScroll = false;
                gridView.scrollTo(scrollPosition);
                if (gridView.getSelectedIndex() != -1) {
                    gridView.scrollToVisible(firstIndex);
                }
            } else {
                gridView.scrollTo(scrollPosition);
            }
        }
		
	}
}
