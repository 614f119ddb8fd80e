package com.ixvovo.ucam.modules.qrcode.encode;

import android.app.Activity;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws text as a square QR code bitmap of the given size (black modules on white).
 */
public class QRCodeEncoder {
	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;

	private final Activity activity;
	private final int dimension;
	/** The contents arrive already encoded (MECARD or vCard), so this only records the caller's choice. */
	private final boolean useVCard;

	public QRCodeEncoder(Activity activity, int dimension, boolean useVCard) {
		this.activity = activity;
		this.dimension = dimension;
		this.useVCard = useVCard;
	}

	/**
	 * Returns null for empty contents. Text outside ISO-8859-1 is encoded as UTF-8, which the
	 * code declares so that readers decode it right.
	 */
	public Bitmap encodeAsBitmap(String contents) throws WriterException {
		if (contents == null || contents.length() == 0) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		for (int i = 0; i < contents.length(); i++) {
			// UTF-8 is needed only for characters above 0xFF. Otherwise no charset hint is given
			// and the writer uses ISO-8859-1.
			if (contents.charAt(i) > 0xFF) {
				hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
				break;
			}
		}
		// The returned matrix is already scaled, so the bitmap size is taken from it rather than
		// from dimension.
		BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, dimension,
				dimension, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// Row-major: pixel (x, y) sits at y * width + x, the layout setPixels reads with a stride
		// of width.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
