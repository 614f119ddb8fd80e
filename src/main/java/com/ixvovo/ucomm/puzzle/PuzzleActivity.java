/*
 * Builds a collage from the picture Uris passed in the intent and lets the user switch between a
 * grid layout and a free layout. onCreate finishes at once when the extra is missing or empty,
 * keeps at most the first nine Uris, and loads them into the grid view; onPuzzleLoaded then resets
 * whichever view finished loading. The first switch to the free tab copies the grid's pictures
 * into the free view. mCurrent, which only show() sets, is the view that save() captures and
 * writes out as a JPEG.
 */
package com.ixvovo.ucomm.puzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.puzzle.PuzzleLoadListener;
import com.ixvovo.ucam.puzzle.PuzzleView;
import com.ixvovo.ucam.puzzle.free.FreePuzzleView;
import com.ixvovo.ucam.puzzle.grid.GridPuzzleView;
import com.ixvovo.ucam.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Collage of the 2..9 pictures given in "ucam.puzzle.IMAGES": a grid or a free arrangement (the
 * touched picture drags), saved as a new picture in the image folder.
 */
public class PuzzleActivity extends Activity implements View.OnClickListener, PuzzleLoadListener {
    /**
     * Every element of this Parcelable array must be a Uri, because onCreate casts each one it
     * keeps.
     */
    public static final String EXTRA_IMAGES = "ucam.puzzle.IMAGES";
    /** Longer side of the saved picture in pixels. */
    private static final int SAVE_SIZE = 1200;

    private GridPuzzleView mGridView;
    private FreePuzzleView mFreeView;
    /**
     * The view now shown, and the one save() captures. onCreate sets it through show() before any
     * click can reach onClick.
     */
    private PuzzleView mCurrent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.puzzle_main);
        mGridView = (GridPuzzleView) findViewById(R.id.puzzle_grid_view);
        mFreeView = (FreePuzzleView) findViewById(R.id.puzzle_free_view);
        findViewById(R.id.puzzle_back).setOnClickListener(this);
        findViewById(R.id.puzzle_save).setOnClickListener(this);
        findViewById(R.id.puzzle_tab_grid).setOnClickListener(this);
        findViewById(R.id.puzzle_tab_free).setOnClickListener(this);
        // A touch first selects the picture under it; the free view then drags the selection.
        mFreeView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Selection happens only on ACTION_DOWN, so the rest of the gesture drags the
                    // picture that was under the finger when it went down.
                    mFreeView.setSelectedItem(mFreeView.findChildAt((int) event.getX(), (int) event.getY()));
                }
                // Returning false leaves the event unconsumed, so the free view's own touch
                // handling still receives it and does the dragging.
                return false;
            }
        });

        Parcelable[] extra = getIntent().getParcelableArrayExtra(EXTRA_IMAGES);
        // With no images there is nothing to lay out, so the activity ends; the return skips the
        // view setup below.
        if (extra == null || extra.length == 0) {
            finish();
            return;
        }
        // Caps the count at nine: 12 Uris give an array of 9 holding the first nine, and 3 Uris
        // give 3.
        Uri[] uris = new Uri[Math.min(extra.length, 9)];
        for (int i = 0; i < uris.length; i++) {
            uris[i] = (Uri) extra[i];
        }
        // Called before loading so that mCurrent and the tab state are set from the start.
        show(mGridView);
        mGridView.loadImages(uris, this);
    }

    @Override
    public void onPuzzleLoaded(PuzzleView view, int loaded) {
        // The loaded count goes unused; only the view that finished loading is reset.
        view.reset();
    }

    private void show(PuzzleView view) {
        mCurrent = view;
        mGridView.setVisibility(view == mGridView ? View.VISIBLE : View.GONE);
        mFreeView.setVisibility(view == mFreeView ? View.VISIBLE : View.GONE);
        findViewById(R.id.puzzle_tab_grid).setSelected(view == mGridView);
        findViewById(R.id.puzzle_tab_free).setSelected(view == mFreeView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.puzzle_back:
                onBackPressed();
                break;
            case R.id.puzzle_save:
                save();
                break;
            case R.id.puzzle_tab_grid:
                show(mGridView);
                break;
            case R.id.puzzle_tab_free:
                // The free view is filled from the grid once, and only after the grid has loaded.
                // A tap before that shows the free view still empty, and a later tap tries again.
                if (!mFreeView.isInitialized() && mGridView.isInitialized()) {
                    mFreeView.initFrom(mGridView);
                    mFreeView.reset();
                }
                show(mFreeView);
                break;
            default:
                break;
        }
    }

    /** Writes the shown collage as a JPEG into the image folder and adds it to the media store. */
    private void save() {
        // Nothing is written and no toast appears until the view has loaded and been laid out (a
        // width of 0 means not laid out yet).
        if (!mCurrent.isInitialized() || mCurrent.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = mCurrent.captureBitmap(SAVE_SIZE, SAVE_SIZE, true);
        long now = System.currentTimeMillis();
        String title = StorageUtils.createJpegName(now);
        String path = StorageUtils.generateFilepath(title);
        File file = new File(path);
        // Creates the image folder if it does not exist yet, so that opening the stream does not
        // fail on the first save.
        file.getParentFile().mkdirs();
        boolean saved = false;
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // saved takes compress's result. An IOException from opening or closing the stream
                // sets it to false below.
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            saved = false;
        }
        // The media-store entry is added only for a file written in full; its length is passed as
        // an int.
        if (saved) {
            StorageUtils.addImage(getContentResolver(), title, now, null, 0, (int) file.length(), path,
                    bitmap.getWidth(), bitmap.getHeight());
        }
        // Recycled only after addImage has read the bitmap's width and height.
        bitmap.recycle();
        Toast.makeText(this, saved ? R.string.puzzle_saved : R.string.puzzle_save_failed,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Leaving needs a confirmation: the negative button has no listener and only dismisses the
        // dialog. The back button in the layout also routes here.
        new AlertDialog.Builder(this).setMessage(R.string.puzzle_back_message)
                .setNegativeButton(R.string.puzzle_back_cancel, null)
                .setPositiveButton(R.string.puzzle_back_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }
}
