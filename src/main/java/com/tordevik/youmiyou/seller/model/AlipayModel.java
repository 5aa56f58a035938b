package com.tordevik.youmiyou.seller.model;

/**
 * 支付宝支付结果：解析 PayTask.pay 返回的 resultStatus={N};memo={…};result={…}
 */
public class AlipayModel {

	private static final String RESULT_STATUS = "resultStatus={";

	private String resultStatus;

	/**
	 * A null or malformed result leaves the status null, which the screens treat as a failure.
	 */
	public AlipayModel(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith(RESULT_STATUS) && part.endsWith("}")) {
				resultStatus = part.substring(RESULT_STATUS.length(), part.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
