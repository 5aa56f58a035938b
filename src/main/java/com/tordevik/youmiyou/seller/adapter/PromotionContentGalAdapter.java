/*
 * Supplies ImageViews for a Gallery, one for each image path in the given list. Each view fills
 * its gallery cell and crops the picture to fit.
 */
package com.tordevik.youmiyou.seller.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;

import java.util.List;

/**
 * Pictures of the promoted goods in the gallery. The list holds paths relative to the image host.
 */
public class PromotionContentGalAdapter extends BaseAdapter {
	private static final String IMG_HOST = YoumuyouUrl.IMG_HOST;
	private Context mContext;
	private List<String> mList;

	public PromotionContentGalAdapter(Context context, List<String> list) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img;
		if (convertView == null) {
			// New views are built in code with Gallery layout params; a recycled view is already
			// set up and is reused as it is.
			img = new ImageView(mContext);
			img.setScaleType(ScaleType.CENTER_CROP);
			img.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
					Gallery.LayoutParams.MATCH_PARENT));
		} else {
			img = (ImageView) convertView;
		}
		// The path is joined to IMG_HOST and loaded into the new or reused view with the app-wide
		// display options.
		ImageLoader.getInstance().displayImage(IMG_HOST + mList.get(position), img,
				YoumiyouApplication.options);
		return img;
	}
}
