/*
 * Binds a list of NotAddGoodsModel entries to grid cells that show a square picture, a barcode and
 * a price. The constructor computes the picture side once from the width returned by
 * UtlsTools.getwidth and the small padding, and getView applies that side to every real cell.
 * Cells are reused through a GoodsHolder stored in the view's tag. Entries whose id is 0 stay in
 * the grid as invisible cells.
 */
package com.tordevik.youmiyou.seller.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.model.NotAddGoodsModel;
import com.tordevik.youmiyou.seller.util.UtlsTools;

import java.util.List;

public class GoodGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<NotAddGoodsModel> mList;
	private int padding;
	private int imgW;

	public GoodGridViewAdapter(Context mContext,
			List<NotAddGoodsModel> mList) {
		this.mContext = mContext;
		this.mList = mList;
		this.padding = (int) mContext.getResources().getDimension(
				R.dimen.small_padding);
		// Three columns share the width left after two paddings. For example, a width of 1080 and
		// a padding of 8 give (1080 - 16) / 3 = 354 pixels per side, and integer division drops
		// any remainder.
		this.imgW = (UtlsTools.getwidth(mContext) - 2 * padding) / 3;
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
		GoodsHolder goodsHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_goods, null);
			goodsHolder = new GoodsHolder();
			goodsHolder.mLayout = (LinearLayout) convertView
					.findViewById(R.id.rl_goods_item);
			goodsHolder.mIvPic = (ImageView) convertView
					.findViewById(R.id.iv_goods_item_img);
			goodsHolder.mTvBarcode = (TextView) convertView
					.findViewById(R.id.tv_goods_item_barcode);
			goodsHolder.mTvPrice = (TextView) convertView
					.findViewById(R.id.tv_goods_item_price);
			convertView.setTag(goodsHolder);
		} else {
			goodsHolder = (GoodsHolder) convertView.getTag();
		}
		NotAddGoodsModel dto = mList.get(position);
		// A recycled cell may have been hidden for an id-0 entry, so a real entry sets it visible
		// again.
		if (dto.getId() != 0) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgW, imgW);
			goodsHolder.mIvPic.setLayoutParams(params);
			goodsHolder.mLayout.setVisibility(View.VISIBLE);
			goodsHolder.mTvBarcode.setText(dto.getBarcode());
			goodsHolder.mTvPrice.setText("¥" + dto.getPrice());
			// The default picture replaces whatever a recycled cell last showed while the remote
			// image loads.
			goodsHolder.mIvPic.setImageResource(R.drawable.good_default);

			ImageLoader.getInstance().displayImage(
					YoumuyouUrl.IMG_HOST + dto.getImg(), goodsHolder.mIvPic,
					YoumiyouApplication.options);
		} else {
			// INVISIBLE, not GONE, keeps the cell's space, so neighbouring cells keep their place
			// in the grid.
			goodsHolder.mLayout.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class GoodsHolder {
		LinearLayout mLayout;
		ImageView mIvPic;
		TextView mTvBarcode;
		TextView mTvPrice;
	}
}
