/*
 * Shows one web page whose url and optional title come from the intent extras. initView sets up
 * the header and opens a progress dialog. It then wraps the WebView in WebViewUtil, whose
 * page-finished callback closes the dialog. A WebViewClient keeps link clicks inside the same view
 * and, after the first one, turns the header back button into history navigation. The hardware
 * back key also steps back through page history before falling through to the default behaviour.
 */
package com.tordevik.youmiyou.seller.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.util.SystemUtil;
import com.tordevik.youmiyou.seller.util.WebViewUtil;
import com.tordevik.youmiyou.seller.view.HeaderView;

public class WebViewActivity extends BaseActivity {
	
	private Context mContext;

	private HeaderView mHeaderView; //顶部导航栏
	
	private ProgressDialog mProgressDialog;
	
	private WebView mWebView;
	
	private WebViewUtil mWebViewUtil;
	
	private String title;
	
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		Bundle bundle = getIntent().getExtras();
		// Only the "url" key is required; title may be null, and the header then gets a null
		// title.
		if (bundle != null && bundle.containsKey("url"))
		{
			title = bundle.getString("title");
			url = bundle.getString("url");
		}
		else 
		{
			finish();
		}

		mContext = this;
		initView();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mHeaderView = (HeaderView) findViewById(R.id.hv_webview);
		mHeaderView.setTitle(title);
		mHeaderView.setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The dialog opens before loading and is closed by WebViewUtil's onPageFinished callback, or
		// at once without a network.
		if (mContext != null)
		{
			if (mProgressDialog == null)
			{
				mProgressDialog = new ProgressDialog(mContext);
			}
			mProgressDialog.show();
		}
		
		mWebView = (WebView) findViewById(R.id.wv_webview);
		mWebViewUtil = new WebViewUtil(this, mWebView);
		mWebViewUtil.setOnPageFinishedListener(new WebViewUtil.OnPageFinishedListener() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				dismissProgressDialog();
			}
		});
		// Clicked links load in this WebView, and returning true stops the system from handling
		// them. After the first such link, the header back button no longer finishes the activity:
		// it goes back while history exists and otherwise does nothing.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				view.loadUrl(url);
				// 页面内跳转后，返回键改为网页后退
				mHeaderView.setBackClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mWebView.canGoBack())
						{
							mWebView.goBack();
						}
					}
				});
				return true;
			}
		});
		
		// Without a network nothing is loaded and no settings are applied; a toast is shown and the
		// progress dialog closed.
		if (SystemUtil.isHaveNetwork(this)) 
		{
			mWebViewUtil.open(url, "");
			// No-cache mode makes each load come from the network, and the wide viewport with
			// overview mode fits the page width to the screen.
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //不加载缓存内容
			webSettings.setJavaScriptEnabled(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
		}
		else 
		{
			Toast.makeText(this, R.string.net_work_unconnected, Toast.LENGTH_SHORT).show();
			dismissProgressDialog();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// While there is page history, back steps through it; on the first page the
				// default handling runs, which closes the activity.
				if (mWebView.canGoBack())
				{
					mWebView.goBack();
					return true;
				}
				break;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	private void dismissProgressDialog()
	{
		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
		}
	}
	
}
