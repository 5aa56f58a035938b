/*
 * Stand-in for Umeng analytics' MobclickAgent: the served SDK cannot load without its common SDK,
 * which no registry serves. There is no analytics service here, so it records and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}
}
