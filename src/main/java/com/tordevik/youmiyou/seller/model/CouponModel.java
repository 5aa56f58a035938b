/*
 * A coupon shown as a cart item, built from JSON by format and displayed with a minus price
 * prefix; the setters it calls come from CartItemModel.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品优惠券
 */
public class CouponModel extends CartItemModel implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String AMOUNT = "amount";
	private static final String PRICE = "price";
	private static final String IMG = "img";

	public CouponModel(){
	}
	
	
	@Override
	public String getPricePrefix()
	{
		return "-￥";
	}
	/**
	 * 获取优惠券实例
	 * @param data
	 * @return
	 * @throws JSONException
	 */
	public static CouponModel format(JSONObject data) throws JSONException {
		
		CouponModel couponModel = new CouponModel();
		// id, name, amount and price are required: a missing or null key makes its get call throw,
		// and only img is optional.
		couponModel.setId(data.getInt(ID));
		couponModel.setName(data.getString(NAME));
		couponModel.setAmount(data.getInt(AMOUNT));
		couponModel.setPrice(data.getDouble(PRICE));
		if(!data.isNull(IMG))
			couponModel.setImg(data.getString(IMG));
		
		return couponModel;
	}
	
}
