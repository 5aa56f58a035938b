/*
 * Full-screen loading dialog that plays a frame animation on one image view. The first
 * super.show() triggers onCreate, which inflates the layout and caches the window and image view.
 * Each show or showDelay call then reloads the animation resource into that view's background and
 * starts it from a posted runnable, and dismiss stops it. Failures thrown by the base Dialog's
 * show and dismiss are caught and printed instead of propagated.
 */
package com.tordevik.youmiyou.seller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.tordevik.youmiyou.seller.R;

public class ProgressDialog extends Dialog {
	private AnimationDrawable anim;
	private ImageView mIvRotate;
	private Window mWindow;

	public ProgressDialog(Context context) {
		super(context, R.style.TranslucentNoTitle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress);
		initView();
	}

	private void initView() {
		mWindow = getWindow();
		LayoutParams lp = mWindow.getAttributes();
		// A dim amount of 0 keeps the area behind the dialog undimmed even though FLAG_DIM_BEHIND
		// is added below.
		lp.dimAmount = 0f;
		mWindow.setAttributes(lp);
		mWindow.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mIvRotate = (ImageView) findViewById(R.id.iv_rotate);
	}

	public void show() {
		try{
			super.show();
		}catch (Exception e){
			e.printStackTrace();
		}
		mIvRotate.setBackgroundResource(R.anim.loading_indicator);
		anim = (AnimationDrawable) mIvRotate.getBackground();
		// The start is posted to the view's message queue because an AnimationDrawable started
		// before its view is attached may not run.
		mIvRotate.post(new Runnable() {
			@Override
			public void run() {
				anim.start();
			}
		});
	}
	public void showDelay(){
		try{
			super.show();
		}catch (Exception e){
			e.printStackTrace();
		}
		mIvRotate.setBackgroundResource(R.anim.loading_indicator);
		anim = (AnimationDrawable) mIvRotate.getBackground();
		// Same as show, except that the animation starts only after an 800000 ms delay.
		mIvRotate.postDelayed(new Runnable() {
			@Override
			public void run() {
				anim.start();
			}
		},800000L);
	}
	public void dismiss() {
		try{
			super.dismiss();
		}catch (Exception e){
			e.printStackTrace();
		}
		// anim and mIvRotate stay null if dismiss() runs before any show.
		if(anim != null) {
			anim.stop();
			mIvRotate.clearAnimation();
		}
	}
}
