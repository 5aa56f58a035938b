/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves. There is no
 * Alipay client or service here, so every payment ends as if the user left it: the answer is
 * unpaid, in the SDK's result format resultStatus={N};memo={…};result={…}.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** The status Alipay gives when the user leaves the payment. */
	public static final String USER_CANCELLED = "6001";

	public PayTask(Activity activity) {
	}

	/** Blocks like the real call (run it off the main thread); answers unpaid. */
	public String pay(String orderInfo) {
		return "resultStatus={" + USER_CANCELLED + "};memo={用户中途取消};result={}";
	}
}
