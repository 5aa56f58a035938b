/*
 * Shows one promotion in a two-tab pager. onCreate sizes a half-width slider bar under the tab
 * labels, reads the promotion id from the extras and requests the promotion content on the thread
 * pool. mHandler receives the response on the main thread and builds the content fragment. When
 * attend is 2 it also adds a second fragment and shows the tab strip, then refreshes the pager
 * adapter, which shares the fragments list. Tapping a tab label switches the page, the page
 * listener slides the bar, and finish reports RESULTCODE to the caller.
 */
package com.tordevik.youmiyou.seller.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.adapter.PromotionFagmentAdapter;
import com.tordevik.youmiyou.seller.base.BaseFragmentActivity;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.fragment.PromotionContentFragment;
import com.tordevik.youmiyou.seller.fragment.PromotionPreUserFragment;
import com.tordevik.youmiyou.seller.model.PreActivitiesModel;
import com.tordevik.youmiyou.seller.runnable.GetPromotionContentRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionContentActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    /**
     * Extra key for the promotion id, also reused as the key when passing the id on to both
     * fragments.
     */
    public static final String ID = "id";
    /**
     * Set on every finish, so the caller's result callback sees it however this screen closes.
     */
    public static final int RESULTCODE = 1;

    private HeaderView headerView;
    private TextView content;
    private TextView preUser;
    private LinearLayout top;
    private ImageView slider;
    private ViewPager viewPager;

    private String id;
    private PreActivitiesModel model;

    private Context mContext;
    private ProgressDialog mProgressDialog;

    private int sliderSpace;
    /**
     * Half the screen width; the bar moves by this many pixels per page.
     */
    private int sliderWidth;

    private PromotionFagmentAdapter mAdapter;
    /**
     * Starts empty and is filled only after a successful response; the adapter is given this same
     * list.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotions_content);

        headerView = (HeaderView) findViewById(R.id.header);
        content = (TextView) findViewById(R.id.content);
        preUser = (TextView) findViewById(R.id.pre_user);
        top = (LinearLayout) findViewById(R.id.top);
        slider = (ImageView) findViewById(R.id.slider);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        headerView.setStyle(HeaderView.Style.BACK);

        // 设置标题动画
        int width = UtlsTools.getwidth(this);
        // Example: a 720-pixel-wide screen gives a 360-pixel bar, placed at x 0 for page 0 and x
        // 360 for page 1.
        sliderWidth = width / 2;
        sliderSpace = (int) getResources().getDimension(
                R.dimen.high_padding);
        int lineH = (int) getResources().getDimension(R.dimen.bold_line);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(sliderWidth, lineH);
        slider.setLayoutParams(layoutParams);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                int fromIndex = viewPager.getCurrentItem();
                int toIndex = position;
                Animation translateAnimation = new TranslateAnimation(
                        sliderWidth * fromIndex, sliderWidth * toIndex,
                        0, 0);
                // A TranslateAnimation does not move the view itself, so fill-after is what keeps
                // the bar drawn under the new tab once it ends.
                translateAnimation.setFillAfter(true);
                translateAnimation.setDuration(300);
                slider.startAnimation(translateAnimation);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mContext = this;
        // The promotion push forwards its bundle with the id as an int; the lists put a String.
        id = String.valueOf(getIntent().getExtras().get(ID));

        // The response is delivered through mHandler, which can only run after onCreate returns on
        // the main thread, so the adapter below is always set before fragments arrive.
        GetPromotionContentRunnable runnable = new GetPromotionContentRunnable(
                id);
        runnable.setHandler(mHandler);
        ThreadPool.getInstance().runTask(runnable);
        content.setOnClickListener(this);
        preUser.setOnClickListener(this);

        mAdapter = new PromotionFagmentAdapter(
                getSupportFragmentManager(), fragments);
        // With an empty list the pager shows no page until the handler adds fragments.
        viewPager.setAdapter(mAdapter);
    }
    
    @Override
    public void onClick(View v) {
        // Page 1 exists only after the handler added the second fragment for attend 2.
        switch (v.getId()) {
        case R.id.content:
            viewPager.setCurrentItem(0);
            break;
        case R.id.pre_user:
            viewPager.setCurrentItem(1);
            break;
        default:
            break;
        }
        
    }
   
    /**
     * Runs on the main thread that created the activity, so views and the fragments list are
     * changed only here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case HandlerMessage.MSG_PREPARE:
                if (mContext != null) {
                    if (mProgressDialog == null) {
                        mProgressDialog = new ProgressDialog(
                                mContext);
                    }
                    mProgressDialog.show();
                }
                break;
            case HandlerMessage.MSG_FAILURE:
                dismissProgressDialog();
                UtlsTools.showShortToast(mContext, "请求失败.");
                break;
            case HandlerMessage.MSG_TIMEOUT:
            case HandlerMessage.MSG_NO_NETWORK:
                dismissProgressDialog();
                UtlsTools
                        .showShortToast(
                                mContext,
                                "您的网络似乎不太通畅,\n请检查您的网络连接.");
                break;
            // A failed request check, a parse error or a null model leave the pager empty with the
            // dialog dismissed.
            case HandlerMessage.MSG_GET_PROMOTION_CONTENT_SUCCESS:
                dismissProgressDialog();
                if (msg.obj != null) {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (JsonUtil.isRequestSuccess(mContext, jsonObject)) {
                        try {
                            JSONObject data = jsonObject
                                    .getJSONObject("data");
                            model = PreActivitiesModel.format(data);
                            if (model != null) {
                                PromotionContentFragment contentFragment = new PromotionContentFragment();
                                Bundle bundle = new Bundle();
                                // One bundle carries the id and the serialized model, and it is
                                // shared by both fragments.
                                bundle.putString(ID, id);
                                bundle.putSerializable("model", model);
                                contentFragment.setArguments(bundle);
                                fragments.add(contentFragment);
                                // attend 2 gives two pages with the tab strip shown; 0, 1 and 3
                                // give one page with the strip hidden; any other value leaves the
                                // strip as laid out.
                                int attend = model.getAttend();
                                switch (attend) {
                                case 0:
                                case 1:
                                    top.setVisibility(View.GONE);
                                    break;
                                case 2:
                                    PromotionPreUserFragment preUserFragment = new PromotionPreUserFragment();
                                    preUserFragment.setArguments(bundle);
                                    fragments.add(preUserFragment);
                                    top.setVisibility(View.VISIBLE);
                                    break;
                                case 3:
                                    top.setVisibility(View.GONE);
                                    break;
                                default:
                                    break;
                                }
                                // Needed so the pager picks up the pages just added to the shared
                                // list.
                                mAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;

            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops the reference to the loaded promotion before the activity is torn down.
        model = null;
        super.onDestroy();
    }

    @Override
    public void finish() {
        setResult(RESULTCODE);
        super.finish();
    }

    /**
     * Does nothing if MSG_PREPARE never created the dialog.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
