/*
 * A page indicator that draws one dot per page in a row near its bottom edge and highlights the
 * dot of the current page. SetCircleCount and setCurrentScreen only store values, and dispatchDraw
 * reads them on the next draw, so a change shows only after a redraw. Dot spacing and sizes are
 * given in dp and converted through dip2px.
 */
package com.tordevik.youmiyou.seller.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class DragableCircle extends View{
	private static final String TAG = "Activity";
	private int CircleCount;//圆的个数，也就是界面的个数
	private int mCurrentScreen;//当前屏幕
	private int paddingBot = 15;//底部间距
	//画大中小圆(指示器)的笔
	Paint circlePaint;// 绘制小圆的画笔
	Paint currCirclePaint;// 绘制正在选中小圆点的画笔(较大点)
	Paint bgPaint;// 绘制背景的画笔
	
	public DragableCircle(Context context) {
		super(context);
		circlePaint = new Paint();
		circlePaint.setColor(0xFF999999);
		circlePaint.setAntiAlias(true);
		circlePaint.setStrokeWidth(1);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setShadowLayer(2, 0, 0, 0xFF00FFFF); // 画圆及阴影

		currCirclePaint = new Paint();
		currCirclePaint.setColor(0xFFFFCE00);
		currCirclePaint.setAntiAlias(true);

		bgPaint = new Paint();
		bgPaint.setColor(0xFFFFFFFF);
		bgPaint.setAntiAlias(true);
		bgPaint.setAlpha(100);

		circlePaint.setShadowLayer(2, 0, 0, 0xFF00FFFF); // 画圆及阴影
		
		// dip2px multiplies by density, so this is 20 dp in pixels. The two-argument constructor
		// keeps paddingBot at 15 raw pixels.
		paddingBot = dip2px(getContext(), 20);
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	public DragableCircle(Context context, AttributeSet attr) {
		super(context, attr);
		currCirclePaint = new Paint();
		currCirclePaint.setColor(0xFFFFCE00);
		currCirclePaint.setAntiAlias(true);

		circlePaint = new Paint();
		circlePaint.setColor(0xFF999999);
		circlePaint.setAntiAlias(true);
		circlePaint.setStrokeWidth(1);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setShadowLayer(2, 0, 0, 0xFF00FFFF); // 画圆及阴影
		
		bgPaint = new Paint();
		bgPaint.setColor(0xFFFFFFFF);
		bgPaint.setAntiAlias(true);
		bgPaint.setAlpha(100);

		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	public void SetCircleCount(int cnt) {
		this.CircleCount = cnt;//布置页面的个数（圆点个数），是页面的个数
	}
	public void setCurrentScreen(int currentScreen){
		this.mCurrentScreen =  currentScreen;//当前页面的索引，从0开始，是圆点位置
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Nothing is drawn for zero or one page, so a single page shows no indicator.
		if (CircleCount > 1) {
			int CirclesWidth = (CircleCount - 1) * dip2px(getContext(), 10); //第一个到最后一个圆心的距离
			int width = getWidth();//控件的宽
			int height = getHeight();//控件的高
			// The row is centred. With 3 pages at density 2, the spacing is 20 px and CirclesWidth
			// is 40, so a 400 px wide view puts the first centre at x = 180, then 200 and 220.
			int x = (width - CirclesWidth) / 2;//第一个圆心x坐标
			int y = height - paddingBot;//圆心y坐标,圆圈在底部paddingBot距离处
			Log.i(TAG, "x"+x+"y"+y+"width"+width+"height"+height+"circlesWidth"+CirclesWidth);
			for (int i = 0; i < CircleCount; i++) {
				// An index outside 0 to CircleCount-1 leaves every dot unhighlighted. The current
				// dot uses the filled paint at 3 dp; the others use a 2.5 dp outline.
				if (i == mCurrentScreen) {//当前的圆点
					canvas.drawCircle(x, y, dip2px(getContext(), (float) 3.0),currCirclePaint);
				} else {
					canvas.drawCircle(x, y, dip2px(getContext(), (float) 2.5),circlePaint);//画空心圆circlePaint, style=Paint.Style.STROKE
				}
				x += dip2px(getContext(), 10);
			}
		}
	}
	
	/**
	 * dp转换为px
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public  int dip2px(Context context, float dpValue) {    
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
		// 2.5 dp at density 1.5 is 3.75, plus 0.5 gives 4.25, which truncates to 4.
		final float scale = context.getResources().getDisplayMetrics().density;    
		return (int) (dpValue * scale + 0.5f);    
	}
}
