package com.tordevik.youmiyou.seller.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that shows progress out of max as an arc from the top, clockwise, with the progress value
 * in its middle; the order detail counts the minutes left to delivery down on it.
 */
public class RoundProgressBar extends View {

	private Paint mPaint = new Paint();
	private RectF mOval = new RectF();
	private int max = 100;
	private int progress = 0;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized void setMax(int max) {
		// A max below 1 would divide by zero in onDraw.
		this.max = max < 1 ? 1 : max;
	}

	public synchronized void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = getWidth() / 10f;
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke / 2;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(0xFFDDDDDD);
		canvas.drawCircle(cx, cy, radius, mPaint);
		mPaint.setColor(0xFFFF8800);
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawArc(mOval, -90, 360f * progress / max, false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(0);
		mPaint.setTextSize(radius * 0.8f);
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(String.valueOf(progress), cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
	}
}
