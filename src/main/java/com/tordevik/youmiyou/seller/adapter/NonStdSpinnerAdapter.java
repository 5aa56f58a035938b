/*
 * Supplies rows for the unit picker from a list of UnitModel and a selected index, which
 * refreshData replaces together. It starts with an empty list, so getCount is 0 until refreshData
 * is called.
 */
package com.tordevik.youmiyou.seller.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.model.UnitModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Unit names for the bottom picker; the row at the selected index is highlighted.
 */
public class NonStdSpinnerAdapter extends BaseAdapter {

	private Context mContext;
	private List<UnitModel> mList = new ArrayList<UnitModel>();
	private int mSelected;

	public NonStdSpinnerAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Takes the list by reference and redraws; a selected index outside 0 to size-1 highlights no
	 * row.
	 */
	public void refreshData(List<UnitModel> list, int selected) {
		mList = list;
		mSelected = selected;
		notifyDataSetChanged();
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
			// No holder is used here: the TextView is looked up on every call.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_spinner_unit, null);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_spinner_unit_name);
		tvName.setText(mList.get(position).getName());
		// The colour is set on every row, so a recycled row drops an old highlight.
		tvName.setTextColor(mContext.getResources().getColor(
				position == mSelected ? R.color.orange : R.color.text_color_dark_gray));
		return convertView;
	}
}
