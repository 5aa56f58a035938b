/*
 * Turns balance records into list rows. For each RecordModel, the record type decides whether the
 * title, date and description come from the recharge detail or from the bill. A positive amount is
 * shown in red with a + sign; any other amount is shown in green. Null entries are drawn as an
 * empty-list view instead of a row.
 */
package com.tordevik.youmiyou.seller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.model.BillModel;
import com.tordevik.youmiyou.seller.model.RecordModel;
import com.tordevik.youmiyou.seller.util.StringUtil;

import java.util.List;

/**
 * 余额流水列表适配器：充值(101)、提现(102)、订单账单(201)及其他(301)
 */
public class RecordAdapter extends BaseAdapter {
	private List<RecordModel> mList;
	private Context mContext;
	private LayoutInflater mInflater;
	private int red, green;

	public RecordAdapter(Context context, List<RecordModel> list) {
		this.mContext = context;
		this.mList = list;
		this.mInflater = LayoutInflater.from(context);
		// The colours are looked up once here rather than for every row.
		red = mContext.getResources().getColor(R.color.red);
		green = mContext.getResources().getColor(R.color.green);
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
		// 请求失败时列表中放的是空占位项
		if (mList.get(position) == null) {
			return mInflater.inflate(R.layout.view_list_empty, null);
		}
		ViewHolder holder;
		// The empty-list view has no tag, so it is never reused as a record row.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_recharge_value, null);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecordModel item = mList.get(position);
		switch (item.getType()) {
			// Types 101, 102 and 301 all read from getRechargeDetailModel.
			case 101:
			case 102:
			case 301:
				holder.title.setText(item.getRechargeDetailModel().getTitle());
				holder.date.setText(item.getRechargeDetailModel().getAddTime());
				holder.desc.setText(item.getRechargeDetailModel().getStatusTxt());
				break;
			// Type 201 reads from the bill and puts its order number in the description.
			case 201:
				BillModel bill = item.getBillModel();
				holder.title.setText(bill.getTitle());
				holder.date.setText(bill.getBillTime());
				holder.desc.setText("订单号：" + bill.getOrderNo());
				break;
			// Any other type leaves the title, date and description as the recycled row had them,
			// or as a newly inflated row has them.
			default:
				break;
		}
		double money = item.getAmount();
		// Zero does not count as positive: it shows without + and in green. Example: 12.5 shows
		// with + in red, and -3 shows as the formatted -3 in green.
		if (money > 0) {
			holder.money.setText("+" + StringUtil.formatDoubleToSimpleString(money) + "元");
			holder.money.setTextColor(red);
		} else {
			holder.money.setText(StringUtil.formatDoubleToSimpleString(money) + "元");
			holder.money.setTextColor(green);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView date;
		TextView desc;
		TextView title;
		TextView money;
	}
}
