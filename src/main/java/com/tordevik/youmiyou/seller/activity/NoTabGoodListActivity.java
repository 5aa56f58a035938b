/*
 * Shows a grid of goods for the category passed in the launching intent's extras under "title". On
 * each resume the HotSell category queues a background task on the shared thread pool. That task
 * reports back through mHandler on the main thread. The handler shows a progress dialog on
 * prepare, and on success refills the list that the adapter wraps. Failure, timeout and no-network
 * messages dismiss the dialog and show a toast. Tapping a cell opens a standard or non-standard
 * detail screen, chosen per item, with that good's id.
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
import android.widget.GridView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouSetting;
import com.tordevik.youmiyou.seller.adapter.GoodListAdapter;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.model.GoodItemModel;
import com.tordevik.youmiyou.seller.runnable.GetHotSellGoodRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoTabGoodListActivity extends BaseActivity {
	private ProgressDialog mProgressDialog;
	/**
	 * The adapter is built around this same list instance, so results are cleared and added in
	 * place rather than assigned; a new list object would leave the adapter showing stale data.
	 */
	private List<GoodItemModel> mGoodItemModels = new ArrayList<GoodItemModel>();
	private GoodListAdapter mAdapter;
	private Context mContext;
	private YoumiyouSetting.CategoryStatus mCategoryStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_tab_good_list);
		mContext = this;

		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("title")) {
			// The extra is cast to CategoryStatus; its title feeds the header and its value picks
			// the loading path in onResume.
			mCategoryStatus = (YoumiyouSetting.CategoryStatus) bundle.get("title");
		}
		// Runs after the category is read because the header title comes from it.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so coming back from a detail screen reloads the list; any category
		// other than HotSell loads nothing.
		switch (mCategoryStatus) {
		case HotSell:
			getHotSellGoodList();
			break;

		default:
			break;
		}
	}

	private void initView() {
		HeaderView headerView = (HeaderView) findViewById(R.id.hv_no_tab);
		headerView.setTitle(mCategoryStatus.getTitle());

		headerView.setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NoTabGoodListActivity.this.finish();
			}
		});

		GridView gridView = (GridView) findViewById(R.id.gv_no_tab);
		mAdapter = new GoodListAdapter(this, mGoodItemModels);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// isStd picks the detail screen; both screens get the good's id under the key
				// "good_id".
				if (mGoodItemModels.get(position).isStd()) {
					Intent stdIntent = new Intent(NoTabGoodListActivity.this,
							GoodsDetailActivity.class);
					stdIntent.putExtra("good_id",
							mGoodItemModels.get(position).getId());
					startActivity(stdIntent);
				} else {
					Intent noStdIntent = new Intent(NoTabGoodListActivity.this,
							NonStdGoodsDetailActivity.class);
					noStdIntent.putExtra("good_id",
							mGoodItemModels.get(position).getId());
					startActivity(noStdIntent);
				}
			}
		});
		gridView.setAdapter(mAdapter);
	}

	private void getHotSellGoodList() {
		GetHotSellGoodRunnable getHotSellGoodRunnable = new GetHotSellGoodRunnable();
		getHotSellGoodRunnable.setHandler(mHandler);
		// The task reports only through the handler set just above, so setHandler has to come
		// before runTask.
		ThreadPool.getInstance().runTask(getHotSellGoodRunnable);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HandlerMessage.MSG_PREPARE:
				if (mContext != null) {
					// Created lazily on the first prepare message and reused for later reloads.
					if (mProgressDialog == null) {
						mProgressDialog = new ProgressDialog(mContext);
					}
					mProgressDialog.show();
				}
				break;

			case HandlerMessage.MSG_GET_HOT_SELL_GOOD_SUCCESS:
				NoTabGoodListActivity.this.dismissProgressDialog();
				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					// Parsing only happens when the response's own status says success; otherwise
					// the list is left as it was.
					if (JsonUtil.isRequestSuccess(NoTabGoodListActivity.this,
							jsonObject)) {
						try {
							List<GoodItemModel> models = GoodItemModel
									.formatList(jsonObject.getJSONObject(
											"data").getJSONArray(
											"list"));
							// A null or empty result keeps the previous items on screen and only
							// shows a toast.
							if (models != null && models.size() > 0) {
								mGoodItemModels.clear();
								mGoodItemModels.addAll(models);
								mAdapter.notifyDataSetChanged();
							} else {
								UtlsTools.showShortToast(
										NoTabGoodListActivity.this,
										"\u6682\u65e0\u70ed\u9500\u5546\u54c1");
							}
						} catch (JSONException e) {
							// A payload without "data" or "list" is logged and the list stays
							// unchanged.
							e.printStackTrace();
						}
					}
				}

				break;
			case HandlerMessage.MSG_FAILURE:
				NoTabGoodListActivity.this.dismissProgressDialog();
				UtlsTools.showShortToast(mContext, "\u8bf7\u6c42\u5931\u8d25.");
				break;
			case HandlerMessage.MSG_TIMEOUT:
				NoTabGoodListActivity.this.dismissProgressDialog();
				UtlsTools.showShortToast(mContext,
						"\u60a8\u7684\u7f51\u7edc\u4f3c\u4e4e\u4e0d\u592a\u901a\u7545,\n\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5.");
				break;

			case HandlerMessage.MSG_NO_NETWORK:
				// No-network gets the same toast text as timeout.
				NoTabGoodListActivity.this.dismissProgressDialog();
				UtlsTools.showShortToast(mContext,
						"\u60a8\u7684\u7f51\u7edc\u4f3c\u4e4e\u4e0d\u592a\u901a\u7545,\n\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5.");
				break;

			default:
				break;
			}
		}
	};

	private void dismissProgressDialog() {
		// The dialog is null until the first prepare message, so a result that arrives without one
		// is still handled.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
}
