/*
 * Shows the state of one withdrawal whose id arrives as an Intent extra. onCreate binds the views,
 * looks up the four status colours once and queues a detail request on the ThreadPool. mHandler
 * receives the reply on the UI thread, stores it in model and fills the amount, the first date and
 * the status text. The status code then picks notTransfer, cancel or transferred to draw the
 * second step of the timeline. Those three methods read model, so they run only after the handler
 * has set it.
 */
package com.tordevik.youmiyou.seller.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.model.RechargeDetailModel;
import com.tordevik.youmiyou.seller.runnable.GetWithDrawalsDetailRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.HeaderView;

import org.json.JSONException;
import org.json.JSONObject;

public class WithDrawDepositResultActivity extends BaseActivity {
	/**
	 * Key under which WithDrawDepositActivity passes the id from its create-withdrawal reply.
	 */
	public static final String ID ="id";
	private Context mContext;
	private HeaderView headerView;
	private ProgressDialog mProgressDialog;
	
	private TextView status;
	private TextView desc;
	private TextView money;
	private TextView title1;
	private TextView date1;
	private TextView title2;
	private TextView date2;
	private TextView date;
	private TextView text;
	private RechargeDetailModel model;
	
	private ImageView dot1;
	private ImageView dot2;
	private TextView boldLine;
	
	/**
	 * Colour ints resolved in onCreate and applied to the status text and the bold line by the
	 * three state methods.
	 */
	private int green;
	private int orange;
	private int red;
	private int gray;
	private String id;
	
	/**
	 * Bound to the UI thread's Looper, so the detail runnable's replies can update views directly.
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
				if (mContext != null) {
					if (mProgressDialog == null) {
						mProgressDialog = new ProgressDialog(mContext);
					}
					mProgressDialog.show();
				}
				break;
			case HandlerMessage.MSG_GET_WITHDRAWALS_SUCCESS:
				dismissProgressDialog();
				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if (JsonUtil.isRequestSuccess(mContext,jsonObject)) {
						try {
							model = RechargeDetailModel.format(jsonObject.getJSONObject("data"));
						} catch (JSONException e) {
							e.printStackTrace();
							// This break leaves the switch, so a reply without "data" keeps every
							// view in its layout state.
							break;
						}
						date1.setText(model.getAddTime());
					    // The amount string gets the yuan suffix, e.g. "50.0" shows as "50.0元".
					    money.setText(model.getAmount() + "元");
					    status.setText(model.getStatusTxt());
						// A status outside these three codes leaves the second timeline step as
						// the layout draws it.
						if ("10".equals(model.getStatus())) {// 未转帐
							notTransfer();
						}else if("20".equals(model.getStatus())){// 已取消
							cancel();
						}else if("30".equals(model.getStatus())){// 已转帐
							transferred();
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
		setContentView(R.layout.activity_withdraw_deposit_result);
		mContext = this;
		headerView = (HeaderView) this.findViewById(R.id.header);
		headerView.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WithDrawDepositResultActivity.this.finish();
			}
		});

		text = (TextView) this.findViewById(R.id.text);
		date = (TextView) this.findViewById(R.id.date);
		status = (TextView) this.findViewById(R.id.status);
		desc = (TextView) this.findViewById(R.id.desc);
		money = (TextView) this.findViewById(R.id.money);
		dot1 = (ImageView) this.findViewById(R.id.dot1);
		dot2 = (ImageView) this.findViewById(R.id.dot2);
		
		title1 = (TextView) this.findViewById(R.id.title1);
		date1 = (TextView) this.findViewById(R.id.date1);
		title2 = (TextView) this.findViewById(R.id.title2);
		date2 = (TextView) this.findViewById(R.id.date2);
		// Resolved once here rather than on every reply.
		green = this.getResources().getColor(R.color.green);
		orange = this.getResources().getColor(R.color.orange);
		red = this.getResources().getColor(R.color.red);
		gray = this.getResources().getColor(R.color.dot_gray);
		
		boldLine = (TextView) this.findViewById(R.id.bold_line);
		
		id = this.getIntent().getStringExtra(ID);
		
		// The id is passed as received, and the request runs off the UI thread with its result
		// posted to mHandler.
		GetWithDrawalsDetailRunnable mGetWithDrawalsDetailRunnable = new GetWithDrawalsDetailRunnable(id);
		mGetWithDrawalsDetailRunnable.setHandler(mHandler);
		ThreadPool.getInstance().runTask(mGetWithDrawalsDetailRunnable);
	}

	/**
	 * 关闭进度对话框
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Pending state: the second date is hidden, the HTML note is shown, the status turns orange,
	 * and the line and second dot are gray.
	 */
	private void notTransfer(){
		date.setText(model.getAddTime());
		date2.setVisibility(View.GONE);
		text.setVisibility(View.VISIBLE);
		text.setText(Html.fromHtml(model.getNote()));
		status.setTextColor(orange);
	
		boldLine.setBackgroundColor(gray);
		
		dot2.setImageResource(R.drawable.dot_gray);
		title2.setText("财务已转帐");
		
	}
	
	/**
	 * Cancelled state: the note is hidden, date2 is shown without new text being set here, and the
	 * status, line and second dot turn red.
	 */
	private void cancel(){
		date.setText(model.getAddTime());
		date2.setVisibility(View.VISIBLE);
		text.setVisibility(View.GONE);
	    status.setTextColor(red);
	    
	    boldLine.setBackgroundColor(red);
	    
       dot2.setImageResource(R.drawable.dot_red);
		title2.setText("提现失败");
	}
	
	/**
	 * Transferred state: the end time fills both date and date2, the note is shown, and the
	 * status, line and dot turn green.
	 */
	private void transferred(){
		date.setText(model.getEndTime());
		date2.setText(model.getEndTime());
		date2.setVisibility(View.VISIBLE);
		text.setVisibility(View.VISIBLE);
		text.setText(Html.fromHtml(model.getNote()));
	    status.setTextColor(green);
	    
	    boldLine.setBackgroundColor(green);
	    
       dot2.setImageResource(R.drawable.dot_green);
		title2.setText("财务已转帐");
	}
}
