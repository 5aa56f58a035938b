/*
 * Lists the bills of one term, given by the "term" extra, in a pull-to-refresh paged list, and
 * opens an order's detail when a row is tapped. loadData clears the list and asks for the first
 * page; loadMoreData asks for the page after mSinceId. Both run GetOrdersOfBillRunnable on the
 * thread pool and report to mHandler. initData stores the server's nextId as the next cursor and
 * appends that page, so mSinceId is the paging state shared by requests and responses. Without a
 * term the activity closes at once.
 */
package com.tordevik.youmiyou.seller.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.adapter.BillItemAdapter;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.http.RequestHandler;
import com.tordevik.youmiyou.seller.model.BillModel;
import com.tordevik.youmiyou.seller.runnable.GetOrdersOfBillRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.HeaderView;
import com.tordevik.youmiyou.seller.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillListActivity extends BaseActivity implements XListView.IXListViewListener {
	private Context mContext;
	private HeaderView mHeaderView;
	private XListView mListView;
	private BillItemAdapter mAdapter;
	private RelativeLayout mEmptyView;
	private List<BillModel> mBillModels = new ArrayList<BillModel>();
	private ProgressDialog mProgressDialog = null;
	/**
	 * Paging cursor: null means the next reply is a first page; otherwise it holds the last nextId
	 * as a string, and a negative value means there are no more pages.
	 */
	private String mSinceId = null;
	private String mTermId = "";
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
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
			case HandlerMessage.MSG_GET_ORDERS_OF_BILL_SUCCESS:
				try {
					if (msg.obj != null) {
						JSONObject jsonObject = (JSONObject) msg.obj;
						if (JsonUtil.isRequestSuccess(BillListActivity.this, jsonObject)) {
							JSONObject dataJson = jsonObject.getJSONObject("data");
							initData(dataJson);
						} else {
							// On a failed response the server's errmsg is shown; a missing key
							// throws and is caught below.
							Toast.makeText(BillListActivity.this, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismissProgressDialog();
				break;
			default:
				// Message codes not handled here close the dialog and go to RequestHandler.
				dismissProgressDialog();
				RequestHandler.handleMessage(BillListActivity.this, msg);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_list);
		mContext = this;
		initView();
		Bundle bundle = getIntent().getExtras();
		// Loading needs the term id, so the screen finishes when it is absent.
		if (bundle != null && bundle.containsKey("term")) {
			mTermId = bundle.getString("term");
			loadData();
		} else {
			finish();
		}
	}

	private void initView() {
		mHeaderView = (HeaderView) findViewById(R.id.lv_bill_orders_header);
		mHeaderView.setStyle(HeaderView.Style.BACK);
		mHeaderView.setTitle(R.string.order_list);

		mListView = (XListView) findViewById(R.id.lv_order_bills_list);
		mAdapter = new BillItemAdapter(this, mBillModels);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mBillModels.size() != 0) {
					// The row id, not the position, indexes mBillModels; the detail screen
					// receives the order id and a from_flag of 2.
					BillModel billModel = mBillModels.get((int) id);
					Intent intent = new Intent(BillListActivity.this, OrderDetailActivity.class);
					Bundle b = new Bundle();
					b.putInt("order_id", billModel.getOrderId());
					b.putInt("from_flag", 2);
					intent.putExtras(b);
					startActivity(intent);

				}
			}
		});
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mEmptyView = (RelativeLayout) findViewById(R.id.rl_order_bills_nothing);
		mEmptyView.setVisibility(View.GONE);
	}

	public void loadData() {
		// Resetting the cursor makes initData treat the reply as a first page and skip the no-more
		// check.
		mSinceId = null;
		if (mBillModels.size() > 0) {
			mBillModels.clear();
			mAdapter.notifyDataSetChanged();
		}
		GetOrdersOfBillRunnable runner = new GetOrdersOfBillRunnable(mTermId, mSinceId);
		runner.setHandler(mHandler);
		ThreadPool.getInstance().runTask(runner);
	}

	private void loadMoreData() {

		GetOrdersOfBillRunnable runner = new GetOrdersOfBillRunnable(mTermId, mSinceId);
		runner.setHandler(mHandler);
		ThreadPool.getInstance().runTask(runner);
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		loadData();
		// The pull indicators stop after 2 seconds whether or not the reply has arrived; initData
		// also stops them when it does.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {

		// A null cursor counts as 0 and loads. After a reply with nextId -1, the stored "-1"
		// parses to -1, so the footer shows no more data and no request is sent.
		int sinceId = 0;
		if (mSinceId != null) {
			sinceId = Integer.valueOf(mSinceId);
		}
		if (sinceId < 0) {
			mListView.stopLoadMore();
			mListView.setFooterNoMoreData();
		} else {
			loadMoreData();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					onLoad();
				}
			}, 2000);
		}
	}
	
	/**
	 * Adds each bill after the existing ones in array order; an empty array adds nothing.
	 */
	private void appendBills(JSONArray array) throws JSONException {
		int size = array.length();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				BillModel billModel = BillModel.format(array.getJSONObject(i));
				mBillModels.add(billModel);
			}
		}
	}
	
	private void initData(JSONObject jsonObject) throws JSONException {
		onLoad();
		// On a follow-up page a negative nextId ends paging: the footer is updated and that
		// response's bills are still appended. The value is stored even when it is negative.
		if (mSinceId != null) {
			int nextId = jsonObject.getInt("nextId");
			if (nextId < 0) {
				mListView.setFooterNoMoreData();
			}
		}
		mSinceId = jsonObject.getString("nextId");
		JSONArray array = jsonObject.getJSONArray("bills");
		appendBills(array);
		mAdapter.notifyDataSetChanged();
		// The empty view is attached only when no bills exist after this reply.
		if (mBillModels.size() == 0) {
			mListView.setEmptyView(mEmptyView);
		}
	}
	
	private void dismissProgressDialog() {
		// Does nothing before the first request has created the dialog.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
}
