package com.ixvovo.ucam.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.jni.ImageProcessJni;
import com.ixvovo.ucam.start.ShadowPhoneCamera;
import com.ixvovo.ucam.start.ShadowPhoneSurfaceView;
import com.ixvovo.ucam.start.ShadowPhoneYuvImage;
import com.ixvovo.ugallery.crop.CropImageBitmapConstant;
import com.ixvovo.ucomm.downloadcenter.DownloadCenter;
import com.ixvovo.ucomm.smartcut.SmartCutActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;

/** The photo modes' jobs, each started with its ucam-module extra. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {ShadowPhoneCamera.class, ShadowPhoneYuvImage.class, ShadowPhoneSurfaceView.class})
public class PhotoModesTest {

    @After
    public void plainLens() {
        ShadowPhoneCamera.setScene(null);
    }

    /** ID photo: the type picked sizes the cut of the shot, and "next" opens the smart cut with both. */
    @Test
    public void idPhotoNextOpensTheSmartCutWithThePickedTypeAndItsCut() throws Exception {
        CameraActivity camera = CameraRun.module(25);
        GridView types = (GridView) camera.findViewById(R.id.idphoto_type_gridview);
        types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2); // passport, 35x45
        CameraRun.idle(1);
        camera.findViewById(R.id.shutter_button).performClick();
        CameraRun.await("the shot reviewed", () -> camera.findViewById(R.id.review_layout).isShown(), 5);
        camera.findViewById(R.id.idphoto_next_textview).performClick();

        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(SmartCutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("idphoto_type", 0));
        Bitmap cut = CropImageBitmapConstant.getCropBitmap();
        assertEquals(36f / 28, (float) cut.getHeight() / cut.getWidth(), 0.01f);
    }

    /** Frames: the frame picked in the grid is the one the camera takes the shot with. */
    @Test
    public void theFramePickedIsTheOneTheShotIsTakenWith() throws Exception {
        CameraActivity camera = CameraRun.module(4);
        GridView frames = (GridView) camera.findViewById(R.id.grid_scenery_menu);
        assertEquals(3, frames.getAdapter().getCount()); // the two bundled frames and "more"
        frames.performItemClick(frames.getAdapter().getView(1, null, frames), 1, 1);
        camera.findViewById(R.id.shutter_button).performClick();
        CameraRun.await("the shot saved", () -> CameraRun.savedImage(camera) != null, 10);

        String frame = DownloadCenter.getFileName();
        assertTrue(frame, frame.endsWith("/frame_02.png"));
        assertEquals(ImageProcessJni.encrypt("TEXTURE=resourceTexture," + frame),
                ((BaseModule) camera.mCurrentModule).mCameraDevice.getCamera().getParameters().get("ext-mode-param"));
    }

    /** QR in the camera: a code before the lens is decoded from the preview and its panel shows. */
    @Test
    public void aCodeInThePreviewShowsItsPanel() throws Exception {
        BitMatrix code = new QRCodeWriter().encode("Meet at the north gate", BarcodeFormat.QR_CODE, 160, 160);
        ShadowPhoneCamera.setScene((frame, w, h, n) -> {
            Arrays.fill(frame, (byte) 0xff);
            for (int y = 0; y < 160; y++) {
                for (int x = 0; x < 160; x++) {
                    if (code.get(x, y)) {
                        frame[(y + (h - 160) / 2) * w + x + (w - 160) / 2] = 0;
                    }
                }
            }
            Arrays.fill(frame, w * h, frame.length, (byte) 128);
        });
        CameraActivity camera = CameraRun.module(35);
        CameraRun.await("the result panel", () -> camera.findViewById(R.id.qrcode_result_layout).isShown(), 5);
        assertEquals("Meet at the north gate",
                ((TextView) camera.findViewById(R.id.dialog_text_alert_context)).getText().toString());
    }
}
