/*
 * Lists categories for batch adding goods, each row showing the category name, a "more" link and a
 * grid of that category's goods. For every bind, getView builds a new BatchAddGridViewAdapter over
 * the category's goods and fixes the grid's height to hold all of them in rows of three. A tap in
 * the inner grid reaches the OnGoodItemClickListener as the good, the category position and the
 * good's position. Categories with no goods have both the title bar and the grid hidden.
 */
package com.tordevik.youmiyou.seller.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouSetting;
import com.tordevik.youmiyou.seller.activity.CategoryDetailActivity;
import com.tordevik.youmiyou.seller.model.CategoryItemModel;
import com.tordevik.youmiyou.seller.model.GoodsInfoModel;

import java.util.List;

public class BatchAddMainAdapter extends BaseAdapter {

	private Context mContext;

	private List<CategoryItemModel> mList;

	/**
	 * Passed on unchanged to the detail screen when "more" is tapped.
	 */
	private YoumiyouSetting.CategoryStatus mCategoryStatus; // 用于跳转到子分类页面时，传递标题

	public BatchAddMainAdapter(Context c, List<CategoryItemModel> categorys,
			YoumiyouSetting.CategoryStatus status) {
		mContext = c;
		mList = categorys;
		mCategoryStatus = status;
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
	 * Must be set with setOnGoodItemClickListener before a good is tapped, because the inner
	 * listener calls it directly.
	 */
	private OnGoodItemClickListener mGoodItemClickListener;

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MainHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_main_batch_add, null);
			holder = new MainHolder(convertView);
		}
		// The tag holds the holder for both branches, because MainHolder's constructor calls
		// setTag.
		holder = (MainHolder) convertView.getTag();

		final CategoryItemModel itemModel = mList.get(position);
		holder.mTvName.setText(itemModel.getName());
		// The tap opens CategoryDetailActivity with the status under "title" and this row's
		// category under "sub_category".
		holder.mTvMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CategoryDetailActivity.class);
				intent.putExtra("title", mCategoryStatus);
				Bundle bundle = new Bundle();
				// Reads the list when the tap happens, not at bind time; putSerializable requires
				// CategoryItemModel to be Serializable.
				bundle.putSerializable("sub_category", mList.get(position));
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		// A new inner adapter for each bind, so a recycled row shows the goods of the category it
		// now holds.
		BatchAddGridViewAdapter viewAdapter = new BatchAddGridViewAdapter(mContext,
				itemModel.getGoods());
		viewAdapter.setOnSonGoodItemClickListener(new BatchAddGridViewAdapter.OnSonGoodItemClickListener() {
			public void click(int sonPosition) {
				// Looks the good up in the same goods list that the inner adapter displays, so
				// sonPosition indexes it directly.
				mGoodItemClickListener.click(itemModel.getGoods().get(sonPosition), position,
						sonPosition);
			}
		});
		holder.mGvGoods.setAdapter(viewAdapter);
		// Rounds up goods divided by three: 7 goods give 7 / 3 + 1 = 3 rows, 6 give 2, and 0 give
		// 0.
		int itemRows;
		if ((itemModel.getGoods().size()) % 3 == 0) {
			itemRows = (itemModel.getGoods().size()) / 3;
		} else {
			itemRows = (itemModel.getGoods().size()) / 3 + 1;
		}
		if (itemRows > 0) {
			// The dimension is truncated to int before it is multiplied, so 3 rows give three
			// times the whole-pixel item height.
			int height = (int) mContext.getResources().getDimension(R.dimen.good_item_height) * itemRows;
			// Set back to VISIBLE because a recycled row may have hidden these views while it
			// showed an empty category.
			holder.typeTitle.setVisibility(View.VISIBLE);
			holder.mGvGoods.setVisibility(View.VISIBLE);
			holder.mGvGoods.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		} else {
			// An empty category hides its grid and its title bar, so no empty section appears.
			holder.mGvGoods.setVisibility(View.GONE);
			holder.typeTitle.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the title, "more" link, goods grid and title bar of a category row.
	 */
	private class MainHolder {

		TextView mTvName;

		TextView mTvMore;

		GridView mGvGoods;

		LinearLayout typeTitle;

		public MainHolder(View view) {
			mTvName = (TextView) view.findViewById(R.id.tv_main_add_item_title);
			mTvMore = (TextView) view.findViewById(R.id.tv_main_add_item_more);
			mGvGoods = (GridView) view.findViewById(R.id.gv_main_add_item);
			typeTitle = (LinearLayout) view.findViewById(R.id.type_title);
			view.setTag(this);
		}
	}

	public void setOnGoodItemClickListener(OnGoodItemClickListener goodItemClickListener) {
		mGoodItemClickListener = goodItemClickListener;
	}

	public interface OnGoodItemClickListener {
		void click(GoodsInfoModel goodsInfo, int position, int sonPosition);
	}
}
