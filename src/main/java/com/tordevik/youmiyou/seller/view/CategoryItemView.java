/*
 * A selectable category label for an order list. Construction inflates one text view and reads two
 * padding dimensions, setCategoryName sets its text, and setStyle swaps its colors between the
 * selected and unselected looks. Callers decide which item is selected; each view changes only its
 * own appearance.
 */
package com.tordevik.youmiyou.seller.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;

/**
 * 
 * @类描述：订单分类显示列表的Item
 */
@SuppressLint("NewApi")
public class CategoryItemView extends LinearLayout {

	private Context mContext;
	// 文本内容
	private TextView mTvCategory;
	// 左右padding
	private int highPadding;
	// 上下padding
	private int middlePadding;

	public CategoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;
		initView();
	}

	public CategoryItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public CategoryItemView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		removeAllViews();
		// 计算padding
		highPadding = (int) getResources().getDimension(R.dimen.high_padding);
		middlePadding = (int) getResources().getDimension(
				R.dimen.middle_padding);
		View child = LayoutInflater.from(mContext).inflate(
				R.layout.view_category_item, null);
		// Wrap-content in both directions, so the item is only as large as its label.
		addView(child, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mTvCategory = (TextView) findViewById(R.id.tv_category_item_text);
	}

	/**
	 * 
	 * @方法描述：设置分类名称
	 * @param categoryName
	 *            分类名称
	 */
	public void setCategoryName(String categoryName) {
		mTvCategory.setText(categoryName);
	}

	/**
	 * 
	 * @方法描述：设置选中的风格
	 * @param isSelected
	 *            是否被选中
	 */
	public void setStyle(boolean isSelected) {
		// Selected shows white text on the yellow rectangle; otherwise it shows orange text on the
		// white rectangle. Both branches set color and background, so repeated calls in any order
		// leave a consistent look.
		if (isSelected) {
			mTvCategory.setTextColor(mContext.getResources().getColor(
					R.color.white));
			mTvCategory.setBackgroundResource(R.drawable.rect_yellow_bg);
		} else {
			mTvCategory.setTextColor(mContext.getResources().getColor(
					R.color.orange));
			mTvCategory.setBackgroundResource(R.drawable.rect_white_bg);
		}
	}

}
