/*
 * Mostly static Android helpers for screen size and density, the top running activity, network
 * state, toasts and EditText text. Most of them read what they need from the Context passed in.
 * The instance method checkEditTextNotNull reports an empty field through showLongToast.
 */
package com.tordevik.youmiyou.seller.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.List;

public class UtlsTools {
	private static String TAG = "UtlsTools";

	/**
	 * The Context must be an Activity, or the cast throws ClassCastException; the result is the
	 * default display's height in pixels.
	 */
	public static int gethigh(Context mContext) {
		Activity base = (Activity) mContext;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		base.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		return displayMetrics.heightPixels;
	}

	public static int getwidth(Context mContext) {
		Activity base = (Activity) mContext;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		base.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		return displayMetrics.widthPixels;
	}

	/**
	 * Returns the simple class name, taken after the last dot, of the top activity in the most
	 * recent task, or null when no task is returned.
	 */
	public static String getTopActivity(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
			String topActivity = runningTaskInfos.get(0).topActivity.getClassName();
			topActivity = topActivity.substring(topActivity.lastIndexOf(".") + 1);
			return topActivity;
		}
		else
			return null;
	}

	/**
	 * Passes the text to CheckUtil.checkNotNull and shows smg as a long toast when that returns
	 * false.
	 */
	public boolean checkEditTextNotNull(Context mContext, EditText text, String smg) {
		if (CheckUtil.checkNotNull(text.getText() + "")) {
			return true;
		}
		else {
			UtlsTools.showLongToast(mContext, smg);
			return false;
		}
	}

	public static float getDensity(Activity mContext) {
		return mContext.getResources().getDisplayMetrics().density;
	}

	public static float getDensity(Context mContext) {
		return mContext.getResources().getDisplayMetrics().density;
	}

	/**
	 * Adding 0.5 before truncating rounds non-negative results to the nearest pixel: 3 dp at
	 * density 1.5 gives 4.5 + 0.5 = 5.
	 */
	public static int dip2px(Activity context, float dpValue) {
		final float scale = getDensity(context);
		return (int) (dpValue * scale + 0.5f);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = getDensity(context);
		return (int) (dpValue * scale + 0.5f);
	}


	/**
	 * Returns true whenever the mobile network state is anything but CONNECTED, including when no
	 * mobile network info exists and mobile stays null.
	 */
	public static boolean Allow2G3GLoad(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State mobile = null;
		if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
			mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		}

		Log.i(TAG, "mobile=" + mobile + "State.CONNECTED=" + NetworkInfo.State.CONNECTED + "State.CONNECTING="
				+ NetworkInfo.State.CONNECTING);

		if (NetworkInfo.State.CONNECTED != mobile) {
			return true;
		}
		else
			return false;

	}

	/**
	 * Returns false when there is no ConnectivityManager or no active network; otherwise returns
	 * whether the active network is available.
	 */
	public static boolean isNetWork(Context mContext) {
		ConnectivityManager cwjManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager != null && cwjManager.getActiveNetworkInfo() != null)
			return cwjManager.getActiveNetworkInfo().isAvailable();
		return false;
	}

	public static boolean isWifiActive(Context icontext) {
		Context context = icontext.getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity != null) {

			NetworkInfo[] info = connectivity.getAllNetworkInfo();

			if (info != null) {

				for (int i = 0; i < info.length; i++) {

					// The type name must equal "WIFI" exactly and the network must be connected;
					// the first such entry returns true.
					if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {

						return true;

					}

				}

			}

		}

		return false;

	}

	public static void IntentToActivity(Context context, @SuppressWarnings("rawtypes") Class cla) {
		Intent intent = new Intent(context, cla);
		context.startActivity(intent);
	}

	public static void showLongToast(Context context, CharSequence msg) {
		if ( context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The message is logged even when context is null, in which case no toast is shown.
	 */
	public static void showShortToast(Context context, CharSequence msg) {
		Log.d(TAG, "the msg is :" + msg);
		if ( context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Divides as floats, then rounds half up to scale decimals, so 1 / 3 with scale 2 gives 0.33.
	 * A zero denominator yields Infinity or NaN, which BigDecimal rejects with
	 * NumberFormatException.
	 */
	public static float intToFloat(float numerator, float denominator, int scale) {
		float persent = numerator / denominator;
		return new BigDecimal(persent).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	public static String editTrim(EditText edt) {
		return (edt.getText() + "").trim();
	}
}
