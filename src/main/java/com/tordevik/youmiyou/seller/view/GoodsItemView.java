/*
 * A row for the product-management list. Construction inflates view_goods_item and caches its
 * image, name and price views. setData fills them from a GoodsInfoModel and starts an asynchronous
 * image load into the image view. setData must follow construction, since it writes to the cached
 * views.
 */
package com.tordevik.youmiyou.seller.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.model.GoodsInfoModel;

/**
 * 
 * @类描述：管理设置 - 产品管理列表Item
 */
@SuppressLint("NewApi")
public class GoodsItemView extends LinearLayout {

	private Context mContext;
	// 产品图
	private ImageView mIvPic;
	// 产品名称
	private TextView mTvName;
	// 产品价格
	private TextView mTvPrice;

	public GoodsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;
		initView();
	}

	public GoodsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public GoodsItemView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	/**
	 * Any existing children are removed first. The row is inflated without a parent, so the XML
	 * root's layout params are replaced here by full width and wrap-content height.
	 */
	@SuppressLint("InflateParams")
	private void initView() {
		removeAllViews();
		View child = LayoutInflater.from(mContext).inflate(
				R.layout.view_goods_item, null);
		addView(child, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mIvPic = (ImageView) findViewById(R.id.iv_goods_item_img);
		mTvName = (TextView) findViewById(R.id.tv_goods_item_name);
		mTvPrice = (TextView) findViewById(R.id.tv_goods_item_price);
	}

	/**
	 * 
	 * @方法描述：设置数据
	 * @param model
	 *            模型
	 */
	public void setData(GoodsInfoModel model) {
		// Name and model are joined with no space between them.
		mTvName.setText(model.getName() + model.getModel());
		// The price text is the prefix immediately followed by the price's string form.
		mTvPrice.setText(model.getPricePrefix() + String.valueOf(model.getPrice()));
		// The image path is appended to YoumuyouUrl.IMG_HOST, which ends with a slash.
		ImageLoader.getInstance().displayImage(YoumuyouUrl.IMG_HOST + model.getImg(), mIvPic, YoumiyouApplication.options);

	}
	public interface GoodsNumChangeListener {
		public void change(int num);
	}

}
