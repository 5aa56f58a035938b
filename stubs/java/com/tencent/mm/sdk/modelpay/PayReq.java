/*
 * Stand-in for the WeChat SDK's PayReq (com.tencent.mm.sdk.modelpay), which no registry serves:
 * the fields of a payment request the app fills in.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
