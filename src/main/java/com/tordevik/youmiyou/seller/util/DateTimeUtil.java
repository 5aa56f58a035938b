package com.tordevik.youmiyou.seller.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtil {

	private static final String HTTP_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";

	/**
	 * Formats epoch seconds in the phone's time zone.
	 */
	public static String formatUtcTimeFromSeconds(long seconds, String pattern) {
		return formatUtcTimeFromSeconds(new Date(seconds * 1000), pattern);
	}

	public static String formatUtcTimeFromSeconds(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * The current time as an HTTP Date header (RFC 1123, GMT).
	 */
	public static String getHttpDateHeader() {
		SimpleDateFormat format = new SimpleDateFormat(HTTP_DATE_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date());
	}
}
