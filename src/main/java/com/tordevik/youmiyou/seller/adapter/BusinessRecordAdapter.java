/*
 * Lists BusinessRecordModel rows with a date, a subsidy, a turnover and an order count. On first
 * inflation a RecordHolder looks up the four text views and tags itself onto the row. Every
 * getView call reads the holder back from that tag and refills it from the record at that
 * position.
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
import com.tordevik.youmiyou.seller.model.BusinessRecordModel;
import com.tordevik.youmiyou.seller.util.StringUtil;

import java.util.List;

public class BusinessRecordAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Held by reference, so the adapter reflects the caller's list as it is at each bind.
	 */
	private List<BusinessRecordModel> mRecordModels;

	public BusinessRecordAdapter(Context c, List<BusinessRecordModel> recordModels) {
		mContext = c;
		mRecordModels = recordModels;
	}

	@Override
	public int getCount() {
		return mRecordModels.size();
	}

	@Override
	public Object getItem(int position) {
		return mRecordModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RecordHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_business_record, null);
			holder = new RecordHolder(convertView);
		}
		// Works for fresh and recycled rows, since RecordHolder's constructor has already called
		// setTag.
		holder = (RecordHolder) convertView.getTag();

		BusinessRecordModel mode = mRecordModels.get(position);
		holder.mTvTime.setText(mode.getDate());
		// Subsidy and turnover both go through StringUtil.formatDoubleToSimpleString and get a "￥"
		// prefix.
		holder.mTvSubsidy.setText("￥"+StringUtil.formatDoubleToSimpleString(mode.getSubsidy()));
		holder.mTvTurnover.setText("￥"+StringUtil.formatDoubleToSimpleString(mode.getAmount()));
		holder.mTvOrderNum.setText(mode.getCount());
		return convertView;
	}

	private class RecordHolder {

		TextView mTvTime;

		TextView mTvTurnover;

		TextView mTvOrderNum;

		TextView mTvSubsidy;

		public RecordHolder(View view) {
			mTvTime = (TextView) view.findViewById(R.id.tv_record_time);
			mTvTurnover = (TextView) view.findViewById(R.id.tv_record_turnover);
			mTvOrderNum = (TextView) view.findViewById(R.id.tv_record_order_num);
			mTvSubsidy = (TextView) view.findViewById(R.id.tv_record_subsidy);
			// getView gets this holder back with getTag.
			view.setTag(this);
		}
	}
}
