package com.ixvovo.ucam.gif;

/** Decodes the frames of a GIF file sent to the editor. */
class LoadSharedTask implements Runnable {
    private final GIFEditActivity mActivity;
    private final String mPath;

    LoadSharedTask(GIFEditActivity activity, String path) {
        mActivity = activity;
        mPath = path;
    }

    @Override
    public void run() {
        // A null path counts as a failed load. Either way exactly one message is sent.
        boolean ok = mPath != null && mActivity.decodeGifFrames(mPath);
        mActivity.mHandler.sendEmptyMessage(ok ? HanderLogic.MSG_FRAMES_LOADED : HanderLogic.MSG_LOAD_FAILED);
    }
}
