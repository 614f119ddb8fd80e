package com.ixvovo.ucam.compatible.params;

import android.hardware.Camera;

import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.utils.CommentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview size parameter access, the counterpart of PictureSize on the preview size.
 */
public class PreviewSize extends CameraParam<ResolutionSize> {

    private PreviewSize(int cameraId) {
        super(cameraId);
    }

    public static final PreviewSize instance(int cid) {
        return new PreviewSize(cid);
    }

    @Override
    public ResolutionSize get(Camera.Parameters params) {
        // Returns a fresh object, so changing it does not touch params. Null when there are no
        // params or no preview size.
        return (params != null && params.getPreviewSize() != null)
                ? new ResolutionSize(params.getPreviewSize().width, params.getPreviewSize().height) : null;
    }

    /**
     * A size outside the supported list is ignored, so the parameters keep their preview size.
     */
    @Override
    public void set(Camera.Parameters params, ResolutionSize value) {
        if (value != null && CommentUtils.contains(getSupported(params), value)) {
            params.setPreviewSize(value.width, value.height);
        }
    }

    @Override
    public ResolutionSize getDefault(Camera.Parameters params) {
        // There is no default preview size; callers get null.
        return null;
    }

    /**
     * The "preview-size-values" list, largest first; the current "preview-size" alone when the
     * list is missing, null for null params.
     */
    @Override
    public List<ResolutionSize> getSupported(Camera.Parameters params) {
        if (params == null) {
            return null;
        }
        // The list is read as raw text and parsed below, so one bad entry is dropped without
        // losing the rest.
        ArrayList<String> entrList = CommentUtils.split(params.get("preview-size-values"));
        if (entrList == null || entrList.isEmpty()) {
            entrList = new ArrayList<String>();
            // If "preview-size" is missing too, a null entry is added. It fails to parse below,
            // leaving the list empty.
            entrList.add(params.get("preview-size"));
        }
        List<ResolutionSize> sizes = new ArrayList<ResolutionSize>();
        for (String s : entrList) {
            try {
                ResolutionSize size = new ResolutionSize(s);
                // Entries with a zero side, such as "0x0", are left out.
                if (size.width != 0 && size.height != 0) {
                    sizes.add(size);
                }
            } catch (Exception ex) {
                // an unparsable entry is skipped
            }
        }
        return CommentUtils.getOrderedSizes(sizes);
    }
}
