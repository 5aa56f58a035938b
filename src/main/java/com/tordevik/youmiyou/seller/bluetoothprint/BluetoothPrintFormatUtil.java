/*
 * Lays out receipt text for a 32-byte printer line, measuring widths in GBK bytes so that each
 * Chinese character takes two columns. printSymmetryMSG() pushes each value to the right edge of
 * its line, printMenuMSG() fits each row into name, amount and price columns, and printDivider()
 * gives a full line of dashes.
 */
package com.tordevik.youmiyou.seller.bluetoothprint;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 小票排版：58mm打印机每行32个字节（GBK下汉字占2个）。
 */
public class BluetoothPrintFormatUtil {

	private static final int LINE_BYTE_SIZE = 32;
	private static final int MENU_NAME_SIZE = 16;
	private static final int MENU_AMOUNT_SIZE = 6;
	/**
	 * The price column gets what remains of the line: 32 - 16 - 6 = 10 bytes.
	 */
	private static final int MENU_PRICE_SIZE = LINE_BYTE_SIZE - MENU_NAME_SIZE - MENU_AMOUNT_SIZE;

	/**
	 * 每项一行：键靠左，值靠右
	 */
	public static String printSymmetryMSG(LinkedHashMap<String, String> msg) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : msg.entrySet()) {
			String left = trimLine(entry.getKey());
			String right = trimLine(entry.getValue());
			// For example, "合计" (4 bytes) and "12.00" (5 bytes) leave 23 spaces. If the two
			// together exceed 32 bytes, spaces() gets a negative count and adds nothing.
			int space = LINE_BYTE_SIZE - byteLength(left) - byteLength(right);
			sb.append(left).append(spaces(space)).append(right).append("\n");
		}
		return sb.toString();
	}

	/**
	 * 菜单：键非空时先打一行标题；每行 "名称$数量$价格" 分三栏
	 */
	public static String printMenuMSG(LinkedHashMap<String, LinkedList<String>> menu) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, LinkedList<String>> entry : menu.entrySet()) {
			if (entry.getKey().length() > 0) {
				sb.append(entry.getKey()).append("\n");
			}
			for (String row : entry.getValue()) {
				// The "$" is escaped because split() takes a regex. Missing columns become empty
				// strings.
				String[] cols = trimLine(row).split("\\$");
				String name = cols[0];
				String amount = cols.length > 1 ? cols[1] : "";
				String price = cols.length > 2 ? cols[2] : "";
				int nameLength = byteLength(name);
				// A name over 16 bytes gets a line of its own, and the amount and price follow on
				// the next line after 16 spaces.
				if (nameLength > MENU_NAME_SIZE) {
					sb.append(name).append("\n");
					sb.append(spaces(MENU_NAME_SIZE));
				} else {
					sb.append(name).append(spaces(MENU_NAME_SIZE - nameLength));
				}
				sb.append(amount).append(spaces(MENU_AMOUNT_SIZE - byteLength(amount)));
				// Padding placed before the price right-aligns it in its 10-byte column.
				sb.append(spaces(MENU_PRICE_SIZE - byteLength(price))).append(price).append("\n");
			}
		}
		return sb.toString();
	}

	public static String printDivider() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LINE_BYTE_SIZE; i++) {
			sb.append("-");
		}
		return sb.append("\n").toString();
	}

	private static String trimLine(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("\n", "");
	}

	private static int byteLength(String s) {
		try {
			return s.getBytes("gbk").length;
		} catch (UnsupportedEncodingException e) {
			// Without GBK the char count is used instead, so a Chinese character then counts as
			// one column.
			return s.length();
		}
	}

	private static String spaces(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(" ");
		}
		return sb.toString();
	}
}
