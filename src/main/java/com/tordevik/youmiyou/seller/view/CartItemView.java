/*
 * A list row for one shopping-cart entry. Construction inflates a single row layout and caches its
 * picture, name, price and count views. setData then fills those views from a CartItemModel and
 * starts an asynchronous image load. setData writes to the cached views, so it works only after
 * construction has run initView.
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
import com.tordevik.youmiyou.seller.model.CartItemModel;

/**
 * 
 * @类描述：购物车列表item
 */
@SuppressLint("NewApi")
public class CartItemView extends LinearLayout {

	private Context mContext;
	// 产品图
	private ImageView mIvPic;
	// 产品名称
	private TextView mTvName;
	// 产品价格
	private TextView mTvPrice;
	// 产品数量
	private TextView mTvNum;
	// 产品数量
	private int goodNum;

	public CartItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;
		initView();
	}

	public CartItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public CartItemView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	/**
	 * Any existing children are cleared first. view_cart_item is inflated with no parent, so its
	 * root's own layout params are dropped, and it is added at full width and wrap-content height.
	 * The findViewById lookups then search that inflated tree.
	 */
	@SuppressLint("InflateParams")
	private void initView() {
		removeAllViews();
		View child = LayoutInflater.from(mContext).inflate(
				R.layout.view_cart_item, null);
		addView(child, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mIvPic = (ImageView) findViewById(R.id.iv_cart_item);
		mTvName = (TextView) findViewById(R.id.tv_cart_item_name);
		mTvPrice = (TextView) findViewById(R.id.tv_cart_item_price);
		mTvNum = (TextView) findViewById(R.id.tv_cart_item_num);
	}

	/**
	 * 
	 * @方法描述：设置数据
	 * @param model
	 *            模型
	 */
	public void setData(CartItemModel model) {
		// The amount is kept in goodNum and shown with an x prefix, so an amount of 3 reads x3.
		goodNum = model.getAmount();
		mTvName.setText(model.getName());
		// The prefix and the price's string form are joined with no separator, so the prefix sits
		// directly before the number.
		mTvPrice.setText(model.getPricePrefix() + String.valueOf(model.getPrice()));
		mTvNum.setText("x" + Integer.toString(goodNum));
		// The image path is appended to YoumuyouUrl.IMG_HOST, which ends with a slash, as for the
		// order row's picture. Display options are shared app-wide.
		ImageLoader.getInstance().displayImage(YoumuyouUrl.IMG_HOST + model.getImg(), mIvPic, YoumiyouApplication.options);

	}
	public interface GoodNumChangeListener {
		public void change(int num);
	}

}
