/*
 * Lists the goods that are waiting for review in a grid. onCreate builds the views and calls
 * loadData, which posts GetGoodsRequestListRunnable with mHandler as its callback. mHandler checks
 * errnum in the response and passes the data object to initData. initData refills mGoodsList, the
 * same list the adapter displays, and notifies the adapter. Tapping an item that has an image
 * opens GoodsImageActivity with that image under the "photo" extra.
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
import android.widget.TextView;
import android.widget.Toast;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.adapter.GoodGridViewAdapter;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.http.RequestHandler;
import com.tordevik.youmiyou.seller.model.NotAddGoodsModel;
import com.tordevik.youmiyou.seller.runnable.GetGoodsRequestListRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.StringUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.HeaderView;
import com.tordevik.youmiyou.seller.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审核中商品列表
 */
public class UnknownGoodsActivity extends BaseActivity {
	
	private Context mContext;
	
	private HeaderView mHeaderView; // 顶部导航栏
	
	private TextView mTvExplain; // 顶部说明文字
	
	private MyGridView mGridView;
	
	private GoodGridViewAdapter mAdapter; // 列表适配器
	
	/**
	 * This list object is shared with mAdapter, so initData changes it in place rather than
	 * replacing it; the adapter then sees the new items.
	 */
	private List<NotAddGoodsModel> mGoodsList = new ArrayList<NotAddGoodsModel>();
	
	private ProgressDialog mProgressDialog;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				//请求开始
				case HandlerMessage.MSG_PREPARE:
					if (mContext != null)
					{
						if (mProgressDialog == null)
						{
							mProgressDialog = new ProgressDialog(mContext);
						}
						mProgressDialog.show();
					}
					break;
				//请求失败
				case HandlerMessage.MSG_FAILURE:
					dismissProgressDialog();
					UtlsTools.showShortToast(mContext, "请求失败.");
					break;
				//访问超时
				case HandlerMessage.MSG_TIMEOUT:
					dismissProgressDialog();
					UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
					break;
				case HandlerMessage.MSG_NO_NETWORK:
					dismissProgressDialog();
					UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
					break;
				//获取商品列表成功
				case HandlerMessage.MSG_GET_GOODS_REQUEST_LIST_SUCCESS:
					dismissProgressDialog();
					try
					{
						JSONObject json = (JSONObject) msg.obj;
						// Only errnum 0 leads to initData. A missing or non-zero errnum shows
						// errmsg, for example {"errnum":3,"errmsg":"x"} toasts "x".
						if (!json.isNull("errnum"))
						{
							int errno = json.getInt("errnum");
							if (errno == 0)
							{
								JSONObject data = json.getJSONObject("data");
								initData(data);
							}
							else 
							{
								String errmsg = json.getString("errmsg");
								Toast.makeText(UnknownGoodsActivity.this, errmsg, Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							String errmsg = json.getString("errmsg");
							Toast.makeText(UnknownGoodsActivity.this, errmsg, Toast.LENGTH_SHORT).show();
						}
					}
					catch (Exception e)
					{
						// Cast, missing-key and JSON errors are only logged; no toast is shown.
						e.printStackTrace();
					}
					break;
				default:
					// Any other message code closes the dialog and is passed to RequestHandler.
					dismissProgressDialog();
					RequestHandler.handleMessage(UnknownGoodsActivity.this, msg);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_not_add_goods);
		
		mContext = this;
		
		initView();
		loadData();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		mHeaderView = (HeaderView) findViewById(R.id.hv_not_add_goods_header);
		// The title is a string resource formatted with the shop name from the application's
		// dealer info.
		mHeaderView.setTitle(StringUtil.format(getResources().getString(R.string.add_unknown_goods), YoumiyouApplication.getDealerInfo().getShopName()));
		mHeaderView.setStyle(HeaderView.Style.BACK);
		
		mTvExplain = (TextView) findViewById(R.id.tv_not_add_goods_explain);
		
		mGridView = (MyGridView) findViewById(R.id.gv_not_add_goods_list);
		mAdapter = new GoodGridViewAdapter(this, mGoodsList);
		mGridView.setAdapter(mAdapter);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mGoodsList directly because the adapter was built on the
				// same list.
				NotAddGoodsModel model = mGoodsList.get(position);
				if (model.getImg() != null) {
					Intent intent = new Intent(UnknownGoodsActivity.this, GoodsImageActivity.class);
					intent.putExtra("photo", model.getImg());
					startActivity(intent);
				}
			}
			
		});
	}
	
	/**
	 * 获取数据
	 */
	private void loadData() {
		GetGoodsRequestListRunnable runnable = new GetGoodsRequestListRunnable();
		runnable.setHandler(mHandler);
		ThreadPool.getInstance().runTask(runnable);
	}
	
	private void initData(JSONObject data) throws JSONException {
		// Clearing first means repeated loads replace the entries instead of adding duplicates.
		mGoodsList.clear();

		mTvExplain.setText(data.getString("describe"));
		
		JSONArray reqList = data.getJSONArray("list");
		for (int i = 0; i < reqList.length(); i++) {
			NotAddGoodsModel model = NotAddGoodsModel.format(reqList.getJSONObject(i));
			mGoodsList.add(model);
		}
		
		// An empty result still reaches notifyDataSetChanged, so the grid is emptied as well as
		// the toast shown.
		if (mGoodsList.size() <= 0) {
			UtlsTools.showShortToast(UnknownGoodsActivity.this, "暂无待审核商品");
		}

		// 通知列表数据已更新
		mAdapter.notifyDataSetChanged();
	}
	
	private void dismissProgressDialog()
	{
		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
		}
	}

}
