/*
 * Shows one of two seller lists in an XListView, chosen by the "type" extra: daily business
 * records fetched whole by GetBusinessRecordRunnable, or refused-order losses fetched a page at a
 * time by GetOrderLossRunnable. onCreate sets the adapter and pull-load setting for the type, then
 * calls onRefresh. Both runnables run on ThreadPool and report back through mHandler. On the main
 * thread, the handler fills the lists, toggles the empty text, stops the list's refresh and load
 * spinners and hides the progress dialog. mPage is shared between onRefresh/onLoadMore and the
 * handler, so it must be set before each request starts.
 */
package com.tordevik.youmiyou.seller.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.adapter.BusinessRecordAdapter;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.http.HttpSetting;
import com.tordevik.youmiyou.seller.http.RequestHandler;
import com.tordevik.youmiyou.seller.model.BusinessRecordModel;
import com.tordevik.youmiyou.seller.model.OrderLoss;
import com.tordevik.youmiyou.seller.runnable.GetBusinessRecordRunnable;
import com.tordevik.youmiyou.seller.runnable.GetOrderLossRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.StringUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.HeaderView;
import com.tordevik.youmiyou.seller.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 营业记录: type 1 lists the orders, turnover and subsidy of each day (order-stats); type 2 lists
 * the loss from refused orders by day (reject-order-loss, a page at a time). Always answers
 * resultCode 16, so the order screen reloads today's figures.
 */
public class BusinessRecordActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Set in onCreate before any view work, so the caller gets it even if the user leaves while a
	 * request is still running.
	 */
	public static final int RESULT_BUSINESS_RECORD = 16;

	private Context mContext;
	private HeaderView mHeaderView;
	private XListView mListView;
	private TextView mTvEmpty;
	private ProgressDialog mProgressDialog;

	/**
	 * 1 (the default when the extra is missing) for business records, 2 for refused-order loss;
	 * every branch tests only for 2, so any other value behaves like 1.
	 */
	private int mType;
	/**
	 * Backing list of mRecordAdapter, replaced whole on each successful load; used only when mType
	 * is not 2.
	 */
	private List<BusinessRecordModel> mRecordModels = new ArrayList<BusinessRecordModel>();
	/**
	 * Only one of the two adapters is created, matching mType; the other stays null.
	 */
	private BusinessRecordAdapter mRecordAdapter;
	/**
	 * Read directly by OrderLossAdapter; pages are appended, and the list is cleared only when
	 * page 1 arrives.
	 */
	private List<OrderLoss> mLosses = new ArrayList<OrderLoss>();
	private OrderLossAdapter mLossAdapter;
	/**
	 * Page of reject-order-loss asked for last, from 1.
	 */
	private int mPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_record);
		mContext = this;
		setResult(RESULT_BUSINESS_RECORD);
		mType = getIntent().getIntExtra("type", 1);

		mHeaderView = (HeaderView) findViewById(R.id.header);
		mHeaderView.setStyle(HeaderView.Style.BACK);
		mListView = (XListView) findViewById(R.id.lv_business_record);
		mTvEmpty = (TextView) findViewById(R.id.tv_business_record_empty);
		mListView.setXListViewListener(this);
		if (mType == 2) {
			mHeaderView.setTitle(R.string.refused_loss_record);
			mLossAdapter = new OrderLossAdapter();
			mListView.setAdapter(mLossAdapter);
			// Only the loss list is paged, so only it enables pull-to-load-more.
			mListView.setPullLoadEnable(true);
		} else {
			mHeaderView.setTitle(R.string.business_record);
			mRecordAdapter = new BusinessRecordAdapter(this, mRecordModels);
			mListView.setAdapter(mRecordAdapter);
			mListView.setPullLoadEnable(false);
		}
		// The first load takes the same path as pull-to-refresh.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		if (mType == 2) {
			// Reset before the request so the handler sees page 1 and clears the old rows instead
			// of appending to them.
			mPage = 1;
			loadLoss();
		} else {
			GetBusinessRecordRunnable r = new GetBusinessRecordRunnable();
			r.setHandler(mHandler);
			ThreadPool.getInstance().runTask(r);
		}
	}

	@Override
	public void onLoadMore() {
		if (mType == 2) {
			// Incremented before asking; if that page comes back empty the handler steps it back.
			// Example: on page 3, pulling up asks for 4, and an empty answer sets mPage to 3
			// again.
			mPage++;
			loadLoss();
		} else {
			// Business records are not paged, so the footer spinner is stopped at once.
			mListView.stopLoadMore();
		}
	}

	private void loadLoss() {
		GetOrderLossRunnable r = new GetOrderLossRunnable(mPage);
		r.setHandler(mHandler);
		ThreadPool.getInstance().runTask(r);
	}

	/**
	 * Stops both header and footer, since either one may have started the request, and stamps the
	 * refresh time.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	private void showEmpty(boolean empty) {
		mTvEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by the runnables before the request; the dialog is created once and then
			// reused.
			case HandlerMessage.MSG_PREPARE:
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(mContext);
				}
				mProgressDialog.show();
				break;
			case HandlerMessage.MSG_GET_BUSINESS_RECORD_SUCCESS:
				try {
					JSONObject json = (JSONObject) msg.obj;
					// If the reply is not a success, the list is left as it was, but the spinners
					// and dialog are still cleared below.
					if (JsonUtil.isRequestSuccess(mContext, json)) {
						JSONObject data = json.getJSONObject("data");
						// Clear then addAll keeps the same list instance that the adapter holds.
						mRecordModels.clear();
						mRecordModels.addAll(BusinessRecordModel.formatList(data
								.getJSONArray(HttpSetting.HttpKey.TREND_DATA)));
						mRecordAdapter.notifyDataSetChanged();
						showEmpty(mRecordModels.isEmpty());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after the try block, so a parse error still ends the refresh and hides the
				// dialog.
				onLoad();
				dismissProgressDialog();
				break;
			case HandlerMessage.MSG_GET_REJECT_ORDERLOSS_SUCCESS:
				try {
					JSONObject json = (JSONObject) msg.obj;
					if (JsonUtil.isRequestSuccess(mContext, json)) {
						List<OrderLoss> page = OrderLoss.formatList(json.getJSONObject("data"));
						// mPage is the page this reply answers, as set by onRefresh or onLoadMore
						// before the request.
						if (mPage == 1) {
							mLosses.clear();
						}
						mLosses.addAll(page);
						mLossAdapter.notifyDataSetChanged();
						showEmpty(mLosses.isEmpty());
						if (page.isEmpty() && mPage > 1) {
							// The page past the last one is empty: stay on the last page.
							mPage--;
							mListView.setFooterNoMoreData();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				onLoad();
				dismissProgressDialog();
				break;
			case HandlerMessage.MSG_FAILURE:
				dismissProgressDialog();
				onLoad();
				UtlsTools.showShortToast(mContext, "请求失败.");
				break;
			// Any other message code is passed to RequestHandler.handleMessage after the list and
			// dialog are reset.
			default:
				dismissProgressDialog();
				onLoad();
				RequestHandler.handleMessage(mContext, msg);
				break;
			}
		}
	};

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * One row per day of refused-order loss: the day's total and its four parts.
	 */
	private class OrderLossAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mLosses.size();
		}

		@Override
		public Object getItem(int position) {
			return mLosses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_loss, null);
				// The LossHolder constructor stores itself as the view's tag, so a holder is made
				// only when a row is inflated and recycled rows skip the lookups.
				new LossHolder(convertView);
			}
			LossHolder holder = (LossHolder) convertView.getTag();
			OrderLoss loss = mLosses.get(position);
			holder.mTvDate.setText(loss.getDate());
			// Each amount is formatted by StringUtil.formatDoubleToSimpleString and shown after a
			// ￥ sign.
			holder.mTvTotal.setText("￥" + StringUtil.formatDoubleToSimpleString(loss.getTotalLoss()));
			holder.mTvFar.setText("￥" + StringUtil.formatDoubleToSimpleString(loss.getFarLoss()));
			holder.mTvBusy.setText("￥" + StringUtil.formatDoubleToSimpleString(loss.getBusyLoss()));
			holder.mTvOutStock.setText("￥" + StringUtil.formatDoubleToSimpleString(loss.getOutStockLoss()));
			holder.mTvOther.setText("￥" + StringUtil.formatDoubleToSimpleString(loss.getOtherLoss()));
			return convertView;
		}
	}

	/**
	 * Holds the six TextViews of one item_order_loss row; it is created once per inflated row and
	 * found again through the view tag.
	 */
	private class LossHolder {
		TextView mTvDate;
		TextView mTvTotal;
		TextView mTvFar;
		TextView mTvBusy;
		TextView mTvOutStock;
		TextView mTvOther;

		public LossHolder(View view) {
			mTvDate = (TextView) view.findViewById(R.id.tv_loss_date);
			mTvTotal = (TextView) view.findViewById(R.id.tv_loss_total);
			mTvFar = (TextView) view.findViewById(R.id.tv_loss_far);
			mTvBusy = (TextView) view.findViewById(R.id.tv_loss_busy);
			mTvOutStock = (TextView) view.findViewById(R.id.tv_loss_out_stock);
			mTvOther = (TextView) view.findViewById(R.id.tv_loss_other);
			view.setTag(this);
		}
	}
}
