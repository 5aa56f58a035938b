/*
 * Lets a seller top up an account by entering an amount and choosing Alipay or WeChat Pay. Tapping
 * pay sends the amount and a method code to CreateRechargeRunnable on ThreadPool, which reports
 * back through mHandler. On success the handler stores the recharge id and either the Alipay order
 * string or the WeChat parameters, then calls pay(). Alipay runs on a new thread and posts an
 * RQF_PAY result to the same handler, while WeChat results arrive later through onNewIntent. The
 * isAlipay flag is shared by the checkbox listeners, the clicks, the handler and pay(), and it is
 * read again when the response arrives.
 */
package com.tordevik.youmiyou.seller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.model.AlipayModel;
import com.tordevik.youmiyou.seller.model.WeChatPayParamModel;
import com.tordevik.youmiyou.seller.runnable.CreateRechargeRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.HeaderView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for both payment rows and the pay button. The payment state in the
 * fields below is filled in by mHandler and used by pay().
 */
public class TopUpActivity extends BaseActivity implements View.OnClickListener {
    private HeaderView headerView;
    private EditText edtTopUpMoney;
    private CheckBox cbAlipay, cbWechat;
    private LinearLayout alipayPay, weChatPay;
    private Button pay;

    private String topUpMoney;
    /**
     * Starts true, so Alipay is the method until WeChat is chosen. onClick reads it to pick payBy,
     * and mHandler and pay() read it again later.
     */
    private boolean isAlipay = true; // 是否使用支付宝
    /**
     * Alipay order string taken from the response's "alp" field. pay() calls PayTask only when
     * CheckUtil.checkNotNull accepts it.
     */
    String alp = "";
    private Context mContext;

    private IWXAPI mWxapi; // 微信支付
    /**
     * Recharge id from the response, passed as the "id" extra to TopUpResultActivity. It keeps its
     * earlier value when the response's id is null or absent.
     */
    private String id;
    /**
     * Filled only on the WeChat path; pay() sends nothing while it is null.
     */
    private WeChatPayParamModel wxModel;

    /**
     * Created on the first MSG_PREPARE and reused by every later request.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_top_up);

        // Created and registered once here; pay() uses it for the install and version checks and
        // for sendReq.
        mWxapi = WXAPIFactory.createWXAPI(this, "");
        mWxapi.registerApp("");

        headerView = (HeaderView) findViewById(R.id.header);
        edtTopUpMoney = (EditText) findViewById(R.id.top_up_money);
        cbAlipay = (CheckBox) findViewById(R.id.cb_alipay);
        cbWechat = (CheckBox) findViewById(R.id.cb_wechat);
        alipayPay = (LinearLayout) findViewById(R.id.alipay_pay);
        weChatPay = (LinearLayout) findViewById(R.id.wechat_pay);
        pay = (Button) findViewById(R.id.pay);

        // Kept so the handler and the toasts have a context; the handler checks it before building
        // the dialog.
        mContext = this;

        pay.setOnClickListener(this);
        alipayPay.setOnClickListener(this);
        weChatPay.setOnClickListener(this);

        headerView.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Unchecking Alipay by hand while WeChat is not chosen checks it again, so a tap on the
        // already chosen box leaves the method unchanged; checking it unchecks WeChat.
        cbAlipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isAlipay = true;
                    cbWechat.setChecked(false);
                } else if (!cbWechat.isChecked()) {
                    cbAlipay.setChecked(true);
                    isAlipay = true;
                }
            }
        });

        // Mirror of the Alipay listener: a manual uncheck is undone (unless Alipay is chosen) and
        // isAlipay stays false.
        cbWechat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isAlipay = false;
                    cbAlipay.setChecked(false);
                } else if (!cbAlipay.isChecked()) {
                    cbWechat.setChecked(true);
                    isAlipay = false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alipay_pay:
                // Each setChecked call fires the listeners above, which set isAlipay and the other
                // box as well, so the state ends the same either way.
                isAlipay = true;
                cbAlipay.setChecked(true);
                cbWechat.setChecked(false);
                break;
            case R.id.wechat_pay:
                isAlipay = false;
                cbAlipay.setChecked(false);
                cbWechat.setChecked(true);
                break;
            case R.id.pay:
                // A trimmed amount that CheckUtil rejects, for example all spaces, only shows a
                // toast and sends no request.
                topUpMoney = UtlsTools.editTrim(edtTopUpMoney);
                if (!CheckUtil.checkNotNull(topUpMoney)) {
                    UtlsTools.showShortToast(mContext, "请输入充值金额");
                    return;
                }

                // Chosen from isAlipay at the moment of the tap, so "1" goes with Alipay and "2"
                // with WeChat.
                String payBy;
                if (isAlipay) {
                    payBy = "1";
                } else {
                    payBy = "2";
                }

                // The runnable reports its progress and result as messages to mHandler, as defined
                // in HandlerMessage.
                CreateRechargeRunnable runnable = new CreateRechargeRunnable(topUpMoney, payBy);
                runnable.setHandler(mHandler);
                ThreadPool.getInstance().runTask(runnable);
                break;
        }
    }

    /**
     * Built during field initialisation on the main thread with the no-argument constructor, so
     * handleMessage runs on that thread's looper. Both switch statements are checked for every
     * message.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // One shared dialog is shown for a request; each later outcome message dismisses
                // it.
                case HandlerMessage.MSG_PREPARE:
                    if (mContext != null) {
                        if (mProgressDialog == null) {
                            mProgressDialog = new ProgressDialog(mContext);
                        }
                        mProgressDialog.show();
                    }
                    break;
                case HandlerMessage.MSG_TIMEOUT:
                case HandlerMessage.MSG_NO_NETWORK:
                    dismissProgressDialog();
                    UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
                    break;
                case HandlerMessage.MSG_FAILURE:
                    dismissProgressDialog();
                    UtlsTools.showShortToast(mContext, "请求失败.");
                    break;
                // The dialog is dismissed first. If JsonUtil.isRequestSuccess rejects the
                // response, nothing more happens here.
                case HandlerMessage.MSG_CREATE_RECHARGE_SUCCESS:
                    dismissProgressDialog();
                    if (msg.obj != null) {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        if (JsonUtil.isRequestSuccess(mContext, jsonObject)) {

                            JSONObject dataObject = null;
                            try {
                                dataObject = jsonObject.getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The isNull check keeps the earlier id when the field is null or
                            // missing.
                            if (!dataObject.isNull("id")) {
                                id = dataObject.optString("id");
                            }
                            // isAlipay is read now, not when the request was sent, so it decides
                            // whether "alp" or "wx" is parsed.
                            if (isAlipay) {
                                alp = dataObject.optString("alp");
                            } else {
                                try {
                                    // If "wx" is missing, the exception is only printed and
                                    // wxModel keeps its earlier value, which is null the first
                                    // time.
                                    wxModel = WeChatPayParamModel.format(dataObject.getJSONObject("wx"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Runs on the handler's thread; for Alipay it only starts a background
                            // thread.
                            pay();
                        }

                    }
            }

            // 支付宝
            switch (msg.what) {
                // A null obj, sent when alp was empty, only dismisses the dialog and leaves the
                // user on this screen.
                case RQF_PAY:
                    dismissProgressDialog();
                    if (msg.obj != null) {
                        // AlipayModel parses the raw string that PayTask.pay returned.
                        AlipayModel resultObj = new AlipayModel((String) msg.obj);
                        String resultStatus = resultObj.getResultStatus();
                        // resultStatus 为“9000”则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {

                            // On success, the result screen gets the recharge id and this screen
                            // closes.
                            Intent rechargeIntent = new Intent(
                                    TopUpActivity.this, TopUpResultActivity.class);
                            rechargeIntent.putExtra("id", id);
                            startActivity(rechargeIntent);
                            finish();
                        } else {
                            // “8000”代表支付结果还在等待确认
                            if (TextUtils.equals(resultStatus, "8000")) {
                                // A pending status keeps the user here with a toast and opens no
                                // result screen.
                                UtlsTools.showShortToast(TopUpActivity.this, "支付结果确认中");

                            } else {
                                // 其他值判断为支付失败
                                UtlsTools.showShortToast(TopUpActivity.this, "支付失败");
                                // 返回结果
                                Intent rechargeIntent = new Intent(
                                        TopUpActivity.this, TopUpResultActivity.class);
                                rechargeIntent.putExtra("id", id);
                                startActivity(rechargeIntent);
                                finish();
                            }
                        }
                    }
            }
        }
    };

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("wx_pay_result")) {
                int payResult = bundle.getInt("wx_pay_result");
                switch (payResult) {
                    case -2:
                        Toast.makeText(TopUpActivity.this, "已取消支付！", Toast.LENGTH_SHORT).show();
                        break;
                    case 0:
                        break;
                    default:
                        Toast.makeText(TopUpActivity.this, "微信支付失败！", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
            // Runs whenever the intent has extras, even without the result key.
            dismissProgressDialog();
        }
    }

    /**
     * Tags Alipay results in mHandler's second switch.
     */
    private static final int RQF_PAY = 10;

    /**
     * Relies on isAlipay, alp and wxModel, which mHandler has just set.
     */
    private void pay() {
        // 调用支付宝
        if (isAlipay) {

            // Alipay's PayTask.pay blocks until its payment flow ends, so it runs off the main
            // thread and sends its result back through mHandler.
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    if (CheckUtil.checkNotNull(alp)) {
                        // 构造PayTask 对象
                        PayTask alipay = new PayTask(TopUpActivity.this);
                        // 调用支付接口，获取支付结果
                        String result = alipay.pay(alp);

                        Message msg = new Message();
                        msg.what = RQF_PAY;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    } else {
                        // 没有支付参数时发送空结果
                        Message msg = new Message();
                        msg.what = RQF_PAY;
                        msg.obj = null;
                        mHandler.sendMessage(msg);
                    }
                }
            };

            // 在后台线程调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else {
            // The install check and the version check each stop with a toast before any request is
            // built.
            boolean isInstalled = mWxapi.isWXAppInstalled();

            if (!isInstalled) {
                UtlsTools.showShortToast(mContext, "您没有安装微信，不能使用微信支付！");
                return;
            }

            // Compares the supported API level with a fixed minimum; anything lower counts as too
            // old.
            boolean isPaySupported = mWxapi.getWXAppSupportAPI() >= 0x22000001;

            if (!isPaySupported) {
                UtlsTools.showShortToast(mContext, "您的微信版本太低，不能使用微信支付！");
                return;
            }
            try {

                // Without a model or an app id, nothing is sent and no message is shown.
                if (null != wxModel && CheckUtil.checkNotNull(wxModel.getAppId())) {

                    PayReq req = new PayReq();
                    req.appId = wxModel.getAppId();
                    req.partnerId = wxModel.getPartnerId();
                    req.prepayId = wxModel.getPrepayId();
                    req.nonceStr = wxModel.getNonceStr();
                    // PayReq takes the timestamp as a string, so the model's value is converted
                    // here.
                    req.timeStamp = String.valueOf(wxModel.getTimeStamp());
                    req.packageValue = wxModel.getWxPackage();
                    req.sign = wxModel.getSign();
                    try {
                        // Hands the request to the WeChat app; the outcome returns later through
                        // onNewIntent, not here.
                        mWxapi.sendReq(req);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                UtlsTools.showShortToast(mContext, "异常：" + e.getMessage());
            }
        }
    }
}
