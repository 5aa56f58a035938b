/*
 * Runs a keyword search for either goods (type 1) or past orders (type 2) and shows the results in
 * one list. The type extra picks the hint, the adapter and the request. A search text passed in
 * the intent is searched at once, and later searches start from the search button through
 * ToSearch. Each request runs on the shared ThreadPool and reports back through mHandler. The
 * handler shows or hides the progress dialog, parses the JSON reply into the list behind the
 * adapter, and switches between the list and the empty-result view.
 */
package com.tordevik.youmiyou.seller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.adapter.OrderItemAdapter;
import com.tordevik.youmiyou.seller.adapter.SearchResultAdapter;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.listener.SearchOnKeyListener;
import com.tordevik.youmiyou.seller.listener.SearchTextWatcher;
import com.tordevik.youmiyou.seller.model.GoodsInfoModel;
import com.tordevik.youmiyou.seller.model.OrderModel;
import com.tordevik.youmiyou.seller.runnable.GetSearchByNameRunnable;
import com.tordevik.youmiyou.seller.runnable.GetSearchByOrderRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;

    private ListView listView;
    /**
     * Goods results for type 1. SearchResultAdapter holds this same instance, so the list is
     * cleared and refilled in place rather than replaced.
     */
    private List<GoodsInfoModel> list = new ArrayList<>();
    /**
     * Order results for type 2; like list, it is updated in place because OrderItemAdapter holds
     * this instance.
     */
    private List<OrderModel> orderModels = new ArrayList<OrderModel>();
    private SearchResultAdapter mAdapter;

    private ProgressDialog mProgressDialog;
    private LinearLayout nullData;
    private OrderItemAdapter orderItemAdapter;

    private ImageView back;
    public ImageView clearIcon;
    public EditText edtSearchText;

    public static final String TYPE = "type";
    public static final String SEARCH = "search";

    /**
     * 1 selects goods search and 2 past-order search. Any other value, including the default 0,
     * sets up no adapter, starts no request and ignores item clicks.
     */
    private int type;
    private TextView searchHint;


    /**
     * Last query: first the search extra, then the trimmed field text on each ToSearch call. The
     * empty-result hints read it.
     */
    private String searchText;
    private TextView search;
    private TextView searchBefore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        mContext = this;
        type = getIntent().getIntExtra(TYPE, 0);
        listView = (ListView) findViewById(R.id.list);
        nullData = (LinearLayout) findViewById(R.id.null_data);
        back = (ImageView) findViewById(R.id.back);
        clearIcon = (ImageView) findViewById(R.id.clear_icon);
        edtSearchText = (EditText) findViewById(R.id.search_text);
        nullData = (LinearLayout) findViewById(R.id.null_data);
        searchHint = (TextView) findViewById(R.id.tv_search_noting);
        searchBefore = (TextView) findViewById(R.id.search_before);
        search = (TextView) findViewById(R.id.search);
        search.setOnClickListener(this);
        back.setOnClickListener(this);
        edtSearchText.addTextChangedListener(new SearchTextWatcher(this));
        clearIcon.setOnClickListener(this);

        edtSearchText.setOnKeyListener(new SearchOnKeyListener(this));

        searchText = getIntent().getStringExtra(SEARCH);

        switch (type) {
            case 1:
                edtSearchText.setHint(R.string.search_good_hint);
                mAdapter = new SearchResultAdapter(this, list);
                listView.setAdapter(mAdapter);
                // The search starts at once only when CheckUtil.checkNotNull accepts the passed
                // text; the text is also put into the field, so the box shows the query being run.
                if (CheckUtil.checkNotNull(searchText)) {
                    edtSearchText.setText(searchText);
                    // 搜索商品
                    GetSearchByNameRunnable runnable = new GetSearchByNameRunnable(searchText, -1);
                    runnable.setHandler(mHandler);
                    ThreadPool.getInstance().runTask(runnable);
                }
                break;
            case 2:
                edtSearchText.setHint(R.string.search_before_hint);
                orderItemAdapter = new OrderItemAdapter(this, orderModels);
                listView.setAdapter(orderItemAdapter);
                if (CheckUtil.checkNotNull(searchText)) {
                    edtSearchText.setText(searchText);
                    // 搜索往期订单
                    GetSearchByOrderRunnable orderRunnable = new GetSearchByOrderRunnable(searchText);
                    orderRunnable.setHandler(mHandler);
                    ThreadPool.getInstance().runTask(orderRunnable);
                }
                break;
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
                // The position indexes straight into the list for the current type, so that list
                // must stay in step with what the adapter shows.
                switch (type) {
                    case 1:
                        GoodsInfoModel model = list.get(position);
                        // Standard and non-standard goods open different detail screens; both
                        // receive the goods id under good_id.
                        if (model.isStd()) {
                            Intent intent = new Intent(SearchResultActivity.this,
                                    GoodsDetailActivity.class);
                            intent.putExtra("good_id", model.getId());
                            startActivity(intent);
                        } else {
                            Intent noStdIntent = new Intent(SearchResultActivity.this,
                                    NonStdGoodsDetailActivity.class);
                            noStdIntent.putExtra("good_id", model.getId());
                            startActivity(noStdIntent);
                        }
                        break;
                    case 2:
                        OrderModel orderModel = orderModels.get(position);
                        Intent intent = new Intent(mContext, OrderDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // A null entry still opens the detail screen, only without order_id;
                        // from_flag 0 is sent either way.
                        if (orderModel != null) {
                            bundle.putInt("order_id", orderModel.getId());
                        }
                        bundle.putInt("from_flag", 0);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.clear_icon:
                edtSearchText.setText("");
                break;
            case R.id.search:
                ToSearch();
                break;
        }
    }

    public void ToSearch() {

        // The trimmed field text is stored before validation, so even a rejected empty query
        // replaces the value the hints later show.
        searchText = UtlsTools.editTrim(edtSearchText);
        if (!CheckUtil.checkNotNull(searchText)) {
            UtlsTools.showShortToast(this, "请输入要搜索的关键字");
        } else {
            // The keyboard is hidden only once a query that passed the check is about to be sent.
            hideInput();
            switch (type) {
                case 1:
                    if (CheckUtil.checkNotNull(searchText)) {
                        GetSearchByNameRunnable runnable = new GetSearchByNameRunnable(searchText, -1);
                        runnable.setHandler(mHandler);
                        ThreadPool.getInstance().runTask(runnable);
                    }
                    break;
                case 2:
                    if (CheckUtil.checkNotNull(searchText)) {
                        GetSearchByOrderRunnable runnable = new GetSearchByOrderRunnable(searchText);
                        runnable.setHandler(mHandler);
                        ThreadPool.getInstance().runTask(runnable);
                    }
                    break;
            }
        }
    }

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * its handling can update views. The runnables receive it through setHandler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 订单搜索成功
                case HandlerMessage.MSG_GET_SEARCHBYORDERRESULT_SUCCESS:
                    dismissProgressDialog();
                    // A null reply object skips all view updates and leaves the previous results
                    // on screen; only the dialog is dismissed.
                    if (msg.obj != null) {
                        JSONObject object = (JSONObject) msg.obj;
                        if (object == null) {
                            noResultByOrderResult();
                            return;
                        }
                        JSONObject data = null;
                        try {
                            // getJSONObject throws when data is missing or not an object; the
                            // catch leaves data null, which leads to the empty state.
                            data = object.getJSONObject("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (data == null) {
                            noResultByOrderResult();
                            return;
                        }

                        try {
                            // The result of formatList replaces the field contents only when it is
                            // non-null; a parse exception keeps the previous orders.
                            JSONArray itemArray = data.getJSONArray("orders");
                            List<OrderModel> orderModels = OrderModel.formatList(itemArray);
                            if (orderModels != null) {
                                SearchResultActivity.this.orderModels.clear();
                                SearchResultActivity.this.orderModels.addAll(orderModels);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The local list from the try block is out of scope here, so this checks
                        // the field after the update above. For example, a failed parse after an
                        // earlier 3-order search still shows those 3 orders.
                        if (orderModels.size() <= 0) {
                            noResultByOrderResult();
                            return;
                        }

                        // Success shows the list and hides both the pre-search hint and the empty
                        // view.
                        orderItemAdapter.notifyDataSetChanged();
                        listView.setVisibility(View.VISIBLE);
                        searchBefore.setVisibility(View.GONE);
                        nullData.setVisibility(View.GONE);
                    }
                    break;
                // 商品搜索成功
                case HandlerMessage.MSG_GET_SEARCHBYNAMERESULT_SUCCESS:
                    dismissProgressDialog();
                    if (msg.obj != null) {
                        JSONObject object = (JSONObject) msg.obj;
                        if (object == null) {
                            noResultBySearchNameResult();
                            return;
                        }
                        JSONObject data = null;
                        try {
                            data = object.getJSONObject("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (data == null) {
                            noResultBySearchNameResult();
                            return;
                        }
                        // The list is cleared before refilling, so an empty parse result empties
                        // it and leads to the no-result view.
                        list.clear();
                        list.addAll(GoodsInfoModel.formatList(data));
                        if (list.size() <= 0) {
                            noResultBySearchNameResult();
                            return;
                        }

                        // The adapter is created here when onCreate did not create one.
                        if (mAdapter == null) {
                            mAdapter = new SearchResultAdapter(SearchResultActivity.this, list);
                            listView.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        listView.setVisibility(View.VISIBLE);
                        searchBefore.setVisibility(View.GONE);
                        nullData.setVisibility(View.GONE);
                    }
                    break;
                // Failure, no network and timeout only dismiss the dialog and show a toast; the
                // list keeps its previous contents.
                case HandlerMessage.MSG_FAILURE:
                    dismissProgressDialog();
                    UtlsTools.showShortToast(mContext, "请求失败.");
                    break;

                case HandlerMessage.MSG_NO_NETWORK:
                    dismissProgressDialog();
                    UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
                    break;
                // 显示进度框
                case HandlerMessage.MSG_PREPARE:
                    // The dialog is created on first use and reused for later requests.
                    if (mContext != null) {
                        if (mProgressDialog == null) {
                            mProgressDialog = new ProgressDialog(mContext);
                        }
                        mProgressDialog.show();
                    }
                    break;

                case HandlerMessage.MSG_TIMEOUT:
                    dismissProgressDialog();

                    UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");

                    break;
            }
        }
    };

    /**
     * Does nothing when no dialog exists yet, for example when a reply arrives without an earlier
     * MSG_PREPARE.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Quotes searchText in the hint, hides the list and the pre-search hint, and shows the empty
     * view.
     */
    private void noResultBySearchNameResult() {
        searchHint.setText("老板，没有找到与“" + searchText + "”有关的商品");
        listView.setVisibility(View.GONE);
        nullData.setVisibility(View.VISIBLE);
        searchBefore.setVisibility(View.GONE);
    }

    /**
     * Same steps as the goods variant, but the hint refers to orders.
     */
    private void noResultByOrderResult() {
        searchHint.setText("老板，没有找到与“" + searchText + "”有关的订单");
        listView.setVisibility(View.GONE);
        nullData.setVisibility(View.VISIBLE);
        searchBefore.setVisibility(View.GONE);
    }
}
