/*
 * Hosts the goods-editing fragments in ll_pro_detail_fragment and picks the first one from the
 * launch extras. A non-empty "result" barcode starts a lookup, and an empty one opens
 * VerifyBarcodeFragment directly. "good_id" opens SaleGoodsFragment for that goods, and no extra
 * opens an untargeted SaleGoodsFragment tagged ADD_GOODS_TAG. The lookup runs
 * GetGoodsListByCodeRunnable on the thread pool and posts to mHandler, which builds a
 * VerifyBarcodeFragment from the goods that exist. The public methods let other code swap the
 * content, arm the header's correct button or start a new lookup. Resume and pause are reported to
 * the Umeng MobclickAgent.
 */
package com.tordevik.youmiyou.seller.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.base.BaseFragmentActivity;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.fragment.CorrectGoodsInfoFragment;
import com.tordevik.youmiyou.seller.fragment.SaleGoodsFragment;
import com.tordevik.youmiyou.seller.fragment.VerifyBarcodeFragment;
import com.tordevik.youmiyou.seller.http.RequestHandler;
import com.tordevik.youmiyou.seller.model.GoodsInfoModel;
import com.tordevik.youmiyou.seller.runnable.GetGoodsListByCodeRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.HeaderView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GoodsDetailActivity extends BaseFragmentActivity {

	/**
	 * Fragment tags attached when the add-goods or correction fragment is placed in the container.
	 */
	public static final String ADD_GOODS_TAG = "add_goods";
	public static final String CORRECT_GOODS_TAG = "correct_goods";

	private HeaderView mHeaderView;
	private Context mContext;
	private ProgressDialog mProgressDialog;
	/**
	 * Set from the scan result and again by each getGoodInfoByCode call; showVerifyBarcode uses it
	 * to tag each parsed model and passes it to the fragment.
	 */
	private String barCode = null;
	public static final String MODEL = "model";
	private int goodId;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case HandlerMessage.MSG_PREPARE:
				if (mContext != null) {
					if (mProgressDialog == null) {
						mProgressDialog = new ProgressDialog(mContext);
					}
					mProgressDialog.show();
				}
				break;
			case HandlerMessage.MSG_FAILURE:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext, "请求失败.");
				break;
			case HandlerMessage.MSG_TIMEOUT:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext,
						"您的网络似乎不太通畅,\n请检查您的网络连接.");
				break;
			case HandlerMessage.MSG_NO_NETWORK:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext,
						"您的网络似乎不太通畅,\n请检查您的网络连接.");
				break;
			// A rejected response shows its "errmsg" text. Any exception, such as a missing
			// "errmsg" or "data.list", is only printed, and the dialog is already dismissed.
			case HandlerMessage.MSG_GET_GOODS_LIST_SUCCESS:// 商品扫码校验结果
				dismissProgressDialog();
				try {
					JSONObject json = (JSONObject) msg.obj;
					if (JsonUtil.isRequestSuccess(
							GoodsDetailActivity.this, json)) {
						showVerifyBarcode(json);
					} else {
						Toast.makeText(GoodsDetailActivity.this,
								json.getString("errmsg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				// All other message codes go to the shared RequestHandler.handleMessage.
				RequestHandler.handleMessage(GoodsDetailActivity.this, msg);
				break;
			}
		}

	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		mContext = this;
		initView();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("result")) {
			barCode = bundle.getString("result");
			// A null or empty barcode skips the lookup, and VerifyBarcodeFragment receives that
			// same value as "barcode".
			if (CheckUtil.checkNotNull(barCode)) {
				// 校验商品扫码，扫码成功弹出验证框
				getGoodInfoByCode(barCode);
			} else {
				// 扫码失败弹出验证框
				VerifyBarcodeFragment fragment = new VerifyBarcodeFragment();
				Bundle args = new Bundle();
				args.putString("barcode", barCode);
				fragment.setArguments(args);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.ll_pro_detail_fragment, fragment)
						.commit();
			}
		} else if (bundle != null && bundle.containsKey("good_id")) {
			// 修改已在售商品
			goodId = bundle.getInt("good_id");
			Fragment fragment = new SaleGoodsFragment();
			Bundle args = new Bundle();
			args.putInt("good_id", goodId);
			fragment.setArguments(args);
			// false places the fragment without a tag, unlike the add-goods path below.
			switchFragment(fragment, false);
		} else {
			toAddGoodsFragment();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@SuppressLint("NewApi")
	private void toAddGoodsFragment() {
		Fragment fragment = new SaleGoodsFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.ll_pro_detail_fragment, fragment, ADD_GOODS_TAG)
				.commit();
	}

	@SuppressLint("NewApi")
	private void toCorrectGoodsFragment(GoodsInfoModel model) {
		Fragment fragment = new CorrectGoodsInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(MODEL, model);
		fragment.setArguments(bundle);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.ll_pro_detail_fragment, fragment,
						CORRECT_GOODS_TAG).commit();
	}

	/**
	 * Each call replaces whatever is in the container; flag true tags the fragment ADD_GOODS_TAG,
	 * false leaves it untagged.
	 */
	public void switchFragment(Fragment f, boolean flag) {
		if (flag) {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.ll_pro_detail_fragment, f, ADD_GOODS_TAG)
					.commit();
		} else {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.ll_pro_detail_fragment, f)
					.commit();
		}
	}

	private void initView() {
		mHeaderView = (HeaderView) findViewById(R.id.hv_pro_detail);
		mHeaderView.setStyle(HeaderView.Style.BACK);
		mHeaderView.setTitle(R.string.goods_detail);
	}

	/**
	 * Arms the header's right button. Pressing it swaps in CorrectGoodsInfoFragment for this
	 * model, retitles the header and hides the button, so it works once until armed again.
	 */
	public void setRightCorrect(final GoodsInfoModel model) {
		mHeaderView.setRightText(R.string.goods_correct);
		mHeaderView.setRightClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toCorrectGoodsFragment(model);
				mHeaderView.setTitle(R.string.correct_goods_title);
				mHeaderView.hideRightView();
			}
		});
	}

	/**
	 * barCode is stored before the request so the response handler tags models with the code that
	 * was queried.
	 */
	public void getGoodInfoByCode(String barCode) {
		this.barCode = barCode;
		GetGoodsListByCodeRunnable runnable = new GetGoodsListByCodeRunnable(
				barCode);
		runnable.setHandler(mHandler);
		ThreadPool.getInstance().runTask(runnable);
	}

	@SuppressLint("NewApi")
	private void showVerifyBarcode(JSONObject json) throws JSONException {
		// Expects data.list to be an array. Each entry is formatted with the current barcode, and
		// only models whose exists() is true are kept, so three entries with one missing give a
		// list of two. An empty list still opens the fragment.
		JSONObject data = json.getJSONObject("data");
		JSONArray jsonArray = data.getJSONArray("list");
		List<GoodsInfoModel> models = new ArrayList<GoodsInfoModel>();
		for (int i = 0; i < jsonArray.length(); i++) {
			GoodsInfoModel model = GoodsInfoModel.format(
					jsonArray.getJSONObject(i), barCode);
			if (model.exists()) {
				models.add(model);
			}
		}
		VerifyBarcodeFragment fragment = new VerifyBarcodeFragment();
		Bundle bundle = new Bundle();
		// The cast holds because ArrayList implements Serializable.
		bundle.putSerializable("modellist", (Serializable) models);
		bundle.putString("barcode", barCode);
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.ll_pro_detail_fragment, fragment).commit();

	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call so the analytics session for this screen is closed.
		MobclickAgent.onPause(this);
	}
}
