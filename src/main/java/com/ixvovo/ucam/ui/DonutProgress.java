/*
 * Draws a grey full ring, then a blue arc over it for the stored percentage starting at the top,
 * then the percentage text in the middle. All sizes come from the view's shorter side.
 */
package com.ixvovo.ucam.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring that fills clockwise with the download progress (0..100) and shows the percentage. */
public class DonutProgress extends View {
	private int mProgress = 0;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public DonutProgress(Context context) {
		super(context);
	}

	public DonutProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		// Clamped to the range, so 150 shows as 100 and -5 shows as 0.
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public int getProgress() {
		return mProgress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is an eighth of the shorter side, for example 20 px for a 160 px view, and
		// the arc rectangle is inset by that amount on each edge.
		float stroke = Math.min(getWidth(), getHeight()) / 8f;
		mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawArc(mRect, 0, 360, false, mPaint);
		mPaint.setColor(Color.rgb(0x33, 0x99, 0xff));
		// -90 degrees starts the arc at twelve o'clock, and 25 percent sweeps 90 degrees
		// clockwise.
		canvas.drawArc(mRect, -90, 360f * mProgress / 100, false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(stroke * 2);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// The text is twice the stroke in size, and the 0.7-stroke offset lowers the baseline so
		// the digits sit near the vertical centre.
		canvas.drawText(mProgress + "%", getWidth() / 2f, getHeight() / 2f + stroke * 0.7f, mPaint);
	}
}
