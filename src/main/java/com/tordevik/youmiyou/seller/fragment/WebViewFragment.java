/*
 * Displays a web page whose title and URL come from the "title" and "url" fragment arguments,
 * under a HeaderView. onCreateView reads the arguments and shows a progress dialog, then initView
 * binds the header and WebView. It also installs a WebViewUtil page-finished listener that closes
 * the dialog, and a WebViewClient that keeps followed links inside the WebView and gives the
 * header a back button. A page is opened only when SystemUtil reports a network connection;
 * otherwise the dialog is closed and a toast is shown. initView depends on the view field, so it
 * must run after the layout is inflated.
 */
package com.tordevik.youmiyou.seller.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.util.SystemUtil;
import com.tordevik.youmiyou.seller.util.WebViewUtil;
import com.tordevik.youmiyou.seller.view.HeaderView;

public class WebViewFragment extends Fragment {

    private WebView mWebView;
    private WebViewUtil mWebViewUtil;
    private HeaderView mHeaderView;
    private String title;

    /**
     * Stays null when the arguments lack a "url" key, and is then passed as is to
     * WebViewUtil.open.
     */
    private String url;

    private Context mContext;

    private ProgressDialog mProgressDialog;
    private View view;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        view = inflater.inflate(R.layout.activity_webview,null);
        Bundle bundle = getArguments();
        // Both values are read only when "url" is present, so a bundle that carries just a title
        // leaves the header untitled.
        if (null != bundle && bundle.containsKey("url")){
            title = bundle.getString("title");
            url = bundle.getString("url");
        }
        // The dialog is shown before loading starts and is closed by the page-finished listener
        // set in initView, or there when offline.
        if(mContext != null){
            if(mProgressDialog == null){
                mProgressDialog = new ProgressDialog(mContext);
            }
            mProgressDialog.show();
        }

        initView();
        return view;
    }

    /**
     * Does nothing when no dialog was created, which happens when getActivity() returned null in
     * onCreateView.
     */
    private void dismissProgressDialog(){
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView(){
        mHeaderView = (HeaderView)view.findViewById(R.id.hv_webview);
        mHeaderView.setTitle(title);
        mHeaderView.setStyle(HeaderView.Style.SLIDING);
        mWebView = (WebView)view.findViewById(R.id.wv_webview);
        mWebViewUtil = new WebViewUtil(getActivity() , mWebView);
        // Closing the dialog on page finish ends the loading state that onCreateView started when
        // it showed the dialog.
        mWebViewUtil.setOnPageFinishedListener(new WebViewUtil.OnPageFinishedListener() {
            @Override
            public void onPageFinished(WebView view, String url) {
                dismissProgressDialog();
            }
        });

        mWebView.setWebViewClient(
                new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(
                            WebView view, String url) {
                        // Only links whose URL contains "dealerspe" retitle the header to the
                        // operating-rules string; other links keep the current title.
                        if(url.contains("dealerspe")){
                            mHeaderView.setTitle(R.string.operating_rules_title);
                        }
                        // Loading the URL here and returning true keeps navigation in this WebView
                        // rather than letting the system hand the link to another app.
                        view.loadUrl(url);
                        mHeaderView.setStyle(HeaderView.Style.BACK);
                        // The listener is replaced on every followed link. When there is history,
                        // it goes back one page and resets the header to the FAQ title and sliding
                        // style; with no history, the tap does nothing.
                        mHeaderView.setBackClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(mWebView.canGoBack()){
                                    mWebView.goBack();
                                    mHeaderView.setTitle(R.string.faq);
                                    mHeaderView.setStyle(HeaderView.Style.SLIDING);
                                }
                            }
                        });
                        return true;
                    }
                }
        );
        boolean isHaveNetwork = SystemUtil.isHaveNetwork(mContext);
        if(isHaveNetwork){
            mWebViewUtil.open(url, "");
            WebSettings webSettings = mWebView.getSettings();
            // LOAD_CACHE_ELSE_NETWORK makes the WebView use a cached copy when one exists, even an
            // expired one, and go to the network only otherwise.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
        }else{
            // When offline no page is loaded, so the progress dialog is closed here and only the
            // toast is shown.
            dismissProgressDialog();
            Toast.makeText(mContext, R.string.net_work_unconnected , Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
