package com.ixvovo.ucam;

/** The styleables the views and preferences read, under the names their code uses. */
public final class AttributeIds {
    /**
     * Each value is a styleable's int array; the indexes into it also come from R.styleable.
     */
    public static final int[] TOGGLE_VIEW = R.styleable.UcamToggleView;
    public static final int[] CAMERA_PREFERENCE = R.styleable.CameraPreference;
    public static final int[] ListPreference = R.styleable.ListPreference;
    public static final int[] ICON_LIST_PREFERENCE = R.styleable.IconListPreference;

    private AttributeIds() {
    }
}
