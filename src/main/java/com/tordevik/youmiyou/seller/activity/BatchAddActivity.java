/*
 * Shows a seller's goods grouped by category for one status (on shelf, not imported or out of
 * stock), taken from the "title" extra, and lets the seller act on each good. onCreate reads the
 * status, builds the list and starts the matching fetch runnable on the thread pool. Each runnable
 * reports back through mHandler on the main thread, which shows or hides a shared progress dialog
 * and, on success, replaces mList through parseToList. Tapping a not-imported good opens an add
 * dialog whose confirm sends an add request; tapping any other good opens a detail screen, and a
 * return with RESULTCODE reloads the same status.
 */
package com.tordevik.youmiyou.seller.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouSetting.CategoryStatus;
import com.tordevik.youmiyou.seller.adapter.BatchAddMainAdapter;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.dialog.AddGoodDialog;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.model.CategoryItemModel;
import com.tordevik.youmiyou.seller.model.GoodsInfoModel;
import com.tordevik.youmiyou.seller.runnable.AddStdGoodRunnable;
import com.tordevik.youmiyou.seller.runnable.GetNoImportCategoryRunnable;
import com.tordevik.youmiyou.seller.runnable.GetOnShelfGoodRunnable;
import com.tordevik.youmiyou.seller.runnable.GetStockoutGoodRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BatchAddActivity extends BaseActivity {
	private BatchAddMainAdapter mAdapter;
	private Context mContext;
	private ProgressDialog mProgressDialog = null;
	private AddGoodDialog mAddGoodDialog;
	/**
	 * Status read from the intent; it picks the fetch in onCreate and onActivityResult, the header
	 * title, the adapter mode and which empty-list toast parseToList shows.
	 */
	private CategoryStatus mCategoryStatu;
	/**
	 * Category index, with sonPosition as the good index inside it, of the last tapped good; the
	 * click listener saves them so the add-success message can flag that exact good as in the
	 * shop.
	 */
	private int position;
	private int sonPosition;
	private List<CategoryItemModel> mList = new ArrayList<CategoryItemModel>();
	public static final int RESULTCODE = 1;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HandlerMessage.MSG_PREPARE:
					if (mContext != null) {
						// Created once and reused, so every later request shows the same dialog.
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
				case HandlerMessage.MSG_GET_NO_IMPORT_CATEGORY_SUCCESS:
					if (msg.obj != null) {
						JSONObject json = (JSONObject) msg.obj;
						if (JsonUtil.isRequestSuccess(BatchAddActivity.this, json)) {
							try {
								parseToList(json);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					dismissProgressDialog();
					break;
				case HandlerMessage.MSG_GET_ON_SHELF_GOOD_SUCCESS:
					if (msg.obj != null) {
						JSONObject json = (JSONObject) msg.obj;
						if (JsonUtil.isRequestSuccess(BatchAddActivity.this, json)) {
							try {
								parseToList(json);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					dismissProgressDialog();
					break;
				case HandlerMessage.MSG_GET_STOCKOUT_GOOD_SUCCESS:
					if (msg.obj != null) {
						JSONObject json = (JSONObject) msg.obj;
						if (JsonUtil.isRequestSuccess(BatchAddActivity.this, json)) {
							try {
								parseToList(json);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					dismissProgressDialog();
					break;

				case HandlerMessage.MSG_ADD_GOOD_SUCCESS:
					// The progress dialog closes first here; on success the add dialog closes and
					// only the saved good is flagged and redrawn, without fetching the list again.
					dismissProgressDialog();
					if (msg.obj != null) {
						JSONObject json = (JSONObject) msg.obj;
						if (JsonUtil.isRequestSuccess(BatchAddActivity.this, json)) {
							Toast.makeText(BatchAddActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
							if (mAddGoodDialog != null) {
								mAddGoodDialog.dismiss();
							}
							mList.get(position).getGoods().get(sonPosition).setInShop(true);
							mAdapter.notifyDataSetChanged();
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
		setContentView(R.layout.activity_batch_add);
		mContext = this;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("title")) {
			mCategoryStatu = (CategoryStatus) bundle.get("title");
		}
		initView();
		// Each status starts exactly one fetch; the list stays empty until its result arrives.
		switch (mCategoryStatu) {
		case OnShelf:
			getOnShelfCategories();
			break;

		case NoImport:
			getNoImportCategories();
			break;

		case Stockout:
			getStockoutCategories();
			break;
		}
	}

	private void initView() {
		HeaderView headerView = (HeaderView) findViewById(R.id.hv_batch_add);
		headerView.setTitle(mCategoryStatu.getTitle());
		headerView.setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView mListView = (ListView) findViewById(R.id.lv_batch_add);
		mAdapter = new BatchAddMainAdapter(this, mList, mCategoryStatu);
		mAdapter.setOnGoodItemClickListener(new BatchAddMainAdapter.OnGoodItemClickListener() {

			@Override
			public void click(GoodsInfoModel goodItemModel, int i, int j) {
				position = i;
				sonPosition = j;
				if (mCategoryStatu == CategoryStatus.NoImport) {// 如果是未导入的，就弹出对话框
					// The add dialog and its listener are built once; the listener adds the good
					// the dialog passes back, not the one captured on this tap.
					if (mAddGoodDialog == null) {
						mAddGoodDialog = new AddGoodDialog(BatchAddActivity.this);
						mAddGoodDialog.setOnAddClickListener(new AddGoodDialog.OnAddClickListener() {
							@Override
							public void click(GoodsInfoModel goodItemModel) {
								// Flags become ints for the request: a hot good that is not sold
								// out sends hot=1 and soldout=0, while a sold-out good sends
								// soldout=1.
								addGood(Integer.toString(goodItemModel.getId()), goodItemModel.getPrice(), (goodItemModel.isHot() ? 1 : 0), (!(goodItemModel.isSoldout()) ? 0 : 1));
							}
						});
					}
					mAddGoodDialog.show();
					mAddGoodDialog.setData(goodItemModel);
				} else {
					// Standard and non-standard goods have separate detail screens; both are
					// started for a result so onActivityResult can reload.
					if(goodItemModel.isStd()) {
						Intent intent = new Intent(BatchAddActivity.this, GoodsDetailActivity.class);
						intent.putExtra("good_id", goodItemModel.getId());
						startActivityForResult(intent, 1);
					} else {
						Intent intent = new Intent(BatchAddActivity.this, NonStdGoodsDetailActivity.class);
						intent.putExtra("good_id", goodItemModel.getId());
						startActivityForResult(intent, 1);
					}
				}
			}
		});
		mListView.setAdapter(mAdapter);
	}

	private void getNoImportCategories() {
		GetNoImportCategoryRunnable getNoImportCategoryRunnable = new GetNoImportCategoryRunnable();
		getNoImportCategoryRunnable.setHandler(mHandler);
		ThreadPool.getInstance().runTask(getNoImportCategoryRunnable);
	}

	private void getOnShelfCategories() {
		GetOnShelfGoodRunnable getOnShelfGoodRunnable = new GetOnShelfGoodRunnable();
		getOnShelfGoodRunnable.setHandler(mHandler);
		ThreadPool.getInstance().runTask(getOnShelfGoodRunnable);
	}

	private void getStockoutCategories() {
		GetStockoutGoodRunnable getStockoutGoodRunnable = new GetStockoutGoodRunnable();
		getStockoutGoodRunnable.setHandler(mHandler);
		ThreadPool.getInstance().runTask(getStockoutGoodRunnable);
	}

	private void addGood(String goodId, double price, int hot,int soldout) {
		AddStdGoodRunnable addStdGoodRunnable = new AddStdGoodRunnable(goodId, price, hot,soldout);
		addStdGoodRunnable.setHandler(mHandler);
		ThreadPool.getInstance().runTask(addStdGoodRunnable);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked: any screen returning RESULTCODE triggers a full refetch for
		// the current status, and other codes leave the list as it is.
		switch (resultCode) {
		case RESULTCODE:
			switch (mCategoryStatu) {
			case OnShelf:
				getOnShelfCategories();
				break;
			case NoImport:
				getNoImportCategories();
				break;
			case Stockout:
				getStockoutCategories();
				break;
			}
			break;

		}
	}

	private void dismissProgressDialog() {
		// Does nothing until a request has created the dialog.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
	}

	/**
	 * 把JSON解析为分类列表并刷新显示
	 *
	 * @param json
	 * @throws JSONException
	 */
	private void parseToList(JSONObject json) throws JSONException {
		List<CategoryItemModel> itemModels = CategoryItemModel.formatList(json.getJSONObject("data"));
		// A non-empty result replaces the whole list. A null or empty one keeps the old rows and
		// shows a toast only for on-shelf and stockout, so the not-imported status gets no
		// message.
		if (itemModels != null && itemModels.size() > 0) {
			mList.clear();
			mList.addAll(itemModels);
			mAdapter.notifyDataSetChanged();
		} else {
			if (mCategoryStatu.equals(CategoryStatus.OnShelf)) {
				UtlsTools.showShortToast(this, "暂无热销商品");
			} else if (mCategoryStatu.equals(CategoryStatus.Stockout)) {
				UtlsTools.showShortToast(this, "暂无缺货商品");
			}
		}
	}
}
