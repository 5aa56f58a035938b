/*
 * Shows non-standard goods in a list: each row has the picture, name and price of one
 * NoCodeGoodModel, plus a flag image when the shop sells it. The list passed to the constructor is
 * kept by reference, so changes show after notifyDataSetChanged. Rows reuse a holder stored in the
 * view tag.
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
import com.tordevik.youmiyou.seller.model.NoCodeGoodModel;
import com.tordevik.youmiyou.seller.util.PriceUtil;

import java.util.List;

/**
 * Non-standard goods of one category: picture, name, price and whether the shop sells it.
 */
public class NoStdGoodAdapter extends BaseAdapter {

	private Context mContext;
	private List<NoCodeGoodModel> mList;

	public NoStdGoodAdapter(Context context, List<NoCodeGoodModel> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_nonstd_good, null);
			// The holder sets itself as the view's tag; later calls get it back with getTag.
			new GoodHolder(convertView);
		}
		GoodHolder holder = (GoodHolder) convertView.getTag();
		NoCodeGoodModel model = mList.get(position);
		holder.mTvName.setText(model.getName());
		holder.mTvPrice.setText("¥" + PriceUtil.getShortPrice(model.getPrice()));
		// Visibility is set for every row, so a recycled row never keeps the flag of an earlier
		// item.
		holder.mIvFlag.setVisibility(model.isInShop() ? View.VISIBLE : View.GONE);
		// Reset to the default picture first, so a recycled row does not show the old item's image
		// while the new one loads.
		holder.mIvPic.setImageResource(R.drawable.good_default);
		// The relative image path is joined to YoumuyouUrl.IMG_HOST and loaded with the app-wide
		// options.
		ImageLoader.getInstance().displayImage(YoumuyouUrl.IMG_HOST + model.getImg(),
				holder.mIvPic, YoumiyouApplication.options);
		return convertView;
	}

	private class GoodHolder {
		ImageView mIvPic;
		ImageView mIvFlag;
		TextView mTvName;
		TextView mTvPrice;

		public GoodHolder(View view) {
			mIvPic = (ImageView) view.findViewById(R.id.iv_nonstd_good_img);
			mIvFlag = (ImageView) view.findViewById(R.id.iv_nonstd_good_flag);
			mTvName = (TextView) view.findViewById(R.id.tv_nonstd_good_name);
			mTvPrice = (TextView) view.findViewById(R.id.tv_nonstd_good_price);
			view.setTag(this);
		}
	}
}
