package com.tordevik.youmiyou.seller.adapter;

import android.content.Context;

import com.tordevik.youmiyou.seller.model.GoodsInfoModel;

import java.util.List;

/**
 * Goods found by name in SearchResultActivity: the same rows as the goods of a scanned barcode.
 * Reads the list it was given, which the screen refills in place.
 */
public class SearchResultAdapter extends GoodAdapter {

	public SearchResultAdapter(Context context, List<GoodsInfoModel> list) {
		super(context, list);
	}
}
