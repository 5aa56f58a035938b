/*
 * Shows a seller's reward result for one period. It reads type and term from the fragment
 * arguments and, once the activity exists, runs a GetRewardContentRunnable on the shared
 * ThreadPool that reports back through mHandler. On success the JSON "data" object becomes a
 * RewardContentModel that fills the amount, note, order counts, adjustment rows and weekday
 * breakdown; any failure shows the empty view instead. Clicks open OrderListActivity or
 * WebViewActivity using model and url, which only the handler writes, so clicks before a
 * successful load do nothing.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.activity.OrderListActivity;
import com.tordevik.youmiyou.seller.activity.WebViewActivity;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.model.RewardContentModel;
import com.tordevik.youmiyou.seller.runnable.GetRewardContentRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.StringUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 奖惩--奖励界面
 */
public class OrderRewardFragment extends Fragment implements View.OnClickListener {

    /**
     * Root of the inflated layout, kept so the widgets looked up from it stay reachable from the
     * handler.
     */
    private View view;
    private TextView rewardResult, level, tip1, tip2, highOrder, monOrder, tueOrder,wedOrder, thuOrder, friOrder,
            satOrder, sunOrder,refusedOrder,complaintOrder,rewardToAdjust,adjustTheReason;
    /**
     * type and term come from the arguments and are passed both to the request and to the order
     * list screens; red and green are resolved once so the adjustment amount can be colored by its
     * sign.
     */
    private int type,red,green,term;
    /**
     * Rules page address taken from "regular_info_url"; while it stays null the operating rules
     * row ignores clicks.
     */
    private String url;
    private LinearLayout content, empty,operatingRules,llRewardToAdjust,llAdjustTheReason;
    private Context mContext;
    private ProgressDialog mProgressDialog;
    /**
     * Last successfully parsed result; the error branches of mHandler use it to decide whether
     * already shown content can stay visible.
     */
    private RewardContentModel model;
    /**
     * Argument keys read in onCreateView; both default to 1 when absent.
     */
    public static final String TYPE = "type";
    public static final String TERM = "term";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        // Inflated without a parent, so layout parameters on the root element are not applied
        // against the container.
        view = inflater.inflate(R.layout.fragment_order_for_reward, null);
        rewardResult = (TextView) view.findViewById(R.id.reward_result);
        content = (LinearLayout) view.findViewById(R.id.content);
        empty = (LinearLayout) view.findViewById(R.id.empty);
        level = (TextView) view.findViewById(R.id.level);
        tip1 = (TextView) view.findViewById(R.id.tip1);
        tip2 = (TextView) view.findViewById(R.id.tip2);
        llRewardToAdjust = (LinearLayout) view.findViewById(R.id.ll_rewards_to_adjust);
        llAdjustTheReason = (LinearLayout) view.findViewById(R.id.ll_adjust_the_reason);
        rewardToAdjust = (TextView) view.findViewById(R.id.rewards_to_adjust);
        adjustTheReason = (TextView) view.findViewById(R.id.adjust_the_reason);
        // The empty view starts hidden and its hint is set up front; the request result later
        // decides between it and the content.
        tip1.setText(getResources().getString(R.string.no_reward_punishment_result_hint));
        tip2.setVisibility(View.GONE);
        empty.setVisibility(View.GONE);
        operatingRules = (LinearLayout) view.findViewById(R.id.operating_rules);

        highOrder = (TextView) view.findViewById(R.id.high_order);
        monOrder = (TextView) view.findViewById(R.id.mon_high_order);
        tueOrder = (TextView) view.findViewById(R.id.tue_high_order);
        wedOrder = (TextView) view.findViewById(R.id.wed_high_order);
        thuOrder = (TextView) view.findViewById(R.id.thu_high_order);
        friOrder = (TextView) view.findViewById(R.id.fri_high_order);
        satOrder = (TextView) view.findViewById(R.id.sat_high_order);
        sunOrder = (TextView) view.findViewById(R.id.sun_high_order);
        refusedOrder = (TextView) view.findViewById(R.id.refused_order);
        complaintOrder = (TextView) view.findViewById(R.id.complaint_order);

        // Only these three views react to clicks; the complaint and weekday counts are display
        // only.
        highOrder.setOnClickListener(this);
        refusedOrder.setOnClickListener(this);
        operatingRules.setOnClickListener(this);

        // getArguments() must return a bundle here, since it is dereferenced without a null check;
        // a missing key falls back to 1.
        Bundle bundle = getArguments();
        type = bundle.getInt(TYPE, 1);
        term = bundle.getInt(TERM, 1);

        green = getResources().getColor(R.color.green);
        red = getResources().getColor(R.color.red);

        return view;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request starts only after onCreateView has bound every widget, so the messages it
        // posts can update the views.
        GetRewardContentRunnable runnable = new GetRewardContentRunnable(term, type);
        runnable.setHandler(mHandler);
        ThreadPool.getInstance().runTask(runnable);
        switch (type) {
            default:
                return;
        }
    }

    /**
     * The dialog exists only after a MSG_PREPARE arrived with a non-null context, so the result
     * and error paths must tolerate null.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that
     * constructs the fragment, and the runnable's messages are handled there.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A single dialog instance is created lazily and reused on later MSG_PREPARE
                // messages.
                case HandlerMessage.MSG_PREPARE:

                    if (mContext != null) {
                        if (mProgressDialog == null)
                            mProgressDialog = new ProgressDialog(mContext);
                        mProgressDialog.show();
                    }
                    break;

                case HandlerMessage.MSG_GET_REWARD_CONTENT_SUCCESS: {
                    dismissProgressDialog();
                    if (msg.obj != null) {
                        JSONObject json = (JSONObject) msg.obj;
                        // If JsonUtil.isRequestSuccess rejects the response, the content is hidden
                        // and the empty view shown.
                        if (JsonUtil.isRequestSuccess(mContext, json)) {
                            JSONObject data = null;
                            try {
                                // getJSONObject throws when "data" is missing or is not an object;
                                // the exception is only logged and data stays null, which leads to
                                // the empty view.
                                data = json.getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (data != null) {
                                // isNull is true for a missing key and for JSON null alike, so in
                                // both cases url keeps whatever value it had before.
                                if (!data.isNull("regular_info_url")) {
                                    url = data.optString("regular_info_url");
                                }
                                model = RewardContentModel.format(data);
                                if (model != null) {
                                    // The formatted reward is shown with a leading plus and the
                                    // yuan suffix, for example a reward of 12.5 appears as "+"
                                    // followed by the formatted number and "元".
                                    rewardResult.setText("+" + StringUtil.formatDoubleToSimpleString(model.getRewardMoney()) + "元");
                                    level.setText(model.getNote());
                                    // The ">>" suffix marks the two counts that open order lists
                                    // when clicked.
                                    highOrder.setText(model.getPremiumNum() + "单>>");
                                    refusedOrder.setText(model.getRejectNum() + "单>>");
                                    complaintOrder.setText(model.getComplaintNum() + "单");
                                    // A zero adjustment hides both adjustment rows. A non-zero one
                                    // shows the amount row, and shows the reason row only when
                                    // CheckUtil.checkNotNull accepts the reason text.
                                    if (model.getRewardToAdjust() == 0) {
                                        llRewardToAdjust.setVisibility(View.GONE);
                                        llAdjustTheReason.setVisibility(View.GONE);
                                    } else {
                                        if (CheckUtil.checkNotNull(model.getAdjustTheReason()))
                                            llAdjustTheReason.setVisibility(View.VISIBLE);
                                        llRewardToAdjust.setVisibility(View.VISIBLE);
                                        // Positive adjustments are red with an explicit plus;
                                        // other non-zero values are green and get no sign added
                                        // here.
                                        if (model.getRewardToAdjust() > 0) {
                                            rewardToAdjust.setTextColor(red);
                                            rewardToAdjust.setText("+" + StringUtil.formatDoubleToSimpleString(model.getRewardToAdjust()) + "元");
                                        } else {
                                            rewardToAdjust.setTextColor(green);
                                            rewardToAdjust.setText(StringUtil.formatDoubleToSimpleString(model.getRewardToAdjust()) + "元");
                                        }
                                    }
                                    // The reason text is set on every success; whether it can be
                                    // seen depends only on the row visibility chosen above.
                                    adjustTheReason.setText(model.getAdjustTheReason());
                                    int[] premiumInfo = model.getPremiumInfo();
                                    // The array is read at indexes 0 to 6, Monday to Sunday, so
                                    // any non-empty premium array must hold at least seven
                                    // entries.
                                    if (premiumInfo != null && premiumInfo.length > 0) {
                                        monOrder.setText(premiumInfo[0] + "");
                                        tueOrder.setText(premiumInfo[1] + "");
                                        wedOrder.setText(premiumInfo[2] + "");
                                        thuOrder.setText(premiumInfo[3] + "");
                                        friOrder.setText(premiumInfo[4] + "");
                                        satOrder.setText(premiumInfo[5] + "");
                                        sunOrder.setText(premiumInfo[6] + "");
                                    }
                                    empty.setVisibility(View.GONE);
                                    content.setVisibility(View.VISIBLE);
                                } else {
                                    empty.setVisibility(View.VISIBLE);
                                    content.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                empty.setVisibility(View.VISIBLE);
                                content.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            empty.setVisibility(View.VISIBLE);
                            content.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        empty.setVisibility(View.VISIBLE);
                        content.setVisibility(View.INVISIBLE);
                    }
                    break;
                }
                // Failure, timeout and no network each dismiss the dialog and toast. They replace
                // the content with the empty view only when no model with a positive id was
                // loaded, so earlier data survives a failed request.
                case HandlerMessage.MSG_FAILURE:
                    dismissProgressDialog();
                    UtlsTools.showShortToast(mContext, "请求失败.");
                    if (model == null || model.getId() <= 0) {
                        empty.setVisibility(View.VISIBLE);
                        content.setVisibility(View.GONE);
                    }
                    break;
                case HandlerMessage.MSG_TIMEOUT:
                    dismissProgressDialog();
                    UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
                    if (model == null || model.getId() <= 0) {
                        empty.setVisibility(View.VISIBLE);
                        content.setVisibility(View.GONE);
                    }
                    break;
                case HandlerMessage.MSG_NO_NETWORK:
                    dismissProgressDialog();
                    UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
                    if (model == null || model.getId() <= 0) {
                        empty.setVisibility(View.VISIBLE);
                        content.setVisibility(View.GONE);
                    }
                    break;
            }

        }

        ;
    };


    @Override
    public void onClick(View v) {
        // Order list requests carry "type" 1 for premium orders and 2 for rejected orders, plus
        // the current term and a child type derived from this fragment's type.
        switch (v.getId()) {
            case R.id.high_order:
                // Opens the list only when a model is loaded and its premium count is above zero.
                // Fragment type 0 maps to child_type 2 and type 1 to child_type 1; any other type
                // opens nothing.
                if(model != null && model.getPremiumNum()>0) {
                    switch (type) {
                        case 0:
                            Intent commonIntent = new Intent(getActivity(), OrderListActivity.class);
                            commonIntent.putExtra("type", 1);
                            commonIntent.putExtra("term", term);
                            commonIntent.putExtra("child_type", 2);
                            startActivity(commonIntent);
                            break;
                        case 1:
                            Intent highIntent = new Intent(getActivity(), OrderListActivity.class);
                            highIntent.putExtra("type", 1);
                            highIntent.putExtra("term", term);
                            highIntent.putExtra("child_type", 1);
                            startActivity(highIntent);
                            break;
                    }
                }

                break;

            case R.id.refused_order:
                // Same gating and type to child_type mapping as the premium count, but with a
                // positive rejected count and list type 2.
                if(model != null && model.getRejectNum()>0) {
                    switch (type) {
                        case 0:
                            Intent commonIntent = new Intent(getActivity(), OrderListActivity.class);
                            commonIntent.putExtra("type", 2);
                            commonIntent.putExtra("child_type", 2);
                            commonIntent.putExtra("term", term);
                            startActivity(commonIntent);
                            break;
                        case 1:
                            Intent highIntent = new Intent(getActivity(), OrderListActivity.class);
                            highIntent.putExtra("type", 2);
                            highIntent.putExtra("term", term);
                            highIntent.putExtra("child_type", 1);
                            startActivity(highIntent);
                            break;
                    }
                }
                break;

            case R.id. operating_rules:
                // The dealer id is appended as a query parameter, so url "R" with dealer id 42
                // becomes "R?id=42"; this assumes url has no query string of its own.
                if (CheckUtil.checkNotNull(url)) {
                    Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
                    webIntent.putExtra("url", url + "?id=" + YoumiyouApplication.getDealerInfo().getId());
                    webIntent.putExtra("title", getResources().getString(R.string.operating_rules_title));
                    startActivity(webIntent);
                }
                break;
        }

    }
}
