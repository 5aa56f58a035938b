/*
 * Holds one pre-order activity parsed from a server JSON object. The static format reads the
 * top-level scalar keys into the outer object, the "goods" object into a GoodsDetail and the
 * "detail" array into a list of Content entries. Both nested types are inner classes, so format
 * builds each one through a throwaway outer instance. A key that is absent or JSON null leaves its
 * field at the default.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预购活动
 */
public class PreActivitiesModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String ID = "id";
	private static final String TITLE = "title";
	private static final String TIMEOUT = "timeout";
	private static final String ATTEND = "attend";
	private static final String DETAIL = "detail";
	private static final String GOODS="goods";
	private static final String NAME="name";
	private static final String PRICE="price";
	private static final String BASEPRICE="base_price";
	private static final String IMGS="imgs";
	
	/**
	 * VALUE and IMG are read only from entries of the "detail" array. NAME is shared between those
	 * entries and the goods object.
	 */
	private static final String VALUE="value";
	private static final String IMG="img";

	private int id;
	private String title;
	private boolean timeout;
	private int attend;
	/**
	 * Filled from the "detail" array, not from the goods object. It stays null when that key is
	 * absent or when its parsing fails.
	 */
	private List<Content> contents;
	/**
	 * Filled from the "goods" object, despite the field's name. It stays null until format reads a
	 * goods object to the end.
	 */
	private GoodsDetail mDetail;

	/**
	 * Non-static inner class, so every instance keeps a reference to an enclosing
	 * PreActivitiesModel. Serializing it therefore also serializes that enclosing object.
	 */
	public class GoodsDetail implements Serializable{
		private static final long serialVersionUID = 1L;
		
		private String name;
		private double price;
		private double basePrice;
		/**
		 * Starts as an empty list, so a GoodsDetail built by the no-arg constructor and never
		 * given a list returns an empty list rather than null.
		 */
		private List<String> imgs= new ArrayList<String>();
		
		public GoodsDetail(){
			
		}
		
		public GoodsDetail(String name, double price, double basePrice,
				List<String> imgs) {
			super();
			this.name = name;
			this.price = price;
			this.basePrice = basePrice;
			// Stores the caller's list itself. A null argument replaces the empty default.
			this.imgs = imgs;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public double getPrice() {
			return price;
		}
		public void setPrice(double price) {
			this.price = price;
		}
		public double getBasePrice() {
			return basePrice;
		}
		public void setBasePrice(double basePrice) {
			this.basePrice = basePrice;
		}
		public List<String> getImgs() {
			return imgs;
		}
		public void setImgs(List<String> imgs) {
			this.imgs = imgs;
		}
	}

	public PreActivitiesModel() {
	}

	public PreActivitiesModel(int id, String title, boolean timeout,
			int attend, List<Content> content,GoodsDetail mDetail) {
		this.id = id;
		this.title = title;
		this.timeout = timeout;
		this.attend = attend;
		this.contents = content;
		this.mDetail=mDetail;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isTimeout() {
		return timeout;
	}

	public void setTimeout(boolean timeout) {
		this.timeout = timeout;
	}

	public int getAttend() {
		return attend;
	}

	public void setAttend(int attend) {
		this.attend = attend;
	}

	public List<Content> getContent() {
		return contents;
	}

	public void setContent(List<Content> contents) {
		this.contents = contents;
	}
	
	
	public GoodsDetail getmDetail() {
		return mDetail;
	}

	public void setmDetail(GoodsDetail mDetail) {
		this.mDetail = mDetail;
	}

	/**
	 * Same inner-class rule as GoodsDetail: creating one needs an outer instance.
	 */
	public class Content implements Serializable{
		private static final long serialVersionUID = 1L;
		
		private String name;
		private String value;
		private String img;
		
		public Content(){
			
		}
		public Content(String name, String value, String img) {
			super();
			this.name = name;
			this.value = value;
			this.img = img;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		public String getImg() {
			return img;
		}
		public void setImg(String img) {
			this.img = img;
		}
	}

	/**
	 * Every field is optional, because isNull is true for a missing key as well as for an explicit
	 * JSON null; either case skips the setter. Only the goods and detail sections can throw, and
	 * each catches its own JSONException, so a bad section does not stop the other one.
	 */
	public static PreActivitiesModel format(JSONObject jsonObject) {
		PreActivitiesModel model = new PreActivitiesModel();
		if (!jsonObject.isNull(ID)) {
			model.setId(jsonObject.optInt(ID));
		}
		if (!jsonObject.isNull(TITLE)) {
			model.setTitle(jsonObject.optString(TITLE));
		}
		if (!jsonObject.isNull(TIMEOUT)) {
			model.setTimeout(jsonObject.optBoolean(TIMEOUT));
		}
		if (!jsonObject.isNull(ATTEND)) {
			model.setAttend(jsonObject.optInt(ATTEND));
		}
		if (!jsonObject.isNull(GOODS)) {
			try {
				JSONObject goodsObj = jsonObject.getJSONObject(GOODS);
				// format is static and has no enclosing instance, so a fresh PreActivitiesModel is
				// created only to host the inner object. That instance is not the model being
				// returned.
				GoodsDetail detail=(new PreActivitiesModel()).new GoodsDetail();
				if(!goodsObj.isNull(NAME))
					detail.setName(goodsObj.optString(NAME));
				if(!goodsObj.isNull(PRICE))
					detail.setPrice(goodsObj.optDouble(PRICE));
				if(!goodsObj.isNull(BASEPRICE))
					detail.setBasePrice(goodsObj.optDouble(BASEPRICE));
				if(!goodsObj.isNull(IMGS)){
					JSONArray array=goodsObj.getJSONArray(IMGS);
					List<String> imgs=new ArrayList<String>();
					for(int i=0;i<array.length();i++){
						String img=array.getString(i);
						imgs.add(img);
					}
					detail.setImgs(imgs);
				}
				
				// Attached only after every goods key has been read. Any exception above jumps
				// past this line, so the whole goods detail is dropped rather than left
				// half-filled.
				model.setmDetail(detail);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		if(!jsonObject.isNull(DETAIL)){
			try {
				JSONArray detailArray=jsonObject.getJSONArray(DETAIL);
				List<Content> list=new ArrayList<PreActivitiesModel.Content>();
				for(int i=0;i<detailArray.length();i++){
					Content content=(new PreActivitiesModel()).new Content();
					// getJSONObject throws for an element that is not an object. Because
					// setContent runs after the loop, one such element leaves contents null
					// instead of holding a partial list.
					JSONObject contentObj=detailArray.getJSONObject(i);
					
					if (!contentObj.isNull(NAME)) {
						content.setName(contentObj.optString(NAME));
					}
					if (!contentObj.isNull(VALUE)) {
						content.setValue(contentObj.optString(VALUE));
					}
					if (!contentObj.isNull(IMG)) {
						content.setImg(contentObj.optString(IMG));
					}
					// An entry with none of the three keys is still added, with all its fields
					// null.
					list.add(content);
				}
				model.setContent(list);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		return model;
	}
	
}
