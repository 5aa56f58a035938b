/*
 * Lets the seller withdraw money from their balance to the bank card on file, and opens a result
 * screen once the withdrawal is created. onCreate starts a bank-info request on the shared
 * ThreadPool. mHandler receives the reply on the UI thread, stores it in model and fills the card
 * fields. Pressing withdraw checks the typed amount against model's balance and then submits a
 * CreateWithDrawalsRunnable. A successful reply starts WithDrawDepositResultActivity with the new
 * record id, returns result code 1 and finishes this screen.
 */
package com.tordevik.youmiyou.seller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.model.BankInfoModel;
import com.tordevik.youmiyou.seller.runnable.CreateWithDrawalsRunnable;
import com.tordevik.youmiyou.seller.runnable.GetBankInfoRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.HeaderView;

import org.json.JSONException;
import org.json.JSONObject;

public class WithDrawDepositActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra key for an HTML note shown in desc; the caller supplies it and it is optional.
	 */
	public static final String NOTE = "note";
	private Context mContext;
	private HeaderView headerView;
	private ProgressDialog mProgressDialog;
	private EditText edtWithDrawDeposit;
	private String withDrawDeposit;
	private Button withDraw;
	
	private TextView desc;
	private TextView card;
	private TextView name;
	private TextView deposit;
	private TextView subbranch;
	/**
	 * Stays null until a successful bank-info reply parses, and onClick ignores the withdraw
	 * button while it is null.
	 */
	private BankInfoModel model;
	private String note;
	
	/**
	 * The no-arg Handler binds to the Looper of the thread that builds the activity, so the
	 * runnables' MSG_* codes are handled on the UI thread, where views may be touched.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerMessage.MSG_FAILURE:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext, "请求失败.");
				break;

			case HandlerMessage.MSG_TIMEOUT:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
				break;
			case HandlerMessage.MSG_NO_NETWORK:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
				break;
			case HandlerMessage.MSG_PREPARE:
				// A single dialog is created lazily and reused by every later request, so repeated
				// MSG_PREPARE only re-shows it.
				if (mContext != null) {
					if (mProgressDialog == null) {
						mProgressDialog = new ProgressDialog(mContext);
					}
					mProgressDialog.show();
				}
				break;
			case HandlerMessage.MSG_GET_WITHDRAW_DEPOSIT_SUCCESS:
				dismissProgressDialog();
				break;
			case HandlerMessage.MSG_CREATE_WITHDRAWALS_SUCCESS:
				dismissProgressDialog();
				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					// When isRequestSuccess is false nothing more happens here and the screen
					// stays open.
					if (JsonUtil.isRequestSuccess(mContext,jsonObject)) {
						UtlsTools.showShortToast(mContext, "操作成功");
					    JSONObject obj = null;
						try {
							// If the reply lacks "data", obj stays null, so no result screen
							// opens, but the activity still sets its result and finishes below.
							obj = jsonObject.getJSONObject("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(obj != null){
							Intent intent = new Intent(WithDrawDepositActivity.this,WithDrawDepositResultActivity.class);
							String id = obj.optString("id");
							intent.putExtra(WithDrawDepositResultActivity.ID, id);
							startActivity(intent);
						}
						// Result code 1 lets a caller that used startActivityForResult know a
						// withdrawal was created.
						WithDrawDepositActivity.this.setResult(1);
					    WithDrawDepositActivity.this.finish();
					}
				}
				break;
			case HandlerMessage.MSG_GET_BANKINFO_SUCCESS:
				dismissProgressDialog();
				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if (JsonUtil.isRequestSuccess(mContext,jsonObject)) {
						try {
							// If "data" is missing, model keeps its earlier value (null on first
							// load), so the card views are left unchanged.
							model = BankInfoModel.format(jsonObject.getJSONObject("data"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(model != null){
							card.setText(model.getCard());
							name.setText(model.getUserName());
							deposit.setText(model.getDeposit());
							subbranch.setText(model.getSubbranch());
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_deposit);
		mContext = this;
		headerView = (HeaderView) this.findViewById(R.id.header);
		headerView.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WithDrawDepositActivity.this.finish();
			}
		});

		edtWithDrawDeposit = (EditText) this
				.findViewById(R.id.withdraw_deposit_money);
		withDraw = (Button) this.findViewById(R.id.withdraw);
		desc = (TextView) this.findViewById(R.id.desc);
		card = (TextView) this.findViewById(R.id.card_card);
		name = (TextView) this.findViewById(R.id.card_name);
		deposit = (TextView) this.findViewById(R.id.card_deposit);
		subbranch = (TextView) this.findViewById(R.id.card_subbranch);

		withDraw.setOnClickListener(this);
		
		GetBankInfoRunnable mGetBankInfoRunnable = new GetBankInfoRunnable();
		mGetBankInfoRunnable.setHandler(mHandler);
		ThreadPool.getInstance().runTask(mGetBankInfoRunnable);
		// Read after the request is queued; the note is parsed as HTML only when checkNotNull
		// accepts it, otherwise desc keeps its layout text.
		note = this.getIntent().getStringExtra(NOTE);
		if(CheckUtil.checkNotNull(note)){
			desc.setText(Html.fromHtml(note));
		}
	}

	/**
	 * 关闭进度对话框
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.withdraw:
			// The trimmed input is kept in the withDrawDeposit field.
			withDrawDeposit = UtlsTools.editTrim(edtWithDrawDeposit);
			if (!CheckUtil.checkNotNull(withDrawDeposit)) {
				UtlsTools.showLongToast(mContext, "提现金额不能为空");
				return;
			} else {
				// 银行信息尚未加载成功
				if (model == null) {
					return;
				}
				double amount;
				try {
					amount = Double.parseDouble(withDrawDeposit);
				} catch (NumberFormatException e) {
					// A lone decimal point is no amount.
					UtlsTools.showLongToast(mContext, "提现金额必须大于零");
					return;
				}
				// The balance check runs before the positivity check: with a balance of 100, "150"
				// is rejected as too large, "0" passes this check but fails the next, and "50.5"
				// is submitted.
				double balance = model.getBalance();
				if(amount > balance){
					UtlsTools.showLongToast(mContext, "提现金额不能超过剩余余额");
					return;
				}
				if(amount <= 0.0){
					UtlsTools.showLongToast(mContext, "提现金额必须大于零");
					return;
				}
				// The amount is sent as a double's string form, so an input of "50" goes out as
				// "50.0".
				CreateWithDrawalsRunnable mCreateWithDrawalsRunnable = new CreateWithDrawalsRunnable(amount + "");
				mCreateWithDrawalsRunnable.setHandler(mHandler);
				ThreadPool.getInstance().runTask(mCreateWithDrawalsRunnable);
			}
			break;
		default:
			break;
		}
	}

}
