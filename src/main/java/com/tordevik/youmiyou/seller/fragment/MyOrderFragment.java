/*
 * Shows a seller's orders as six tabs over a ViewPager with one order-list page per status string
 * in Status.array, plus a daily stats strip, an unread-message ticker and a review-status banner.
 * onCreateView binds the views. onActivityCreated then queues the day-stats and event-list
 * requests on a single background executor and builds the pages, because the pager must already be
 * bound. The runnables report back through mHandler, which writes results into the stats views and
 * MsgCache. A tab tap or a swipe ends in OrderOnPageChangeListener, which highlights the tab and
 * loads its page; onResume redraws the banner and badge, and onActivityResult reloads data after
 * child screens.
 */
package com.tordevik.youmiyou.seller.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.YoumiyouSetting;
import com.tordevik.youmiyou.seller.activity.BatchAddActivity;
import com.tordevik.youmiyou.seller.activity.BusinessRecordActivity;
import com.tordevik.youmiyou.seller.activity.FirstStoreInfoActivity;
import com.tordevik.youmiyou.seller.activity.MainActivity;
import com.tordevik.youmiyou.seller.activity.MessageCenterActivity;
import com.tordevik.youmiyou.seller.activity.OrderDetailActivity;
import com.tordevik.youmiyou.seller.activity.SearchResultActivity;
import com.tordevik.youmiyou.seller.adapter.OrderListAdapter;
import com.tordevik.youmiyou.seller.cache.MsgCache;
import com.tordevik.youmiyou.seller.dialog.CheckCodeDialog;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.dialog.YmyNoticeDialog;
import com.tordevik.youmiyou.seller.http.RequestHandler;
import com.tordevik.youmiyou.seller.model.CheckInfoModel;
import com.tordevik.youmiyou.seller.model.MsgItemModel;
import com.tordevik.youmiyou.seller.model.OrderTabStatsModel;
import com.tordevik.youmiyou.seller.runnable.GetDayStatsRunnable;
import com.tordevik.youmiyou.seller.runnable.GetEventListRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.StringUtil;
import com.tordevik.youmiyou.seller.util.UtlsTools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单
 */
public class MyOrderFragment extends Fragment implements View.OnClickListener {
	public final static String MODEL = "model";
	private static final String TAG = "Fragment";

	private ViewPager mViewPager;
	/**
	 * Holds one OrderListFragment per entry of Status.array, in the same order, so a pager
	 * position, a tab index and a status index are the same number; it is empty until
	 * onActivityCreated fills it.
	 */
	private List<OrderListFragment> list = new ArrayList<OrderListFragment>();
	private OrderListAdapter mOrderListAdapter;

	private ImageView mIvNewSlider; // 新订单滑块

	private ImageView mIvDeliveriesSlider; // 预约订单滑块

	private ImageView mIvDeliverySlider; // 待服务滑块

	private ImageView mIvReceivedSlider; // 已完成滑块

	private ImageView mIvRefusedSlider; // 拒绝订单滑块

	private ImageView mIvCancelledSlider; // 已取消滑块

	private TextView mNewTab; // 新订单

	private TextView mDeliveriesTab; // 预约订单

	private TextView mDeliveryTab; // 待服务

	private TextView mReceivedTab; // 已完成

	private TextView mCancelledTab; // 已取消

	private TextView mRefusedTab; // 拒绝订单

	private TextView mNewTabRed; // 是否有新订单

	private TextView mCancelledTabRed; // 取消订单

	private TextView mDeliveyTabRed; // 待服务

	private TextView mReceivedTabRed; // 已完成

	private TextView mRefusedTabRed; // 拒绝订单

	private TextView mTvOrderNum; // 订单数

	private TextView mTvTurnover; // 营业额

	private TextView mTvSubsidy; // 补贴

	private TextView mTvResufedLoss; // 拒绝损失

	private LinearLayout mLayoutMessage;

	private TextView mTvMessage;

	private TextView mTvMessageNum;

	private LinearLayout llNew;
	private LinearLayout llDeliveries;
	private LinearLayout llDelivery;
	private LinearLayout llReceived;
	private LinearLayout llCancelled;
	private LinearLayout llRefused;
	private HorizontalScrollView horizontal;

	private LinearLayout llOrderNum, llTurnover, llRefusedLoss, llSubsidy;

	private Context mContext;

	/**
	 * Loaded in onCreateView; resetTextColor paints every tab label black, and onPageSelected then
	 * paints the chosen one orange.
	 */
	private int blackColor, orangeColor;

	private ProgressDialog mProgressDialog;

	/**
	 * One worker thread runs the queued runnables in submission order, so the day-stats request
	 * queued in onActivityCreated runs before the event-list request.
	 */
	private ExecutorService exec = Executors.newSingleThreadScheduledExecutor();

	private LinearLayout statusLinear;
	private TextView todayData, statusDesc, statusButton;
	private ImageView menu;
	private TextView searchText;
	private CheckInfoModel model;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this instance with YoumiyouApplication at creation, before onCreateView has
		// bound any view.
		YoumiyouApplication.setmOrderFragment(this);
	}

	@SuppressLint({ "InflateParams", "InlinedApi" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// Inflated with a null parent, so any layout parameters on the layout's root are not
		// resolved against a container here.
		View view = inflater.inflate(R.layout.fragment_my_order, null);
		horizontal = (HorizontalScrollView) view
				.findViewById(R.id.horizontal);
		statusLinear = (LinearLayout) view.findViewById(R.id.status_linear);
		todayData = (TextView) view.findViewById(R.id.totay_data);
		statusDesc = (TextView) view.findViewById(R.id.status_desc);
		statusButton = (TextView) view.findViewById(R.id.status_button);
		menu = (ImageView) view.findViewById(R.id.menu);
		searchText = (TextView) view.findViewById(R.id.search_text);
		mIvNewSlider = (ImageView) view.findViewById(R.id.iv_new_slider);
		mIvDeliveriesSlider = (ImageView) view
				.findViewById(R.id.iv_deliveries_slider);
		mIvDeliverySlider = (ImageView) view
				.findViewById(R.id.iv_delivery_slider);
		mIvReceivedSlider = (ImageView) view
				.findViewById(R.id.iv_received_slider);
		mIvRefusedSlider = (ImageView) view
				.findViewById(R.id.iv_refused_slider);
		mIvCancelledSlider = (ImageView) view
				.findViewById(R.id.iv_canceled_slider);
		mViewPager = (ViewPager) view.findViewById(R.id.vp_main);
		mNewTab = (TextView) view.findViewById(R.id.tv_new_tab);
		mDeliveriesTab = (TextView) view.findViewById(R.id.tv_deliveries_tab);
		mCancelledTab = (TextView) view.findViewById(R.id.tv_canceled_tab);
		mDeliveryTab = (TextView) view.findViewById(R.id.tv_delivery_tab);
		mReceivedTab = (TextView) view.findViewById(R.id.tv_received_tab);
		mRefusedTab = (TextView) view.findViewById(R.id.tv_refused_tab);
		mNewTabRed = (TextView) view.findViewById(R.id.tv_new_red);
		mCancelledTabRed = (TextView) view.findViewById(R.id.tv_canceled_red);
		mReceivedTabRed = (TextView) view.findViewById(R.id.tv_received_red);
		mRefusedTabRed = (TextView) view.findViewById(R.id.tv_refused_red);

		llNew = (LinearLayout) view.findViewById(R.id.ll_new);
		llDeliveries = (LinearLayout) view.findViewById(R.id.ll_deliveries);
		llDelivery = (LinearLayout) view.findViewById(R.id.ll_delivery);
		llReceived = (LinearLayout) view.findViewById(R.id.ll_received);
		llCancelled = (LinearLayout) view.findViewById(R.id.ll_canceled);
		llRefused = (LinearLayout) view.findViewById(R.id.ll_refused);

		// Indices 0 to 5 match Status.array and the pager pages; a tap only moves the pager, and
		// the highlight and page load follow from onPageSelected.
		llNew.setOnClickListener(new TabOnClickListener(0));
		llDeliveries.setOnClickListener(new TabOnClickListener(1));
		llDelivery.setOnClickListener(new TabOnClickListener(2));
		llReceived.setOnClickListener(new TabOnClickListener(3));
		llCancelled.setOnClickListener(new TabOnClickListener(4));
		llRefused.setOnClickListener(new TabOnClickListener(5));

		mTvOrderNum = (TextView) view.findViewById(R.id.tv_order_num);
		mTvTurnover = (TextView) view.findViewById(R.id.tv_turnover);
		mTvSubsidy = (TextView) view.findViewById(R.id.tv_subsidy);
		mTvResufedLoss = (TextView) view.findViewById(R.id.tv_refused_loss);
		llOrderNum = (LinearLayout) view.findViewById(R.id.ll_order_num);
		llTurnover = (LinearLayout) view.findViewById(R.id.ll_turnover);
		llRefusedLoss = (LinearLayout) view.findViewById(R.id.ll_refused_loss);
		llSubsidy = (LinearLayout) view.findViewById(R.id.ll_subsidy);

		// The order-count, turnover and subsidy boxes share one branch in onClick, while the
		// refused-loss box takes its own branch.
		llOrderNum.setOnClickListener(this);
		llTurnover.setOnClickListener(this);
		llRefusedLoss.setOnClickListener(this);
		llSubsidy.setOnClickListener(this);
		mLayoutMessage = (LinearLayout) view
				.findViewById(R.id.ll_my_order_message);
		mLayoutMessage.setOnClickListener(this);

		mTvMessage = (TextView) view.findViewById(R.id.tv_my_order_message);
		mTvMessageNum = (TextView) view
				.findViewById(R.id.tv_my_order_message_num);

		menu.setOnClickListener(this);
		searchText.setOnClickListener(this);
		view.findViewById(R.id.search).setOnClickListener(this);
		mViewPager.setOnPageChangeListener(new OrderOnPageChangeListener());
		blackColor = getResources().getColor(R.color.text_color_dark_gray);
		orangeColor = getResources().getColor(R.color.font_orange);
		return view;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_subsidy:
		case R.id.ll_order_num:
		case R.id.ll_turnover:
			// All three boxes open the same record screen with type 1 and expect no result.
			intent = new Intent(getActivity(), BusinessRecordActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.search_text:
		case R.id.search:
			// Opens search with an empty query and type 2.
			intent = new Intent(mContext, SearchResultActivity.class);
			intent.putExtra("search", "");
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.menu:
			MainActivity mainActivity = YoumiyouApplication.getMainActivity();
			mainActivity.toggle();
			break;
		case R.id.ll_refused_loss:
			// Started for result with request code 1, but onActivityResult switches on the result
			// code alone; RESULT_BUSINESS_RECORD there reloads the day stats.
			Intent refusedLossIntent = new Intent(getActivity(),
					BusinessRecordActivity.class);
			refusedLossIntent.putExtra("type", 2);
			startActivityForResult(refusedLossIntent, 1);
			break;
		case R.id.ll_my_order_message:
			Intent intentMessage = new Intent(mContext,
					MessageCenterActivity.class);
			startActivity(intentMessage);
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads only the page now shown, passing it that page's status string; the getActivity check
	 * skips the call while the fragment is detached. Requires list to be filled by
	 * onActivityCreated, since list.get on the empty list throws.
	 */
	public void loadData() {
		if (getActivity() != null) {
			OrderListFragment tabFragment = list.get(mViewPager
					.getCurrentItem());

			if (tabFragment != null) {
				Log.i(TAG, "MyOrderFragment");
				tabFragment.loadData(Status.array[mViewPager.getCurrentItem()]);
			}
		}
	}

	/**
	 * Reads the unread count and ticker text from MsgCache; the badge hides at zero, so 3 unread
	 * shows "3" and 0 shows nothing.
	 */
	private void updateMessageNum() {
		int num = MsgCache.getUnReadNum();
		mTvMessageNum.setText(Integer.toString(num));
		mTvMessageNum.setVisibility(num == 0 ? View.GONE : View.VISIBLE);
		mTvMessage.setText(MsgCache.getRunText());
	}

	/**
	 * Shows the cached count and text at once, then queues GetEventListRunnable; mHandler handles
	 * MSG_GET_EVENT_LIST_SUCCESS by updating MsgCache and calling updateMessageNum again.
	 */
	private void getMsgList() {
		mTvMessage.setText(MsgCache.getRunText());
		int num = MsgCache.getUnReadNum();
		mTvMessageNum.setText(Integer.toString(num));
		mTvMessageNum.setVisibility(num == 0 ? View.GONE : View.VISIBLE);
		GetEventListRunnable runnable = new GetEventListRunnable();
		runnable.setHandler(mHandler);
		exec.execute(runnable);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the review banner and the message badge from shared state on every resume;
		// neither call makes a network request.
		initStatus();
		updateMessageNum();
	}

	/**
	 * Queues the stats request; mHandler fills the four figures on MSG_GET_DAY_STATS_SUCCESS.
	 * Called from onActivityCreated and onActivityResult.
	 */
	public void getDayStats() {
		GetDayStatsRunnable getDayStatsRunnable = new GetDayStatsRunnable();
		getDayStatsRunnable.setHandler(mHandler);
		exec.execute(getDayStatsRunnable);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The requests are queued before the pages exist; their results touch only the stats and
		// message views already bound in onCreateView.
		getDayStats();
		getMsgList();
		// Cleared first so that a repeated call builds a fresh set of six pages instead of
		// appending to the old ones.
		list.clear();
		for (int i = 0; i < Status.array.length; i++) {
			OrderListFragment tabFragment = new OrderListFragment();
			Bundle bundle = new Bundle();
			// Each page receives its status string under the key "status"; for example page 2 gets
			// "served".
			bundle.putString("status", Status.array[i]);
			tabFragment.setArguments(bundle);
			list.add(tabFragment);
		}

		// The child fragment manager ties the pages to this fragment rather than to the activity.
		mOrderListAdapter = new OrderListAdapter(getChildFragmentManager(),
				list);
		mViewPager.setAdapter(mOrderListAdapter);
		mViewPager.setCurrentItem(0);
	}

	/**
	 * Picks between the review banner and the today-data row from the shared dealer
	 * CheckInfoModel. A missing model or status -1 shows today-data; 0 is a rejection with its
	 * reason and an edit button; 10 and 20 show an add-goods button while goods are below the
	 * minimum.
	 */
	private void initStatus() {
		if (YoumiyouApplication.getDealerInfo().getCheckInfoModel() != null) {
			final CheckInfoModel checkInfoModel = YoumiyouApplication
					.getDealerInfo().getCheckInfoModel();
			if (checkInfoModel != null && checkInfoModel.getStatus() != -1) {
				statusLinear.setVisibility(View.VISIBLE);
				todayData.setVisibility(View.GONE);
				// Shortfall, for example minimum 10 and 4 goods give 6 more items needed; it is
				// shown only when goods count is below the minimum, so it is positive wherever it
				// appears.
				int count = checkInfoModel.getMinGoodsCount()
						- checkInfoModel.getGoodsCount();
				// Any other status keeps the banner visible with whatever text and button it
				// already held.
				switch (checkInfoModel.getStatus()) {
				case 0:
					statusButton.setText("修改申请");
					statusButton.setVisibility(View.VISIBLE);
					statusDesc.setText("您的申请未通过审核，原因：“"
							+ checkInfoModel.getRejectReason() + "”");
					// The rejection button opens the store info screen so the application can be
					// edited.
					statusButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									FirstStoreInfoActivity.class);
							startActivity(intent);
						}
					});
					break;
				// Status 20 means the review passed; once goods reach the minimum the banner hides
				// and the today-data row returns.
				case 20:
					if (checkInfoModel.getGoodsCount() < checkInfoModel
							.getMinGoodsCount()) {
						statusButton.setVisibility(View.VISIBLE);
						statusButton.setText("添加商品");
						statusDesc.setText("您的审核已经通过，同时您还需要添加"
								+ count + "件商品才可以营业");
						statusButton
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(mContext,
												BatchAddActivity.class);
										// Opens batch add with CategoryStatus.NoImport under the
										// "title" extra; case 10 uses the same target.
										intent.putExtra("title",
												YoumiyouSetting.CategoryStatus.NoImport);
										startActivity(intent);
									}
								});
					} else {
						statusLinear.setVisibility(View.GONE);
						todayData.setVisibility(View.VISIBLE);
					}
					break;
				// Status 10 means the review is pending, so even with enough goods the banner
				// stays and only the button hides.
				case 10:
					if (checkInfoModel.getGoodsCount() < checkInfoModel
							.getMinGoodsCount()) {
						statusButton.setVisibility(View.VISIBLE);
						statusButton.setText("添加商品");
						statusDesc.setText("有米有客服正在审核您的申请，同时您还需要添加"
								+ count + "件商品才可以营业");
						statusButton
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(mContext,
												BatchAddActivity.class);
										intent.putExtra("title",
												YoumiyouSetting.CategoryStatus.NoImport);
										startActivity(intent);
									}
								});
					} else {
						statusButton.setVisibility(View.GONE);
						statusDesc.setText(checkInfoModel.getRejectReason());
						statusDesc.setText("有米有客服正在审核您的申请，审核通过后即可营业");
					}
					break;

				default:
					break;
				}
			} else {
				statusLinear.setVisibility(View.GONE);
				todayData.setVisibility(View.VISIBLE);
			}
		} else {
			statusLinear.setVisibility(View.GONE);
			todayData.setVisibility(View.VISIBLE);
		}
	}

	/** 头标点击监听 */
	private class TabOnClickListener implements View.OnClickListener {
		/**
		 * Fixed pager index this listener moves to, set once at construction.
		 */
		private int index = 0;

		public TabOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	};

	/**
	 * Hides all six slider bars so that onPageSelected can then show exactly one.
	 */
	private void resetSliderVisible() {
		mIvNewSlider.setVisibility(View.GONE);
		mIvDeliveriesSlider.setVisibility(View.GONE);
		mIvDeliverySlider.setVisibility(View.GONE);
		mIvReceivedSlider.setVisibility(View.GONE);
		mIvRefusedSlider.setVisibility(View.GONE);
		mIvCancelledSlider.setVisibility(View.GONE);
	}

	public class OrderOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			float fromXDelta = 0;
			switch (position) {
			case 0:
				fromXDelta = llNew.getScrollX();
				resetSliderVisible();
				mIvNewSlider.setVisibility(View.VISIBLE);
				resetTextColor();
				mNewTab.setTextColor(orangeColor);
				break;
			case 1:
				// The first tabs sit at the left of the scroll strip, so selecting page 1 scrolls
				// it back to the start.
				horizontal.setScrollX(0);
				fromXDelta = llDeliveries.getScrollX();
				resetSliderVisible();
				resetTextColor();
				mIvDeliveriesSlider.setVisibility(View.VISIBLE);
				mDeliveriesTab.setTextColor(orangeColor);
				break;
			case 2:
				fromXDelta = llDelivery.getScrollX();
				resetSliderVisible();
				resetTextColor();
				mIvDeliverySlider.setVisibility(View.VISIBLE);
				mDeliveryTab.setTextColor(orangeColor);
				break;
			case 3:
				fromXDelta = llReceived.getScrollX();
				resetSliderVisible();
				resetTextColor();
				mIvReceivedSlider.setVisibility(View.VISIBLE);
				mReceivedTab.setTextColor(orangeColor);
				break;
			case 4:
				// Scrolls by the strip's full measured width; HorizontalScrollView clamps this to
				// its maximum scroll, bringing the last tabs into view.
				horizontal.setScrollX(horizontal.getMeasuredWidth());
				fromXDelta = llCancelled.getScrollX();
				resetSliderVisible();
				resetTextColor();
				mIvCancelledSlider.setVisibility(View.VISIBLE);
				mCancelledTab.setTextColor(orangeColor);
				break;
			case 5:
				fromXDelta = llRefused.getScrollX();
				resetSliderVisible();
				resetTextColor();
				mIvRefusedSlider.setVisibility(View.VISIBLE);
				mRefusedTab.setTextColor(orangeColor);
				break;
			default:
				break;
			}
			Log.i(TAG, "fromXDelta" + fromXDelta + "horizontal.ScrollX"
					+ horizontal.getLeft());
			Log.i("adapter", "instantiateItem");
			if (list != null && list.size() > 0) {
				// The size check skips loading when a page is selected before onActivityCreated
				// has filled the list. Once filled, position is always below Status.array.length,
				// because the adapter holds one fragment per status.
				list.get(position).loadData(Status.array[position]);
			}
		}
	}

	/**
	 * Paints every tab label black, so onPageSelected can then make one label orange.
	 */
	private void resetTextColor() {
		mNewTab.setTextColor(blackColor);
		mDeliveriesTab.setTextColor(blackColor);
		mDeliveryTab.setTextColor(blackColor);
		mReceivedTab.setTextColor(blackColor);
		mCancelledTab.setTextColor(blackColor);
		mRefusedTab.setTextColor(blackColor);
	}

	/**
	 * Sets the dots on the new, cancelled and received tabs from the stats model; INVISIBLE rather
	 * than GONE keeps each dot's space, so the labels do not shift. The other tabs' dots are not
	 * touched here.
	 */
	public void refreshTabRed(OrderTabStatsModel otsm) {
		if (otsm.isNewStatus()) {
			mNewTabRed.setVisibility(View.VISIBLE);
		} else {
			mNewTabRed.setVisibility(View.INVISIBLE);
		}

		if (otsm.isCancelledStatus()) {
			mCancelledTabRed.setVisibility(View.VISIBLE);
		} else {
			mCancelledTabRed.setVisibility(View.INVISIBLE);
		}

		if (otsm.isReceivedStatus()) {
			mReceivedTabRed.setVisibility(View.VISIBLE);
		} else {
			mReceivedTabRed.setVisibility(View.INVISIBLE);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerMessage.MSG_PREPARE:
				break;
			case HandlerMessage.MSG_GET_DAY_STATS_SUCCESS:
				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if (JsonUtil.isRequestSuccess(mContext, jsonObject)) {
						try {
							JSONObject resJsonObject = jsonObject
									.getJSONObject("data");
							// Each figure defaults to 0 when its key is missing or null, so an
							// absent price_total still shows as a yuan sign followed by the
							// formatted 0.
							int order_num = 0;
							if (!resJsonObject.isNull("order_num")) {
								order_num = resJsonObject.optInt("order_num");
							}
							mTvOrderNum.setText(order_num + "");
							double price_total = 0;
							if (!resJsonObject.isNull("price_total")) {
								price_total = resJsonObject
										.optDouble("price_total");
							}
							mTvTurnover.setText("￥"
									+ StringUtil
											.formatDoubleToSimpleString(price_total));
							double subsidy_total = 0;
							if (!resJsonObject.isNull("subsidy_total")) {
								subsidy_total = resJsonObject
										.optDouble("subsidy_total");
							}
							mTvSubsidy.setText("￥"
									+ StringUtil
											.formatDoubleToSimpleString(subsidy_total));
							double reject_order_loss = 0;
							if (!resJsonObject.isNull("reject_order_loss")) {
								reject_order_loss = resJsonObject
										.optDouble("reject_order_loss");
							}
							mTvResufedLoss.setText("￥"
									+ StringUtil
											.formatDoubleToSimpleString(reject_order_loss));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				dismissProgressDialog();
				break;
			case HandlerMessage.MSG_GET_EVENT_LIST_SUCCESS:
				// Any exception while parsing is caught and logged, leaving MsgCache and the badge
				// as they were.
				try {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if (JsonUtil.isRequestSuccess(mContext, jsonObject)) {
						// This local list shadows the fragment's page list inside this branch.
						List<MsgItemModel> list = MsgItemModel
								.formatList(jsonObject);
						MsgCache.updateMsgList(list);
						updateMessageNum();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismissProgressDialog();
				break;
			case HandlerMessage.MSG_FINSH_ORDER_SUCCESS:
				JSONObject object = (JSONObject) msg.obj;
				if (isResponseSuc(object)) {
					try {
						JSONObject data = object.getJSONObject("data");
						// Joins msg and msgbox with no separator; msg "Done" and msgbox " ok" give
						// "Done ok".
						String content = "";
						if (!data.isNull("msg")) {
							content = data.optString("msg");
						}
						if (!data.isNull("msgbox")) {
							content += data.optString("msgbox");
						}
						showSuccessOrderDialog(content);
					} catch (JSONException e) {
						e.printStackTrace();
					}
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
				RequestHandler.handleMessage(mContext, msg);
				break;
			}
		};
	};

	/**
	 * Null-checked because the dialog may not have been created yet.
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Each int constant is the index of its string in array; for example CANCELLED 4 maps to
	 * "cancelled". The array order must match the tab indices in onCreateView and the cases in
	 * onPageSelected.
	 */
	public static class Status {
		public static final int NEW = 0;
		public static final int DLIVERIES = 1;
		public static final int DELIVERY = 2;
		public static final int RECEIVED = 3;
		public static final int CANCELLED = 4;
		public static final int REFUSED = 5;
		public static final String[] array = { "new", "delivered", "served",
				"received", "cancelled", "rejected" };
	}

	private CheckCodeDialog mCheckCodeDialog;

	/**
	 * Builds a notice with the received-status title, the given text and a single button that
	 * dismisses it; touching the background does not dismiss it.
	 */
	private void showSuccessOrderDialog(final String msg) {
		final YmyNoticeDialog dialog = new YmyNoticeDialog(mContext);
		dialog.setDialogTouchBgDismiss(false);
		dialog.setTitle(getResources().getString(R.string.order_status_received));
		dialog.setContent(msg);
		dialog.setDialogSingleBt(true, getResources().getString(
				R.string.dialog_know), "");
		dialog.setOnFirstClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Returns true only when errnum is present and 0. Otherwise it toasts errmsg; a missing
	 * errmsg, a non-numeric errnum or a null response throws, the exception is caught and logged,
	 * and the result stays false.
	 */
	private boolean isResponseSuc(JSONObject response) {
		boolean isSuc = false;
		try {
			if (!response.isNull("errnum")) {
				int errno = response.getInt("errnum");
				if (errno == 0) {
					isSuc = true;
				} else {
					String errmsg = response.getString("errmsg");
					Toast.makeText(mContext, errmsg, Toast.LENGTH_SHORT).show();
				}
			} else {
				String errmsg = response.getString("errmsg");
				Toast.makeText(mContext, errmsg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuc;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code only, so any child screen returning ORDER_DETAIL_RESULT
		// reloads the current page and the stats, whatever request code started it.
		switch (resultCode) {
		case OrderDetailActivity.ORDER_DETAIL_RESULT:
			// The current pager item indexes both list and Status.array, so list must already be
			// filled when this runs.
			int pos = mViewPager.getCurrentItem();
			list.get(pos).loadData(Status.array[pos]);
			getDayStats();
			break;
		case BusinessRecordActivity.RESULT_BUSINESS_RECORD:
			getDayStats();
			break;
		default:
			break;
		}
	}
}
