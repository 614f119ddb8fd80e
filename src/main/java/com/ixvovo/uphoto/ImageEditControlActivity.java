/*
 * Loads the picture downsampled to at most 2048 pixels on its longer side and turned by the degree
 * extra, and finishes at once if none can be read. It hands the bitmap to WidgetCtrlTransList,
 * which holds the stamps, receives touch events from the TouchFrameLayout and does the drawing
 * once stamps exist. The inner EditView works out where the picture sits on screen and passes that
 * rectangle to the list. Saving renders the list (or the bare picture) to a JPEG, records it
 * through StorageUtils, returns its Uri as the result and closes; onDestroy discards the list
 * instance.
 */
package com.ixvovo.uphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.ixtanex.smartcut.SmartCutEngine;
import com.ixvovo.ucam.CameraUtil;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.utils.StorageUtils;
import com.ixvovo.ugallery.crop.CropImageBitmapConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The photo editor: shows the picture (the "ImageFileName" file or the data Uri, turned by
 * "PictureDegree"; from the smart cut, the cut-out on white) under a layer of stamps that are
 * added from the stamp panel, dragged, turned, scaled, copied and deleted, and saves the result
 * as a new picture in the image folder.
 */
public class ImageEditControlActivity extends Activity implements View.OnClickListener {
    public static final String ACTION_EDIT = "android.intent.action.UGALLERY_EDIT";
    private static final int MAX_SIDE = 2048;
    private static boolean sIsDopod = false;
    /**
     * Index 0 is the first stamp button and index 1 the second (see onClick).
     */
    private static final int[] STAMPS = {R.drawable.uphoto_stamp_star, R.drawable.uphoto_stamp_heart};

    private Bitmap mBitmap;
    private EditView mEditView;
    private View mBottomBar;
    private View mStampPanel;
    private WidgetCtrlTransList mWidgets;

    /** A slide by the given fractions of the view's own size. */
    public static Animation createTranslateAnimation(Context context, float fromX, float toX,
            float fromY, float toY, long duration) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
                Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, fromY,
                Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(duration);
        animation.setInterpolator(context, android.R.anim.decelerate_interpolator);
        return animation;
    }

    public static void setIsDopod(boolean isDopod) {
        sIsDopod = isDopod;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBitmap = loadPicture(getIntent());
        if (mBitmap == null) {
            finish();
            return;
        }
        setContentView(R.layout.uphoto_edit_main);
        // The list comes from a static getInstance and is destroyed in onDestroy, so reset runs
        // before the controllers and the picture are set.
        mWidgets = WidgetCtrlTransList.getInstance();
        mWidgets.reset();
        // The controller icons are passed in the order handle, delete, copy.
        mWidgets.setControllers(decode(R.drawable.edit_decor_handle), decode(R.drawable.uphoto_stamp_delete),
                decode(R.drawable.uphoto_stamp_copy));
        mWidgets.loadImage(mBitmap);

        TouchFrameLayout frame = (TouchFrameLayout) findViewById(R.id.uphoto_editor_layout);
        mEditView = new EditView(this);
        frame.addView(mEditView);
        frame.setTouchListener(new TouchFrameLayout.onTouchFrameLayoutTouch() {
            public void onTouchFrameLayoutTouch(MotionEvent event) {
                // Every touch goes to the stamp list, and the view is redrawn only when the list
                // reports that it used the event.
                if (mWidgets.dispatchTouchEvent(event)) {
                    mEditView.invalidate();
                }
            }
        });
        mBottomBar = findViewById(R.id.uphoto_main_bottom);
        mStampPanel = findViewById(R.id.uphoto_stamp_panel);
        findViewById(R.id.uphoto_back).setOnClickListener(this);
        findViewById(R.id.uphoto_save).setOnClickListener(this);
        findViewById(R.id.uphoto_stamps).setOnClickListener(this);
        findViewById(R.id.uphoto_stamp_1).setOnClickListener(this);
        findViewById(R.id.uphoto_stamp_2).setOnClickListener(this);
    }

    private Bitmap decode(int id) {
        return BitmapFactory.decodeResource(getResources(), id);
    }

    /** The picture to edit, at most MAX_SIDE pixels on its longer side, turned upright. */
    private Bitmap loadPicture(Intent intent) {
        String file = intent.getStringExtra("ImageFileName");
        Uri uri = intent.getData();
        // The sources are tried in this order: the file path extra, then a file Uri's path, then
        // any other Uri through the resolver, then the smart-cut bitmap.
        if (file == null && uri != null && "file".equals(uri.getScheme())) {
            file = uri.getPath();
        }
        Bitmap bitmap = null;
        try {
            if (file != null) {
                bitmap = decodeStream(new FileOpener(file));
            } else if (uri != null) {
                bitmap = decodeStream(new UriOpener(uri));
            } else if (CropImageBitmapConstant.getCropBitmap() != null) {
                Bitmap crop = CropImageBitmapConstant.getCropBitmap();
                // A white bitmap the size of the crop is handed to the smart-cut engine's save
                // with the background effect, so the loaded picture sits on white.
                bitmap = Bitmap.createBitmap(crop.getWidth(), crop.getHeight(), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                SmartCutEngine.getInstance().save(bitmap, SmartCutEngine.EFFECT_BACKGROUND);
            }
        } catch (IOException e) {
            return null;
        }
        int degree = intent.getIntExtra("PictureDegree", 0);
        // Multiples of 360, including 0 and -360, skip the rotation. For example, 90 turns a
        // 1000x750 bitmap into 750x1000.
        if (bitmap != null && degree % 360 != 0) {
            Matrix m = new Matrix();
            m.setRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        return bitmap;
    }

    /**
     * An opener lets decodeStream open the source twice, once for the bounds and once for the
     * pixels, because the first stream has been consumed.
     */
    private interface Opener {
        InputStream open() throws IOException;
    }

    private static final class FileOpener implements Opener {
        private final String mPath;
        FileOpener(String path) {
            mPath = path;
        }
        public InputStream open() throws IOException {
            return new java.io.FileInputStream(mPath);
        }
    }

    /**
     * An inner class so it can reach the activity's content resolver. A null stream becomes an
     * IOException, which loadPicture turns into a null result.
     */
    private final class UriOpener implements Opener {
        private final Uri mUri;
        UriOpener(Uri uri) {
            mUri = uri;
        }
        public InputStream open() throws IOException {
            InputStream in = getContentResolver().openInputStream(mUri);
            if (in == null) {
                throw new IOException("no stream for " + mUri);
            }
            return in;
        }
    }

    private static Bitmap decodeStream(Opener opener) throws IOException {
        BitmapFactory.Options options = CameraUtil.createDecodeOptions();
        options.inJustDecodeBounds = true;
        InputStream in = opener.open();
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int sample = 1;
        // The sample doubles until the longer side divided by it is at most MAX_SIDE. For
        // 4000x3000 the sample is 2 and the decode is about 2000x1500. If the bounds can't be
        // read, outWidth is -1 and the sample stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        // New options are needed because the first set still has inJustDecodeBounds on, which
        // would decode no pixels.
        options = CameraUtil.createDecodeOptions();
        options.inSampleSize = sample;
        in = opener.open();
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.uphoto_back:
                onBackPressed();
                break;
            case R.id.uphoto_save:
                save();
                break;
            case R.id.uphoto_stamps:
                new Rotate3dSet().applyRotation(mStampPanel, mBottomBar);
                break;
            case R.id.uphoto_stamp_1:
            case R.id.uphoto_stamp_2:
                Bitmap stamp = decode(STAMPS[v.getId() == R.id.uphoto_stamp_1 ? 0 : 1]);
                RectF rect = mEditView.mImageRect;
                // The stamp is scaled to 30% of the displayed picture's width: in a 900-pixel-wide
                // rect, a 150-pixel stamp gets 900 × 0.3 / 150 = 1.8. Before the first layout the
                // rect is null and the scale is 1.
                float scale = rect == null ? 1 : rect.width() * 0.3f / stamp.getWidth();
                mWidgets.addWidget(stamp, scale);
                // Any running panel animation is stopped before the panel is hidden, and the
                // bottom bar's animation is cleared too.
                mStampPanel.clearAnimation();
                mStampPanel.setVisibility(View.GONE);
                mBottomBar.clearAnimation();
                mEditView.invalidate();
                break;
            default:
                break;
        }
    }

    /** Writes the picture with its stamps as a JPEG into the image folder and the media store. */
    private void save() {
        // The list renders the picture with its stamps only when there are stamps and a display
        // rect; otherwise the loaded bitmap is saved as it is.
        Bitmap result = mWidgets.getCount() > 0 && mEditView.mImageRect != null
                ? mWidgets.saveToBitmap() : mBitmap;
        long now = System.currentTimeMillis();
        String title = StorageUtils.createJpegName(now);
        String path = StorageUtils.generateFilepath(title);
        File file = new File(path);
        file.getParentFile().mkdirs();
        boolean saved;
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // JPEG quality is 90. compress returns false when the bitmap can't be written, and
                // that counts as a failed save like an IOException.
                saved = result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            saved = false;
        }
        if (saved) {
            Uri uri = StorageUtils.addImage(getContentResolver(), title, now, null, 0, (int) file.length(),
                    path, result.getWidth(), result.getHeight());
            // When the media store insert gives no Uri, the caller still gets the saved file's
            // Uri.
            setResult(RESULT_OK, new Intent().setData(uri != null ? uri : Uri.fromFile(file)));
            Toast.makeText(this, R.string.text_edit_save_success_tip, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // On failure the editor stays open, so the stamps are not lost.
            Toast.makeText(this, R.string.text_edit_save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // mWidgets is null when onCreate finished early. With no stamps there is nothing to lose,
        // so the screen closes without asking.
        if (mWidgets == null || mWidgets.getCount() == 0) {
            finish();
            return;
        }
        new AlertDialog.Builder(this).setTitle(R.string.text_edit_exit_tip_title)
                .setMessage(R.string.text_edit_exit_tip_message)
                .setNegativeButton(R.string.text_edit_exit_tip_cancel, null)
                .setPositiveButton(R.string.text_edit_exit_tip_exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    @Override
    protected void onDestroy() {
        if (mWidgets != null) {
            // This is skipped when onCreate finished before taking the instance, so another
            // editor's list is left alone.
            WidgetCtrlTransList.destroyInstance();
        }
        super.onDestroy();
    }

    /** Draws the picture fitted in the middle and the stamps over it. */
    private final class EditView extends View {
        RectF mImageRect;

        EditView(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            Matrix fit = new Matrix();
            // CENTER keeps the aspect ratio and centres the picture. For example, 2000x1500 in a
            // 1080x1920 view scales by 0.54 to 1080x810, with its top at (1920 − 810) / 2 = 555.
            fit.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), new RectF(0, 0, w, h),
                    Matrix.ScaleToFit.CENTER);
            mImageRect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            fit.mapRect(mImageRect);
            mWidgets.setImageDispRect(mImageRect);
            // The control rect is the whole view, so handles and stamps may reach past the
            // picture's edges.
            mWidgets.setCtrlDispRect(new RectF(0, 0, w, h));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Nothing is drawn before the first onSizeChanged has set the rect.
            if (mImageRect == null) {
                return;
            }
            if (mWidgets.getCount() == 0) {
                // With no stamps the picture is drawn here directly; otherwise the list draws it,
                // since it was given the picture through loadImage.
                canvas.drawBitmap(mBitmap, null, mImageRect, null);
            } else {
                mWidgets.draw(canvas);
            }
        }

        /** Takes the whole gesture, so the stamp layer sees its moves and its end. */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }
}
