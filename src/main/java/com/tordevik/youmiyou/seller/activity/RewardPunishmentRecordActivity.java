/*
 * Shows a two-page swipeable record screen: an order reward list and a punishment statistics page,
 * held as fragments in a ViewPager under a row of text labels and a sliding underline. onCreate
 * reads the term extra, builds both fragments with it, then creates the adapter from the filled
 * list. Page changes move the underline and recolor the labels, while label clicks select a page.
 */
package com.tordevik.youmiyou.seller.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.adapter.RewardPunishmentRecordAdapter;
import com.tordevik.youmiyou.seller.base.BaseFragmentActivity;
import com.tordevik.youmiyou.seller.fragment.OrderRewardFragment;
import com.tordevik.youmiyou.seller.fragment.PunishmentStatisticsFragment;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

public class RewardPunishmentRecordActivity extends BaseFragmentActivity implements View.OnClickListener {
    private HeaderView header;
    private TextView vipOrderReward;
    private TextView commonOrderReward;
    private TextView punishmentStatistics;
    private ViewPager viewPager;
    /**
     * Pages in pager order; filled once in onCreate and handed to the adapter.
     */
    private List<Fragment> list = new ArrayList<Fragment>();

    private RewardPunishmentRecordAdapter adapter;

    private ImageView slider;
    /**
     * Width of the underline and of one tab step: half the screen, matching the two pages.
     */
    private int sliderWidth;
    private int sliderSpace;

    private Context mContext;

    private int orange;
    private int darkgrey;
    /**
     * The loop makes one fragment per entry and turns the last entry into the punishment page, so
     * only the length and the first value matter: {0, 3} gives an order reward page with type 0 at
     * index 0 and the punishment page at index 1.
     */
    private int[] types = {0, 3};

    private int term;
    /**
     * Intent extra key for the term, also reused as the argument key in each fragment's bundle.
     */
    public static final String TERM = "term";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_punishments_record);
        mContext = this;
        header = (HeaderView) findViewById(R.id.header);
        vipOrderReward = (TextView) findViewById(R.id.vip_order_reward);
        commonOrderReward = (TextView) findViewById(R.id.common_order_reward);
        punishmentStatistics = (TextView) findViewById(R.id.punishment_statistics);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        slider = (ImageView) findViewById(R.id.slider);
        vipOrderReward.setOnClickListener(this);
        commonOrderReward.setOnClickListener(this);
        punishmentStatistics.setOnClickListener(this);

        header.setStyle(HeaderView.Style.BACK);
        header.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RewardPunishmentRecordActivity.this.finish();
            }
        });

        /**
         * 初始化ViewPager显示Item
         */
        viewPager.setCurrentItem(0);

        /**
         * 初始化滑动
         */
        int screenWidth = UtlsTools.getwidth(mContext);
        // Example: on a 1080 px wide screen the underline is 540 px wide and sits at x 0 under
        // page 0 or at x 540 under page 1.
        sliderWidth = screenWidth / 2;
        sliderSpace = (int) mContext.getResources().getDimension(R.dimen.high_padding);

        int sliderHeight = (int) mContext.getResources().getDimension(R.dimen.bold_line);
        slider.setLayoutParams(new RelativeLayout.LayoutParams(sliderWidth, sliderHeight));

        vipOrderReward.setOnClickListener(this);
        commonOrderReward.setOnClickListener(this);
        punishmentStatistics.setOnClickListener(this);

        /**
         * 初始化Fragment
         */
        term = getIntent().getIntExtra(TERM, 0);

        for (int i = 0; i < types.length; i++) {
            // The final slot is always the punishment page, whatever value types holds there.
            if (i == types.length - 1) {
                PunishmentStatisticsFragment fragment = new PunishmentStatisticsFragment();
                Bundle bundle = new Bundle();

                bundle.putInt(TERM, term);
                fragment.setArguments(bundle);
                list.add(fragment);
            } else {
                OrderRewardFragment fragment = new OrderRewardFragment();
                Bundle bundle = new Bundle();

                bundle.putInt("type", types[i]);
                bundle.putInt(TERM, term);
                fragment.setArguments(bundle);
                list.add(fragment);
            }
        }

        // Resolved once so the page listener and resetTextColor can reuse them on every page
        // change.
        orange = getResources().getColor(R.color.font_orange);
        darkgrey = getResources().getColor(R.color.text_color_dark_gray);

        adapter = new RewardPunishmentRecordAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                int curr = viewPager.getCurrentItem();
                int move = position;

                // Slides the underline horizontally from the current item's offset to the selected
                // page's offset, so selecting page 1 ends at sliderWidth * 1. setFillAfter keeps
                // it there after the 300 ms run, since the animation does not move the view's
                // layout position.
                Animation animation = new TranslateAnimation(sliderWidth * curr, sliderWidth * move, 0, 0);
                animation.setFillAfter(true);
                animation.setDuration(300);
                slider.startAnimation(animation);

                // Each case first greys all three labels so only the label for the selected page
                // ends up orange; other positions leave the colors unchanged.
                switch (position) {
                    case 0:
                        resetTextColor();
                        commonOrderReward.setTextColor(orange);
                        break;
                    case 1:
                        resetTextColor();
                        punishmentStatistics.setTextColor(orange);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Greys all three tab labels before one of them is highlighted.
     */
    private void resetTextColor() {
        vipOrderReward.setTextColor(darkgrey);
        commonOrderReward.setTextColor(darkgrey);
        punishmentStatistics.setTextColor(darkgrey);
    }

    @Override
    public void onClick(View view) {
        // Maps label clicks to pages: common reward to 0, punishment to 1. Other clicked views,
        // including vipOrderReward, leave the page as it is.
        switch (view.getId()) {
            case R.id.common_order_reward:
                viewPager.setCurrentItem(0);
                break;
            case R.id.punishment_statistics:
                viewPager.setCurrentItem(1);
                break;
        }
    }
}
