/*
 * Builds the seller app's side menu. It inflates the menu rows, routes every row click to this
 * fragment's onClick, and starts a balance fetch on a pooled background thread; the result returns
 * through mHandler on the thread that created the fragment. A navigation click resets every row's
 * look with initButton, highlights the chosen row and hands a new content fragment to
 * MainActivity.switchContent. The fetched bank model is shared with the account screen through its
 * arguments. The logout row builds a confirmation dialog whose confirm button clears stored
 * credentials, stops the socket and service, closes open screens and opens the login activity.
 */
package com.tordevik.youmiyou.seller.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.activity.LoginActivity;
import com.tordevik.youmiyou.seller.activity.MainActivity;
import com.tordevik.youmiyou.seller.cache.AppSharedPreference;
import com.tordevik.youmiyou.seller.dialog.YmyNoticeDialog;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.model.BankInfoModel;
import com.tordevik.youmiyou.seller.runnable.GetBankInfoRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.CloseMe;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.StringUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;

import org.json.JSONException;
import org.json.JSONObject;

public class LeftMenuFragment extends Fragment implements OnClickListener {

	/**
	 * The host activity, captured at the end of onCreateView; the toasts and request checks in
	 * mHandler depend on it.
	 */
	private Context mContext;
	private LinearLayout mLayoutOrder;
	private LinearLayout mLayoutAddProduction;
	private LinearLayout mLayoutOrderBill;
	private LinearLayout mLayoutSetting;
	private LinearLayout mLayoutLogout;
	private LinearLayout mLayoutFaq;
	private LinearLayout mLayoutPromotion;
	private TextView tvPromotionCode;
	/**
	 * -1 means no row has been chosen yet; only setMenuStyle reads or writes it.
	 */
	private int mCurrentItem = -1;
	private TextView mTvName;
	/** 我的账户 */
	private LinearLayout mToMyAccount;
	private ImageView iconOrder, iconProduction, iconBill, iconSetting,
			iconPromotion;
	private TextView textOrder, textProduction, textBill, textSetting,
			textPromotion;
	/**
	 * Balance label; it stays null until onCreateView runs, which is why setBlanceText checks it.
	 */
	private TextView blance;
	private AppSharedPreference preference;
	private ImageView iconFaq;
	private TextView textFaq;
	/**
	 * Latest parsed bank info; it is null until the first successful fetch and is handed as is to
	 * MyAccountFragment.
	 */
	private BankInfoModel model;
	/**
	 * orange marks the selected row's text; white is the default state list from
	 * left_text_selector, which initButton restores.
	 */
	private ColorStateList orange, white;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so no container supplies layout params for the root; the
		// annotation above silences that lint warning.
		View view = inflater.inflate(R.layout.fragment_left_menu, null);

		mLayoutOrder = (LinearLayout) view
				.findViewById(R.id.ll_left_menu_my_order);
		mLayoutOrder.setOnClickListener(this);
		mLayoutAddProduction = (LinearLayout) view
				.findViewById(R.id.ll_left_menu_add_product);
		mLayoutAddProduction.setOnClickListener(this);
		mLayoutOrderBill = (LinearLayout) view
				.findViewById(R.id.ll_left_menu_order_bill);
		mLayoutOrderBill.setOnClickListener(this);
		mLayoutSetting = (LinearLayout) view
				.findViewById(R.id.ll_left_menu_setting);
		mLayoutSetting.setOnClickListener(this);
		mLayoutLogout = (LinearLayout) view
				.findViewById(R.id.ll_left_menu_logout);
		mLayoutPromotion = (LinearLayout) view
				.findViewById(R.id.ll_left_menu_promotions);
		mLayoutLogout.setOnClickListener(this);
		tvPromotionCode = (TextView) view.findViewById(R.id.promotion_code);
		// 我的账户
		mToMyAccount = (LinearLayout) view.findViewById(R.id.to_myaccount);
		iconOrder = (ImageView) view.findViewById(R.id.icon_order);
		iconProduction = (ImageView) view.findViewById(R.id.icon_product);
		iconBill = (ImageView) view.findViewById(R.id.icon_bill);
		iconSetting = (ImageView) view.findViewById(R.id.icon_setting);
		iconPromotion = (ImageView) view.findViewById(R.id.icon_promotions);
		textOrder = (TextView) view.findViewById(R.id.text_order);
		textProduction = (TextView) view.findViewById(R.id.text_product);
		textBill = (TextView) view.findViewById(R.id.text_bill);
		textSetting = (TextView) view.findViewById(R.id.text_setting);
		iconFaq = (ImageView) view.findViewById(R.id.icon_faq);
		textFaq = (TextView) view.findViewById(R.id.text_faq);
		textPromotion = (TextView) view.findViewById(R.id.text_promotions);
		mLayoutFaq = (LinearLayout) view.findViewById(R.id.ll_setting_faq);
		mLayoutFaq.setOnClickListener(this);
		mTvName = (TextView) view.findViewById(R.id.tv_left_menu_shopname);
		blance = (TextView) view.findViewById(R.id.balance);
		// Both colour state lists are loaded once here and reused on every click.
		orange = getResources().getColorStateList(R.color.orange);
		white = getResources().getColorStateList(R.drawable.left_text_selector);

		mToMyAccount.setOnClickListener(this);
		mLayoutPromotion.setOnClickListener(this);
		// The activity and the preference singleton are cached after the views are bound, so later
		// handlers need not look them up.
		mContext = getActivity();
		preference = AppSharedPreference.getInstance();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fetch starts only once the activity exists, so mContext and the balance label are
		// ready when the reply arrives.
		refreshBank();
	}

	private void refreshBank() {
		// The runnable reports back through mHandler with one of the HandlerMessage codes handled
		// below.
		GetBankInfoRunnable runnable = new GetBankInfoRunnable();
		runnable.setHandler(mHandler);
		ThreadPool.getInstance().runTask(runnable);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this fragment, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerMessage.MSG_GET_BANKINFO_SUCCESS:
				// A success message that carries no JSON payload is ignored without any toast.
				if (msg.obj != null) {
					JSONObject jsonObject = ((JSONObject) msg.obj);
					if (JsonUtil.isRequestSuccess(mContext, jsonObject)) {
						// If parsing throws, model keeps whatever it held before, so the check
						// below may redraw an earlier balance, or skip the redraw when none was
						// ever loaded.
						try {
							model = BankInfoModel.format(jsonObject
									.getJSONObject("data"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (model != null) {
							setBlanceText();
						}
					}
				}

				break;
			case HandlerMessage.MSG_FAILURE:
				UtlsTools.showShortToast(mContext, "请求失败.");
				break;

			case HandlerMessage.MSG_TIMEOUT:
				UtlsTools.showShortToast(mContext,
						"您的网络似乎不太通畅,\n请检查您的网络连接.");
				break;
			// A timeout and a missing network show the same connectivity toast.
			case HandlerMessage.MSG_NO_NETWORK:
				UtlsTools.showShortToast(mContext,
						"您的网络似乎不太通畅,\n请检查您的网络连接.");
				break;
			}
		}
	};

	/**
	 * Requires model to be non-null; the handler checks this before calling. Example: a balance of
	 * 12.5 shows the formatter's text for 12.5 followed by 元.
	 */
	public void setBlanceText() {
		if (blance != null) {
			blance.setText(StringUtil.formatDoubleToSimpleString(model
					.getBalance()) + "元");
		}
	}

	/**
	 * Must be called after onCreateView, since mTvName and tvPromotionCode are used without null
	 * checks. When the promotion code fails CheckUtil.checkNotNull, the label keeps its previous
	 * text.
	 */
	public void refreshName() {
		mTvName.setText(YoumiyouApplication.getDealerInfo().getShopName());
		String promotionCode = YoumiyouApplication.getDealerInfo()
				.getPromotionCode();
		if (CheckUtil.checkNotNull(promotionCode)) {
			tvPromotionCode.setText("商家优惠码：" + promotionCode);
		}
	}

	@SuppressLint({ "ResourceAsColor", "NewApi" })
	private void setMenuStyle(int item) {
		// Relies on the fragment's view existing, because getView returns null before onCreateView
		// and after the view is destroyed.
		View view = getView();
		if (mCurrentItem != -1) {
			LinearLayout mLlview = (LinearLayout) view
					.findViewById(item);
			mLlview.setAlpha(100);
		}

		((LinearLayout) view.findViewById(item))
				.setBackgroundColor(R.color.slide_menu_selected);

		// Records the chosen row id so the next call knows a row was already chosen.
		mCurrentItem = item;

	}

	/**
	 * Applies one background, one text colour and one icon to each of five rows; the promotion row
	 * is not touched here.
	 */
	private void updateSelected(int bgProduct, int bgBill, int bgOrder,
			int bgSetting, int bgFaq, ColorStateList fontProduct,
			ColorStateList fontBill, ColorStateList fontOrder,
			ColorStateList fontSetting, ColorStateList fontFaq,
			int drawableProduct, int drawableBill, int drawableOrder,
			int drawableSetting, int drawableFaq) {
		mLayoutAddProduction.setBackgroundResource(bgProduct);
		textProduction.setTextColor(fontProduct);
		iconProduction.setImageResource(drawableProduct);

		mLayoutOrderBill.setBackgroundResource(bgBill);
		iconBill.setImageResource(drawableBill);
		textBill.setTextColor(fontBill);

		mLayoutOrder.setBackgroundResource(bgOrder);
		iconOrder.setImageResource(drawableOrder);
		textOrder.setTextColor(fontOrder);

		iconFaq.setImageResource(drawableFaq);
		textFaq.setTextColor(fontFaq);
		mLayoutFaq.setBackgroundResource(bgFaq);

		mLayoutSetting.setBackgroundResource(bgSetting);
		iconSetting.setImageResource(drawableSetting);
		textSetting.setTextColor(fontSetting);
	}

	/**
	 * 初始化所有按钮
	 */
	private void initButton() {
		// All six rows, promotion included, go back to the selector background, default text
		// colour and selector icon, so only the row painted afterwards looks selected.
		mLayoutAddProduction.setBackgroundResource(R.drawable.left_menu_bg_selector);
		mLayoutOrderBill.setBackgroundResource(R.drawable.left_menu_bg_selector);
		mLayoutOrder.setBackgroundResource(R.drawable.left_menu_bg_selector);
		mLayoutFaq.setBackgroundResource(R.drawable.left_menu_bg_selector);
		mLayoutSetting.setBackgroundResource(R.drawable.left_menu_bg_selector);
		mLayoutPromotion.setBackgroundResource(R.drawable.left_menu_bg_selector);

		textProduction.setTextColor(white);
		textBill.setTextColor(white);
		textOrder.setTextColor(white);
		textFaq.setTextColor(white);
		textSetting.setTextColor(white);
		textPromotion.setTextColor(white);

		iconProduction.setImageResource(R.drawable.icon_goods_selector);
		iconBill.setImageResource(R.drawable.icon_bill_selector);
		iconOrder.setImageResource(R.drawable.icon_order_selector);
		iconFaq.setImageResource(R.drawable.icon_faq_selector);
		iconSetting.setImageResource(R.drawable.icon_manage_selector);
		iconPromotion.setImageResource(R.drawable.icon_promotion_selector);
	}

	@Override
	public void onClick(View v) {
		// Stays null for logout and for unknown ids, in which case no content switch happens.
		Fragment fragment = null;
		switch (v.getId()) {
		// 我的账户
		case R.id.to_myaccount: {
			fragment = new MyAccountFragment();
			Bundle bundle = new Bundle();
			// model may still be null if the balance request has not succeeded yet.
			bundle.putSerializable("model", model);
			fragment.setArguments(bundle);
			break;
		}
		case R.id.ll_left_menu_my_order:
			fragment = new MyOrderFragment();
			// Each navigation case resets all rows first, then paints its own row dark_black with
			// orange text and a selected icon.
			initButton();
			mLayoutOrder.setBackgroundResource(R.color.dark_black);
			textOrder.setTextColor(orange);
			iconOrder.setImageResource(R.drawable.icon_order_selected);
			break;
		case R.id.ll_left_menu_add_product:
			fragment = new ManageGoodsFragment();
			initButton();
			mLayoutAddProduction.setBackgroundResource(R.color.dark_black);
			textProduction.setTextColor(orange);
			iconProduction.setImageResource(R.drawable.icon_goods_selected);
			break;

		case R.id.ll_left_menu_order_bill:
			fragment = new TermListFragment();
			initButton();
			mLayoutOrderBill.setBackgroundResource(R.color.dark_black);
			textBill.setTextColor(orange);
			iconBill.setImageResource(R.drawable.icon_bill_selected);
			break;
		case R.id.ll_left_menu_promotions:
			fragment = new PromotionFragment();
			initButton();
			mLayoutPromotion.setBackgroundResource(R.color.dark_black);
			iconPromotion.setImageResource(R.drawable.icon_promotion_selected);
			textPromotion.setTextColor(orange);
			break;
		case R.id.ll_setting_faq:
			initButton();
			mLayoutFaq.setBackgroundResource(R.color.dark_black);
			iconFaq.setImageResource(R.drawable.icon_faq_selected);
			textFaq.setTextColor(orange);
			fragment = new WebViewFragment();
			Bundle web_bundle = new Bundle();
			// Example: a dealer id of 42 gives FAQ_URL followed by ?id=42.
			web_bundle
					.putString(
							"url",
							YoumuyouUrl.FAQ_URL + "?id="
									+ YoumiyouApplication.getDealerInfo()
											.getId());
			web_bundle.putString("title", getResources()
					.getString(R.string.faq));
			fragment.setArguments(web_bundle);
			break;
		case R.id.ll_left_menu_setting:
			fragment = new ManageStoreFragment();
			initButton();
			mLayoutSetting.setBackgroundResource(R.color.dark_black);
			iconSetting.setImageResource(R.drawable.manage_icon_p);
			textSetting.setTextColor(orange);
			break;
		case R.id.ll_left_menu_logout:
			// Logout leaves fragment null, so no content is switched; the dialog is set so that
			// touches outside it do not dismiss it.
			final YmyNoticeDialog noticeDialog = new YmyNoticeDialog(
					getActivity());
			noticeDialog.setDialogTouchBgDismiss(false);
			// 设置Title部分的文字信息
			noticeDialog.setTitle("退出登录");
			noticeDialog.setContent("确认退出登录?");
			noticeDialog.setDialogSingleBt(false, "取消", "退出");
			noticeDialog.setOnFirstClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					noticeDialog.dismiss();
				}
			});
			// 设置底部的“退出”按钮
			noticeDialog.setOnSecondClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before logout tears down the screens.
					noticeDialog.dismiss();
					logout();
				}
			});
			break;
		}
		// The cast assumes the host is MainActivity; the null check skips the switch when the
		// fragment is detached.
		if (fragment != null && getActivity() != null) {
			((MainActivity) getActivity()).switchContent(fragment);
		}
	}

	/**
	 * 退出登录
	 */
	private void logout() {
		// 关闭长连接
		YoumiyouApplication.getAppWebSocket().stop();
		// This local preference shadows the field; the stored password, uid and user name are
		// overwritten with empty strings rather than removed.
		AppSharedPreference preference = AppSharedPreference.getInstance();
		preference.setPassword("");
		preference.setUid("");
		preference.setUserName("");
		// The result of getMainActivity is used without a null check.
		MainActivity mainActivity = YoumiyouApplication.getMainActivity();
		mainActivity.toStopService();
		// 关闭所有子activity
		CloseMe.close();
		// 关闭所有fragment.
		CloseMe.closeFragment();
		// getActivity is read for the intent before CloseMe.closeMain runs, after child activities
		// and fragments have already been closed.
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		startActivity(intent);
		CloseMe.closeMain();
	}

}
