/*
 * Shows one picture, decoded from the launching intent's Uri, inside a black scroller: a vertical
 * ScrollView when the angle extra is 90 or 270, otherwise a horizontal one. The image view matches
 * the scroller on one side and wraps the other, so the long side scrolls. A tap on the picture
 * closes the screen, and so does a missing Uri or one that can't be decoded. The bitmap is kept in
 * a field only so that onDestroy can recycle it.
 */
package com.ixvovo.ugallery.panorama;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.ixvovo.ucam.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reviews a panorama just taken (the intent's data Uri): the picture fills the screen's height
 * (its width for a vertical panorama, extra "PictureAngle" 90 or 270) and scrolls along its length.
 */
public class UgalleryPanoramaActivity extends Activity {
    /**
     * Set once in onCreate; recycled and cleared in onDestroy.
     */
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        // decode returns null when the stream can't be opened or read, or when the data isn't a
        // picture.
        mBitmap = uri == null ? null : decode(uri);
        if (mBitmap == null) {
            Toast.makeText(this, R.string.gallery_no_image, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        int angle = getIntent().getIntExtra("PictureAngle", 0);
        // Only exactly 90 or 270 count as vertical; 180, -90 or 450 all give the horizontal
        // scroller.
        boolean vertical = angle == 90 || angle == 270;
        ImageView image = new ImageView(this);
        // With adjusted bounds the view takes the bitmap's aspect ratio on its wrap_content side,
        // so FIT_XY stretches it without distortion.
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageBitmap(mBitmap);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewGroup scroller;
        if (vertical) {
            scroller = new ScrollView(this);
            scroller.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            scroller = new HorizontalScrollView(this);
            scroller.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        scroller.setBackgroundColor(0xff000000);
        setContentView(scroller);
    }

    private Bitmap decode(Uri uri) {
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        } catch (SecurityException e) {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        if (mBitmap != null) {
            // recycle frees the pixel memory at once instead of waiting for the collector, and the
            // field is cleared so nothing draws the recycled bitmap.
            mBitmap.recycle();
            mBitmap = null;
        }
        super.onDestroy();
    }
}
