package com.tordevik.youmiyou.seller.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tordevik.youmiyou.seller.fragment.MyAccountChildFragment;

import java.util.List;

/**
 * Pages of my account: balance records, recharges and withdrawals, order bills and punishment
 * records, one MyAccountChildFragment each.
 */
public class MyAccountFagmentAdapter extends FragmentPagerAdapter {
	private List<MyAccountChildFragment> mList;

	public MyAccountFagmentAdapter(FragmentManager fm, List<MyAccountChildFragment> list) {
		super(fm);
		this.mList = list;
	}

	@Override
	public Fragment getItem(int position) {
		return mList.get(position);
	}

	@Override
	public int getCount() {
		return mList.size();
	}
}
