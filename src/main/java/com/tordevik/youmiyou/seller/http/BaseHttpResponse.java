package com.tordevik.youmiyou.seller.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * One HTTP request with the HttpClient 4 API: the subclass builds it, sends it with handleHttp()
 * and turns the body into its result with setResult().
 */
public abstract class BaseHttpResponse<T> {

	protected String mUrl;
	protected T result;
	private HttpClient mHttpClient;

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	public T getResult() {
		return result;
	}

	public abstract void setResult(String respone) throws Exception;

	public abstract void handleHttp() throws Exception;

	public JSONObject getJson(String respone) throws Exception {
		return new JSONObject(respone);
	}

	/**
	 * A fresh client for every request; a connect timeout surfaces as ConnectTimeoutException.
	 */
	public void setHttpClient() {
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(HttpSetting.HTTP_CONNECTION_TIMEOUT)
				.setSocketTimeout(HttpSetting.HTTP_SO_TIMEOUT).build();
		mHttpClient = HttpClientBuilder.create().setDefaultRequestConfig(config).build();
	}

	public HttpClient getHttpClient() {
		return mHttpClient;
	}

	public String getReponse(HttpResponse response) throws Exception {
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
