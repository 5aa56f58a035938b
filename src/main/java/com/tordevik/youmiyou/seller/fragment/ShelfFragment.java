/*
 * Lists the goods of one subcategory in a grid and lets the seller act on them. The arguments give
 * a category id, a subcategory id and a CategoryStatus. Each onResume starts one of three
 * background requests chosen by that status. Every request reports back through mHandler, which
 * shows or closes a progress dialog, shows toasts on failure and refills mGoods from the response.
 * Tapping a good opens an add dialog when the status is NoImport, and otherwise opens a detail
 * screen for a standard or non-standard good; a successful add marks the tapped good as in the
 * shop.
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
import android.widget.GridView;
import android.widget.Toast;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouSetting.CategoryStatus;
import com.tordevik.youmiyou.seller.activity.GoodsDetailActivity;
import com.tordevik.youmiyou.seller.activity.NonStdGoodsDetailActivity;
import com.tordevik.youmiyou.seller.adapter.BatchAddGridViewAdapter;
import com.tordevik.youmiyou.seller.dialog.AddGoodDialog;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.model.GoodsInfoModel;
import com.tordevik.youmiyou.seller.runnable.AddStdGoodRunnable;
import com.tordevik.youmiyou.seller.runnable.GetSubCategoryNoImportRunnable;
import com.tordevik.youmiyou.seller.runnable.GetSubCategoryOnShelfGoodRunnable;
import com.tordevik.youmiyou.seller.runnable.GetSubCategoryStockoutGoodRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShelfFragment extends Fragment {
    public static final String SUBCATEGORYID = "subCategoryid";
    public static final String CATEGORYSTATUS = "categorystatus";
    public static final String CATEGORYID = "categoryid";
    private CategoryStatus mCategoryStatus;
    private String categoryId;
    private String subCategoryId;
    private Context mContext;
    private BatchAddGridViewAdapter mAdapter;
    /**
     * Backing list handed to the adapter; parseJson refills it in place rather than reassigning
     * the field.
     */
    private List<GoodsInfoModel> mGoods = new ArrayList<GoodsInfoModel>();
    /**
     * Index into mGoods of the good whose add dialog was last opened; the add-success message uses
     * it to choose which good to mark.
     */
    private int position;
    private ProgressDialog mProgressDialog;
    private AddGoodDialog mAddGoodDialog;

    /**
     * Bound to the looper of the thread that constructs the fragment, and receives every result
     * message posted by the runnables below.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HandlerMessage.MSG_PREPARE:
                    // Skipped until onCreateView has stored the context. The dialog is created
                    // once and reused, and the isShowing check stops a second show while a request
                    // is still pending.
                    if (mContext != null) {
                        if (mProgressDialog == null) {
                            mProgressDialog = new ProgressDialog(mContext);
                        }
                        if(!mProgressDialog.isShowing()){
                            mProgressDialog.show();
                        }
                     }
                    break;
                case HandlerMessage.MSG_FAILURE:
                    dismissProdialog();
                    UtlsTools.showShortToast(mContext, "\u8bf7\u6c42\u5931\u8d25.");
                    break;
                // Timeout and no-network show the same message text.
                case HandlerMessage.MSG_TIMEOUT:
                    dismissProdialog();
                    UtlsTools.showShortToast(mContext,
                            "\u60a8\u7684\u7f51\u7edc\u4f3c\u4e4e\u4e0d\u592a\u901a\u7545,\n\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5.");
                    break;
                case HandlerMessage.MSG_NO_NETWORK:
                    dismissProdialog();
                    UtlsTools.showShortToast(mContext,
                            "\u60a8\u7684\u7f51\u7edc\u4f3c\u4e4e\u4e0d\u592a\u901a\u7545,\n\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5.");
                    break;
                // The three list responses share one path: parseJson replaces the grid contents,
                // then the dialog closes.
                case HandlerMessage.MSG_GET_SUB_CATEGORY_NO_IMPORT_SUCCESS:
                    parseJson(msg);
                    dismissProdialog();
                    break;
                case HandlerMessage.MSG_GET_SUB_CATEGORY_ON_SHELF_GOOD_SUCCESS:
                    parseJson(msg);
                    dismissProdialog();
                    break;
                case HandlerMessage.MSG_GET_SUB_CATEGORY_STOCKOUT_GOOD_SUCCESS:
                    parseJson(msg);
                    dismissProdialog();
                    break;
                
                case HandlerMessage.MSG_ADD_GOOD_SUCCESS:
                    dismissProdialog();
                    // A null payload or a response JsonUtil judges unsuccessful leaves the add
                    // dialog open and the grid unchanged.
                    if(msg.obj != null){
                        JSONObject json = (JSONObject)msg.obj;
                        if (JsonUtil.isRequestSuccess(getActivity(), json)) {
                            Toast.makeText(getActivity(), "添加成功", Toast.LENGTH_SHORT).show();
                            if (mAddGoodDialog != null) {
                                mAddGoodDialog.dismiss();
                            }
                            // position was saved when the dialog opened; flagging that model and
                            // notifying the adapter redraws its cell.
                            mGoods.get(position).setInShop(true);
                            mAdapter.notifyDataSetChanged();
                        }

                    }
                    
                    break;
                    
               
                default:
                    break;
            }
        }
    };

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_shelf, null);
        GridView mGridView = (GridView) view.findViewById(R.id.gv_shelf);
        mAdapter = new BatchAddGridViewAdapter(getActivity(),mGoods);
        mAdapter.setOnSonGoodItemClickListener(new BatchAddGridViewAdapter.OnSonGoodItemClickListener() {
            
            @Override
            public void click(int sonPosition) {
                
                // The status is read at tap time; it is set from the arguments below, before the
                // view is returned and any tap can happen.
                if (mCategoryStatus == CategoryStatus.NoImport) {
                    position = sonPosition;

                    // The dialog and its listener are built on the first tap only; later taps
                    // reuse them and swap in the tapped good through setData.
                    if (mAddGoodDialog == null) {
                        mAddGoodDialog = new AddGoodDialog(getActivity());
                        mAddGoodDialog.setOnAddClickListener(new AddGoodDialog.OnAddClickListener() {

                            @Override
                            public void click(GoodsInfoModel goodItemModel) {
                                // Booleans go to the request as 1 or 0 flags, and the numeric id
                                // is sent as its decimal string. For example, a hot good that is
                                // not sold out sends hot=1 and soldOut=0.
                                addGood(Integer.toString(goodItemModel.getId()), goodItemModel.getPrice(), goodItemModel.isHot()? 1: 0, goodItemModel.isSoldout() ? 1 : 0);
                            }
                        });
                    }

                    mAddGoodDialog.show();
                    mAddGoodDialog.setData(mGoods.get(sonPosition));
                } else {

                    // Statuses other than NoImport open a detail screen; both activities receive
                    // the good's id under the same "good_id" extra.
                    if (mGoods.get(sonPosition).isStd()) {
                        Intent stdIntent = new Intent(getActivity(),
                                GoodsDetailActivity.class);
                        stdIntent.putExtra("good_id", mGoods.get(sonPosition)
                                .getId());
                        startActivity(stdIntent);
                    } else {
                        Intent noStdIntent = new Intent(getActivity(),
                                NonStdGoodsDetailActivity.class);
                        noStdIntent.putExtra("good_id", mGoods.get(sonPosition)
                                .getId());
                        startActivity(noStdIntent);
                    }
                }
            }
        });
        mGridView.setAdapter(mAdapter);
        
        Bundle bundle = getArguments();
        // bundle is used without a null check, so the fragment must be created with arguments
        // carrying all three keys.
        mCategoryStatus = (CategoryStatus) bundle.getSerializable(CATEGORYSTATUS);
        categoryId = bundle.getString(CATEGORYID);
        subCategoryId = bundle.getString(SUBCATEGORYID);
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a detail screen reloads the list. With no
        // status, nothing is requested and the grid stays as it was.
        if(mCategoryStatus != null){
            switch (mCategoryStatus) {
                case OnShelf:
                    getOnShelfSubGoods();
                    break;
                    
                case NoImport:
                    getNoImportSubGoods();
                    break;
                          
                case Stockout:
                    getStockoutSubGoods();
                    break;
    
                default:
                    break;
            }
        }
    }
    
    /**
     * Each loader builds a request for the stored category and subcategory, points it at mHandler
     * and hands it to the shared thread pool; the result arrives later as a handler message.
     */
    private void getNoImportSubGoods() {
        GetSubCategoryNoImportRunnable getSubCategoryNoImportRunnable = new GetSubCategoryNoImportRunnable(categoryId, subCategoryId);
        getSubCategoryNoImportRunnable.setHandler(mHandler);
        ThreadPool.getInstance().runTask(getSubCategoryNoImportRunnable);
    }
    
    private void getOnShelfSubGoods(){
        GetSubCategoryOnShelfGoodRunnable getSubCategoryOnShelfGoodRunnable = new GetSubCategoryOnShelfGoodRunnable(categoryId, subCategoryId);
        getSubCategoryOnShelfGoodRunnable.setHandler(mHandler);
        ThreadPool.getInstance().runTask(getSubCategoryOnShelfGoodRunnable);
    }
    
    private void getStockoutSubGoods() {
        GetSubCategoryStockoutGoodRunnable getSubCategoryStockoutGoodRunnable = new GetSubCategoryStockoutGoodRunnable(categoryId, subCategoryId);
        getSubCategoryStockoutGoodRunnable.setHandler(mHandler);
        ThreadPool.getInstance().runTask(getSubCategoryStockoutGoodRunnable);
    }
    
    /**
     * Sends an add request for one good; the reply comes back as MSG_ADD_GOOD_SUCCESS, which is
     * handled above.
     */
    private void addGood(String goodId,double PRICE,int hot,int soldOut){
        AddStdGoodRunnable addStdGoodRunnable = new AddStdGoodRunnable(goodId, PRICE, hot, soldOut);
        addStdGoodRunnable.setHandler(mHandler);
        ThreadPool.getInstance().runTask(addStdGoodRunnable);
    }
    
    /**
     * The null check covers a response that arrives before any MSG_PREPARE has created the dialog.
     */
    private void dismissProdialog(){
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
    }
    
    /**
     * Expects the goods under data.list. Only a successful response with a parsable list replaces
     * the contents, using clear and addAll on the same list object given to the adapter. A null
     * model list or a JSONException leaves the previous goods on screen.
     */
    private void parseJson(Message msg){
        if (msg.obj != null) {
            JSONObject json = (JSONObject) msg.obj;
            if (JsonUtil.isRequestSuccess(getActivity(), json)) {
                try {
                    List<GoodsInfoModel> models = GoodsInfoModel.formatList(json
                            .getJSONObject("data").getJSONArray("list"));
                    if (models != null) {
                        mGoods.clear();
                        mGoods.addAll(models);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
