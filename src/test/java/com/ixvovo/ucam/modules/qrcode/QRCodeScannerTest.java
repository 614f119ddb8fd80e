/*
 * Runs CaptureActivity against a Robolectric back camera and starts its preview by calling the
 * surface callbacks by hand. It then injects synthetic NV21 preview frames that carry QR codes.
 * Each scanned text must open a result screen whose title and first button depend on the content
 * type: link, contact or plain text, each launching its own intent. Scans are kept as history,
 * which the test reads through the history tab, opens, deletes from and clears through the options
 * menu, checking QRCodeHistoryDao after each change. The scan and tap helpers read the activity
 * field and the CameraManager singleton, so both must be set up first.
 */
package com.ixvovo.ucam.modules.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.modules.qrcode.camera.CameraManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** The standalone scanner: camera frames decoded into results with their actions, and history. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeScannerTest {
    /** The screen's StrictMode death penalty would outlive the test and kill this JVM later. */
    @After
    public void liftStrictMode() {
        android.os.StrictMode.setVmPolicy(android.os.StrictMode.VmPolicy.LAX);
    }

    /**
     * Set by the test before scan or tap use it.
     */
    private CaptureActivity activity;

    /** Feeds one NV21 preview frame holding the code of text, and waits for its result screen. */
    private void scan(String text) throws Exception {
        // Reads CameraManager's private camera field, the camera the activity opened, so the frame
        // reaches its preview callback.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        Rect rect = CameraManager.get().getFramingRectInPreview();
        // The code's side is the framing rectangle's smaller side less 8, which leaves a 4 px
        // white margin on each side when it is drawn at offset 4. For example, a 240x240 rectangle
        // gives a 232 px code.
        int side = Math.min(rect.width(), rect.height()) - 8;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a full-size Y plane followed by interleaved chroma at a quarter of the size per
        // channel, so width*height*3/2 bytes in all; 640x480 gives 460800.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Luma 255 makes the frame white, and the chroma bytes set to 128 below carry no color.
        java.util.Arrays.fill(nv21, (byte) 255);
        java.util.Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Each dark module gets luma 0 at row (top+4+y) times the row width, plus
                    // column left+4+x. Only the Y plane is written, because the decoder works on
                    // luminance.
                    nv21[(rect.top + 4 + y) * size.width + rect.left + 4 + x] = 0;
                }
            }
        }
        // Hands the frame to the registered preview callback. Decoding may finish off the main
        // thread, hence the polling that follows.
        shadowOf(camera).invokePreviewCallback(nv21);
        // Polls up to 500 times at 10 ms, about 5 s in all, idling the main looper each time so a
        // posted result gets shown. It stops as soon as the result title view exists.
        for (int i = 0; i < 500 && activity.findViewById(R.id.qrcode_result_topmsg) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no result for " + text, activity.findViewById(R.id.qrcode_result_topmsg));
    }

    /**
     * Checks the result title and the button label, clicks the button, and returns the next
     * activity the click started, or null if it started none.
     */
    private Intent tap(int button, String title, String label) {
        assertEquals(title, ((TextView) activity.findViewById(R.id.qrcode_result_topmsg)).getText().toString());
        Button b = (Button) activity.findViewById(button);
        assertEquals(label, b.getText().toString());
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void scansShowActionsPerTypeAndFillHistory() throws Exception {
        // Registers a back-facing camera 0 so the scanner has a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // The fake holder creates no surface on its own, so the activity's callbacks are called
        // here to open the camera and start the preview before scan.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }

        scan("http://example.com/qr");
        Intent open = tap(R.id.qrcode_add_contact_button, "Link", "Open browser");
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://example.com/qr", open.getDataString());

        scan("MECARD:N:Ann Lee;TEL:5550100;;");
        Intent contact = tap(R.id.qrcode_add_contact_button, "Contact", "Add contact");
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, contact.getAction());
        assertEquals("Ann Lee", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("5550100", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        scan("hello scanner");
        Intent sms = tap(R.id.qrcode_add_contact_button, "Text", "Send by SMS");
        // Plain text offers SMS, with an empty smsto: address and the text as sms_body.
        assertEquals("smsto:", sms.getDataString());
        assertEquals("hello scanner", sms.getStringExtra("sms_body"));

        // The PopupMenu only supplies an empty Menu for the activity to fill with its options.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.preview_view)).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        // Hidden while the scanner is showing; once the history tab has been opened it is visible.
        assertFalse(menu.findItem(R.id.fragment_history_content).isVisible());

        // history tab: newest first, tap a row, delete a row, clear all
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.qrcode_history_listview);
        // Three scans, newest first: text, contact, link.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Ann Lee", ((TextView) row.findViewById(R.id.qrcode_history_display)).getText().toString());
        // Clicks position 0, the newest entry, so the plain-text result screen opens.
        list.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Text", ((TextView) activity.findViewById(R.id.qrcode_result_topmsg)).getText().toString());
        // Goes back from the result screen; the list view is fetched again afterwards.
        activity.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) activity.findViewById(R.id.qrcode_history_listview);
        row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.qrcode_history_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_alert_confirmbutton).performClick();
        // Deleting row 1, the contact, leaves the text and link entries, with the text still
        // first.
        assertEquals(2, new QRCodeHistoryDao(activity).buildHistoryItems().size());
        assertEquals("hello scanner", new QRCodeHistoryDao(activity).buildHistoryItems().get(0).getDisplay());

        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.fragment_history_content).isVisible());
        // Selecting the item asks for confirmation, and its positive button clears all history.
        activity.onOptionsItemSelected(menu.findItem(R.id.fragment_history_content));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new QRCodeHistoryDao(activity).hasHistoryItems());
    }
}
