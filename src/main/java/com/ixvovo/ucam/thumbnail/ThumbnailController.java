/*
 * Holds the uri and a square thumbnail of the latest capture and paints that thumbnail onto a main
 * button and an optional second button. setData crops the incoming bitmap to a square sized from
 * the main button, then refreshes the display. storeData and loadData round-trip the uri and
 * thumbnail through a file as a UTF string followed by a PNG, and loadData feeds the result back
 * through setData. Display work is moved onto the main thread, and a scale-up pop plays once for
 * each setData call that asked for it.
 */
package com.ixvovo.ucam.thumbnail;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.ixvovo.ucam.ui.RotateCircleImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the last picture taken on the thumbnail buttons, and keeps it in a file across pauses.
 */
public class ThumbnailController {
    private final Resources mResources;
    private final RotateCircleImageView mButton;
    private final ContentResolver mContentResolver;
    /**
     * Bound to the main looper so that updateDisplayIfNeeded can repost itself from any thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RotateCircleImageView mLastImageButton;
    private RelativeLayout mLayout;
    private Uri mUri;
    private Bitmap mThumb;
    /**
     * Cleared once the pop has played, so later refreshes with the same data don't animate again.
     */
    private boolean mShouldAnimate;

    public ThumbnailController(Resources res, RotateCircleImageView button, ContentResolver cr) {
        mResources = res;
        mButton = button;
        mContentResolver = cr;
    }

    public void setLastImageButton(RotateCircleImageView button) {
        mLastImageButton = button;
    }

    public void setLayout(RelativeLayout layout) {
        mLayout = layout;
    }

    /**
     * Takes the picture's uri and bitmap (either may be null) and shows a square cut of it.
     */
    public void setData(Uri uri, Bitmap original, boolean anim) {
        mUri = uri;
        mThumb = original == null ? null : makeThumb(original);
        mShouldAnimate = anim;
        updateDisplayIfNeeded();
    }

    public Uri getUri() {
        return mUri;
    }

    /**
     * Writes the uri and the thumbnail to f; false when there is nothing to keep or writing fails.
     */
    public boolean storeData(File f) {
        // Both parts are required because loadData expects a uri string followed directly by an
        // image.
        if (mUri == null || mThumb == null) {
            return false;
        }
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
            // writeUTF writes a two-byte length before the string, and readUTF in loadData relies
            // on it to find where the PNG starts.
            out.writeUTF(mUri.toString());
            mThumb.compress(Bitmap.CompressFormat.PNG, 100, out);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeSilently(out);
        }
    }

    /**
     * Reads what storeData wrote and shows it; false when f holds nothing usable.
     */
    public boolean loadData(File f) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
            Uri uri = Uri.parse(in.readUTF());
            // decodeStream returns null for a truncated or corrupt image, which counts as failure
            // and leaves the current data untouched.
            Bitmap thumb = BitmapFactory.decodeStream(in);
            if (thumb == null) {
                return false;
            }
            // Passes anim as false, so restoring a stored thumbnail shows it without the pop.
            setData(uri, thumb, false);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeSilently(in);
        }
    }

    /**
     * Puts the thumbnail on the buttons (on the main thread), with a short pop when asked for.
     */
    public void updateDisplayIfNeeded() {
        // Views may only be changed on the main thread, so a call from any other thread reposts
        // itself and returns at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateDisplayIfNeeded();
                }
            });
            return;
        }
        Bitmap thumb = mThumb;
        if (mUri == null || thumb == null) {
            return;
        }
        if (mButton != null) {
            mButton.setImageBitmap(thumb);
        }
        if (mLastImageButton != null) {
            mLastImageButton.setImageBitmap(thumb);
        }
        if (mShouldAnimate) {
            mShouldAnimate = false;
            // The whole layout pops when it is set, otherwise only the main button. The pop scales
            // from half size to full about the target's centre over 300 ms.
            View target = mLayout != null ? mLayout : mButton;
            if (target != null) {
                Animation pop = new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                pop.setDuration(300);
                target.startAnimation(pop);
            }
        }
    }

    private Bitmap makeThumb(Bitmap original) {
        // Targets the button's larger side. Before layout the width and height are 0, so the size
        // falls back to 64 dp, for example 128 px at density 2.
        int size = mButton == null ? 0 : Math.max(mButton.getWidth(), mButton.getHeight());
        if (size <= 0) {
            size = (int) (64 * mResources.getDisplayMetrics().density);
        }
        // Never larger than the original's shorter side: a 100x80 bitmap with a 128 px target
        // gives an 80x80 centre crop.
        size = Math.min(size, Math.min(original.getWidth(), original.getHeight()));
        return ThumbnailUtils.extractThumbnail(original, size, size);
    }

    private static void closeSilently(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
