package com.tordevik.youmiyou.seller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.adapter.PromotionPreUserAdapter;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.model.PreOrderModel;
import com.tordevik.youmiyou.seller.runnable.GetReceivedPreOrderRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.HeaderView;
import com.tordevik.youmiyou.seller.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionPreUserActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	public static final String NUM = "num";
	public static final String ID = "id";
	private HeaderView header;
	private LinearLayout hint;
	private LinearLayout bottom;
	private XListView list;

	private PromotionPreUserAdapter mAdapter;

	private ProgressDialog mProgressDialog;
	private Context mContext;

	private String num;
	private String id;
	
	private TextView ok;

	private List<PreOrderModel> orderModels=new ArrayList<PreOrderModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotion_pre_user);
		num=getIntent().getStringExtra(NUM);
		id=getIntent().getStringExtra(ID);
		header = (HeaderView) findViewById(R.id.header);
		header.setStyle(HeaderView.Style.BACK);
		hint = (LinearLayout) findViewById(R.id.hint);
		bottom = (LinearLayout) findViewById(R.id.bottom);
		list = (XListView) findViewById(R.id.list);
		ok = (TextView) findViewById(R.id.ok);
		ok.setOnClickListener(this);
		mAdapter=new PromotionPreUserAdapter(this, orderModels, true);
		list.setAdapter(mAdapter);
		mContext = this;
		list.setXListViewListener(this);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long itemId) {
				// the list header occupies position 0
				int pos =0;
				if (position > 0) {
					pos = position-1;
				} else {
					pos = position;
				}
				PreOrderModel model = orderModels.get(pos);

				Intent orderDetail = new Intent(PromotionPreUserActivity.this,
						OrderDetailActivity.class);
				Bundle bundle = new Bundle();
				// OrderDetailActivity is opened with the order id as an int under "order_id".
				bundle.putInt("order_id", model.getId());
				orderDetail.putExtras(bundle);
				startActivity(orderDetail);
			}
		});
		startThread();
	}

	/**
	 * Each call starts a new request with the same id and num.
	 */
	private void startThread() {
		GetReceivedPreOrderRunnable mgetReceivedPreOrderRunnabl = new GetReceivedPreOrderRunnable(
				id, num);
		mgetReceivedPreOrderRunnabl.setHandler(mHandler);
		ThreadPool.getInstance().runTask(mgetReceivedPreOrderRunnabl);
	}

	/**
	 * Handler() binds to the looper of the constructing thread; this field initialises on the UI
	 * thread, so views can be touched here. Codes: 0 shows the reused progress dialog, 5/6/7
	 * dismiss it and toast, 151 carries the JSON result.
	 */
	private Handler mHandler = new Handler() {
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
			case HandlerMessage.MSG_FAILURE:
				dismissProgressDialog();
				onLoad();
				UtlsTools.showShortToast(mContext, "请求失败.");
				break;
			case HandlerMessage.MSG_TIMEOUT:
				dismissProgressDialog();
				onLoad();
				UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
				break;
			case HandlerMessage.MSG_NO_NETWORK:
				dismissProgressDialog();
				onLoad();
				UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
				break;
			case HandlerMessage.MSG_GET_RECEIVED_PREUSER_SUCCESS:
				dismissProgressDialog();
				// Stopping the refresh/load-more indicators comes before the body checks, so they
				// stop even when obj is null or the request reports failure.
				onLoad();
				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if (JsonUtil.isRequestSuccess(mContext, jsonObject)) {
						try {
							JSONObject mObject = jsonObject.getJSONObject("data");
							List<PreOrderModel> list=PreOrderModel.formatList(mObject);
							// Entries are appended and the list is never cleared, so each refresh
							// or load-more adds the response's entries after those already shown.
							orderModels.addAll(list);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mAdapter.notifyDataSetChanged();
						// The hint is shown only after a successful response, even if it held no
						// entries.
						hint.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			finish();
			break;

		default:
			break;
		}

	}

	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
		list.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		startThread();
	}

	@Override
	public void onLoadMore() {
		int pageId = 0;
		if (CheckUtil.checkNotNull(id)) {
			pageId = Integer.valueOf(id);
		}
		// A negative id marks the end: the footer switches to its no-more-data state and no
		// request starts.
		if (pageId<0) {
			list.stopLoadMore();
			list.setFooterNoMoreData();
		}else{
			startThread();
		}
	}

}
