package com.tordevik.youmiyou.seller.util;

import android.util.Base64;

import com.tordevik.youmiyou.seller.cache.AppSharedPreference;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs requests: the Authorization header is an HMAC-SHA1 of the URL, the Date header and the uid.
 */
public class Encryption {

	private static final String CLIENT_KEY = "youmiyou-seller";

	public static String getTodayDatetime() {
		return DateTimeUtil.getHttpDateHeader();
	}

	public static String getAuthorization(String url, String date, String uid) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(CLIENT_KEY.getBytes("UTF-8"), "HmacSHA1"));
			byte[] sign = mac.doFinal((url + "\n" + date + "\n" + uid).getBytes("UTF-8"));
			return "YMY " + Base64.encodeToString(sign, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Signs with the current Date header value and the stored uid.
	 */
	public static String getAuthorization(String url) {
		return getAuthorization(url, DateTimeUtil.getHttpDateHeader(),
				AppSharedPreference.getInstance().getUid());
	}
}
