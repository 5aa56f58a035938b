package com.tordevik.youmiyou.seller.util;

import android.content.Context;
import android.widget.Toast;

import com.tordevik.youmiyou.seller.http.HttpSetting;

import org.json.JSONObject;

public class JsonUtil {

	/**
	 * True when the reply's errnum is 0; otherwise the reply's errmsg is shown as a toast.
	 */
	public static boolean isRequestSuccess(Context context, JSONObject json) {
		if (json == null) {
			return false;
		}
		if (json.optInt(HttpSetting.HttpKey.ERRNO, -1) == 0) {
			return true;
		}
		String errmsg = json.optString(HttpSetting.HttpKey.ERRMSG);
		if (context != null && CheckUtil.checkNotNull(errmsg)) {
			Toast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
		}
		return false;
	}
}
