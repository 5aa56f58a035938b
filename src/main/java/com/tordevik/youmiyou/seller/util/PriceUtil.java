package com.tordevik.youmiyou.seller.util;

import java.math.BigDecimal;

public class PriceUtil {

	/**
	 * A price with no trailing zeros: 5.0 → "5", 5.50 → "5.5".
	 */
	public static String getShortPrice(double price) {
		return new BigDecimal(String.valueOf(price)).stripTrailingZeros().toPlainString();
	}
}
