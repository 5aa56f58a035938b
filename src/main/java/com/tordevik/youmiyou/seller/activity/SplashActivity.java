/*
 * Entry screen that decides which screen comes next. When started with extras from a notification,
 * it either marks an order-detail jump (from_flag 1) or fetches a promotion by id, then routes
 * according to whether MainActivity is already alive. Without extras it tries auto-login on a new
 * thread with the stored credentials, or, if none are stored, posts message 22 about two seconds
 * later to go to login. Network replies and that delayed message all reach mHandler, which opens
 * the next screen and finishes this one.
 */
package com.tordevik.youmiyou.seller.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.cache.AppSharedPreference;
import com.tordevik.youmiyou.seller.http.RequestHandler;
import com.tordevik.youmiyou.seller.model.CheckInfoModel;
import com.tordevik.youmiyou.seller.model.DealerInfo;
import com.tordevik.youmiyou.seller.model.LoginModel;
import com.tordevik.youmiyou.seller.model.MsgItemModel;
import com.tordevik.youmiyou.seller.runnable.GetNotificationPromotionRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.runnable.LoginRunnable;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	
	private List<ImageView> imageViews;
	private ViewPager mViewPager;
	private Timer mTimer;
	private Context mContext;
	/**
	 * Set only when the extras carry from_flag equal to 1; it chooses order detail over the home
	 * or store-info route.
	 */
	public boolean mIsNotify = false;//是否是通知进入此页面
	/**
	 * Launch extras, forwarded to MainActivity, OrderDetailActivity and PromotionContentActivity.
	 */
	private Bundle mBundle = null;
	private ImageView mIvSplash;
	private AppSharedPreference preference;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initView();
		initData();
		mContext = this;
		mBundle = getIntent().getExtras();
		if (mBundle != null) {
			if (mBundle.containsKey("from_flag")) {
				int flag = mBundle.getInt("from_flag");
				if (flag == 1) {
					mIsNotify = true;
				}
			}else if (mBundle.containsKey("id")){
				int id = mBundle.getInt("id");
				GetNotificationPromotionRunnable runnable = new GetNotificationPromotionRunnable(id+"");
				runnable.setHandler(mHandler);
				ThreadPool.getInstance().runTask(runnable);
			}
			// A live MainActivity means the app is already running: a notification opens order
			// detail, and otherwise the splash simply closes.
			MainActivity mainActivity = YoumiyouApplication.getMainActivity();
			if(mainActivity != null){
				if(mIsNotify){
					jumpToOrderDetailPage();
					quitActivity();
				}else{
					quitActivity();
				}
			}else{
				// With no MainActivity, the home page is started and receives the launch extras.
				jumpToHomePage();
			}
		} else{
			// Normal launch without extras: the single splash image is shown and the pager is
			// hidden.
			startTimerTask();
			mViewPager.setVisibility(View.GONE);
			mIvSplash.setVisibility(View.VISIBLE);
		}
		
		preference = AppSharedPreference.getInstance();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void startTimerTask(){
		finishSplash();
	}
	
	private void initView() {
		mIvSplash = (ImageView) findViewById(R.id.iv_splash);
        mViewPager = (ViewPager) findViewById(R.id.vp_splash);
	}

	private void initData() {
		imageViews = new ArrayList<ImageView>();
        ImageView imageView1 = new ImageView(this);
        imageView1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView1.setImageResource(R.drawable.splash_01);
        imageViews.add(imageView1);

        ImageView imageView2 = new ImageView(this);
        imageView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView2.setImageResource(R.drawable.splash_02);
        imageViews.add(imageView2);

        ImageView imageView3 = new ImageView(this);
        imageView3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView3.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView3.setImageResource(R.drawable.splash_03);
        imageViews.add(imageView3);
        
        // Only the third page's image reacts to taps; it marks the first run as done and goes to
        // login.
        imageView3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AppSharedPreference.getInstance().setIsNotFirstTime();
				Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				
			}});
	}

	long oldmillis;
	//自动登录
	private void finishSplash() {
		LoginModel mLoginModel = new LoginModel();
		AppSharedPreference preference = AppSharedPreference.getInstance();
		String userName = preference.getUserName();
		String password = preference.getPassword();
		oldmillis = System.currentTimeMillis();
		// Auto-login needs both a stored user name and a stored password.
		if((userName.length() > 0) && ( password.length() >0 )){
			mLoginModel.setUserName(userName);
			mLoginModel.setPassword(password);
			LoginRunnable loginRunnable = new LoginRunnable(mLoginModel, true);
			loginRunnable.setHandler(mHandler);
			// Runs on its own thread rather than the pool; the outcome comes back through
			// mHandler.
			new Thread(loginRunnable).start();
		}else { 
			long newmillis = System.currentTimeMillis();
			// oldmillis was set just above, so useTime is near zero; for example, a useTime of 3
			// ms gives a 1997 ms delay before message 22.
			long useTime = (int) (newmillis - oldmillis);
			long waitTime = 2000-useTime;
			if (waitTime>0)
				mHandler.sendEmptyMessageDelayed(22, waitTime);
			else {
				mHandler.sendEmptyMessage(22);
			}
		}
	}
	
	private void quitActivity() {
		finish();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 提示正在加载
			case HandlerMessage.MSG_PREPARE:
				break;
			case HandlerMessage.MSG_FAILURE:
				UtlsTools.showShortToast(mContext, "请求失败.");
				// A failed auto-login goes on to the login screen; a screen already closed stays closed.
				if (!isFinishing()) jumpToLoginPage();
				break;
			case HandlerMessage.MSG_TIMEOUT:
			case HandlerMessage.MSG_NO_NETWORK:
				UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
				if (!isFinishing()) jumpToLoginPage();
				break;
			case HandlerMessage.MSG_LOGIN_SUCCESS:
				try {
					JSONObject json = (JSONObject) msg.obj; 
					// When errnum is absent no screen is opened here, but the activity still
					// finishes below.
					if (!json.isNull("errnum")) {
						int errorCode = json.getInt("errnum"); 
						if (errorCode==0) {
							JSONObject data = json.getJSONObject("data");
							JSONObject dealer = data.getJSONObject("dealer");
							String uid = data.getString("signed_uid");
							DealerInfo dealerInfo = new DealerInfo(dealer);
							// Dealer info and the signed uid are saved before routing so the next
							// screens can read them.
							YoumiyouApplication.saveDealerInfo(dealerInfo, uid);
							if(mIsNotify){
								jumpToOrderDetailPage();
							}else {
								if (dealerInfo!=null && dealerInfo.getCheckInfoModel()!=null) {
									CheckInfoModel checkInfoModel = dealerInfo.getCheckInfoModel();
									// A set check flag sends the dealer to FirstStoreInfoActivity
									// instead of the home page.
									if(checkInfoModel.isFlag()){
										Intent intent = new Intent(SplashActivity.this, FirstStoreInfoActivity.class);
										startActivity(intent);
									}else{
										jumpToHomePage();
									}
								}else{
									jumpToHomePage();
								}
							}
						}else{
							String errmsg = "";
							if(!json.isNull("errmsg")){
								errmsg = json.getString("errmsg");
							}
							Toast.makeText(getApplicationContext(), errmsg, Toast.LENGTH_SHORT).show();
							jumpToLoginPage();
						}
					}
				} catch (Exception e) {
					// Any failure while reading the reply, such as a missing key or a null reply,
					// falls back to the login page.
					e.printStackTrace();
					jumpToLoginPage();
				}
				// Finishes on every branch; the jump methods call finish themselves too.
				quitActivity();
				break;
			// 22 is the message posted by finishSplash when no credentials are stored.
			case 22:	
				jumpToLoginPage();
				quitActivity();
				break;
			case HandlerMessage.MSG_GET_NOTIFICATION_PROMOTION_SUCCESS:
				if (msg.obj != null) {
					JSONObject json = (JSONObject) msg.obj;
					if (JsonUtil.isRequestSuccess(mContext, json)) {
						try {
							MsgItemModel model = MsgItemModel.format(json
									.getJSONObject("data").getJSONObject("event"));
							// Types 0 and 1 open the event URL in a web view, type 2 opens the
							// promotion with the launch extras, and other types open nothing.
							switch (model.getType())
							{
							case 0:
							case 1:
								Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
								intent.putExtra("url",model.getUrl());
								intent.putExtra("title",getResources().getString(R.string.message_notice ));
								SplashActivity.this.startActivity(intent);
								break;
							case 2:
								Intent promotionIntent = new Intent(SplashActivity.this,PromotionContentActivity.class);  
								promotionIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								promotionIntent.putExtras(mBundle);
								SplashActivity.this.startActivity(promotionIntent);
								break;
							default:
								break;
							}
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} 
					}
				}
				// The splash finishes after a promotion reply even when it failed or could not be
				// parsed.
				quitActivity();
				break;
			default:
				// Any other message code is passed to RequestHandler and then leads to login.
				RequestHandler.handleMessage(SplashActivity.this, msg);
				jumpToLoginPage();
				quitActivity();
				break;
			}
		}
	};
	

    public void jumpToHomePage() {
    	Intent intent = new Intent(this, MainActivity.class);
    	if(mBundle != null){
			intent.putExtras(mBundle);
		}
		startActivity(intent);
		finish();
	}
    
    public void jumpToOrderDetailPage(){
    	// Reached only when mIsNotify is true, which is set only when mBundle is non-null, so the
    	// forwarded extras exist.
    	Intent intent = new Intent(YoumiyouApplication.getContext(), OrderDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtras(mBundle);
    	startActivity(intent);
    	finish();
    }
    
    private void jumpToLoginPage() {
		// 跳转
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Pages over imageViews; instantiateItem adds the page's view to the container and returns it
	 * as the page key, which isViewFromObject matches by identity.
	 */
	private class SplashAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(imageViews.get(position));
			return imageViews.get(position);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
