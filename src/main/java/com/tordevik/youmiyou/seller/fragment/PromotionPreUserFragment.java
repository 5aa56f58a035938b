/*
 * Shows the users who pre-ordered the promotion item named by the "id" argument, and lets the
 * seller notify them. GetPromotionPreUserRunnable fetches the data on a ThreadPool thread and
 * reports back through messages to mHandler. mHandler rebuilds orderModels, the list the adapter
 * reads, and puts in a single null placeholder row when nothing loaded. It also turns pull-to-load
 * and the notify button on or off. A fetch runs when the activity is created, on refresh, on load
 * more, and when OrderDetailActivity returns ORDER_DETAIL_RESULT.
 */
package com.tordevik.youmiyou.seller.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.activity.OrderDetailActivity;
import com.tordevik.youmiyou.seller.activity.PromotionPreUserActivity;
import com.tordevik.youmiyou.seller.adapter.PromotionPreUserAdapter;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.dialog.YmyNoticeDialog;
import com.tordevik.youmiyou.seller.model.PreOrderModel;
import com.tordevik.youmiyou.seller.runnable.GetPromotionPreUserRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionPreUserFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener{

    //data
    private String id;
    /**
     * Content of the notify dialog. It starts as the input_num_hint string and is replaced by the
     * server's "note" when a response carries one.
     */
    private String note;
    /**
     * Pre-ordered quantity from "goods_count", and the upper bound for the quantity typed in the
     * dialog. It keeps its old value when a response omits the key or a request fails. Zero hides
     * the bottom bar.
     */
    private int goodCount;

    //display
    private String inputNumHint;
    /**
     * The same instance is handed to the adapter, so it is only mutated in place and followed by
     * notifyDataSetChanged. A lone null element is the empty-list placeholder.
     */
    private List<PreOrderModel> orderModels = new ArrayList<>();
    private PromotionPreUserAdapter mAdapter;

    //view
    private Context mContext;
    private View view;
    private ProgressDialog mProgressDialog;

    private XListView mListView;
    private LinearLayout bottom;
    private TextView notifyUser;
    /**
     * Raw dialog text, forwarded unchanged as the "num" extra.
     */
    private String num;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        view = inflater.inflate(R.layout.fragment_promotion_pre_user, null);
        mListView = (XListView) view.findViewById(R.id.list);
        bottom = (LinearLayout)view.findViewById(R.id.bottom);
        notifyUser = (TextView) view.findViewById(R.id.notify_user);
        mListView.setXListViewListener(this);
        notifyUser.setOnClickListener(this);
        note = getResources().getString(R.string.input_num_hint);
        // Requires arguments containing "id". The fetch, the load-more check and the
        // PromotionPreUserActivity extra all use this value.
        id = getArguments().getString("id");
        mAdapter = new PromotionPreUserAdapter(mContext, orderModels,false);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(orderModels.size()>0) {
                    // List positions above zero are shifted down by one, so position 3 reads
                    // orderModels index 2. Position 0 also reads index 0.
                    PreOrderModel model = orderModels.get(position > 0 ? position - 1 : position);
                    //空列表占位项不可点击
                    if (model == null) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("order_id", model.getId());
                    intent.putExtras(bundle);
                    // Request code 1 is never checked; onActivityResult looks only at resultCode.
                    startActivityForResult(intent,1);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switching on resultCode means any child that returns ORDER_DETAIL_RESULT triggers a full
        // reload of the list.
        switch(resultCode){
            case OrderDetailActivity.ORDER_DETAIL_RESULT:
                startThread();
                break;
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment. The
     * runnable's messages are therefore handled there, where touching views and orderModels is
     * allowed.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case HandlerMessage.MSG_PREPARE:
                    // mContext is set in onCreateView, so no dialog is shown for a message that
                    // arrives before that.
                    if (mContext!=null){
                        if (mProgressDialog == null){
                            mProgressDialog = new ProgressDialog(mContext);
                        }
                        mProgressDialog.show();
                    }
                    break;
                case HandlerMessage.MSG_GET_PREUSER_SUCCESS:
                    dismissProgressDialog();
                    stopLoad();
                    // With a null payload the list is not cleared and goodCount is unchanged. Only
                    // the visibility and placeholder logic below runs.
                    if (msg.obj!=null){
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        orderModels.clear();
                        // If the server reports failure, the list stays empty and becomes the
                        // placeholder below.
                        if (JsonUtil.isRequestSuccess(mContext,jsonObject)) {
                            try {
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                if (!dataObj.isNull("note")){
                                    note = dataObj.optString("note");
                                }
                                if (!dataObj.isNull("goods_count")){
                                    goodCount = dataObj.optInt("goods_count",0);
                                }
                                orderModels.addAll(PreOrderModel.formatList(dataObj));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (goodCount==0){
                        bottom.setVisibility(View.GONE);
                    }else {
                        bottom.setVisibility(View.VISIBLE);
                    }
                    // Three outcomes. An empty list gets the null placeholder and disables
                    // load-more and notify. A list already holding the placeholder, which is kept
                    // when the payload was null, stays disabled. Real rows enable both.
                    if (orderModels.size() <= 0) {
                        orderModels.add(null);
                        mListView.setPullLoadEnable(false);
                        notifyUser.setClickable(false);
                    } else if(orderModels.get(0) == null){
                        mListView.setPullLoadEnable(false);
                        notifyUser.setClickable(false);
                    }else {
                        mListView.setPullLoadEnable(true);
                        notifyUser.setClickable(true);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                // Because the list is cleared first, this case always ends with the single
                // placeholder, load-more off and notify unclickable.
                case HandlerMessage.MSG_FAILURE://请求失败
                    dismissProgressDialog();
                    stopLoad();
                    UtlsTools.showShortToast(mContext,"请求失败.");
                    orderModels.clear();
                    if (orderModels.size() <= 0) {
                        orderModels.add(null);
                        mListView.setPullLoadEnable(false);
                        notifyUser.setClickable(false);
                    } else if(orderModels.get(0) == null){
                        mListView.setPullLoadEnable(false);
                        notifyUser.setClickable(false);
                    }else {
                        mListView.setPullLoadEnable(true);
                        notifyUser.setClickable(true);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                // Timeout and no-network show the same toast and the same placeholder state as a
                // failed request.
                case HandlerMessage.MSG_TIMEOUT://无网络
                    dismissProgressDialog();
                    stopLoad();
                    UtlsTools.showShortToast(mContext,"您的网络似乎不太通畅,\n请检查您的网络连接.");
                    orderModels.clear();
                    if (orderModels.size() <= 0) {
                        orderModels.add(null);
                        mListView.setPullLoadEnable(false);
                        notifyUser.setClickable(false);
                    } else if(orderModels.get(0) == null){
                        mListView.setPullLoadEnable(false);
                        notifyUser.setClickable(false);
                    }else {
                        mListView.setPullLoadEnable(true);
                        notifyUser.setClickable(true);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                case HandlerMessage.MSG_NO_NETWORK://无网络
                    dismissProgressDialog();
                    stopLoad();
                    UtlsTools.showShortToast(mContext,"您的网络似乎不太通畅,\n请检查您的网络连接.");
                    orderModels.clear();
                    if (orderModels.size() <= 0) {
                        orderModels.add(null);
                        mListView.setPullLoadEnable(false);
                        notifyUser.setClickable(false);
                    } else if(orderModels.get(0) == null){
                        mListView.setPullLoadEnable(false);
                        notifyUser.setClickable(false);
                    }else {
                        mListView.setPullLoadEnable(true);
                        notifyUser.setClickable(true);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.notify_user:
                // A fresh dialog is built on each click. It cannot be dismissed by touching the
                // background, only by its two buttons.
                final YmyNoticeDialog noticeDialog = new YmyNoticeDialog(mContext);
                noticeDialog.setDialogTouchBgDismiss(false);
                noticeDialog.setTitle("");
                noticeDialog.setContent(note);
                noticeDialog.setDialogSingleBt(false,getResources().getString(R.string.cancel),getResources().getString(R.string.submit));
                noticeDialog.showEditText();
                //点击取消
                noticeDialog.setOnFirstClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noticeDialog.dismiss();
                    }
                });
                //点击确定
                noticeDialog.setOnSecondClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noticeDialog.dismiss();
                        // The text is still readable after dismiss, because it is read from the
                        // dialog object rather than the window.
                        num = noticeDialog.getEditText();
                        // Empty input closes the dialog and does nothing else.
                        if (CheckUtil.checkNotNull(num)){
                            int inputnum;
                            // The field takes digits, so a number that does not parse is one too
                            // large for an int, more than any pre-ordered count.
                            try {
                                inputnum = Integer.parseInt(num);
                            } catch (NumberFormatException e) {
                                UtlsTools.showLongToast(mContext,"输入的商品数量不能超过用户预购的商品数量");
                                return;
                            }
                            // With goodCount 5, "6" shows the toast and "5" opens
                            // PromotionPreUserActivity. Zero and negative numbers also pass this
                            // check.
                            if (inputnum>goodCount){
                                UtlsTools.showLongToast(mContext,"输入的商品数量不能超过用户预购的商品数量");
                            }else {
                                Intent intent = new Intent(getActivity(),PromotionPreUserActivity.class);
                                intent.putExtra("id", id);
                                // The original string is sent rather than inputnum, so input such
                                // as "05" arrives as typed.
                                intent.putExtra("num", num);
                                startActivity(intent);
                            }
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here, after the views and mHandler exist, so the first result has
        // a list to update.
        startThread();
    }

    /**开启线程*/
    private void startThread(){
        // Each call makes a new runnable and nothing cancels earlier ones. Overlapping fetches
        // each post a result, and the last to arrive wins.
        GetPromotionPreUserRunnable runnable = new GetPromotionPreUserRunnable(id);
        runnable.setHandler(mHandler);
        ThreadPool.getInstance().runTask(runnable);
    }

    /**关闭progress*/
    private void dismissProgressDialog(){
        if (mProgressDialog!=null){
            mProgressDialog.dismiss();
        }
    }

    /**停止刷新显示事件*/
    private void stopLoad() {
        // Both indicators are stopped whichever one started the fetch, because refresh and load
        // more both go through startThread.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        startThread();
    }

    @Override
    public void onLoadMore() {
        // id is parsed as a number, and a non-numeric id throws NumberFormatException here. With
        // id "-1" the footer shows no more data. With id "12" the whole list is fetched again,
        // since the runnable takes only id and no offset.
        int sinceId = 0;
        if (CheckUtil.checkNotNull(id)){
            sinceId = Integer.valueOf(id);
        }
        if (sinceId < 0) {
            mListView.stopLoadMore();
            mListView.setFooterNoMoreData();
        } else {
            startThread();
        }
    }

}
