/*
 * Holds order notification records in memory, loaded from their cache file on class load and
 * rewritten to it after additions, removals and updates. Records are keyed by integer order id,
 * and lookups return the first match.
 */
package com.tordevik.youmiyou.seller.cache;

import android.util.Log;

import com.tordevik.youmiyou.seller.model.OrderNotifiedModel;
import com.tordevik.youmiyou.seller.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OrderNotifiedCache {
	
	/**
	 * Shared by all the static methods below and mirrored in the cache file.
	 */
	private static List<OrderNotifiedModel> mList = new ArrayList<OrderNotifiedModel>();
	private static byte[] lock	= new byte[0];

	static {
		initOrderStatusList();
	}

	public static List<OrderNotifiedModel> getNotifiedList() {
		synchronized (lock) {
			return mList;
		}
	}

	public static void addNotifiedOrder(OrderNotifiedModel model) {
		// needNotified is true when the id is already stored, so this path adds each order id at
		// most once.
		boolean flag = needNotified(model.getOrderId());
		if (!flag) {
			Log.i("notified order", "add:"+ flag);
			mList.add(model);
			serializeNotifiedList();
		}
	}

	/**
	 * Rewrites the file after each matching removal.
	 */
	public static void cacelNotifiedIfExist(int orderId) {
		synchronized (lock) {
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).getOrderId() == orderId) {
					mList.remove(i);
					serializeNotifiedList();
				}
			}
		}
	}

	/**
	 * True when a record with this order id is stored.
	 */
	public static boolean needNotified(int orderId) {
		synchronized (lock) {
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).getOrderId() == orderId) {
					return true;
				}
			}
			return false;
		}
	}
	
	public static OrderNotifiedModel getNotifiedOrderById(int orderId) {
		synchronized (lock) {
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).getOrderId() == orderId) {
					return mList.get(i);
				}
			}
			return null;
		}
	}

	/**
	 * Replaces the first record with the same order id, or appends when there is none; either way
	 * the record ends up last in the list.
	 */
	public static void updateOrderById(String dealerId, OrderNotifiedModel model) {
		synchronized (lock) {
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).getOrderId() == model.getOrderId()) {
					mList.remove(i);
					break;
				}
			}
			mList.add(model);
		}
		serializeNotifiedList();
	}

	public static void clearAmountOrderById(int orderId) {
		synchronized (lock) {
			for (int i = 0; i < lock.length; i++) {
				if (orderId == mList.get(i).getOrderId()) {
					OrderNotifiedModel model = mList.get(i);
					break;
				}
			}
		}
	}
	
	private static void serializeNotifiedList() {
		synchronized (lock) {
			File file = AppCache.getNotifiedListFile();
			FileUtil.serializeObject(file, mList);
		}
	}

	/**
	 * Only a non-null result replaces the list; otherwise it stays empty.
	 */
	private static void initOrderStatusList() {
		synchronized (lock) {
			File file = AppCache.getNotifiedListFile();
			List<OrderNotifiedModel> models = (List<OrderNotifiedModel>) FileUtil.deserialize(file);
			if (models != null) {
				mList.clear();
				mList.addAll(models);
			}
		}
	}

}
