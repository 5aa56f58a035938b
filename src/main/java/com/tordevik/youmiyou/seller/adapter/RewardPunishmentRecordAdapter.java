package com.tordevik.youmiyou.seller.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a term's rewards and punishments: the reward statistics and the punishment statistics.
 */
public class RewardPunishmentRecordAdapter extends FragmentPagerAdapter {
	private List<Fragment> mList;

	public RewardPunishmentRecordAdapter(FragmentManager fm, List<Fragment> list) {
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
