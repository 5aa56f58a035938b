package com.tordevik.youmiyou.seller.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.tordevik.youmiyou.seller.YoumiyouApplication;

public class SystemUtil {

	/**
	 * The X-Client header: platform, OS release and app version.
	 */
	public static String getClient() {
		return "android/" + Build.VERSION.RELEASE + "/" + getVersionName();
	}

	public static String getVersionName() {
		try {
			Context context = YoumiyouApplication.getContext();
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * True when the server's version (dotted numbers) is newer than the installed one.
	 */
	public static boolean isNeedUpdate(String version) {
		if (!CheckUtil.checkNotNull(version)) {
			return false;
		}
		String[] remote = version.split("\\.");
		String[] local = getVersionName().split("\\.");
		for (int i = 0; i < Math.max(remote.length, local.length); i++) {
			int r = i < remote.length ? parse(remote[i]) : 0;
			int l = i < local.length ? parse(local[i]) : 0;
			if (r != l) {
				return r > l;
			}
		}
		return false;
	}

	private static int parse(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean isHaveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * An id of this device (the Android id, as the IMEI may no longer be read).
	 */
	public static String getIMEI() {
		return Settings.Secure.getString(YoumiyouApplication.getContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
}
