/*
 * Keeps the message list in memory, loaded from its cache file when the class first loads and
 * written back after each change. Access to the list here goes through one lock, and read flags
 * survive list refreshes by matching on id.
 */
package com.tordevik.youmiyou.seller.cache;

import com.tordevik.youmiyou.seller.model.MsgItemModel;
import com.tordevik.youmiyou.seller.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MsgCache {

	private static List<MsgItemModel> msgItemModels = new ArrayList<MsgItemModel>();
	private static byte[] lock	= new byte[0];
	
	static {
		initMsg();
	}

	/**
	 * Returns the shared list itself rather than a copy.
	 */
	public static List<MsgItemModel> getMsgList() {
		synchronized (lock) {
			return msgItemModels;
		}
	}

	/**
	 * Joins titles with three spaces, so titles A and B give "A   B"; while the text is still
	 * empty a title is taken with no separator, so an empty first title adds no gap.
	 */
	public static String getRunText() {
		synchronized (lock) {
			String content = "";
			for (int i = 0; i < msgItemModels.size(); i++) {
				if (content.length() == 0) {
					content = msgItemModels.get(i).getTitle();
				} else {
					content = content + "   " + msgItemModels.get(i).getTitle();
				}
			}

			return content;
		}
	}

	public static void setMsgReadedById(String id) {
		synchronized (lock) {
			for (MsgItemModel msgItemModel : msgItemModels) {
				if (msgItemModel.getId().equals(id)) {
					msgItemModel.setRead(true);
				}
			}
		}
		serializeMsgList();
	}

	public static int getUnReadNum() {
		synchronized (lock) {
			int res = 0;
			for (int i = 0; i < msgItemModels.size(); i++) {
				if (!msgItemModels.get(i).isRead()) {
					res++;
				}
			}
			return res;
		}
	}

	/**
	 * Each incoming item copies the read flag of the old item with the same id, so an old read
	 * item 7 marks the new item 7 read; then the whole list is replaced. Null input keeps the list
	 * but still rewrites the file.
	 */
	public static void updateMsgList(List<MsgItemModel> itemModels) {
		synchronized (lock) {
			if (itemModels != null) {
				for (int i = 0; i < itemModels.size(); i++) {
					for (MsgItemModel msgItemModel : msgItemModels) {
						if (msgItemModel.getId().equals(itemModels.get(i).getId())) {
							itemModels.get(i).setRead(msgItemModel.isRead());
							break;
						}
					}
				}

				msgItemModels.clear();
				msgItemModels.addAll(itemModels);
			}
		}
		serializeMsgList();
	}

	private static void serializeMsgList() {
		synchronized (lock) {
			File file = AppCache.getMsgListFile();
			FileUtil.serializeObject(file, msgItemModels);
		}
	}

	private static void initMsg() {
		synchronized (lock) {
			File file = AppCache.getMsgListFile();
			List<MsgItemModel> models = (List<MsgItemModel>) FileUtil.deserialize(file);
			if (models != null) {
				msgItemModels.clear();
				msgItemModels.addAll(models);
			}
		}
	}

}
