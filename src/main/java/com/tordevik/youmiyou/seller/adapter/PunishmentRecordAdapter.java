/*
 * Shows each PunishmentRecordModel as one row with its period, reward, deduction and total. The
 * list passed to the constructor is kept by reference. Rows reuse a ViewHolder stored in the view
 * tag, which is filled only when a row is first inflated.
 */
package com.tordevik.youmiyou.seller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.model.PunishmentRecordModel;
import com.tordevik.youmiyou.seller.util.StringUtil;

import java.util.List;

/**
 * 奖惩记录列表适配器：每期的时间段、奖励、扣回与合计
 */
public class PunishmentRecordAdapter extends BaseAdapter {
	private List<PunishmentRecordModel> mList;
	private LayoutInflater mInflater;

	public PunishmentRecordAdapter(List<PunishmentRecordModel> list, Context context) {
		this.mList = list;
		this.mInflater = LayoutInflater.from(context);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_punishment_record, null);
			holder.time = (TextView) convertView.findViewById(R.id.tv_punishment_record_time);
			holder.reward = (TextView) convertView.findViewById(R.id.tv_punishment_record_reward);
			holder.punish = (TextView) convertView.findViewById(R.id.tv_punishment_record_punish);
			holder.total = (TextView) convertView.findViewById(R.id.tv_punishment_record_total);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PunishmentRecordModel item = mList.get(position);
		holder.time.setText(item.getTime());
		// The + and - signs are added as text in front of the formatted amounts.
		holder.reward.setText("+" + StringUtil.formatDoubleToSimpleString(item.getRewardMoney()) + "元");
		holder.punish.setText("-" + StringUtil.formatDoubleToSimpleString(item.getPunishmentMoney()) + "元");
		// The total gets only the 元 suffix, so any sign it shows comes from the formatted number
		// itself.
		holder.total.setText(StringUtil.formatDoubleToSimpleString(item.getTotalMoney()) + "元");
		return convertView;
	}

	/**
	 * Holds the four TextViews of one row; it is set as the view tag when the row is inflated.
	 */
	private class ViewHolder {
		TextView time;
		TextView reward;
		TextView punish;
		TextView total;
	}
}
