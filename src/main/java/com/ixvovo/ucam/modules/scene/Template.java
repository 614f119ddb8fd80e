/*
 * Serves as the base for a template stored under a root folder, read from the app's assets or from
 * the file system as mbAsset selects. It opens streams under that root and decodes bitmaps with
 * the sample size a subclass picks. It also reads config.dat into a string and caches thumb.jpg
 * behind a weak reference, so the thumbnail is decoded again after the collector clears it. Two
 * templates are equal when their roots are equal.
 */
package com.ixvovo.ucam.modules.scene;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.utils.CommentUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public abstract class Template {

    protected String mRoot = null;
    
    /**
     * True by default, so paths open as asset paths unless this is set to false.
     */
    protected boolean mbAsset = true;

    private static final String CONFIG_FILE = "config.dat";
    private static final String THUMB_FILE = "thumb.jpg";
    private WeakReference<Bitmap> mRefThumb = null;

    public Template(String path) {
        mRoot = path;
    }

    public Bitmap getThumbnail() {
        // Decodes when nothing was cached yet or the weak reference was cleared; a failed decode
        // leaves the old reference, so null is returned.
        if (mRefThumb == null || mRefThumb.get() == null) {
            String path = mRoot + "/" + THUMB_FILE;
            Bitmap bmpThumb = createBitmap(path);
            if (bmpThumb != null) {
                mRefThumb = new WeakReference<Bitmap>(bmpThumb);
            }
        }
        return (mRefThumb != null && mRefThumb.get() != null)
                ? mRefThumb.get()
                : null;
    }
    
    /**
     * Used as BitmapFactory's inSampleSize: 1 keeps full resolution, and an override returning 2
     * would halve each dimension.
     */
    public int getSampleSize() {
        return 1;
    }

    /**
     * Returns null when opening fails; loadConfigJson does not check this, so a null stream ends
     * in its catch and it returns null.
     */
    protected InputStream openFileInputStream(String path) {
        InputStream is = null;
        try {
            is = mbAsset 
                    ? AppConfig.getInstance().appContext.getAssets().open(path)
                    : new FileInputStream(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }
    
    protected Bitmap createBitmap(String path) {
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = openFileInputStream(path);
            if (is != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = getSampleSize();
                bitmap = BitmapFactory.decodeStream(is, null, options);
            } else {
                // A missing file and a failed decode both give null, which getImage and
                // getThumbnail pass on.
                bitmap = null;
            }
        } catch (Exception e) {
            // decoding failed, no bitmap
        } finally {
            CommentUtils.closeSilently(is);
        }
        return bitmap;
    }

    protected String loadConfigJson() {
        InputStream is = null;
        InputStreamReader reader = null;
        String json = null;
        try {
            String path = mRoot + "/" + CONFIG_FILE;
            is = openFileInputStream(path);
            reader = new InputStreamReader(is);
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[512];
            int len = 0;
            while ((len = reader.read(buffer)) > 0) sb.append(buffer, 0, len);
            json = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader is closed before the stream it wraps.
            CommentUtils.closeSilently(reader);
            CommentUtils.closeSilently(is);
        }
        return json;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof Template)) return false;
        return mRoot.equals(((Template)o).mRoot);
    }
    
    @Override
    public String toString() {
        // Keeps the last path segment with its leading slash, e.g. root scenes/beach gives /beach;
        // with no slash, lastIndexOf gives -1, max makes it 0 and the whole root is returned.
        return mRoot.substring(Math.max(0, mRoot.lastIndexOf('/')));
    }
    
    /**
     * Recycles the thumbnail if it is still held and drops the reference, so the next getThumbnail
     * decodes it again.
     */
    public void recycle() {
        if (mRefThumb != null) {
            Bitmap bmp = mRefThumb.get();
            if (bmp != null) {
                bmp.recycle();
            }
            mRefThumb = null;
        }
    }
}
