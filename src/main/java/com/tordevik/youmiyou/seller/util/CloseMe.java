/*
 * Tracks open activities in three static lists, one per base class, so that groups of screens can
 * be finished together. Each add and remove overload is chosen by the argument's static type. The
 * close methods drain their list with poll, finish only entries that are not already finishing,
 * and leave the list empty. closeMain then kills the app's own process.
 */
package com.tordevik.youmiyou.seller.util;

import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.base.BaseFragmentActivity;
import com.tordevik.youmiyou.seller.base.SlidingActivity;

import java.util.LinkedList;

/**
 * 管理Activity的退出
 * 
 */
public class CloseMe {

	private static LinkedList<BaseActivity> acys = new LinkedList<BaseActivity>();

	private static LinkedList<BaseFragmentActivity> acysFragment = new LinkedList<BaseFragmentActivity>();
	
	private static LinkedList<SlidingActivity> acysMain = new LinkedList<SlidingActivity>();

	public CloseMe() {
		super();
	}

	public static void add(BaseActivity acy) {
		acys.add(acy);
	}

	public static void remove(BaseActivity acy) {
		acys.remove(acy);
	}

	public static void add(BaseFragmentActivity acy) {
		acysFragment.add(acy);
	}

	public static void remove(BaseFragmentActivity acy) {
		acysFragment.remove(acy);
	}

	public static void closeFragment() {
		// poll removes each entry as it goes, so the loop ends once the list is empty and a later
		// call does nothing.
		while (acysFragment.size() != 0) {
			BaseFragmentActivity acy = acysFragment.poll();
			if (!acy.isFinishing()) {
				acy.finish();
			}
		}
	}

	public static void close() {
		while (acys.size() != 0) {
			BaseActivity acy = acys.poll();
			if (!acy.isFinishing()) {
				acy.finish();
			}
		}
	}
	
	public static void add(SlidingActivity acy) {
		acysMain.add(acy);
	}

	public static void remove(SlidingActivity acy) {
		acysMain.remove(acy);
	}
	
	/**
	 * 关闭MainAcytivity并结束进程
	 */
	public static void closeMain(){
		while (acysMain.size() != 0) {
			SlidingActivity acy = acysMain.poll();
			if (!acy.isFinishing()) {
				acy.finish();
			}
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
