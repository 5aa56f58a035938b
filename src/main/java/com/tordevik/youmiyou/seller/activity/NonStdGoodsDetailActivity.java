/*
 * Hosts the non-standard goods fragment under a fixed header. Its data is a NoCodeGoodModel plus
 * weight and model unit lists. These are fetched from the server when the intent carries a
 * positive "good_id", and otherwise taken directly from serializable extras under MODEL,
 * WEIGHTUNIT and MODELUNIT. Either way toAddNonStdGoodsFragment passes the same three values to a
 * new fragment as arguments under the same keys. Server results arrive on mHandler on the main
 * thread. finish sets result code 1 only after setIsExecuteResult(true).
 */
package com.tordevik.youmiyou.seller.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.base.BaseFragmentActivity;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.fragment.NonStdGoodsAddFragment;
import com.tordevik.youmiyou.seller.http.RequestHandler;
import com.tordevik.youmiyou.seller.model.NoCodeGoodModel;
import com.tordevik.youmiyou.seller.model.UnitModel;
import com.tordevik.youmiyou.seller.runnable.GetGoodDetailByIdRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.HeaderView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NonStdGoodsDetailActivity extends BaseFragmentActivity {

	public static final int ADD_NON_STD_GOODS_RESULT = 8000;
	public static final String ADD_NONSTD_GOODS_TAG = "add_non_std_goods";
	/**
	 * These keys are shared by the incoming intent extras and the fragment's arguments, so callers
	 * and the fragment must use the same strings.
	 */
	public static final String MODEL = "model";
	public static final String MODELUNIT = "modelunit";
	public static final String WEIGHTUNIT = "weightunit";

	private HeaderView mHeaderView;
	private int goodId;
	private Context mContext;
	private ProgressDialog mProgressDialog;
	private NoCodeGoodModel codeGoodModel;
	private List<UnitModel> modelList = new ArrayList<UnitModel>();
	private List<UnitModel> weightList = new ArrayList<UnitModel>();
	/**
	 * Set from outside through setIsExecuteResult and read only in finish.
	 */
	private boolean isExecuteResult = false;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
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
				UtlsTools.showShortToast(mContext, "\u8bf7\u6c42\u5931\u8d25.");
				break;

			case HandlerMessage.MSG_TIMEOUT:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext,
						"\u60a8\u7684\u7f51\u7edc\u4f3c\u4e4e\u4e0d\u592a\u901a\u7545,\n\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5.");
				break;

			case HandlerMessage.MSG_NO_NETWORK:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext,
						"\u60a8\u7684\u7f51\u7edc\u4f3c\u4e4e\u4e0d\u592a\u901a\u7545,\n\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5.");
				break;

			case HandlerMessage.MSG_GET_GOOD_DETAIL_SUCCESS:
				dismissProgressDialog();
				// The outer catch logs anything thrown here, such as a ClassCastException when
				// msg.obj is not a JSONObject.
				try {
					JSONObject json = (JSONObject) msg.obj;
					if (JsonUtil.isRequestSuccess(NonStdGoodsDetailActivity.this, json)) {
						try {
							JSONObject dataObj = json
									.getJSONObject("data");
							codeGoodModel = NoCodeGoodModel.format(dataObj, "");
							weightList = UnitModel.fromatWeightList(dataObj);
							modelList = UnitModel.fromatModelList(dataObj);
						} catch (JSONException e) {
							// Fields are assigned in order, so if parsing throws partway the
							// earlier fields hold new values, the later ones keep old ones, and
							// the fragment is still shown with that mix.
							e.printStackTrace();
						}

						toAddNonStdGoodsFragment();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				dismissProgressDialog();
				// Codes not handled above dismiss the dialog and are handed to RequestHandler.
				RequestHandler.handleMessage(NonStdGoodsDetailActivity.this, msg);
				break;
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nonstd_goods_detail);
		mContext = this;
		// The header is set up before extras are read, so it is styled even when no extras arrive.
		initView();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			this.goodId = bundle.getInt("good_id");
			// Bundle.getInt returns 0 for a missing key, so an absent id takes the else branch and
			// uses the serialized extras.
			if (goodId > 0) {
				goodId = bundle.getInt("good_id");
				getGoodDetail();
			} else {
				codeGoodModel = (NoCodeGoodModel) bundle
						.getSerializable(MODEL);
				weightList = (List<UnitModel>) bundle
						.getSerializable(WEIGHTUNIT);
				modelList = (List<UnitModel>) bundle
						.getSerializable(MODELUNIT);
				// No network request in this branch; the fragment is shown at once from the
				// extras.
				toAddNonStdGoodsFragment();
			}

		}
	}

	private void getGoodDetail() {
		GetGoodDetailByIdRunnable getGoodDetailByIdRunnable = new GetGoodDetailByIdRunnable(
				goodId + "");
		getGoodDetailByIdRunnable.setHandler(mHandler);
		ThreadPool.getInstance().runTask(getGoodDetailByIdRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call in onPause.
		MobclickAgent.onResume(this);
	}

	public void setIsExecuteResult(boolean isExecuteResult) {
		this.isExecuteResult = isExecuteResult;
	}

	@SuppressLint("NewApi")
	private void toAddNonStdGoodsFragment() {
		// Each call builds a new fragment and replaces the container's content without adding to
		// the back stack, so a second successful load swaps in a fresh fragment.
		Fragment fragment = new NonStdGoodsAddFragment();
		Bundle bundle = new Bundle();
		// The casts need each list to be Serializable; the field's initial ArrayLists are.
		bundle.putSerializable(WEIGHTUNIT, (Serializable) weightList);
		bundle.putSerializable(MODELUNIT, (Serializable) modelList);
		bundle.putSerializable(MODEL, codeGoodModel);
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.ll_nonstd_goods_detail_fragment, fragment)
				.commit();

	}

	public void switchFragment(Fragment fragment, boolean addToBackStack) {
	}

	private void initView() {
		mHeaderView = (HeaderView) findViewById(R.id.hv_nonstd_goods_detail_header);
		mHeaderView.setStyle(HeaderView.Style.BACK);
		mHeaderView.setTitle(R.string.goods_detail);
	}

	public void getGoodsInfo(int goodsId) {
		// Only stores the id; no request is started here.
		this.goodId = goodsId;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void finish() {
		// Without the flag, finish leaves the result as it was, so the caller receives code 1 only
		// when setIsExecuteResult(true) ran first.
		if (isExecuteResult) {
			setResult(1);
		}
		super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
