/*
 * Fills rows with a product's name, shortened price and remote picture from a list of
 * GoodItemModel. Each inflated row gets a GoodHolder whose constructor registers itself as the
 * row's tag. That is why getView can read the holder back after the null check, for fresh and
 * recycled rows alike.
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

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.YoumiyouSetting;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.model.GoodItemModel;
import com.tordevik.youmiyou.seller.util.PriceUtil;

import java.util.List;

public class GoodListAdapter extends BaseAdapter {

	private Context mContext;
	private List<GoodItemModel> mList;

	public GoodListAdapter(Context mContext, List<GoodItemModel> mList) {
		this.mContext = mContext;
		this.mList = mList;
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
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_add_good, null);
			new GoodHolder(convertView);
		}
		GoodHolder goodHolder=(GoodHolder) convertView.getTag();
		GoodItemModel itemModel=mList.get(position);
		goodHolder.mTvName.setText(itemModel.getName());
		// The price goes through Double.valueOf before PriceUtil shortens it for display.
		goodHolder.mTvPrice.setText(PriceUtil.getShortPrice(Double.valueOf(itemModel.getPrice())));
		// The image URL is IMG_HOST with the item's image path appended, and the loader and
		// display options come from shared application settings.
		YoumiyouSetting.getImageLoader().displayImage(YoumuyouUrl.IMG_HOST+itemModel.getImg(), goodHolder.mIvPic, YoumiyouApplication.options);
		return convertView;
	}

	private class GoodHolder {
		ImageView mIvFlag;
		ImageView mIvPic;
		TextView mTvName;
		TextView mTvPrice;

		/**
		 * Looks up the row's views and stores this holder as the view's tag, which getView relies
		 * on for every row.
		 */
		public GoodHolder(View view) {
			mIvPic = (ImageView) view.findViewById(R.id.iv_add_good_item);
			mTvName = (TextView) view.findViewById(R.id.tv_add_good_item_name);
			mTvPrice = (TextView) view
					.findViewById(R.id.tv_add_good_item_price);
			view.setTag(this);
		}

	}
}
