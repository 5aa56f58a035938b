/*
 * Holds the payment parameters for a WeChat payment, copied as text from the server's JSON, with
 * the timestamp kept as a long. Getters expose the values unchanged. There are no setters, so an
 * instance is fixed once format has filled it.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 微信支付参数（服务端签好的一组参数）
 */
public class WeChatPayParamModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final String APPID = "appid";
	private static final String PARTNERID = "partnerid";
	private static final String PREPAYID = "prepayid";
	private static final String NONCESTR = "noncestr";
	private static final String TIMESTAMP = "timestamp";
	/**
	 * package is a reserved word in Java, so the value is stored in the field wxPackage.
	 */
	private static final String PACKAGE = "package";
	private static final String SIGN = "sign";

	private String appId;
	private String partnerId;
	private String prepayId;
	private String nonceStr;
	private long timeStamp; // 秒
	private String wxPackage;
	private String sign;

	public WeChatPayParamModel() {
	}

	/**
	 * Absent or null keys keep null (0 for the timestamp).
	 */
	public static WeChatPayParamModel format(JSONObject jsonObject) {
		WeChatPayParamModel model = new WeChatPayParamModel();
		if (!jsonObject.isNull(APPID)) {
			model.appId = jsonObject.optString(APPID);
		}
		if (!jsonObject.isNull(PARTNERID)) {
			model.partnerId = jsonObject.optString(PARTNERID);
		}
		if (!jsonObject.isNull(PREPAYID)) {
			model.prepayId = jsonObject.optString(PREPAYID);
		}
		if (!jsonObject.isNull(NONCESTR)) {
			model.nonceStr = jsonObject.optString(NONCESTR);
		}
		if (!jsonObject.isNull(TIMESTAMP)) {
			// optLong also accepts a numeric string; text that is not a number gives 0, the same
			// as a missing key.
			model.timeStamp = jsonObject.optLong(TIMESTAMP);
		}
		if (!jsonObject.isNull(PACKAGE)) {
			model.wxPackage = jsonObject.optString(PACKAGE);
		}
		if (!jsonObject.isNull(SIGN)) {
			model.sign = jsonObject.optString(SIGN);
		}
		return model;
	}

	public String getAppId() {
		return appId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public String getWxPackage() {
		return wxPackage;
	}

	public String getSign() {
		return sign;
	}
}
