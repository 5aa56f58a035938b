/*
 * Downloads a file over HttpURLConnection into local storage in 8 KB chunks, reporting progress as
 * it goes, then records the saved file's name in shared preferences.
 */
package com.tordevik.youmiyou.seller.download;

import android.content.Context;

import com.tordevik.youmiyou.seller.cache.AppSharedPreference;
import com.tordevik.youmiyou.seller.model.CheckVersionModel;
import com.tordevik.youmiyou.seller.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本APK
 */
public class DownloadTask {

	private static final int BUFFER_SIZE = 8 * 1024;

	/**
	 * Saves the file at url to the "down" folder under the link's last path segment, records that
	 * name in prefs "apkname", and reports the bytes read so far after each read.
	 */
	public void download(String url, CheckVersionModel model, Context context,
			DownloadProgressListener listener) throws IOException {
		// The name comes from the model's link, while the bytes come from url. A link ending in
		// "/seller.apk" is saved as seller.apk, and a link with no "/" is used whole.
		String name = model.getLink().substring(model.getLink().lastIndexOf("/") + 1);
		File file = new File(FileUtil.getSdcardDir("down", false) + File.separator + name);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		InputStream in = null;
		OutputStream out = null;
		try {
			// Any status other than 200 throws before the file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("下载失败: " + conn.getResponseCode());
			}
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[BUFFER_SIZE];
			long total = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				total += len;
				if (listener != null) {
					// The listener gets the running total, not the size of the chunk.
					listener.onDownloadSize(total);
				}
			}
			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			conn.disconnect();
		}
		// Reached only when the whole body was written; any exception skips it, so no name is
		// recorded.
		AppSharedPreference.getInstance().putString("apkname", name);
	}
}
