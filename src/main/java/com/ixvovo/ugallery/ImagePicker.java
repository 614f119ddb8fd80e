/*
 * Lets the user tap photos of one bucket, or of all buckets, newest first, until the requested
 * number is picked, then returns them to the caller. mPicked holds the picked file Uris in tap
 * order; a second tap on a photo unpicks it, and the adapter reads the same list so that recycled
 * cells show the right dimming. Subclasses override onItemClick, call the super method first, and
 * check isFinishing to learn that the pick has just completed.
 */
package com.ixvovo.ugallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovo.ucam.R;
import com.ixvovo.ugallery.util.ImageCursor;
import com.ixvovo.ugallery.util.ImageItem;
import com.ixvovo.ugallery.util.ImageManager;

import java.util.ArrayList;

/**
 * Grid of the photos of one bucket (extra EXTRA_BUCKET_ID, or all photos), newest first. Tapping
 * picks a photo; once EXTRA_COUNT photos are picked (1 when not given) the screen returns them as
 * file Uris in EXTRA_URIS, with the caller's EXTRA_TYPE and EXTRA_ENTRY handed back.
 */
public class ImagePicker extends Activity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_URIS = "Extra.Image.Uris";
    public static final String EXTRA_COUNT = "Extra.Image.Count";
    public static final String EXTRA_ENTRY = "Extra.Image.Entry";
    public static final String EXTRA_TYPE = "Extra.Image.Type";
    public static final String EXTRA_BUCKET_ID = "Extra.Image.BucketId";

    private ImageCursor mImages;
    /**
     * Kept in tap order; the first entry becomes the result's data Uri.
     */
    private final ArrayList<Uri> mPicked = new ArrayList<Uri>();
    private int mCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ugallery_image_picker);
        // A missing, zero or negative count is treated as 1, e.g. 0 becomes max(1, 0) = 1.
        mCount = Math.max(1, getIntent().getIntExtra(EXTRA_COUNT, 1));
        // The bucket id extra may be absent, in which case null is passed to the query.
        mImages = ImageManager.queryCursor(getContentResolver(), ImageManager.DataLocation.ALL,
                ImageManager.INCLUDE_IMAGES, ImageManager.SORT_DESCENDING,
                getIntent().getStringExtra(EXTRA_BUCKET_ID));
        GridView grid = (GridView) findViewById(R.id.picker_grid);
        grid.setAdapter(new ThumbAdapter());
        grid.setOnItemClickListener(this);
        // The empty placeholder is decided once here, from the query result at creation.
        findViewById(R.id.picker_empty).setVisibility(mImages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position with no item is ignored.
        ImageItem item = mImages.getItem(position);
        if (item == null) {
            return;
        }
        Uri uri = item.getFileUri();
        // remove returns true only if the Uri was already picked: that tap unpicks it, restores
        // full opacity and can never complete the pick.
        if (mPicked.remove(uri)) {
            view.setAlpha(1f);
            return;
        }
        mPicked.add(uri);
        view.setAlpha(0.5f);
        // With a count of 3 the third distinct photo finishes the screen; with the default of 1
        // the first tap returns at once.
        if (mPicked.size() >= mCount) {
            Intent result = new Intent();
            result.setData(mPicked.get(0));
            // Uri is Parcelable, so the list goes out as a Parcelable array that the receiver
            // reads back as one.
            result.putExtra(EXTRA_URIS, mPicked.toArray(new Parcelable[mPicked.size()]));
            // The caller's type is echoed back, defaulting to 0 when it was not given.
            result.putExtra(EXTRA_TYPE, getIntent().getIntExtra(EXTRA_TYPE, 0));
            result.putExtra(EXTRA_ENTRY, getIntent().getStringExtra(EXTRA_ENTRY));
            setResult(RESULT_OK, result);
            finish();
        }
    }

    private class ThumbAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mImages.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mImages.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mImages.getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView
                    : new ImageView(ImagePicker.this);
            // Each cell is a third of the grid width; before layout the width is 0, so 160 px is
            // used instead.
            int side = parent.getWidth() > 0 ? parent.getWidth() / 3 : 160;
            view.setLayoutParams(new GridView.LayoutParams(side, side));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageItem item = mImages.getItem(position);
            view.setImageBitmap(item.getMiniThumbnail());
            // Alpha is set on every bind because a recycled view may still carry another cell's
            // dimming.
            view.setAlpha(mPicked.contains(item.getFileUri()) ? 0.5f : 1f);
            return view;
        }
    }
}
