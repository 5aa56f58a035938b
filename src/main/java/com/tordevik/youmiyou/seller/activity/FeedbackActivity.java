/*
 * Sends the text typed in the feedback box to the server when the header's right button is tapped,
 * using FeedbackRunnable on ThreadPool. The runnable reports back to mHandler, which shows and
 * hides a progress dialog and shows a toast on failure or network trouble. The screen closes only
 * when the reply marks the request as a success.
 */
package com.tordevik.youmiyou.seller.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.runnable.FeedbackRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.HeaderView;

import org.json.JSONObject;

/**
 * 意见反馈：把输入的文字发给服务器
 */
public class FeedbackActivity extends BaseActivity {

    private Context mContext;
    private EditText edtContent; // 反馈内容
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mContext = this;
        edtContent = (EditText) findViewById(R.id.et_feedback_content);
        HeaderView headerView = (HeaderView) findViewById(R.id.hv_feedback);
        headerView.setTitle(R.string.feedback);
        headerView.setRightText(R.string.submit);
        headerView.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerView.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so the check below sees the text without spaces around it.
                String content = UtlsTools.editTrim(edtContent);
                if (!CheckUtil.checkNotNull(content)) {
                    UtlsTools.showShortToast(mContext, "请输入反馈内容");
                    return;
                }
                // The request runs off the main thread; its replies arrive as messages on
                // mHandler.
                FeedbackRunnable runnable = new FeedbackRunnable(content);
                runnable.setHandler(mHandler);
                ThreadPool.getInstance().runTask(runnable);
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HandlerMessage.MSG_PREPARE:
                    // Created on first use and reused for later requests.
                    if (mProgressDialog == null) {
                        mProgressDialog = new ProgressDialog(mContext);
                    }
                    mProgressDialog.show();
                    break;
                case HandlerMessage.MSG_FAILURE:
                    dismissProgressDialog();
                    UtlsTools.showShortToast(mContext, "请求失败.");
                    break;
                // Timeout and no-network show the same message.
                case HandlerMessage.MSG_TIMEOUT:
                case HandlerMessage.MSG_NO_NETWORK:
                    dismissProgressDialog();
                    UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
                    break;
                // The dialog is hidden first; on a null or unsuccessful reply the screen stays
                // open with the typed text kept, so the user can submit again.
                case HandlerMessage.MSG_FEEDBACK_SUCCESS:
                    dismissProgressDialog();
                    if (msg.obj != null && JsonUtil.isRequestSuccess(mContext, (JSONObject) msg.obj)) {
                        UtlsTools.showShortToast(mContext, "感谢您的反馈");
                        finish();
                    }
                    break;
                // Other message codes are ignored here.
                default:
                    break;
            }
        }
    };

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
