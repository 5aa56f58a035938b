/*
 * Shows a seller's account screen: balance figures at the top and four tabbed record lists in a
 * ViewPager, with an orange tab label and a sliding underline that follow the selected page.
 * onCreateView builds and wires the views. onActivityCreated then reads a BankInfoModel from the
 * arguments, starts a GetBankInfoRunnable on the thread pool and creates the four child pages. The
 * runnable reports back through mHandler, which replaces the model, redraws the balance and
 * updates the left menu. Top-up and withdraw screens are opened for a result, and a returning
 * RESULTCODE reloads the current tab and fetches the bank info again.
 */
package com.tordevik.youmiyou.seller.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.activity.ModifyBankInfoActivity;
import com.tordevik.youmiyou.seller.activity.TopUpActivity;
import com.tordevik.youmiyou.seller.activity.WithDrawDepositActivity;
import com.tordevik.youmiyou.seller.adapter.MyAccountFagmentAdapter;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.dialog.YmyNoticeDialog;
import com.tordevik.youmiyou.seller.model.BankInfoModel;
import com.tordevik.youmiyou.seller.runnable.GetBankInfoRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.StringUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountFragment extends Fragment implements View.OnClickListener {

	/**
	 * Argument key under which the caller stores the serializable BankInfoModel that
	 * onActivityCreated reads.
	 */
	public static final String MODEL = "model";
	/**
	 * 我的账户的视图
	 */
	private View view;
	/**
	 * 提现按钮
	 */
	private TextView withdrawDeposit;
	private TextView orderHistory, cashValue;
	private TextView all, punishmentRecord;
	private Button pay;
	private ViewPager viewPager;
	/**
	 * Resolved in onCreateView; orange marks the selected tab label and darkgrey, applied by
	 * resetColor, marks the rest.
	 */
	private int orange;
	private int darkgrey;
	private Context mContext;
	/**
	 * sliderWidth is a quarter of the screen width, one slot per tab; a 1080 px wide screen gives
	 * 270 px.
	 */
	private int sliderWidth, sliderSpace;
	private ImageView slider;
	/**
	 * Child pages in tab order, filled in onActivityCreated, so click handlers and page callbacks
	 * that index into it depend on that step having run.
	 */
	private List<MyAccountChildFragment> fragments = new ArrayList<MyAccountChildFragment>();
	private MyAccountFagmentAdapter adapter;
	private TextView balance, thisMonthPunishment, thisMonthReward,
			toBeConfirmed;
	private HeaderView headerView;
	private LinearLayout menu, llToBeConfirmed;

	/**
	 * Starts as the argument value and is replaced on each successful fetch; if it is null or has
	 * no card, withdrawal is blocked.
	 */
	private BankInfoModel model;
	private ProgressDialog mProgressDialog;

	// array type 0:All 1:CashValue 2:OrderHistory 3:PunishmentRecord
	private int[] typeArray = new int[] { 0, 1, 2, 3 };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_my_account, null);
		headerView = (HeaderView) view.findViewById(R.id.header);
		headerView.setStyle(HeaderView.Style.SLIDING);
		withdrawDeposit = (TextView) view.findViewById(R.id.withdraw_deposit);
		balance = (TextView) view.findViewById(R.id.balance);
		cashValue = (TextView) view.findViewById(R.id.cash_value);
		orderHistory = (TextView) view.findViewById(R.id.order_history);
		all = (TextView) view.findViewById(R.id.all);
		punishmentRecord = (TextView) view.findViewById(R.id.punishment_record);
		pay = (Button) view.findViewById(R.id.pay);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		slider = (ImageView) view.findViewById(R.id.slider);
		toBeConfirmed = (TextView) view.findViewById(R.id.to_be_confirmed);
		llToBeConfirmed = (LinearLayout) view
				.findViewById(R.id.ll_to_be_confirmed);
		thisMonthPunishment = (TextView) view
				.findViewById(R.id.this_month_punishment);
		thisMonthReward = (TextView) view.findViewById(R.id.this_month_reward);
		menu = (LinearLayout) view.findViewById(R.id.menu);
		mContext = getActivity();
		int width = UtlsTools.getwidth(mContext);
		orange = getResources().getColor(R.color.font_orange);
		darkgrey = getResources().getColor(R.color.text_color_dark_gray);
		sliderWidth = width / 4;
		sliderSpace = (int) mContext.getResources().getDimension(
				R.dimen.high_padding);
		int lineH = (int) mContext.getResources().getDimension(
				R.dimen.bold_line);
		// The underline is sized to one tab's width and to the bold-line dimension in height.
		slider.setLayoutParams(new RelativeLayout.LayoutParams(sliderWidth, lineH));
		cashValue.setOnClickListener(this);
		orderHistory.setOnClickListener(this);
		withdrawDeposit.setOnClickListener(this);
		pay.setOnClickListener(this);
		all.setOnClickListener(this);
		punishmentRecord.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// resetColor greys all four labels first, so only the selected page's label stays
				// orange; positions outside 0..3 change no label.
				switch (position) {
				case 0:
					resetColor();
					all.setTextColor(orange);
					break;
				case 1:
					resetColor();
					cashValue.setTextColor(orange);
					break;
				case 2:
					resetColor();
					orderHistory.setTextColor(orange);
					break;
				case 3:
					resetColor();
					punishmentRecord.setTextColor(orange);
					break;
				default:
					break;
				}
				int currentItem = viewPager.getCurrentItem();
				// The slider ends at position * sliderWidth, so page 2 with 270 px slots lands at
				// x = 540; fillAfter keeps it there once the 300 ms animation finishes instead of
				// snapping back.
				Animation animation = new TranslateAnimation(currentItem
						* sliderWidth, position * sliderWidth, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(300);
				slider.startAnimation(animation);

				// Each selection resets the page's mark to 0 and reloads its records for the
				// mapped type, so switching tabs always refetches that list.
				fragments.get(position).setMark(0);
				fragments.get(position).loadData(typeArray[position]);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		return view;
	}

	/**
	 * 将所有标签恢复为默认颜色
	 */
	private void resetColor() {
		all.setTextColor(darkgrey);
		cashValue.setTextColor(darkgrey);
		orderHistory.setTextColor(darkgrey);
		punishmentRecord.setTextColor(darkgrey);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The argument model fills the screen's state until the network result arrives.
		model = (BankInfoModel) getArguments().getSerializable(MODEL);
		// The bank info request runs on the thread pool, and its results reach the UI through
		// mHandler.
		GetBankInfoRunnable runnable = new GetBankInfoRunnable();
		runnable.setHandler(mHandler);
		ThreadPool.getInstance().runTask(runnable);
		// Creates one child per typeArray entry, each given its type under "type": four pages,
		// matching the four labels and the cases in onPageSelected.
		for (int i = 0; i < typeArray.length; i++) {
			MyAccountChildFragment childFragment = new MyAccountChildFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type", typeArray[i]);
			childFragment.setArguments(bundle);
			fragments.add(childFragment);
		}
		// Uses the child fragment manager because the pages are nested inside this fragment.
		adapter = new MyAccountFagmentAdapter(getChildFragmentManager(),
				fragments);
		viewPager.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void refreshBalance() {
		// The punishment figure gets a "元" suffix, and the reward figure gets a "+" prefix and a
		// "元" suffix.
		balance.setText(StringUtil.formatDoubleToSimpleString(model
				.getBalance()));
		thisMonthPunishment.setText(StringUtil
				.formatDoubleToSimpleString(model.getPunishmentAmount()) + "元");
		thisMonthReward.setText("+"
				+ StringUtil.formatDoubleToSimpleString(model.getRewardAmount())
				+ "元");
		// A served amount of 0 still shows the row, while any negative value, such as -1, hides
		// it.
		if (model.getServedAmount() >= 0) {
			// 待确认余额大于等于0时，此余额才显示出来
			toBeConfirmed.setText(StringUtil
					.formatDoubleToSimpleString(model.getServedAmount())
					+ "元");
			llToBeConfirmed.setVisibility(View.VISIBLE);
		} else {
			llToBeConfirmed.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked. When the opened screen returns RESULTCODE (1), the
		// current tab restarts at mark 0 and the bank info is fetched again so the top figures
		// reflect the change.
		switch (resultCode) {
		case RESULTCODE:
			int pos = viewPager.getCurrentItem();
			fragments.get(pos).setMark(0);
			fragments.get(pos).loadData(typeArray[pos]);
			GetBankInfoRunnable runnable = new GetBankInfoRunnable();
			runnable.setHandler(mHandler);
			ThreadPool.getInstance().runTask(runnable);
			break;
		default:
			break;
		}
	}

	/**
	 * Supplies the note passed to the withdraw screen, taken from the second child (type 1); it is
	 * an empty string when the list is empty.
	 */
	private String getNote() {
		String note = "";
		if (fragments != null && fragments.size() > 0) {
			MyAccountChildFragment fragment = fragments.get(1);
			note = fragment.getNote();
		}
		return note;
	}

	public static final int RESULTCODE = 1;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay:
			Intent intent = new Intent(getActivity(), TopUpActivity.class);
			// Opened with request code 1; onActivityResult looks only at the result code.
			startActivityForResult(intent, 1);
			break;
		case R.id.withdraw_deposit:
			// Withdrawal needs a model whose card value passes CheckUtil.checkNotNull; otherwise
			// the bank-card notice is shown.
			if (model != null && CheckUtil.checkNotNull(model.getCard())) {
				Intent withdrawIntent = new Intent(getActivity(),
						WithDrawDepositActivity.class);
				withdrawIntent.putExtra("note", getNote());
				startActivityForResult(withdrawIntent, 1);
			} else {
				// Touching the background does not close the notice. The first button only
				// dismisses it, and the second opens ModifyBankInfoActivity and then dismisses it.
				final YmyNoticeDialog noticeDialog = new YmyNoticeDialog(
						mContext);
				noticeDialog.setDialogTouchBgDismiss(false);
				noticeDialog.setContent("老板，您还没有设置银行卡信息，请您先去设置银行卡。");
				noticeDialog.setDialogSingleBt(false, getResources().getString(
						R.string.cancle), getResources().getString(
						R.string.go_set_up));
				noticeDialog.setOnFirstClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						noticeDialog.dismiss();
					}
				});
				noticeDialog.setOnSecondClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getActivity(),
								ModifyBankInfoActivity.class);
						startActivity(intent);
						noticeDialog.dismiss();
					}
				});

			}
			break;
		case R.id.all:
			// Each tab label resets its page's mark and switches pages, and the resulting
			// onPageSelected colors the label, moves the slider and loads data. Clicking the page
			// already shown only resets the mark, because ViewPager reports a selection only when
			// the page changes.
			fragments.get(0).setMark(0);
			viewPager.setCurrentItem(0);
			break;
		case R.id.cash_value:
			fragments.get(1).setMark(0);
			viewPager.setCurrentItem(1);
			break;
		case R.id.order_history:
			fragments.get(2).setMark(0);
			viewPager.setCurrentItem(2);
			break;
		case R.id.punishment_record:
			fragments.get(3).setMark(0);
			viewPager.setCurrentItem(3);
			break;
		default:
			break;
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * these cases run on that thread and may touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Creates the progress dialog at most once, and only when a context is available.
			case HandlerMessage.MSG_PREPARE:
				if (mContext != null && mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(mContext);
				}
				break;
			// The response must pass JsonUtil.isRequestSuccess before the model is parsed from
			// "data". If parsing throws, the previous model stays and is redrawn.
			case HandlerMessage.MSG_GET_BANKINFO_SUCCESS: {
				dismissProgressDialog();
				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if (JsonUtil.isRequestSuccess(mContext, jsonObject)) { // 返回结果判断
						try {
							model = BankInfoModel.format(jsonObject
									.getJSONObject("data"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (model != null) {
							refreshBalance();
							// Updates the balance in the left menu too, but only while this screen
							// is still shown and a fragment holds the menu frame.
							if (getFragmentManager() != null && getFragmentManager().findFragmentById(
									R.id.menu_frame) != null) {
								LeftMenuFragment fragment = (LeftMenuFragment) getFragmentManager()
										.findFragmentById(R.id.menu_frame);
								fragment.setBlanceText();
							}
						}
					}
				}
			}
				break;
			// Each failure closes the progress dialog and shows a toast; timeout and no-network
			// share one message.
			case HandlerMessage.MSG_FAILURE:
				dismissProgressDialog();
				UtlsTools
						.showShortToast(mContext, "请求失败.");
				break;
			case HandlerMessage.MSG_TIMEOUT:
			case HandlerMessage.MSG_NO_NETWORK:
				dismissProgressDialog();
				UtlsTools
						.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Does nothing when no dialog exists or it is not showing.
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
