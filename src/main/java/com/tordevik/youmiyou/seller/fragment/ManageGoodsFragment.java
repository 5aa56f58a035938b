/*
 * Shows the seller's goods-management screen: a search box, a menu toggle, entry tiles for adding
 * goods, and four category tiles with live item counts. Click handling converges in onClick, which
 * either acts in place or builds an Intent for another activity and starts it. Each onResume
 * submits GetShopGoodNumRunnable to the ThreadPool, and the runnable reports back through
 * mHandler, which writes the counts into the four category TextViews or shows a toast on failure.
 * mContext is only set in onActivityCreated, so clicks and handler messages rely on that having
 * run.
 */
package com.tordevik.youmiyou.seller.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouSetting;
import com.tordevik.youmiyou.seller.activity.BatchAddActivity;
import com.tordevik.youmiyou.seller.activity.MainActivity;
import com.tordevik.youmiyou.seller.activity.NoTabGoodListActivity;
import com.tordevik.youmiyou.seller.activity.SearchResultActivity;
import com.tordevik.youmiyou.seller.activity.SelectNonStdGoodsActivity;
import com.tordevik.youmiyou.seller.activity.UnknownGoodsActivity;
import com.tordevik.youmiyou.seller.listener.ManagerGoodsSearchTextWatcher;
import com.tordevik.youmiyou.seller.listener.ManagerSearchOnKeyListener;
import com.tordevik.youmiyou.seller.runnable.GetShopGoodNumRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.zxing.MipcaActivityCapture;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageGoodsFragment extends Fragment implements View.OnClickListener {
    private ImageView menu;
    public ImageView clearIcon;
    private TextView search;
    public EditText edtSearchText;
    private String searchText;
    /**
     * Host activity captured in onActivityCreated; it stays null until then, and it is used for
     * every Intent and toast.
     */
    private Context mContext;
	private LinearLayout mStdGoods;
	private LinearLayout mNonStdGoods;
	private LinearLayout mLayoutOnShelf;// 上架
	private LinearLayout mLayoutSellHot;// 热销
	private LinearLayout mLayoutStockOut;// 缺货
	private LinearLayout mLayoutWaitCheck;// 待审查
	private LinearLayout mLayoutBatchAdd;

	private TextView mTvOnShelf;// 上架
	private TextView mTvSellHot;// 热销
	private TextView mTvStockOut;// 缺货
	private TextView mTvWaitCheck;// 待审查

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so its root layout_* attributes are not
        // applied; the annotation above silences the lint warning about this.
        View view = inflater.inflate(R.layout.fragment_manage_goods, null);
        menu = (ImageView) view.findViewById(R.id.menu);
        clearIcon = (ImageView) view.findViewById(R.id.clear_icon);
        search = (TextView) view.findViewById(R.id.search);
        edtSearchText = (EditText) view.findViewById(R.id.search_text);
        mStdGoods = (LinearLayout) view.findViewById(R.id.iv_item_std_layout);
        mNonStdGoods = (LinearLayout) view.findViewById(R.id.iv_item_nonstd_layout);
		mLayoutBatchAdd = (LinearLayout) view.findViewById(R.id.iv_item_batch_add);

		mLayoutOnShelf = (LinearLayout) view.findViewById(R.id.ll_good_on_shelf);
		mLayoutOnShelf.setOnClickListener(this);

		mLayoutSellHot = (LinearLayout) view.findViewById(R.id.ll_good_sell_hot);
		mLayoutSellHot.setOnClickListener(this);

		mLayoutStockOut = (LinearLayout) view.findViewById(R.id.ll_good_stockout);
		mLayoutStockOut.setOnClickListener(this);

		mLayoutWaitCheck = (LinearLayout) view.findViewById(R.id.ll_good_waiting_check);
		mLayoutWaitCheck.setOnClickListener(this);

		mTvOnShelf = (TextView) view.findViewById(R.id.tv_good_on_shelf);
		mTvSellHot = (TextView) view.findViewById(R.id.tv_good_sell_hot);
		mTvStockOut = (TextView) view.findViewById(R.id.tv_good_stockout);
		mTvWaitCheck = (TextView) view.findViewById(R.id.tv_good_waiting_check);

        // Both search-box listeners get this fragment as their constructor argument.
        edtSearchText.addTextChangedListener(new ManagerGoodsSearchTextWatcher(this));
        edtSearchText.setOnKeyListener(new ManagerSearchOnKeyListener(this));

        search.setOnClickListener(this);
        menu.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
		mStdGoods.setOnClickListener(this);
		mNonStdGoods.setOnClickListener(this);
		mLayoutBatchAdd.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onClick(View v) {
		// Remains null for the clear, search and menu buttons and for unknown ids, so the null
		// check at the end starts an activity only for the tile cases.
		Intent intent = null;
        switch (v.getId()) {
            case R.id.clear_icon:
                edtSearchText.setText("");
                break;
            case R.id.search:
				ToSearch();
                break;
            case R.id.menu:
                // The cast assumes the host is MainActivity; any other host throws
                // ClassCastException here.
                MainActivity main = (MainActivity) getActivity();
                main.toggle();
                break;
			case R.id.ll_good_on_shelf:// 上架
				intent = new Intent(mContext, BatchAddActivity.class);
				intent.putExtra("title", YoumiyouSetting.CategoryStatus.OnShelf);
				break;

			case R.id.ll_good_sell_hot:// 热销
				intent = new Intent(mContext, NoTabGoodListActivity.class);
				intent.putExtra("title", YoumiyouSetting.CategoryStatus.HotSell);
				break;

			case R.id.ll_good_stockout:// 缺货
				// On-shelf and stockout both open BatchAddActivity and are told apart only by the
				// "title" extra.
				intent = new Intent(mContext, BatchAddActivity.class);
				intent.putExtra("title", YoumiyouSetting.CategoryStatus.Stockout);
				break;

			case R.id.ll_good_waiting_check:// 待审查
				intent = new Intent(mContext, UnknownGoodsActivity.class);
				intent.putExtra("title", YoumiyouSetting.CategoryStatus.NoImport);
				break;

			case R.id.iv_item_batch_add://批量添加
				// Uses the same NoImport category as the waiting-check tile but opens
				// BatchAddActivity instead of UnknownGoodsActivity.
				intent = new Intent(mContext, BatchAddActivity.class);
				intent.putExtra("title", YoumiyouSetting.CategoryStatus.NoImport);
				break;

			case R.id.iv_item_std_layout:
				// The standard-goods tile opens the barcode capture screen with no extras.
				intent = new Intent(mContext, MipcaActivityCapture.class);
				break;

			case R.id.iv_item_nonstd_layout://非标商品
				intent = new Intent(mContext, SelectNonStdGoodsActivity.class);
				break;
            default:
                break;
        }
		if (null != intent) {
			startActivity(intent);
		}
    }
    /**
     * 点击搜索
     */
    public void ToSearch() {
        // The text is trimmed first, so input made only of spaces fails the check below, shows a
        // toast and starts no search.
        searchText = UtlsTools.editTrim(edtSearchText);
        if (!CheckUtil.checkNotNull(searchText)) {
            UtlsTools.showShortToast(mContext, "请输入要搜索的商品名称");
            return;
        }
        // 隐藏输入法
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        Intent searchIntent = new Intent(getActivity(), SearchResultActivity.class);
        // SearchResultActivity receives a fixed "type" of 1 plus the trimmed query under "search".
        searchIntent.putExtra("type", 1);
        searchIntent.putExtra("search", searchText);
        startActivity(searchIntent);
    }

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HandlerMessage.MSG_GET_SHOP_GOOD_NUMS_SUCCESS:
					// A success message with a null obj, or one that JsonUtil rejects, changes
					// nothing on screen.
					if (null != msg.obj) {
						JSONObject json = (JSONObject) msg.obj;
						if (JsonUtil.isRequestSuccess(getActivity(), json)) {
							JSONObject jsonObject;
							try {
								// Expects a body such as
								// {"data":{"count":{"for_sale":"12","hot":"3","stock":"0","to_sale":"5"}}},
								// which fills the on-shelf, hot, stockout and waiting-check counts
								// in that order.
								jsonObject = json.getJSONObject("data").getJSONObject("count");
								mTvOnShelf.setText(jsonObject.getString("for_sale"));
								mTvSellHot.setText(jsonObject.getString("hot"));
								mTvStockOut.setText(jsonObject.getString("stock"));
								mTvWaitCheck.setText(jsonObject.getString("to_sale"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					break;

				case HandlerMessage.MSG_FAILURE:
					UtlsTools.showShortToast(mContext, "请求失败.");
					break;

				case HandlerMessage.MSG_TIMEOUT:
					UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
					break;

				// No-network shows the same message as timeout. Message codes not listed here are
				// ignored.
				case HandlerMessage.MSG_NO_NETWORK:
					UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
					break;
			}
		};
	};
	@Override
	public void onResume() {
		super.onResume();
		// The counts are re-requested on every resume, so returning from a category list shows
		// fresh numbers.
		getGoodNumInfos();
	}

	/**
	 * 请求各种分类商品数量接口
	 */
	private void getGoodNumInfos() {
		GetShopGoodNumRunnable getShopGoodNumRunnable = new GetShopGoodNumRunnable();
		// The handler must be set before the task is submitted so that the worker thread's result
		// reaches handleMessage.
		getShopGoodNumRunnable.setHandler(mHandler);
		ThreadPool.getInstance().runTask(getShopGoodNumRunnable);
	}

}
