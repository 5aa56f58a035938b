/*
 * Shows the seller's messages from MsgCache in a list and opens each one according to its type.
 * initView builds the adapter over msgItemModels, and getMessage then refills that same list
 * object from the cache, so getMessage must run after initView.
 */
package com.tordevik.youmiyou.seller.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.adapter.MsgAdapter;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.cache.MsgCache;
import com.tordevik.youmiyou.seller.model.MsgItemModel;
import com.tordevik.youmiyou.seller.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 * 
 */
public class MessageCenterActivity extends BaseActivity {

	private ListView mLvMsg;
	private HeaderView mHeaderView;
	private List<MsgItemModel> msgItemModels = new ArrayList<MsgItemModel>();
	private MsgAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		initView();
		getMessage();
	}

	private void initView() {
		mHeaderView = (HeaderView) findViewById(R.id.hv_message_center);
		mHeaderView.setStyle(HeaderView.Style.BACK);
		mHeaderView.setTitle(R.string.important_message);
		mLvMsg = (ListView) findViewById(R.id.lv_message_center);
		mAdapter = new MsgAdapter(this, msgItemModels);
		// Type 0 or 1 opens the message's url in WebViewActivity. Type 2 opens
		// PromotionContentActivity for result with request code 1 and the message id, and other
		// types open nothing. In every case an unread item is then marked read both in memory and
		// in MsgCache by id, and the list is redrawn.
		mAdapter.setOnItemClickListener(new MsgAdapter.OnItemClickListener() {

			@Override
			public void click(int position) {
				switch (msgItemModels.get(position).getType()) {
				case 0:
				case 1:
					Intent intent = new Intent(MessageCenterActivity.this, WebViewActivity.class);
					intent.putExtra("url", msgItemModels.get(position).getUrl());
					intent.putExtra("title", MessageCenterActivity.this.getResources().getString(R.string.message_notice));
					startActivity(intent);
					break;
				case 2:
					Intent promation = new Intent(MessageCenterActivity.this, PromotionContentActivity.class);
					promation.putExtra("id", msgItemModels.get(position).getId());
					startActivityForResult(promation, 1);
					break;

				default:
					break;
				}
				if(!msgItemModels.get(position).isRead()){
					msgItemModels.get(position).setRead(true);
					MsgCache.setMsgReadedById(msgItemModels.get(position).getId());
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		mLvMsg.setAdapter(mAdapter);
	}

	private void getMessage() {
		// The list is cleared and refilled in place rather than replaced, because the adapter
		// holds this exact list object; a null cache result leaves it unchanged.
		List<MsgItemModel> list = MsgCache.getMsgList();
		if (list != null) {
			msgItemModels.clear();
			msgItemModels.addAll(list);
		}
		mAdapter.notifyDataSetChanged();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
		};
	};
}
