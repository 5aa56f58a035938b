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
import com.tordevik.youmiyou.seller.model.GoodsInfoModel;
import com.tordevik.youmiyou.seller.util.PriceUtil;

import java.util.List;

/**
 * Goods found by name in SearchResultActivity: picture, name, model and price. Reads the list it
 * was given, which the screen refills in place.
 */
public class SearchResultAdapter extends BaseAdapter {

	private Context mContext;
	private List<GoodsInfoModel> mList;

	public SearchResultAdapter(Context context, List<GoodsInfoModel> list) {
		mContext = context;
		mList = list;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_result, null);
			new ResultHolder(convertView);
		}
		ResultHolder holder = (ResultHolder) convertView.getTag();
		GoodsInfoModel model = mList.get(position);
		holder.mTvName.setText(model.getName());
		holder.mTvModel.setText(model.getModel());
		holder.mTvPrice.setText(PriceUtil.getShortPrice(model.getPrice()));
		YoumiyouSetting.getImageLoader().displayImage("http://img.shop.example/" + model.getImg(),
				holder.mIvPic, YoumiyouApplication.options);
		return convertView;
	}

	private class ResultHolder {
		ImageView mIvPic;
		TextView mTvName;
		TextView mTvModel;
		TextView mTvPrice;

		public ResultHolder(View view) {
			mIvPic = (ImageView) view.findViewById(R.id.iv_search_result_pic);
			mTvName = (TextView) view.findViewById(R.id.tv_search_result_name);
			mTvModel = (TextView) view.findViewById(R.id.tv_search_result_model);
			mTvPrice = (TextView) view.findViewById(R.id.tv_search_result_price);
			view.setTag(this);
		}
	}
}
