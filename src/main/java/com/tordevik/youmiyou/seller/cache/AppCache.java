/*
 * Resolves where on-device cache files live: one subdirectory of the app's internal files
 * directory, with one fixed file name for each cached item, used by the serializing caches in this
 * package.
 */
package com.tordevik.youmiyou.seller.cache;

import com.tordevik.youmiyou.seller.YoumiyouApplication;

import java.io.File;

public class AppCache {
	
	private final static String YOUMUYOU 		= "youmiyouSeller";
	private final static String ORDER_NOTIFIED_LIST = "order_notified_list";
	private final static String DEALER_INFO		= "dealer_info";
	private final static String MSG_LIST		= "msg_list";
 
	/**
	 * Creates the directory on first use so callers can write into it directly.
	 */
	private static File getPath() {
		File dir = new File(YoumiyouApplication.getContext().getFilesDir(), YOUMUYOU);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
	
	public static File getNotifiedListFile() {
		return new File(getPath(), ORDER_NOTIFIED_LIST);
	}
	
	public static File getDealerInfoFile() {
		return new File(getPath(), DEALER_INFO);
	}
	
	public static File getMsgListFile() {
		return new File(getPath(), MSG_LIST);
	}
	
}
