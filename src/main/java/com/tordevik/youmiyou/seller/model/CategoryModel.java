/*
 * Parses categories from a JSON reply into Serializable models. fromatList() walks the categories
 * array, and fromat() reads each entry.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 非标品分类, read from the categories array of non-std-goods/categories.
 */
public class CategoryModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String CATEGORIES = "categories";

	private int id;
	private String name;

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

	/**
	 * An absent or null id leaves 0, and an absent or null name leaves null. A non-numeric id
	 * throws JSONException, which fromatList() catches. For example,
	 * [{"id":3,"name":"A"},{"id":null}] gives two models, the second with id 0 and no name.
	 */
	private static CategoryModel fromat(JSONObject jsonObject) throws JSONException {
		CategoryModel model = new CategoryModel();
		if (!jsonObject.isNull(ID)) {
			model.setId(jsonObject.getInt(ID));
		}
		if (!jsonObject.isNull(NAME)) {
			model.setName(jsonObject.getString(NAME));
		}
		return model;
	}

	/**
	 * A missing categories key gives an empty list; an error partway returns what was read.
	 */
	public static List<CategoryModel> fromatList(JSONObject jsonObject) {
		List<CategoryModel> list = new ArrayList<CategoryModel>();
		try {
			if (!jsonObject.isNull(CATEGORIES)) {
				JSONArray jsonArray = jsonObject.getJSONArray(CATEGORIES);
				for (int i = 0; i < jsonArray.length(); i++) {
					list.add(fromat(jsonArray.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
