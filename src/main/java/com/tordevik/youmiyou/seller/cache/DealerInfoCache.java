/*
 * Persists a single DealerInfo object by serializing it to the dealer info cache file, with reads
 * and writes serialized through one lock.
 */
package com.tordevik.youmiyou.seller.cache;

import com.tordevik.youmiyou.seller.model.DealerInfo;
import com.tordevik.youmiyou.seller.util.FileUtil;

import java.io.File;

public class DealerInfoCache {
	
	private static byte[] lock	= new byte[0];
	
	public static void setDealerInfo(DealerInfo dealerInfo) {
		synchronized (lock) {
			File file = AppCache.getDealerInfoFile();
			FileUtil.serializeObject(file, dealerInfo);
		}
	}
	
	/**
	 * Returns null when nothing has been saved yet.
	 */
	public static DealerInfo getDealerInfo() {
		synchronized (lock) {
			File file = AppCache.getDealerInfoFile();
			if (file.exists()) {
				return (DealerInfo) FileUtil.deserialize(file);
			} else {
				return null;
			}
		}
	}
}
