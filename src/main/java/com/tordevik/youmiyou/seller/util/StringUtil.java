/*
 * Static, stateless text helpers: stripping HTML, formatting satoshi and price amounts, validating
 * email and price input, and copying to the clipboard through the application context. validEmail
 * and validPrice reject null or empty input through isEmpty before their patterns run.
 */
package com.tordevik.youmiyou.seller.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.tordevik.youmiyou.seller.YoumiyouApplication;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	private StringUtil() {
	}

	public static final BigInteger ONE_BTC = new BigInteger("100000000", 10);
	public static final BigInteger ONE_MBTC = new BigInteger("100000", 10);

	/**
	 * 100,000,000 fits in an int, so intValue stays exact.
	 */
	private final static int ONE_BTC_INT = ONE_BTC.intValue();

	/**
	 * Script and style blocks are removed with their contents before any other tags are removed.
	 * Null gives null, and any exception during matching gives an empty string.
	 */
	public static String htmlRemoveTag(String htmlStr) {
		if (htmlStr == null) {
			return null;
		}
		String regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>";
		String regEx_style = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>";
		String regEx_html = "<[^>]+>";
		try {
			Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
			Matcher m_script = p_script.matcher(htmlStr);
			htmlStr = m_script.replaceAll("");

			Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
			Matcher m_style = p_style.matcher(htmlStr);
			htmlStr = m_style.replaceAll("");

			Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
			Matcher m_html = p_html.matcher(htmlStr);
			htmlStr = m_html.replaceAll("");

		}
		catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return htmlStr;
	}

	/**
	 * 12.0 gives "12" and 12.5 stays "12.5"; exponent forms such as "1.0E7" are kept whole.
	 */
	public static String ClearPriceUselessDecimals(double f) {
		String t = Double.toString(f);
		String arr[] = t.split("[.]");
		if ("0".equals(arr[1])) {
			t = arr[0];
		}
		return t;
	}

	/**
	 * Works on the magnitude so the sign is prefixed only once; longValue reads only the low 64
	 * bits of the BigInteger.
	 */
	public static String formatValue(java.math.BigInteger Satoshis) {

		final long jSatoshis = Satoshis.longValue();

		String sign = jSatoshis < 0L ? "-" : "";

		final long coins = Math.abs(jSatoshis) / ONE_BTC_INT;
		final int Atoms = (int) (Math.abs(jSatoshis) % ONE_BTC_INT);

		final String sCoins = Long.toString(coins);
		// Adding ONE_BTC_INT pads the remainder to eight digits behind a leading 1, which
		// substring then drops.
		String sAtoms = Integer.toString(ONE_BTC_INT + Atoms);
		sAtoms = sAtoms.substring(1, sAtoms.length());
		// At most six trailing zeros are removed, so two decimals always remain: 150000000 gives
		// "1.50" and 123456789 gives "1.23456789".
		sAtoms = sAtoms.replaceFirst("[0]{1,6}$", "");

		final StringBuilder sb = new StringBuilder(sign).append(sCoins)
				.append((sAtoms.length() > 0) ? "." : "").append(sAtoms);

		return sb.toString();
	}

	/**
	 * ClipData is used when Utils.hasHoneycomb() is true, and the older text ClipboardManager is
	 * used otherwise.
	 */
	@SuppressLint("NewApi")
	public static void copyString(String str) {
		if (Utils.hasHoneycomb()) {
			ClipboardManager cmb = (ClipboardManager) YoumiyouApplication.getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("text label", str);
			cmb.setPrimaryClip(clip);
		}
		else {
			android.text.ClipboardManager cmb = (android.text.ClipboardManager) YoumiyouApplication.getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(str);
		}

	}

	/**
	 * Whitespace-only strings do not count as empty.
	 */
	public static boolean isEmpty(String input) {
		return (input == null) || input.equals("");
	}

	/**
	 * The whole input must match, and after '@' at least one dot-separated label must follow the
	 * first domain label.
	 */
	public static boolean validEmail(String input) {
		if (isEmpty(input)) {
			return false;
		}
		else {
			Pattern emailPattern = Pattern
					.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9]"
							+ "[a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9]"
							+ "[a-zA-Z0-9\\-]{0,25})+");

			return emailPattern.matcher(input).matches();
		}
	}

	/**
	 * Input needs a non-zero digit and digits on both sides of any dot: "0.5" and "10" pass, while
	 * "0", ".5", "5." and "-1" fail.
	 */
	public static boolean validPrice(String input) {
		if (isEmpty(input)) {
			return false;
		}
		else {
			Pattern pricePattern = Pattern
					.compile("(([0-9]+\\.[0-9]*[1-9][0-9]*)|([0-9]*[1-9][0-9]*\\.[0-9]+)|([0-9]*[1-9][0-9]*))");
			return pricePattern.matcher(input).matches();
		}
	}

	public static String makeFragmentName(int viewId, int pageId) {
		return "android:switcher:" + viewId + ":" + pageId;
	}

	/**
	 * Grouping commas appear from 1,000 up, so 1234.5 gives "1,234.50"; the separator symbols
	 * follow the default locale.
	 */
	public static String formatDoubleToString(double num) {
		DecimalFormat formate = null;
		if (Math.abs(num) < 1e3) {
			formate = new DecimalFormat("0.00");
		}
		else if (Math.abs(num) < 1e6) {
			formate = new DecimalFormat("0,000.00");
		}
		else if (Math.abs(num) < 1e9) {

			formate = new DecimalFormat("0,000,000.00");
		}
		else {
			formate = new DecimalFormat("0,000,000,000.00");
		}
		return formate.format(num);
	}

	/**
	 * Non-numeric text throws NumberFormatException.
	 */
	public static String formatString(String price) {
		return formatDoubleToString(Double.parseDouble(price));
	}

	public static String formatDoubleToSimpleString(double num) {
		DecimalFormat formate = new DecimalFormat("0.00");
		return formate.format(num);
	}

	public static boolean compareString(String lvalue, String rvalue) {
		if (lvalue == null) {
			return rvalue == null;
		}
		else {
			return rvalue == null ? false : lvalue.equals(rvalue);
		}
	}

	/**
	 * Locale.US keeps the decimal point the same whatever the device locale is.
	 */
	public static String format(String format, Object... args) {
		return String.format(Locale.US, format, args);
	}

	public static SpannableString getSmallerString(final String detailed) {
		SpannableString mSpannableString = new SpannableString(detailed);
		mSpannableString.setSpan(new RelativeSizeSpan(0.6f), 0, detailed.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return mSpannableString;

	}

	/**
	 * Returns the count of characters below 128, and the length with each pair of those characters
	 * counted once; "ab中" gives [2, 2].
	 */
	public static int[] getNewsDigestShowLength(String shortdescription) {
		int specialCharNum = 0;
		int[] mInts = new int[2];
		char[] charsShort = shortdescription.toCharArray();
		for (char c : charsShort) {
			if (c < 128) {
				specialCharNum++;
			}
		}
		int standardcount = shortdescription.length() - specialCharNum / 2;
		mInts[0] = specialCharNum;
		mInts[1] = standardcount;
		return mInts;
	}

	/**
	 * Division by 10000 always terminates, so "12345" gives "1.2345"; null or empty input gives
	 * "0".
	 */
	public static String getPrice(String price) {
		String bigInteger;
		if (price != null && !price.equals("")) {
			BigDecimal bd = new BigDecimal(price);
			BigDecimal bd2 = new BigDecimal(10000);
			BigDecimal bd3 = bd.divide(bd2);
			bigInteger = bd3 + "";
		}
		else {
			bigInteger = "0";
		}
		return bigInteger;
	}

}
