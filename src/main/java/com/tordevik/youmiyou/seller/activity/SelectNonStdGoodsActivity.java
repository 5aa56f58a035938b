/*
 * Shows goods without a barcode, filtered by category, so the user can pick one or add a new one.
 * onCreate builds the views and adapter, then queues a category request on the thread pool. Its
 * reply reaches mHandler on the main thread, which fills the category, model-unit and weight-unit
 * lists and builds one tappable chip per category in the list header. Tapping a chip records
 * curCategoryId and requests that category's goods; the reply replaces list and refreshes the
 * adapter. Goods rows and the add button open the detail screen with request code 1 only once both
 * unit lists are non-empty, and returning from it re-runs the search for the current category.
 */
package com.tordevik.youmiyou.seller.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.adapter.NoStdGoodAdapter;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.model.CategoryModel;
import com.tordevik.youmiyou.seller.model.NoCodeGoodModel;
import com.tordevik.youmiyou.seller.model.UnitModel;
import com.tordevik.youmiyou.seller.runnable.GetCategoryRunnable;
import com.tordevik.youmiyou.seller.runnable.GetSearchByNameRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.CategoryItemView;
import com.tordevik.youmiyou.seller.view.HeaderView;
import com.tordevik.youmiyou.seller.view.WrapLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectNonStdGoodsActivity extends BaseActivity{
	/**
	 * Backing list shared with mAdapter; search replies clear and refill it in place so the
	 * adapter keeps the same reference.
	 */
	private List<NoCodeGoodModel> list = new ArrayList<NoCodeGoodModel>();
	private Context mContext;
	private HeaderView mHeaderView;
	private View listHeaderView;
	private WrapLayout mCategoriyLayout;
	private ListView mLvGoods;
	private NoStdGoodAdapter mAdapter;
	private ProgressDialog mProgressDialog;
	/**
	 * Pixel height of one goods row, the sum of two dimensions; multiplied by the goods count on
	 * each search reply.
	 */
	private int itemHeight;
	private int listviewHeight;
	private Button mAddGoodsBtn;
	private int rowHeight;
	private List<CategoryModel> valueList = new ArrayList<CategoryModel>();
	private List<UnitModel> modelList=new ArrayList<UnitModel>();
	private List<UnitModel> weightList=new ArrayList<UnitModel>();
	/**
	 * mCurView is the highlighted chip; curCategoryId stays -1 until a chip is tapped, and
	 * onActivityResult skips the refresh while it is -1.
	 */
	private CategoryItemView mCurView=null;
	private int curCategoryId=-1;
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_nonstd_goods);
		mContext = this;
		itemHeight = (int)(getResources().getDimension(R.dimen.middle_padding) + getResources().getDimension(R.dimen.list_img_width));
		rowHeight = (int)getResources().getDimension(R.dimen.content_button_height);
		initView();
    	// Created after initView so that mLvGoods already exists when the adapter is attached.
    	mAdapter = new NoStdGoodAdapter(this, list);
		mLvGoods.setAdapter(mAdapter);
   		// 获取分类
		GetCategoryRunnable runnable = new GetCategoryRunnable();
		runnable.setHandler(mHandler);
		ThreadPool.getInstance().runTask(runnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initView(){
		mHeaderView = (HeaderView)findViewById(R.id.hv_select_nonstd_header);
		mHeaderView.setStyle(HeaderView.Style.BACK);
		mHeaderView.setTitle(R.string.add_non_std_goods);
		listHeaderView = LayoutInflater.from(this).inflate(R.layout.view_nonstd_header, null);
		mCategoriyLayout = (WrapLayout)listHeaderView.findViewById(R.id.wl_select_nonstd_categories);
		mLvGoods = (ListView) findViewById(R.id.ll_select_nonstd_list);
		// The header is added before setAdapter, so list position 0 is the category header and
		// goods rows start at 1.
		mLvGoods.addHeaderView(listHeaderView);
		mLvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the category header, not a goods row
				if(position>0 && weightList.size()>0 && modelList.size()>0){
					Intent intent = new Intent(SelectNonStdGoodsActivity.this, NonStdGoodsDetailActivity.class);
					// Shifts the list position past the header, e.g. position 3 reads list.get(2).
					intent.putExtra("good_id", list.get((position>0)?position-1:0).getId());
					intent.putExtra("weightunit", (Serializable)weightList);
					intent.putExtra("modelunit", (Serializable)modelList);
					startActivityForResult(intent, 1);
				}
			}});
		mAddGoodsBtn = (Button)findViewById(R.id.bt_sale_goods_add);
		mAddGoodsBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) { 
				// The unit lists stay empty until the category reply arrives, so until then the
				// button does nothing.
				if(weightList.size()>0 && modelList.size()>0){
					Intent intent = new Intent(SelectNonStdGoodsActivity.this, NonStdGoodsDetailActivity.class);
					intent.putExtra("weightunit", (Serializable)weightList);
					intent.putExtra("modelunit", (Serializable)modelList);
					startActivityForResult(intent, 1);
				}
				
			}
		});
	}
	private void dismissProgressDialog(){
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * where views may be touched.
	 */
	private Handler mHandler = new Handler() {
		 @Override
		public void handleMessage(Message msg) { 
			switch(msg.what){	
			//提示正在加载
			case HandlerMessage.MSG_PREPARE:
				if(mContext != null){
					// The dialog is created on the first prepare message and reused afterwards.
					if(mProgressDialog == null){
						mProgressDialog = new ProgressDialog(mContext);
					}
					mProgressDialog.show();
				}
				break;
			case HandlerMessage.MSG_GET_SEARCHBYNAMERESULT_SUCCESS: { 
				dismissProgressDialog();
				JSONObject obj = (JSONObject)msg.obj;
				if(obj != null){
					try {
						list.clear();
						// The list is cleared before parsing, so if parsing throws the list is
						// left empty, yet the adapter is still notified below.
						list.addAll(NoCodeGoodModel.formatList(obj.getJSONObject("data")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mAdapter.notifyDataSetChanged();
					// For example, 5 goods with an itemHeight of 100 px give 500 px.
					listviewHeight = itemHeight * list.size();
				}
				break; 
			} 
			case HandlerMessage.MSG_CATEGORY_SUCCESS: { 
				dismissProgressDialog();
				// valueList is emptied before the refill so categories are not duplicated.
				valueList.clear();
				JSONObject obj = (JSONObject)msg.obj;
				if(obj != null){
					try {
						JSONObject data = obj.getJSONObject("data");
						if(data != null){
							valueList.addAll(CategoryModel.fromatList(data));
							modelList.addAll(UnitModel.fromatModelList(data));
							weightList.addAll(UnitModel.fromatWeightList(data));
							// Chips are built only after all three lists have been filled from the
							// same data object.
							loadData();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break; 
			} 
			case HandlerMessage.MSG_FAILURE: 
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext, "请求失败.");
				break;
			case HandlerMessage.MSG_TIMEOUT: 
			// Timeout and no-network share the same dismissal and toast.
			case HandlerMessage.MSG_NO_NETWORK: 
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
		case 1:	
			// Code 1 is the request code of both detail launches; the search is repeated whatever
			// the result code is.
			if (curCategoryId != -1) {
				GetSearchByNameRunnable runnable = new GetSearchByNameRunnable(
						"", curCategoryId);
				runnable.setHandler(mHandler);
				ThreadPool.getInstance().runTask(runnable);
			}
		}
	}
	
	@SuppressLint("ResourceAsColor")
	private void loadData() {
		//动态给分类加载数据
		for(int i = 0; i < valueList.size(); i++){
			final CategoryItemView categoryView = new CategoryItemView(this);
			categoryView.setCategoryName(valueList.get(i).getName());
			categoryView.setTag(valueList.get(i).getId());

			categoryView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(mCurView!=null){
						mCurView.setStyle(false);
					}
					mCurView = categoryView;
					categoryView.setStyle(true);
					// The tag holds the category id; it is turned into text and parsed back to an
					// int.
					curCategoryId = Integer.parseInt(v.getTag()+"");
					GetSearchByNameRunnable runnable = new GetSearchByNameRunnable("", curCategoryId);
					runnable.setHandler(mHandler);
					ThreadPool.getInstance().runTask(runnable);
				}});
			mCategoriyLayout.addView(categoryView);
		}
		// For example, 3 categories with a rowHeight of 48 px add 144 px, and the running total
		// becomes the category layout's height.
		listviewHeight += rowHeight * valueList.size();
		mCategoriyLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listviewHeight));
	}
	
}
