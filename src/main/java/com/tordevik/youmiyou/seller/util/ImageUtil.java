/*
 * Prepares pictures for display and upload. initImageLoader sets up the shared image loader with
 * default settings, and only when it is not yet set up. getBitmap decodes a file at a power-of-two
 * sample size, and compressImage overwrites the same file with that smaller bitmap as a JPEG at
 * quality 80.
 */
package com.tordevik.youmiyou.seller.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tordevik.youmiyou.seller.YoumiyouApplication;

import java.io.FileOutputStream;

public class ImageUtil {

	private static final int MAX_SIDE = 800;

	public static void initImageLoader() {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(YoumiyouApplication.getContext()));
		}
	}

	/**
	 * Decodes a picture file, shrunk so that its longer side is at most 800 pixels.
	 */
	public static Bitmap getBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions into outWidth and outHeight, with no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Example: a 3000x2000 picture gives 3000/1, 3000/2=1500, then 3000/4=750, which is at
		// most 800, so sample is 4 and the result is about 750x500.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		// Fresh options make the second decode return pixels instead of bounds only.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Rewrites the picture file shrunk, as a JPEG, ready to upload.
	 */
	public static void compressImage(String path) {
		Bitmap bitmap = getBitmap(path);
		// A file that cannot be decoded is left untouched.
		if (bitmap == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
