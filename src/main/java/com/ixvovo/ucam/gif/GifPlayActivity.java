/*
 * Plays one GIF full screen. onCreate gets the file either from an ACTION_SEND stream, where a
 * content URI is mapped to a file path through MediaStore, or from a path array and index in the
 * extras. It then wires the views, decodes every frame into a bitmap with GifDecoder, and hands
 * the frames to GifView along with the delay reported for index 1 and a rectangle that centres the
 * first frame. If no frame decodes, the activity finishes. onStop recycles the frames and finishes
 * the activity.
 */
package com.ixvovo.ucam.gif;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvovo.ucam.CameraUtil;
import com.ixvovo.ucam.R;

public class GifPlayActivity extends ActivityGroup {

    private ImageView shareButton;
    private ImageView nextButton;
    private ImageView forwardButton;

    GifView gifView;
    private TextView sizeText;
    private RectF displayRect;

    /**
     * Set only when fromOutside is false; in the shared-stream case the paths, sizes and ids stay
     * null.
     */
    String[] filePaths;

    Uri uri = null;

    private long[] fileSizes;

    /**
     * Index of the shown GIF in filePaths and fileSizes; it stays -1 when the file came from
     * outside.
     */
    int currentIndex = -1;

    int fileCount;

    long[] idList;

    /**
     * Delay taken from the decoder; a value of zero or less leaves GifView's own delay in place.
     */
    private int mDelayTime;

    RelativeLayout topBar;
    RelativeLayout bottomBar;

    GifDecoder gifDecoder;

    private Bitmap[] frames = null;
    /**
     * True unless the fromOutSide extra says false. When true, the bottom bar is hidden and the
     * size label is skipped.
     */
    boolean fromOutside = true;

    Context mContext;

    final void showToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Decodes fp at screen size into frames and displayRect; returns false after a toast when no
     * frame decodes.
     */
    public boolean loadImage(String fp) {
        boolean loadSucc = false;

        DisplayMetrics dm = new DisplayMetrics();
        dm = this.getResources().getDisplayMetrics();

        if (gifDecoder != null) {
            gifDecoder = null;
        }

        // The decoder is given the screen width and height in pixels.
        gifDecoder = new GifDecoder(dm.widthPixels, dm.heightPixels);

        gifDecoder.load(fp);

        int frameCount = gifDecoder.getFrameCount();

        if (frameCount <= 0) {
            Toast.makeText(this, R.string.edit_open_error_image,
                    Toast.LENGTH_SHORT).show();
        } else {
            mDelayTime = gifDecoder.getFrameDelay(1);
            frames = new Bitmap[frameCount];

            // Every frame is fetched into the array before clear() is called on the decoder; after
            // that, only the array is used.
            for (int i = 0; i < frameCount; i++) {
                frames[i] = gifDecoder.getFrame(i);
            }

            gifDecoder.clear();

            // Center the first frame on the screen.
            int _width = frames[0].getWidth();
            int _height = frames[0].getHeight();
            // Integer halves of screen minus frame give the corners. For a 1080x1920 screen and a
            // 400x300 frame: left (1080-400)/2=340, top (1920-300)/2=810, right (400+1080)/2=740,
            // bottom (300+1920)/2=1110, which is a 400x300 box. A frame larger than the screen
            // gets negative left and top.
            displayRect = new RectF((dm.widthPixels - _width) / 2, (dm.heightPixels - _height) / 2,
                    (_width + dm.widthPixels) / 2, (_height + dm.heightPixels) / 2);
            loadSucc = true;
        }

        return loadSucc;
    }

    /**
     * Returns null when the query gives no cursor, no row or no DATA column. The cursor is closed
     * in every case.
     */
    public String getPathFromUri(Uri uri) {

        String path = null;
        String[] filePathColumn = {
            MediaStore.Images.Media.DATA
        };
        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);

        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    path = cursor.getString(column_index);
                }
            } catch (IllegalArgumentException e) {
                path = null;
            } finally {
                cursor.close();
            }
        }

        return path;
    }

    public void initViews() {
        gifView = (GifView)findViewById(R.id.gif_play_view);

        forwardButton = (ImageView)findViewById(R.id.btn_forward_gif);
        nextButton = (ImageView)findViewById(R.id.btn_next_gif);
        shareButton = (ImageView)findViewById(R.id.btn_share_one);
        sizeText = (TextView)findViewById(R.id.show_gif_size);

        topBar = (RelativeLayout)findViewById(R.id.gif_play_top_bar);
        bottomBar = (RelativeLayout)findViewById(R.id.gif_play_bottom_bar);
        // A shared-in file has no list to step through, so the bottom bar is hidden.
        if (fromOutside) {
            bottomBar.setVisibility(View.GONE);
        }
        forwardButton.setOnClickListener(new ForwardClickListener(this));
        nextButton.setOnClickListener(new NextClickListener(this));
        shareButton.setOnClickListener(new ShareClickListener(this));
        gifView.setOnClickListener(new PlayClickListener(this));
    }

    public void startPlayback() {
        if (!fromOutside) {
            // 1000 bytes count as one kb, with integer division: 1500 bytes shows "1kb", 999 shows
            // "999b", and exactly 1000 shows "1000b".
            if (fileSizes[currentIndex] > 1000) {
                long kb = fileSizes[currentIndex] / 1000;
                sizeText.setText(kb + "kb");
            } else {
                sizeText.setText(fileSizes[currentIndex] + "b");
            }
        }
        // true selects GifView's single-frame mode, so the frames play in array order and no frame
        // order is needed.
        gifView.setFrames(frames, true, displayRect);

        if (mDelayTime > 0) {
            gifView.setDelay(mDelayTime);
        }

        gifView.start();
    }

    public void releaseFrames() {
        if (frames == null) {
            return;
        }
        // Only the bitmaps are recycled; the array reference is kept.
        for (int i = 0; i < frames.length; i++) {
            CameraUtil.recycleBitmap(frames[i]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.gif_mode_play_image);
        Intent intent = getIntent();
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        String fp = null;
        // The launching intent is expected to carry extras; a missing fromOutSide flag counts as
        // true.
        fromOutside = extras.getBoolean("fromOutSide", true);
        // Only an outside ACTION_SEND reads EXTRA_STREAM. Any other action, or fromOutside false,
        // takes the path-array branch.
        if (fromOutside && action.equals(Intent.ACTION_SEND)) {
            uri = (Uri)intent.getExtras().getParcelable(Intent.EXTRA_STREAM);

            // A content URI is resolved to a filesystem path; a URI with any other scheme is
            // passed on as its full string.
            if (uri != null && uri.getScheme().equals("content")) {
                fp = getPathFromUri(uri);
            } else if (uri != null) {
                fp = uri.toString();
            } else {
                fp = null;
            }
        } else {
            // This branch expects the pathArray, index, size and idList extras, with index inside
            // both pathArray and size.
            filePaths = extras.getStringArray("pathArray");
            int clickIndex = extras.getInt("index");
            fileSizes = extras.getLongArray("size");
            idList = extras.getLongArray("idList");
            uri = getIntent().getData();
            currentIndex = clickIndex;
            fileCount = filePaths.length;
            fp = filePaths[clickIndex];
        }
        initViews();

        // loadImage has already shown the error toast, so a failed load just ends the activity.
        if (loadImage(fp)) {
            startPlayback();
        } else {
            finish();
        }
    }

    @Override
    protected void onStop() {
        // Frames are recycled as soon as the activity stops, and finish() means it is not kept in
        // the background.
        releaseFrames();
        finish();
        super.onStop();
    }
}
