/*
 * Holds a sub-category's id and name parsed from JSON. Since format is private, formatList is the
 * only entry point: it maps each array element through format. A non-object element or a
 * non-numeric id throws JSONException out of formatList, so no partial list is returned. Missing
 * or null keys leave id at 0 and name null.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 子类目模型
 */
public class SubCategoryModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String ID = "id";
	private static final String NAME = "name";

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

	private static SubCategoryModel format(JSONObject json) throws JSONException {
		SubCategoryModel model = new SubCategoryModel();
		if (!json.isNull(ID)) {
			model.setId(json.getInt(ID));
		}
		if (!json.isNull(NAME)) {
			model.setName(json.getString(NAME));
		}
		return model;
	}

	public static List<SubCategoryModel> formatList(JSONArray array) throws JSONException {
		List<SubCategoryModel> list = new ArrayList<SubCategoryModel>();
		for (int i = 0; i < array.length(); i++) {
			list.add(format(array.getJSONObject(i)));
		}
		return list;
	}
}
