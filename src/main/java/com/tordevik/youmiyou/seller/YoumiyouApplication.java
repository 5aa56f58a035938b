/*
 * Holds process-wide state in static fields: the application context, shared image display
 * options, the logged-in dealer, one web socket, and references to the main screen, the order
 * detail screen and the order list fragment, which other code registers and reads back. The
 * Bluetooth print service is built lazily once and then pointed at whichever handler last asked
 * for it. Dealer info is kept in memory and mirrored to DealerInfoCache, while the uid and
 * password live in AppSharedPreference. Each static getter returns null until onCreate has run or
 * its matching setter has been called.
 */
package com.tordevik.youmiyou.seller;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tordevik.youmiyou.seller.activity.MainActivity;
import com.tordevik.youmiyou.seller.activity.OrderDetailActivity;
import com.tordevik.youmiyou.seller.bluetoothprint.BluetoothService;
import com.tordevik.youmiyou.seller.bluetoothprint.MyHandler;
import com.tordevik.youmiyou.seller.cache.AppSharedPreference;
import com.tordevik.youmiyou.seller.cache.DealerInfoCache;
import com.tordevik.youmiyou.seller.fragment.MyOrderFragment;
import com.tordevik.youmiyou.seller.model.DealerInfo;
import com.tordevik.youmiyou.seller.util.ImageUtil;
import com.tordevik.youmiyou.seller.websocket.AppWebSocket;

import org.json.JSONException;

public class YoumiyouApplication extends Application {
	private static Context mContext;

	private static MyHandler myHandler;
	private static AppWebSocket appWebSocket = new AppWebSocket();
	private static DealerInfo mDealerInfo;
	private static MyOrderFragment mOrderFragment;

	private static Intent mServiceIntent = null;
	private static BluetoothService mBluetoothService = null;

	private static MainActivity mainActivity;
	private static OrderDetailActivity orderDetailActivity;

	private static YoumiyouApplication youmuyouApplication;

	public static DisplayImageOptions options,coverOptions;

	@Override
	public void onCreate() {
		// Stored before anything else here; getContext returns null to any caller that runs before
		// this line.
		mContext = getApplicationContext();
		youmuyouApplication = this;
		ImageUtil.initImageLoader();
		// Empty URIs and failed loads both fall back to good_default, and loaded images are cached
		// both in memory and on disc.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.good_default)
				.showImageOnFail(R.drawable.good_default).resetViewBeforeLoading(false)
                .cacheInMemory(true).cacheOnDisc(true)
				.build();
		super.onCreate();
	}

	public static Context getContext() {
		return mContext;
	}

	public static YoumiyouApplication getApplication() {
		return youmuyouApplication;
	}

	/**
	 * Only one BluetoothService exists at a time; each call swaps in the given handler, so service
	 * messages go to the latest caller and the earlier one stops receiving them.
	 */
	public static BluetoothService getBluetoothService(MyHandler _handler) {
		myHandler = _handler;
		if (mBluetoothService == null) {
			mBluetoothService = new BluetoothService(mContext, myHandler);
		} else {
			mBluetoothService.setHandler(myHandler);
		}

		return mBluetoothService;
	}

	/**
	 * Clearing the field after stop means the next getBluetoothService call builds a new service.
	 */
	public static void destoryBluetoothService() {
		if (mBluetoothService != null) {
			mBluetoothService.stop();
			mBluetoothService = null;
		}
	}

	public static void setDealerInfo(DealerInfo dealerInfo) {
		mDealerInfo = dealerInfo;
		DealerInfoCache.setDealerInfo(mDealerInfo);
	}

	/**
	 * On the first read, for example after a process restart, this falls back to DealerInfoCache;
	 * if the cache also gives null, the field stays null and the cache is read again on the next
	 * call.
	 */
	public static DealerInfo getDealerInfo() {
		if (mDealerInfo == null) {
			mDealerInfo = DealerInfoCache.getDealerInfo();
		}
		return mDealerInfo;
	}

	public static MainActivity getMainActivity() {
		return mainActivity;
	}

	public static void setMainActivity(MainActivity mainActivity) {
		YoumiyouApplication.mainActivity = mainActivity;
	}

	public static OrderDetailActivity getOrderDetailActivity() {
		return orderDetailActivity;
	}

	public static void setOrderDetailActivity(OrderDetailActivity orderDetailActivity) {
		YoumiyouApplication.orderDetailActivity = orderDetailActivity;
	}

	public static String getUid() {
		return AppSharedPreference.getInstance().getUid();

	}

	public static AppWebSocket getAppWebSocket() {
		return appWebSocket;
	}

	public static MyOrderFragment getmOrderFragment() {
		return mOrderFragment;
	}

	public static void setmOrderFragment(MyOrderFragment myOrderFragment) {
		YoumiyouApplication.mOrderFragment = myOrderFragment;
	}

	/**
	 * Login is judged only by a non-empty stored password; the uid is not checked.
	 */
	public static boolean isLogin() {
		String password = AppSharedPreference.getInstance().getPassword();
		return password.length() > 0;
	}

	/**
	 * The dealer is written to memory and the cache first, then the uid goes to shared
	 * preferences.
	 */
	public static void saveDealerInfo(DealerInfo dealerInfo, String uid) throws JSONException {
		setDealerInfo(dealerInfo);

		AppSharedPreference appSharedPreference = AppSharedPreference.getInstance();
		appSharedPreference.setUid(uid);
	}

	public static Intent getServiceIntent() {
		return mServiceIntent;
	}

	public static void setServiceIntent(Intent mServiceIntent) {
		YoumiyouApplication.mServiceIntent = mServiceIntent;
	}

}
