/*
 * Saves in the background. The activity first prepares mByteFrames, then each frame goes to the
 * encoder in getPlayOrder order, and a row is added to the media store. The result goes to the
 * handler as MSG_SAVED with arg1 set to 1 or 0, and is also stored in mIsSaved.
 */
package com.ixvovo.ucam.gif;

/**
 * Writes the edited frames, in play order and with the chosen delay, to a .gif file and adds it
 * to the media store.
 */
class SaveGifTask implements Runnable {
    private final GIFEditActivity mActivity;
    private final String mPath;
    private final int mDelay;
    private final String mTitle;
    private final long mDateTaken;
    private final String mDir;
    private final String mName;

    SaveGifTask(GIFEditActivity activity, String path, int delay, String title, long dateTaken,
            String dir, String name) {
        mActivity = activity;
        mPath = path;
        mDelay = delay;
        mTitle = title;
        mDateTaken = dateTaken;
        mDir = dir;
        mName = name;
    }

    @Override
    public void run() {
        GIFEditActivity a = mActivity;
        a.encodeAndPoundFrames();
        // With fewer byte frames ready than mNumberOfFrames, it returns without writing a file or
        // sending a message.
        if (a.mByteFrames.size() < a.mNumberOfFrames) {
            return;
        }
        GifEncoder encoder = a.mGifEncoder;
        boolean ok = encoder.start(mPath);
        encoder.setDelay(mDelay);
        int[] order = a.getPlayOrder();
        // ok ends the loop at the first failed frame; each order entry indexes both mByteFrames
        // and mNewFrames.
        for (int i = 0; ok && i < order.length; i++) {
            int f = order[i];
            ok = encoder.addFrame((byte[]) a.mByteFrames.get(f), a.mNewFrames[f].getWidth(),
                    a.mNewFrames[f].getHeight());
        }
        // finish runs even after a failure so the stream gets closed, and the media store row is
        // added only when every step before it succeeded.
        ok = encoder.finish() && ok;
        ok = ok && a.saveGifToMediaStore(a.getContentResolver(), mTitle, mDateTaken, null, mDir, mName);
        a.mIsSaved = ok;
        a.mHandler.obtainMessage(HanderLogic.MSG_SAVED, ok ? 1 : 0, 0).sendToTarget();
    }
}
