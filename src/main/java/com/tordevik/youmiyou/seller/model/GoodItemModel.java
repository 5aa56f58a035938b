/*
 * Describes one product row in a goods list and turns a JSON array of product objects into a list
 * of these rows. The private format reads one object. Each public formatList overload feeds it
 * every array element: one takes the array directly, and the other takes an object that wraps the
 * array under "list". A JSONException from any element stops parsing and reaches the caller, so no
 * partial list is returned.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item类Model
 */
public class GoodItemModel implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String IMG = "img";
	private static final String PRICE = "price";
	private static final String IN_STOCK = "in_stock";
	private static final String IS_STD = "is_std";
	private static final String NOTE = "note";

	/**
	 * Key of the array that formatList(JSONObject) expects inside its argument; getJSONArray
	 * throws JSONException when the key is missing.
	 */
	private static final String LIST = "list";

	private int id;// 商品id
	private String name;// 商品名称
	private String img;// 商品图片
	private double price;// 商品价格
	private boolean inStock;// 是否在架
	private boolean isStd;// 是否标准规格

	private String note;// 说明

	/**
	 * hot and isNewAdd are not read by format; they start false and change only through their
	 * setters.
	 */
	private boolean hot = false;// 是否热销
	private boolean isNewAdd = false;// 是否是新添加的

	public GoodItemModel()
	{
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

	public String getImg()
	{
		return img;
	}

	public void setImg(String img)
	{
		this.img = img;
	}

	public double getPrice()
	{
		return price;
	}

	public void setPrice(double price)
	{
		this.price = price;
	}

	public boolean isInStock()
	{
		return inStock;
	}

	public void setInStock(boolean inStock)
	{
		this.inStock = inStock;
	}

	public boolean isStd()
	{
		return isStd;
	}

	public void setStd(boolean isStd)
	{
		this.isStd = isStd;
	}

	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}

	public boolean isHot()
	{
		return hot;
	}

	public void setHot(boolean hot)
	{
		this.hot = hot;
	}

	public boolean isNewAdd()
	{
		return isNewAdd;
	}

	public void setNewAdd(boolean isNewAdd)
	{
		this.isNewAdd = isNewAdd;
	}

	/**
	 * Copies each present, non-null key into a fresh model; missing keys leave id 0, price 0.0,
	 * strings null and inStock and isStd false.
	 */
	private static GoodItemModel format(JSONObject json) throws JSONException
	{
		GoodItemModel info = new GoodItemModel();
		if (!json.isNull(ID))
			info.setId(json.getInt(ID));

		if (!json.isNull(IN_STOCK))
			info.setInStock(json.getBoolean(IN_STOCK));

		if (!json.isNull(IMG))
			info.setImg(json.getString(IMG));

		if (!json.isNull(NOTE))
			info.setNote(json.getString(NOTE));

		if (!json.isNull(NAME))
			info.setName(json.getString(NAME));

		if (!json.isNull(PRICE))
			info.setPrice(json.getDouble(PRICE));

		if (!json.isNull(IS_STD))
			info.setStd(json.getBoolean(IS_STD));

		return info;
	}

	/**
	 * Keeps the array order, so element i of the "list" array becomes item i of the result; an
	 * empty array yields an empty list.
	 */
	public static List<GoodItemModel> formatList(JSONObject json) throws JSONException
	{
		List<GoodItemModel> list = new ArrayList<GoodItemModel>();
		JSONArray array = json.getJSONArray(LIST);
		for (int i = 0; i < array.length(); i++)
		{
			list.add(format(array.getJSONObject(i)));
		}
		return list;
	}

	/**
	 * Same loop as the overload above, for callers that already hold the array itself.
	 */
	public static List<GoodItemModel> formatList(JSONArray array) throws JSONException
	{
		List<GoodItemModel> list = new ArrayList<GoodItemModel>();
		for (int i = 0; i < array.length(); i++)
		{
			list.add(format(array.getJSONObject(i)));
		}
		return list;
	}
}
