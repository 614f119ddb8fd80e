/*
 * Full-screen viewer that steps through a media-store list of photos and videos. mList and mIndex
 * are the shared state: loadList builds the list and finds the starting item, while move, delete
 * and rotateBy change the index or rebuild the list and then call showCurrent, which redraws
 * everything from them. showCurrent owns mBitmap, recycling the previous decode only after the new
 * one is set, and onDestroy recycles the last one. A video shows as a still with a play mark; play
 * swaps the still for the VideoView until showCurrent runs again.
 */
package com.ixvovo.ugallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ixvovo.ucam.R;
import com.ixvovo.ugallery.util.ImageCursor;
import com.ixvovo.ugallery.util.ImageItem;
import com.ixvovo.ugallery.util.ImageManager;
import com.ixvovo.ugallery.util.ShareVideoUtils;

import java.io.File;
import java.io.IOException;

/**
 * Shows one photo or video of a list (extra "extra_image_list", an ImageListParam; without it the
 * photos and videos of "extra_image_bucket_id", or of every bucket), starting at the intent's
 * data Uri. A swipe (or the arrow keys) goes to the previous or next item; the buttons delete,
 * share, edit, rotate, and under "more" show the details or set the photo as wallpaper; the play
 * mark of a video plays it in the viewer; opened on a video in video mode ("videoView"), the viewer
 * plays it at once.
 */
public class ViewImage extends Activity implements View.OnClickListener {
    public static final String EXTRA_IMAGE_LIST = "extra_image_list";
    public static final String EXTRA_BUCKET_ID = "extra_image_bucket_id";
    public static final String EXTRA_VIDEO_VIEW = "videoView";

    /**
     * Static, so the switch applies to every viewer in the process once set.
     */
    private static boolean sIsPepper = false;
    private static boolean sIsNeedThumbnail = true;

    /**
     * Kept so the list can be rebuilt with the same query after a delete or rotation.
     */
    private ImageManager.ImageListParam mParam;
    private ImageCursor mList;
    private int mIndex;
    private ImageView mImageView;
    private View mPlayView;
    private VideoView mVideoView;
    private TextView mTitleView;
    /**
     * The full-size decode on screen, owned by this activity; it is recycled when replaced and in
     * onDestroy.
     */
    private Bitmap mBitmap;
    private GestureDetector mGestureDetector;

    /** Pepper devices have no photo editor, so the viewer offers no edit there. */
    public static void setPepper(boolean pepper) {
        sIsPepper = pepper;
    }

    /** Whether the viewer decodes a small picture first (slow devices skip it). */
    public static void setIsNeedThumbnail(boolean need) {
        sIsNeedThumbnail = need;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_viewimage);
        mImageView = (ImageView) findViewById(R.id.viewimage_image);
        mPlayView = findViewById(R.id.viewimage_play);
        mVideoView = (VideoView) findViewById(R.id.viewimage_video);
        // When a video ends only the play mark comes back, so the user can start it again; the
        // VideoView stays shown until showCurrent switches back to the still.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlayView.setVisibility(View.VISIBLE);
            }
        });
        mTitleView = (TextView) findViewById(R.id.viewimage_title);
        int[] buttons = {R.id.viewimage_back, R.id.viewimage_delete, R.id.viewimage_share,
                R.id.viewimage_edit, R.id.viewimage_rotate, R.id.viewimage_more, R.id.viewimage_play};
        // The play mark shares the buttons' click handler, which dispatches on the view id.
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        // Only the button is hidden on Pepper; edit() itself does not check the switch.
        findViewById(R.id.viewimage_edit).setVisibility(sIsPepper ? View.GONE : View.VISIBLE);

        Intent intent = getIntent();
        mParam = intent.getParcelableExtra(EXTRA_IMAGE_LIST);
        if (mParam == null) {
            // Without a list extra the viewer shows photos and videos, newest first, of the bucket
            // named in the bucket extra.
            mParam = ImageManager.getImageListParam(ImageManager.DataLocation.ALL,
                    ImageManager.INCLUDE_IMAGES | ImageManager.INCLUDE_VIDEOS,
                    ImageManager.SORT_DESCENDING, intent.getStringExtra(EXTRA_BUCKET_ID));
        }
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Only mostly horizontal flings move: a leftward fling (negative vx) goes to the
                // next item and a rightward one to the previous; vertical flings return false and
                // are left to others.
                if (Math.abs(vx) > Math.abs(vy)) {
                    move(vx < 0 ? 1 : -1);
                    return true;
                }
                return false;
            }
        });
        // The intent's data Uri selects the item the viewer opens on.
        loadList(intent.getData());
        // An empty list ends the activity before showCurrent; the return keeps the rest of
        // onCreate from running.
        if (mList.isEmpty()) {
            Toast.makeText(this, R.string.gallery_no_image, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        showCurrent();
        // Video mode starts playback at once; play returns early for a photo, so the flag has no
        // effect when the start item is one.
        if (intent.getBooleanExtra(EXTRA_VIDEO_VIEW, false)) {
            play(getCurrentItem());
        }
    }

    private void loadList(Uri current) {
        mList = ImageManager.makeImageList(getContentResolver(), mParam);
        // A negative result from indexOfUri is clamped to 0, so the viewer then opens on the first
        // item.
        mIndex = Math.max(0, mList.indexOfUri(current));
    }

    /** The item shown, or null. */
    public ImageItem getCurrentItem() {
        // Null before loadList has run; otherwise whatever the cursor returns for mIndex.
        return mList == null ? null : mList.getItem(mIndex);
    }

    private void showCurrent() {
        ImageItem item = getCurrentItem();
        if (item == null) {
            return;
        }
        mTitleView.setText(item.getTitle());
        // Any playing video is stopped and the still view is brought back before the new item is
        // drawn.
        mVideoView.stopPlayback();
        mVideoView.setVisibility(View.GONE);
        mImageView.setVisibility(View.VISIBLE);
        mPlayView.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
        // Rotation is disabled for videos; rotateBy also returns early for them.
        findViewById(R.id.viewimage_rotate).setEnabled(!item.isVideo());
        // The old bitmap is kept until the new one is set, so the view never draws a recycled
        // bitmap.
        Bitmap old = mBitmap;
        if (sIsNeedThumbnail) {
            // When enabled, the thumbnail is set before the larger decode below replaces it.
            mImageView.setImageBitmap(item.getThumbnail(false));
        }
        // The longer screen side is used so the decode is large enough in either orientation, e.g.
        // 720 x 1280 gives 1280; max(side, 1) keeps the size positive.
        int side = Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        // Videos are never rotated; photos are turned by their EXIF or media-store orientation.
        mBitmap = rotate(item.getBitmap(Math.max(side, 1)), item.isVideo() ? 0 : orientationOf(item));
        mImageView.setImageBitmap(mBitmap);
        // rotate returns its input when no turn is needed, and the decode may be the same object,
        // so recycling only a different bitmap avoids recycling the one now shown.
        if (old != null && old != mBitmap) {
            old.recycle();
        }
    }

    private static Bitmap rotate(Bitmap b, int degrees) {
        // Null passes through, and any multiple of 360, including 0, returns the input itself,
        // which the identity check in showCurrent relies on.
        if (b == null || degrees % 360 == 0) {
            return b;
        }
        Matrix m = new Matrix();
        m.setRotate(degrees);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
    }

    private static int orientationOf(ImageItem item) {
        try {
            int o = new ExifInterface(item.getFilePath()).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three rotate tags map to degrees, e.g. ORIENTATION_ROTATE_90 gives 90;
            // normal, missing or flip values fall back to the media store's orientation.
            return o == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : item.getOrientation();
        } catch (IOException e) {
            // A file that cannot be read also falls back to the media store's orientation.
            return item.getOrientation();
        }
    }

    /** Goes delta items forward (or back); false at either end of the list. */
    private boolean move(int delta) {
        // At either end nothing changes, e.g. index 4 of 5 items: move(1) gives 5, which is not
        // less than 5, so it returns false.
        int next = mIndex + delta;
        if (next < 0 || next >= mList.getCount()) {
            return false;
        }
        mIndex = next;
        showCurrent();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is fed to the detector before the child views get it, so a swipe that starts
        // on the image or a button still turns the page.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // && binds tighter than ||, so each move runs only for its own key; when move fails at an
        // end, the key falls through to default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && move(1)
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT && move(-1)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        ImageItem item = getCurrentItem();
        int id = v.getId();
        // Back works even without a current item; every other action needs one.
        if (id == R.id.viewimage_back) {
            finish();
        } else if (item == null) {
            return;
        } else if (id == R.id.viewimage_delete) {
            delete(item);
        } else if (id == R.id.viewimage_share) {
            share(item);
        } else if (id == R.id.viewimage_edit) {
            edit(item);
        } else if (id == R.id.viewimage_rotate) {
            rotateBy(item, 90);
        } else if (id == R.id.viewimage_more) {
            showMore(item);
        } else if (id == R.id.viewimage_play) {
            play(item);
        }
    }

    private void delete(final ImageItem item) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                ImageManager.deleteItem(getContentResolver(), item);
                // After the delete the list is rebuilt and the viewer stays at the same position,
                // which now holds the following item, or the new last one, e.g. deleting index 4
                // of 5 leaves 4 items and index min(4, 3) = 3.
                int index = mIndex;
                mList = ImageManager.makeImageList(getContentResolver(), mParam);
                // Deleting the only remaining item closes the viewer.
                if (mList.isEmpty()) {
                    finish();
                    return;
                }
                mIndex = Math.min(index, mList.getCount() - 1);
                showCurrent();
            }
        };
        // The action is wrapped in a confirmation and runs only if the user confirms.
        if (item.isVideo()) {
            MenuHelper.deleteVideo(this, action, 1);
        } else {
            MenuHelper.deleteImage(this, action, 1);
        }
    }

    private void share(ImageItem item) {
        Uri uri = item.getFileUri();
        if (item.isVideo()) {
            ShareVideoUtils.shareVideo(this, uri, item.getMimeType(), getString(R.string.gallery_share));
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(item.getMimeType() == null ? "image/*" : item.getMimeType());
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // Read permission is granted so the receiving app can open the Uri.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(send, getString(R.string.gallery_share)));
        } catch (ActivityNotFoundException e) {
            // No app accepts the share.
            Toast.makeText(this, R.string.gallery_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    private void edit(ImageItem item) {
        if (item.isVideo()) {
            return;
        }
        // The explicit class is looked up in this app's own package.
        Intent intent = new Intent("android.intent.action.UGALLERY_EDIT");
        intent.setClassName(this, "com.ixvovo.uphoto.ImageEditControlActivity");
        intent.setDataAndType(item.getFileUri(), "image/*");
        intent.putExtra("extra_from_inner", true);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.gallery_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    private void play(ImageItem item) {
        if (!item.isVideo()) {
            return;
        }
        // The still and the play mark are hidden while the video plays; completion brings back
        // only the mark.
        mPlayView.setVisibility(View.GONE);
        mImageView.setVisibility(View.GONE);
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.setVideoURI(item.getFileUri());
        mVideoView.start();
    }

    /** Turns a photo by degrees: the EXIF orientation of a JPEG and the media store's row. */
    private void rotateBy(ImageItem item, int degrees) {
        if (item.isVideo()) {
            return;
        }
        // The turn wraps at 360, e.g. a photo at 270 turned by 90 becomes 360 % 360 = 0, which is
        // written as ORIENTATION_NORMAL.
        int now = (orientationOf(item) + degrees) % 360;
        try {
            ExifInterface exif = new ExifInterface(item.getFilePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(
                    now == 90 ? ExifInterface.ORIENTATION_ROTATE_90
                            : now == 180 ? ExifInterface.ORIENTATION_ROTATE_180
                            : now == 270 ? ExifInterface.ORIENTATION_ROTATE_270
                            : ExifInterface.ORIENTATION_NORMAL));
            exif.saveAttributes();
        } catch (IOException e) {
            // not a JPEG: the media store's orientation still turns
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, now);
        // The media store row gets the same degrees, so files without usable EXIF still read back
        // the new orientation through orientationOf.
        getContentResolver().update(item.getFullSizeImageUri(), values, null, null);
        Uri current = item.getFullSizeImageUri();
        // The list is rebuilt so the item carries its new orientation, and the position is found
        // again by its Uri.
        loadList(current);
        showCurrent();
    }

    private void showMore(final ImageItem item) {
        // Wallpaper is offered only for photos, so the second entry, and the else branch below,
        // exist only when the item is a photo.
        String[] entries = item.isVideo() ? new String[] {getString(R.string.gallery_details)}
                : new String[] {getString(R.string.gallery_details),
                        getString(R.string.ugallery_setas_wallpaper)};
        new AlertDialog.Builder(this).setItems(entries, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    showDetails(item);
                } else {
                    // Uses the decoded bitmap on screen, with its rotation applied, rather than
                    // the file.
                    setAsWallpaper();
                }
            }
        }).show();
    }

    private void showDetails(ImageItem item) {
        File file = new File(item.getFilePath());
        StringBuilder text = new StringBuilder();
        text.append(getString(R.string.text_details_file_name)).append(": ").append(file.getName()).append('\n');
        text.append(getString(R.string.text_details_file_size)).append(": ")
                .append(Formatter.formatFileSize(this, file.length())).append('\n');
        if (!item.isVideo()) {
            text.append(getString(R.string.text_details_dimension_x)).append(": ")
                    .append(item.getWidth()).append(" x ").append(item.getHeight()).append('\n');
        }
        text.append(getString(R.string.text_details_date_taken)).append(": ")
                .append(DateFormat.format("yyyy-MM-dd kk:mm", item.getDateAdded() * 1000L));
        new AlertDialog.Builder(this).setTitle(R.string.gallery_details)
                .setMessage(text).setPositiveButton(android.R.string.ok, null).show();
    }

    private void setAsWallpaper() {
        // Nothing has been decoded, so there is nothing to set.
        if (mBitmap == null) {
            return;
        }
        try {
            WallpaperManager.getInstance(this).setBitmap(mBitmap);
            Toast.makeText(this, R.string.gallery_wallpaper_set, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            // A failure to set the wallpaper shows the same message as a missing app.
            Toast.makeText(this, R.string.gallery_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped so the video does not outlive the activity.
        mVideoView.stopPlayback();
        if (mBitmap != null) {
            // The view is cleared before recycling so it never draws a recycled bitmap.
            mImageView.setImageBitmap(null);
            mBitmap.recycle();
            mBitmap = null;
        }
        super.onDestroy();
    }
}
