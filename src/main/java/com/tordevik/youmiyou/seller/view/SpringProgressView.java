/*
 * Draws a horizontal bar as two rounded rectangles: a grey track over the full width and an orange
 * fill covering currentCount / maxCount of that width. The height is the exact height requested,
 * or 12 dp otherwise.
 */
package com.tordevik.youmiyou.seller.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载进度条：灰色底条上画出已完成的橙色部分
 */
public class SpringProgressView extends View {

	private static final int DEFAULT_HEIGHT_DP = 12;

	private float maxCount = 100;
	private float currentCount;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SpringProgressView(Context context) {
		this(context, null);
	}

	public SpringProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxCount(float maxCount) {
		this.maxCount = maxCount;
		invalidate();
	}

	/**
	 * Values above the maximum are drawn as full.
	 */
	public void setCurrentCount(float currentCount) {
		this.currentCount = currentCount > maxCount ? maxCount : currentCount;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For any mode but EXACTLY, such as wrap_content, 12 dp is turned into pixels; at density
		// 3 that is 36 px.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec)
				: (int) (DEFAULT_HEIGHT_DP * getResources().getDisplayMetrics().density);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A corner radius of half the height makes both ends fully round.
		float round = getHeight() / 2f;
		mPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
		mRect.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(mRect, round, round, mPaint);
		// The fill is skipped when there is no progress or no positive maximum, which also avoids
		// dividing by zero.
		if (maxCount > 0 && currentCount > 0) {
			mPaint.setColor(Color.rgb(0xff, 0x88, 0x00));
			// Example: width 300 with current 25 of max 100 gives a fill 75 px wide.
			mRect.set(0, 0, getWidth() * currentCount / maxCount, getHeight());
			canvas.drawRoundRect(mRect, round, round, mPaint);
		}
	}
}
