/*
 * Shows goods in a list: each row has the picture, name, model and price of one GoodsInfoModel
 * from the list passed to the constructor. The list is kept by reference, so changes to it show
 * after notifyDataSetChanged.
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
import com.tordevik.youmiyou.seller.model.GoodsInfoModel;
import com.tordevik.youmiyou.seller.util.PriceUtil;

import java.util.List;

/**
 * Goods found for a scanned barcode or by name: picture, name, model and price.
 */
public class GoodAdapter extends BaseAdapter {

	private Context mContext;
	private List<GoodsInfoModel> mList;

	public GoodAdapter(Context context, List<GoodsInfoModel> list) {
		this.mContext = context;
		this.mList = list;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_verify_good, null);
			// The holder stores itself as the view's tag, so recycled rows skip the findViewById
			// lookups.
			new GoodHolder(convertView);
		}
		GoodHolder holder = (GoodHolder) convertView.getTag();
		GoodsInfoModel model = mList.get(position);
		holder.mTvName.setText(model.getName());
		holder.mTvModel.setText(model.getModel());
		// The price is formatted by PriceUtil.getShortPrice and shown after a ¥ sign.
		holder.mTvPrice.setText("¥" + PriceUtil.getShortPrice(model.getPrice()));
		// Reset to the default picture first, so a recycled row does not keep the previous item's
		// image while the new one loads.
		holder.mIvPic.setImageResource(R.drawable.good_default);
		// The model holds a relative path; it is joined to YoumuyouUrl.IMG_HOST and loaded with
		// the app-wide display options.
		ImageLoader.getInstance().displayImage(YoumuyouUrl.IMG_HOST + model.getImg(),
				holder.mIvPic, YoumiyouApplication.options);
		return convertView;
	}

	private class GoodHolder {
		ImageView mIvPic;
		TextView mTvName;
		TextView mTvModel;
		TextView mTvPrice;

		public GoodHolder(View view) {
			mIvPic = (ImageView) view.findViewById(R.id.iv_verify_good_img);
			mTvName = (TextView) view.findViewById(R.id.tv_verify_good_name);
			mTvModel = (TextView) view.findViewById(R.id.tv_verify_good_model);
			mTvPrice = (TextView) view.findViewById(R.id.tv_verify_good_price);
			view.setTag(this);
		}
	}
}
