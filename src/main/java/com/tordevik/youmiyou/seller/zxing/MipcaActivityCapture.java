/*
 * Runs a capture loop in which the camera hands over one preview frame at a time through
 * setOneShotPreviewCallback. onPreviewFrame posts each frame to the decode HandlerThread. The
 * worker replies to mHandler with DECODE_SUCCEEDED and the text, or with DECODE_FAILED, which asks
 * the camera for the next frame. The camera opens only once the preview surface exists, either at
 * once in onResume or later in surfaceCreated, and it closes in onPause. isFinished lets the first
 * result, or a camera failure, leave for GoodsDetailActivity just once, and it stops further
 * frames being posted.
 */
package com.tordevik.youmiyou.seller.zxing;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouSetting;
import com.tordevik.youmiyou.seller.activity.GoodsDetailActivity;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.util.UtlsTools;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫码: shows the back camera's preview and decodes its frames with ZXing on a worker thread, one
 * frame at a time. The first code read opens GoodsDetailActivity with it under "result"; without
 * a usable camera an empty "result" opens the manual entry there.
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;

	private SurfaceView mSurfaceView;
	private boolean hasSurface = false;
	private Camera mCamera;
	private HandlerThread mDecodeThread;
	private Handler mDecodeHandler;
	private MultiFormatReader mReader;
	private boolean isFinished = false;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DECODE_SUCCEEDED:
				toGoodsDetail((String) msg.obj);
				break;
			case DECODE_FAILED:
				// Ask the camera for the next frame.
				if (mCamera != null) {
					mCamera.setOneShotPreviewCallback(MipcaActivityCapture.this);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		mSurfaceView = (SurfaceView) findViewById(R.id.preview_view);

		// Restricts the reader to these retail and QR formats and asks it to search more
		// thoroughly; this cost can be paid twice per frame because decode may try a rotated copy.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.EAN_13,
				BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
				BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		mReader = new MultiFormatReader();
		mReader.setHints(hints);

		mDecodeThread = new HandlerThread("decode");
		mDecodeThread.start();
		// Bound to the worker's looper, so decoding never blocks the screen. arg1 and arg2 carry
		// the preview width and height set in onPreviewFrame.
		mDecodeHandler = new Handler(mDecodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DECODE) {
					String code = decode((byte[]) msg.obj, msg.arg1, msg.arg2);
					if (code != null) {
						mHandler.obtainMessage(DECODE_SUCCEEDED, code).sendToTarget();
					} else {
						mHandler.sendEmptyMessage(DECODE_FAILED);
					}
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = mSurfaceView.getHolder();
		// After a pause the surface can still exist, since hasSurface stays true until
		// surfaceDestroyed, so the camera is reopened directly. Otherwise surfaceCreated opens it.
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// Releasing here pairs with onResume, which opens a fresh camera through initCamera.
		closeCamera();
		if (!hasSurface) {
			mSurfaceView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops the worker's looper; messages still queued there are dropped.
		mDecodeThread.quit();
		super.onDestroy();
	}

	private void initCamera(SurfaceHolder holder) {
		// Returns early if a camera is already open, because both onResume and surfaceCreated can
		// call in.
		if (mCamera != null) {
			return;
		}
		try {
			// null when the device has no back camera
			mCamera = Camera.open();
			// If Camera.open returned null, this call throws a NullPointerException, which the
			// catch below turns into the manual-entry fallback.
			mCamera.setPreviewDisplay(holder);
			// Turns only the shown preview a quarter for a portrait screen. The callback bytes
			// keep the sensor's orientation, which is why decode also tries a rotated copy.
			mCamera.setDisplayOrientation(90);
			mCamera.startPreview();
			mCamera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			// Releases whatever was opened before the failure. toGoodsDetail then leaves with an
			// empty code.
			closeCamera();
			UtlsTools.showShortToast(this, "无法打开相机，请手动输入条码");
			toGoodsDetail("");
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			// The callback is cleared before release so no frame arrives for a released camera.
			// Setting mCamera to null also makes onPreviewFrame and DECODE_FAILED do nothing.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mCamera == null || isFinished) {
			return;
		}
		// The byte array carries no dimensions, so the size is read for each frame and sent in
		// arg1 and arg2, with the array in obj.
		Camera.Size size = mCamera.getParameters().getPreviewSize();
		mDecodeHandler.obtainMessage(DECODE, size.width, size.height, data).sendToTarget();
	}

	/**
	 * Reads the luminance plane of an NV21 frame, first as the sensor gives it, then turned a
	 * quarter (the preview is shown upright on a portrait screen). null when nothing was found.
	 */
	private String decode(byte[] data, int width, int height) {
		String code = decodeLuminance(data, width, height);
		if (code == null) {
			// Rotates clockwise into a height-by-width buffer. With width 4 and height 2, pixel (x
			// 0, y 0) lands at index 0*2+2-0-1 = 1, and (x 3, y 1) lands at 3*2+2-1-1 = 6, which
			// is row 3, column 0 of the 2-wide result. Only the luminance bytes are copied.
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - y - 1] = data[x + y * width];
				}
			}
			code = decodeLuminance(rotated, height, width);
		}
		return code;
	}

	private String decodeLuminance(byte[] data, int width, int height) {
		// Reads just the first width*height bytes as grey levels, so the NV21 colour bytes after
		// them are ignored; the crop spans the whole frame.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			// Uses the hints set once in onCreate. The reset in finally clears the reader's
			// per-decode state whether or not a code was found.
			Result result = mReader.decodeWithState(bitmap);
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			mReader.reset();
		}
	}

	private void toGoodsDetail(String code) {
		// Only the first call acts; a second code, or a late DECODE_SUCCEEDED after a camera
		// failure, is dropped here.
		if (isFinished) {
			return;
		}
		// Set before startActivity so onPreviewFrame stops posting frames at once.
		isFinished = true;
		Intent intent = new Intent(this, GoodsDetailActivity.class);
		intent.putExtra(YoumiyouSetting.RESULT, code);
		startActivity(intent);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Makes the next onResume wait for surfaceCreated instead of opening the camera on a
		// surface that is gone.
		hasSurface = false;
	}
}
