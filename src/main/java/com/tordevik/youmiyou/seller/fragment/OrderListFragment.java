/*
 * Shows a paged list of seller orders for one status inside a parent fragment, and opens an
 * order's details when a row is tapped. loadData and loadMoreData start a GetOrderListRunnable on
 * a new thread, and its results come back as messages to mHandler. The handler parses the JSON
 * into orderModels, sets the XListView footer and pull-load state, and refreshes the adapter.
 * loadData resets mMark and isFirst so its reply replaces the list, while loadMoreData leaves them
 * so its reply appends. An empty result is shown as one null entry.
 */
package com.tordevik.youmiyou.seller.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.activity.MainActivity;
import com.tordevik.youmiyou.seller.activity.OrderDetailActivity;
import com.tordevik.youmiyou.seller.adapter.OrderItemAdapter;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.http.RequestHandler;
import com.tordevik.youmiyou.seller.model.OrderModel;
import com.tordevik.youmiyou.seller.runnable.GetOrderListRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class OrderListFragment extends Fragment implements XListView.IXListViewListener {

	public static final String STATUS="status";
	private static final String TAG = "Fragment";
	
	private Context mContext;
	/**
	 * Status key sent with each list request; it is read from the "status" argument and replaced
	 * by every loadData call.
	 */
	private String mStatus; 

	private XListView mListView;
	private OrderItemAdapter mAdapter;
	/**
	 * Backs the adapter directly, so changes show only after notifyDataSetChanged; it may hold a
	 * lone null entry.
	 */
	private List<OrderModel> orderModels = new ArrayList<OrderModel>();
	/**
	 * Paging cursor taken from the last reply's "mark" field; a positive value is sent by
	 * loadMoreData, and zero or less means no further page.
	 */
	private int mMark = 0;
	/**
	 * True until the first reply after loadData arrives, so that reply clears the old list before
	 * adding its orders.
	 */
	private boolean isFirst = true;


	private ProgressDialog mProgressDialog;
	/**
	 * Set false the first time the progress dialog is shown and never reset, so only the first
	 * MSG_PREPARE shows it.
	 */
	private boolean isShowPb = true;
	private boolean isExecuteRunnable = true;
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_list, null);
		mContext = getActivity();
		
		mListView = (XListView) view.findViewById(R.id.lv_my_order);
		mAdapter = new OrderItemAdapter(getActivity(), orderModels);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// A null first entry is the empty-list row, which opens nothing.
				if(orderModels.size()!=0 && orderModels.get(0)!=null){
					
					Intent intent = new Intent(mContext,OrderDetailActivity.class);
					
					Bundle bundle = new Bundle();
					// the list view's header occupies position 0
					position = position>0?position-1:0;
					
					// For example, a tap at position 3 reads index 2, and a tap on the header at
					// position 0 also reads index 0.
					if(position < orderModels.size()){
						OrderModel currModel = orderModels.get(position);
						if(currModel!=null){
							orderModels.get(position).setIs_news(false);
							mAdapter.notifyDataSetChanged();
							bundle.putInt("order_id", currModel.getId());
						}
					}
					bundle.putInt("from_flag", 0);
					intent.putExtras(bundle);
					
					// Started through the parent fragment with request code 8888, so the result
					// goes there; if the row maps past the list, the intent carries only
					// from_flag.
					getParentFragment().startActivityForResult(intent, 8888);
				}
			}
		});


		mListView.setXListViewListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		mStatus = getArguments().getString("status");
		if(mStatus!=null){
			// Only the tab whose status equals the first entry of MyOrderFragment.Status.array
			// loads here; other tabs wait for a later loadData call.
			if(mStatus.equals(MyOrderFragment.Status.array[0])){
				loadData(mStatus);
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void loadData(String stauts) {
		// Resetting the cursor and isFirst makes this a fresh first-page load whose reply replaces
		// the current list.
		mMark = 0;
		isFirst = true;
		mStatus = stauts;
		GetOrderListRunnable runnable = new GetOrderListRunnable(mStatus,"");
		runnable.setHandler(mHandler);
		new Thread(runnable).start();
		
		// The main activity comes from the application and may be null, in which case
		// toRefreshTabRed is skipped.
		MainActivity activity = YoumiyouApplication.getMainActivity();
		if(activity != null)
			activity.toRefreshTabRed();
		
	}

	private void loadMoreData() {
		Log.i(TAG, "loadmore");
		// isFirst is left false, so the reply is appended; for example, a cursor of 20 is sent as
		// "20".
		GetOrderListRunnable runnable = new GetOrderListRunnable(mStatus,
				mMark > 0 ? String.valueOf(mMark) : "");
		runnable.setHandler(mHandler);
		new Thread(runnable).start();
	}
	
	private void stopLoad() {
		// mListView is null until onCreateView has run.
		if(mListView != null){
			mListView.stopRefresh();
			mListView.setRefreshTime("刚刚");
		}
	}

	
	@Override
	public void onRefresh() {
		Log.i(TAG, "refresh");
		loadData(mStatus);
	}

	@Override
	public void onLoadMore() {
		// Without a positive cursor there is no next page, so the footer is stopped and switched
		// to no-more-data instead of sending a request.
		if(mMark > 0)
			loadMoreData();
		else{
			mListView.stopLoadMore();
			mListView.setFooterNoMoreData();
		}
	}

	/**
	 * 格式化所選列表
	 * @param st
	 * @param jRoot
	 * @throws JSONException
	 */
	private void formatOrders(String st, JSONObject jRoot) throws JSONException
	{		
		if(!jRoot.isNull(st)){
			JSONArray jarr = jRoot.getJSONArray(st);
			int len = jarr.length();
			if(len>0){
				List<OrderModel> parsedOrders = new ArrayList<OrderModel>();
				for (int i = 0; i < len; i++) {
					OrderModel order = OrderModel.format(jarr.getJSONObject(i));
					parsedOrders.add(order);
				}
				orderModels.addAll(parsedOrders);
			}
		}
	}
	
	/**
	 * 初始数据
	 * 
	 * @param jObj
	 * @throws JSONException
	 */
	private void initData(JSONObject jObj) throws JSONException {
		// Ends the load-more footer before the reply is parsed.
		if(mListView!=null)
			mListView.stopLoadMore();
		if (isFirst) {
			orderModels.clear();
			isFirst = false;
		}
		
		// A missing "mark" leaves mMark unchanged: 0 after loadData, or the previous cursor on a
		// load-more reply.
		if(!jObj.isNull("mark")){
			mMark = jObj.optInt("mark");
		}
		
		// A missing or non-array "orders" field throws JSONException, which mHandler catches after
		// any clearing above has already happened.
		JSONArray jarr = jObj.getJSONArray("orders");
		if(jarr!=null && jarr.length()>0){
			orderModels.addAll(OrderModel.formatList(jarr));
		}
		
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HandlerMessage.MSG_GET_BACK_ORDER_LIST_SUCCESS:
				dismissProgressDialog();
				// Posting delays the scroll to the top until this message, including the adapter
				// refresh below, has finished.
				mListView.post(new Runnable() {
					@Override
					public void run() {
						mListView.setSelection(0);
					}
				});
				// falls through to handle the returned list
			case HandlerMessage.MSG_GET_ORDER_LIST_SUCCESS:		//----------------请求列表返回

			
				try {
					JSONObject root = (JSONObject) msg.obj;
					// A reply that is not a success leaves orderModels untouched, but the footer
					// and refresh state are still updated.
					if (JsonUtil.isRequestSuccess(mContext, root)) {

						JSONObject jObj = root.getJSONObject("data");
						initData(jObj);
					}					
					// A non-empty list whose cursor is zero or less has reached its last page.
					if(mMark<=0 && orderModels.size()>0)
						mListView.setFooterNoMoreData();
					stopLoad();
				} catch (Exception e) {
					e.printStackTrace();
				}
	
				// Runs even when parsing threw: an empty list gets the null placeholder and loses
				// load-more, as does a list already holding it, while real orders enable
				// load-more.
				if(orderModels.size()<=0){
					orderModels.add(null);
					mListView.setPullLoadEnable(false);
				}
				else if(orderModels.get(0)==null){
					mListView.setPullLoadEnable(false);
				}else{
					mListView.setPullLoadEnable(true);
				}
				
				mAdapter.notifyDataSetChanged();
				dismissProgressDialog();
				break;

			case HandlerMessage.MSG_PREPARE:	//--------------- 显示进度框
				// Needs a context and a first showing; the dialog object is created once and
				// reused.
				if(mContext!=null && isShowPb ){
					isShowPb = false;
					if (mProgressDialog == null) {
							mProgressDialog = new ProgressDialog(mContext);
					}
					mProgressDialog.show();
				}
				break;
				
			// Failure, timeout and no-network each show a toast, drop the current orders, and
			// leave only the placeholder row with load-more off.
			case HandlerMessage.MSG_FAILURE:
				dismissProgressDialog();
				stopLoad();
				
				UtlsTools.showShortToast(mContext, "请求失败.");
				orderModels.clear();
				if(orderModels!=null && orderModels.size()>0){
					if(orderModels.get(0)==null){
						mListView.setPullLoadEnable(false);
					}else{
						mListView.setPullLoadEnable(true);
					}
				}else{
					orderModels.add(null);
					mListView.setPullLoadEnable(false);
				}
				mAdapter.notifyDataSetChanged();	
				break;
			case HandlerMessage.MSG_TIMEOUT:
				dismissProgressDialog();
				stopLoad();

				UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
				orderModels.clear();
				if(orderModels.size()<=0){
					orderModels.add(null);
					mListView.setPullLoadEnable(false);
				}else if(orderModels.get(0)==null){
					mListView.setPullLoadEnable(false);
				}else{
					mListView.setPullLoadEnable(true);
				}
				mAdapter.notifyDataSetChanged();
				break;

			case HandlerMessage.MSG_NO_NETWORK:
				dismissProgressDialog();
				stopLoad();

				UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
				orderModels.clear();
				if(orderModels.size()<=0){
					orderModels.add(null);
					mListView.setPullLoadEnable(false);
				}else if(orderModels.get(0)==null){
					mListView.setPullLoadEnable(false);
				}else{
					mListView.setPullLoadEnable(true);
				}
				mAdapter.notifyDataSetChanged();
				break;
			default:
				dismissProgressDialog();
				// Any other message code is handed to RequestHandler.handleMessage along with the
				// context.
				RequestHandler.handleMessage(mContext, msg);
				break;
			}
		};
	};

	@SuppressLint("HandlerLeak")
	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

}
