/*
 * Shows a form for a seller's first market settings, fills it from a MarketInfoModel passed as the
 * "model" intent extra, and saves the edited model on a background thread. The header's right
 * button checks the four required fields, copies the inputs into the model and hands it to
 * SaveMarketInfoRunnable through ThreadPool. The runnable reports back through mHandler, which
 * shows or hides the progress dialog, shows toasts, and on a successful save updates the
 * application's DealerInfo and opens MainActivity. The postage and hours check boxes keep their
 * sections visible or hidden and decide whether a fee and hours are saved.
 */
package com.tordevik.youmiyou.seller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.cache.AppSharedPreference;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.dialog.TimePickerDialog;
import com.tordevik.youmiyou.seller.model.CheckInfoModel;
import com.tordevik.youmiyou.seller.model.DealerInfo;
import com.tordevik.youmiyou.seller.model.MarketInfoModel;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.runnable.SaveMarketInfoRunnable;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.HeaderView;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstMarketInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private HeaderView headerView;
	private CheckBox cbTime, cbPostage;
	private TextView postageHint;
	private LinearLayout llBusinessTime, llEachPostage;
	private EditText edtDeliveryRange, edtSendThePrice, edtPostage,
			edtNoPostage, edtRemarkInfo;
	private TextView tvNotHave, tvBusinessHour, tvOpenHour, tvCloseHour;

	/**
	 * Either comes from the intent extra or is created by the save click or the postage check box,
	 * whichever needs it first; the same instance is passed to the save runnable.
	 */
	private MarketInfoModel model;

	private Context mContext;
	private AppSharedPreference preference;
	private ProgressDialog mProgressDialog;

	private String sendThePrice;
	private String postage;
	private String noPostage;
	/**
	 * Set only from the incoming model or by the time picker, so if the hours box is unticked and
	 * no time was picked, null is saved.
	 */
	private String openTime;
	private String closeTime;
	private String remarkInfo;
	private String deliveryRange;
	private TimePickerDialog pickerDialog;

	/**
	 * Created with the no-argument constructor on the UI thread, so results posted by the
	 * background runnable are handled on the main thread, where dialogs and toasts may be touched.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerMessage.MSG_PREPARE:
				if (mContext != null) {
					// The dialog is built once and reused for later requests.
					if (mProgressDialog == null) {
						mProgressDialog = new ProgressDialog(
								FirstMarketInfoActivity.this.mContext);
					}
					mProgressDialog.show();
				}
				break;
			case HandlerMessage.MSG_TIMEOUT:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
				break;
			case HandlerMessage.MSG_NO_NETWORK:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
				break;
			case HandlerMessage.MSG_FAILURE:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext, "请求失败.");
				break;
			case HandlerMessage.MSG_GET_MARKETINFO_SUCCESS:
				dismissProgressDialog();
				JSONObject json = (JSONObject) msg.obj;
				if (JsonUtil.isRequestSuccess(mContext, json)) {
					try {
						MarketInfoModel.format(json.getJSONObject("data"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case HandlerMessage.MSG_SAVE_MARKETINFO_SUCCESS:
				dismissProgressDialog();
				JSONObject saveResult = (JSONObject) msg.obj;
				if (JsonUtil.isRequestSuccess(mContext, saveResult)) {
					try {
						JSONObject jsonData = saveResult.getJSONObject("data");
						// check_info is optional; when present it replaces the check info on the
						// application-wide DealerInfo.
						if (!jsonData.isNull("check_info")) {
							CheckInfoModel checkInfoModel = CheckInfoModel
									.format(jsonData.getJSONObject("check_info"));
							DealerInfo dealerInfo = YoumiyouApplication
									.getDealerInfo();
							dealerInfo.setCheckInfoModel(checkInfoModel);
							YoumiyouApplication.setDealerInfo(dealerInfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Navigation happens only when the response passes JsonUtil.isRequestSuccess;
					// otherwise the form stays open.
					UtlsTools.showLongToast(mContext, "修改成功");
					Intent intent = new Intent();
					intent.setClass(FirstMarketInfoActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Listeners for the two check boxes are attached only after the incoming model has set their
	 * initial state, so those setChecked calls do not run the listeners.
	 */
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_marketing_info);
		mContext = this;

		headerView = (HeaderView) findViewById(R.id.hv_info);
		cbTime = (CheckBox) findViewById(R.id.cb_time);
		cbPostage = (CheckBox) findViewById(R.id.cb_postage);
		postageHint = (TextView) findViewById(R.id.postage_hint);
		llBusinessTime = (LinearLayout) findViewById(R.id.ll_business_time);
		llEachPostage = (LinearLayout) findViewById(R.id.ll_each_postage);
		edtSendThePrice = (EditText) findViewById(R.id.send_the_price);
		edtDeliveryRange = (EditText) findViewById(R.id.delivery_range);
		edtPostage = (EditText) findViewById(R.id.postage);
		edtNoPostage = (EditText) findViewById(R.id.no_postage);
		tvNotHave = (TextView) findViewById(R.id.not_have);
		edtRemarkInfo = (EditText) findViewById(R.id.mark);
		tvBusinessHour = (TextView) findViewById(R.id.business_hour);
		tvOpenHour = (TextView) findViewById(R.id.open_hour);
		tvCloseHour = (TextView) findViewById(R.id.close_hour);

		headerView.setTitle(R.string.marketing_title);
		headerView.setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FirstMarketInfoActivity.this.finish();
			}
		});
		preference = AppSharedPreference.getInstance();
		headerView.setRightText(R.string.finish);
		headerView.setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendThePrice = UtlsTools.editTrim(edtSendThePrice);
				deliveryRange = UtlsTools.editTrim(edtDeliveryRange);
				postage = UtlsTools.editTrim(edtPostage);
				noPostage = UtlsTools.editTrim(edtNoPostage);

				// Fields are checked in order and only the first empty one is reported: with both
				// start price and range empty, only the start price toast appears. The remark is
				// not required.
				if (!CheckUtil.checkNotNull(sendThePrice)) {
					UtlsTools.showLongToast(mContext, "起送价不能为空！");
				} else if (!CheckUtil.checkNotNull(deliveryRange)) {
					UtlsTools.showLongToast(mContext, "送货范围不能为空！");
				} else if (!CheckUtil.checkNotNull(postage)) {
					UtlsTools.showLongToast(mContext, "配送费不能为空！");
				} else if (!CheckUtil.checkNotNull(noPostage)) {
					UtlsTools.showLongToast(mContext, "免配送不能为空！");
				} else {
					// The model is created here only if it came neither from the intent nor from
					// the postage check box.
					if (model == null) {
						model = new MarketInfoModel();
					}
					remarkInfo = UtlsTools.editTrim(edtRemarkInfo);
					model.setSendThePrice(sendThePrice);
					model.setDeliveryRange(deliveryRange);
					// Without a fee the fee is 0, and with the no-hours box ticked no hours are saved.
					model.setPostage(model.isHasDeliveryFee() ? postage : "0");
					model.setExceedMoney(noPostage);
					model.setOpenTime(cbTime.isChecked() ? null : openTime);
					model.setCloseTime(cbTime.isChecked() ? null : closeTime);
					model.setComplete(true);
					model.setInfo(remarkInfo);
					// The runnable keeps a reference to the model and posts its progress and
					// result to mHandler.
					SaveMarketInfoRunnable runnable = new SaveMarketInfoRunnable(model);
					runnable.setHandler(mHandler);
					ThreadPool.getInstance().runTask(runnable);
				}

			}
		});
		tvOpenHour.setOnClickListener(this);
		tvCloseHour.setOnClickListener(this);

		// Without this extra the form starts empty and the model is created later.
		model = (MarketInfoModel) getIntent().getSerializableExtra("model");
		if (model != null) {
			edtSendThePrice.setText(model.getSendThePrice());
			edtDeliveryRange.setText(model.getDeliveryRange());
			edtPostage.setText(model.getPostage());
			edtNoPostage.setText(model.getExceedMoney());
			// A postage above zero means a delivery fee is charged, e.g. "5" ticks the box and
			// shows the fee row, while "0" hides it. Visibility and hasDeliveryFee are set here
			// directly because the check box listener is not attached yet; postageHint is left
			// unchanged.
			if (CheckUtil.checkNotNull(model.getPostage())) {
				if (Double.parseDouble(model.getPostage()) > 0) {
					llEachPostage.setVisibility(View.VISIBLE);
					tvNotHave.setText("有");
					cbPostage.setChecked(true);
					model.setHasDeliveryFee(true);
				} else {
					model.setHasDeliveryFee(false);
					llEachPostage.setVisibility(View.GONE);
					tvNotHave.setText("无");
					cbPostage.setChecked(false);
				}
			}
			// An empty opening time means the model has no business hours, so the no-hours box is
			// ticked and the hours row hidden.
			if (!CheckUtil.checkNotNull(model.getOpenTime())) {
				llBusinessTime.setVisibility(View.GONE);
				cbTime.setChecked(true);
			} else {
				openTime = model.getOpenTime();
				closeTime = model.getCloseTime();
			    llBusinessTime.setVisibility(View.VISIBLE);
			    tvOpenHour.setText(model.getOpenTime());
				tvCloseHour.setText(model.getCloseTime());
				cbTime.setChecked(false);
			}
		}

		cbPostage
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Creates the model if needed so the fee choice is kept before the save
						// click reads isHasDeliveryFee.
						if (model == null) {
							model = new MarketInfoModel();
						}
						model.setHasDeliveryFee(isChecked);
						if (isChecked) {
							llEachPostage.setVisibility(View.VISIBLE);
							tvNotHave.setText("有");
							postageHint.setVisibility(View.VISIBLE);
						} else {
							llEachPostage.setVisibility(View.GONE);
							tvNotHave.setText("无");
							postageHint.setVisibility(View.GONE);
						}
					}
				});

		// Ticking means no business hours; the stored times remain, but the save click sends null
		// for both.
		cbTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					llBusinessTime.setVisibility(View.GONE);
				} else {
					llBusinessTime.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * Guards against a failure message that arrives before any MSG_PREPARE created the dialog.
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void finish() {
		// Every exit, via the back button or after a successful save, returns result code 1 to the
		// caller.
		this.setResult(1);
		super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 时间选择器
	 * 
	 * @param type 1 sets the opening time, any other value the closing time
	 */
	private void showTimePickerDialog(final int type) {
		// A new picker is built on each call, replacing the field, so the listeners below always
		// act on the latest instance.
		pickerDialog = new TimePickerDialog(this);
		pickerDialog.setOnCancelClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.cancel) {
					pickerDialog.dismiss();
				}
			}
		});
		pickerDialog.setOnSubmitClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.submit) {
					// Pads hour and minute to two digits: 9 and 5 give "09:05", 14 and 30 give
					// "14:30".
					String time = (pickerDialog.getCurrentHour() < 10 ? "0"
							+ pickerDialog.getCurrentHour() : ""
							+ pickerDialog.getCurrentHour())
							+ ":"
							+ (pickerDialog.getCurrentMinute() < 10 ? "0"
									+ pickerDialog.getCurrentMinute() : ""
									+ pickerDialog.getCurrentMinute());
					// Writes both the field read by the save click and the visible label.
					if (type == 1) {
						openTime = time;
						tvOpenHour.setText(openTime);
					} else {
						closeTime = time;
						tvCloseHour.setText(closeTime);
					}
					pickerDialog.dismiss();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// The open hour label passes 1 and the close hour label passes 2; the picker treats every
		// value other than 1 as the closing time.
		switch (v.getId()) {
		case R.id.open_hour:
			showTimePickerDialog(1);
			break;
		case R.id.close_hour:
			showTimePickerDialog(2);
			break;
		default:
			break;
		}

	}

}
