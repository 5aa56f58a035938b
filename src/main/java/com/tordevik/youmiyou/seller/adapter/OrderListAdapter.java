package com.tordevik.youmiyou.seller.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tordevik.youmiyou.seller.fragment.OrderListFragment;

import java.util.List;

/**
 * Pages of MyOrderFragment's ViewPager: one OrderListFragment per order status, in the order of
 * the list it was given.
 */
public class OrderListAdapter extends FragmentPagerAdapter {

	private List<OrderListFragment> mFragments;

	public OrderListAdapter(FragmentManager fm, List<OrderListFragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
