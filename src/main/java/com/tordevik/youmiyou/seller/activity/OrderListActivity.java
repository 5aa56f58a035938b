/*
 * Shows a paged list of orders for one category, chosen by the launching intent: reward records
 * for high or refused orders, or punishment records for one rule. init reads the intent extras,
 * derives the title and the request fields, binds the adapter to the shared orderModels list and
 * sends the first request. startThread hands a runnable to the thread pool with the current
 * sinceId cursor. Each result comes back through mHandler, which merges the page into orderModels,
 * moves the cursor from nextId and switches load-more on or off. onRefresh resets the cursor to 0,
 * while onLoadMore sends the stored one.
 */
package com.tordevik.youmiyou.seller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.adapter.OrderItemAdapter;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.model.OrderModel;
import com.tordevik.youmiyou.seller.runnable.GetPunishmentRecordByRuleIdRunnable;
import com.tordevik.youmiyou.seller.runnable.GetRewardRecordByTypeRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.HeaderView;
import com.tordevik.youmiyou.seller.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Intent extra keys read in init; TYPE takes one of the three values below.
     */
    public static final String TYPE = "type";
    public static final String RULEID = "ruleId";
    public static final String CHILDTYPE = "child_type";
    public static final String TERM = "term";
    /**
     * PUNISHMENTORDER selects the punishment request, and the other two select the reward request
     * with different orderType values.
     */
    public static final int HIGHORDER = 1;
    public static final int REFUSEDORDER = 2;
    public static final int PUNISHMENTORDER = 3;
    private HeaderView header;
    private XListView mListView;
    private OrderItemAdapter mAdapter;
    /**
     * Handed to the adapter and edited in place by the handler; after an empty result it holds a
     * single null entry.
     */
    private List<OrderModel> orderModels = new ArrayList<OrderModel>();
    private Context mContext;
    private ProgressDialog mProgressDialog;

    /**
     * ruleId is sent only with punishment requests, term with both kinds of request, and childType
     * only picks rewardType and the title.
     */
    private int type,ruleId,childType,term;
    /**
     * Paging cursor sent with every request: 0 asks for a first page, and each response's nextId
     * replaces it.
     */
    private int sinceId;
    /**
     * Set only for HIGHORDER and REFUSEDORDER, so they stay 0 for punishment lists, which do not
     * send them.
     */
    private int rewardType,orderType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        mContext = this;
        init();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // After an empty result the list holds one null, so this check passes and the null
                // check below just leaves order_id out.
                if (orderModels.size() != 0) {
                    Intent intent = new Intent(OrderListActivity.this,OrderDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // Click positions run one ahead of list indices, and position 0 is clamped to
                    // index 0, so positions 0 and 1 both open the first order.
                    OrderModel currModel = orderModels.get(position > 0 ? position - 1 : 0);
                    if (currModel != null) {
                        bundle.putInt("order_id", currModel.getId());
                    }
                    bundle.putInt("from_flag", 0);
                    intent.putExtras(bundle);
                    startActivityForResult(intent,8888);
                }
            }
        });
    }

    private void init() {
        header = (HeaderView) findViewById(R.id.header);
        mListView = (XListView) findViewById(R.id.list);
        header.setStyle(HeaderView.Style.BACK);
        header.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Defaults when an extra is absent: type 1 (HIGHORDER), term 0, ruleId 0, childType 1.
        type = getIntent().getIntExtra(TYPE, 1);
        term = getIntent().getIntExtra(TERM,0);
        ruleId = getIntent().getIntExtra(RULEID, 0);
        childType =getIntent().getIntExtra(CHILDTYPE, 1);
        // Example: type 2 with child_type 2 gives orderType -2, rewardType 0 and the
        // refused-comment title; any other childType leaves rewardType 0 and no title set.
        switch (type) {
        case HIGHORDER:
            orderType = 1;
            switch (childType) {
            case 1:
                header.setTitle(R.string.vip_hight_order);
                rewardType = 1;
                break;
            case 2:
                rewardType = 0;
                header.setTitle(R.string.comment_order);
                break;
            default:
                break;
            }
            break;
        case REFUSEDORDER:
            orderType = -2;
            switch (childType) {
            case 1:
                rewardType = 1;
                header.setTitle(R.string.vip_refused_order);
                break;
            case 2:
                rewardType = 0;
                header.setTitle(R.string.comment_refused_order);
                break;
            default:
                break;
            }
            break;
        case PUNISHMENTORDER:
            header.setTitle(R.string.punishment_order);
            break;
        default:
            break;
        }

        mAdapter = new OrderItemAdapter(mContext, orderModels);
        mListView.setAdapter(mAdapter);
        
        mListView.setXListViewListener(this);
        // Load-more stays off until a response leaves a positive cursor.
        mListView.setPullLoadEnable(false);
        // The first request goes out with sinceId 0, so its response is treated as a first page.
        startThread();
    }

    private void startThread() {
        
        // An unknown type sends nothing, and the list stays empty.
        switch (type) {
        case HIGHORDER:
        case REFUSEDORDER:
            GetRewardRecordByTypeRunnable runnable = new GetRewardRecordByTypeRunnable(term,rewardType,orderType,sinceId);
            runnable.setHandler(mHandler);
            ThreadPool.getInstance().runTask(runnable);
            break;
        case PUNISHMENTORDER:
            GetPunishmentRecordByRuleIdRunnable ruleRunnable = new GetPunishmentRecordByRuleIdRunnable(term,ruleId,sinceId);
            ruleRunnable.setHandler(mHandler);
            ThreadPool.getInstance().runTask(ruleRunnable);
            break;
        default:
            break;
        }
        
    }

    /**
     * Built without an explicit looper, so it runs on the thread that created the activity; the
     * list and views are changed only from here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            // Reward-record response: the dialog and pull animations are closed first, so they end
            // even when parsing fails below.
            case HandlerMessage.MSG_GET_REWARDTERMBYTYPE_SUCCESS:
                dismissProgressDialog();
                stopLoad();
                if (msg.obj != null) {
                    JSONObject json = (JSONObject) msg.obj;
                    if (JsonUtil.isRequestSuccess(mContext, json)) {

                        try {
                            JSONObject data = json.getJSONObject("data");
                            if (data != null) {
                                // The cursor sent was 0 (or negative) only for a first page.
                                boolean firstPage = sinceId <= 0;
                                // A missing or null nextId leaves the cursor unchanged; e.g. sent
                                // 0, nextId 20 gives cursor 20 and turns load-more on, but no
                                // nextId keeps 0 and shows the no-more footer.
                                if (!data.isNull("nextId")) {
                                    sinceId = data.optInt("nextId");
                                }
                                JSONArray orderArray = data.getJSONArray("orders");
                                List<OrderModel> list = OrderModel.formatList(orderArray);
                                if (list != null) {
                                    // A first page replaces the shown entries; a later page is
                                    // added after them.
                                    if (firstPage) orderModels.clear();
                                    orderModels.addAll(list);
                                }
                                // Only an empty list gets the null placeholder; the next first
                                // page clears it again.
                                if (orderModels.size() <= 0) {
                                    orderModels.add(null);
                                }
                            }
                                // Only a positive cursor allows another page; 0 or a negative
                                // cursor closes the footer.
                                if (sinceId > 0) {
                                    mListView.setPullLoadEnable(true);
                                } else {
                                    mListView.setFooterNoMoreData();
                                    mListView.setPullLoadEnable(false);
                                }
                                mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            // Punishment-record response, handled exactly like the reward branch with the same
            // cursor and placeholder rules.
            case HandlerMessage.MSG_GET_PUNISHMENTTERMBYRULEID_SUCCESS:
                dismissProgressDialog();
                stopLoad();
                if (msg.obj != null) {
                    JSONObject json = (JSONObject) msg.obj;
                    if (JsonUtil.isRequestSuccess(mContext, json)) {

                        try {
                            JSONObject data = json.getJSONObject("data");
                            if (data != null) {
                                boolean firstPage = sinceId <= 0;
                                if (!data.isNull("nextId")) {
                                    sinceId = data.optInt("nextId");
                                }
                                JSONArray orderArray = data.getJSONArray("orders");
                                List<OrderModel> list = OrderModel.formatList(orderArray);
                                if (list != null) {
                                    if (firstPage) orderModels.clear();
                                    orderModels.addAll(list);
                                }
                                if (orderModels.size() <= 0) {
                                    orderModels.add(null);
                                }
                            }
                                if (sinceId > 0) {
                                    mListView.setPullLoadEnable(true);
                                } else {
                                    mListView.setFooterNoMoreData();
                                    mListView.setPullLoadEnable(false);
                                }
                                mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // The dialog is created once and reused for later requests.
            case HandlerMessage.MSG_PREPARE:
                if (mContext != null) {
                    if (mProgressDialog == null) {
                        mProgressDialog = new ProgressDialog(
                                mContext);
                    }
                    mProgressDialog.show();
                }
                break;
            // stopLoad ends the pull animations, so the user can retry by pulling again.
            case HandlerMessage.MSG_FAILURE:
                dismissProgressDialog();
                stopLoad();
                UtlsTools.showShortToast(mContext, "请求失败.");
                break;
            case HandlerMessage.MSG_TIMEOUT:
            case HandlerMessage.MSG_NO_NETWORK:
                dismissProgressDialog();
                stopLoad();
                UtlsTools
                        .showShortToast(
                                mContext,
                                "您的网络似乎不太通畅,\n请检查您的网络连接.");
                break;
            default:
                break;
            }
        }
    };


    /**
     * Does nothing if no request ever showed the dialog.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
    

    /**
     * Ends whichever of refresh or load-more is running and stamps the refresh time with a fixed
     * label.
     */
    private void stopLoad() {
        if (mListView != null) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
            mListView.setRefreshTime("刚刚");
        }
    }
    @Override
    public void onRefresh() {
        // Resetting the cursor makes the response count as a first page, so it replaces the list
        // instead of adding to it.
        sinceId = 0;
        startThread();
    }

    @Override
    public void onLoadMore() {
        // Load-more is enabled only while the cursor is positive; a negative cursor just closes
        // the footer without a request.
        if (sinceId < 0) {
            mListView.stopLoadMore();
            mListView.setFooterNoMoreData();
        } else {
            startThread();
        }
    }
}
