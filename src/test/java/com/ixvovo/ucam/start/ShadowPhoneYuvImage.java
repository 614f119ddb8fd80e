package com.ixvovo.ucam.start;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * Host part: the phone's JPEG encoder for preview frames, which Robolectric's YuvImage lacks (it
 * answers false). Encodes the luminance of the NV21 rectangle as a grey JPEG.
 */
@Implements(YuvImage.class)
public class ShadowPhoneYuvImage {
	@RealObject
	private YuvImage image;

	@Implementation
	protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
		byte[] data = image.getYuvData();
		Bitmap frame = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
		for (int y = 0; y < rect.height(); y++) {
			for (int x = 0; x < rect.width(); x++) {
				// The luminance plane comes first, one byte a pixel, each row as long as the image
				// width; & 0xff gives 0..255. With width 640 and the rect at (20, 10), pixel (0,
				// 0) reads 10*640 + 20 = 6420.
				int luma = data[(rect.top + y) * image.getWidth() + rect.left + x] & 0xff;
				frame.setPixel(x, y, Color.rgb(luma, luma, luma));
			}
		}
		return frame.compress(Bitmap.CompressFormat.JPEG, quality, stream);
	}
}
