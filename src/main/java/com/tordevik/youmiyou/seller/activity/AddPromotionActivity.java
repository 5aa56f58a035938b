/*
 * Shows a list of promotion products. On create, the activity starts GetPromotionRunnable on the
 * thread pool and gives it this activity's handler; the handler then drives the UI from the
 * messages posted back. A prepare message opens a progress dialog. Failure, timeout and no-network
 * messages close the dialog and show a toast. A success message closes it, parses the response's
 * data object into ProductModel items and binds them to the list through AddPromotionAdapter.
 */
package com.tordevik.youmiyou.seller.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouSetting;
import com.tordevik.youmiyou.seller.adapter.AddPromotionAdapter;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.model.ProductModel;
import com.tordevik.youmiyou.seller.runnable.GetPromotionRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPromotionActivity extends BaseActivity {

    private Context mContext;

    private ListView mListView;
    private ProgressDialog mProgressDialog;
    private List<ProductModel> productModels=new ArrayList<>();
    private AddPromotionAdapter mAdapter;
    private TextView mTvDescribe;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_promotion);
        // Set before the request starts; the handler skips showing the progress dialog while
        // mContext is null.
        mContext=this;
        initView();
        GetPromotionRunnable getPromotionRunnable=new GetPromotionRunnable();
        getPromotionRunnable.setHandler(mHandler);
        // The request runs off the UI thread, and its results reach this screen only through
        // mHandler.
        ThreadPool.getInstance().runTask(getPromotionRunnable);
    }

    /**
     * Does nothing if no prepare message has created the dialog yet.
     */
    private void dismissProgressDialog(){
        if (mProgressDialog != null ) {
            mProgressDialog.dismiss();
        }
    }
    private void initView() {
        HeaderView headerView=(HeaderView) findViewById(R.id.hv_add_promotion);
        headerView.setTitle(R.string.promotion);
        headerView.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvDescribe=(TextView) findViewById(R.id.tv_add_promotion_describe);
        mListView=(ListView) findViewById(R.id.lv_add_promotion);
    }
    /**
     * Created with no looper argument while the activity is being constructed, so it uses the UI
     * thread's looper and can touch views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // request started
                case HandlerMessage.MSG_PREPARE:
                    if (mContext != null) {
                        // One dialog is created and then reused if further prepare messages
                        // arrive.
                        if (mProgressDialog == null) {
                            mProgressDialog = new ProgressDialog(mContext);
                        }
                        mProgressDialog.show();
                    }
                    break;

                case HandlerMessage.MSG_FAILURE:
                    dismissProgressDialog();
                    UtlsTools.showShortToast(mContext,"请求失败.");
                    break;
                // Timeout and no-network cases show the same network message.
                case HandlerMessage.MSG_TIMEOUT:
                    dismissProgressDialog();
                    UtlsTools.showShortToast(mContext,
                            YoumiyouSetting.NETWORKNONGOOD);
                    break;
                case HandlerMessage.MSG_NO_NETWORK:
                    dismissProgressDialog();
                    UtlsTools.showShortToast(mContext,
                            YoumiyouSetting.NETWORKNONGOOD);
                    break;
                // promotion list received
                case HandlerMessage.MSG_GET_PROMOTION_SUCCESS:
                    dismissProgressDialog();
                    if (msg.obj != null) {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        // When isRequestSuccess returns false, the list is left as it was.
                        if (JsonUtil.isRequestSuccess(mContext, jsonObject)) {
                           try {
                                productModels=ProductModel.formatList(jsonObject.getJSONObject(YoumiyouSetting.DATA));
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                            // The adapter is created and attached on the first successful
                            // response; later responses call notifyDataSetChanged on the existing
                            // adapter.
                            if(mAdapter==null){
                                mAdapter=new AddPromotionAdapter(AddPromotionActivity.this,productModels);
                                mListView.setAdapter(mAdapter);
                            }else{
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
            }
        }
    };
}
