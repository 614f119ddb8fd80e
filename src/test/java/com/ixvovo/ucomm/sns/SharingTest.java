/*
 * Covers ShareActivity, AccountsActivity and WXEntryActivity. openShare writes a 640x480 PNG to a
 * temporary folder, opens ShareActivity with ACTION_SEND on its file URI, and waits up to about 2
 * s for the thumbnail to load. Uploads are read from SnsNetworks.getUploads() as "network uri
 * message" strings. The tests inspect only the last entry or compare against a count taken
 * beforehand, never the list's absolute size.
 */
package com.ixvovo.ucomm.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvovo.sns.SnsNetworks;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.sns.AccountsActivity;
import com.ixvovo.ucam.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;

import org.junit.Rule;
import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

// The share screen and the account settings, signing in through the networks' stand-in.
@RunWith(RobolectricTestRunner.class)
public class SharingTest {
	/** The screen's StrictMode death penalty would outlive the test and kill this JVM later. */
	@After
	public void liftStrictMode() {
		// Runs after every test, including failed ones.
		android.os.StrictMode.setVmPolicy(android.os.StrictMode.VmPolicy.LAX);
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ShareActivity openShare() throws Exception {
		File pic = tmp.newFile("pic.png");
		FileOutputStream out = new FileOutputStream(pic);
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent intent = new Intent(Intent.ACTION_SEND, Uri.fromFile(pic));
		ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		for (int i = 0; i < 200 && activity.imgThumb.getDrawable() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	@Test
	public void sharesThePictureToABoundNetwork() throws Exception {
		ShareActivity activity = openShare();
		assertTrue(activity.imgThumb.getDrawable() instanceof BitmapDrawable);

		activity.findViewById(R.id.sns_item_sina).performClick(); // not bound yet: signs in
		// Idling lets the sign-in result posted by the click bind the account before the share
		// button is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) activity.findViewById(R.id.edit_message)).setText("hello");
		activity.findViewById(R.id.btn_share).performClick();

		// The last upload names the network, the shared image URI and the typed message, separated
		// by spaces.
		String last = SnsNetworks.getUploads().get(SnsNetworks.getUploads().size() - 1);
		assertEquals("sina " + activity.imageUri + " hello", last);
		// A successful share finishes the screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sharingWithNoAccountChosenSaysSo() throws Exception {
		ShareActivity activity = openShare();
		int before = SnsNetworks.getUploads().size();
		// No network has been chosen in this test, so the share must be refused.
		activity.findViewById(R.id.btn_share).performClick();

		// No upload is recorded; instead an alert carries the please-choose-account message.
		assertEquals(before, SnsNetworks.getUploads().size());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(activity.getString(R.string.sns_msg_please_choose_share_account),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void accountsBindAndUnbind() {
		AccountsActivity activity = Robolectric.buildActivity(AccountsActivity.class).setup().get();
		LinearLayout items = (LinearLayout) activity.findViewById(R.id.sns_account_settings_items);
		// There is one row per ShareItem.getAll() entry; the last row is the one bound and
		// unbound.
		assertEquals(ShareItem.getAll().length, items.getChildCount());
		android.view.View row = items.getChildAt(ShareItem.getAll().length - 1);
		TextView state = (TextView) row.findViewById(R.id.sns_item_bind);
		assertEquals(activity.getString(R.string.sns_label_bind), state.getText().toString());

		// The first click binds. After idling, the label reads unbind and a token key is stored in
		// the "sns_accounts" preferences.
		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.sns_label_unbind), state.getText().toString());
		assertTrue(activity.getSharedPreferences("sns_accounts", 0).contains("tumblr_token"));

		// The second click unbinds with no idle, so unbinding takes effect within the click and
		// removes the token key.
		row.performClick();
		assertEquals(activity.getString(R.string.sns_label_bind), state.getText().toString());
		assertTrue(!activity.getSharedPreferences("sns_accounts", 0).contains("tumblr_token"));
	}

	@Test
	public void weixinCallbackHandlesTheResponseAndFinishes() {
		// A response intent carrying an auth-denied error code and a transaction string. The entry
		// activity must finish during setup.
		Intent intent = new Intent().putExtra(BaseResp.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_AUTH_DENIED)
				.putExtra(BaseReq.EXTRA_TRANSACTION, "diamondWebpage1");
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
	}
}
