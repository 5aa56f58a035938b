/*
 * Wraps a supplied WebView for an Activity: the constructor configures its settings and installs
 * clients that route links by scheme and report progress to optional listeners. open loads a page
 * directly, while Navi fetches HTML itself over HTTP and hands it to the view with a base URL.
 * OnPageFinishedListener later receives the URL last passed to open.
 */
package com.tordevik.youmiyou.seller.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class WebViewUtil {

	private String mUrl;

	private String mCacheUrl;

	private String mCurrentUrl = null;

	private WebView mWebView;

	private Activity mContext;

	class myWebViewClient extends WebViewClient {

		/**
		 * Always returns true, so the WebView never loads the URL on its own; http and https URLs
		 * are loaded explicitly through loadUrl instead.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("shouldOverrideUrlLoading ", url);
			Uri uri = Uri.parse(url);
			if (uri.getScheme().equalsIgnoreCase("xywy")) {
				String[] datas = URLDecoder.decode(url).split("/");
				if (datas.length > 3 && onSubCommentListener != null)
					onSubCommentListener.onSubComment(datas[2], datas[3]);
			}
			else if (!uri.getScheme().equalsIgnoreCase("http") && !uri.getScheme().equalsIgnoreCase("https")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
				try {
					// "xywyresult" links start the handler with request code 0 so the result
					// returns to mContext. A missing handler is only logged.
					if (uri.getScheme().equalsIgnoreCase("xywyresult"))
						mContext.startActivityForResult(intent, 0);
					else
						mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			else {
				mWebView.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			Log.d("loading ", url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("onPageFinished", url);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}

	}

	class myChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int progress) {
			Log.d("webview", "progress " + progress);
			// At 100, the finished listener gets mUrl, which may differ from the page now shown.
			if ( onProgressChangedListener != null)
				onProgressChangedListener.onProgressChanged(progress);
			if (progress >= 100) {
				if ( onPageFinishedListener != null)
					onPageFinishedListener.onPageFinished(view, mUrl);
			}
		}
	}

	/**
	 * The user agent gains the " xywyask" suffix, and JavaScript and DOM storage are turned on.
	 * The application cache is limited to 1024 * 1024 * 8 = 8,388,608 bytes in the private "cache"
	 * directory.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public WebViewUtil(Activity context, WebView webview) {
		this.mContext = context;
		this.mWebView = webview;
		WebSettings setting = mWebView.getSettings();
		String ua = setting.getUserAgentString();
		ua += " xywyask";
		setting.setUserAgentString(ua);
		setting.setJavaScriptEnabled(true);
		setting.setSupportZoom(true);
		setting.setDomStorageEnabled(true);
		setting.setAppCacheMaxSize(1024 * 1024 * 8);
		String appCacheDir = mContext.getDir("cache", Context.MODE_PRIVATE).getPath();
		setting.setAppCachePath(appCacheDir);
		setting.setAllowFileAccess(true);
		setting.setAppCacheEnabled(true);
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.setWebViewClient(new myWebViewClient());
		mWebView.setWebChromeClient(new myChromeClient());
	}

	public void addJavascriptInterface(Object a, String name) {
		mWebView.addJavascriptInterface(a, name);
	}

	/**
	 * The local URL is loaded only when url is exactly the empty string; both values are
	 * remembered.
	 */
	public void open(String url, String local) {
		mUrl = url;
		mCacheUrl = local;
		if ("".equals(url))
			mWebView.loadUrl(local);
		else
			mWebView.loadUrl(url);
	}

	/**
	 * Fetches the page synchronously, with a 60 s connect timeout and a 5 minute read timeout;
	 * only a 200 response is shown.
	 */
	public void Navi(String url) {

		Log.d("response", url + "-");
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
		HttpConnectionParams.setSoTimeout(httpParams, 5 * 60000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpGet httpGet = new HttpGet(url);
		try {

			HttpResponse response = httpClient.execute(httpGet);
			Log.d("response", response.getStatusLine().getStatusCode() + "-");
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity resEntity = response.getEntity();
				BufferedReader reader = null;
				if (resEntity != null && resEntity.getContent() != null)
					reader = new BufferedReader(new InputStreamReader(resEntity.getContent(), "UTF-8"));
				StringBuffer content = new StringBuffer();
				// When the entity or its content is missing, the reader stays null, the loop is
				// skipped and an empty page is loaded.
				while (reader != null) {
					String line = reader.readLine();
					if (line == null) {
						break;
					}
					content.append(line + "\n");
					Log.d("html", line);
				}
				if (resEntity != null) {
					resEntity.consumeContent();
				}
				String html = content.toString();
				Log.d("html", html);
				// The previous Navi URL is passed as the history URL and then replaced, so the
				// first call passes null.
				mWebView.loadDataWithBaseURL(url, html, "text/html", "utf-8", mCurrentUrl);
				mCurrentUrl = url;
				return;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Reached for any status other than 200 and after any exception; it replaces the view's
		// content with a fixed error text.
		mWebView.loadData("出错了", "text/html", "utf-8");
	}

	/**
	 * Reads the stream line by line with the platform default charset and ends every line with
	 * "\n". An IOException stops reading and returns what was read so far.
	 */
	public String convertToString(InputStream inputStream) {
		StringBuffer string = new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		try {
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				string.append(line + "\n");
			}
		}
		catch (IOException e) {
		}
		return string.toString();
	}

	private OnProgressChangedListener onProgressChangedListener;

	private OnPageFinishedListener onPageFinishedListener;
	
	private OnSubCommentListener onSubCommentListener;
	
	public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
		this.onProgressChangedListener = onProgressChangedListener;
	}

	public void setOnPageFinishedListener(OnPageFinishedListener onPageFinishedListener) {
		this.onPageFinishedListener = onPageFinishedListener;
	}

	public interface OnPageFinishedListener {
		public void onPageFinished(WebView wv, String url);
	}

	public interface OnProgressChangedListener {
		public void onProgressChanged(int progress);
	}
	
	public void setOnSubCommentListener(OnSubCommentListener onSubCommentListener) {
		this.onSubCommentListener = onSubCommentListener;
	}
	
	public interface OnSubCommentListener {
		public void onSubComment(String replyTag, String defaultTarget);
	}
	
	
	public class NewsInterface {
		/**
		 * new Handler() binds to the Looper of the constructing thread, so these objects must be
		 * built on a thread that has one.
		 */
		Handler mHandler = new Handler();
		Context mContext;

		public NewsInterface(Context c) {
			mContext = c;
		}

		public void replyComment(String appContent, String name) {
			Log.d(appContent, name);
		}
	}

	public class TabhostInterface {
		Handler mHandler = new Handler();
		Context mContext;

		public TabhostInterface(Context c) {
			mContext = c;
		}

		public void Navigate(String index) {
			mHandler.post(new Runnable() {
				public void run() {
				}
			});
		}
	}
}
