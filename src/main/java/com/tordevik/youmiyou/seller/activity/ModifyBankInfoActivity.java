/*
 * Edits a seller's bank card details (card number, holder, bank and branch) and submits them with
 * an SMS verification code. onCreate binds the views and fills them from a BankInfoModel passed as
 * the "model" extra, also keeping that model's phone. Saving trims the inputs, stops with a toast
 * on the first empty field, copies the values into the model and runs ModifyBankInfoRunnable on
 * the thread pool; results come back through mHandler on the main thread, which shows and hides a
 * progress dialog and closes on success. Leaving through the header or the back key compares the
 * inputs with the model and asks before discarding changes. finish() is overridden to set result
 * code 1, so each path that calls it reports that code.
 */
package com.tordevik.youmiyou.seller.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.cache.AppSharedPreference;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.dialog.YmyNoticeDialog;
import com.tordevik.youmiyou.seller.model.BankInfoModel;
import com.tordevik.youmiyou.seller.runnable.GetPhoneVerifyRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.runnable.ModifyBankInfoRunnable;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.StringUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.HeaderView;

import org.json.JSONObject;

/**
 * 修改银行卡信息
 */
public class ModifyBankInfoActivity extends BaseActivity {

    private HeaderView headerView;
    private Context mContext;
    private EditText edtCode; // 验证码输入框
    private EditText edtCard; // 卡号输入框
    private EditText edtName; // 开户人输入框
    private EditText edtDeposit; // 开户行
    private EditText edtSubbranch; // 支行输入框
    private TextView send; // 发送验证码
    // 输入框内容
    private String card;
    private String name;
    private String deposit;
    private String subbranch;
    private String code;
    private String phone; // 手机号
    /**
     * Model read from the intent, or created on the first save if none came; save writes the
     * edited values into it and sends it as the request payload.
     */
    private BankInfoModel info;
    private ProgressDialog mProgressDialog;
    private AppSharedPreference preference;
    /**
     * Countdown that keeps the send button disabled after a code request; it runs on the main
     * thread and touches the button directly.
     */
    private TimeCount mTimeCount; // 倒计时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_bank_info);
        mContext = this;
        // 1000 * 60 = 60000 ms in total with a tick every 1000 ms, so the button shows about 60
        // falling second counts before it re-enables.
        mTimeCount = new TimeCount(1000 * 60, 1000);
        preference = AppSharedPreference.getInstance();
        send = (TextView) findViewById(R.id.send);
        headerView = (HeaderView) findViewById(R.id.hv_bank);
        edtCode = (EditText) findViewById(R.id.card_code);
        edtCard = (EditText) findViewById(R.id.card_card);
        edtName = (EditText) findViewById(R.id.card_name);
        edtDeposit = (EditText) findViewById(R.id.card_deposit);
        edtSubbranch = (EditText) findViewById(R.id.card_subbranch);
        headerView.setTitle(R.string.modify_bank_info);
        headerView.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                card = UtlsTools.editTrim(edtCard);
                name = UtlsTools.editTrim(edtName);
                deposit = UtlsTools.editTrim(edtDeposit);
                subbranch = UtlsTools.editTrim(edtSubbranch);
                // Only a form whose four fields all pass checkNotNull is compared with the model;
                // if any of them fails, the else branch closes at once without the dialog.
                if (CheckUtil.checkNotNull(card) && CheckUtil.checkNotNull(name) && CheckUtil.checkNotNull
                        (deposit) && CheckUtil.checkNotNull(subbranch)) {
                    // Compares trimmed input with the model that was passed in; without one, any
                    // input is a change. The verification code is not part of this check, so
                    // typing only a code counts as no change.
                    if (info != null && card.equals(info.getCard()) && name.equals(info.getUserName())
                            && deposit.equals(info.getDeposit()) && subbranch.equals(info.getSubbranch())) {
                        finish();
                    } else {
                        // The first button (give_up) dismisses and closes; the second
                        // (continue_edit) only dismisses, so the entered values stay in place.
                        final YmyNoticeDialog noticeDialog = new YmyNoticeDialog(ModifyBankInfoActivity.this);
                        noticeDialog.setContent(StringUtil.format(getResources().getString(R.string
                                .is_give_up_the_modify_of), "银行卡信息"));
                        noticeDialog.setDialogSingleBt(false, getResources().getString(R.string.give_up),
                                getResources().getString(R.string.continue_edit));
                        noticeDialog.setOnFirstClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                noticeDialog.dismiss();
                                finish();
                            }
                        });
                        noticeDialog.setOnSecondClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                noticeDialog.dismiss();
                            }
                        });
                    }
                } else {
                    finish();
                }
            }
        });
        headerView.setRightText(R.string.save);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown starts on the tap itself, whatever the request's outcome; onTick
                // makes the button unclickable, so repeat taps in the next 60 seconds do nothing.
                mTimeCount.start(); // 开始倒计时
                getVerifyCode(phone); // 发送验证码
            }
        });
        headerView.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read along with the four card fields but is not validated here, so
                // an empty code is sent as it is.
                card = UtlsTools.editTrim(edtCard);
                name = UtlsTools.editTrim(edtName);
                deposit = UtlsTools.editTrim(edtDeposit);
                subbranch = UtlsTools.editTrim(edtSubbranch);
                code = UtlsTools.editTrim(edtCode);
                // Checks run in field order and stop at the first empty one, so only one toast
                // shows per tap, e.g. empty card and name gives only the card-number message.
                if (!CheckUtil.checkNotNull(card)) {
                    UtlsTools.showLongToast(mContext, "银行卡号不能为空！");
                } else if (!CheckUtil.checkNotNull(name)) {
                    UtlsTools.showLongToast(mContext, "开户人不能为空！");
                } else if (!CheckUtil.checkNotNull(deposit)) {
                    UtlsTools.showLongToast(mContext, "开户行不能为空！");
                } else if (!CheckUtil.checkNotNull(subbranch)) {
                    UtlsTools.showLongToast(mContext, "支行不能为空！");
                }
                else {
                    // Setting the fields changes the same model the back checks compare against,
                    // so after a save attempt, even a failed one, the saved values count as
                    // unchanged.
                    if (info == null) {
                        info = new BankInfoModel();
                    }
                    info.setCard(card);
                    info.setUserName(name);
                    info.setDeposit(deposit);
                    info.setSubbranch(subbranch);
                    info.setVerificationCode(code);
                    // The runnable is given mHandler before being queued, so its replies reach the
                    // handler on the main thread.
                    ModifyBankInfoRunnable runnable = new ModifyBankInfoRunnable(info);
                    runnable.setHandler(mHandler);
                    ThreadPool.getInstance().runTask(runnable);
                }
            }
        });
        // Read after the listeners are set; they only look at info and phone when clicked, so this
        // order is enough. Without the extra, info and phone stay null and the fields start empty.
        info = (BankInfoModel) getIntent().getSerializableExtra("model");
        if (info != null) {
            edtCard.setText(info.getCard());
            edtName.setText(info.getUserName());
            edtDeposit.setText(info.getDeposit());
            edtSubbranch.setText(info.getSubbranch());
            phone = info.getPhone();
        }
    }

    /**
     * Unlike the header back, there is no empty-field shortcut: any field that differs from the
     * model, or a missing model, brings up the dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            card = UtlsTools.editTrim(edtCard);
            name = UtlsTools.editTrim(edtName);
            deposit = UtlsTools.editTrim(edtDeposit);
            subbranch = UtlsTools.editTrim(edtSubbranch);
            if (info != null && card.equals(info.getCard()) && name.equals(info.getUserName())
                    && deposit.equals(info.getDeposit()) && subbranch.equals(info.getSubbranch())) {
                return super.onKeyDown(keyCode, event);
            } else {
                final YmyNoticeDialog noticeDialog = new YmyNoticeDialog(this);
                noticeDialog.setContent(StringUtil.format(getResources().getString(R.string
                        .is_give_up_the_modify_of), "银行卡信息"));
                noticeDialog.setDialogSingleBt(false, getResources().getString(R.string.give_up),
                        getResources().getString(R.string.continue_edit));
                noticeDialog.setOnFirstClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noticeDialog.dismiss();
                        finish();
                    }
                });
                noticeDialog.setOnSecondClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noticeDialog.dismiss();
                    }
                });
                // Returning true consumes the back key so the activity stays open while the dialog
                // decides.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The lint check for a non-static Handler holding the activity is suppressed. The Handler is
     * built while the activity is constructed on the main thread, so handleMessage runs there and
     * may touch dialogs and toasts.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HandlerMessage.MSG_PREPARE: // 显示进度框
                    if (mContext != null) {
                        // Created once and reused, so repeated requests show the same dialog.
                        if (mProgressDialog == null) {
                            mProgressDialog = new ProgressDialog(mContext);
                        }
                        mProgressDialog.show();
                    }
                    break;
                case HandlerMessage.MSG_FAILURE: // 请求失败
                    dismissProgressDialog();
                    UtlsTools.showShortToast(mContext, "请求失败.");
                    break;
                case HandlerMessage.MSG_TIMEOUT: // 网络不通畅
                    dismissProgressDialog();
                    UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
                    break;
                // Timeout and no network show the same message.
                case HandlerMessage.MSG_NO_NETWORK: // 网络不通畅
                    dismissProgressDialog();
                    UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
                    break;
                case HandlerMessage.MSG_MODIFY_BANKINFO_SUCCESS: // 修改银行卡信息
                    dismissProgressDialog();
                    if (msg.obj != null) {
                        JSONObject json = (JSONObject) msg.obj;
                        // Only when isRequestSuccess returns true does the screen toast and close;
                        // otherwise it stays open with the entered values.
                        if (JsonUtil.isRequestSuccess(mContext, json)) {
                            UtlsTools.showLongToast(mContext, "修改成功");
                            finish();
                        }
                    }
                    break;
                case HandlerMessage.MSG_GET_VERIFY_CODE_SUCCESS: // 获取手机验证码
                    dismissProgressDialog();
                    if (msg.obj != null) {
                        JSONObject json = (JSONObject) msg.obj;
                        // The return value is unused; this case only dismisses the dialog.
                        JsonUtil.isRequestSuccess(mContext, json);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 发送验证码
     */
    private void getVerifyCode(String phoneNum) {
        // Queues the code request; its reply is handled by mHandler's MSG_GET_VERIFY_CODE_SUCCESS
        // case.
        GetPhoneVerifyRunnable getPhoneVerifyRunnable = new GetPhoneVerifyRunnable();
        getPhoneVerifyRunnable.setHandler(mHandler);
        ThreadPool.getInstance().runTask(getPhoneVerifyRunnable);
    }

    @Override
    public void finish() {
        // The result is set before super.finish() so it is delivered; saving, giving up and an
        // unchanged header back all report 1, so the caller cannot tell them apart by code.
        setResult(1);
        super.finish();
    }

    /**
     * 关闭进度框
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /* 定义一个倒计时的内部类 */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // After the full 60 s the button is clickable again with its normal background and
            // send label.
            send.setClickable(true);
            send.setBackgroundResource(R.drawable.btn_verify_selector);
            send.setText(getResources().getString(R.string.send));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            send.setClickable(false);
            send.setBackgroundResource(R.drawable.bt_gray_full);
            // Integer division drops the fraction, e.g. 42500 ms left shows "42s".
            send.setText(millisUntilFinished / 1000 + "s");
        }
    }

}
