/*
 * Maps named units, each an id and a name, from JSON into lists. A private per-item parser is
 * shared by three list builders. One builder takes a bare array and lets JSONException escape,
 * while the weight and model variants pull a named array out of an object and swallow errors.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private static final String ID = "id";
	private static final String NAME = "name";
	public UnitModel() {
	}
	public UnitModel(int id, String name) {
		super();
		this.id = id;
		this.name = name;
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
	
	//格式化单位
	
	private static UnitModel fromat(JSONObject jsonObject) {
		// getInt and getString throw on unconvertible values; the exception is printed and the
		// model is returned with whatever was set before it. For example, a bad id leaves the id
		// at 0 and the name null.
		UnitModel categoryModel = new UnitModel();
		try {
			if (!jsonObject.isNull(ID)) {
				categoryModel.setId(jsonObject.getInt(ID));
			}
			if (!jsonObject.isNull(NAME)) {
				categoryModel.setName(jsonObject.getString(NAME));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return categoryModel;
	}
	public static List<UnitModel> formatList(JSONArray array) throws JSONException {
		List<UnitModel> list = new ArrayList<UnitModel>();
		// An element that is not an object throws here, and the whole list is discarded.
		for (int i = 0; i < array.length(); i++) {
			list.add(fromat(array.getJSONObject(i)));
		}
		return list;
	}
	
	//	格式化重量单位
	private static final String WEIGHTS_UNIT = "weight_units";
	
	public static List<UnitModel> fromatWeightList(JSONObject jsonObject) {
		List<UnitModel> list = new ArrayList<UnitModel>();
		try {
			// A missing or null weight_units key gives an empty list, and a bad element part way
			// through returns the units parsed so far.
			if (!jsonObject.isNull(WEIGHTS_UNIT)) {
				JSONArray jsonArray = jsonObject.getJSONArray(WEIGHTS_UNIT);
				for (int i = 0; i < jsonArray.length(); i++) {
					UnitModel categoryModel = fromat(jsonArray.getJSONObject(i));
					list.add(categoryModel);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	//格式化型号单位
	private static final String MODEL_UNITS = "model_units";
	
	public static List<UnitModel> fromatModelList(JSONObject jsonObject) {
		List<UnitModel> list = new ArrayList<UnitModel>();
		try {
			// Follows the same rules as the weight list, but reads the model_units key.
			if (!jsonObject.isNull(MODEL_UNITS)) {
				JSONArray jsonArray = jsonObject.getJSONArray(MODEL_UNITS);
				for (int i = 0; i < jsonArray.length(); i++) {
					UnitModel categoryModel = fromat(jsonArray.getJSONObject(i));
					list.add(categoryModel);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
