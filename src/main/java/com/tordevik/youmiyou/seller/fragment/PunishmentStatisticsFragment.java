/*
 * Shows a seller's punishment totals and per-reason breakdown for one term, taken from the
 * fragment arguments. onCreateView binds the views and precomputes colours, padding and column
 * widths. onActivityCreated then submits a GetPunishmentContentRunnable to the thread pool with
 * mHandler. The handler's messages drive the progress dialog, the toasts, the choice between the
 * empty view and the scroll view, and the building of the table rows. The model and url fields
 * carry state between responses and clicks, and the handler relies on the views and widths set in
 * onCreateView.
 */
package com.tordevik.youmiyou.seller.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.activity.OrderListActivity;
import com.tordevik.youmiyou.seller.activity.WebViewActivity;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.model.PunishmentContentModel;
import com.tordevik.youmiyou.seller.model.PunishmentReasonModel;
import com.tordevik.youmiyou.seller.runnable.GetPunishmentContentRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.StringUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is its own click listener only for the operating-rules row; each clickable money cell gets its
 * own anonymous listener instead.
 */
public class PunishmentStatisticsFragment extends Fragment implements View.OnClickListener {

    private View view;

    /**
     * Read from the arguments under TERM; sent to the runnable and forwarded to OrderListActivity
     * when a money cell is tapped.
     */
    private int term;

    private LinearLayout content;

    private ProgressDialog mProgressDialog;

    public static final String TERM = "term";

    private Context mContext;

    private LinearLayout operatingRules;

    private TextView punishmentResult;

    private TextView rewardToAdjust;

    private TextView adjustTheReason;

    private LinearLayout llRewardToAdjust;

    private LinearLayout llAdjustTheReason;

    private LinearLayout empty;

    private ScrollView scrollView;

    private TextView tip1;

    private TextView tip2;

    /**
     * Set only when a response's data has a non-null regular_info_url, so a later response without
     * that key keeps the earlier value; onClick does nothing while it fails checkNotNull.
     */
    private String url;

    private int width;

    private int green;

    private int red;

    private int grey;

    private int middlePadding;

    private int fontGrey;

    private int fontSmall;

    private int lineGrey;

    /**
     * Screen width minus middlePadding on both sides; split into titleWidth and moneyWidth for the
     * two columns of each row.
     */
    private int reallyWidth;

    private int titleWidth;

    private int moneyWidth;

    public PunishmentStatisticsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        view = inflater.inflate(R.layout.fragment_punishment_statistics, null);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        content = (LinearLayout) view.findViewById(R.id.content);
        operatingRules = (LinearLayout) view.findViewById(R.id.operating_rules);
        punishmentResult = (TextView) view.findViewById(R.id.punishment_result);
        rewardToAdjust = (TextView) view.findViewById(R.id.rewards_to_adjust);
        adjustTheReason = (TextView) view.findViewById(R.id.adjust_the_reason);
        llRewardToAdjust = (LinearLayout) view.findViewById(R.id.ll_rewards_to_adjust);
        llAdjustTheReason = (LinearLayout) view.findViewById(R.id.ll_adjust_the_reason);
        empty = (LinearLayout) view.findViewById(R.id.empty);
        tip1 = (TextView) view.findViewById(R.id.tip1);
        tip2 = (TextView) view.findViewById(R.id.tip2);

        // Starts with the empty view hidden and tip2 gone; tip1 holds the no-punishment hint that
        // shows whenever the empty view is made visible.
        tip1.setText(getResources().getString(R.string.no_punishment_result_hint));
        tip2.setVisibility(View.GONE);
        empty.setVisibility(View.GONE);
        operatingRules.setOnClickListener(this);
        middlePadding = (int) getResources().getDimension(R.dimen.middle_padding);
        width = UtlsTools.getwidth(mContext);
        green = getResources().getColor(R.color.green);
        red = getResources().getColor(R.color.red);
        // The bg colour is used for the even-indexed rows of the striped table.
        grey = getResources().getColor(R.color.bg);
        // The fragment must be created with an arguments Bundle, or getArguments() returns null
        // and this throws; a missing TERM key gives 0.
        term = getArguments().getInt(TERM);
        fontGrey = getResources().getColor(R.color.text_color_gray_light);
        lineGrey = getResources().getColor(R.color.divider);
        reallyWidth = width - middlePadding * 2;
        // Worked example: width 1080 and middlePadding 30 give reallyWidth 1020, titleWidth
        // (int)(714.0) = 714 and moneyWidth 306, so the two columns always sum to reallyWidth.
        titleWidth = (int) (reallyWidth * 0.7);
        moneyWidth = reallyWidth - titleWidth;
        fontSmall = (int) getResources().getDimension(R.dimen.font_size_small);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so every view and size field the handler touches is already set
        // when the runnable starts posting messages to mHandler.
        GetPunishmentContentRunnable runnable = new GetPunishmentContentRunnable(term);
        runnable.setHandler(mHandler);
        ThreadPool.getInstance().runTask(runnable);
    }

    /**
     * No-op when MSG_PREPARE never created a dialog.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * handleMessage runs on that thread, where it updates the views.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Skipped while mContext is null (before onCreateView); the dialog is created once and
            // reused by later requests.
            case HandlerMessage.MSG_PREPARE:
                if (mContext != null) {
                    if (mProgressDialog == null) {
                        mProgressDialog = new ProgressDialog(mContext);
                    }
                    mProgressDialog.show();
                }
                break;
            // If an earlier response reported no record (negative id), the empty view is swapped
            // back for the scroll view; with no earlier model, visibility is left unchanged.
            case HandlerMessage.MSG_FAILURE:
                dismissProgressDialog();
                UtlsTools.showShortToast(mContext, "请求失败.");
                if (model != null && model.getId() < 0) {
                    empty.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                }
                break;
            case HandlerMessage.MSG_TIMEOUT:
                dismissProgressDialog();
                UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
                if (model != null && model.getId() < 0) {
                    empty.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                }
                break;
            case HandlerMessage.MSG_NO_NETWORK:
                dismissProgressDialog();
                UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
                if (model != null && model.getId() < 0) {
                    empty.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                }
                break;
            // The three fallback branches below (null obj, request not successful, no data object)
            // follow one rule: keep what is shown if an earlier model has id >= 0, otherwise show
            // the empty view.
            case HandlerMessage.MSG_GET_PUNISHMENT_CONTENT_SUCCESS:
                dismissProgressDialog();
                if (msg.obj != null) {
                    JSONObject json = (JSONObject)msg.obj;
                    if (JsonUtil.isRequestSuccess(mContext, json)) {
                        JSONObject data = null;
                        try {
                            // getJSONObject throws when "data" is missing or not an object; the
                            // exception is caught, data stays null, and the fallback branch
                            // decides the visibility.
                            data = json.getJSONObject("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (data != null) {
                            // Stored before the id check so that later failure messages can
                            // consult the most recent result.
                            model = PunishmentContentModel.format(data);
                            if (! data.isNull("regular_info_url")) {
                                url = data.optString("regular_info_url");
                            }
                            // A negative id means there is no punishment record; INVISIBLE keeps
                            // the scroll view's layout space while the empty hint shows.
                            if (model.getId() < 0) {
                                empty.setVisibility(View.VISIBLE);
                                scrollView.setVisibility(View.INVISIBLE);
                            } else {
                                empty.setVisibility(View.GONE);
                                scrollView.setVisibility(View.VISIBLE);
                                punishmentResult.setText(model.getPushTotal() + "元");
                                // An adjustment of exactly 0 hides both adjustment rows; any other
                                // value shows the amount row, and the reason row is shown only if
                                // the reason passes checkNotNull.
                                if (model.getRewardToAdjust() == 0) {
                                    llRewardToAdjust.setVisibility(View.GONE);
                                    llAdjustTheReason.setVisibility(View.GONE);
                                } else {
                                    if (CheckUtil.checkNotNull(model.getAdjustTheReason())) {
                                        llAdjustTheReason.setVisibility(View.VISIBLE);
                                    }
                                    llRewardToAdjust.setVisibility(View.VISIBLE);
                                    // Positive adjustments get a "+" prefix and red text, negative
                                    // ones keep their own minus sign and turn green; for example
                                    // 12.5 becomes "+" followed by the formatted value and "元".
                                    if (model.getRewardToAdjust() > 0) {

                                        rewardToAdjust.setTextColor(red);
                                        rewardToAdjust.setText("+" + StringUtil.formatDoubleToSimpleString(model.getRewardToAdjust()) + "元");
                                    } else {
                                        rewardToAdjust.setTextColor(green);
                                        rewardToAdjust.setText(StringUtil.formatDoubleToSimpleString(model.getRewardToAdjust()) + "元");
                                    }
                                }
                                // Set whatever the row's visibility, so the text is already in
                                // place if the row is shown.
                                adjustTheReason.setText(model.getAdjustTheReason());
                                List<PunishmentReasonModel> models = model.getReasonModels();
                                if (models != null) {
                                    // Clearing first makes a repeated success rebuild the table
                                    // rather than append to it; when the list is null the previous
                                    // rows stay.
                                    content.removeAllViews();
                                    for (int i = 0; i < models.size(); i ++) {
                                        // Declared final so the anonymous click listener below can
                                        // capture it.
                                        final PunishmentReasonModel reasonModel = models.get(i);
                                        LinearLayout lineLayout = new LinearLayout(mContext);
                                        // Alternating stripes: index 0 grey, index 1 white, index
                                        // 2 grey, and so on.
                                        if (i % 2 == 0) {
                                            lineLayout.setBackgroundColor(grey);
                                        } else {
                                            lineLayout.setBackgroundColor(0xffffffff);
                                        }

                                        lineLayout.setOrientation(LinearLayout.HORIZONTAL);

                                        TextView title = new TextView(mContext);
                                        // Numbering is 1-based: i = 0 gives "1." followed by the
                                        // description.
                                        title.setText((i + 1) + "." + reasonModel.getDesc());
                                        title.setTextColor(fontGrey);
                                        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSmall);
                                        title.setPadding(middlePadding, middlePadding, middlePadding, middlePadding);
                                        LinearLayout.LayoutParams titleLP = new LinearLayout.LayoutParams(titleWidth, LayoutParams.WRAP_CONTENT);
                                        lineLayout.addView(title, titleLP);

                                        // A 1px-wide TextView with a background serves as the
                                        // vertical divider between the title and money columns.
                                        TextView vLine = new TextView(mContext);
                                        vLine.setBackgroundColor(lineGrey);
                                        lineLayout.addView(vLine, new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT));

                                        TextView money = new TextView(mContext);
                                        money.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSmall);
                                        money.setGravity(Gravity.CENTER);
                                        money.setTextColor(green);
                                        // Non-zero amounts get a ">>" suffix and a click listener;
                                        // zero amounts show plain "0元"-style text and are not
                                        // clickable.
                                        if (reasonModel.getPunishMoney() != 0) {
                                            money.setText(reasonModel.getPunishMoney() + "元>>");
                                        } else {
                                            money.setText(reasonModel.getPunishMoney() + "元");
                                        }
                                        if (reasonModel.getPunishMoney() != 0) {
                                            money.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Opens the order list filtered by this term and the
                                                    // reason's ruleId, with type 3.
                                                    Intent intent = new Intent(getActivity(), OrderListActivity.class);
                                                    intent.putExtra("term", term);
                                                    intent.putExtra("ruleId", reasonModel.getRuleId());
                                                    intent.putExtra("type", 3);
                                                    startActivity(intent);

                                                }
                                            });
                                        }

                                        LinearLayout.LayoutParams moneyLP = new LinearLayout.LayoutParams(moneyWidth, LayoutParams.WRAP_CONTENT);
                                        lineLayout.addView(money, moneyLP);

                                        content.addView(lineLayout);

                                        // A 1px-high divider follows every row, so content holds
                                        // two children per reason.
                                        TextView hLine = new TextView(mContext);
                                        hLine.setBackgroundColor(lineGrey);
                                        content.addView(hLine, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));

                                    }
                                }
                            }
                        } else {
                            if (model != null && model.getId() >= 0) {
                            } else {
                                empty.setVisibility(View.VISIBLE);
                                scrollView.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        if (model != null && model.getId() >= 0) {
                        } else {
                            empty.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    if (model != null && model.getId() >= 0) {
                    } else {
                        empty.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            default:
                break;
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.operating_rules:
            // Opens the rules page only once a response has supplied a url; the dealer id is
            // appended as an id query parameter.
            if (CheckUtil.checkNotNull(url)) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", url + "?id=" + YoumiyouApplication.getDealerInfo().getId());
                intent.putExtra("title", getResources().getString(R.string.operating_rules_title));
                startActivity(intent);
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Null until the first success that carries a data object; the failure branches read it to
     * decide between the empty view and the scroll view.
     */
    PunishmentContentModel model;
}
