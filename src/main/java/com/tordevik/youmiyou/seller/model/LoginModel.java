/*
 * Holds the shop's profile, read by format() from one JSON object. It also holds the market and
 * bank models, which MarketInfoModel.format() and BankInfoModel.format() read from that same
 * object. The password is never read from JSON; it is set only through its setter.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The dealer's login and the shop's basic information (get-info), with its business and bank
 * information read from the same reply.
 */
public class LoginModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String SHOPNAME = "shop_name";
	private static final String NICKNAME = "nickname";
	private static final String PHONE = "phone";
	private static final String FIXEDPHONE = "fixed_phone";
	private static final String ADDRESS = "address";
	private static final String LATITUDE = "latitude";
	private static final String LONGITUDE = "longitude";
	private static final String STATUS = "status";

	private String userName;
	private String password;
	private String phone;
	private String fixedPhone;
	private String address;
	private String shopName;
	private String latitude;
	private String longitude;
	private int status;
	private MarketInfoModel marketInfoModel;
	private BankInfoModel bankInfoModel;

	public LoginModel() {
	}

	public static LoginModel format(JSONObject jsonObject) {
		LoginModel model = new LoginModel();
		// The isNull checks leave a field null when its key is absent or JSON null, instead of the
		// empty string optString() would give. For example, {"phone":null} leaves phone null.
		if (!jsonObject.isNull(SHOPNAME))
			model.setShopName(jsonObject.optString(SHOPNAME));
		if (!jsonObject.isNull(NICKNAME))
			model.setUserName(jsonObject.optString(NICKNAME));
		if (!jsonObject.isNull(PHONE))
			model.setPhone(jsonObject.optString(PHONE));
		if (!jsonObject.isNull(FIXEDPHONE))
			model.setFixedPhone(jsonObject.optString(FIXEDPHONE));
		if (!jsonObject.isNull(ADDRESS))
			model.setAddress(jsonObject.optString(ADDRESS));
		// Coordinates are kept as the text received; no number parsing happens here.
		if (!jsonObject.isNull(LATITUDE))
			model.setLatitude(jsonObject.optString(LATITUDE));
		if (!jsonObject.isNull(LONGITUDE))
			model.setLongitude(jsonObject.optString(LONGITUDE));
		// A missing or non-numeric status becomes 0.
		model.status = jsonObject.optInt(STATUS);
		// Both sub-models are given the whole reply, not a nested object.
		model.marketInfoModel = MarketInfoModel.format(jsonObject);
		model.bankInfoModel = BankInfoModel.format(jsonObject);
		return model;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFixedPhone() {
		return fixedPhone;
	}

	public void setFixedPhone(String fixedPhone) {
		this.fixedPhone = fixedPhone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * 32 when the shop is open for business.
	 */
	public int getStatus() {
		return status;
	}

	public MarketInfoModel getMarketInfoModel() {
		return marketInfoModel;
	}

	public BankInfoModel getBankInfoModel() {
		return bankInfoModel;
	}
}
