package com.ixvovo.ucam.modules.magiclens;

import android.hardware.Camera;

/**
 * Operations through which the GL effect renderer's input state is driven.
 */
public interface MagiclensInterface {

    /**
     * Set specific effect
     * 
     * @param type
     *            effect type.filter name
     */
    boolean setEffectType(String type);

    /**
     * Set camera preview size
     * 
     * @param size
     *            preview size
     */
    void setPreviewSize(Camera.Size size);

    /**
     * Set camera preview data
     * 
     * @param data preview data
     * @param bitPerPixels bits per pixel
     */
    void setPreviewData(byte[] data, int bitPerPixels);

    /**
     * @param visibility the Visibility
     */
    void setVisibility(int visibility);

    /**
     * 拍照
     * 
     * @param mode
     *            capture mode
     */
    void capture(Magiclens.CaptureMode mode);

    /**
     * 内存管理
     */
    void releaseMemory();

    /**
     * set camera id. Especially take effect on camera switching. 
     * @param id camera id
     */
    void setCameraId(int id);

}
