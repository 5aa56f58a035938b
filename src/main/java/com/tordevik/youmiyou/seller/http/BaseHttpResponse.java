/*
 * Base for requests made with Apache HttpClient 4. setHttpClient() must run before getHttpClient()
 * returns a client; getReponse() reads a response body as text, and getJson() parses that text
 * into a JSONObject. Subclasses keep the address in mUrl and their parsed value in result. HTTPS
 * connections go through the shared TLS factory, which opens a plain socket, wraps it in the
 * platform's default SSL socket, completes the handshake and checks the host name.
 */
package com.tordevik.youmiyou.seller.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;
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
	 * HTTPS goes through the platform's TLS sockets: Android's own org.apache.http.conn.ssl
	 * classes hide HttpClient's SSLConnectionSocketFactory.
	 */
	public void setHttpClient() {
		// Both timeouts come from HttpSetting and apply to every request made with this client.
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(HttpSetting.HTTP_CONNECTION_TIMEOUT)
				.setSocketTimeout(HttpSetting.HTTP_SO_TIMEOUT).build();
		mHttpClient = HttpClientBuilder.create().setDefaultRequestConfig(config)
				.setSSLSocketFactory(TLS).build();
	}

	private static final LayeredConnectionSocketFactory TLS = new LayeredConnectionSocketFactory() {
		@Override
		public Socket createSocket(HttpContext context) throws IOException {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
				InetSocketAddress local, HttpContext context) throws IOException {
			Socket plain = socket != null ? socket : createSocket(context);
			if (local != null) {
				plain.bind(local);
			}
			plain.connect(remote, timeout);
			return createLayeredSocket(plain, host.getHostName(), remote.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
				throws IOException {
			// The TLS socket is layered on the already connected plain socket. Passing autoClose
			// as true makes closing it close the plain socket too.
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
					.createSocket(socket, target, port, true);
			// The handshake runs here so that the session holds the server's certificate before
			// the host name check.
			ssl.startHandshake();
			// If the certificate does not match the host name, the socket is closed and the
			// connection fails with IOException.
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
				ssl.close();
				throw new IOException("certificate does not match " + target);
			}
			return ssl;
		}
	};

	public HttpClient getHttpClient() {
		return mHttpClient;
	}

	public String getReponse(HttpResponse response) throws Exception {
		// UTF-8 is used when the response declares no charset.
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
