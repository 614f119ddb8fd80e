/*
 * Shows a Scene laid out in fixed 720x960 coordinates, scaled and centred into the view by a
 * fit-centre matrix. Drawing concatenates that matrix. Taps are mapped back through its inverse so
 * the scene tests them in its own coordinates, and a handled tap schedules a redraw. Replacing or
 * recycling the scene recycles the old one first.
 */
package com.ixvovo.ucam.modules.scene;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SceneView extends View {

    private Scene mScene = null;
    private RectF mRectView = null;
    private RectF mRectImage = new RectF();
    /**
     * Until the first size change both matrices are the identity.
     */
    private Matrix mMatFitCenter = new Matrix();
    private Matrix mMatInverse = new Matrix();
    /**
     * Only the first two slots are used, holding one x,y pair while it is mapped.
     */
    float[] mTempPoint = new float[4];
    
    public SceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SceneView(Context context) {
        super(context);
    }
    
    public void setScene(SceneTemplate temp) {
        if (mScene != null) {
            mScene.recycle();
        }
        mScene = new Scene(temp);
        mScene.setView(this);
        postInvalidate();
    }
    
    public Scene getScene() {
        return mScene;
    }
    
    private void refreshMatrix() {
        mRectImage = new RectF(0, 0, Scene.WIDTH, Scene.HEIGHT);
        mRectView = new RectF(0, 0, getWidth(), getHeight());
        // CENTER uses the smaller ratio, e.g. a 1080x1920 view scales by 1.5 (1080/720 against
        // 1920/960 = 2) and shifts down (1920 - 1440) / 2 = 240.
        mMatFitCenter.setRectToRect(mRectImage, mRectView, Matrix.ScaleToFit.CENTER);
        // The inverse is kept for handleTapUp, which maps view touches into scene coordinates.
        mMatFitCenter.invert(mMatInverse);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshMatrix();
        invalidate();
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mScene != null) {
            // save and restore keep the fit matrix from affecting anything the canvas draws after
            // the scene.
            canvas.save();
            canvas.concat(mMatFitCenter);
            mScene.draw(canvas);
            canvas.restore();
        }
    }
    
    public boolean handleTapUp(float x, float y) {
        if (mScene != null) {
            mTempPoint[0] = x;
            mTempPoint[1] = y;
            mMatInverse.mapPoints(mTempPoint);
            if (mScene.handleTapUp(mTempPoint[0], mTempPoint[1])) {
                postInvalidate();
                return true;
            }
        }
        return false;
    }
    
    public void recycle() {
        if (mScene != null) {
            mScene.recycle();
            mScene = null;
        }
    }
}
