/*
 * Holds the shared render state for the live filter and pushes changes to registered observers.
 * That state covers preview size, frame bytes, camera id, current shader name, surface size and
 * touch point. setEffectType, setPreviewSize and setCameraId compare first, so repeated values
 * send nothing, while preview data, capture and release requests always notify with their
 * ChangeType. One lazily created instance is reached through getInstance.
 */
package com.ixvovo.ucam.modules.magiclens;

import android.graphics.PointF;
import android.hardware.Camera;

import java.util.ArrayList;

/**
 * Control data to render GL view
 */
public class MagiclensGlRenderData implements MagiclensInterface {

    /**
     * Created on the first getInstance call and kept in this static field after that.
     */
    private static MagiclensGlRenderData mInstance = null;

    private int mModuleId;
    private Camera.Size mPreviewSize = null;
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Same default that reinitParam restores.
     */
    private String mCurrentFilter = "filter_002_thin.fs";
    private int mBitPerPixels = 0;
    private byte[] mPreviewData = null;
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;
    private PointF mTouchPoint = new PointF();
    private Object mSpecParam = null;
    private int mMaxTextureSize = 0;
    /**
     * Observers are notified in the order added; addObserver skips an observer already in the
     * list.
     */
    private ArrayList<ObserverInterface> mObserver = new ArrayList<ObserverInterface>();

    private MagiclensGlRenderData() {
    }

    public void setMaxTextureSize(int max) {
        mMaxTextureSize = max;
    }

    public int getMaxTextureSize() {
        return mMaxTextureSize;
    }

    public void addObserver(ObserverInterface observer) {
        if (!mObserver.contains(observer)) {
            mObserver.add(observer);
        }
    }

    public void deleteObserver(ObserverInterface observer) {
        mObserver.remove(observer);
    }

    public void clearObserver() {
        mObserver.clear();
        // Only preview size, camera id, filter, bits per pixel and frame data are reset. Module
        // id, surface size, touch point, special parameter and max texture size keep their values.
        reinitParam();
    }

    private void reinitParam() {
        mPreviewSize = null;
        mCameraId = 0;
        mCurrentFilter = "filter_002_thin.fs";
        mBitPerPixels = 0;
        mPreviewData = null;
    }

    public static MagiclensGlRenderData getInstance() {
        if (mInstance == null) {
            mInstance = new MagiclensGlRenderData();
        }
        return mInstance;
    }

    /**
     * Set module id
     * 
     * @param moduleId current moduleId
     */
    public void setModuleId(int moduleId) {
        mModuleId = moduleId;
    }

    public Camera.Size getPreviewSize() {
        return mPreviewSize;
    }

    public int getCameraId() {
        return mCameraId;
    }

    public String getCurrentEffectType() {
        return mCurrentFilter;
    }

    public byte[] getPreviewData() {
        return mPreviewData;
    }

    public int getBitPerPixels() {
        return mBitPerPixels;
    }

    public void setSpecParam(Object specParam) {
        mSpecParam = specParam;
    }

    public Object getSpecParam() {
        return mSpecParam;
    }

    @Override
    public boolean setEffectType(String filter) {
        // A null name is ignored, and so is a name equal to the current one apart from case: with
        // current "a.fs", passing "A.FS" changes nothing and sends no notice. The method returns
        // false on every path.
        if (mCurrentFilter == null || !mCurrentFilter.equalsIgnoreCase(filter)) {
            if (filter != null) {
                mCurrentFilter = filter;
                notifyChange(ObserverInterface.ChangeType.CHANGE_FILTER_TYPE);
            }
        }
        return false;
    }

    @Override
    public void setPreviewSize(Camera.Size size) {
        // Compares dimensions rather than objects, so a new Size with the same width and height
        // sends no notice.
        if (mPreviewSize == null || mPreviewSize.width != size.width
                || mPreviewSize.height != size.height) {
            mPreviewSize = size;
            notifyChange(ObserverInterface.ChangeType.CHANGE_PREVIEW_SIZE);
        }
    }

    @Override
    public void setPreviewData(byte[] data, int bitPerPixels) {
        // Every frame replaces the stored array and notifies, with no comparison.
        mPreviewData = data;
        mBitPerPixels = bitPerPixels;
        notifyChange(ObserverInterface.ChangeType.CHANGE_PREVIEW_DATA);
    }

    @Override
    public void setVisibility(int visibility) {
    }

    /**
     * No notice is sent; Magiclens reads these values back into MagiclensInfo.
     */
    public void setSurfaceSize(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
    }

    public int getSurfaceWidth() {
        return mSurfaceWidth;
    }

    public int getSurfaceHeight() {
        return mSurfaceHeight;
    }

    public void setTouchPoint(float x, float y) {
        mTouchPoint.x = x;
        mTouchPoint.y = y;
    }

    public PointF getTouchPoint() {
        // Returns the live PointF, so holders see later setTouchPoint values.
        return mTouchPoint;
    }

    @Override
    public void capture(Magiclens.CaptureMode mode) {
        // Only capture passes a mode; all other notices pass null.
        notifyChange(ObserverInterface.ChangeType.CHANGE_CAPTURE, mode);
    }

    @Override
    public void releaseMemory() {
        notifyChange(ObserverInterface.ChangeType.CHANGE_RELEASE_MEMORY);
    }

    @Override
    public void setCameraId(int id) {
        if (mCameraId != id) {
            mCameraId = id;
            notifyChange(ObserverInterface.ChangeType.CHANGE_CAMERA_ID);
        }
    }

    /**
     * Loops by index, reading the list size on each pass.
     */
    public void notifyChange(ObserverInterface.ChangeType type) {
        for (int i = 0; i < mObserver.size(); i++) {
            mObserver.get(i).notifyChange(type, null);
        }
    }

    public void notifyChange(ObserverInterface.ChangeType type, Magiclens.CaptureMode mode) {
        for (int i = 0; i < mObserver.size(); i++) {
            mObserver.get(i).notifyChange(type, mode);
        }
    }
}
