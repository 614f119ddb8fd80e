/*
 * Loads a sequence of bitmaps and previews them as an animation in a GifView with an editable
 * frame strip. The bitmaps come from the application object, from a list of image paths, or from a
 * shared GIF that is decoded. The user can apply transforms, effects, overlays, speed and
 * play-mode changes, then encode the result to a GIF file registered in MediaStore. Tab buttons
 * are mapped by view id to Runnables and cached adapters in SparseArrays, and grid clicks branch
 * on mCurrentMode; edit-style clicks reach a handler by reflection from the item title. Heavy work
 * runs in task objects passed to Tools.runWithLoading with mHandler, and initFramesAndPreview must
 * run before any tab or edit, since it builds mNewFrames, mShowFrame and the frame adapter.
 */
package com.ixvovo.ucam.gif;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ixvovo.ucam.ActivityHelper;
import com.ixvovo.ucam.CameraInitializer;
import com.ixvovo.ucam.CameraUtil;
import com.ixvovo.ucam.Compatible;
import com.ixvovo.ucam.EffectGalleryAdapter;
import com.ixvovo.ucam.EffectProcessor;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.jni.ImageProcessJni;
import com.ixvovo.ucam.tools.EffectPostAdapter;
import com.ixvovo.ucam.tools.ThemeDownloader;
import com.ixvovo.ucam.tools.Tools;
import com.ixvovo.ugallery.util.ImageManager;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class GIFEditActivity extends ActivityGroup implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	String TAG = "GIFEditActivity";
	/**
	 * Screen density from the display metrics, forced to 1.5 on Honeycomb; passed to both theme
	 * downloaders, the gallery adapters and the theme store.
	 */
	private float mDensity;

	Bitmap[] mFrames = null;
	GifView mGifView;
	ImageView mPlayIcon;

	/**
	 * Square preview bounds from 0,0 to the preview width dimension on both axes, handed to
	 * GifView.setFrames.
	 */
	private RectF mRectF;

	private MyGallery mHGallery = null;
	private GifFrameAdapter mFrameAdapter = null;

	LayoutInflater mLayoutInflater;
	/**
	 * Source frames; initFramesAndPreview fills mNewFrames with one bitmap per entry, and
	 * onDestroy recycles them.
	 */
	Bitmap[] mBitmaps;

	GridView mGridView = null;

	/**
	 * Size of the first frame, read in initFramesAndPreview; the halves below feed the symmetry
	 * actions.
	 */
	private int mFrameWidth;
	private int mFrameHeight;
	private int mHalfHeight;
	private int mHalfWidth;

	/**
	 * Adapters cached by tab button id, so reselecting a tab only resizes the grid instead of
	 * rebuilding its items.
	 */
	SparseArray mAdapters = new SparseArray();
	/**
	 * Item title to handler method name; shared by all tabs and rebuilt by bindMethod each time a
	 * tab is initialised.
	 */
	private HashMap mMethodNameForTitleNameMap = new HashMap();
	HorizontalScrollView mScroller;
	GridView mGallery;

	/**
	 * Selects the branch in onItemClick: 0 and 1 dispatch by reflection, 2 speed, 3 play mode, 4
	 * photo frame, 5 texture.
	 */
	int mCurrentMode = 0;

	Context mContext;

	EffectProcessor mEffect;
	/**
	 * Width of a category thumbnail measured without decoding pixels; given to the native layer
	 * and to every EffectProcessor.
	 */
	private int mEffectWidth;
	EffectPostAdapter mPostAdapter;
	GifEncoder mGifEncoder;

	/**
	 * Encoded bytes of each edited frame, filled by encodeAndPoundFrames; created once and cleared
	 * before each fill.
	 */
	ArrayList mByteFrames = null;
	/**
	 * Milliseconds per frame; 300 matches speed option 1, which the speed adapter starts out
	 * selecting.
	 */
	private int mDelay = 300;
	/**
	 * 1 plays forward, 0 ping-pong, 2 reverse, as read by getPlayOrder; 1 matches the play-mode
	 * adapter's initial selection.
	 */
	private int mPlayMode = 1;

	/**
	 * Stays -1 until a frame source sets the count.
	 */
	int mNumberOfFrames = -1;

	/**
	 * One slot per frame holding the index to show, or -1 for a hidden frame; getPlayOrder sizes
	 * its arrays by mNumberOfActiveFrames, so that count must equal the number of non -1 slots.
	 */
	int[] mShowFrame;
	Bitmap[] mNewFrames;
	int mInitFrames = 0;
	int mNumberOfActiveFrames = 0;

	/**
	 * mIsSaved gates the Back prompt and sharing; mShareUri is the MediaStore row from
	 * saveGifToMediaStore; mIsSaving is raised when a save starts.
	 */
	boolean mIsSaved = false;
	Uri mShareUri = null;
	boolean mIsSaving = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gif_mode_edit_image);
		mContext = this;
		// Camera helpers are initialised with the application context before any view or task uses
		// them.
		CameraInitializer.init(getApplicationContext());

		// A bounds-only decode reads the drawable's width without allocating its pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.effect_category_lomo, options);
		mEffectWidth = options.outWidth;
		ImageProcessJni.SetMultiBmpEffectWidth(mEffectWidth);

		// Views must exist before the load tasks start, because those tasks get mHandler and the
		// preview widgets are bound later.
		initViews();

		Intent intent = getIntent();
		final String action = intent.getAction();
		Bundle bundle = intent.getExtras();

		// A missing extra counts as an outside launch.
		mFromOutside = intent.getBooleanExtra("fromOutSide", true);

		if (mFromOutside) {
			mOutData = true;
			// A non-empty "uriList" wins over ACTION_SEND; both paths load in the background under
			// the shared loading dialog.
			ArrayList<String> uriList = bundle.getStringArrayList("uriList");
			int gifSize = bundle.getInt("fitGifSize");

			if ((uriList != null) && (uriList.size() > 0)) {
				mIsLoadUri = false;
				mNumberOfFrames = uriList.size();
				mHasUrp = true;
				mInitFrames = mNumberOfFrames;
				// One empty slot per path; mHasUrp and mInitFrames record that the frames came
				// from a path list.
				mBitmaps = new Bitmap[mNumberOfFrames];
				Tools.runWithLoading(this, LOADING_FOR_TASK, getString(R.string.text_waiting),
						new LoadUrisTask(this, mNumberOfFrames, uriList, gifSize), mHandler);
			} else if (action.equals(Intent.ACTION_SEND)) {
				// A content uri is resolved to a file path through the _data column; any other
				// scheme uses the uri's string form as the path.
				mSrcUri = (Uri) intent.getExtras().getParcelable(Intent.EXTRA_STREAM);
				String path = null;
				if ((mSrcUri != null) && (mSrcUri.getScheme().equals("content"))) {
					path = getPathFromUri(mSrcUri);
				} else if (mSrcUri != null) {
					path = mSrcUri.toString();
				}
				Tools.runWithLoading(this, LOADING_FOR_TASK, getString(R.string.text_waiting),
						new LoadSharedTask(this, path), mHandler);

			}

		} else {
			// Internal launch: frames were stored on the application object, cast to
			// BitMapArrayClass, by the caller.
			BitMapArrayClass bmaclz = ((BitMapArrayClass) getApplication());

			mBitmaps = bmaclz.getBitmaps();
			mNumberOfFrames = bmaclz.getBitmapCount();

			// With no frames the preview, frame strip and tabs are left unbuilt.
			if (mNumberOfFrames > 0) {
				initFramesAndPreview();
			}
		}

		// calculate density
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mDensity = metrics.density;

		if (Compatible.isHoneycomb()) {
			mDensity = 1.5f;
		}

		// One downloader each for photo frames and textures; they report through mHandler with
		// messages 17 and 18, and start with the download flags still false.
		AssetManager assetManager = getAssets();
		mFrameTheme = new ThemeDownloader(assetManager, mHandler, mIsFrameToDownload,
				MSG_FRAME_THEME, mDensity, "photoframe", true);
		mTextureTheme = new ThemeDownloader(assetManager, mHandler, mIsTextureToDownload, MSG_TEXTURE_THEME, mDensity,
				"texture", true);
	}

	/**
	 * Builds the preview bounds, finds the widgets, highlights the initially checked tab and wires
	 * the effect-post gallery and tab listener.
	 */
	private void initViews() {
		mRectF = new RectF();
		mRectF.left = 0;
		mRectF.top = 0;
		float px = getResources().getDimension(R.dimen.gif_mode_edit_preview_width);
		mRectF.right = px;
		mRectF.bottom = px;

		// init gif view
		mGifView = (GifView) findViewById(R.id.new_background);
		mPlayIcon = (ImageView) findViewById(R.id.gif_play_icon);

		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mHGallery = (MyGallery) findViewById(R.id.hgallery);

		mRadioGroup = (RadioGroup) findViewById(R.id.btn_radiogroup);
		mButtonEdit = (RadioButton) findViewById(R.id.btn_edit_editor);
		mButtonEffect = (RadioButton) findViewById(R.id.btn_edit_effect);
		mButtonSpeed = (RadioButton) findViewById(R.id.btn_edit_speed);
		mButtonPlayMode = (RadioButton) findViewById(R.id.btn_edit_playmode);
		mButtonFrame = (RadioButton) findViewById(R.id.btn_edit_photoframe);
		mButtonTexture = (RadioButton) findViewById(R.id.btn_edit_texture);
		// The initially checked button gets white text and the tab background so the default tab
		// looks selected.
		mLastCheckedId = mRadioGroup.getCheckedRadioButtonId();

		RadioButton edit = (RadioButton) findViewById(mLastCheckedId);
		edit.setTextColor(getResources().getColor(
				com.ixvovo.ucam.R.color.edit_image_radiobutton_color_white));
		edit.setBackgroundResource(R.drawable.edit_tab_background);

		mGridView = (GridView) findViewById(R.id.gif_mode_edit_gridview);
		mGallery = (GridView) findViewById(R.id.gallery_effect_post);
		mPostAdapter = new EffectPostAdapter(this);
		mGallery.setAdapter(mPostAdapter);
		mGallery.setOnItemClickListener(new EffectItemClickListener(this));
		mScroller = (HorizontalScrollView) findViewById(R.id.scroller_fun_post);
		mRadioGroup.setOnCheckedChangeListener(new TabCheckedListener(this));
	}

	/**
	 * Builds one map per row with title and icon keys for the grid adapters; the row count is the
	 * shorter array, e.g. 9 titles and 8 icons give 8 rows, and the grid is resized to that count.
	 */
	private List getData(String[] titles, int[] icons) {
		List myData = new ArrayList();

        Log.d(TAG, "getData(): editTitles.length = " + titles.length + ", editIcons.length = " + icons.length);
        int num = titles.length < icons.length ? titles.length : icons.length;
        Log.d(TAG, "getData(): length = " + num);
        for (int i = 0; i < num; i++) {
            HashMap map = new HashMap();
            map.put("edit.function.item.title", titles[i]);
            map.put("edit.function.item.icon", icons[i]);
            myData.add(map);
        }
        setEditGridColumns(num, 5);
        return myData;
    }

	// invokes the handler method bound to the title of the clicked item
	private void handleViewClick(AdapterView<?> parent, View view, int position, long id) {
		// The runtime class is searched, and the target must take (AdapterView, View, int, long);
		// a name with no such declared method throws, and the exception is only printed.
		Class cls = getClass();
		HashMap data = (HashMap) parent.getItemAtPosition(position);
		String methodName = (String) mMethodNameForTitleNameMap.get(data.get("edit.function.item.title"));

		if (methodName != null) {
		    try {
		        Method handler = cls.getDeclaredMethod(methodName, new Class[] { AdapterView.class, View.class, int.class, long.class });
		        handler.invoke(this, new Object[] { parent, view, Integer.valueOf(position), Long.valueOf(id) });
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}
	}

	// spreads the items over the given number of rows
	private void setGridColumns(GridView g, int count, int divide, int rows) {
		// Ceiling division, e.g. 9 items over 2 rows gives (9+1)/2 = 5 columns; the width is
		// screen width / divide * columns, e.g. 720 / 5 * 5 = 720.
		if (rows > 1) {
			count = (count + rows - 1) / rows;
		}
		g.setNumColumns(count);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		g.setLayoutParams(new LinearLayout.LayoutParams(width / divide * count, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	RadioButton mButtonEdit, mButtonEffect, mButtonSpeed, mButtonPlayMode, mButtonFrame, mButtonTexture;
	
	/**
	 * Handler names paired by position with the effect title array; position 0 never reaches
	 * reflection, since onItemClick handles it separately.
	 */
	private final String[] mEffectOptions = {
        "clear",
        "handleLomo",
        "handleVividlight",
        "handleHighkeyBW",
        "handleBurn",
        "handleBlackWhite",
        "handleSepia",
        "handleAqua",
        "handleFishEye",
        "handleSketch",
        "handleOldmovie",
        "handleRain",
        "handleBubble",
        "handleMetal",
        "handleNegative",
        "handleInfrared",
        "handlePoster",
        "handleHDR",
    };
	
	/**
	 * Handler names paired with the edit titles; the speed and play-mode tabs bind this array too,
	 * but their clicks go to setSpeedOption and setPlayMode instead.
	 */
	private final String[] mFunOptions = {
        "clear",
        "handleRotateLeftAction",
        "handleRotateRightAction",
        "handleFlipHorizontalAction",
        "handleFlipVerticalAction",
        "handleSymmetryHorizontalLeftAction",
        "handleSymmetryHorizontalRightAction",
        "handleSymmetryVerticalUpAction",
        "handleSymmetryVerticalDownAction",
    };
	
	private RadioGroup mRadioGroup;
	
	/**
	 * Id of the radio button checked when the views were built.
	 */
	int mLastCheckedId;

	/**
	 * One action per tab, registered against the tab button ids by bindTabActions.
	 */
	private Runnable mEditTabAction = new EditTabAction(this);
	private Runnable mEffectTabAction = new EffectTabAction(this);
	public Runnable mFrameTabAction = new FrameTabAction(this);
	public Runnable mTextureTabAction = new TextureTabAction(this);
	private Runnable mSpeedTabAction = new SpeedTabAction(this);
	private Runnable mPlayModeTabAction = new PlayModeTabAction(this);

	/**
	 * Kept so clicks can move the highlighted option in the speed and play-mode grids.
	 */
	private GifFrameAdapter mFrameScrollAdapter;
	private GifFrameAdapter playModeAdapter;
	
	/**
	 * Builds gallery items from theme names; a cached adapter is reused unless needsRefresh is
	 * set, otherwise a new EffectGalleryAdapter with mdpi and hdpi asset names derived from
	 * baseName replaces it.
	 */
	private void loadGalleryForTab(String[] themeNames, RadioButton tabButton, String baseName,
	        boolean needsRefresh) {
	    getResources();
	    ArrayList themeImages = null;
	    themeImages = ActivityHelper.buildItems(null, null, themeNames);
	    if (mAdapters.get(tabButton.getId()) != null && themeImages != null && !needsRefresh) {
	        int len = themeImages.size();
	        setEditGridColumns(len, 5);
	    } else {
	        if (themeImages != null) {
	            setEditGridColumns(themeImages.size(), 5);
	        }
	        EffectGalleryAdapter adapter = new EffectGalleryAdapter(this,
	                themeImages,
	                0,
	                mDensity,
	                baseName,
	                baseName + "_mdpi",
	                baseName + "_hdpi",
	                R.layout.sub_gallery_item_decor);
	        mAdapters.put(tabButton.getId(), adapter);
	    }
	}
	
	/**
	 * Pairs tab[i] with method[i] after clearing the shared map; method must be at least as long
	 * as tab, and with duplicate titles the later pair wins.
	 */
	private void bindMethod(String[] tab, String[] method) {
        mMethodNameForTitleNameMap.clear();
        for (int i = 0; i < tab.length; i++) {
            mMethodNameForTitleNameMap.put(tab[i], method[i]);
        }
	}

	/**
	 * Rebinds the method names on every call because the map is shared, but builds the
	 * SimpleAdapter only once per tab id.
	 */
	final void initEditTab() {
		Resources r = getResources();
		String[] opsName = r.getStringArray(R.array.gif_mode_edit_function_item_titles);
		bindMethod(opsName, mFunOptions);
		if (mAdapters.get(mButtonEdit.getId()) != null) {
			setEditGridColumns(opsName.length, 5);
		} else {
			int[] opsIcon = loadIds(r, R.array.gif_mode_edit_function_item_icons);
			SimpleAdapter adapter = new SimpleAdapter(
					this,
					getData(opsName, opsIcon),
					R.layout.gif_mode_edit_item,
					new String[] { "edit.function.item.icon", "edit.function.item.title" },
					new int[] { R.id.icon_selection, R.id.text_desc });
			mAdapters.put(mButtonEdit.getId(), adapter);
		}
	}

	/**
	 * Same pattern as initEditTab, with the effect titles, icons and handler names.
	 */
	final void initEffectTab() {
		Resources r = getResources();
		String[] opsName = r.getStringArray(R.array.gif_mode_fun_mode_src_string);
		bindMethod(opsName, mEffectOptions);
		if (mAdapters.get(mButtonEffect.getId()) != null) {
			setEditGridColumns(opsName.length, 5);
		} else {
			int[] opsIcon = loadIds(r, R.array.gif_mode_edit_mode_fun_icons);
			SimpleAdapter adapter = new SimpleAdapter(
					this,
					getData(opsName, opsIcon),
					R.layout.gif_mode_edit_item,
					new String[] { "edit.function.item.icon", "edit.function.item.title" },
					new int[] { R.id.icon_selection, R.id.text_desc });
			mAdapters.put(mButtonEffect.getId(), adapter);
		}
	}

	/**
	 * Refreshes theme names and the pending-download flag, which forces loadGalleryForTab to
	 * rebuild the cached adapter.
	 */
	final void initFrameTab() {
		mFrameUrl = mFrameTheme.getThemeNames();
		mIsFrameToDownload = mFrameTheme.hasNewThemes();
		loadGalleryForTab(mFrameUrl, mButtonFrame, "photoframe", mIsFrameToDownload);
	}

	final void initTextureTab() {
		mTextureUrl = mTextureTheme.getThemeNames();
		mIsTextureToDownload = mTextureTheme.hasNewThemes();
		loadGalleryForTab(mTextureUrl, mButtonTexture, "texture", mIsTextureToDownload);
	}

	/**
	 * The speed adapter starts on option 1, matching the default 300 ms delay.
	 */
	final void initSpeedTab() {
		Resources r = getResources();
		String[] opsName = r.getStringArray(R.array.gif_mode_edit_speed_titles);
		bindMethod(opsName, mFunOptions);
		if (mAdapters.get(mButtonSpeed.getId()) != null) {
			setEditGridColumns(opsName.length, 5);
		} else {
			int[] opsIcon = loadIds(r, R.array.gif_mode_edit_speed_icons);
			mFrameScrollAdapter = new GifFrameAdapter(
					this,
					this,
					getData(opsName, opsIcon),
					R.layout.gif_mode_edit_item,
					new String[] { "edit.function.item.icon", "edit.function.item.title" },
					new int[] { R.id.icon_selection, R.id.text_desc },
					null);
			mFrameScrollAdapter.setSelectedOption(1);
			mAdapters.put(mButtonSpeed.getId(), mFrameScrollAdapter);
		}
	}

	/**
	 * The play-mode adapter starts on option 1, matching the default forward mode.
	 */
	final void initPlayModeTab() {
		Resources r = getResources();
		String[] opsName = r.getStringArray(R.array.gif_mode_edit_playmode_titles);
		bindMethod(opsName, mFunOptions);
		if (mAdapters.get(mButtonPlayMode.getId()) != null) {
			setEditGridColumns(opsName.length, 5);
		} else {
			int[] opsIcon = loadIds(r, R.array.gif_mode_edit_playmode_icons);
			playModeAdapter = new GifFrameAdapter(
					this,
					this,
					getData(opsName, opsIcon),
					R.layout.gif_mode_edit_item,
					new String[] { "edit.function.item.icon", "playmode" },
					new int[] { R.id.icon_selection, R.id.text_desc },
					null);
			playModeAdapter.setSelectedOption(1);
			mAdapters.put(mButtonPlayMode.getId(), playModeAdapter);
		}
	}

	/**
	 * Called from initFramesAndPreview; SparseArray.append overwrites an existing key, so a
	 * repeated call replaces rather than duplicates entries.
	 */
	private void bindTabActions() {
		mRunnableMap.append(mButtonEdit.getId(), mEditTabAction);
		mRunnableMap.append(mButtonEffect.getId(), mEffectTabAction);
		mRunnableMap.append(mButtonSpeed.getId(), mSpeedTabAction);
		mRunnableMap.append(mButtonPlayMode.getId(), mPlayModeTabAction);
		mRunnableMap.append(mButtonFrame.getId(), mFrameTabAction);
		mRunnableMap.append(mButtonTexture.getId(), mTextureTabAction);
		mButtonEdit.setOnClickListener(this);
		mButtonEffect.setOnClickListener(this);
		mButtonSpeed.setOnClickListener(this);
		mButtonPlayMode.setOnClickListener(this);
		mButtonFrame.setOnClickListener(this);
		mButtonTexture.setOnClickListener(this);
	}

	private SparseArray mRunnableMap = new SparseArray();

	/**
	 * Stops playback, creates the EffectProcessor on first use, then applies post effect index in
	 * the background.
	 */
	public void handlePostFunEffect(int index) {
		stopPlay();

		if (null == mEffect) {
			mEffect = new EffectProcessor(mEffectWidth);
		}
		PostEffectTask effectAction = new PostEffectTask(this, index);
		Tools.runWithLoading(this, LOADING_FOR_TASK, getString(R.string.text_waiting), effectAction, mHandler);
	}

	/**
	 * Converts each edited frame to bytes at its own position; at the first missing or recycled
	 * frame it shows a low-memory toast, sends message 16 and stops, leaving the list partly
	 * filled.
	 */
	final void encodeAndPoundFrames() {
		mByteFrames.clear();
		for (int i = 0; i < mNumberOfFrames; i++) {
			if (mNewFrames == null || mNewFrames[i] == null || mNewFrames[i].isRecycled()) {
				Toast.makeText(mContext, getResources().getString(R.string.edit_operation_memory_low_warn), Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessage(16);
				break;
			}
			byte[] byteFrame = Tools.toBytes(mNewFrames[i]);
			mByteFrames.add(i, byteFrame);
		}

	}

	private int getFrameDelay() {
		return mDelay;
	}

	private int getPlayMode() {
		return mPlayMode;
	}

	/**
	 * Positions 0, 1 and 2 give 500, 300 and 200 ms; any other position keeps the current delay,
	 * which is still pushed to the view.
	 */
	private void setSpeedOption(int position) {
		switch (position) {
		case 0:
			mDelay = 500;
			break;
		case 1:
			mDelay = 300;
			break;
		case 2:
			mDelay = 200;
			break;
		default:
			break;
		}
		mGifView.setDelay(mDelay);
	}

	/**
	 * A running animation is restarted so the new order applies at once; when stopped, the mode
	 * takes effect the next time getPlayOrder is read, e.g. in refreshFrames.
	 */
	private void setPlayMode(int position) {
		mPlayMode = position;
		if (mGifView.isPlaying()) {
			mGifView.stop();
			mGifView.setFrameOrder(getPlayOrder());
			mGifView.start();
		}
	}

	/**
	 * Sharing needs a completed save that produced a MediaStore uri; otherwise a tip is shown.
	 */
	public void onClick2ShareGIF(View view) {
		if (mIsSaved && mShareUri != null) {
			Tools.shareGif(GIFEditActivity.this, mShareUri);
		} else {
			Toast.makeText(mContext, getResources().getString(R.string.gif_compose_share_tips), Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void onClickSave2GIF(View v) {
		// At least two edited frames are required; the count is the array length, not
		// mNumberOfActiveFrames.
		if (mNewFrames.length < 2) {
			Toast.makeText(mContext, getResources().getString(R.string.gif_compose_edit_tips), Toast.LENGTH_SHORT)
					.show();
		} else {
			int gifDelay = getFrameDelay();
			getPlayMode();
			mGifEncoder = new GifEncoder();
			long dateTaken = System.currentTimeMillis();
			Date date = new Date(dateTaken);
			// The file name comes from a format resource in Locale.US; the title is the same text
			// without the .gif extension.
			SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.gif_file_name_format),
					Locale.US);
			String title = dateFormat.format(date);
			String gifName = dateFormat.format(date) + ".gif";
			String dir = ImageManager.getSaveDirectory();
			String path = dir + "/" + gifName;
			mIsSaving = true;
			// The save directory is created if missing so the encoder can write the file.
			File file = new File(dir);
			if (!file.exists()) {
				file.mkdirs();
			}

			Tools.runWithLoading(this, LOADING_FOR_TASK, getString(R.string.text_waiting), new SaveGifTask(this, path,
					gifDelay, title, dateTaken, dir, gifName), mHandler);
		}

	}

	/**
	 * Reads a typed array of resource ids; id 0 returns null, and entries that are not resources
	 * become 0.
	 */
	private int[] loadIds(Resources resources, int id) {
		if (id == 0) {
			return null;
		}
		TypedArray ar = resources.obtainTypedArray(id);
		int len = ar.length();
		int[] resIds = new int[len];
		for (int i = 0; i < resIds.length; i++) {
			resIds[i] = ar.getResourceId(i, 0);
		}
		ar.recycle();
		return resIds;
	}

	private void setEditGridColumns(int columnNum, int divide) {
		// Each column gets screen width / divide, so with a 720 px screen, divide 5 and 9 items
		// the grid is 144 * 9 = 1296 px wide, wider than the screen whenever there are more than
		// divide items.
		mGridView.setNumColumns(columnNum);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		mGridView.setLayoutParams(new LinearLayout.LayoutParams(width / divide * columnNum,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onClick(View v) {
		// Leaving for any tab but the effect tab hides the effect-post scroller and clears the
		// selected post effect.
		if (v.getId() != mButtonEffect.getId()) {
			if (mScroller.isShown()) {
				mSelectedFunIndex = -1;
				mScroller.setVisibility(View.GONE);
			}
		}
		// Runs the tab action registered for the clicked button; views without one do nothing.
		Runnable op = (Runnable) mRunnableMap.get(v.getId());
		if (op != null) {
			op.run();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Recycles source and edited frames up to mNumberOfFrames, which assumes mNewFrames holds
		// as many entries as mBitmaps.
		if (mBitmaps != null) {
			for (int i = 0; i < mNumberOfFrames; i++) {
				CameraUtil.recycleBitmap(mBitmaps[i]);
				if (mNewFrames != null && mNewFrames.length > 0) {
					CameraUtil.recycleBitmap(mNewFrames[i]);
				}
			}
		}
		System.gc();
		Log.d(TAG, "onDestroy exit");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In the reflection, frame and texture modes, position 0 runs LoadingTask instead of an
		// effect; speed and play-mode clicks also move the highlighted option.
		switch (mCurrentMode) {
		case 0:
			if (position != 0)
				handleViewClick(parent, view, position, id);
			else {
				showLoadingTask();
			}
			break;
		case 1:
			if (position != 0) {
				mSelectedFunIndex = -1;

				handleViewClick(parent, view, position, id);
			} else {
				showLoadingTask();
				mScroller.setVisibility(View.GONE);
			}
			break;
		case 2:
			setSpeedOption(position);
			mFrameScrollAdapter.setSelectedOption(position);
			mFrameScrollAdapter.notifyDataSetChanged();
			break;
		case 3:
			setPlayMode(position);
			playModeAdapter.setSelectedOption(position);
			playModeAdapter.notifyDataSetChanged();
			break;
		case 4:
			if (position != 0)
				handlePhotoFrame(parent, view, position, id);
			else {
				showLoadingTask();
			}
			break;
		case 5:
			if (position != 0)
				handleTexture(parent, view, position, id);
			else {
				showLoadingTask();
			}
			break;
		default:
			break;
		}

	}

	private void showLoadingTask() {
		Tools.runWithLoading(this, LOADING_FOR_TASK, getString(R.string.text_waiting), new LoadingTask(this), mHandler);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only shows an exit prompt while the GIF is unsaved, and is consumed;
		// every other key, and Back once saved, goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && !mIsSaved) {
			// The positive button's ExitConfirmListener and the negative button's
			// ExitCancelListener decide what happens next.
			new AlertDialog.Builder(this).setTitle(R.string.text_edit_exit_tip_title)
					.setMessage(R.string.text_edit_exit_tip_message)
					.setPositiveButton(R.string.text_edit_exit_tip_exit, new ExitConfirmListener(this))
					.setNegativeButton(R.string.text_edit_exit_tip_cancel, new ExitCancelListener(this)).show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG, "entry onRestart, and mIsTextureToDownload is " + mIsTextureToDownload + " mIsFrameToDownload is "
				+ mIsFrameToDownload);
		mPlayIcon.setVisibility(View.VISIBLE);
		if (mIsFrameToDownload) {
			mFrameTheme.setNeedDownload(mIsFrameToDownload);
			mFrameTheme.startDownload();
		}
		if (mIsTextureToDownload) {
			mTextureTheme.setNeedDownload(mIsTextureToDownload);
			mTextureTheme.startDownload();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
		// An open loading dialog is dismissed and playback is stopped whenever the activity leaves
		// the screen.
		if (Tools.isLoading()) {
			Tools.dismissLoading();
		}
		if (mGifView.isPlaying()) {
			mGifView.stop();
		}
		Log.d(TAG, "onStop exit");
	}

	/**
	 * Key passed to Tools.runWithLoading for every background task.
	 */
	public static final String LOADING_FOR_TASK = "loading";
	/**
	 * Built during construction on the main thread, so HanderLogic callbacks run there.
	 */
	Handler mHandler = new Handler(new HanderLogic(this));

	private boolean mFromOutside = true;
	private Uri mSrcUri;
	boolean mOutData = false;
	boolean mHasUrp = false;
	boolean mIsLoadUri = false;

	boolean mIsFrameToDownload = false;
	boolean mIsTextureToDownload = false;
	private ThemeDownloader mFrameTheme = null;
	private ThemeDownloader mTextureTheme = null;
	/**
	 * Theme names shown in each gallery; the last position opens the theme store instead of
	 * applying an overlay.
	 */
	String[] mFrameUrl = null;
	String[] mTextureUrl = null;
	/**
	 * Index of the chosen post effect, -1 for none.
	 */
	int mSelectedFunIndex = -1;

	/**
	 * Message codes the theme downloaders send to mHandler.
	 */
	private final static int MSG_FRAME_THEME = 17;
	private final static int MSG_TEXTURE_THEME = 18;

	/**
	 * Uses the first source frame for the size fields, so mBitmaps[0] must be set; it then builds
	 * the identity visibility map, rebuilds mNewFrames from the sources, and binds the strip,
	 * preview, tab actions and edit grid.
	 */
	final void initFramesAndPreview() {
		mNumberOfActiveFrames = mNumberOfFrames;
		mFrameWidth = mBitmaps[0].getWidth();
		mFrameHeight = mBitmaps[0].getHeight();
		mHalfHeight = mBitmaps[0].getHeight() / 2;
		mHalfWidth = mBitmaps[0].getWidth() / 2;
		mShowFrame = new int[mNumberOfFrames];

		if (mBitmaps[0] != null) {
			// Identity map, e.g. 4 frames give {0,1,2,3}, with every frame active.
			for (int i = 0; i < mNumberOfFrames; i++) {
				mShowFrame[i] = i;
			}
		}
		// Edited frames from an earlier call are recycled before the array is replaced.
		if (mNewFrames != null) {
			for (int i = 0; i < mNumberOfFrames; i++) {
				CameraUtil.recycleBitmap(mNewFrames[i]);
			}
		}
		mNewFrames = new Bitmap[mNumberOfFrames];
		for (int i = 0; i < mNumberOfFrames; i++) {
			mNewFrames[i] = Bitmap.createBitmap(mBitmaps[i]);
		}

		if (mByteFrames == null) {
			mByteFrames = new ArrayList(mNumberOfFrames);
		}
		// The strip adapter starts on the source frames; refreshFrames below switches it and the
		// preview to the edited copies.
		mFrameAdapter = new GifFrameAdapter(this, this, null, R.layout.gif_mode_image_item, new String[] { "image_list" },
				new int[] { R.id.image_list }, mBitmaps);
		mHGallery.setAdapter(mFrameAdapter);
		mHGallery.setOnFrameSelectedListener(new FrameSelectListener(this));
		mGifView.setFrames(mBitmaps, false, mRectF);
		mGifView.setFrameOrder(getPlayOrder());
		mGifView.setOnClickListener(new PreviewClickListener(this));
		refreshFrames();
		bindTabActions();

		// The edit tab is the first grid shown, so its adapter is built and installed here.
		initEditTab();
		mGridView.setAdapter((ListAdapter) mAdapters.get(mButtonEdit.getId()));

		mGridView.setOnItemClickListener(this);
	}

	/**
	 * Only runs when a first edited frame exists; it pushes the edited frames and visibility map
	 * to the strip and preview, recomputes the play order and turns strip editing back on.
	 */
	final void refreshFrames() {
		if (mNewFrames[0] != null) {
			mFrameAdapter.setEditable(true);
			mFrameAdapter.setFrames(mNewFrames);
			mFrameAdapter.setShowFrames(mShowFrame);
			mFrameAdapter.notifyDataSetChanged();
			mGifView.setFrames(mNewFrames, false, mRectF);
			mGifView.setFrameOrder(getPlayOrder());
			mGifView.invalidate();
		}
	}

	protected GifView getGifView() {
		return mGifView;
	}

	protected ImageView getPlayIcon() {
		return mPlayIcon;
	}

	/**
	 * Stops the animation and locks the strip while an edit runs; refreshFrames unlocks it.
	 */
	public void stopPlay() {
		mGifView.stop();
		mFrameAdapter.setEditable(false);
		mFrameAdapter.notifyDataSetChanged();
	}

    private void handleFlipHorizontalAction(AdapterView<?> v, View arg1, int arg2, long arg3) {
        handleFlipAction(-1);
    }

    private void handleFlipVerticalAction(AdapterView<?> v, View arg1, int arg2, long arg3) {
        handleFlipAction(1);
    }

    /**
     * -1 is passed for a horizontal flip and 1 for a vertical one.
     */
    private void handleFlipAction(int flipDir) {
        stopPlay();
        Tools.runWithLoading(this,
                       LOADING_FOR_TASK,
                       getString(R.string.text_waiting),
                       new FlipTask(this, flipDir),
                       mHandler);
    }

    /**
     * Creates the EffectProcessor on first use, then runs the effect in the background.
     */
    private void handleFunEffect() {

        if (mEffect == null) {
            mEffect = new EffectProcessor(mEffectWidth);

        }
        FunEffectTask handleFunAction = new FunEffectTask(this);
        Tools.runWithLoading(this, LOADING_FOR_TASK, getString(R.string.text_waiting), handleFunAction, mHandler);

    }

    /**
     * Applies the chosen photo frame or texture overlay in the background after stopping playback.
     */
    private void handleOverlay() {
        stopPlay();
        OverlayTask runnable = new OverlayTask(this);
        Tools.runWithLoading(this, LOADING_FOR_TASK, getString(R.string.text_waiting), runnable, mHandler);
    }

    /**
     * Left passes -90 and right passes 90 to RotateTask.
     */
    private void handleRotateAction(int flipDir) {
        stopPlay();
        Tools.runWithLoading(this,
                       LOADING_FOR_TASK,
                       getString(R.string.text_waiting),
                       new RotateTask(this, flipDir),
                       mHandler);
    }

    private void handleRotateLeftAction(AdapterView<?> v, View arg1, int arg2, long arg3) {
        handleRotateAction(-90);
    }

	private void handleRotateRightAction(AdapterView<?> v, View arg1, int arg2, long arg3) {
		handleRotateAction(90);
	}

    private void handleSymmetryHorizontalLeftAction(AdapterView<?> v, View arg1, int arg2,
                                                    long arg3) {
        // For a 640 x 480 frame this passes (0, 0, 320, 480, 320, 0, -1); the right variant passes
        // (320, 0, 320, 480, 0, 0, -1).
        handleSymmetryAction(0, 0, mHalfWidth, mFrameHeight, mHalfWidth, 0, -1);
    }

    private void handleSymmetryHorizontalRightAction(AdapterView<?> v, View arg1, int arg2,
                                                     long arg3) {
        handleSymmetryAction(mHalfWidth, 0, mHalfWidth, mFrameHeight, 0, 0, -1);
    }

    private void handleSymmetryVerticalDownAction(AdapterView<?> v, View arg1, int arg2,
                                                  long arg3) {
        // For a 640 x 480 frame this passes (0, 240, 640, 240, 0, 0, 1); the up variant passes (0,
        // 0, 640, 240, 0, 240, 1).
        handleSymmetryAction(0, mHalfHeight, mFrameWidth, mHalfHeight, 0, 0, 1);
    }

    private void handleSymmetryVerticalUpAction(AdapterView<?> v, View arg1, int arg2,
                                                long arg3) {
        handleSymmetryAction(0, 0, mFrameWidth, mHalfHeight, 0, mHalfHeight, 1);
    }

    private void handleSymmetryAction(int tx, int ty, int hx, int hy, int bx, int by, int direction) {
        stopPlay();
        Tools.runWithLoading(this,
                       LOADING_FOR_TASK,
                       getString(R.string.text_waiting),
                       new SymmetryTask(this, tx, ty, hx, hy, bx, by, direction),
                       mHandler);
    }

	/**
	 * Decodes the frames of the given gif file.
	 *
	 * @param path path of the gif file to decode
	 * @return true if frames were decoded
	 */
	final boolean decodeGifFrames(String path) {
		// The decoder is bounded by the screen size in pixels; the delay of frame index 1 becomes
		// the preview and save delay.
		boolean success = false;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		GifDecoder decoder = new GifDecoder(width, height);

		decoder.load(path);

		int num = decoder.getFrameCount();
		// The count is stored even when zero, and success also requires normalizeBitmaps to return
		// an array.
		mNumberOfFrames = num;
		if (num > 0) {
			int delay = decoder.getFrameDelay(1);
			mGifView.setDelay(delay);
			mDelay = delay;

			mBitmaps = new Bitmap[num];
			for (int i = 0; i < num; i++) {
				mBitmaps[i] = decoder.getFrame(i);
			}
			decoder.clear();
			mBitmaps = ActivityHelper.normalizeBitmaps(mBitmaps);
			success = mBitmaps != null;
		}
		return success;
	}

	/**
	 * Caps maxdim at 260 and picks a sample size of the shorter side / maxdim, truncated and at
	 * least 1. For 3000 x 2000 that is 7, which the decoder rounds down to 4, giving 750 x 500. A
	 * centred 500 x 500 crop at x = 125 is then scaled to 260 x 260 and rotated by the stored
	 * orientation.
	 */
	final Bitmap loadScaledThumbnail(String uri, int maxdim) {
		if (maxdim > 260) {
			maxdim = 260;
		}
		BitmapFactory.Options newDecodeOptions = CameraUtil.createDecodeOptions();
		newDecodeOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(uri, newDecodeOptions);
		newDecodeOptions.inJustDecodeBounds = false;

		int pendingIS = 1;
		if (newDecodeOptions.outHeight <= newDecodeOptions.outWidth) {
			pendingIS = (int) ((float) newDecodeOptions.outHeight / maxdim);
		} else {
			pendingIS = (int) ((float) newDecodeOptions.outWidth / maxdim);
		}
		newDecodeOptions.inSampleSize = pendingIS > 0 ? pendingIS : 1;
		Bitmap temp = BitmapFactory.decodeFile(uri, newDecodeOptions);
		if (temp != null) {
			int x, y, cropedDim;
			if (temp.getWidth() > temp.getHeight()) {
				cropedDim = temp.getHeight();
				x = (temp.getWidth() - cropedDim) / 2;
				y = 0;
			} else {
				cropedDim = temp.getWidth();
				y = (temp.getHeight() - cropedDim) / 2;
				x = 0;
			}
			Matrix matrix = new Matrix();
			matrix.postScale(maxdim / (float) cropedDim, maxdim / (float) cropedDim);
			temp = Bitmap.createBitmap(temp, x, y, cropedDim, cropedDim, matrix, true);

			int orientation = ImageManager.getOrientation(uri);
			if (orientation != 0) {
				temp = CameraUtil.rotateBitmap(temp, orientation);
			}
		}
		return temp;
	}

	/**
	 * Registers a written GIF with MediaStore and keeps the new row's uri in mShareUri for
	 * sharing. An empty file is deleted and false is returned. An insert failure clears mShareUri
	 * and returns false.
	 */
	final boolean saveGifToMediaStore(ContentResolver resolver, String title, long date, Location location, String filePath,
			String fileName) {
		boolean fileIntact = true;
		String path = filePath + "/" + fileName;

		File file = new File(filePath, fileName);
		long fileSize = file.length();

		ContentValues values = new ContentValues(9);
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
		values.put(MediaStore.Images.Media.DATE_TAKEN, date);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
		values.put(MediaStore.Images.ImageColumns.DATA, path);
		values.put(MediaStore.Images.ImageColumns.SIZE, fileSize);
		// Location is optional; without it no latitude or longitude columns are written.
		if (location != null) {
			values.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
			values.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude());
		}

		try {
			if (fileSize != 0) {
				mShareUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				File deleteFile = new File(path);
				deleteFile.delete();
				fileIntact = false;
			}
		} catch (Exception e) {
			mShareUri = null;
			fileIntact = false;
			Log.e("save gif error", e.getMessage() + "");
		}

		return fileIntact;
	}

	/**
	 * Returns the _data column of the first row, or null when the query yields no cursor or no
	 * rows; the cursor is closed in finally even on the early return.
	 */
	public String getPathFromUri(Uri u) {
		String[] projection = { "_data" };

		Cursor cursor = getContentResolver().query(u, projection, null, null, null);
		if (cursor != null) {
			try {
				int column_index = cursor.getColumnIndexOrThrow("_data");
				if (cursor.moveToFirst()) {
					return cursor.getString(column_index);
				}
			} finally {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Index of the last effect or overlay applied, shared by both so a repeated click on the
	 * active item is ignored; -1 means none.
	 */
	int selectedEffect = -1;

	Bitmap[] mFramesBackup = null;

	/**
	 * With mShowFrame {0,-1,2,3} and 3 active frames, forward gives {0,2,3}, ping-pong
	 * {0,2,3,3,2,0} and reverse {3,2,0}; any other mode returns null.
	 */
	public int[] getPlayOrder() {
		int[] playOrder = null;
		int playMode = getPlayMode();
		int idx = 0;
		if (playMode == 1) {// forward
			playOrder = new int[mNumberOfActiveFrames];
			for (int i = 0; i < mNumberOfFrames; i++) {
				if (mShowFrame[i] != -1) {
					playOrder[idx] = mShowFrame[i];
					idx++;
				}
			}
		} else if (playMode == 0) {// ping pong
			playOrder = new int[mNumberOfActiveFrames * 2];
			int index = 0;
			idx = 0;
			for (int i = 0; i < mNumberOfFrames; i++) {
				if (mShowFrame[i] != -1) {
					playOrder[index] = mShowFrame[i];
					index++;
				}
			}

			for (int i = 0; i < mNumberOfFrames; i++) {
				if (mShowFrame[mNumberOfFrames - 1 - i] != -1) {
					// The second, backward half is written from offset mNumberOfActiveFrames,
					// straight after the forward half.
					playOrder[mNumberOfActiveFrames + idx] = mShowFrame[mNumberOfFrames - 1 - i];
					idx++;
				}
			}
		} else if (playMode == 2) {// reverse
			playOrder = new int[mNumberOfActiveFrames];
			for (int i = 0; i < mNumberOfFrames; i++) {
				if (mShowFrame[mNumberOfFrames - 1 - i] != -1) {
					playOrder[idx] = mShowFrame[mNumberOfFrames - 1 - i];
					idx++;
				}
			}
		}

		return playOrder;
	}

	public void handlePhotoFrame(AdapterView<?> av, View v, int position, long id) {
		// The last entry opens the theme store and flags a download for onRestart; any other entry
		// applies an overlay unless it is already selected.
		if (position == mFrameUrl.length - 1) {
			selectedEffect = -1;
			mIsFrameToDownload = true;
			CameraUtil.openThemeStore(this, mDensity, "photoframe");
		} else {
			if (selectedEffect != position) {

				selectedEffect = position;
				handleOverlay();
			}
		}
	}

	public void handleTexture(AdapterView<?> av, View v, int position, long id) {
		if (position == mTextureUrl.length - 1) {
			selectedEffect = -1;
			mIsTextureToDownload = true;
			CameraUtil.openThemeStore(this, mDensity, "texture");
		} else {

			if (selectedEffect != position) {
				selectedEffect = position;
				handleOverlay();
			}
		}
	}

    // All below are methods to handle frame effect actions
    public void handleAqua(AdapterView<?> v, View arg1, int arg2, long arg3) {
        // The index is stored in selectedEffect before handleFunEffect runs; for most entries it
        // is the position in mEffectOptions minus one, e.g. Aqua at 7 uses 6.
        int index = 6;
        if (selectedEffect != index) {
            selectedEffect = index;
            handleFunEffect();
            Log.d(TAG, "handleAqua(): handleAqua...");
        }
    }

    public void handleBubble(AdapterView<?> v, View arg1, int arg2, long arg3) {
        int index = 11;
        if (selectedEffect != index) {
            selectedEffect = index;
            handleFunEffect();
            Log.d(TAG, "handleBubble(): handleBubble...");
        }
    }

    public void handleMetal(AdapterView<?> v, View arg1, int arg2, long arg3) {
        int index = 12;
        if (selectedEffect != index) {
            selectedEffect = index;
            handleFunEffect();
            Log.d(TAG, "handleMetal(): handleMetal...");
        }
    }

    public void handleNegative(AdapterView<?> v, View arg1, int arg2, long arg3) {
        int index = 13;
        if (selectedEffect != index) {
            selectedEffect = index;
            handleFunEffect();
            Log.d(TAG, "handleNegative(): handleNegative...");
        }
    }

    public void handleInfrared(AdapterView<?> v, View arg1, int arg2, long arg3) {
        int index = 14;
        if (selectedEffect != index) {
            selectedEffect = index;
            handleFunEffect();
            Log.d(TAG, "handleInfrared(): handleInfrared...");
        }
    }

    public void handleHDR(AdapterView<?> v, View arg1, int arg2, long arg3) {
        // 17 equals HDR's position in mEffectOptions, while Poster at 16 uses 15.
        int index = 17;
        if (selectedEffect != index) {
            selectedEffect = index;
            handleFunEffect();
            Log.d(TAG, "handleHDR(): handleHDR...");
        }
    }

    public void handleLomo(AdapterView<?> v, View arg1, int arg2, long arg3) {
        // Lomo sits at position 1 in mEffectOptions and uses index 0.
        int index = 0;
        if (selectedEffect != index) {
            selectedEffect = index;
            handleFunEffect();
            Log.d(TAG, "handleLomo(): handleLomo...");
        }
    }

    public void handleOldmovie(AdapterView<?> v, View arg1, int arg2, long arg3) {
        int index = 9;
        if (selectedEffect != index) {
            selectedEffect = index;
            handleFunEffect();
            Log.d(TAG, "handleOldmovie(): handleOldmovie...");
        }
    }

    public void handlePoster(AdapterView<?> v, View arg1, int arg2, long arg3) {
        int index = 15;
        if (selectedEffect != index) {
            selectedEffect = index;
            handleFunEffect();
            Log.d(TAG, "handlePoster(): handlePoster...");
        }
    }

    public void handleBlackWhite(AdapterView<?> v, View arg1, int arg2, long arg3) {
        int index = 4;
        if (selectedEffect != index) {
            selectedEffect = index;
            handleFunEffect();
            Log.d(TAG, "handleBlackWhite(): handleBlackWhite...");
        }
    }

    public void handleFishEye(AdapterView<?> v, View arg1, int arg2, long arg3) {
        int index = 7;
        if (selectedEffect != index) {
            selectedEffect = index;
            handleFunEffect();
            Log.d(TAG, "handleFishEye(): handleFishEye...");
        }
    }

    public void handleSepia(AdapterView<?> v, View arg1, int arg2, long arg3) {
        int index = 5;
        if (selectedEffect != index) {
            selectedEffect = index;
            handleFunEffect();
            Log.d(TAG, "handleSepia(): handleSepia...");
        }
    }

    public void handleHighkeyBW(AdapterView<?> v, View arg1, int arg2, long arg3) {
        int index = 2;
        if (selectedEffect != index) {
            selectedEffect = index;
            handleFunEffect();
            Log.d(TAG, "handleHighkeyBW(): handleHighkeyBW...");
        }
    }

    public void handleBurn(AdapterView<?> v, View arg1, int arg2, long arg3) {
        int index = 3;
        if (selectedEffect != index) {
            selectedEffect = index;
            handleFunEffect();
            Log.d(TAG, "handleBurn(): handleBurn...");
        }
    }

    public void handleVividlight(AdapterView<?> v, View arg1, int arg2, long arg3) {
        int index = 1;
        if (selectedEffect != index) {
            selectedEffect = index;
            handleFunEffect();
            Log.d(TAG, "handleVividlight(): handleVividlight...");
        }
    }

    public void handleSketch(AdapterView<?> v, View arg1, int arg2, long arg3) {
        int index = 8;
        if (selectedEffect != index) {
            selectedEffect = index;
            handleFunEffect();
        }
    }

    public void handleRain(AdapterView<?> v, View arg1, int arg2, long arg3) {
        int index = 10;
        if (selectedEffect != index) {
            selectedEffect = index;
            handleFunEffect();
            Log.d(TAG, "handleRain(): handleRain...");
        }
    }

}
