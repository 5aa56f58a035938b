/*
 * Shows the seller's terms in a pull-to-refresh list that pages with a cursor held in mSinceId.
 * loadData starts from an empty cursor and empty rows, while loadMoreData asks for the page after
 * the stored cursor. Both post a GetOrderBillsRunnable whose reply reaches mHandler. A successful
 * reply goes to initData, which stores the next cursor, appends the terms and shows the empty view
 * when no rows exist. Each handled outcome except the default case stops the list's refresh and
 * load-more indicators, and tapping a row opens the bills of that term.
 */
package com.tordevik.youmiyou.seller.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.activity.BillListActivity;
import com.tordevik.youmiyou.seller.adapter.TermItemAdapter;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.http.RequestHandler;
import com.tordevik.youmiyou.seller.model.TermModel;
import com.tordevik.youmiyou.seller.runnable.GetOrderBillsRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.HeaderView;
import com.tordevik.youmiyou.seller.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TermListFragment extends Fragment implements XListView.IXListViewListener {
	private HeaderView mHeaderView;
	private RelativeLayout mEmptyView;
	private XListView mListView;
	private TermItemAdapter mAdapter;
	private List<TermModel> mOrderBillModels = new ArrayList<TermModel>();
	private ProgressDialog mProgressDialog;
	/**
	 * null means no page has loaded yet. After a response it holds the server's nextId as text,
	 * which is negative once there are no more pages.
	 */
	private String mSinceId = null;
	private Context mContext;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The dialog is created on first use and shown on each prepare message.
			case HandlerMessage.MSG_PREPARE:
				if (mContext != null) {
					if (mProgressDialog == null) {
						mProgressDialog = new ProgressDialog(mContext);
					}
					mProgressDialog.show();
				}
				break;
			// Failures also stop the pull and load-more animations, so the list can be dragged
			// again.
			case HandlerMessage.MSG_FAILURE:
				dismissProgressDialog();
				stopLoad();
				UtlsTools.showShortToast(mContext, "\u8bf7\u6c42\u5931\u8d25.");
				break;
			case HandlerMessage.MSG_TIMEOUT:
				dismissProgressDialog();
				stopLoad();
				UtlsTools.showShortToast(mContext,
						"\u60a8\u7684\u7f51\u7edc\u4f3c\u4e4e\u4e0d\u592a\u901a\u7545,\n\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5.");
				break;
			case HandlerMessage.MSG_NO_NETWORK:
				dismissProgressDialog();
				stopLoad();
				UtlsTools.showShortToast(mContext,
						"\u60a8\u7684\u7f51\u7edc\u4f3c\u4e4e\u4e0d\u592a\u901a\u7545,\n\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5.");
				break;
			case HandlerMessage.MSG_GET_ORDER_BILLS_SUCCESS:
				dismissProgressDialog();
				try {
					JSONObject json = (JSONObject) msg.obj;
					// errnum 0 means success, and any other value or a missing errnum shows the
					// server's errmsg. A cast or JSON error is only logged, and stopLoad still
					// runs afterwards.
					if (!json.isNull("errnum")) {
						int errno = json.getInt("errnum");
						if (errno == 0) {
							JSONObject data = json.getJSONObject("data");
							initData(data);
						} else {
							String errmsg = json.getString("errmsg");
							Toast.makeText(getActivity(), errmsg,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity(),
								json.getString("errmsg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				stopLoad();
				break;
			default:
				// Other message codes close the dialog and are passed on to the shared
				// RequestHandler.
				dismissProgressDialog();
				RequestHandler.handleMessage(getActivity(), msg);
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.fragment_term_list, null);
		mHeaderView = (HeaderView) view
				.findViewById(R.id.lv_order_bill_header);
		mHeaderView.setStyle(HeaderView.Style.SLIDING);
		mHeaderView.setTitle(R.string.order_bill);

		mListView = (XListView) view.findViewById(R.id.lv_order_bill_list);
		mAdapter = new TermItemAdapter(getActivity(), mOrderBillModels);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id is used as the index into mOrderBillModels, and the selected term's
				// id is passed as text under "term".
				if (mOrderBillModels.size() != 0) {
					TermModel orderModel = mOrderBillModels.get((int) id);
					Intent intent = new Intent(getActivity(),
							BillListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("term",
							String.valueOf(orderModel.getId()));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		// Enables the load-more footer; this fragment is the listener for both pull refresh and
		// load more.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		mEmptyView = (RelativeLayout) view.findViewById(R.id.rl_term_list_nothing);
		// Hidden at start; initData sets it as the list's empty view only after a response leaves
		// no rows.
		mEmptyView.setVisibility(View.GONE);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first page is requested once the host activity exists.
		loadData();
	}

	/*------------------------ load data ------------------------ */

	public void loadData() {
		// Resets the cursor and the rows, so the response is handled as a first page. The list is
		// told at once, so it never lays out rows that are gone.
		mSinceId = null;
		if (mOrderBillModels.size() > 0) {
			mOrderBillModels.clear();
			mAdapter.notifyDataSetChanged();
		}
		// mSinceId is null here, so the request asks for the first page.
		GetOrderBillsRunnable runnable = new GetOrderBillsRunnable(mSinceId);
		runnable.setHandler(mHandler);
		ThreadPool.getInstance().runTask(runnable);
	}

	private void loadMoreData() {

		// Sends the stored cursor; for example, "20" asks for the page after 20.
		GetOrderBillsRunnable runnable = new GetOrderBillsRunnable(mSinceId);
		runnable.setHandler(mHandler);
		ThreadPool.getInstance().runTask(runnable);
	}

	private void stopLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	/*------------------------ XlistView listener ------------------------ */

	@Override
	public void onRefresh() {
		loadData();
	}

	@Override
	public void onLoadMore() {
		// A null cursor counts as 0 and loads. For example, a stored "-1" parses to -1, so the
		// footer switches to no-more-data and no request is sent.
		int sinceId = 0;
		if (mSinceId != null) {
			sinceId = Integer.valueOf(mSinceId);
		}
		if (sinceId < 0) {
			mListView.stopLoadMore();
			mListView.setFooterNoMoreData();
		} else {
			loadMoreData();
		}
	}

	/**
	 * Each JSON object becomes one TermModel appended after the existing rows; an empty array adds
	 * nothing.
	 */
	private void appendOrders(JSONArray terms) throws JSONException {
		final int length = terms.length();
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				final TermModel model = TermModel.format(terms
						.getJSONObject(i));
				mOrderBillModels.add(model);
			}
		}
	}

	private void initData(JSONObject data) throws JSONException {
		stopLoad();
		// On later pages, a negative nextId ends paging; that page's terms are still appended. The
		// cursor is stored even when it is negative.
		if (mSinceId != null) {
			int nextId = data.getInt("nextId");
			if (nextId < 0) {
				mListView.setFooterNoMoreData();
			}
		}

		// Stored as text; onLoadMore parses it back to decide whether another page exists.
		mSinceId = data.getString("nextId");
		JSONArray terms = data.getJSONArray("terms");
		appendOrders(terms);
		mAdapter.notifyDataSetChanged();
		// Set only when the list is still empty after this response.
		if (mOrderBillModels.size() == 0) {
			mListView.setEmptyView(mEmptyView);
		}
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
}
