/*
 * Builds product records for a seller's goods list, either directly or from JSON responses. The
 * static formatList walks the "list" array of a response and hands each element to format. format
 * accepts two shapes: one where product identity fields sit in a nested "product" object and stock
 * or size fields sit on the outer object, and a flat one with everything on the outer object. In
 * both shapes a key that is absent or JSON null leaves the model's field at its default.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoCodeGoodModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String IMGID = "photo_id";
	public static final String MODEL = "model";
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String TITLE = "title";
	private static final String BARCODE = "barcode";
	private static final String PRICE = "price";
	private static final String HOT = "hot";
	private static final String IMG = "img";
	private static final String INSHOP = "in_shop";
	private static final String SOLDOUT = "soldout";
	private static final String PRODUCT = "product";
	private static final String MODELVALUE = "model_value";
	private static final String MODELUNIT = "model_unit";
	private static final String WEIGHTVALUE = "weight_value";
	private static final String WEIGHTUNIT = "weight_unit";
	private static final String ISSTD = "is_std";

	/**
	 * Defaults to 0, which exists() reads as "no product", so a record parsed without an id
	 * reports false.
	 */
	private int id = 0;
	private String name = "";
	private String title;
	/**
	 * Starts null, but format always overwrites it with its barcode argument before reading JSON.
	 */
	private String barcode = null;
	private double price = 0;
	private boolean hot;
	private String img;
	private boolean isStd;

	private int modelValue;
	private String modelUnit;
	private double weightValue;
	private String weightUnit;

	private boolean inShop = false;
	private boolean isSoldout;
	private int imgId = 0;
	private String model = "";

	public NoCodeGoodModel() {
	}

	/**
	 * Sets every field except title, hot and isStd, which keep their defaults of null, false and
	 * false.
	 */
	public NoCodeGoodModel(int id, String name, String barcode, double price,
			String img, int modelValue, String modelUnit, double weightValue,
			String weightUnit, boolean in_shop, boolean soldout, int imgId,
			String model) {
		this.id = id;
		this.name = name;
		this.barcode = barcode;
		this.price = price;
		this.img = img;
		this.modelValue = modelValue;
		this.modelUnit = modelUnit;
		this.weightValue = weightValue;
		this.weightUnit = weightUnit;
		this.inShop = in_shop;
		this.isSoldout = soldout;
		this.imgId = imgId;
		this.model = model;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isStd() {
		return isStd;
	}

	public void setStd(boolean isStd) {
		this.isStd = isStd;
	}

	public boolean isHot() {
		return hot;
	}

	public void setHot(boolean hot) {
		this.hot = hot;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public boolean isInShop() {
		return inShop;
	}

	public void setInShop(boolean in_shop) {
		this.inShop = in_shop;
	}

	public boolean isSoldout() {
		return isSoldout;
	}

	public void setSoldout(boolean soldout) {
		this.isSoldout = soldout;
	}

	/**
	 * True only for a positive id; ids of 0 or below, including the default, count as not
	 * existing.
	 */
	public boolean exists() {
		return this.getId() > 0;
	}

	/**
	 * Returns the same fixed prefix for every instance, whatever the price.
	 */
	public String getPricePrefix() {
		return "\uffe5";
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public int getImgId() {
		return imgId;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public int getModelValue() {
		return modelValue;
	}

	public void setModelValue(int modelValue) {
		this.modelValue = modelValue;
	}

	public String getModelUnit() {
		return modelUnit;
	}

	public void setModelUnit(String modelUnit) {
		this.modelUnit = modelUnit;
	}

	public double getWeightValue() {
		return weightValue;
	}

	public void setWeightValue(double weightValue) {
		this.weightValue = weightValue;
	}

	public String getWeightUnit() {
		return weightUnit;
	}

	public void setWeightUnit(String weightUnit) {
		this.weightUnit = weightUnit;
	}

	/**
	 * Any JSONException is caught here, so callers never see one; they always get a list, possibly
	 * empty or shorter than the array.
	 */
	public static List<NoCodeGoodModel> formatList(JSONObject jsonObject) {
		List<NoCodeGoodModel> models = new ArrayList<NoCodeGoodModel>();
		try {
			// A missing or non-array "list" throws at once and yields an empty list. A bad element
			// later in the loop ends parsing there, keeping the elements already added.
			JSONArray modelArray = jsonObject.getJSONArray("list");
			for (int i = 0; i < modelArray.length(); i++) {
				// An empty barcode is passed, so goods parsed through this path have "" rather
				// than null as barcode unless the JSON supplies one.
				NoCodeGoodModel infoModel = format(modelArray.getJSONObject(i),
						"");
				models.add(infoModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return models;
	}

	/**
	 * The barcode argument is a fallback. For {"product":{"id":5,"barcode":null},"in_shop":true}
	 * with barcode "690", the result has id 5, barcode "690" and inShop true. An outer "id" is
	 * ignored whenever "product" is present.
	 */
	public static NoCodeGoodModel format(JSONObject jsonObject, String barcode)
			throws JSONException {
		NoCodeGoodModel model = new NoCodeGoodModel();
		model.setBarcode(barcode);
		// isNull is true both when the key is absent and when it holds JSON null, so either case
		// selects the flat branch.
		if (!jsonObject.isNull(PRODUCT)) {
			// product fields come from the nested object, the rest from the outer one
			JSONObject product = jsonObject.getJSONObject(PRODUCT);
			if (product != null) {
				if (!product.isNull(ID)) {
					model.setId(product.getInt(ID));
				}

				if (!product.isNull(NAME)) {
					model.setName(product.getString(NAME));
				}

				if (!product.isNull(TITLE)) {
					model.setTitle(product.getString(TITLE));
				}

				if (!product.isNull(PRICE)) {
					model.setPrice(product.getDouble(PRICE));
				}

				if (!product.isNull(BARCODE)) {
					model.setBarcode(product.getString(BARCODE));
				}

				if (!product.isNull(IMG)) {
					model.setImg(product.getString(IMG));
				}
				if (!product.isNull(ISSTD)) {
					// optBoolean gives false instead of throwing when the value is not a boolean.
					model.setStd(product.optBoolean(ISSTD));
				}

				// In the nested shape, size, weight, stock and hot flags are still read from the
				// outer object, not from "product".
				if (!jsonObject.isNull(MODELVALUE)) {
					// getInt throws JSONException on a non-numeric value, which propagates out of
					// format.
					model.setModelValue(jsonObject.getInt(MODELVALUE));
				}

				if (!jsonObject.isNull(MODELUNIT)) {
					model.setModelUnit(jsonObject.getString(MODELUNIT));
				}

				if (!jsonObject.isNull(WEIGHTVALUE)) {
					// optDouble yields NaN for a non-numeric value instead of throwing, unlike the
					// getInt and getString reads around it.
					model.setWeightValue(jsonObject.optDouble(WEIGHTVALUE));
				}

				if (!jsonObject.isNull(WEIGHTUNIT)) {
					model.setWeightUnit(jsonObject.getString(WEIGHTUNIT));
				}

				if (!jsonObject.isNull(INSHOP)) {
					model.setInShop(jsonObject.getBoolean(INSHOP));
				}

				if (!jsonObject.isNull(SOLDOUT)) {
					model.setSoldout(jsonObject.getBoolean(SOLDOUT));
				}

				if (!jsonObject.isNull(HOT)) {
					model.setHot(jsonObject.getBoolean(HOT));
				}
			}
		} else {
			// Same key set as the nested branch, all read from one object.
			if (!jsonObject.isNull(ID)) {
				model.setId(jsonObject.getInt(ID));
			}

			if (!jsonObject.isNull(NAME)) {
				model.setName(jsonObject.getString(NAME));
			}

			if (!jsonObject.isNull(TITLE)) {
				model.setTitle(jsonObject.getString(TITLE));
			}

			if (!jsonObject.isNull(PRICE)) {
				model.setPrice(jsonObject.getDouble(PRICE));
			}

			if (!jsonObject.isNull(BARCODE)) {
				model.setBarcode(jsonObject.getString(BARCODE));
			}

			if (!jsonObject.isNull(IMG)) {
				model.setImg(jsonObject.getString(IMG));
			}
			if (!jsonObject.isNull(ISSTD)) {
				model.setStd(jsonObject.optBoolean(ISSTD));
			}

			if (!jsonObject.isNull(MODELVALUE)) {
				model.setModelValue(jsonObject.getInt(MODELVALUE));
			}

			if (!jsonObject.isNull(MODELUNIT)) {
				model.setModelUnit(jsonObject.getString(MODELUNIT));
			}

			if (!jsonObject.isNull(WEIGHTVALUE)) {
				model.setWeightValue(jsonObject.optDouble(WEIGHTVALUE));
			}

			if (!jsonObject.isNull(WEIGHTUNIT)) {
				model.setWeightUnit(jsonObject.getString(WEIGHTUNIT));
			}

			if (!jsonObject.isNull(INSHOP)) {
				model.setInShop(jsonObject.getBoolean(INSHOP));
			}

			if (!jsonObject.isNull(SOLDOUT)) {
				model.setSoldout(jsonObject.getBoolean(SOLDOUT));
			}

			if (!jsonObject.isNull(HOT)) {
				model.setHot(jsonObject.getBoolean(HOT));
			}
		}
		return model;
	}

}
