/*
 * Lists BillModel entries as bill rows with a pay-way icon, a signed and coloured amount, the
 * total, an optional subsidy, a title, an order number, a time and an image. getView inflates
 * item_bill for a new row, finds its children once into a BillItemHolder and stores that holder as
 * the tag; a recycled row gets its holder back from the tag. setData then fills every view from
 * the model on each bind. Colours are resolved in the constructor, and the inner holder reads them
 * from the adapter's fields.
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
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.model.BillModel;
import com.tordevik.youmiyou.seller.util.StringUtil;

import java.util.List;

public class BillItemAdapter extends BaseAdapter {
	private List<BillModel> mList;

	private LayoutInflater mInflater;
	
	private Context mContext;
	
	/**
	 * Colour ints are resolved once here rather than on every bind.
	 */
	private int red;
	
	private int green;
	
	private int orange;
	
	private int gray;

	/**
	 * Keeps the inflater and the resolved colours for later getView and setData calls.
	 */
	public BillItemAdapter(Context context, List<BillModel> list) {
		mList = list;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		red = mContext.getResources().getColor(R.color.red);
		green = mContext.getResources().getColor(R.color.green);
		orange = mContext.getResources().getColor(R.color.orange);
		gray = mContext.getResources().getColor(R.color.gray);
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
		// New row: look up each child once and attach the holder; the else branch reuses the
		// holder of a recycled view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_bill, null);
			billItemHolder = new BillItemHolder();
			billItemHolder.mIvPic = (ImageView) convertView
					.findViewById(R.id.iv_bill_item_pic);
			billItemHolder.mTvPrice = (TextView) convertView
					.findViewById(R.id.tv_bill_item_price_total);
			billItemHolder.mTvSubsidyTips = (TextView) convertView
					.findViewById(R.id.tv_bill_item_subsidy_tips);
			billItemHolder.mTvSubsidy = (TextView) convertView
					.findViewById(R.id.tv_bill_item_subsidy);
			billItemHolder.mTvPayWay = (ImageView) convertView
					.findViewById(R.id.tv_bill_item_pay_way);
			billItemHolder.mTvOrderId = (TextView) convertView
					.findViewById(R.id.tv_bill_item_order_id);
			billItemHolder.mTvAmount = (TextView) convertView
					.findViewById(R.id.price);
			billItemHolder.mTvTime = (TextView) convertView
					.findViewById(R.id.tv_bill_item_time);
			billItemHolder.mTvTitle = (TextView) convertView
					.findViewById(R.id.tv_bill_item_title);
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

		TextView mTvSubsidyTips;

		TextView mTvSubsidy;

		ImageView mTvPayWay;

		TextView mTvOrderId;

		TextView mTvTime;

		TextView mTvTitle;

		TextView mTvAmount;

		/**
		 * Sets every view on each call, including the hidden ones, so nothing from a recycled
		 * row's previous bill stays on screen.
		 */
		void setData(BillModel model) {
			// Chooses the online or cash-on-delivery icon from isPayOnline.
			if (model.isPayOnline()) {
				mTvPayWay.setImageResource(R.drawable.cash_online);
			} else {
				mTvPayWay.setImageResource(R.drawable.cash_on_delivery);
			}
			double priceTotal = model.getPriceTotal();
			// A positive total is red with "+": 12.5 gives "+12.5元". Zero or negative is green,
			// with the minus written by hand on the absolute value: -3.0 gives "-3.0元" and 0.0
			// gives "0.0元".
			if (priceTotal > 0) {
				mTvAmount.setText("+" + priceTotal + "元");
				mTvAmount.setTextColor(red);
			} else {
				mTvAmount.setText((priceTotal < 0 ? "-" : "") + Math.abs(priceTotal) + "元");
				mTvAmount.setTextColor(green);
			}
			// Plain double-to-string concatenation, so 12.5 shows as "12.5元" and 3 as "3.0元".
			mTvPrice.setText(priceTotal + "元");
			double subsidy = model.getSubsidy();
			// The label and the value of the subsidy are shown or hidden together; zero and
			// negative subsidies hide both.
			if (subsidy > 0) {
				mTvSubsidy.setText(StringUtil.formatDoubleToSimpleString(subsidy) + "元");
				mTvSubsidyTips.setVisibility(View.VISIBLE);
				mTvSubsidy.setVisibility(View.VISIBLE);
			} else {
				mTvSubsidyTips.setVisibility(View.GONE);
				mTvSubsidy.setVisibility(View.GONE);
			}
			
			mTvTitle.setText(model.getTitle());

			String orderIdTxt = "订单号:%s";
			// The template and the order number go to StringUtil.format, which fills in the %s.
			orderIdTxt = StringUtil.format(orderIdTxt, model.getOrderNo());
			mTvOrderId.setText(orderIdTxt);
			mTvTime.setText(model.getBillTime());
			
			// The URL is YoumuyouUrl.IMG_HOST without its own slash, "/" and the model's image path.
			String docRoot = YoumuyouUrl.IMG_HOST.replaceFirst("/$", "");
			ImageLoader.getInstance().displayImage(docRoot + "/" + model.getImg(), mIvPic,
					YoumiyouApplication.options);
		}
	}
}
