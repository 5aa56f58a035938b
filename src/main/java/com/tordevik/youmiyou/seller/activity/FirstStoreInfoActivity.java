/*
 * Lets the seller fill in and submit store details (shop name, owner, mobile, fixed phone,
 * address, coordinates), then go on to the market-info screen. The LoginModel comes from the MODEL
 * extra. Without it, GetUserInfoRunnable fetches it on the thread pool, and mHandler fills the
 * fields through initData when the reply arrives. The header's right button checks the trimmed
 * fields, copies them into the model and sends ModifyStoreInfoRunnable. On success the handler
 * opens FirstMarketInfoActivity and finishes. The location label opens ModifyLocationActivity, and
 * onActivityResult writes the returned coordinates into the model and the coordinate label.
 */
package com.tordevik.youmiyou.seller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.dialog.DealerNoticeDialog;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.model.LoginModel;
import com.tordevik.youmiyou.seller.runnable.GetUserInfoRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.runnable.ModifyStoreInfoRunnable;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.StringUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.HeaderView;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstStoreInfoActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Intent extra key: a LoginModel may arrive under it, and the market-info model is passed on
	 * under it to FirstMarketInfoActivity.
	 */
	public static final String MODEL = "model";

	private EditText mEtStoreName;
	private EditText mEtOwner;
	private EditText mEtPhone;
	private EditText mEtAddress;
	private EditText mEtLinePhone;
	private TextView position;
	private TextView mCoord;

	private Context mContext;
	HeaderView headerView;
	private LoginModel model;
	/**
	 * -1 marks "no coordinate yet"; these values are handed to ModifyLocationActivity and shown in
	 * mCoord.
	 */
	private double latitude = -1;
	private double longitude = -1;

	/**
	 * Trimmed field values, captured each time the next-step button is pressed.
	 */
	private String name;
	private String owner;
	private String phone;
	private String address;
	private String fixedPhone;

	private ProgressDialog mProgressDialog;
	private DealerNoticeDialog mNoticeDialog;

	/**
	 * Created on the main thread with no Looper argument, so it is bound to the main looper;
	 * runnables post progress and results here, and the cases can touch views directly.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// One progress dialog is created lazily and reused for every request; each failure or
			// success case below dismisses it.
			case HandlerMessage.MSG_PREPARE:
				if (mContext != null) {
					if (mProgressDialog == null) {
						mProgressDialog = new ProgressDialog(mContext);
					}
					mProgressDialog.show();
				}
				break;
			case HandlerMessage.MSG_FAILURE:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext,
						"请求失败.");
				break;
			case HandlerMessage.MSG_TIMEOUT:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext,
						"您的网络似乎不太通畅,\n请检查您的网络连接.");
				break;
			case HandlerMessage.MSG_NO_NETWORK:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext,
						"您的网络似乎不太通畅,\n请检查您的网络连接.");
				break;
			case HandlerMessage.MSG_GET_USERINFO_SUCCESS:
				dismissProgressDialog();
				JSONObject json = (JSONObject) msg.obj;
				// Only a response that isRequestSuccess accepts is parsed; its "data" object
				// becomes a new model that replaces the current one and refills the fields.
				if (JsonUtil.isRequestSuccess(mContext, json)) {
					try {
						JSONObject data = json.getJSONObject("data");
						model = LoginModel.format(data);
						initData();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case HandlerMessage.MSG_MODIFY_STOREINFO_SUCCESS:
				dismissProgressDialog();
				// A null payload only closes the dialog and keeps the user on this screen.
				if (msg.obj == null) {
					break;
				}
				JSONObject jsonObject = (JSONObject) msg.obj;
				if (JsonUtil.isRequestSuccess(mContext, jsonObject)) {
					UtlsTools.showLongToast(mContext, "修改成功");
					// model was filled by the submit click before this request was sent, so the
					// market info read here belongs to the object that was just saved.
					Intent intent = new Intent(FirstStoreInfoActivity.this, FirstMarketInfoActivity.class);
					intent.putExtra(MODEL, model.getMarketInfoModel());
					startActivity(intent);
					finish();
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_store_info);
		mContext = this;
		initView();
		Intent intent = getIntent();
		// When the extra is absent the fields stay empty until the user-info fetch returns.
		model = (LoginModel) intent.getSerializableExtra(MODEL);
		if (model != null) {
			initData();
			getResources().getColor(R.color.text_color_gray_light);
		} else {
			GetUserInfoRunnable runnable = new GetUserInfoRunnable();
			runnable.setHandler(mHandler);
			ThreadPool.getInstance().runTask(runnable);
		}
	}

	/**
	 * The model keeps coordinates as strings, which are parsed here; mCoord shows longitude first,
	 * e.g. longitude 120.1 and latitude 30.2 display as "120.1 30.2".
	 */
	private void initData() {
		latitude = Double.parseDouble(model.getLatitude());
		longitude = Double.parseDouble(model.getLongitude());
		mEtStoreName.setText(model.getShopName());
		mEtOwner.setText(model.getUserName());
		mEtPhone.setText(model.getPhone());
		mEtLinePhone.setText(model.getFixedPhone());
		mEtAddress.setText(model.getAddress());
		mCoord.setText(longitude + " " + latitude);
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	private void initView() {
		headerView = (HeaderView) findViewById(R.id.hv_store_info);
		headerView.setTitle(R.string.store_info);
		headerView.hideLeftView();
		headerView.setRightText(R.string.next_step);
		// Fields are checked in the order fixed phone, address, mobile, shop name, owner. The
		// first empty one shows its toast and stops, so the request is sent only when all five
		// pass.
		headerView.setRightClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				fixedPhone = UtlsTools.editTrim(mEtLinePhone);
				address = UtlsTools.editTrim(mEtAddress);
				phone = UtlsTools.editTrim(mEtPhone);
				name = UtlsTools.editTrim(mEtStoreName);
				owner = UtlsTools.editTrim(mEtOwner);
				if (!CheckUtil.checkNotNull(fixedPhone)) {
					UtlsTools.showLongToast(mContext, "备用电话不能为空");
				} else if (!CheckUtil.checkNotNull(address)) {
					UtlsTools.showLongToast(mContext, "商店地址不能为空");
				} else if (!CheckUtil.checkNotNull(phone)) {
					UtlsTools.showLongToast(mContext, "手机号不能为空");
				} else if (!CheckUtil.checkNotNull(name)) {
					UtlsTools.showLongToast(mContext, "商铺名称不能为空");
				} else if (!CheckUtil.checkNotNull(owner)) {
					UtlsTools.showLongToast(mContext, "店主姓名不能为空");
				}else {
					// The fetch may have failed, leaving no model to fill.
					if (model == null) {
						model = new LoginModel();
					}
					model.setFixedPhone(fixedPhone);
					model.setAddress(address);
					model.setPhone(phone);
					model.setShopName(name);
					model.setUserName(owner);
					// The same model instance is sent and later read by the success case in
					// mHandler.
					ModifyStoreInfoRunnable runnable = new ModifyStoreInfoRunnable(
							model, true);
					runnable.setHandler(mHandler);
					ThreadPool.getInstance().runTask(runnable);
				}
			}
		});
		mCoord = (TextView) findViewById(R.id.tv_store_info_coord);
		mEtStoreName = (EditText) findViewById(R.id.tv_store_info_name);
		mEtOwner = (EditText) findViewById(R.id.tv_store_info_owner);
		mEtPhone = (EditText) findViewById(R.id.tv_store_info_tel);
		mEtAddress = (EditText) findViewById(R.id.et_store_info_address);
		mEtLinePhone = (EditText) findViewById(R.id.et_store_info_line_tel);
		// Among the views found here, only the location label gets this activity as its click
		// listener.
		position = (TextView) findViewById(R.id.tv_store_info_local);
		position.setOnClickListener(this);
	}

	private void showNoticeDialog(String content) {

		if (mNoticeDialog == null) {
			mNoticeDialog = new DealerNoticeDialog(this);
		}
		mNoticeDialog.setContent(content);
		mNoticeDialog.show();
	}

	@Override
	public void onClick(View v) {

		// The three notice cases insert the matching field label into the dealer_notice_content
		// template before showing the shared notice dialog.
		switch (v.getId()) {
		case R.id.tv_store_info_name:
			showNoticeDialog(StringUtil.format(getResources().getString(
					R.string.dealer_notice_content), getResources().getString(
					R.string.store_name)));
			break;
		case R.id.tv_store_info_owner:
			showNoticeDialog(StringUtil.format(getResources().getString(
					R.string.dealer_notice_content), getResources().getString(
					R.string.store_owner)));
			break;
		case R.id.tv_store_info_tel:
			showNoticeDialog(StringUtil.format(getResources().getString(
					R.string.dealer_notice_content), getResources().getString(
					R.string.conn_tel)));
			break;
		case R.id.tv_store_info_local:
			Intent intent = new Intent(FirstStoreInfoActivity.this,
					ModifyLocationActivity.class);
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			// 3001 is the request code; onActivityResult switches on the result code, not on this
			// value.
			startActivityForResult(intent, 3001);
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		// Every way this screen closes, including after a successful save, reports result code 1
		// to its caller.
		setResult(1);
		super.finish();
	}

	@Override
	protected void onActivityResult(int req, int resp, Intent data) {
		super.onActivityResult(req, resp, data);
		switch (resp) {
		case ModifyLocationActivity.RESULTCODE:
			latitude = data.getDoubleExtra("latitude", -1);
			longitude = data.getDoubleExtra("longitude", -1);
			// The latitude and longitude fields are overwritten before this check. If -1 comes
			// back, both fields become -1, while the model and the label keep their earlier
			// values.
			if (longitude > 0) {
				if (model == null) {
					model = new LoginModel();
				}
				model.setLatitude(latitude + "");
				model.setLongitude(longitude + "");
				mCoord.setText(longitude + " " + latitude);
			}
			break;

		default:
			break;
		}
	}
}
