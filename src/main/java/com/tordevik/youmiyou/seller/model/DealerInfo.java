/*
 * Reads the dealer's fields from one JSON object in the constructor; afterwards only the review
 * state can be changed.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The logged-in dealer: shop, phone, promotion code and the review state of the shop.
 */
public class DealerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String ID = "id";
	private static final String SHOPNAME = "shop_name";
	private static final String PHONE = "phone";
	private static final String PROMOTIONCODE = "promotion_code";
	private static final String CHECKINFO = "check_info";

	private int id;
	private String shopName;
	private String phone;
	private String promotionCode;
	private CheckInfoModel checkInfoModel;

	public DealerInfo(JSONObject jsonObject) {
		// The opt readers never throw: a missing id becomes 0, and a missing text field becomes an
		// empty string.
		id = jsonObject.optInt(ID);
		shopName = jsonObject.optString(SHOPNAME);
		phone = jsonObject.optString(PHONE);
		promotionCode = jsonObject.optString(PROMOTIONCODE);
		// Only a nested object counts. Without one, checkInfoModel stays null, so callers must
		// check it.
		JSONObject checkInfo = jsonObject.optJSONObject(CHECKINFO);
		if (checkInfo != null) {
			checkInfoModel = CheckInfoModel.format(checkInfo);
		}
	}

	public int getId() {
		return id;
	}

	public String getShopName() {
		return shopName;
	}

	public String getPhone() {
		return phone;
	}

	public String getPromotionCode() {
		return promotionCode;
	}

	public CheckInfoModel getCheckInfoModel() {
		return checkInfoModel;
	}

	public void setCheckInfoModel(CheckInfoModel checkInfoModel) {
		this.checkInfoModel = checkInfoModel;
	}
}
