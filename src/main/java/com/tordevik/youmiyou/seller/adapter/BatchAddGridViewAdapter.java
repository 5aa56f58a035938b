/*
 * Supplies the cells of a goods grid, each showing a good's name, short price, image and an
 * in-shop flag. BatchAddMainAdapter creates one of these for each category row and sets an
 * OnSonGoodItemClickListener that turns the tapped cell position back into a good. Rows are
 * recycled through a BatchHolder that tags itself onto the view. The listener must be set before a
 * cell is tapped, because each cell's click handler calls it directly.
 */
package com.tordevik.youmiyou.seller.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.YoumiyouSetting;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.model.GoodsInfoModel;
import com.tordevik.youmiyou.seller.util.PriceUtil;

import java.util.List;

public class BatchAddGridViewAdapter extends BaseAdapter {

	private Context mContext;

	private List<GoodsInfoModel> mList;

	public BatchAddGridViewAdapter(Context c, List<GoodsInfoModel> list) {
		mContext = c;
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

	/**
	 * Receives the cell position on a tap; set through setOnSonGoodItemClickListener.
	 */
	private OnSonGoodItemClickListener mItemClickListener;

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BatchHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_add_good, null);
			holder = new BatchHolder(convertView);
		}
		// Read from the tag for both branches; BatchHolder's constructor sets it when the row is
		// first inflated.
		holder = (BatchHolder) convertView.getTag();

		final GoodsInfoModel goodsInfoModel = mList.get(position);
		holder.mTvName.setText(goodsInfoModel.getName());
		// The price goes through Double.valueOf before PriceUtil.getShortPrice turns it into text.
		holder.mTvPrice.setText(PriceUtil.getShortPrice(Double.valueOf(goodsInfoModel.getPrice())));
		// Removes one trailing slash from the host, so that adding "/" gives exactly one slash:
		// "h/" becomes "h", then "h/x.jpg".
		String docRoot = YoumuyouUrl.IMG_HOST.replaceFirst("/$", "");
		YoumiyouSetting.getImageLoader().displayImage(docRoot + "/" + goodsInfoModel.getImg(),
				holder.mIvPic, YoumiyouApplication.options);
		// Both states are set explicitly because a recycled cell still shows the flag state of the
		// good it last displayed.
		holder.mIvFlag.setVisibility(goodsInfoModel.isInShop() ? View.VISIBLE : View.GONE);
		holder.mLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is the final parameter of this getView call, so each cell reports its
				// own index.
				mItemClickListener.click(position);
			}
		});
		return convertView;
	}

	private class BatchHolder {

		ImageView mIvPic;

		TextView mTvPrice;

		TextView mTvName;

		ImageView mIvFlag;

		RelativeLayout mLayout;

		public BatchHolder(View view) {
			mIvPic = (ImageView) view.findViewById(R.id.iv_add_good_item);
			mTvName = (TextView) view.findViewById(R.id.tv_add_good_item_name);
			mTvPrice = (TextView) view.findViewById(R.id.tv_add_good_item_price);
			mIvFlag = (ImageView) view.findViewById(R.id.iv_add_good_item_flag);
			mLayout = (RelativeLayout) view.findViewById(R.id.item_good);
			view.setTag(this);
		}
	}

	public void setOnSonGoodItemClickListener(OnSonGoodItemClickListener itemClickListener) {
		mItemClickListener = itemClickListener;
	}

	/**
	 * Callback for a tapped cell; sonPosition indexes the list given to this adapter.
	 */
	public interface OnSonGoodItemClickListener {
		void click(int sonPosition);
	}
}
