/*
 * Models a product as it is looked up or listed, with two ways to parse it from JSON. The
 * one-argument format reads product fields from a flat object. format(data, code) reads the shelf
 * flags from the outer object and the product fields from a nested "product" object, seeding the
 * barcode with the given code. The list parsers call one of these per element, catch
 * JSONException, print it and return the items parsed before the failure. exists then tells a
 * found product, one with a positive id, from an empty lookup result.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品信息model
 */
public class GoodsInfoModel implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String PRODUCT = "product";

	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String PRICE = "price";
	private static final String BARCODE = "barcode";
	public static final String MODEL = "model";
	private static final String IMG = "img";
	private static final String INSHOP = "in_shop";
	private static final String SOLDOUT = "soldout";
	private static final String HOT = "hot";
	private static final String ISSTD = "is_std";

	/**
	 * Public so other code can name the photo id key; neither format reads it, and imgId changes
	 * only through setImgId.
	 */
	public static final String IMGID = "photo_id";

	/**
	 * Defaults differ between fields: name and model start as empty strings, so a missing key
	 * gives "" rather than null, while img and barcode start null.
	 */
	private String name = "";// 商品名字
	private String img;// 商品图片
	private double price = 0d;// 建议零售价
	private int id = 0;// 商品id
	private String barcode = null;// 商品条形码
	private String model = "";// 规格(中杯, 250ml)

	private int imgId = 0;// 上传图片id(若没上传新图, 为0)
	
	private boolean hot;// 是否是热销
	private boolean in_shop;// 是否在售卖
	private boolean soldout;// 是否卖完
	private boolean isStd;//是否是标准商品

	/**
	 * Expects the array under "list" and parses each element with the two-argument format and an
	 * empty code, so barcode is "" unless the element's product carries one. If element 3 of 5
	 * fails, the trace is printed and the 2 items already added are returned; a missing "list" key
	 * returns an empty list.
	 */
	public static List<GoodsInfoModel> formatList(JSONObject jsonObject)
	{
		List<GoodsInfoModel> list = new ArrayList<GoodsInfoModel>();
		JSONArray array;
		try
		{
			array = jsonObject.getJSONArray("list");
			for (int i = 0; i < array.length(); i++)
			{
				list.add(format(array.getJSONObject(i), ""));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return list;
		}
		return list;
	}

	/**
	 * Parses each element as a flat product object; a JSONException is handled as in the overload
	 * above.
	 */
	public static List<GoodsInfoModel> formatList(JSONArray jsonArray)
	{
		List<GoodsInfoModel> list = new ArrayList<GoodsInfoModel>();
		try
		{
			for (int i = 0; i < jsonArray.length(); i++)
			{
				list.add(format(jsonArray.getJSONObject(i)));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return list;
		}
		return list;
	}

	/**
	 * Reads product fields straight from data; the in_shop, soldout and hot keys are not read
	 * here, so those flags stay false.
	 */
	public static GoodsInfoModel format(JSONObject data) throws JSONException
	{
		GoodsInfoModel goodsInfoModel = new GoodsInfoModel();
		if (!data.isNull(ID))
			goodsInfoModel.setId(data.getInt(ID));

		if (!data.isNull(NAME))
			goodsInfoModel.setName(data.getString(NAME));

		if (!data.isNull(PRICE))
			goodsInfoModel.setPrice(data.getDouble(PRICE));

		if (!data.isNull(BARCODE))
			goodsInfoModel.setBarcode(data.getString(BARCODE));

		if (!data.isNull(IMG))
			goodsInfoModel.setImg(data.getString(IMG));
		
		if (!data.isNull(ISSTD))
			goodsInfoModel.setStd(data.getBoolean(ISSTD));
		
		if (!data.isNull(MODEL))
			goodsInfoModel.setModel(data.getString(MODEL));

		return goodsInfoModel;
	}

	/**
	 * The flags come from data itself and the product fields from its nested product object; with
	 * no product object the model keeps id 0, so exists() returns false.
	 */
	public static GoodsInfoModel format(JSONObject data, String code) throws JSONException
	{
		GoodsInfoModel goodsInfoModel = new GoodsInfoModel(code);
		if (!data.isNull(INSHOP))
			goodsInfoModel.setInShop(data.getBoolean(INSHOP));

		if (!data.isNull(SOLDOUT))
			goodsInfoModel.setSoldout(data.getBoolean(SOLDOUT));

		if (!data.isNull(HOT))
			goodsInfoModel.setHot(data.getBoolean(HOT));
		
		// Set before the product fields so that a product barcode, when present, overwrites the
		// code: code "123" with product barcode "456" leaves "456".
		goodsInfoModel.setBarcode(code);
		if (!data.isNull(PRODUCT))
		{
			JSONObject product = data.getJSONObject(PRODUCT);
			if (!product.isNull(ID))
				goodsInfoModel.setId(product.getInt(ID));

			if (!product.isNull(NAME))
				goodsInfoModel.setName(product.getString(NAME));

			if (!product.isNull(PRICE))
				goodsInfoModel.setPrice(product.getDouble(PRICE));

			if (!product.isNull(BARCODE))
				goodsInfoModel.setBarcode(product.getString(BARCODE));

			if (!product.isNull(IMG))
				goodsInfoModel.setImg(product.getString(IMG));

			if (!product.isNull(ISSTD))
				goodsInfoModel.setStd(product.getBoolean(ISSTD));
			
			if (!product.isNull(MODEL))
				goodsInfoModel.setModel(product.getString(MODEL));
		}

		return goodsInfoModel;
	}

	/**
	 * True only for a positive id; a lookup whose JSON gave no product id leaves id at 0 and
	 * returns false.
	 */
	public boolean exists()
	{
		return getId() > 0;
	}

	public GoodsInfoModel(String barcode)
	{
		this.barcode = barcode;
	}

	public GoodsInfoModel()
	{

	}

	/**
	 * Fixed currency sign shown before prices; it does not depend on any field.
	 */
	public String getPricePrefix()
	{
		return "￥";
	}

	public String getModel()
	{
		return model;
	}

	public void setModel(String model)
	{
		this.model = model;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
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

	public String getImg()
	{
		return img;
	}

	public void setImg(String img)
	{
		this.img = img;
	}

	public boolean isHot()
	{
		return hot;
	}

	public void setHot(boolean hot)
	{
		this.hot = hot;
	}

	public boolean isInShop()
	{
		return in_shop;
	}

	public void setInShop(boolean in_shop)
	{
		this.in_shop = in_shop;
	}

	public boolean isSoldout()
	{
		return soldout;
	}

	public void setSoldout(boolean soldout)
	{
		this.soldout = soldout;
	}

	public boolean isStd()
	{
		return isStd;
	}

	public void setStd(boolean isStd)
	{
		this.isStd = isStd;
	}

	public String getBarcode()
	{
		return barcode;
	}

	public void setBarcode(String barcode)
	{
		this.barcode = barcode;
	}

	public int getImgId()
	{
		return imgId;
	}

	public void setImgId(int imgId)
	{
		this.imgId = imgId;
	}

}
