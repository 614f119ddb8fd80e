package com.ixvovo.ucam.modules.magiclens.glprocess;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * A preview-sized image drawn as a mesh of meshColumns x meshRows vertices covering clip space
 * (2 x 2 is a plain quad). The frame sits in the lower-left corner of a square power-of-two
 * texture of side getYTextureSize(), so the texture coordinates run from 0 to width/side and
 * height/side; row 0 of the frame is drawn at the bottom (y = -1).
 */
public abstract class FilterBase {
    protected Context mContext;
    protected int mPreviewWidth;
    protected int mPreviewHeight;
    protected float mTouchX;
    protected float mTouchY;

    private final int mMeshColumns;
    private final int mMeshRows;
    private FloatBuffer mVertices;
    private FloatBuffer mTexCoords;
    private ShortBuffer mIndices;
    /**
     * -1 matches no preview size, which forces a build on the first drawMesh.
     */
    private int mMeshWidth = -1;
    private int mMeshHeight = -1;

    public FilterBase(Context context, int meshColumns, int meshRows, int width, int height) {
        mContext = context;
        // At least 2 x 2 vertices, so the (n - 1) divisors in buildMesh are never zero.
        mMeshColumns = Math.max(2, meshColumns);
        mMeshRows = Math.max(2, meshRows);
        mPreviewWidth = width;
        mPreviewHeight = height;
        mTouchX = width / 2.0f;
        mTouchY = height / 2.0f;
    }

    public void setPreviewSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    /**
     * The effect's touch point, in preview pixels.
     */
    public void setPosition(float x, float y) {
        mTouchX = x;
        mTouchY = y;
    }

    /**
     * Side of the square Y texture: the smallest power of two that holds the preview, e.g. 2048
     * for 1280x720.
     */
    public int getYTextureSize() {
        return powerOfTwo(Math.max(mPreviewWidth, mPreviewHeight));
    }

    static int powerOfTwo(int size) {
        int side = 1;
        // Sizes of 1 or less give 1.
        while (side < size) {
            side <<= 1;
        }
        return side;
    }

    public abstract void draw(float[] mvpMatrix);

    private void buildMesh() {
        int side = getYTextureSize();
        // For 1280x720 the side is 2048, so s runs to 0.625 and t to 0.3515625.
        float maxS = (float) mPreviewWidth / side;
        float maxT = (float) mPreviewHeight / side;
        int count = mMeshColumns * mMeshRows;
        float[] vertices = new float[count * 2];
        float[] texCoords = new float[count * 2];
        int i = 0;
        for (int row = 0; row < mMeshRows; row++) {
            float fy = (float) row / (mMeshRows - 1);
            for (int col = 0; col < mMeshColumns; col++) {
                float fx = (float) col / (mMeshColumns - 1);
                vertices[i] = -1f + 2f * fx;
                vertices[i + 1] = -1f + 2f * fy;
                texCoords[i] = fx * maxS;
                texCoords[i + 1] = fy * maxT;
                i += 2;
            }
        }
        // Each cell is two triangles. Indices are 16-bit and read unsigned, so columns x rows must
        // stay at or below 65536; the short cast keeps the bits.
        short[] indices = new short[(mMeshColumns - 1) * (mMeshRows - 1) * 6];
        int k = 0;
        for (int row = 0; row < mMeshRows - 1; row++) {
            for (int col = 0; col < mMeshColumns - 1; col++) {
                short a = (short) (row * mMeshColumns + col);
                short b = (short) (a + 1);
                short c = (short) (a + mMeshColumns);
                short d = (short) (c + 1);
                // With a bottom-left, b bottom-right, c above a and d above b, both triangles wind
                // counterclockwise.
                indices[k++] = a;
                indices[k++] = b;
                indices[k++] = c;
                indices[k++] = b;
                indices[k++] = d;
                indices[k++] = c;
            }
        }
        mVertices = floatBuffer(vertices);
        mTexCoords = floatBuffer(texCoords);
        mIndices = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        mIndices.put(indices).position(0);
        mMeshWidth = mPreviewWidth;
        mMeshHeight = mPreviewHeight;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * Draws the mesh with the program in use, feeding the given attribute locations (negative ones
     * are skipped).
     */
    public void drawMesh(int positionHandle, int texCoordHandle) {
        // The mesh is rebuilt lazily, only when the preview size has changed since the last build.
        if (mMeshWidth != mPreviewWidth || mMeshHeight != mPreviewHeight) {
            buildMesh();
        }
        if (positionHandle >= 0) {
            GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, mVertices);
            GLES20.glEnableVertexAttribArray(positionHandle);
        }
        if (texCoordHandle >= 0) {
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mTexCoords);
            GLES20.glEnableVertexAttribArray(texCoordHandle);
        }
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndices.capacity(), GLES20.GL_UNSIGNED_SHORT, mIndices);
        // The client-side arrays are turned off again, so a later draw does not read these
        // pointers.
        if (positionHandle >= 0) {
            GLES20.glDisableVertexAttribArray(positionHandle);
        }
        if (texCoordHandle >= 0) {
            GLES20.glDisableVertexAttribArray(texCoordHandle);
        }
    }
}
