/*
 * Lists ProductModel entries for a promotion screen, each row showing the product's name, price
 * and image. getView inflates item_add_promotion for a new row, and the AddHolder built for it
 * looks up the child views once and stores itself as the row's tag. Every call, whether the row is
 * new or recycled, reads that tag back and refills the views from the model at that position.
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
import com.tordevik.youmiyou.seller.model.ProductModel;

import java.util.List;

public class AddPromotionAdapter extends BaseAdapter {

	/**
	 * Used for inflating rows in getView.
	 */
	private Context mContext;

	/**
	 * Held by reference, not copied, so getCount and getView see later changes the caller makes to
	 * this list.
	 */
	private List<ProductModel> mList;

	public AddPromotionAdapter(Context c, List<ProductModel> list) {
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
		// The position doubles as the id, so ids move when the list is reordered or shrinks.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AddHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_add_promotion, null);
			holder = new AddHolder(convertView);
		}
		// Works for new and recycled rows alike, because AddHolder's constructor has already put
		// itself on the view with setTag.
		holder = (AddHolder) convertView.getTag();
		ProductModel product = mList.get(position);
		holder.mTvName.setText(product.getName());
		// Concatenating with "" turns the price into text as it is, with no rounding or currency.
		holder.mTvPrice.setText(product.getPrice() + "");
		String docRoot = "http://img.shop.example";
		// The image URL is a root, "/" and the product's image path; YoumiyouApplication.options
		// is the shared display setting.
		ImageLoader.getInstance().displayImage(docRoot + "/" + product.getImg(), holder.mIvPic,
				YoumiyouApplication.options);
		holder.mTvAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's four child views so that getView does not call findViewById on every bind.
	 */
	private class AddHolder {

		ImageView mIvPic;

		TextView mTvName;

		TextView mTvPrice;

		TextView mTvAdd;

		public AddHolder(View view) {
			mIvPic = (ImageView) view.findViewById(R.id.iv_add_promotion_pic);
			mTvName = (TextView) view.findViewById(R.id.tv_add_promotion_name);
			mTvPrice = (TextView) view.findViewById(R.id.tv_add_promotion_price);
			mTvAdd = (TextView) view.findViewById(R.id.tv_add_promotion);
			// getView depends on this tag to get the holder back from a recycled view.
			view.setTag(this);
		}
	}

}
