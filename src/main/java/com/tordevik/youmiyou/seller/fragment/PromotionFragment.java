/*
 * Shows the promotion messages in a pull-to-refresh list. On creation it shows only what MsgCache
 * holds; a refresh fetches the list from the server, writes it to the cache, and then reloads the
 * screen from the cache. Tapping an item marks it read in memory and in the cache, then opens
 * either a web page or the promotion detail screen according to the item's type. When the detail
 * screen returns PromotionContentActivity.RESULTCODE, the list is fetched again.
 */
package com.tordevik.youmiyou.seller.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.activity.PromotionContentActivity;
import com.tordevik.youmiyou.seller.activity.WebViewActivity;
import com.tordevik.youmiyou.seller.adapter.MsgAdapter;
import com.tordevik.youmiyou.seller.cache.MsgCache;
import com.tordevik.youmiyou.seller.model.MsgItemModel;
import com.tordevik.youmiyou.seller.runnable.GetEventListRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.HeaderView;
import com.tordevik.youmiyou.seller.view.XListView;
import com.tordevik.youmiyou.seller.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 推广活动 fragment
 */
@SuppressLint("InflateParams")
public class PromotionFragment extends Fragment implements IXListViewListener{

	private Context mContext;
	private ProgressDialog mProgressDialog;
	private HeaderView mHeaderView;
	private XListView mListView;
	private MsgAdapter mAdapter;
	/**
	 * Shared with the adapter and refilled in place; it can hold a single null entry that stands
	 * for an empty list.
	 */
	private List<MsgItemModel> msgItemModels = new ArrayList<MsgItemModel>();
	private View view;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HandlerMessage.MSG_FAILURE:
					dismissProgressDialog();
					stopLoad();
					UtlsTools.showShortToast(mContext, "请求失败.");
					break;

				case HandlerMessage.MSG_TIMEOUT:
					dismissProgressDialog();
					stopLoad();
					UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
					break;

				case HandlerMessage.MSG_NO_NETWORK:
					dismissProgressDialog();
					stopLoad();
					UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
					break;

				case HandlerMessage.MSG_PREPARE:
					if (null != mContext) {
						if (mProgressDialog == null) {
							mProgressDialog = new ProgressDialog(mContext);
						}
						mProgressDialog.show();
					}
					break;
										
				case HandlerMessage.MSG_GET_EVENT_LIST_SUCCESS:
					dismissProgressDialog();
					try {
						JSONObject json = (JSONObject)msg.obj;
						if(JsonUtil.isRequestSuccess(mContext, json)){
							// A null parse result keeps the current entries; either way the cache
							// is overwritten with the list, and getMessage then rebuilds the list
							// from the cache.
							List<MsgItemModel> models = MsgItemModel.formatList(json);
							if(models != null){
								msgItemModels.clear();
								msgItemModels.addAll(models);
							}
							
							MsgCache.updateMsgList(msgItemModels); //更新本地数据
							getMessage();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs even when parsing throws, so the refresh indicator always stops.
					stopLoad();
					break;
					
				default:
					break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_message_center, null);
		mContext = getActivity();
		initView();
		// Only cached data is shown here; the server is first asked on a refresh or after the
		// detail screen returns.
		getMessage();
		return view;
	}
	
	private void initView(){
		mHeaderView = (HeaderView) view.findViewById(R.id.hv_message_center);
		mHeaderView.setStyle(HeaderView.Style.SLIDING);
		mHeaderView.setTitle(R.string.promotions);
		
		mListView = (XListView) view.findViewById(R.id.lv_message_center);
		mListView.setXListViewListener(this);
		// Pull-up stays off until getMessage finds at least one entry.
		mListView.setPullLoadEnable(false);
		
		mAdapter = new MsgAdapter(mContext, msgItemModels);
		mAdapter.setOnItemClickListener(new MsgAdapter.OnItemClickListener() {
			@Override
			public void click(int position) {
				// The read flag is saved to the cache before navigating, so it persists whatever
				// the opened screen does.
				if(!msgItemModels.get(position).isRead()){
					msgItemModels.get(position).setRead(true);
					MsgCache.setMsgReadedById(msgItemModels.get(position).getId());
					mAdapter.notifyDataSetChanged();
				}
				
				// Types 0 and 1 open the item's url in a web view, type 2 opens the detail screen
				// with the item's id under "id", and any other type is only marked read.
				switch (msgItemModels.get(position).getType()) {
				case 0:
				case 1:
					//查看活动点击
					Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
					webIntent.putExtra("url",msgItemModels.get(position).getUrl());
					webIntent.putExtra("title", getResources().getString(R.string.message_notice));
					startActivity(webIntent);
					break;

				case 2:	
					Intent promotionIntent = new Intent(getActivity(), PromotionContentActivity.class);
					promotionIntent.putExtra("id",msgItemModels.get(position).getId());
					// Started from the fragment, not the activity, so this fragment's
					// onActivityResult receives the result.
					PromotionFragment.this.startActivityForResult(promotionIntent,1);
					break;
					
				default:
					break;
				}
			}
		});
		mListView.setAdapter(mAdapter);
	}

	//向服务端请求数据
	private void loadData() {
		GetEventListRunnable runnable = new GetEventListRunnable();
		runnable.setHandler(mHandler);
		ThreadPool.getInstance().runTask(runnable);
	}
	
	/**
	 * 从本地获取消息列表数据
	 * 
	 */
	private void getMessage(){
		List<MsgItemModel> models = MsgCache.getMsgList();
		if (models != null) {
			msgItemModels.clear();
			msgItemModels.addAll(models);
		}

		// With no entries, a single null entry stands in for the empty list and pull-up loading is
		// turned off.
		if (msgItemModels.size() <= 0) {
			msgItemModels.add(null);
			mListView.setPullLoadEnable(false);
		}else{
			mListView.setPullLoadEnable(true);
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked; request code 1 is not compared.
		switch (resultCode) {
		case PromotionContentActivity.RESULTCODE:
			loadData();
			break;

		default:
			break;
		}
	}
	
	//结束刷新和加载，并更新刷新时间
	private void stopLoad(){
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The label always reads "just now", since it is set only after a response or a failure.
		mListView.setRefreshTime("刚刚");
	}
	
	@Override
	public void onRefresh() {
		loadData();
	}

	@Override
	public void onLoadMore() {
		// Load-more ends at once and the footer shows that there is no more data; the list is
		// never paged.
		mListView.stopLoadMore();
		mListView.setFooterNoMoreData();
	}
}
