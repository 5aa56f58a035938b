/*
 * Holds the full detail of one product as the seller sees it, built from a server JSON object by
 * the static format method. format reads id, name, price, barcode, spec text and image from a
 * nested "product" object. The shelf flags, spec value, unit names and the two unit lists sit at
 * the top level of the same object. Every key is optional: a missing or JSON-null key leaves its
 * field at the Java default, and the getters and setters simply carry whatever the JSON supplied.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情model
 */
public class GoodDetailModel implements Serializable
{

	private static final long serialVersionUID = 1L;
	/**
	 * Keys read by format; ID through IMG are looked up inside the nested PRODUCT object, and the
	 * others on the outer object.
	 */
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String PRICE = "price";
	private static final String BARCODE = "barcode";
	private static final String MODEL = "model";
	private static final String IMG = "img";
	private static final String SOLDOUT = "soldout";
	private static final String IN_SHOP = "in_shop";
	private static final String HOT = "hot";
	private static final String PRODUCT = "product";
	private static final String MODEL_VALUE = "model_value";
	private static final String MODEL_UNIT = "model_unit";
	private static final String WEIGHT_VALUE = "weight_value";
	private static final String WEIGHT_UNIT = "weight_unit";
	private static final String MODEL_UNTIS = "model_units";
	private static final String WEIGHT_UNTIS = "weight_units";

	/**
	 * Kept as a string here, unlike the int id of the list models, so format stores the text of
	 * the product object's id.
	 */
	private String id;
	private String name;
	private double price;// 默认价格
	private String barCode;// 条形码
	private String model;// 规格
	private String img;// 图片地址
	private boolean isSoldOut;// 是否售完
	private boolean inShop;// 是否在货架上
	private boolean hot;// 是否热销

	// 高级
	private String modelValue;// 规格值
	private String modelUnit;// 规格单位名称
	private String weightValue;// 重量值
	private String modelUnitId;
	private String weightUnitId;
	private String weightUnit;// 重量单位名称
	/**
	 * Both unit lists start empty in the constructor, so a caller gets an empty list rather than
	 * null when the JSON has no unit arrays; passing null to setModelUnits or setWeightUnits would
	 * undo that.
	 */
	private List<UnitModel> modelUnits;// 规格单位
	private List<UnitModel> weightUnits;// 重量单位

	public GoodDetailModel()
	{
		modelUnits = new ArrayList<UnitModel>();
		weightUnits = new ArrayList<UnitModel>();
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public double getPrice()
	{
		return price;
	}

	public void setPrice(double price)
	{
		this.price = price;
	}

	public String getBarCode()
	{
		return barCode;
	}

	public void setBarCode(String barCode)
	{
		this.barCode = barCode;
	}

	public String getModel()
	{
		return model;
	}

	public void setModel(String model)
	{
		this.model = model;
	}

	public String getImg()
	{
		return img;
	}

	public void setImg(String img)
	{
		this.img = img;
	}

	public boolean isSoldOut()
	{
		return isSoldOut;
	}

	public void setSoldOut(boolean isSoldOut)
	{
		this.isSoldOut = isSoldOut;
	}

	public boolean isInShop()
	{
		return inShop;
	}

	public void setInShop(boolean inShop)
	{
		this.inShop = inShop;
	}

	public boolean isHot()
	{
		return hot;
	}

	public void setHot(boolean hot)
	{
		this.hot = hot;
	}

	public String getModelValue()
	{
		return modelValue;
	}

	public void setModelValue(String modelValue)
	{
		this.modelValue = modelValue;
	}

	public String getModelUnit()
	{
		return modelUnit;
	}

	public void setModelUnit(String modelUnit)
	{
		this.modelUnit = modelUnit;
	}

	public String getWeightValue()
	{
		return weightValue;
	}

	public void setWeightValue(String weightValue)
	{
		this.weightValue = weightValue;
	}

	public String getModelUnitId()
	{
		return modelUnitId;
	}

	public void setModelUnitId(String modelUnitId)
	{
		this.modelUnitId = modelUnitId;
	}

	public String getWeightUnitId()
	{
		return weightUnitId;
	}

	public void setWeightUnitId(String weightUnitId)
	{
		this.weightUnitId = weightUnitId;
	}

	public String getWeightUnit()
	{
		return weightUnit;
	}

	public void setWeightUnit(String weightUnit)
	{
		this.weightUnit = weightUnit;
	}

	/**
	 * Returns the field itself, so a caller that adds to this list changes the model's list too.
	 */
	public List<UnitModel> getModelUnits()
	{
		return modelUnits;
	}

	public void setModelUnits(List<UnitModel> modelUnits)
	{
		this.modelUnits = modelUnits;
	}

	public List<UnitModel> getWeightUnits()
	{
		return weightUnits;
	}

	public void setWeightUnits(List<UnitModel> weightUnits)
	{
		this.weightUnits = weightUnits;
	}

	/**
	 * Each field is set only when its key is present and not JSON null, so absent keys keep their
	 * defaults: price 0.0, flags false, strings and id null. A present key whose value cannot be
	 * read as the requested type throws JSONException, which reaches the caller and leaves no
	 * model.
	 */
	public static GoodDetailModel format(JSONObject json) throws JSONException
	{
		GoodDetailModel m = new GoodDetailModel();

		// With no product object, id, name, price, barcode, model and img keep their defaults, but
		// the outer flags and units are still read.
		if (!json.isNull(PRODUCT))
		{
			JSONObject proJson = json.getJSONObject(PRODUCT);
			if (!proJson.isNull(ID))
				m.setId(proJson.getString(ID));

			if (!proJson.isNull(NAME))
				m.setName(proJson.getString(NAME));

			if (!proJson.isNull(PRICE))
				m.setPrice(proJson.getDouble(PRICE));

			if (!proJson.isNull(BARCODE))
				m.setBarCode(proJson.getString(BARCODE));

			if (!proJson.isNull(MODEL))
				m.setModel(proJson.getString(MODEL));

			if (!proJson.isNull(IMG))
				m.setImg(proJson.getString(IMG));
		}

		// These keys sit beside product rather than inside it; for example
		// {"product":{...},"soldout":true} marks the product sold out.
		if (!json.isNull(SOLDOUT))
			m.setSoldOut(json.getBoolean(SOLDOUT));

		if (!json.isNull(IN_SHOP))
			m.setInShop(json.getBoolean(IN_SHOP));

		if (!json.isNull(HOT))
			m.setHot(json.getBoolean(HOT));

		if (!json.isNull(MODEL_VALUE))
			m.setModelValue(json.getString(MODEL_VALUE));

		if (!json.isNull(MODEL_UNIT))
			m.setModelUnit(json.getString(MODEL_UNIT));

		if (!json.isNull(WEIGHT_VALUE))
			m.setWeightValue(json.getString(WEIGHT_VALUE));

		if (!json.isNull(WEIGHT_UNIT))
			m.setWeightUnit(json.getString(WEIGHT_UNIT));

		// Each present unit array replaces the empty list from the constructor with the list that
		// UnitModel.formatList builds from that array.
		if (!json.isNull(MODEL_UNTIS))
			m.setModelUnits(UnitModel.formatList(json.getJSONArray(MODEL_UNTIS)));

		if (!json.isNull(WEIGHT_UNTIS))
			m.setWeightUnits(UnitModel.formatList(json.getJSONArray(WEIGHT_UNTIS)));

		return m;
	}
}
