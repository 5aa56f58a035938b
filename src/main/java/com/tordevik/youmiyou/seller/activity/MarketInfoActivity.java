/*
 * Lets a seller edit delivery and business-hour settings. The form is filled from a
 * MarketInfoModel passed in the Intent extra "model", and the postage checkbox keeps that model's
 * delivery-fee flag in step. The header's save button validates the trimmed fields, copies them
 * into the model and submits a SaveMarketInfoRunnable to the ThreadPool. That runnable is given
 * mHandler, which shows a shared progress dialog and finishes the screen once the JSON reply
 * counts as success. openTime and closeTime come either from the model or from the time picker,
 * and the business-hour checkbox decides whether save sends them.
 */
package com.tordevik.youmiyou.seller.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.dialog.TimePickerDialog;
import com.tordevik.youmiyou.seller.dialog.YmyNoticeDialog;
import com.tordevik.youmiyou.seller.model.MarketInfoModel;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.runnable.SaveMarketInfoRunnable;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.StringUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.HeaderView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 营销信息界面
 * 
 */
public class MarketInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set to this activity in onCreate; the handler checks it before creating the progress dialog.
	 */
	private Context mContext;
	// 头部
	private HeaderView headerView;
	// 营业时间，主动配送
	private CheckBox cbTime;
	private CheckBox cbPostage;
	// 营业时间，是否主动配送多选布局
	private LinearLayout llBusinessTime;
	private LinearLayout llEachPostage;
	// 起送价
	private EditText edtSendThePrice;;
	// 配送范围
	private EditText edtDeliveryRange;
	// 每次配送费
	private EditText edtPostage;
	// 满多少不配送费
	private EditText edtNoPostage;
	// 备注信息
	private EditText edtRemarkInfo;
	// 是否配送
	private TextView tvNotHave;
	// 营业开启时间
	private TextView tvOpenHour;
	// 营业结束时间
	private TextView tvCloseHour;
	// 是否开启营业时间
	private TextView tvBusinessHour;
	// 起送价
	private String sendThePrice;
	// 配送范围
	private String deliveryRange;
	// 每次配送费
	private String postage;
	// 满XX不配送费
	private String noPostage;
	// 开启营业时间
	private String openTime;
	// 关闭营业时间
	private String closeTime;
	// 备注信息
	private String remarkInfo;
	// 营销信息实体
	private MarketInfoModel model;
	/**
	 * Replaced by a new dialog on every showTimePickerDialog call; the submit and cancel listeners
	 * read this field, so they act on the newest dialog.
	 */
	private TimePickerDialog pickerDialog;
	/**
	 * Created lazily by the MSG_PREPARE case and reused for later requests; dismissProgressDialog
	 * tolerates it still being null.
	 */
	private ProgressDialog mProgressDialog;
	// 每次配送费提示信息
	private TextView postageHint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marketing_info);
		mContext = this;
		headerView = (HeaderView) findViewById(R.id.hv_info);
		cbTime = (CheckBox) findViewById(R.id.cb_time);
		cbPostage = (CheckBox) findViewById(R.id.cb_postage);
		postageHint = (TextView)findViewById(R.id.postage_hint);
		llBusinessTime = (LinearLayout) findViewById(R.id.ll_business_time);
		llEachPostage = (LinearLayout) findViewById(R.id.ll_each_postage);
		edtSendThePrice = (EditText) findViewById(R.id.send_the_price);
		edtDeliveryRange = (EditText) findViewById(R.id.delivery_range);
		edtPostage = (EditText) findViewById(R.id.postage);
		edtNoPostage = (EditText) findViewById(R.id.no_postage);
		edtRemarkInfo = (EditText) findViewById(R.id.mark);
		tvNotHave = (TextView) findViewById(R.id.not_have);
		tvBusinessHour = (TextView) findViewById(R.id.business_hour);
		tvOpenHour = (TextView) findViewById(R.id.open_hour);
		tvCloseHour = (TextView) findViewById(R.id.close_hour);

		headerView.setTitle(R.string.marketing_title);
		headerView.setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showBackNoticeDialog();
			}
		});
		headerView.setRightText(R.string.save);
		headerView.setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取界面数据
				sendThePrice = UtlsTools.editTrim(edtSendThePrice);
				deliveryRange = UtlsTools.editTrim(edtDeliveryRange);
				postage = UtlsTools.editTrim(edtPostage);
				noPostage = UtlsTools.editTrim(edtNoPostage);
				remarkInfo = UtlsTools.editTrim(edtRemarkInfo);
				// 检查信息是否完整
				if (!CheckUtil.checkNotNull(sendThePrice)) {
					UtlsTools.showLongToast(mContext, "起送价不能为空！");
				} else {
					// 初始化数据对象
					if(model == null){
						// Created here when no model came in the Intent and the postage checkbox
						// was never toggled, so isHasDeliveryFee below reads whatever the new
						// object starts with.
						model = new MarketInfoModel();
					}
					// Checks run in order and stop at the first failure with a toast: price, then
					// range, then postage only when the model's delivery-fee flag is set, then the
					// free-delivery threshold; no model field is written unless all pass.
					if (!CheckUtil.checkNotNull(deliveryRange)) {
						UtlsTools.showLongToast(mContext, "送货范围不能为空！");
					} else if(model.isHasDeliveryFee() && !CheckUtil.checkNotNull(postage)){
						UtlsTools.showLongToast(mContext, "配送费不能为空！");
					}else if(!CheckUtil.checkNotNull(noPostage)){
						UtlsTools.showLongToast(mContext, "免配送不能为空！");
					}else{
						// 起送价
						model.setSendThePrice(sendThePrice);
						// 配送范围
						model.setDeliveryRange(deliveryRange);
						// 配送费，不配送时为0
						model.setPostage(model.isHasDeliveryFee() ? postage : "0");
						// 满XX免配送费
						model.setExceedMoney(noPostage);
						// 营业开始时间，不设营业时间时为空
						model.setOpenTime(cbTime.isChecked() ? null : openTime);
						// 营业结束时间
						model.setCloseTime(cbTime.isChecked() ? null : closeTime);
						// 备注信息
						model.setInfo(remarkInfo);
						// 提交保存
						SaveMarketInfoRunnable runnable = new SaveMarketInfoRunnable(model);
						// mHandler receives the runnable's messages; its save-success case closes
						// the progress dialog and may finish the activity.
						runnable.setHandler(mHandler);
						ThreadPool.getInstance().runTask(runnable);
					}
				}
			}
		});
		tvOpenHour.setOnClickListener(this);
		tvCloseHour.setOnClickListener(this);
		// 获取营销信息界面对象
		model = (MarketInfoModel) this.getIntent().getSerializableExtra("model");
		// This block runs before the two checkbox listeners are attached below, so the setChecked
		// calls here do not trigger them; in particular postageHint keeps its layout visibility
		// when a stored fee is loaded.
		if(model!=null){
			// 起送价
			edtSendThePrice.setText(model.getSendThePrice());
			// 配送范围
			edtDeliveryRange.setText(model.getDeliveryRange());
			// 配送费
			edtPostage.setText(model.getPostage());
			// 免配送
			edtNoPostage.setText(model.getExceedMoney());
			// 备注信息
			edtRemarkInfo.setText(model.getInfo());
			// The fee flag is derived from the stored postage rather than taken from the model.
			// For example, "5" sets the flag, checks the box and shows the fee row, while "0" or
			// "0.00" clears all three. An empty postage skips this and leaves the flag as the
			// model carried it. Postage must be numeric, since Double.parseDouble throws
			// NumberFormatException otherwise.
			if(CheckUtil.checkNotNull(model.getPostage())){
				if(Double.parseDouble(model.getPostage()) > 0){
					llEachPostage.setVisibility(View.VISIBLE);
					tvNotHave.setText("有");
					cbPostage.setChecked(true);
					model.setHasDeliveryFee(true);
				}else{
					model.setHasDeliveryFee(false);
					llEachPostage.setVisibility(View.GONE);
					tvNotHave.setText("无");
					cbPostage.setChecked(false);
				}
			}
			// An empty open time means no business hours are set, so the box is checked and the
			// rows hidden. Otherwise both times are copied into openTime and closeTime, so a save
			// without touching the picker resends them.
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
		cbPostage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The model may still be null when the screen opened without one; creating it here
				// keeps the flag that the save checks read.
				if(model == null){
					model = new MarketInfoModel();
				}
				model.setHasDeliveryFee(isChecked);
				if (isChecked) {
					postageHint.setVisibility(View.VISIBLE);
					llEachPostage.setVisibility(View.VISIBLE);
					tvNotHave.setText("有");
				} else {
					postageHint.setVisibility(View.GONE);
					llEachPostage.setVisibility(View.GONE);
					tvNotHave.setText("无");
				}
			}
		});
		cbTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only visibility changes here. openTime and closeTime keep their values; save
				// leaves them out while the box is checked.
				if (isChecked) {
					llBusinessTime.setVisibility(View.GONE);
				} else {
					llBusinessTime.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	/**
	 * Back is consumed by returning true, so the default handling does not finish the activity;
	 * this route out goes through the notice dialog instead.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showBackNoticeDialog();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 显示提醒框
	 */
	private void showBackNoticeDialog() {
		// Builds a two-button dialog: the first button (give up) dismisses it and finishes the
		// activity, the second (continue editing) only dismisses it.
		final YmyNoticeDialog noticeDialog = new YmyNoticeDialog(this);
		String tip = StringUtil.format(getResources().getString(R.string.is_give_up_the_modify_of), "营业信息");
		noticeDialog.setContent(tip);
		noticeDialog.setDialogSingleBt(false, getResources().getString(R.string.give_up),
				getResources().getString(R.string.continue_edit));
		noticeDialog.setOnFirstClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noticeDialog.dismiss();
				finish();
			}
		});
		noticeDialog.setOnSecondClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noticeDialog.dismiss();
			}
		});
	}
	
	/**
	 * 移除对话框
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Created on the main thread while the activity is constructed, so every case may touch views
	 * and dialogs directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 开启线程
			case HandlerMessage.MSG_PREPARE:
				if (mContext != null) {
					if (mProgressDialog == null) {
						mProgressDialog = new ProgressDialog(mContext);
					}
					mProgressDialog.show();
				}
				break;
			// 修改营销信息
			case HandlerMessage.MSG_SAVE_MARKETINFO_SUCCESS:
				// The progress dialog is closed first on every save reply; only a reply that
				// JsonUtil.isRequestSuccess accepts shows the toast and finishes, otherwise the
				// user stays on the form.
				dismissProgressDialog();
				JSONObject json = (JSONObject) msg.obj;
				if (JsonUtil.isRequestSuccess(mContext, json)) {
					UtlsTools.showLongToast(mContext, "修改成功");
					finish();
				}
				break;
			// 获取营销信息
			case HandlerMessage.MSG_GET_MARKETINFO_SUCCESS:
				dismissProgressDialog();
				json = (JSONObject) msg.obj;
				if (JsonUtil.isRequestSuccess(mContext, json)) {
					try {
						MarketInfoModel.format(json.getJSONObject("data"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			// Timeout and no-network show the same message; a plain failure shows a shorter one.
			case HandlerMessage.MSG_TIMEOUT:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
				break;
			case HandlerMessage.MSG_FAILURE:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext, "请求失败.");
				break;
			case HandlerMessage.MSG_NO_NETWORK:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void finish() {
		// Every exit, whether give-up, save success or any other finish call, reports result code
		// 1, so the code alone does not tell the caller whether anything was saved.
		setResult(1);
		super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 显示时间选择对话框
	 * @param type 1:开业时间，2：休业时间
	 */
	private void showTimePickerDialog(final int type) {
		// A fresh dialog is built per call, and type is captured by the submit listener: 1 writes
		// openTime, any other value writes closeTime.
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
					// Hour and minute are zero-padded to two digits: hour 9 and minute 5 give
					// "09:05", hour 14 and minute 30 give "14:30".
					String time = ((pickerDialog.getCurrentHour() < 10) ? 
							("0" + pickerDialog.getCurrentHour()) : pickerDialog.getCurrentHour()) + ":" + 
									((pickerDialog.getCurrentMinute() < 10) ? ("0" + pickerDialog.getCurrentMinute()) : pickerDialog.getCurrentMinute());
					if(type == 1){
						openTime = time;
						tvOpenHour.setText(openTime);
					}else{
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
		// Only the two time labels are registered with this listener in onCreate; open_hour asks
		// for type 1 and close_hour for type 2.
		switch (v.getId()) {
		// 营业开启时间
		case R.id.open_hour:
			showTimePickerDialog(1);
			break;
		// 营业结束时间
		case R.id.close_hour:
			showTimePickerDialog(2);
			
			break;

		default:
			break;
		}
		
	}

}
