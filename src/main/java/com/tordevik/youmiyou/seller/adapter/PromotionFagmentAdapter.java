package com.tordevik.youmiyou.seller.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a promotion: the detail page and, for a joined promotion, its pre-order users. The
 * list is kept by reference, so pages added to it show after notifyDataSetChanged.
 */
public class PromotionFagmentAdapter extends FragmentPagerAdapter {
	private List<Fragment> mList;

	public PromotionFagmentAdapter(FragmentManager fm, List<Fragment> list) {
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
