package com.ixtanex.smartcut;

import android.graphics.Bitmap;

/**
 * Used to separate an object from an image.
 */
public class SmartCutEngine {

	/**
	 * Used to make the background image monochrome.
	 */
	public final static int EFFECT_MONO = 0;
	/**
	 * Used to blur the background image.
	 */
	public final static int EFFECT_BLUR = 1;
	/**
	 * Used to mosaic the background image.
	 */
	public final static int EFFECT_MOSAIC = 2;
	/**
	 * Set the background image with black backcolor
	 */
	public final static int EFFECT_BLACK = 3;
	/**
	 * Set the background image with default backcolor
	 */
	public final static int EFFECT_BACKGROUND = 4;
	
	private static SmartCutEngine sInstance = null;
	/** Connect to native resource pointer.**/
	private int mHandle = 0;
	/** First use clear image.**/
	private boolean mIsFirst = true;
	private int mWidth = 0;
	private int mHeight = 0;
	
	public enum Mode {
		/** Used to add non-clear image.**/
		CUT_REGION_ADD,
		/** Used to delete non-clear image.**/
		CUT_REGION_REMOVE
	}
	
	/**
	 * Private constructor for the singleton.
	 */
	private SmartCutEngine() {}
	
	/**
	 * Singleton pattern. Get a SmartCutEngine object
	 * @return the shared instance
	 */
	public static SmartCutEngine getInstance() {
		// Not synchronized; first access should happen on one thread.
		if (sInstance == null) {
			sInstance = new SmartCutEngine();
		}
		return sInstance;
	}
	
	/**
	 * Release sInstance.
	 */
	public static void destroyInstance() {
		if (sInstance != null) {
			sInstance.recycle();
			sInstance = null;
		}
	}
	
	/**
	 * Disconnect the native resource pointer
	 */
	private void recycle() {
		if (mHandle != 0) {
			// The handle is reset to zero afterwards so a second recycle does nothing.
			uninit(mHandle);
			mHandle = 0;
		}
	}
	
	/**
	 * Load some native interfaces.
	 * @param bmp Input picture
	 */
	public void loadImage(Bitmap bmp) {
		// A new image restarts the cut sequence, and the old native handle is released before the
		// new one is made.
		mIsFirst = true;
		recycle();
		mWidth = bmp.getWidth();
		mHeight = bmp.getHeight();
		mHandle = init(bmp);
	}
	
	/**
	 * 
	 * @return the new image width
	 */
	public int getWidth() {
		return mWidth;
	}
	
	/**
	 * 
	 * @return the new image height
	 */
	public int getHeight() {
		return mHeight;
	}
	
	/**
	 * reset reset all the data for processing the new image.
	 * @param bmp
	 */
	public void reset(Bitmap bmp) {
		// The handle is kept; only the first-cut state is reset.
		mIsFirst = true;
		reset(mHandle, bmp);
	}
	
	/**
	 * Method: doSmartCut Description: To make the different scissors operating
	 *  
	 * @param inputBmp
	 *            The input picture
	 * @param outPath
	 *            The output picture
	 * @param mode
	 *            The cutting mode. The user can choose add or remove mode
	 * @param multithread
	 *            Whether to process with multiple threads
	 * @return An array with every point that needs to draw the point, or null
	 */
	public int[][] doSmartCut(Bitmap inputBmp, Bitmap outPath, Mode mode, boolean multithread) {
		// 0 for the first cut after loading or resetting, 1 afterwards
		int isFirst = mIsFirst ? 0 : 1;
		// ADD maps to 0 and REMOVE to 1 for the native side.
		int type = mode == Mode.CUT_REGION_ADD ? 0 : 1;
		int[][] res = doSmartCut(mHandle, inputBmp, outPath, isFirst, type, multithread);
		// The first-cut flag is cleared only after a cut returns points, so a cut that returns
		// null is treated as first again next time.
		if (res != null) {
			mIsFirst = false;
		}
		return res;
	}

	/**
	 * save save the result image
	 * @param outBmp
	 * @param type one of {@link #EFFECT_BLUR}, {@link #EFFECT_MONO}, {@link #EFFECT_MOSAIC} 
	 */
	public void save(Bitmap outBmp, int type) {
		save(mHandle, outBmp, type);
	}
	
	
	
	/**
	 * Connect to the cut library (its Java stand-in, SmartCutEngineStandIn in stubs/).
	 * @param inputBmp
	 *            The input picture
	 * @param outPath
	 *            The output picture
	 * @param isFirst
	 *            Determine whether the data related to image processing for the first time.
	 * @param type
	 *            The cutting mode. Add or remove mode
	 * @param multithread
	 *            Whether to process with multiple threads
	 * @return An array with every point that needs to draw the point, or null
	 */
	private static int[][] doSmartCut(int handle, Bitmap inputBmp, Bitmap image, int isFirst, int type, boolean multithread) { return SmartCutEngineStandIn.doSmartCut(handle, inputBmp, image, isFirst, type, multithread); }
	private static int init(Bitmap bmp) { return SmartCutEngineStandIn.init(bmp); }
	private static void reset(int handle, Bitmap bmp) { SmartCutEngineStandIn.reset(handle, bmp); }
	private static void save(int handle, Bitmap outBmp, int type) { SmartCutEngineStandIn.save(handle, outBmp, type); }
	private static void uninit(int handle) { SmartCutEngineStandIn.uninit(handle); }
}
