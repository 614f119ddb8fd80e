/*
 * Drives CardEditFragment inside a minimal host activity, with a Contacts provider registered so
 * that a picked contact resolves to fixed rows. The test types text and saves it, then decodes the
 * QR bitmap shown in the image view back to text with ZXing. It then feeds a contact-pick result
 * and checks the MECARD built from that contact. The card list, the delete dialog and clear are
 * checked against both the adapter and QRCodeCardDao, so the list and the stored rows must agree.
 * Order matters: each save pushes a code screen, and popBackStackImmediate removes it before the
 * editor or list is read again.
 */
package com.ixvovo.ucam.modules.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.ixvovo.ucam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The card tab: cards from typed text and from a picked contact, their QR image, delete, clear. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeCardsTest {

    /**
     * Hosts the fragment in a FrameLayout carrying the id the transaction adds to. The id is set
     * before the commit because the fragment manager looks for that container in the content view.
     */
    public static class Host extends FragmentActivity {
        /**
         * Created with the activity, so the test reaches the same fragment instance through
         * host.cards.
         */
        CardEditFragment cards = new CardEditFragment();

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            FrameLayout content = new FrameLayout(this);
            content.setId(R.id.fragment_cardedit_content);
            setContentView(content);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_cardedit_content, cards).commit();
        }
    }

    /** Stand-in Contacts provider: contact 7, Ann Lee, one phone, one address, one email. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            MatrixCursor c;
            // Requests are routed by URI path. The contact lookup starts with /contacts, phone and
            // postal queries are told apart by substring, and anything else gets the email row.
            if (path.startsWith("/contacts")) {
                // Row for contact 7, with has_phone_number set to 1 and no phonetic name.
                c = new MatrixCursor(new String[] { "_id", "display_name", "phonetic_name", "has_phone_number" });
                c.addRow(new Object[] { 7, "Ann Lee", null, 1 });
            } else if (path.contains("phones")) {
                c = new MatrixCursor(new String[] { "data1" });
                c.addRow(new Object[] { "555 0100" });
            } else if (path.contains("postals")) {
                // Empty cursor, so the contact has no postal address and neither the expected text
                // nor the MECARD carries one.
                c = new MatrixCursor(new String[] { "data1" });
            } else {
                c = new MatrixCursor(new String[] { "data1" });
                c.addRow(new Object[] { "ann@example.com" });
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Runs every message queued on the main looper, so work posted by a click, such as switching
     * screens or drawing the code, finishes before the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Copies the shown bitmap's pixels row by row with stride w, turns them into luminance,
     * binarizes them and decodes with any reader format. ZXing throws NotFoundException when no
     * code is found, which fails the test.
     */
    private static String decodeShownCode(Activity activity) throws Exception {
        ImageView image = (ImageView) activity.findViewById(R.id.image_view);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    @Test
    public void typedAndPickedCardsShowTheirCodeAndCanBeDeletedAndCleared() throws Exception {
        // Registered before the activity starts, so the fragment's contact queries land on this
        // provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        CardEditFragment cards = host.cards;
        EditText text = (EditText) host.findViewById(R.id.qrcode_card_edit_text);
        View save = host.findViewById(R.id.qrcode_card_edit_save_btn);
        // Save is disabled before any text is typed.
        assertFalse(save.isEnabled());

        // cancel on the tab's own editor drops the text (it had no CardFragment to go back to)
        text.setText("draft");
        host.findViewById(R.id.qrcode_card_edit_cancle_btn).performClick();
        idle();
        assertEquals("", text.getText().toString());

        text.setText("hello card");
        save.performClick();
        idle();
        assertEquals("hello card", decodeShownCode(host));
        // Leaves the code screen pushed by save and returns to the editor and list.
        host.getSupportFragmentManager().popBackStackImmediate();

        // Delivers a pick result for contact 7 directly, with request code 1, the code the
        // fragment is expected to treat as a contact pick.
        cards.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // Looked up again after the pop, since the editor view may have been recreated.
        text = (EditText) host.findViewById(R.id.qrcode_card_edit_text);
        assertEquals("Ann Lee\n555 0100\nann@example.com", text.getText().toString());
        host.findViewById(R.id.qrcode_card_edit_save_btn).performClick();
        idle();
        // The contact card is encoded as a MECARD with N, TEL and EMAIL fields and a closing
        // double semicolon.
        assertEquals("MECARD:N:Ann Lee;TEL:555 0100;EMAIL:ann@example.com;;", decodeShownCode(host));
        host.getSupportFragmentManager().popBackStackImmediate();

        // newest first: the contact card, then the typed one; delete the typed one
        ListView list = (ListView) host.findViewById(R.id.qrcode_card_listview);
        assertEquals(2, list.getAdapter().getCount());
        // The list is newest first, so position 1 is the older, typed card.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.qrcode_card_del).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_text_alert_confirmbutton).performClick();
        // Confirming the dialog removes the stored row, not only the list entry.
        assertEquals(1, new QRCodeCardDao(host).findAll().size());
        assertEquals("Ann Lee", ((CardItemAdapter) list.getAdapter()).getSubDisplay(0));

        // Clearing empties the adapter and the stored cards together.
        cards.removeShowList();
        assertFalse(cards.hasItem());
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(new QRCodeCardDao(host).findAll().isEmpty());
    }
}
