/*
 * Holds one goods application parsed from JSON, with the price kept as text. format copies only
 * keys that are present and not JSON null, so an absent key leaves id at 0 and the strings null. A
 * present id that is not a number makes getInt throw JSONException to the caller.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待审核商品
 */
public class NotAddGoodsModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String ID = "id";
	private static final String IMG = "img";
	private static final String BARCODE = "barcode";
	private static final String PRICE = "price";

	private int id;// 申请id
	private String img;// 商品图片
	private String barcode;// 条码
	private String price;// 价格

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public static NotAddGoodsModel format(JSONObject json) throws JSONException {
		NotAddGoodsModel model = new NotAddGoodsModel();
		// isNull is true both for a missing key and for JSON null, so either case skips the
		// setter.
		if (!json.isNull(ID)) {
			model.setId(json.getInt(ID));
		}
		if (!json.isNull(IMG)) {
			model.setImg(json.getString(IMG));
		}
		if (!json.isNull(BARCODE)) {
			model.setBarcode(json.getString(BARCODE));
		}
		if (!json.isNull(PRICE)) {
			model.setPrice(json.getString(PRICE));
		}
		return model;
	}
}
