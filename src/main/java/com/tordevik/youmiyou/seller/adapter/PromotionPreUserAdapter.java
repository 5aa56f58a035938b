/*
 * Lists the pre-order users of a promotion, showing the name, phone, address, time and count of
 * each PreOrderModel. Null entries in the list are drawn as an empty-list view. The received flag
 * is fixed in the constructor and decides whether every row shows the notified label.
 */
package com.tordevik.youmiyou.seller.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.model.PreOrderModel;

import java.util.List;

/**
 * Pre-order users of a promotion. With received set, the rows are the users just told that the
 * goods arrived, and each row says so.
 */
public class PromotionPreUserAdapter extends BaseAdapter {
	private List<PreOrderModel> mList;
	private LayoutInflater mInflater;
	private boolean mReceived;

	public PromotionPreUserAdapter(Context context, List<PreOrderModel> list, boolean received) {
		this.mList = list;
		this.mInflater = LayoutInflater.from(context);
		this.mReceived = received;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null entry is the empty-list placeholder.
		if (mList.get(position) == null) {
			// Returned without a tag, so it holds no holder and the check below never reuses it as
			// a user row.
			return mInflater.inflate(R.layout.view_list_empty, null);
		}
		// A view without a tag is the empty placeholder, so a fresh user row is inflated instead.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.item_pre_user, null);
			new PreUserHolder(convertView);
		}
		PreUserHolder holder = (PreUserHolder) convertView.getTag();
		PreOrderModel model = mList.get(position);
		holder.mTvName.setText(model.getBuyerName());
		holder.mTvPhone.setText(model.getPhone());
		holder.mTvAddress.setText(model.getAddress());
		holder.mTvTime.setText(model.getAddTime());
		// Example: a goods count of 3 shows 预购3件.
		holder.mTvCount.setText("预购" + model.getGoodsCount() + "件");
		// The same for every row, since mReceived never changes after construction.
		holder.mTvNotified.setVisibility(mReceived ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private class PreUserHolder {
		TextView mTvName;
		TextView mTvPhone;
		TextView mTvAddress;
		TextView mTvTime;
		TextView mTvCount;
		TextView mTvNotified;

		PreUserHolder(View view) {
			mTvName = (TextView) view.findViewById(R.id.tv_pre_user_name);
			mTvPhone = (TextView) view.findViewById(R.id.tv_pre_user_phone);
			mTvAddress = (TextView) view.findViewById(R.id.tv_pre_user_address);
			mTvTime = (TextView) view.findViewById(R.id.tv_pre_user_time);
			mTvCount = (TextView) view.findViewById(R.id.tv_pre_user_count);
			mTvNotified = (TextView) view.findViewById(R.id.tv_pre_user_notified);
			view.setTag(this);
		}
	}
}
