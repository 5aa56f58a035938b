/*
 * Binds a list of TermModel settlement periods to rows of the item_term layout. getView inflates a
 * row only when no recycled view is offered, caches its child views in an OrderBillHolder stored
 * as the view tag, and then has that holder fill the views from the model at the row's position.
 * The list is held by reference, not copied.
 */
package com.tordevik.youmiyou.seller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.model.TermModel;

import java.util.List;

public class TermItemAdapter extends BaseAdapter {
	private List<TermModel> mList;// 表单中所有数据
	private LayoutInflater mInflater;// 布局渲染器
	private Context mContext = null;

	/**
	 * 构造函数
	 * @param context
	 * @param list
	 */
	public TermItemAdapter(Context context, List<TermModel> list) {
		this.mList = list;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * 每个Holder获取数据的方法
	 *
	 */
	private class OrderBillHolder {
		TextView mTvStatus;
		TextView mTvDate;
		TextView mTvOrdersCount;
		TextView mTvTotalPrice;
		LinearLayout mLayout;
		/**
		 * 传入会计信息model对象，用于设定各控件显示的数据
		 * @param billModel
		 */
		void setData(TermModel billModel) {
			// 设定是否已结算
			if (billModel.isPayed()) {
				mTvStatus.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
				mTvStatus.setText("财务已返款");
			} else {
				mTvStatus.setTextColor(mContext.getResources().getColor(R.color.green));
				mTvStatus.setText("财务尚未返款");
			}
			// 设定日期
			mTvDate.setText(billModel.getPeriod());
			
			// 设定当期结单总数
			String ordersCount = String.valueOf(billModel.getOrdersCount()) + "笔订单";
			// The count gets a unit suffix, e.g. 12 becomes "12笔订单"; the total price below gets
			// "元" the same way.
			mTvOrdersCount.setText(ordersCount);
			
			// 设定当期结算金额
			String totalPrice = String.valueOf(billModel.getTotalPrice()) + "元";
			mTvTotalPrice.setText(totalPrice);
		}
	
	}

	@Override
	public int getCount() {
		// Requires a non-null list; an empty list gives zero rows.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows its place in the list rather than a
		// particular model.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderBillHolder holder;
		// Only a fresh row pays for inflation and the findViewById lookups; a recycled row gets
		// its views back from the holder in its tag.
		if (convertView == null) {
			// With a null parent the row is inflated unattached, so the ListView does not supply
			// layout params for its root when it is inflated.
			convertView = mInflater.inflate(R.layout.item_term, null);
			holder = new OrderBillHolder();

			//初始化所有控件
			holder.mTvStatus = (TextView) convertView.findViewById(R.id.tv_order_bill_status);
			holder.mTvDate = (TextView) convertView.findViewById(R.id.tv_order_bill_date);
			holder.mTvOrdersCount = (TextView) convertView.findViewById(R.id.tv_order_bill_count);
			holder.mTvTotalPrice = (TextView) convertView.findViewById(R.id.tv_order_bill_price);
			holder.mLayout = (LinearLayout) convertView.findViewById(R.id.ll_order_bill_item);

			convertView.setTag(holder);
		} else {
			holder = (OrderBillHolder) convertView.getTag();
		}

		// 获取position对应的财务Model结构
		TermModel billModel = mList.get(position);
		
		// 调用设定Data方法
		holder.setData(billModel);
		return convertView;
	}
}
