/*
 * Draws bitmaps onto one shared white canvas and turns the drawn rows into an ESC/POS GS v 0
 * raster command. Callers use the single instance in this order: initCanvas() sets the width and
 * clears the canvas, initPaint() creates the paint that drawImage() uses, drawImage() places
 * images and extends the used height, and printDraw() encodes rows 0 up to that height.
 */
package com.tordevik.youmiyou.seller.bluetoothprint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 在画布上绘制图片并转为ESC/POS光栅位图指令(GS v 0)。
 */
public class PrintPic {

	private static PrintPic mPrintPic;

	private Canvas mCanvas;
	private Paint mPaint;
	private Bitmap mBitmap;
	private int mWidth;
	private int mLength;

	public static PrintPic getInstance() {
		if (mPrintPic == null) {
			mPrintPic = new PrintPic();
		}
		return mPrintPic;
	}

	/**
	 * 初始化白色画布，宽度为打印宽度（点）
	 */
	public void initCanvas(int width) {
		mWidth = width;
		mLength = 0;
		// The canvas is twice as tall as it is wide; a width of 384 gives 384×768. Anything drawn
		// lower is cut off, and mLength is capped at this height.
		mBitmap = Bitmap.createBitmap(width, width * 2, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mCanvas.drawColor(Color.WHITE);
	}

	public void initPaint() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * 在(x, y)处绘制图片，记录已用高度
	 */
	public void drawImage(float x, float y, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		mCanvas.drawBitmap(bitmap, x, y, mPaint);
		mLength = Math.min(mBitmap.getHeight(), Math.max(mLength, (int) y + bitmap.getHeight()));
	}

	/**
	 * 将已绘制区域转为 GS v 0 光栅数据：每行 (宽+7)/8 字节，1 为黑点
	 */
	public byte[] printDraw() {
		// Each byte holds 8 dots, with the leftmost dot in the high bit. A width of 384 gives 48
		// bytes per row, so 100 rows make 8 + 4800 + 1 bytes, counting the header and the final
		// line feed.
		int bytesPerRow = (mWidth + 7) / 8;
		byte[] data = new byte[8 + bytesPerRow * mLength + 1];
		data[0] = 0x1D;
		data[1] = 0x76;
		data[2] = 0x30;
		data[3] = 0x00;
		data[4] = (byte) (bytesPerRow & 0xFF);
		data[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
		data[6] = (byte) (mLength & 0xFF);
		data[7] = (byte) ((mLength >> 8) & 0xFF);
		int[] row = new int[mWidth];
		int k = 8;
		for (int y = 0; y < mLength; y++) {
			mBitmap.getPixels(row, 0, mWidth, 0, y, mWidth, 1);
			for (int i = 0; i < bytesPerRow; i++) {
				int b = 0;
				for (int bit = 0; bit < 8; bit++) {
					int x = i * 8 + bit;
					if (x < mWidth && isBlack(row[x])) {
						b |= 0x80 >> bit;
					}
				}
				data[k++] = (byte) b;
			}
		}
		data[k] = 0x0A;
		return data;
	}

	private boolean isBlack(int pixel) {
		// Mostly transparent pixels count as paper. Otherwise a weighted gray below 128 prints;
		// pure red gives 255*30/100 = 76, so it prints black.
		if (Color.alpha(pixel) < 128) {
			return false;
		}
		int gray = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
		return gray < 128;
	}
}
