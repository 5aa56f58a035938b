/*
 * Shows one of four account lists (type 0 mixed records, 1 cash entries, 2 order history, 3 reward
 * and punishment records), chosen by the int passed in the arguments under TYPE. onCreateView
 * binds the adapter for that type, and onActivityCreated starts the first request. loadData hands
 * a request runnable to the shared ThreadPool, and results come back as messages to mHandler,
 * which parses the JSON into the backing list and refreshes the adapter. The mark field is a
 * paging cursor: replies for type 0 update it, pull-to-refresh and a result code of 1 reset it to
 * 0, and load-more only fires a request while it is above 0.
 */
package com.tordevik.youmiyou.seller.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.activity.BillListActivity;
import com.tordevik.youmiyou.seller.activity.OrderDetailActivity;
import com.tordevik.youmiyou.seller.activity.RewardPunishmentRecordActivity;
import com.tordevik.youmiyou.seller.activity.TopUpResultActivity;
import com.tordevik.youmiyou.seller.activity.WithDrawDepositResultActivity;
import com.tordevik.youmiyou.seller.adapter.MyAccountChildListAdapter;
import com.tordevik.youmiyou.seller.adapter.PunishmentRecordAdapter;
import com.tordevik.youmiyou.seller.adapter.RecordAdapter;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.model.BillModel;
import com.tordevik.youmiyou.seller.model.PunishmentRecordModel;
import com.tordevik.youmiyou.seller.model.RechargeDetailModel;
import com.tordevik.youmiyou.seller.model.RecordModel;
import com.tordevik.youmiyou.seller.runnable.GetCashValueRunnable;
import com.tordevik.youmiyou.seller.runnable.GetOrderHistoryRunnable;
import com.tordevik.youmiyou.seller.runnable.GetPunishmentRecordRunnable;
import com.tordevik.youmiyou.seller.runnable.GetRecordRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账户页签的Fragment
 */
public class MyAccountChildFragment extends Fragment implements XListView.IXListViewListener {

    /**
     * Set to the host activity in onCreateView; the progress dialog and toasts use it, and it
     * stays null until the view is created.
     */
    private Context mContext;
    public static final String TYPE = "type";
    private XListView mListView; // 列表

    private ProgressDialog mProgressDialog;// 请求列表的时候显示一个Progress
    /**
     * Cleared on the first MSG_PREPARE and never set back in this class, so the progress dialog
     * appears at most once per fragment instance.
     */
    private boolean isShowPb = true; // 请求列表的时候只显示一次对话框

    /**
     * Read from the arguments in onCreateView and fixed for the fragment's life; it picks the
     * adapter, the request runnable and the click behaviour.
     */
    private int type;

    private MyAccountChildListAdapter rechargeAdapter;
    private PunishmentRecordAdapter punishmentRecordAdapter;
    private RecordAdapter recordAdapter;
    /**
     * Shared by types 1 and 2 through rechargeAdapter; after a failed request it holds a single
     * null placeholder.
     */
    private List<RechargeDetailModel> list = new ArrayList<>();
    /**
     * Backing list for type 0; grows page by page and may hold a single null placeholder after a
     * failed request.
     */
    private List<RecordModel> allList = new ArrayList<>();// 全部状态
    /**
     * Backing list for type 3, replaced whole on each successful reply.
     */
    private List<PunishmentRecordModel> recordModels = new ArrayList<>();

    private View view;
    /**
     * Paging cursor sent with type 0 and type 3 requests; a value of 0 or below means there is
     * nothing further to load.
     */
    private int mark;
    /**
     * Filled from the withdrawals_note field of a type 1 reply; null until such a reply arrives.
     */
    private String note;
    private static final String WITHDRAWALSNOTE = "withdrawals_note";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myaccount_list, null);
        mListView = (XListView) view.findViewById(R.id.list);
        mContext = getActivity();
        // The arguments must be set and carry TYPE, because getArguments() is dereferenced
        // directly here.
        type = getArguments().getInt(TYPE);

        mListView.setOnItemClickListener(itemClickListener);
        mListView.setXListViewListener(this);
        // Load-more stays off until a reply leaves a non-empty list, at which point the handler
        // turns it on.
        mListView.setPullLoadEnable(false);
        // Only types 0 to 3 get an adapter; the handler's success branches call
        // notifyDataSetChanged on the adapter for their type.
        switch (type) {
            case 0:
                recordAdapter = new RecordAdapter(mContext, allList);
                mListView.setAdapter(recordAdapter);
                break;
            case 1:
            case 2:
                rechargeAdapter = new MyAccountChildListAdapter(type, list, mContext);
                mListView.setAdapter(rechargeAdapter);
                break;
            case 3:
                punishmentRecordAdapter = new PunishmentRecordAdapter(recordModels, mContext);
                mListView.setAdapter(punishmentRecordAdapter);
                break;
        }
        return view;
    }

    /**
     * Returns the withdrawal note from the latest type 1 reply, or null if none has been parsed
     * yet.
     */
    public String getNote() {
        return note;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked, not requestCode; a result of 1 resets the cursor to 0 so the
        // reload fetches a first page, which the type 0 handler then uses to clear the old rows.
        switch (resultCode) {
            case 1:
                setMark(0);
                loadData(type);

                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so type and the adapter are already set when the first request
        // starts.
        loadData(type);

    }


    /**
     * Each type reads a different backing list; clicked positions above 0 are shifted down by one,
     * so position 3 reads index 2, while position 0 reads index 0 directly.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (type) {
                case 0:
                    RecordModel model;
                    if (position > 0) {
                        model = allList.get(position - 1);
                    } else {
                        model = allList.get(position);
                    }
                    // 请求失败时列表中放的是空占位项
                    if (model == null) {
                        break;
                    }


                    RechargeDetailModel detailModel = model.getRechargeDetailModel();
                    BillModel billModel = model.getBillModel();
                    // Each code opens a different screen; 101 and 102 take an id from the recharge
                    // detail, 201 takes an order id from the bill model, and 301 reads its order
                    // id from the recharge detail id.
                    switch (model.getType()) {
                        case 101: // 跳转到充值详情
                            Intent intent = new Intent(getActivity(), TopUpResultActivity.class);
                            String posId = detailModel.getId();
                            intent.putExtra("id", posId);
                            // Started for a result with request code 1, so when the detail screen
                            // returns result code 1, onActivityResult reloads this list from the
                            // first page.
                            startActivityForResult(intent, 1);
                            break;
                        case 102: // 跳转到提现详情
                            Intent withdrawIntent = new Intent(getActivity(), WithDrawDepositResultActivity.class);
                            withdrawIntent.putExtra("id", detailModel.getId());
                            startActivity(withdrawIntent);
                            break;
                        case 201: // 跳转到订单详情
                            Intent billOrderIntent = new Intent(getActivity(), OrderDetailActivity.class);
                            Bundle billOrderBundle = new Bundle();
                            billOrderBundle.putInt("order_id", billModel.getOrderId());
                            billOrderBundle.putInt("from_flag", 2);
                            billOrderIntent.putExtras(billOrderBundle);
                            startActivity(billOrderIntent);
                            break;
                        case 301: // 跳转到订单详情
                            Intent detailOrderIntent = new Intent(getActivity(), OrderDetailActivity.class);
                            Bundle detailOrderBundle = new Bundle();
                            // Integer.parseInt throws NumberFormatException if the detail id is
                            // not a plain integer string.
                            detailOrderBundle.putInt("order_id", Integer.parseInt(detailModel.getId()));
                            detailOrderBundle.putInt("from_flag", 2);
                            detailOrderIntent.putExtras(detailOrderBundle);
                            startActivity(detailOrderIntent);
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    RechargeDetailModel modeles;
                    if (position > 0) {
                        modeles = list.get(position - 1);
                    } else {
                        modeles = list.get(position);
                    }
                    // A null entry is the placeholder added after a failed request, so clicks on
                    // it do nothing.
                    if (modeles != null) {
                        // 101: 跳转到充值详情
                        if ("101".equals(modeles.getType())) {
                            Intent topUpIntent = new Intent(getActivity(), TopUpResultActivity.class);
                            String posId = modeles.getId();
                            topUpIntent.putExtra("id", posId);
                            startActivityForResult(topUpIntent, 1);
                        } else if ("102".equals(modeles.getType())) {// 102: 跳转到提现详情
                            Intent withdrawIntent = new Intent(getActivity(), WithDrawDepositResultActivity.class);
                            String posId = modeles.getId();
                            withdrawIntent.putExtra("id", posId);
                            startActivity(withdrawIntent);
                        }
                    }
                    break;
                case 2:
                    // The bill list screen opens even when the clicked row is the null
                    // placeholder; in that case the bundle simply carries no term.
                    Intent billListIntent = new Intent(getActivity(), BillListActivity.class);
                    Bundle billListBundle = new Bundle();
                    if (position > 0) {
                        if (list.get(position - 1) != null) {
                            billListBundle.putString("term", list.get(position - 1).getId());
                        }
                    } else if (list.get(position) != null) {
                        billListBundle.putString("term", list.get(position).getId());
                    }
                    billListIntent.putExtras(billListBundle);
                    startActivity(billListIntent);
                    break;
                case 3:
                    PunishmentRecordModel recordModel;
                    if (position > 0) {
                        recordModel = recordModels.get(position - 1);
                    } else {
                        recordModel = recordModels.get(position);
                    }
                    Intent recordIntent = new Intent(getActivity(), RewardPunishmentRecordActivity.class);
                    // The record id is passed as term; this list gets no null placeholder from the
                    // failure branches, so every row holds a parsed model.
                    recordIntent.putExtra("term", recordModel.getId());
                    startActivity(recordIntent);

                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that constructs
     * the fragment, normally the main thread; background runnables report progress and results to
     * it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // 显示加载的提示
                case HandlerMessage.MSG_PREPARE:
                    // The dialog is created lazily and reused, and it is shown only while isShowPb
                    // is still true.
                    if (mContext != null && isShowPb) {
                        if (mProgressDialog == null) {
                            mProgressDialog = new ProgressDialog(mContext);
                        }
                        isShowPb = false;
                        mProgressDialog.show();
                    }
                    break;

                // 刷新界面
                case HandlerMessage.MSG_GET_RECORD_SUCCESS:
                    dismissProgressDialog();
                    if (msg.obj != null) {
                        JSONObject obj = (JSONObject) msg.obj;
                        // JsonUtil decides whether the reply counts as a success; when it does
                        // not, the list keeps its current rows.
                        if (JsonUtil.isRequestSuccess(mContext, obj)) {
							try {
								JSONObject jsonObject = obj.getJSONObject("data");
								// A reply to mark 0 is a first page, which replaces the rows.
								if (mark == 0) {
									allList.clear();
								}
								// The cursor is updated only when the reply carries a non-null
								// mark; otherwise the old value stays and the next load-more sends
								// it again.
								if(!jsonObject.isNull("mark")){
									mark = jsonObject.optInt("mark");
								}
								List<RecordModel> modeles = RecordModel.formatList(jsonObject);
								if (modeles != null && modeles.size() > 0) {
									// Type 0 responses are appended, not swapped in, so each page
									// fetched through mark adds to the rows already shown.
									allList.addAll(modeles);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
                        }
                    }
                    // Load-more is enabled only while at least one row is present.
                    if (allList.size() <= 0) {
                        mListView.setPullLoadEnable(false);
                    } else {
                        mListView.setPullLoadEnable(true);
                    }
                    recordAdapter.notifyDataSetChanged();
                    stopLoad();
                    break;
                case HandlerMessage.MSG_CASH_VALUE_SUCCESS:
                    dismissProgressDialog();
                    if (msg.obj != null) {
                        JSONObject obj = (JSONObject) msg.obj;
                        if (JsonUtil.isRequestSuccess(mContext, obj)) {
                            try {
                                JSONObject jsonObject = obj.getJSONObject("data");
                                // The note is overwritten only when the field is present and
                                // non-null, so an earlier note survives a reply without one.
                                if (!jsonObject.isNull(WITHDRAWALSNOTE)) {
                                    note = jsonObject.optString(WITHDRAWALSNOTE);
                                }


                                List<RechargeDetailModel> modeles = RechargeDetailModel.formatList(jsonObject
                                        .getJSONArray("list"));
                                // A parsed list, even an empty one, replaces the current rows;
                                // unlike type 0 these types never append.
                                if (modeles != null) {
                                    list.clear();
                                    list.addAll(modeles);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (list.size() <= 0) {
                        mListView.setPullLoadEnable(false);
                    } else {
                        mListView.setPullLoadEnable(true);
                    }
                    rechargeAdapter.notifyDataSetChanged();
                    stopLoad();
                    break;
                case HandlerMessage.MSG_ORDER_HISTORY_SUCCESS:
                    dismissProgressDialog();
                    if (msg.obj != null) {
                        JSONObject obj = (JSONObject) msg.obj;
                        if (JsonUtil.isRequestSuccess(mContext, obj)) {
                            try {
                                JSONObject jsonObject = obj.getJSONObject("data");

                                List<RechargeDetailModel> modeles = RechargeDetailModel.formatList(jsonObject
                                        .getJSONArray("list"));
                                if (modeles != null) {
                                    list.clear();
                                    list.addAll(modeles);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (list.size() <= 0) {
                        mListView.setPullLoadEnable(false);
                    } else {
                        mListView.setPullLoadEnable(true);
                    }
                    rechargeAdapter.notifyDataSetChanged();
                    stopLoad();
                    break;
                case HandlerMessage.MSG_GET_PUNISHMENTRECORD_SUCCESS:
                    dismissProgressDialog();
                    if (msg.obj != null) {
                        JSONObject obj = (JSONObject) msg.obj;
                        if (JsonUtil.isRequestSuccess(mContext, obj)) {
                            try {
                                JSONObject jsonObject = obj.getJSONObject("data");
                                // This local list hides the field of the same name, so the field
                                // used by types 1 and 2 is not touched here.
                                List<PunishmentRecordModel> list = PunishmentRecordModel.formatList(jsonObject);
                                if (list != null) {
                                    recordModels.clear();
                                    recordModels.addAll(list);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (recordModels.size() <= 0) {
                        mListView.setPullLoadEnable(false);
                    } else {
                        mListView.setPullLoadEnable(true);
                    }
                    punishmentRecordAdapter.notifyDataSetChanged();
                    break;
                // Both record lists are cleared, so for types 0 to 2 the size check always finds
                // them empty and a single null placeholder is added, which leaves one placeholder
                // row and load-more off; type 3 is not handled, so recordModels keeps its rows.
                case HandlerMessage.MSG_FAILURE:
                    allList.clear();
                    list.clear();
                    switch (type) {
                        case 0:
                            if (allList.size() <= 0) {
                                mListView.setPullLoadEnable(false);
                                allList.add(null);
                            } else {
                                if (allList.get(0) == null) {
                                    mListView.setPullLoadEnable(false);
                                } else {
                                    mListView.setPullLoadEnable(true);
                                }
                            }
                            recordAdapter.notifyDataSetChanged();
                            break;
                        case 1:
                            if (list.size() <= 0) {
                                mListView.setPullLoadEnable(false);
                                list.add(null);
                            } else {
                                if (list.get(0) == null) {
                                    mListView.setPullLoadEnable(false);
                                } else {
                                    mListView.setPullLoadEnable(true);
                                }
                            }
                            rechargeAdapter.notifyDataSetChanged();
                            break;
                        case 2:
                            if (list.size() <= 0) {
                                mListView.setPullLoadEnable(false);
                                list.add(null);
                            } else {
                                if (list.get(0) == null) {
                                    mListView.setPullLoadEnable(false);
                                } else {
                                    mListView.setPullLoadEnable(true);
                                }
                            }
                            rechargeAdapter.notifyDataSetChanged();
                            break;
                    }
                    // The dialog is dismissed and the refresh indicators stopped for every type,
                    // type 3 included.
                    dismissProgressDialog();
                    stopLoad();
                    UtlsTools.showShortToast(mContext, "请求失败.");
                    break;
                // A timeout and a missing network are handled exactly like a failure, with only
                // the toast text differing.
                case HandlerMessage.MSG_TIMEOUT:
                case HandlerMessage.MSG_NO_NETWORK:
                    allList.clear();
                    list.clear();
                    switch (type) {
                        case 0:
                            if (allList.size() <= 0) {
                                mListView.setPullLoadEnable(false);
                                allList.add(null);
                            } else {
                                if (allList.get(0) == null) {
                                    mListView.setPullLoadEnable(false);
                                } else {
                                    mListView.setPullLoadEnable(true);
                                }
                            }
                            recordAdapter.notifyDataSetChanged();
                            break;
                        case 1:
                            if (list.size() <= 0) {
                                mListView.setPullLoadEnable(false);
                                list.add(null);
                            } else {
                                if (list.get(0) == null) {
                                    mListView.setPullLoadEnable(false);
                                } else {
                                    mListView.setPullLoadEnable(true);
                                }
                            }
                            rechargeAdapter.notifyDataSetChanged();
                            break;
                        case 2:
                            if (list.size() <= 0) {
                                mListView.setPullLoadEnable(false);
                                list.add(null);
                            } else {
                                if (list.get(0) == null) {
                                    mListView.setPullLoadEnable(false);
                                } else {
                                    mListView.setPullLoadEnable(true);
                                }
                            }
                            rechargeAdapter.notifyDataSetChanged();
                            break;
                    }
                    dismissProgressDialog();
                    stopLoad();
                    UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
                    break;
            }
        }
    };

    /**
     * Public, so a host can reset paging; types 1 to 3 never update mark from replies, so for them
     * it stays at the last value given here, 0 by default.
     */
    public void setMark(int mark) {
        this.mark = mark;
    }

    /**
     * 加载请求数据
     */
    public void loadData(int type) {
        // A dialog left open from an earlier request is closed first; the runnable may show it
        // again by sending MSG_PREPARE.
        dismissProgressDialog();
        switch (type) {
            case 0:
                // Type 0 sends the cursor as a string and type 3 as an int; types 1 and 2 send no
                // cursor.
                GetRecordRunnable runnable = new GetRecordRunnable(mark + "");
                runnable.setHandler(mHandler);
                ThreadPool.getInstance().runTask(runnable);
                break;
            case 1:
                GetCashValueRunnable cashValueRunnable = new GetCashValueRunnable();
                cashValueRunnable.setHandler(mHandler);
                ThreadPool.getInstance().runTask(cashValueRunnable);
                break;
            case 2:
                GetOrderHistoryRunnable orderHistoryRunnable = new GetOrderHistoryRunnable();
                orderHistoryRunnable.setHandler(mHandler);
                ThreadPool.getInstance().runTask(orderHistoryRunnable);
                break;
            case 3:
                GetPunishmentRecordRunnable punishmentRecordRunnable = new GetPunishmentRecordRunnable(mark);
                punishmentRecordRunnable.setHandler(mHandler);
                ThreadPool.getInstance().runTask(punishmentRecordRunnable);
        }
    }

    /**
     * 关闭加载提示对话框
     */
    private void dismissProgressDialog() {
        // Safe to call when no dialog was ever created or it is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Ends both pull indicators of the list and stamps the refresh time; every success branch
     * except type 3 and both error branches call it.
     */
    private void stopLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // The cursor is reset before loadData so the type 0 request asks for the first page and
        // its reply clears allList again; list is not cleared here and is replaced only when the
        // reply succeeds.
        stopLoad();
        setMark(0);
        dismissProgressDialog();
        recordModels.clear();
        allList.clear();
        loadData(type);
    }

    @Override
    public void onLoadMore() {
        // With mark at 0 or below no request is made and the footer shows that nothing more
        // exists; for example, after a type 0 reply with mark 20 the next load sends "20", while a
        // reply with mark 0 ends paging.
        if (mark <= 0) {
            mListView.stopLoadMore();
            mListView.setFooterNoMoreData();
        } else {
            loadData(type);
        }


    }
}
