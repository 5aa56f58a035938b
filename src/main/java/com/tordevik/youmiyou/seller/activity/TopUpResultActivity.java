/*
 * Shows one recharge record, fetched by the id passed in the intent, as a two-step timeline, and
 * lets the user cancel it or continue paying. onCreate starts GetRechargeDetailRunnable on the
 * ThreadPool, and all results come back to mHandler on the main thread. mHandler fills model and
 * wxModel, then calls one of theTopUp, topUpSuccess or topUpFailure to style the page. The bottom
 * buttons either post CancelRechargeRunnable or choose Alipay or WeChat from payBy and call pay().
 * A successful cancel and most Alipay results request the detail again, so the page redraws from
 * the server's status. model stays null until the first successful detail, so button taps before
 * then do nothing.
 */
package com.tordevik.youmiyou.seller.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.model.AlipayModel;
import com.tordevik.youmiyou.seller.model.RechargeDetailModel;
import com.tordevik.youmiyou.seller.model.WeChatPayParamModel;
import com.tordevik.youmiyou.seller.runnable.CancelRechargeRunnable;
import com.tordevik.youmiyou.seller.runnable.GetRechargeDetailRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.HeaderView;

import org.json.JSONException;
import org.json.JSONObject;

public class TopUpResultActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key read in onCreate to get the recharge id.
	 */
	public static final String ID = "id";
	public static final int RESULTCODE = 1;
	/** 取消充值 */
	private Button cancelPay;
	/** 继续充值 */
	private Button agreeAndContinue;
	/** 底部按钮 */
	private LinearLayout bottom;
	/** 头部标题 */
	private HeaderView headerView;
	/** 充值 */
	private TextView text;
	/** 普通日期 */
	private TextView date;
	/** 状态 */
	private TextView status;
	/** 描述 */
	private TextView desc;
	/** 金额 */
	private TextView money;
	/** 圆点 */
	private ImageView dot1;
	/** 圆点 */
	private ImageView dot2;
	/** title */
	private TextView title1;
	/** 日期 */
	private TextView date1;
	/** title */
	private TextView title2;
	/** 日期 */
	private TextView date2;
	/** 加粗线 */
	private TextView boldLine;
	private ProgressDialog mProgressDialog;
	private Context mContext;
	/** 传过来的充值ID */
	private String id;
	/** model类 */
	private RechargeDetailModel model;
	/** 微信支付参数model类 */
	private WeChatPayParamModel wxModel;
	/**微信*/
	private IWXAPI mWxapi;
	/**是否支付宝支付*/
	private boolean isAlipay;
	/**状态颜色*/
	private int red,green,orange,gray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top_up_result);
		mContext = this;
		cancelPay = (Button) findViewById(R.id.cancel_pay);
		agreeAndContinue = (Button) findViewById(R.id.agree_and_continue);
		bottom = (LinearLayout) findViewById(R.id.bottom);
		headerView = (HeaderView) findViewById(R.id.header);
		headerView.setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		text = (TextView) findViewById(R.id.text);
		date = (TextView) findViewById(R.id.date);
		status = (TextView) findViewById(R.id.status);
		desc = (TextView) findViewById(R.id.desc);
		money = (TextView) findViewById(R.id.money);
		dot1 = (ImageView) findViewById(R.id.dot1);
		dot2 = (ImageView) findViewById(R.id.dot2);
		title1 = (TextView) findViewById(R.id.title1);
		date1 = (TextView) findViewById(R.id.date1);
		title2 = (TextView) findViewById(R.id.title2);
		date2 = (TextView) findViewById(R.id.date2);
		boldLine = (TextView) findViewById(R.id.bold_line);
		red = getResources().getColor(R.color.red);
		green = getResources().getColor(R.color.green);
		orange = getResources().getColor(R.color.orange);
		gray = getResources().getColor(R.color.dot_gray);
		cancelPay.setOnClickListener(this);
		agreeAndContinue.setOnClickListener(this);

		id = getIntent().getStringExtra(ID);

		// The WeChat client is created and registered here so that pay() can check the install and
		// send a PayReq.
		mWxapi = WXAPIFactory.createWXAPI(this, "");
		mWxapi.registerApp("");

		// The detail request runs on the thread pool and reports only through mHandler.
		GetRechargeDetailRunnable runnable = new GetRechargeDetailRunnable(id);
		runnable.setHandler(mHandler);
		ThreadPool.getInstance().runTask(runnable);
	}

	/**
	 * Message codes: 0 starts a request, 5, 6 and 7 are failures, 144 is the detail result, 145
	 * the cancel result and 10 the Alipay result. The failure codes, 144 and 145 close the dialog
	 * that code 0 opened.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 请求开始
			case HandlerMessage.MSG_PREPARE: {
				if (mContext != null) {
					// Created lazily on the first request and reused for every later request of
					// this activity.
					if (mProgressDialog == null) {
						mProgressDialog = new ProgressDialog(mContext);
					}
					mProgressDialog.show();
				}
				break;
			}
			// 请求失败
			case HandlerMessage.MSG_FAILURE: {
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext, "请求失败.");
				break;
			}
			// 访问超时
			case HandlerMessage.MSG_TIMEOUT: {
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext,
						"您的网络似乎不太通畅,\n请检查您的网络连接.");
				break;
			}
			case HandlerMessage.MSG_NO_NETWORK: {
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext,
						"您的网络似乎不太通畅,\n请检查您的网络连接.");
				break;
			}
			// 获取充值详情成功
			case HandlerMessage.MSG_GET_RECHARGE_DETAIL_SUCCESS: {
				dismissProgressDialog();
				// A null object, or a response that fails isRequestSuccess, leaves the page
				// unchanged.
				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if (jsonObject != null
							&& JsonUtil.isRequestSuccess(mContext, jsonObject)) {
						try {
							model = RechargeDetailModel.format(jsonObject
									.getJSONObject("data"));
						} catch (JSONException e) {
							e.printStackTrace();
							// On a parse failure, model keeps its previous value and no view is
							// updated.
							break;
						}
						// 微信参数模型类
						wxModel = model.getMode();
						
						status.setText(model.getStatusTxt());
						date1.setText(model.getAddTime());
						// The top date starts as the add time and is replaced by the end time when
						// one is present; date2 is only shown when an end time exists, and
						// theTopUp hides it again.
						date.setText(model.getAddTime());
						if(CheckUtil.checkNotNull(model.getEndTime())){
							date.setText(model.getEndTime());
							date2.setText(model.getEndTime());
							date2.setVisibility(View.VISIBLE);
						}
						// Any other status value leaves the colours and bottom bar as the layout
						// defines them.
						if ("10".equals(model.getStatus())) {// 充值中
							theTopUp();
						} else if ("30".equals(model.getStatus())) {// 充值成功
							topUpSuccess();
						} else if ("20".equals(model.getStatus())) {// 充值失败
							topUpFailure();
						}

						// For example, an amount of "50" is shown as "+50元".
						money.setText("+" + model.getAmount() + "元");

					}
				}
				break;
			}

			// 取消充值成功
			case HandlerMessage.MSG_CANCEL_RECHARGE_SUCCESS: {
				dismissProgressDialog();
				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if (jsonObject != null
							&& JsonUtil.isRequestSuccess(mContext, jsonObject)) {
						// 取消充值成功之后重新获取详情
						GetRechargeDetailRunnable runnable = new GetRechargeDetailRunnable(
								id);
						runnable.setHandler(mHandler);
						ThreadPool.getInstance().runTask(runnable);
					}
				}
				break;
			}
			// 支付宝支付返回
			case 10:
				// Posted by the background thread in pay(); obj is null when the order string is
				// missing, and then only the dialog is closed.
				dismissProgressDialog();
				if (msg.obj != null) {
					AlipayModel resultObj = new AlipayModel((String) msg.obj);
					String resultStatus = resultObj.getResultStatus();

					// 判断resultStatus 为“9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// 支付成功
						GetRechargeDetailRunnable runnable = new GetRechargeDetailRunnable(
								id);
						runnable.setHandler(mHandler);
						// Re-fetching makes the page show the status the server now records.
						ThreadPool.getInstance().runTask(runnable);
					} else {

						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000”代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							UtlsTools.showShortToast(TopUpResultActivity.this,
									"支付结果确认中");
						} else {
							// 其他值判断为支付失败
							UtlsTools.showShortToast(TopUpResultActivity.this,
									"支付失败");
							// After a failed payment the detail is fetched again, while the
							// pending case above only shows a toast.
							GetRechargeDetailRunnable runnable = new GetRechargeDetailRunnable(
									id);
							runnable.setHandler(mHandler);
							ThreadPool.getInstance().runTask(runnable);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 取消充值
		case R.id.cancel_pay:
			// Cancelling needs a loaded detail that carries an id.
			if (model != null && CheckUtil.checkNotNull(model.getId())) {
				CancelRechargeRunnable runnable = new CancelRechargeRunnable(
						model.getId());
				runnable.setHandler(mHandler);
				ThreadPool.getInstance().runTask(runnable);
			}
			break;
		// 充值
		case R.id.agree_and_continue:
			if (model != null && CheckUtil.checkNotNull(model.getPayBy())) {
				// payBy 1 selects Alipay and 2 selects WeChat. Any other number leaves isAlipay at
				// its previous value, which is false until set, so pay() takes the WeChat path.
				int type=Integer.parseInt(model.getPayBy());
				switch(type){
				//支付宝
				case 1:
				    isAlipay=true;
					break;
				//微信
				case 2:
					isAlipay=false;
					break;
				}
				pay();
			}
			break;
		}

	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 支付
	 */
	private void pay() {
		// 支付宝支付
		if(isAlipay){
			// The Alipay call runs on its own thread, and its result string is handed back to
			// mHandler as message 10.
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					if (CheckUtil.checkNotNull(model.getOrderStr())) {
						PayTask alipay = new PayTask(TopUpResultActivity.this);
						String result = alipay.pay(model.getOrderStr());
						Message msg = new Message();
						msg.what = 10;
						msg.obj = result;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 10;
						msg.obj = null;
						mHandler.sendMessage(msg);
					}
				}
			};
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}else{
			//微信支付
			boolean isInstalled = mWxapi.isWXAppInstalled();
			//判断手机中是否安装了微信
			if (!isInstalled) {
				UtlsTools.showShortToast(mContext,
						"您没有安装微信，不能使用微信支付！");
			} else {
				// 判断微信版本是否支持微信支付
				boolean isPaySupported = mWxapi.getWXAppSupportAPI() >= 570425345;
				if (!isPaySupported) {
					UtlsTools.showShortToast(mContext,
							"您的微信版本太低，不能使用微信支付！");
				} else {
					try {
						// Without wxModel or an app id, nothing is sent and no message is shown.
						if (wxModel != null && CheckUtil.checkNotNull(wxModel.getAppId())) {
							PayReq req = new PayReq();
							req.appId = wxModel.getAppId();
							req.partnerId = wxModel.getPartnerId();
							req.prepayId = wxModel.getPrepayId();
							req.nonceStr = wxModel.getNonceStr();
							// The timestamp is converted to a String because PayReq holds its
							// fields as strings.
							req.timeStamp = String.valueOf(wxModel.getTimeStamp());
							req.packageValue = wxModel.getWxPackage();
							req.sign = wxModel.getSign();
							try{
								//开启微信支付
								mWxapi.sendReq(req);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						UtlsTools.showShortToast(mContext,
								"异常：" + e.getMessage());
		
					}
				}
			}
		}
		
	}
	/**
	 * 充值中
	 */
	private void theTopUp(){
		// While a recharge is in progress, the second step is grey, the end date is hidden and the
		// cancel/continue bar is shown.
		status.setTextColor(orange);
		boldLine.setBackgroundColor(gray);
		dot2.setImageResource(R.drawable.dot_gray);
		title2.setText("充值成功");
		date2.setVisibility(View.GONE);
		bottom.setVisibility(View.VISIBLE);
	}
	/**
	 * 充值成功
	 */
	private void topUpSuccess(){
		// A finished recharge colours the line and dot by its outcome, shows the end date and
		// hides the action bar.
		status.setTextColor(green);
		boldLine.setBackgroundColor(green);
		dot2.setImageResource(R.drawable.dot_green);
		title2.setText("充值成功");
		date2.setVisibility(View.VISIBLE);
		bottom.setVisibility(View.GONE);
	}
	/**
	 * 充值失败
	 */
	private void topUpFailure(){
		status.setTextColor(red);
		boldLine.setBackgroundColor(red);
		dot2.setImageResource(R.drawable.dot_red);
		title2.setText("充值失败");
		date2.setVisibility(View.VISIBLE);
		bottom.setVisibility(View.GONE);
	}
}
