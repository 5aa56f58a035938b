/*
 * Full-screen viewer that loads one goods photo with Universal Image Loader and closes on any
 * touch.
 */
package com.tordevik.youmiyou.seller.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;

/**
 * Shows one goods photo. The "photo" extra is a path appended to YoumuyouUrl.IMG_HOST, and
 * without it the screen closes at once.
 */
public class GoodsImageActivity extends BaseActivity {

	private ImageView mImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_image);
		mImage = (ImageView) findViewById(R.id.iv_goods_image);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("photo")) {
			String url = bundle.getString("photo");
			// Uses the display options shared through YoumiyouApplication.options.
			ImageLoader.getInstance().displayImage(YoumuyouUrl.IMG_HOST + url,
					mImage, YoumiyouApplication.options);
		} else {
			finish();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch anywhere closes the viewer, and returning true marks the event as consumed.
		finish();
		return true;
	}

}
