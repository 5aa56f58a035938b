/*
 * Turns a server JSON object holding a "categories" array into a list of category items, each with
 * its id, name, note, image and two nested lists. formatList walks the array and hands each
 * element to the private format, which copies the plain fields and passes the "sub_categories" and
 * "goods" arrays to the formatList methods of SubCategoryModel and GoodsInfoModel. Fields whose
 * key is absent or JSON null keep their defaults.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类目模型
 */
public class CategoryItemModel implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String NOTE = "note";
	private static final String IMG = "img";
	private static final String CATEGORIES = "categories";
	private static final String SUB_CATEGORIES = "sub_categories";
	private static final String GOODS = "goods";

	private int id;
	private String name;
	private String note;
	private String img;
	/**
	 * Both lists start empty, so a category whose JSON lacks the nested array still returns a
	 * non-null list unless a caller sets null.
	 */
	private List<SubCategoryModel> subCategories = new ArrayList<SubCategoryModel>();
	private List<GoodsInfoModel> goods = new ArrayList<GoodsInfoModel>();

	public CategoryItemModel (){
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

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
	
	
	/**
	 * @return the subCategories
	 */
	public List<SubCategoryModel> getSubCategories() {
		return subCategories;
	}



	/**
	 * @param subCategories the subCategories to set
	 */
	public void setSubCategories(List<SubCategoryModel> subCategories) {
		this.subCategories = subCategories;
	}

	


	/**
	 * @return the goods
	 */
	public List<GoodsInfoModel> getGoods() {
		return goods;
	}

	/**
	 * @param goods the goods to set
	 */
	public void setGoods(List<GoodsInfoModel> goods) {
		this.goods = goods;
	}

	/**
	 * Description:解析 json 对象 为 model
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	private static CategoryItemModel format(JSONObject json)
			throws JSONException {
		CategoryItemModel model = new CategoryItemModel();
		
		if (!json.isNull(ID)) {
			model.setId(json.getInt(ID));
		}
		if (!json.isNull(NAME)) {
			model.setName(json.getString(NAME));
		}
		if (!json.isNull(NOTE)) {
			model.setNote(json.getString(NOTE));
		}
		if (!json.isNull(IMG)) {
			model.setImg(json.getString(IMG));
		}
		
		// If the key is present but its value is not an array, getJSONArray throws and the whole
		// formatList call fails.
		if(!json.isNull(SUB_CATEGORIES))
		{
			model.setSubCategories(SubCategoryModel.formatList(json.getJSONArray(SUB_CATEGORIES)));
		}
		if(!json.isNull(GOODS))
		{
			model.setGoods(GoodsInfoModel.formatList(json.getJSONArray(GOODS)));
		}
		return model;
	}

	/**
	 * Description:将json转为 list
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static List<CategoryItemModel> formatList(JSONObject json)
			throws JSONException {
		List<CategoryItemModel> categoryList = new ArrayList<CategoryItemModel>();
		// A missing "categories" key throws JSONException here rather than giving an empty list;
		// an empty array gives an empty list.
		JSONArray categoryArray = json.getJSONArray( CATEGORIES);
		
		for(int i=0;i<categoryArray.length();i++)
		{
			// Items keep the array's order, and one malformed element aborts the whole list.
			categoryList.add(CategoryItemModel.format(categoryArray.getJSONObject(i)));
		}	
		
		return categoryList;
	}


}
