/*
 * Builds each promo activity, checks it is not finishing, clicks its download control and checks
 * it then finishes. The emoji screen is handled apart, because its download control has a
 * different id and its eye icon must carry an AnimationDrawable background.
 */
package com.ixvovo.ucam;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Each promo screen the shop opens by class shows, and its download button hands off and closes it.
@RunWith(RobolectricTestRunner.class)
public class PromoScreensTest {

	private static void showsThenDownloadCloses(Class<? extends Activity> screen) {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.download_icon).performClick();
		// The screen's simple name is the failure message, naming which promo did not close.
		assertTrue(screen.getSimpleName(), activity.isFinishing());
	}

	@Test
	public void promoScreensShowAndTheirDownloadButtonCloses() {
		showsThenDownloadCloses(CrazyFaceActivity.class);
		showsThenDownloadCloses(HerCameraActivity.class);
		showsThenDownloadCloses(FilterCollageActivity.class);

		// Checked separately, as its download control is download_image rather than download_icon.
		Activity emoji = Robolectric.buildActivity(CrazyEmojiActivity.class).setup().get();
		assertTrue(emoji.findViewById(R.id.emoji_icon_eye).getBackground() instanceof AnimationDrawable);
		emoji.findViewById(R.id.download_image).performClick();
		assertTrue(emoji.isFinishing());
	}
}
