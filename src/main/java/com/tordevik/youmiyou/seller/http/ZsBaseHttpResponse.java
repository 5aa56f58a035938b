/*
 * Base for requests whose subclasses implement handleHttp() and setResult(JSONObject) and keep
 * their parsed value in result.
 */
package com.tordevik.youmiyou.seller.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * One request over HttpURLConnection: the subclass sends it and receives the parsed JSON body.
 */
public abstract class ZsBaseHttpResponse<T> {

	protected String url;
	protected T result;

	public String getUrl() {
		return url;
	}

	/**
	 * Reads the stream to its end and closes it. A body that is not a JSON object throws
	 * JSONException.
	 */
	public JSONObject getResponse(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return new JSONObject(out.toString("UTF-8"));
	}

	public abstract void setResult(JSONObject json) throws Exception;

	public abstract void handleHttp() throws Exception;
}
