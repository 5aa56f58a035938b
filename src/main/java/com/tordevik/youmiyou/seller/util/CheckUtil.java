package com.tordevik.youmiyou.seller.util;

/**
 * Checks that a value is present.
 */
public class CheckUtil {

	/**
	 * True for a string that is neither null, empty nor the text "null".
	 */
	public static boolean checkNotNull(String str) {
		return str != null && str.length() > 0 && !"null".equals(str);
	}

	public static boolean checkNotNull(Object obj) {
		return obj != null && checkNotNull(obj.toString());
	}
}
