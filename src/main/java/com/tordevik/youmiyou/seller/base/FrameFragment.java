/*
 * Abstract base for fragments. onCreate builds two image-loading option sets for the shared
 * ImageLoader, and onResume and onPause bracket an analytics page view. The remaining methods are
 * helpers for screen size, dp-to-pixel conversion, network checks and fragment transactions.
 * Subclasses decide through isCleanStack whether add and replace first pop earlier entries of the
 * given name and record a back-stack entry under it.
 */
package com.tordevik.youmiyou.seller.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tordevik.youmiyou.seller.R;
import com.umeng.analytics.MobclickAgent;

public abstract class FrameFragment extends Fragment {

	protected static final String TAG = "Fragment";

	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

	protected String frameName;

	/**
	 * When true, transactions pop the named entry and everything above it, and add or replace also
	 * record themselves under that name; when false, nothing is popped or recorded.
	 */
	public abstract boolean isCleanStack();

	protected void setFrameName(String frameName) {
		this.frameName = frameName;
	}

	public DisplayImageOptions optionsContent;
	public ImageLoader imageLoader = ImageLoader.getInstance();

	public DisplayImageOptions optionsList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both option sets are built the same way: a transparent image while loading, for an empty
		// URI and on failure, memory and disk caching, and RGB_565 bitmaps, which take 2 bytes per
		// pixel instead of 4.
		setOptionsList();
		setOptionsContent();
	}

	public void setOptionsList() {
		optionsList = new DisplayImageOptions.Builder().showStubImage(R.drawable.transparent)
				.showImageForEmptyUri(R.drawable.transparent).showImageOnFail(R.drawable.transparent)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setOptionsContent() {
		optionsContent = new DisplayImageOptions.Builder().showStubImage(R.drawable.transparent)
				.showImageForEmptyUri(R.drawable.transparent).showImageOnFail(R.drawable.transparent)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page is always reported as "FrameFragment", so this start/end pair does not tell
		// subclasses apart.
		MobclickAgent.onPageStart("FrameFragment"); // 手动统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FrameFragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/** 获取屏幕高度 */
	public int gethigh() {
		DisplayMetrics dm = new DisplayMetrics();
		// Needs the fragment to be attached, since getActivity() is null before attach and after
		// detach; getwidth has the same requirement.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		return dm.heightPixels;
	}

	public int getwidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		return dm.widthPixels;
	}

	/**
	 * 手机密度
	 * 
	 * @return
	 */
	public float getDensity() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.density;
	}

	/**
	 * 将数值乘以手机密度后四舍五入取整
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = getDensity();
		// Adding 0.5 before the int cast rounds half up for positive values: 10dp at density 1.5
		// gives 15.0 and then 15, and 3dp gives 4.5 + 0.5, so 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public void closeFragment(String stack) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// With clean-stack mode the named entry and all entries above it are popped; the
		// transaction committed afterwards holds no operations, so without that mode the call
		// changes nothing.
		if (isCleanStack()) {
			fm.popBackStack(stack, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		ft.commitAllowingStateLoss();
	}

	public void replaceFragment(int containerViewId, FrameFragment fragment, String stack) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (isCleanStack()) {
			// Popping before adding under the same name means a repeat call with that name does
			// not leave two entries of it on the stack.
			fm.popBackStack(stack, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			ft.addToBackStack(stack);
		}
		ft.replace(containerViewId, fragment);
		// commitAllowingStateLoss lets the commit go through after the activity has saved its
		// state, but the change is lost if that saved state is later restored.
		ft.commitAllowingStateLoss();
	}

	public void addFragment(int containerViewId, FrameFragment fragment, String stack) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (isCleanStack()) {
			fm.popBackStack(stack, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			ft.addToBackStack(stack);
		}
		ft.add(containerViewId, fragment);
		ft.commitAllowingStateLoss();
	}

	public boolean Allow2G3GLoad(Context context) {

		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo.State mobile;
		if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
			mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		} else {
			mobile = null;
		}

		Log.i(TAG, "mobile=" + mobile + "State.CONNECTED=" + NetworkInfo.State.CONNECTED + "State.CONNECTING="
				+ NetworkInfo.State.CONNECTING);
		// Returns false only while the mobile network is CONNECTED; CONNECTING, any other state,
		// or no mobile network info all give true.
		return (NetworkInfo.State.CONNECTED == mobile ? false : true);

	}

	public boolean isWifiActive(Context icontext) {
		Context context = icontext.getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Matches on the type name text "WIFI" and returns at the first such network
					// that is connected; if the service or info array is null, or no match is
					// found, the result is false.
					if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}

}
