package com.tordevik.youmiyou.seller.base;

import com.tordevik.youmiyou.seller.BuildConfig;

/**
 * Logging that is written only in debug builds.
 */
public class Log {

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			android.util.Log.i(tag, msg);
		}
	}
}
