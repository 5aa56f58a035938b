package com.tordevik.youmiyou.seller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.dialog.YmyNoticeDialog;
import com.tordevik.youmiyou.seller.listener.RefusedReasonTextWatcher;
import com.tordevik.youmiyou.seller.model.ProductModel;
import com.tordevik.youmiyou.seller.runnable.CreateDeliveryTaskRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.runnable.RejectOrderRunnable;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.StringUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.HeaderView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 拒单理由
 *
 */
public class RefusedReasonActivity extends BaseActivity implements View.OnClickListener {

	private HeaderView headerView;
	private LinearLayout bottom;
	private TextView submit;
	public EditText edtReason;
	private LinearLayout tooFar;
	private LinearLayout tooBusy;
	private LinearLayout stock;
	private LinearLayout otherReason;
	public TextView warningReasonHint;// 原因字符限制提醒
	private ScrollView scrollView;
	private LinearLayout stockContent;
	private LinearLayout stockList;

	private CheckBox cbTooFar;// 太远了
	private CheckBox cbTooBusy;// 太忙了
	private CheckBox cbStock;// 缺货
	private CheckBox cbOtherReason;// 其它

	public String moreThanWordHint;

	private int fontSmall;
	private int lightGrey;
	private int lineGrey;
	private int middlePadding;
	
	private Context mContext;

	public static final String PRODUCTS = "products";
	private ArrayList<ProductModel> products = new ArrayList<ProductModel>();

	private boolean isShowDadaDialog;

	String goods = "";

	private int mOrderId;
	private double todayLossTotal;

	private TextView tvRefusedMoneyHint;
	
	public static final String ISSHOWDADADIALOG = "isShowDadaDialog";
	public static final String TODAYLOSSTOTAL = "todayLossTotal";
	public static final int REFUSEDSUCCESSCODE = 3;

	private String reason;
	private String dadaHint;
	
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refused_reason);
		mContext=this;
		headerView = (HeaderView) findViewById(R.id.header);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		bottom = (LinearLayout) findViewById(R.id.bottom);
		submit = (TextView) findViewById(R.id.submit);
		tvRefusedMoneyHint = (TextView) findViewById(R.id.refused_money_hint);
		edtReason = (EditText) findViewById(R.id.reason);
		tooFar = (LinearLayout) findViewById(R.id.too_far);
		tooBusy = (LinearLayout) findViewById(R.id.too_busy);
		stock = (LinearLayout) findViewById(R.id.stock);
		stockContent = (LinearLayout) findViewById(R.id.stock_content);
		stockList = (LinearLayout) findViewById(R.id.stock_list);
		otherReason = (LinearLayout) findViewById(R.id.other_reason);
		warningReasonHint = (TextView) findViewById(R.id.warning_reason_hint);
		cbTooFar = (CheckBox) findViewById(R.id.cb_too_far);
		cbTooBusy = (CheckBox) findViewById(R.id.cb_too_busy);
		cbStock = (CheckBox) findViewById(R.id.cb_stock);
		cbOtherReason = (CheckBox) findViewById(R.id.cb_other_reason);

		headerView.setStyle(HeaderView.Style.BACK);
		headerView.setRightText(R.string.submit);

		moreThanWordHint = getResources().getString(R.string.more_than_word_warning_hint);
		// 原因字数监听
		edtReason.addTextChangedListener(new RefusedReasonTextWatcher(this));

		fontSmall = (int) getResources().getDimension(R.dimen.font_size_middle);
		lightGrey = getResources().getColor(R.color.text_color_gray_light);
		lineGrey = getResources().getColor(R.color.divider);
		middlePadding = (int) getResources().getDimension(R.dimen.light_middle_padding);

		// 初始化商品列表
		@SuppressWarnings("unused")
		ArrayList<CharSequence> mContents = getIntent().getCharSequenceArrayListExtra("products");
		products = (ArrayList<ProductModel>) getIntent().getSerializableExtra(PRODUCTS);
		isShowDadaDialog = getIntent().getBooleanExtra(ISSHOWDADADIALOG, false);
		// A missing order_id defaults to 0, and that value is what gets sent with the reject and
		// delivery requests.
		mOrderId = getIntent().getIntExtra("order_id", 0);
		todayLossTotal = getIntent().getDoubleExtra(TODAYLOSSTOTAL, 0);
		// The accumulated loss (0 when the extra is absent) is formatted and highlighted between
		// grey text spans.
		tvRefusedMoneyHint.setText(Html
				.fromHtml("<html><font color=\"#999999\">老板，因为拒单您已经累计损失</font><font color=\"#ffce00\">"
						+ StringUtil.formatDoubleToSimpleString(todayLossTotal)
						+ "</font><font color=\"#999999\">元了，再不送就赔了~</font></html>"));

		dadaHint = getResources().getString(R.string.dada_hint);

		tooFar.setOnClickListener(this);
		tooBusy.setOnClickListener(this);
		stock.setOnClickListener(this);
		otherReason.setOnClickListener(this);
		submit.setOnClickListener(this);

		addStockList();
	}

	/**
	 * 重置所有check状态
	 */
	private void resetStatus() {
		cbTooFar.setChecked(false);
		cbStock.setChecked(false);
		cbOtherReason.setChecked(false);
		cbTooBusy.setChecked(false);
	}

	/**
	 * 生成缺货list
	 */
	private void addStockList() {
		stockList.removeAllViews();
		if (products == null || products.size() <= 0) {
			return;
		}
		int size = products.size();
		for (int i = 0; i < size; i++) {
			ProductModel product = products.get(i);
			LinearLayout lineLayout = new LinearLayout(mContext);
			lineLayout.setOrientation(LinearLayout.HORIZONTAL);
			lineLayout.setGravity(Gravity.CENTER_VERTICAL);

			TextView title = new TextView(mContext);
			title.setTextColor(lightGrey);
			title.setText(product.getName());
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSmall);
			// Weight 1 lets the title take the width left over after the checkbox.
			LayoutParams titleLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
			lineLayout.addView(title, titleLP);

			CheckBox checkBox = new CheckBox(mContext, null, R.style.RadioButtonStyle);
			checkBox.setButtonDrawable(R.drawable.radio_selector);
			LayoutParams checkBoxLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			checkBoxLP.setMargins(middlePadding, middlePadding, 0, middlePadding);
			lineLayout.addView(checkBox, checkBoxLP);

			stockList.addView(lineLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			TextView hLine = new TextView(mContext);
			hLine.setBackgroundColor(lineGrey);

			// The tag holds the product index as a string, parsed back on click. The checked state
			// lives in ProductModel, and the checkbox only mirrors it.
			lineLayout.setTag(i + "");
			lineLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = Integer.parseInt(v.getTag() + "");
					products.get(pos).setChecked(!products.get(pos).isChecked());
					refreshStockView(pos, products.get(pos).isChecked());
				}
			});

			// Each row is followed by a 2px divider, which gives the row/divider pairing that
			// refreshStockView relies on.
			stockList.addView(hLine, new LayoutParams(LayoutParams.MATCH_PARENT, 2));
		}
	}

	private void refreshStockView(int pos, boolean checked) {
		int size = products.size();
		for (int i = 0; i < size; i++) {
			// each product row is followed by a divider view
			LinearLayout lineLayout = (LinearLayout) stockList.getChildAt(i * 2);
			CheckBox checkBox = (CheckBox) lineLayout.getChildAt(1);
			if (pos == i) {
				checkBox.setChecked(checked);
			}
		}

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.too_far:
			resetStatus();
			cbTooFar.setChecked(true);
			stockContent.setVisibility(View.GONE);
			edtReason.setVisibility(View.GONE);
			warningReasonHint.setVisibility(View.GONE);
			break;
		case R.id.stock:
			resetStatus();
			cbStock.setChecked(true);
			stockContent.setVisibility(View.VISIBLE);
			edtReason.setVisibility(View.GONE);
			warningReasonHint.setVisibility(View.GONE);
			break;
		case R.id.too_busy:
			resetStatus();
			stockContent.setVisibility(View.GONE);
			edtReason.setVisibility(View.GONE);
			warningReasonHint.setVisibility(View.GONE);
			cbTooBusy.setChecked(true);
			break;
		case R.id.other_reason:
			resetStatus();
			stockContent.setVisibility(View.GONE);
			edtReason.setVisibility(View.VISIBLE);
			cbOtherReason.setChecked(true);
			break;
		case R.id.submit:
			// The row clicks call resetStatus first, so at most one reason box is checked and only
			// one branch below sends a request. With none checked, submit does nothing.
			if (cbOtherReason.isChecked()) {
				reason = UtlsTools.editTrim(edtReason);
				if (!CheckUtil.checkNotNull(reason)) {
					UtlsTools.showShortToast(mContext, "原因不能为空");
					// An empty trimmed reason leaves the switch without sending anything.
					break;
				}
				// goods is cleared in every non-stock branch, so product ids are sent only with
				// the stock reason.
				goods = "";
				rejectOrder();
			}

			if (cbStock.isChecked()) {
				reason ="商品缺货";
				goods = "";
				for (int i = 0; i < products.size(); i++) {
					if (products.get(i).isChecked()) {
						if(CheckUtil.checkNotNull(goods)){
							// goods becomes the checked product ids joined by commas in list
							// order; with ids 12 and 15 checked it is "12,15".
							goods = goods + "," + products.get(i).getId() + "";
						}else{
							goods = products.get(i).getId() + "";
						}
					}
				}
				
				// If no product is checked (including an empty or missing product list), no
				// request is sent and the user is asked to pick one.
				if(!CheckUtil.checkNotNull(goods)){
					UtlsTools.showLongToast(mContext, "请选择缺货商品");
					return;
				}
				rejectOrder();
			}
			if (cbTooFar.isChecked()) {
				goods = "";
				reason = "太远了";
				// When isShowDadaDialog is true, "too far" and "too busy" go through the choice
				// dialog instead of rejecting at once.
				if (isShowDadaDialog) {
					// Empty content makes the dialog fall back to dadaHint.
					useDadaDialog(1, "");
				} else {
					rejectOrder();
				}
			}
			if (cbTooBusy.isChecked()) {
				goods = "";
				reason = "太忙了";
				if (isShowDadaDialog) {
					useDadaDialog(2, "");
				} else {
					rejectOrder();
				}
			}

			break;

		default:
			break;
		}
	}
	
	private void dismissProgressDialog() {
		if(mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerMessage.MSG_PREPARE:
				if (mContext != null) {
					if (mProgressDialog == null) {
						mProgressDialog = new ProgressDialog(mContext);
					}
					mProgressDialog.show();
				}
				break;
			// Code 110 carries the reject result. On success the caller gets result code 3 with
			// the chosen reason. On failure the activity stays open. The progress dialog is
			// dismissed in both cases.
			case HandlerMessage.MSG_REJECT_ORDER_SUCCESS:
				if (msg.obj != null) {
					JSONObject json = (JSONObject) msg.obj;
					if (JsonUtil.isRequestSuccess(mContext, json)) {
						UtlsTools.showLongToast(mContext, "拒单成功");
						// Reusing the launching intent returns its original extras to the caller
						// along with "reason".
						Intent intent=getIntent();
						intent.putExtra("reason", reason);
						setResult(REFUSEDSUCCESSCODE, intent);
						finish();
					}
				}
				dismissProgressDialog();
				break;
			// The courier task chosen instead of refusing: on success the screen closes and the
			// detail reloads the order.
			case HandlerMessage.MSG_CREATE_DELIVERY_SUCCESS:
				if (msg.obj != null && JsonUtil.isRequestSuccess(mContext, (JSONObject) msg.obj)) {
					UtlsTools.showShortToast(mContext, "操作成功");
					finish();
				}
				dismissProgressDialog();
				break;
			case HandlerMessage.MSG_FAILURE:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext, "请求失败.");
				break;
			case HandlerMessage.MSG_TIMEOUT:
			case HandlerMessage.MSG_NO_NETWORK:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
				break;
			default:
				break;
			}
		};
	};
	
	private void rejectOrder() {
		RejectOrderRunnable rejectOrderRunnable = new RejectOrderRunnable(mOrderId, reason,goods);
		rejectOrderRunnable.setHandler(mHandler);
		ThreadPool.getInstance().runTask(rejectOrderRunnable);
	}

	/**
	 * 呼叫达达配送
	 *
	 * @param type
	 * @param content
	 */
	private void useDadaDialog(int type, String content) {
		final YmyNoticeDialog ymyNoticeDialog = new YmyNoticeDialog(mContext);
		ymyNoticeDialog.setContent(CheckUtil.checkNotNull(content) ? content : dadaHint);
		ymyNoticeDialog.setDialogTouchBgDismiss(true);
		ymyNoticeDialog.setDialogSingleBt(false, "直接拒单", "使用达达配送");
		ymyNoticeDialog.setOnFirstClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 直接拒单
				rejectOrder();
				ymyNoticeDialog.dismiss();
			}
		});
		ymyNoticeDialog.setOnSecondClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 调用达达接口
				CreateDeliveryTaskRunnable mRunnable=new CreateDeliveryTaskRunnable(mOrderId+"");
				mRunnable.setHandler(mHandler);
				ThreadPool.getInstance().runTask(mRunnable);
				ymyNoticeDialog.dismiss();
			}
		});
	}

	
}
