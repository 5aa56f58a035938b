/*
 * Lists BillModel entries on item_all_bill rows, showing the pay way, the formatted total, an
 * optional subsidy, a title, an order number, a time and an image. getView finds the children once
 * per inflated row, keeps them in a BillItemHolder stored as the view's tag, and refills them from
 * the model on each bind through setData.
 */
package com.tordevik.youmiyou.seller.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.model.BillModel;
import com.tordevik.youmiyou.seller.util.StringUtil;

import java.util.List;

public class BillNewItemAdapter extends BaseAdapter {

	private List<BillModel> mList;

	private LayoutInflater mInflater;
	
	/**
	 * Only the inflater is kept; no colours are needed because amounts are shown without a sign
	 * colour.
	 */
	public BillNewItemAdapter(Context context, List<BillModel> list) {
		mList = list;
		mInflater = LayoutInflater.from(context);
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
		BillItemHolder billItemHolder;
		// New row: look up the children once and attach the holder; recycled rows fetch it from
		// the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_all_bill, null);
			billItemHolder = new BillItemHolder();
			billItemHolder.mIvPic = (ImageView) convertView.findViewById(R.id.iv_bill_item_pic);
			billItemHolder.mTvOrderId = (TextView) convertView.findViewById(R.id.tv_bill_item_order_id);
			billItemHolder.mTvPayWay = (ImageView) convertView.findViewById(R.id.tv_bill_item_pay_way);
			billItemHolder.mTvTime = (TextView) convertView.findViewById(R.id.tv_bill_item_time);
			billItemHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_bill_item_title);
			billItemHolder.mTvSubsidy = (TextView) convertView.findViewById(R.id.subsidy);
			billItemHolder.mTvPostage = (TextView) convertView.findViewById(R.id.postage);
			billItemHolder.mTvPrice = (TextView) convertView.findViewById(R.id.price);
			billItemHolder.mTvPayMoney = (TextView) convertView.findViewById(R.id.pay_money);
			billItemHolder.mTvDadaSubsidy = (TextView) convertView.findViewById(R.id.dada_subsidy);
			convertView.setTag(billItemHolder);
		} else {
			billItemHolder = (BillItemHolder) convertView.getTag();
		}
		BillModel billModel = mList.get(position);
		billItemHolder.setData(billModel);
		return convertView;
	}

	private class BillItemHolder {

		ImageView mIvPic;

		TextView mTvPrice;

		TextView mTvSubsidy;

		ImageView mTvPayWay;

		TextView mTvOrderId;

		TextView mTvTime;

		TextView mTvTitle;
		
		TextView mTvPostage;//运费
		
		TextView mTvDadaSubsidy;//dada补贴
		
		TextView mTvPayMoney;//支付货款
		
		void setData(BillModel model) {
			// Picks the pay-way icon from isPayOnline.
			if (model.isPayOnline()) {
				mTvPayWay.setImageResource(R.drawable.cash_online);
			} else {
				mTvPayWay.setImageResource(R.drawable.cash_on_delivery);
			}
			double priceTotal = model.getPriceTotal();
			// The total goes through StringUtil.formatDoubleToSimpleString, while the subsidy
			// below uses String.valueOf, so a subsidy of 1 shows as "1.0元".
			mTvPrice.setText(StringUtil.formatDoubleToSimpleString(priceTotal)+"元");
			double subsidy = model.getSubsidy();
			// Subsidies of zero or less hide the view; the explicit GONE clears a value left on a
			// recycled row.
			if (subsidy > 0) {
				mTvSubsidy.setText(String.valueOf(subsidy)+"元");
				mTvSubsidy.setVisibility(View.VISIBLE);
			} else {
				mTvSubsidy.setVisibility(View.GONE);
			}
			
			mTvTitle.setText(model.getTitle());

			String orderIdTxt = "订单号:%s";
			// StringUtil.format puts the order number into the template's %s.
			orderIdTxt = StringUtil.format(orderIdTxt, model.getOrderNo());
			mTvOrderId.setText(orderIdTxt);
			mTvTime.setText(model.getBillTime());
			
			String docRoot = "http://img.shop.example";
			// The image URL is the root, "/" and the model's image path.
			ImageLoader.getInstance().displayImage(docRoot + "/" + model.getImg(), mIvPic,
					YoumiyouApplication.options);
		}
	}
}
