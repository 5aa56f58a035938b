/*
 * Stand-in for Umeng analytics' MobclickAgent: the served SDK cannot load without its common SDK,
 * which no registry serves. It only counts the pages and sessions it is told of, sending nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private static int sResumed;
	private static String sPage;

	public static void onResume(Context context) {
		sResumed++;
	}

	public static void onPause(Context context) {
		sResumed--;
	}

	public static void onPageStart(String page) {
		sPage = page;
	}

	public static void onPageEnd(String page) {
		sPage = null;
	}
}
