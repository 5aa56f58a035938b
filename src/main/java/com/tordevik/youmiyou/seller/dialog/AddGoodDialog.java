/*
 * Shows a modal for adding a goods item: the seller edits the price and toggles the sold-out and
 * hot flags, and Add hands the edited model to a listener set by the caller. The constructor shows
 * the dialog and wires the buttons at once; setData must then supply the model before any toggle
 * or Add click, and setOnAddClickListener must be set before Add is tapped. Toggles change the
 * passed GoodsInfoModel in place and redraw their button through updateIsStockout or updateIsHot.
 */
package com.tordevik.youmiyou.seller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.model.GoodsInfoModel;
import com.tordevik.youmiyou.seller.util.PriceUtil;
import com.tordevik.youmiyou.seller.util.StringUtil;

public class AddGoodDialog {
	
	private Context mContext;
	private Dialog mDialog;
	
	private TextView mTvTitle;
	
	private EditText mEtPrice;
	
	private LinearLayout mLayoutStockout;
	
	private ImageView mIvStockout;
	
	private TextView mTvStockout;
	
	private LinearLayout mLayoutHotSell;
	
	private ImageView mIvHotSell;
	
	private TextView mTvHotSell;
	
	private TextView mTvCancel;
	
	private TextView mTvAdd;
	
	/**
	 * The same object the caller passed to setData; the toggles and the price write straight into
	 * it.
	 */
	private GoodsInfoModel mGoodItemModel;
	
	private OnAddClickListener mAddClickListener;
	
	public AddGoodDialog(Context context) {
		mContext = context;
		mDialog = new Dialog(context, R.style.dialog);
		mDialog.show();
		final Window window = mDialog.getWindow();
		window.setContentView(R.layout.dialog_add_good);
		
		mTvTitle = (TextView) window.findViewById(R.id.tv_add_good_name);
		
		mEtPrice = (EditText) window.findViewById(R.id.et_add_good_price);
		
		mLayoutStockout = (LinearLayout) window.findViewById(R.id.ll_action_stockout);
		mLayoutStockout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the stored flag, then redraws so the icon, text and background match it.
				mGoodItemModel.setSoldout(! mGoodItemModel.isSoldout());
				updateIsStockout();
			}
		});
		
		mTvStockout = (TextView) window.findViewById(R.id.tv_action_stockout);
		mIvStockout = (ImageView) window.findViewById(R.id.iv_action_stockout);
		
		mLayoutHotSell = (LinearLayout) window.findViewById(R.id.ll_action_sell_hot);
		mLayoutHotSell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mGoodItemModel.setHot(! mGoodItemModel.isHot());
				updateIsHot();
			}
		});
		mIvHotSell = (ImageView) window.findViewById(R.id.iv_action_sell_hot);
		mTvHotSell = (TextView) window.findViewById(R.id.tv_action_sell_hot);
		
		mTvCancel = (TextView) window.findViewById(R.id.tv_action_cancle);
		mTvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});
		
		mTvAdd = (TextView) window.findViewById(R.id.tv_action_add);
		mTvAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimmed before validation, so surrounding spaces do not fail the check.
				String price = mEtPrice.getText().toString().trim();
				// An invalid price only shows a toast; the dialog stays open and the model keeps
				// its old price.
				if (!StringUtil.validPrice(price)) {
					Toast.makeText(mContext, "请填写价格", Toast.LENGTH_SHORT).show();
				}else {
					// Parsed only after StringUtil.validPrice accepts it; the dialog is not closed
					// here, so the listener decides whether to dismiss.
					mGoodItemModel.setPrice(Double.parseDouble(price));
					mAddClickListener.click(mGoodItemModel);
				}
			}
		});
		
	}
	
	/**
	 * Fills the title and price from the model and syncs both toggle buttons to its current flags.
	 */
	public void setData(GoodsInfoModel goodItemModel) {
		mGoodItemModel = goodItemModel;
		mTvTitle.setText("添加" + goodItemModel.getName());
		mEtPrice.setText(PriceUtil.getShortPrice(goodItemModel.getPrice()));
		
		updateIsStockout();
		updateIsHot();
	}
	
	/**
	 * The sold-out state uses the pressed background with white text and a cancel label; otherwise
	 * the normal background, dark gray text and a set label.
	 */
	private void updateIsStockout () {
		if (mGoodItemModel.isSoldout()) {
			mIvStockout.setImageResource(R.drawable.icon_stockout_cancel);
			mTvStockout.setText(mContext.getResources().getString(R.string.cancel_stockout));
			mTvStockout.setTextColor(mContext.getResources().getColor(R.color.white));
			mLayoutStockout.setBackgroundResource(R.drawable.bt_good_action_bg_p);
		} else {
			mIvStockout.setImageResource(R.drawable.icon_stockout);
			mTvStockout.setText(mContext.getResources().getString(R.string.set_stockout));
			mTvStockout.setTextColor(mContext.getResources().getColor(R.color.text_color_dark_gray));
			mLayoutStockout.setBackgroundResource(R.drawable.bt_good_action_bg);
		}
	}
	
	private void updateIsHot () {
		if (mGoodItemModel.isHot()) {
			mIvHotSell.setImageResource(R.drawable.icon_hot_sell_cancel);
			mTvHotSell.setText(mContext.getResources().getString(R.string.cancel_hot_sell));
			mTvHotSell.setTextColor(mContext.getResources().getColor(R.color.white));
			mLayoutHotSell.setBackgroundResource(R.drawable.bt_good_action_bg_p);
		} else {
			mIvHotSell.setImageResource(R.drawable.icon_hot_sell);
			mTvHotSell.setText(mContext.getResources().getString(R.string.set_hot_sell));
			mTvHotSell.setTextColor(mContext.getResources().getColor(R.color.text_color_dark_gray));
			mLayoutHotSell.setBackgroundResource(R.drawable.bt_good_action_bg);
		}
	}
	
	/**
	 * Overrides the title written by setData.
	 */
	public void setTitle(String title) {
		mTvTitle.setText(title);
	}
	
	public void show() {
		mDialog.show();
	}
	
	public void dismiss() {
		mDialog.cancel();
	}
	
	/**
	 * Replaces the built-in toggle listener, so the model flag and the button's look no longer
	 * change on click unless the new listener does it.
	 */
	public void setStockoutClickListener(View.OnClickListener clickListener) {
		mLayoutStockout.setOnClickListener(clickListener);
	}
	
	/**
	 * The same replacement applies to the hot-sell toggle.
	 */
	public void setHotSellClickListener(View.OnClickListener clickListener) {
		mLayoutHotSell.setOnClickListener(clickListener);
	}
	
	public void setOnAddClickListener(OnAddClickListener addClickListener) {
		mAddClickListener = addClickListener;
	}
	
	public interface OnAddClickListener {
		void click(GoodsInfoModel goodItemModel);
	}

}
