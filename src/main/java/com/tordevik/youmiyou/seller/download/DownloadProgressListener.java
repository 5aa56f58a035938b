package com.tordevik.youmiyou.seller.download;

/**
 * 下载进度回调
 */
public interface DownloadProgressListener {
	/**
	 * @param size the number of bytes downloaded so far
	 */
	void onDownloadSize(long size);
}
