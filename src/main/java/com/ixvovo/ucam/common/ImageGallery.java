/*
 * Shows the device's photo albums in a grid and, when one is tapped, opens a picker activity on
 * that album, sending any successful picker result back to this activity's own caller. onStart
 * launches a loader thread that reads a fixed set of albums, then one album per other bucket, then
 * draws each album's stacked thumbnail. Every result is posted through mHandler, so the adapter
 * changes only on the UI thread. The loader checks the volatile mCancelled flag between steps;
 * stopWorker raises it, joins the thread, and only after that clears the grid and closes the
 * cursors. Media broadcasts and media-store changes restart the loader, and onStop stops it and
 * unregisters both listeners.
 */
package com.ixvovo.ucam.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvovo.ucam.BitmapManager;
import com.ixvovo.ucam.CameraUtil;
import com.ixvovo.ucam.Compatible;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.quickshare.utils.BitmapUtils;
import com.ixvovo.ugallery.ImagePicker;
import com.ixvovo.ugallery.util.ImageCursor;
import com.ixvovo.ugallery.util.ImageItem;
import com.ixvovo.ugallery.util.ImageManager;
import com.ixvovo.ugallery.util.ImageManager.DataLocation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *  Activity that displays a grid of image albums.
 */
public class ImageGallery extends Activity {
    /**
     * Buckets with this id are left out of the discovered albums, because the default configured
     * albums already list the camera bucket.
     */
    private static final String cameraBucketId = ImageManager.CAMERA_BUCKET_ID;

    private GridView mGridView;
    private AlbumAdapter mAdapter;
    private Handler mHandler = new Handler();
    private View mNoImagesView;
    private Dialog mWaitingDialog;
    /**
     * Written on the UI thread and polled by the loader between its steps. Being volatile, the
     * loader sees the change without locking.
     */
    volatile boolean mCancelled = false;

    /**
     * Set only by handleMediaIntent through updateMediaState. While it is true, the empty view
     * stays hidden and the waiting dialog is kept.
     */
    private boolean mScanning;
    /**
     * Set to true by the unmount and eject broadcasts. While it is true, updateMediaState shows
     * the empty view and does not start a loader.
     */
    private boolean mMounted;
    /**
     * The running AlbumLoader, or null when none runs. A non-null value is what makes stopWorker
     * do anything.
     */
    private Thread mWorker;
    private BroadcastReceiver mReceiver;
    private ContentObserver mObserver;
    /**
     * Taken from the launching intent. It stays null when the extra is absent.
     */
    private Class mPickerClass;

    /**
     * One of these two arrays is chosen by loadAlbums depending on the device family. Both are
     * built in onCreate.
     */
    private AlbumConfig[] mDefaultAlbums = null;
    private AlbumConfig[] mMeizuAlbums = null;

    private static final String EXTRA_IMAGE_GALLERY_PICKER_CLASS = "Extra.ImageGallery.Class";

    /**
     * Each album cursor opened by queryAlbumCursor. They are closed together only after the loader
     * has been joined, so the loader can no longer add to this list while it is being read.
     */
    ArrayList mOpenedCursors = new ArrayList();

    Drawable mPreviewFrame;
    /**
     * Width and height, in pixels, of each composed album thumbnail. The card offsets in
     * drawStackedThumbnail keep every card inside this square.
     */
    private static final int PREVIEW_SIZE = 106;
    /**
     * Reassigned on each compose call to the landscape or portrait frame that suits the album's
     * first image.
     */
    Drawable mFrameDrawable;

    /**
     * Builds a transparent square of the given size and draws up to three framed cards onto it.
     * The back two cards are tilted, and the top card shows the album's first image. Returns null
     * if the loader is cancelled partway through.
     */
    private Bitmap composeAlbumThumbnail(int frameWidth, int frameHeight,
            ImageCursor imageList) {
        final int imageCount = imageList.getCount();
        Paint paint = new Paint();

        // The portrait card size of 64×84 is the default. It is also used when the album has no
        // first item.
        int defaltW;
        int defaltH = 64;
        boolean folderIsWide = false;

        Bitmap result = Bitmap.createBitmap(frameWidth,
                frameHeight, Bitmap.Config.ARGB_8888);
        Canvas albumcanvas = new Canvas(result);
        Matrix matrix = new Matrix();

        paint.setColor(0x00000000);
        albumcanvas.drawPaint(paint);
        loadPreviewFrame();
        ImageItem item = imageList.getItem(0);
        // The first image decides between a landscape and a portrait frame
        if (item != null) {
            folderIsWide = item.getHeight() < item.getWidth();

            if (folderIsWide) {
                mFrameDrawable = getResources().getDrawable(
                        R.drawable.item_bound_84_64);
                defaltW = 84;
            } else {
                mFrameDrawable = getResources().getDrawable(
                        R.drawable.item_bound_64_84);
                defaltW = 64;
                defaltH = 84;
            }
        } else {
            defaltW = 64;
            defaltH = 84;
        }
        int thumb_w = defaltW;
        int thumb_h = defaltH;

        // Cards are drawn from index 2 down to 0, so the first image is painted last and lies on
        // top of the stack.
        for (int i = 2; i >= 0; --i) {
            if (this.mCancelled) {
                result = null;
                break;
            }
            Bitmap b;
            // An album with fewer than three images gets a null picture for the missing indexes,
            // and those cards show only the empty frame.
            ImageItem thumb = i < imageCount ? imageList.getItem(i) : null;
            if (thumb != null) {
                // Only the top card asks for the larger thumbnail. The cards behind it use the
                // cheaper mini thumbnail.
                if (i == 0) {
                    b = thumb.getThumbnail(true);
                } else {
                    b = thumb.getMiniThumbnail();
                }
            } else {
                b = null;
            }

            if (b == null) {
                // Only the top card falls back to the missing-picture resource. It is copied as a
                // mutable RGB_565 bitmap and then fitted to the card size.
                if (i == 0) {
                    b = BitmapFactory.decodeResource(getResources(),
                            R.drawable.missing_thumbnail_picture,
                            CameraUtil.createDecodeOptions()).copy(
                            Bitmap.Config.RGB_565, true);
                    b = BitmapUtils.fitBitmap(matrix, b, thumb_w, thumb_h, true,
                            true);
                }
            } else {
                b = BitmapUtils.fitBitmap(matrix, b, thumb_w, thumb_h, true,
                        true);
            }
            // Each card is a bitmap of card size: the picture is drawn first and the frame
            // drawable over it, so the frame edges stay visible.
            Bitmap frameBitmap = Bitmap.createBitmap(thumb_w,
                    thumb_h, Bitmap.Config.ARGB_8888);
            Canvas framecanvas = new Canvas(frameBitmap);
            Matrix framematrix = new Matrix();
            Paint frameBitmapPaint = new Paint();
            frameBitmapPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            if (b != null) {
                framecanvas.drawBitmap(b, framematrix, frameBitmapPaint);
            }
            mFrameDrawable.setBounds(0, 0, thumb_w, thumb_h);
            mFrameDrawable.draw(framecanvas);

            Matrix matrix1 = new Matrix();
            Paint paint1 = new Paint();

            paint1.setFlags(Paint.ANTI_ALIAS_FLAG);
            // The back card tilts +7° and the middle card −7°. For example, a 64×84 card tilted 7°
            // grows to about 74×92, and at offset (15, 9) it ends near (89, 101), still inside the
            // 106 square.
            if (i == 2) {
                matrix1.setRotate(7);
            } else if (i == 1) {
                matrix1.setRotate(-7);
            }
            Bitmap microImage = Bitmap.createBitmap(frameBitmap, 0, 0, thumb_w,
                    thumb_h, matrix1, true);
            // drawStackedThumbnail reads only the bitmap, canvas, paint, index and orientation.
            // The size and gap arguments do not affect where the card lands.
            drawStackedThumbnail(microImage, albumcanvas, paint1, thumb_w,
                    4, thumb_h, 4,
                    0, 0, i, folderIsWide);
            // The card and its source picture are recycled once drawn, which keeps at most one
            // card's bitmaps alive per pass.
            frameBitmap.recycle();
            if (b != null) {
                b.recycle();
            }
        }
        return result;
    }

    /**
     * Opens a cursor through ImageManager for the given query type and bucket. The cursor is
     * recorded so that closeCursors can release it when the loader stops.
     */
    private ImageCursor queryAlbumCursor(int type, String bucketId,
            ContentResolver resolver) {
        ImageCursor result = ImageManager.queryCursor(resolver,
                ImageManager.DataLocation.ALL, type, 2, bucketId);
        mOpenedCursors.add(result);
        return result;
    }

    /**
     * The position indexes the adapter's item list directly, because getItemId returns the
     * position itself.
     */
    private void onAlbumClicked(int position) {
        AlbumItem album = (AlbumItem) mAdapter.mItems.get(position);
        album.open(this);
    }

    /**
     * Opens the album list without waiting for a result. A null picker class throws at once
     * instead of failing later, when an album is opened.
     */
    static public void start(Context c, Class pickerClass) {
        if (pickerClass == null) {
            throw new RuntimeException("No Image Picker class provided");
        }
        c.startActivity(new Intent()
                .setClass(c, ImageGallery.class)
                .putExtra(EXTRA_IMAGE_GALLERY_PICKER_CLASS, pickerClass));
    }

    /**
     * Lets the user pick count photos: this album list, then pickerClass on the album chosen. The
     * picker's result (its "Extra.Image.Uris") comes back to activity under requestCode.
     */
    public static void showImagePicker(Activity activity, Class pickerClass, int requestCode,
            int count, String entry) {
        showImagePicker(activity, pickerClass, requestCode, count, entry, 0);
    }

    /**
     * The type is forwarded to the picker through the extras. The five-argument overload passes 0.
     */
    public static void showImagePicker(Activity activity, Class pickerClass, int requestCode,
            int count, String entry, int type) {
        activity.startActivityForResult(new Intent()
                .setClass(activity, ImageGallery.class)
                .putExtra(EXTRA_IMAGE_GALLERY_PICKER_CLASS, pickerClass)
                .putExtra(ImagePicker.EXTRA_COUNT, count)
                .putExtra(ImagePicker.EXTRA_ENTRY, entry)
                .putExtra(ImagePicker.EXTRA_TYPE, type), requestCode);
    }

    /** The picker for one album, with what the caller of showImagePicker asked for. */
    Intent createPickerIntent(String bucketId) {
        // Every extra from this activity's launching intent is copied forward, including the
        // count, entry, type and picker class. The album's bucket id is then added on top.
        Intent intent = new Intent(this, mPickerClass);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        return intent.putExtra(ImagePicker.EXTRA_BUCKET_ID, bucketId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Unmount and eject map to (mounted=true, scanning=false). Scanner start maps to (false, true)
     * and scanner finish to (false, false).
     */
    private void handleMediaIntent(Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
        } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            updateMediaState(true, false);
        } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
            updateMediaState(false, true);
        } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
            updateMediaState(false, false);
        } else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
            updateMediaState(true, false);
        }
    }

    /**
     * Places a card with fixed offsets. Portrait back cards go at (15, 9) and the top card at (21,
     * 13). Landscape back cards go at (9, 15) and the top card at (13, 21). A 64×84 top card at
     * (21, 13) therefore ends at (85, 97).
     */
    private static void drawStackedThumbnail(Bitmap bitmap, Canvas canvas,
            Paint paint, int frameW, int frameH, int bitmapH, int maxGap,
            int left0, int top0, int index, boolean isWide) {
        int left = left0;
        int top = top0;
        if (!isWide) {
            left += 15;
            top += 9;
            if (index == 0) {
                left += 6;
                top += 4;
            }
        } else {
            left += 9;
            top += 15;
            if (index == 0) {
                left += 4;
                top += 6;
            }
        }
        canvas.drawBitmap(bitmap, left, top, paint);
    }

    /**
     * Runs on the UI thread, via SetAlbumThumbnailRunnable. The refresh redraws the grid cell with
     * its new image.
     */
    private void setAlbumThumbnail(AlbumItem album, Bitmap bitmap) {
        album.setThumbnail(bitmap);
        mAdapter.refresh();
    }

    /**
     * Runs on the loader thread. It builds one type-5 album per bucket that holds images, posting
     * each album to the grid as soon as its cursor is open, and finally posts FinishLoadRunnable.
     */
    private void loadDiscoveredAlbums(ArrayList newAlbums) {
        ImageCursor allImages;
        // While scanning or unmounted, the bucket list comes from ImageManager.getImageCursor
        // rather than from a fresh query.
        if (mScanning || mMounted) {
            allImages = ImageManager.getImageCursor();
        } else {
            allImages = ImageManager.queryCursor(getContentResolver(),
                    DataLocation.ALL, 1, 2, null);
        }
        // This all-images cursor is not tracked in mOpenedCursors, so it must be closed here on
        // both the cancel path and the normal path.
        if (mCancelled) {
            allImages.close();
            return;
        }
        // The map is keyed by bucket id and its values are used as album names.
        HashMap bucketIds = allImages.getBuckets();
        allImages.close();

        if (mCancelled)
            return;
        for (Iterator iterator = bucketIds.entrySet().iterator(); iterator
                .hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();

            String key = (String) entry.getKey();
            // A null bucket id has no album to show, and the camera bucket is already covered by a
            // configured album.
            if (key == null || key.equals(cameraBucketId)) {
                continue;
            }
            // Query type 1 is the same type that the configured albums pass for their contents.
            ImageCursor imageList = queryAlbumCursor(1, key,
                    getContentResolver());
            if (mCancelled)
                return;
            AlbumItem album = new AlbumItem(5, key, (String) entry.getValue(),
                    imageList);

            newAlbums.add(album);
            // The same album object goes into newAlbums and to the UI thread, so the thumbnail
            // composed later lands on the item that is already shown.
            mHandler.post(new AddAlbumRunnable(this, album));
        }
        // This line is reached only when the loop ends without being cancelled. A cancelled load
        // never dismisses the waiting dialog from here.
        mHandler.post(new FinishLoadRunnable(this));
    }

    /**
     * Runs on the loader thread. It opens one cursor per configured album and shows only those
     * with images.
     */
    private void loadConfiguredAlbums(ArrayList newAlbums,
            AlbumConfig albumConfig[]) {

        int size = albumConfig.length;
        ImageCursor imageLists[] = new ImageCursor[size];
        for (int i = 0; i < size; i++) {
            AlbumConfig config = albumConfig[i];
            // The config's integer bucketId becomes the query type, and its bucketName becomes the
            // bucket id to query. A null bucket id queries all images.
            imageLists[i] = queryAlbumCursor(config.bucketId, config.bucketName,
                    getContentResolver());
            if (mCancelled)
                break;
            // For the first three entries, only emptiness matters. A later entry is also skipped
            // when its count equals that of the entry three places earlier. With the two-entry
            // arrays built in onCreate, only the emptiness test applies.
            if (!imageLists[i].isEmpty()
                    && (i < 3 || imageLists[i].getCount() != imageLists[i - 3]
                            .getCount())) {
                AlbumItem album = new AlbumItem(config.mType,
                        config.bucketName, config.displayName, imageLists[i]);
                newAlbums.add(album);
                mHandler.post(new AddConfiguredAlbumRunnable(this, album));
            }
        }
    }

    /**
     * A no-op when neither flag changes. Otherwise any running load is stopped and the grid
     * cleared before the new state is applied. Only the not-mounted state starts a fresh loader.
     */
    private void updateMediaState(boolean mounted, boolean scanning) {
        if (mounted == mMounted && scanning == mScanning)
            return;
        stopWorker();

        mMounted = mounted;
        mScanning = scanning;
        updateWaitingDialog(mScanning);
        if (mMounted) {
            showNoImages();
        } else {
            hideNoImages();
            startWorker();
        }
    }

    /**
     * The empty-state layout is inflated into the root view only on first use, and is just made
     * visible after that.
     */
    private void showNoImages() {
        if (mNoImagesView == null) {
            ViewGroup root = (ViewGroup) findViewById(R.id.root);
            getLayoutInflater().inflate(R.layout.warn_no_content, root);
            mNoImagesView = findViewById(R.id.no_images);
        }
        mNoImagesView.setVisibility(View.VISIBLE);
    }

    /**
     * The first album to arrive hides the empty view, which may already be showing from
     * PostHasContentRunnable.
     */
    private void addAlbum(AlbumItem album) {
        if (mAdapter.getCount() == 0) {
            hideNoImages();
        }
        mAdapter.add(album);
        mAdapter.refresh();
    }

    /**
     * Runs on the loader thread. Thumbnails are composed one album at a time, and each is posted
     * to the UI as soon as it is ready.
     */
    private void loadThumbnails(ArrayList newAlbums) {
        for (Iterator iterator = newAlbums.iterator(); iterator.hasNext();) {
            AlbumItem album = (AlbumItem) iterator.next();
            Bitmap bitmap = composeAlbumThumbnail(PREVIEW_SIZE, PREVIEW_SIZE,
                    album.cursor);
            // On cancel, a finished bitmap that was never posted is recycled here. Because of
            // this, every bitmap that does get posted is non-null.
            if (mCancelled) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                break;
            }
            mHandler.post(new SetAlbumThumbnailRunnable(this, album, bitmap));
        }
    }

    private void refreshWaitingDialog(boolean enable) {
        updateWaitingDialog(enable);
    }

    private void hideNoImages() {
        if (mNoImagesView != null)
            mNoImagesView.setVisibility(View.GONE);
    }

    /**
     * A missing intent or extra leaves the previous picker class in place.
     */
    private void readPickerClass(Intent intent) {
        if (intent != null) {
            Serializable pickerclass = intent
                    .getSerializableExtra(EXTRA_IMAGE_GALLERY_PICKER_CLASS);
            if (pickerclass != null) {
                mPickerClass = (Class) pickerclass;
            }
        }
    }

    /**
     * Only warns the user. Loading still goes ahead afterward.
     */
    private void checkSdCard() {
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            int messageId = R.string.text_no_sdcard;
            Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The flag must be cleared before the thread starts, or the new loader would stop at its first
     * check.
     */
    private void startWorker() {
        mCancelled = false;

        mWorker = new AlbumLoader(this, "ImageGifAlbumActivity Worker");
        // The worker is registered with BitmapManager; stopWorker removes it again before joining.
        BitmapManager.getInstance().addWorker(mWorker);
        mWorker.start();
    }

    /**
     * Stops and joins the loader, then empties the grid. Because of the join, this blocks the
     * calling thread until the loader reaches its next cancel check.
     */
    private void stopWorker() {
        if (mWorker != null) {
            BitmapManager instance = BitmapManager.getInstance();
            instance.removeWorker(mWorker, getContentResolver());

            // Pending media-store thumbnail requests are cancelled before the join, so a loader
            // waiting on a thumbnail can move on to its cancel check.
            MediaStore.Images.Thumbnails.cancelThumbnailRequest(
                    getContentResolver(), -1);

            mCancelled = true;
            try {
                mWorker.join();
            } catch (InterruptedException ex) {
                Log.e("ImageGallery", "join interrupted");
            }
            mWorker = null;
            mHandler.removeMessages(0);
            // The grid and the cursors are cleared only after the join, when no loader code can
            // still add to them.
            mAdapter.clear();
            mAdapter.refresh();
            closeCursors();
        }
    }

    /**
     * Runs on the loader thread, in a fixed order: the content check, the configured albums, the
     * discovered albums, the thumbnails, and then the storage check. Each step is skipped once the
     * loader is cancelled.
     */
    final void loadAlbums() {
        ArrayList newAlbums = new ArrayList();
        postHasContent();
        if (mCancelled)
            return;
        // Meizu devices get their own camera and bucket albums in place of the camera and
        // all-images pair.
        if (Compatible.getInstance().meizuFamily) {
            loadConfiguredAlbums(newAlbums, mMeizuAlbums);
        } else {
            loadConfiguredAlbums(newAlbums, mDefaultAlbums);
        }
        if (mCancelled)
            return;

        loadDiscoveredAlbums(newAlbums);
        if (mCancelled)
            return;

        // Thumbnails come last, so every album name is already in the grid before any image
        // decoding starts.
        loadThumbnails(newAlbums);
        if (mCancelled)
            return;
        checkLowStorage();
    }

    /**
     * The media-store check runs on the loader thread. Only its boolean result crosses to the UI
     * thread.
     */
    private void postHasContent() {
        ContentResolver cr = getContentResolver();
        boolean hasContent = ImageManager.hasContent(cr);
        mHandler.post(new PostHasContentRunnable(this, hasContent));
    }

    /**
     * The empty view is held back while the scanner runs, because albums may still appear.
     */
    final void showEmptyState() {
        if (mScanning) {
            return;
        }
        if (mAdapter.mItems.size() == 0) {
            showNoImages();
        }
    }

    /**
     * The storage check runs on the loader; the toast is posted to the UI thread.
     */
    private void checkLowStorage() {
        if (ImageManager.isStorageAvailable()) {
            String sdcard = Environment.getExternalStorageDirectory()
                    .toString();

            StatFs stat = new StatFs(sdcard);
            long availBlocks = stat.getAvailableBlocks();
            long blocksize = stat.getBlockSize();
            // The threshold is 2 × 1024 × 1024 = 2,097,152 bytes. For example, 500 free blocks of
            // 4096 bytes give 2,048,000 bytes, which is below it, so the toast is shown.
            final long SPACE_LOW_THRESHOLD = 2 * 1024 * 1024;

            if (availBlocks * blocksize < SPACE_LOW_THRESHOLD) {
                mHandler.post(new NoSpaceRunnable(this));
            }
        }
    }

    final void showNoSpaceToast() {
        int duration = 5000;
        Toast.makeText(this, R.string.text_sdcar_no_space, duration).show();
    }

    /**
     * Loaded once and kept until releaseDrawables clears it.
     */
    private void loadPreviewFrame() {
        if (mPreviewFrame == null) {
            mPreviewFrame = getResources().getDrawable(
                    R.drawable.gallery_frame_preview);
        }
    }

    /**
     * Called from onStop. The next compose reloads both drawables.
     */
    private void releaseDrawables() {
        mPreviewFrame = null;
        mFrameDrawable = null;
    }

    /**
     * Closes every recorded cursor and empties the list, so a later stop does not close the same
     * cursors again.
     */
    private void closeCursors() {
        for (Iterator iterator = mOpenedCursors.iterator(); iterator.hasNext();) {
            ImageCursor allImages = (ImageCursor) iterator.next();
            allImages.close();
        }
        mOpenedCursors.clear();
    }

    /**
     * Shows a cancelable, indeterminate dialog only when it is enabled, none is showing and the
     * grid is empty. An existing dialog is dismissed once it is disabled or any album is present.
     * Any other combination leaves things as they are.
     */
    public void updateWaitingDialog(boolean enable) {
        boolean exsit = mWaitingDialog != null;
        // For example: a dialog exists, enable is true and there are no items, so nothing happens.
        // If a dialog exists and one item is present, it is cancelled. If no dialog exists and
        // items are present, nothing is shown.
        if (exsit != enable || mAdapter.mItems.size() != 0) {
            if (exsit) {
                mWaitingDialog.cancel();
                mWaitingDialog = null;
            } else if (enable && mAdapter.mItems.size() == 0) {
                String message = getResources().getString(R.string.text_waiting);
                mWaitingDialog = ProgressDialog.show(this, null, message,
                        true, true);
            }
        }
    }

    Class getPickerClass() {
        return mPickerClass;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.common_gallery_picker);
        mGridView = (GridView) findViewById(R.id.albums);
        mGridView.setOnItemClickListener(new ItemClickListener(this));

        // Initialize all albums
        AlbumConfig[] albums = null;
        // Each entry has album type 2 and query type 1 for the camera bucket. All images use album
        // type 0, query type 1 and a null bucket, meaning every bucket.
        albums = new AlbumConfig[] {
                new AlbumConfig(2, 1, ImageManager.CAMERA_BUCKET_ID,
                        getString(R.string.text_camera_bucket_name)),
                new AlbumConfig(0, 1, null, getString(R.string.text_all_images)) };
        mDefaultAlbums = albums;

        albums = new AlbumConfig[] {
                new AlbumConfig(2, 1, ImageManager.MEIZU_CAMERA_BUCKET_ID,
                        getString(R.string.meizu_camera_default_name)),
                new AlbumConfig(2, 1, ImageManager.getMeizuBucketId(),
                        ImageManager.getMeizuBucketName())
        };
        mMeizuAlbums = albums;

        mReceiver = new MediaReceiver(this);
        mObserver = new AlbumObserver(this, mHandler);
        // ImageManager is prepared before the first loader can run, since that loader starts in
        // onStart.
        ImageManager.prepareImages();
        readPickerClass(getIntent());
    }

    @Override
    public void onStart() {
        super.onStart();

        mAdapter = new AlbumAdapter(getLayoutInflater(), false);
        mGridView.setAdapter(mAdapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media mount and scanner broadcasts carry file URIs. Without this scheme the filter would
        // not match them.
        filter.addDataScheme("file");
        registerReceiver(mReceiver, filter);

        ContentResolver cr = getContentResolver();
        // Any change under external images, including changes to descendant URIs, triggers
        // AlbumObserver.
        cr.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mObserver);

        checkSdCard();
        mMounted = false;
        mScanning = false;
        startWorker();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopWorker();
        unregisterReceiver(mReceiver);
        ContentResolver cr = getContentResolver();
        cr.unregisterContentObserver(mObserver);

        mAdapter = null;
        mGridView.setAdapter(null);

        releaseDrawables();
    }

    /**
     * An album the list always offers: its type, the media it lists (bucketId, read as the
     * inclusion), its bucket (bucketName, null for all) and its name.
     */
    static class AlbumConfig {
        final int mType;
        /**
         * This value is passed as the query type to queryAlbumCursor, and bucketName is passed as
         * the bucket id.
         */
        final int bucketId;
        final String bucketName;
        final String displayName;

        AlbumConfig(int type, int bucketId, String bucketName, String displayName) {
            this.mType = type;
            this.bucketId = bucketId;
            this.bucketName = bucketName;
            this.displayName = displayName;
        }
    }

    /** One album of the grid: its bucket, its name, its photos and their stacked thumbnail. */
    static class AlbumItem {
        /**
         * Any request code works, because onActivityResult does not check it.
         */
        private static final int REQUEST_PICK = 1;
        final int type;
        final String bucketId;
        final String name;
        final ImageCursor cursor;
        /**
         * Stays null until SetAlbumThumbnailRunnable delivers the composed bitmap, so the grid
         * cell starts out with no image.
         */
        Bitmap thumbnail;

        AlbumItem(int type, String bucketId, String name, ImageCursor cursor) {
            this.type = type;
            this.bucketId = bucketId;
            this.name = name;
            this.cursor = cursor;
        }

        /** Opens the picker on this album; its result comes back to the gallery. */
        void open(ImageGallery gallery) {
            gallery.startActivityForResult(gallery.createPickerIntent(bucketId), REQUEST_PICK);
        }

        void setThumbnail(Bitmap bitmap) {
            thumbnail = bitmap;
        }
    }

    /** The albums shown in the grid: thumbnail and name, with the photo count when asked. */
    static class AlbumAdapter extends BaseAdapter {
        /**
         * Read directly by the gallery for clicks and the empty-state checks. It is only changed
         * on the UI thread.
         */
        final ArrayList mItems = new ArrayList();
        private final LayoutInflater mInflater;
        /**
         * onStart passes false, so the titles show just the album name.
         */
        private final boolean mShowCount;

        AlbumAdapter(LayoutInflater inflater, boolean showCount) {
            mInflater = inflater;
            mShowCount = showCount;
        }

        void add(AlbumItem album) {
            mItems.add(album);
        }

        void clear() {
            mItems.clear();
        }

        void refresh() {
            notifyDataSetChanged();
        }

        public int getCount() {
            return mItems.size();
        }

        public Object getItem(int position) {
            return mItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled row is reused when one is offered. Otherwise the item layout is inflated
         * without attaching it to the parent.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView != null ? convertView
                    : mInflater.inflate(R.layout.image_album_item, parent, false);
            AlbumItem album = (AlbumItem) mItems.get(position);
            ((ImageView) v.findViewById(R.id.thumbnail)).setImageBitmap(album.thumbnail);
            ((TextView) v.findViewById(R.id.title)).setText(mShowCount
                    ? album.name + " (" + album.cursor.getCount() + ")" : album.name);
            return v;
        }
    }

    /** The thread that loads the albums off the UI thread. */
    static class AlbumLoader extends Thread {
        private final ImageGallery mGallery;

        AlbumLoader(ImageGallery gallery, String name) {
            super(name);
            mGallery = gallery;
        }

        @Override
        public void run() {
            mGallery.loadAlbums();
        }
    }

    /**
     * Carries one album from the loader to addAlbum on the UI thread.
     */
    static class AddAlbumRunnable implements Runnable {
        private final ImageGallery mGallery;
        private final AlbumItem mAlbum;

        AddAlbumRunnable(ImageGallery gallery, AlbumItem album) {
            mGallery = gallery;
            mAlbum = album;
        }

        public void run() {
            mGallery.addAlbum(mAlbum);
        }
    }

    /**
     * Behaves the same as AddAlbumRunnable. Only the type differs, marking the album as one of the
     * configured ones.
     */
    static class AddConfiguredAlbumRunnable extends AddAlbumRunnable {
        AddConfiguredAlbumRunnable(ImageGallery gallery, AlbumItem album) {
            super(gallery, album);
        }
    }

    /**
     * Hands a composed thumbnail to the UI thread. The bitmap is never null, because cancelled
     * results are recycled instead of posted.
     */
    static class SetAlbumThumbnailRunnable implements Runnable {
        private final ImageGallery mGallery;
        private final AlbumItem mAlbum;
        private final Bitmap mBitmap;

        SetAlbumThumbnailRunnable(ImageGallery gallery, AlbumItem album, Bitmap bitmap) {
            mGallery = gallery;
            mAlbum = album;
            mBitmap = bitmap;
        }

        public void run() {
            mGallery.setAlbumThumbnail(mAlbum, mBitmap);
        }
    }

    /** After the last album: the waiting dialog goes unless the scanner still runs. */
    static class FinishLoadRunnable implements Runnable {
        private final ImageGallery mGallery;

        FinishLoadRunnable(ImageGallery gallery) {
            mGallery = gallery;
        }

        public void run() {
            // The dialog's enabled state follows mScanning as it stands now, so it stays up while
            // the scanner is still working.
            mGallery.refreshWaitingDialog(mGallery.mScanning);
            mGallery.showEmptyState();
        }
    }

    /** With no picture at all the empty view shows at once, before the albums are read. */
    static class PostHasContentRunnable implements Runnable {
        private final ImageGallery mGallery;
        private final boolean mHasContent;

        PostHasContentRunnable(ImageGallery gallery, boolean hasContent) {
            mGallery = gallery;
            mHasContent = hasContent;
        }

        public void run() {
            if (!mHasContent) {
                mGallery.showEmptyState();
            }
        }
    }

    /**
     * Lets the worker's storage check show its toast on the UI thread.
     */
    static class NoSpaceRunnable implements Runnable {
        private final ImageGallery mGallery;

        NoSpaceRunnable(ImageGallery gallery) {
            mGallery = gallery;
        }

        public void run() {
            mGallery.showNoSpaceToast();
        }
    }

    /**
     * Forwards every matching media broadcast to handleMediaIntent.
     */
    static class MediaReceiver extends BroadcastReceiver {
        private final ImageGallery mGallery;

        MediaReceiver(ImageGallery gallery) {
            mGallery = gallery;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            mGallery.handleMediaIntent(intent);
        }
    }

    /** A change in the media store loads the albums again. */
    static class AlbumObserver extends ContentObserver {
        private final ImageGallery mGallery;

        AlbumObserver(ImageGallery gallery, Handler handler) {
            super(handler);
            mGallery = gallery;
        }

        @Override
        public void onChange(boolean selfChange) {
            // The adapter is non-null only between onStart and onStop, so a change that arrives
            // while stopped starts no loader.
            if (mGallery.mAdapter != null) {
                mGallery.stopWorker();
                mGallery.startWorker();
            }
        }
    }

    /**
     * Maps a tapped grid position to its album through onAlbumClicked.
     */
    static class ItemClickListener implements AdapterView.OnItemClickListener {
        private final ImageGallery mGallery;

        ItemClickListener(ImageGallery gallery) {
            mGallery = gallery;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mGallery.onAlbumClicked(position);
        }
    }
}
