/*
 * Immutable description of one ID-photo type: an id, display name, size text, background color
 * text and a ratio, all fixed in the constructor with no setters. The type list adapter reads it
 * to fill each row.
 */
package com.ixvovo.ucam.modules.idphoto;

public class IDPhotoType {
    private int mId;
    private String mSize;
    private String mColor;
    private float mRatio;
    private String mName;

    public IDPhotoType(int id, String name, String size, String col, float ratio) {
        mId = id;
        mName = name;
        mSize = size;
        mColor = col;
        mRatio = ratio;
    }

    public int getId() {
        return this.mId;
    }

    public String getName() {
        return this.mName;
    }

    public String getSize() {
        return this.mSize;
    }

    public String getColor() {
        return this.mColor;
    }

    public float getRatio() {
        return this.mRatio;
    }
}
