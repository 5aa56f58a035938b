/*
 * Holds one pre-order record as read from the server and turns a response's "list" array into such
 * records. formatList walks the array and hands each element to the private format. format copies
 * each present, non-null key into a fresh model through its setters. A missing key leaves an int
 * field at 0 and a string field null.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreOrderModel implements Serializable{
	private static final long serialVersionUID = 1L;
	private static final String ID = "id";
	private static final String ADDTIME = "add_time";
	private static final String PHONE = "phone";
	private static final String BUYERNAME = "buyer_name";
	private static final String ADDRESS = "address";
	private static final String GOODSCOUNT = "goods_count";
	private static final String STATUS = "status";
	private static final String SUPPLYSTATUS = "supply_status";
	
	private int id;
	private String addTime;
	private String phone;
	private String buyerName;
	private String address;
	private int goodsCount;
	private int status;
	private int supplyStatus;
	
	public PreOrderModel(){}
	
	/**
	 * The parameter order is id, addTime, buyerName, address, phone, then the three ints, which
	 * differs from the field order: here phone comes after address. Callers passing strings by
	 * position must follow this order.
	 */
	public PreOrderModel(int id, String addTime,String buyerName, String address,
			String phone, int goodsCount, int status,int supplyStatus) {
		this.id = id;
		this.addTime = addTime;
		this.buyerName = buyerName;
		this.address = address;
		this.phone = phone;
		this.goodsCount = goodsCount;
		this.status = status;
		this.supplyStatus=supplyStatus;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getAddTime() {
		return addTime;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	public String getBuyerName() {
		return buyerName;
	}
	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public int getGoodsCount() {
		return goodsCount;
	}
	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getSupplyStatus() {
		return supplyStatus;
	}
	public void setSupplyStatus(int supplyStatus) {
		this.supplyStatus = supplyStatus;
	}
	
	/**
	 * Private, so only formatList builds instances from JSON. isNull rules out a missing or null
	 * key before each opt call, but a present key with a non-numeric value still gives 0 from
	 * optInt.
	 */
	private static PreOrderModel format(JSONObject jsonObject){
		PreOrderModel model = new PreOrderModel();
		if (!jsonObject.isNull(ID)) {
			model.setId(jsonObject.optInt(ID));
		}
		if (!jsonObject.isNull(ADDTIME)) {
			model.setAddTime(jsonObject.optString(ADDTIME));
		}
		if (!jsonObject.isNull(PHONE)) {
			model.setPhone(jsonObject.optString(PHONE));
		}
		if (!jsonObject.isNull(BUYERNAME)) {
			model.setBuyerName(jsonObject.optString(BUYERNAME));
		}
		if (!jsonObject.isNull(ADDRESS)) {
			model.setAddress(jsonObject.optString(ADDRESS));
		}
		if (!jsonObject.isNull(GOODSCOUNT)) {
			model.setGoodsCount(jsonObject.optInt(GOODSCOUNT));
		}
		if (!jsonObject.isNull(STATUS)) {
			model.setStatus(jsonObject.optInt(STATUS));
		}
		if (!jsonObject.isNull(SUPPLYSTATUS)) {
			model.setSupplyStatus(jsonObject.optInt(SUPPLYSTATUS));
		}
		return model;
	}
	
	/**
	 * Returns an empty list if "list" is missing or not an array. If an element is not an object,
	 * the catch ends the loop but keeps the records already added. For example, when element 2
	 * fails, the result holds elements 0 and 1.
	 */
	public static List<PreOrderModel> formatList(JSONObject jsonObject){
		List<PreOrderModel> list=new ArrayList<PreOrderModel>();
		try {
			JSONArray jsonArray=jsonObject.getJSONArray("list");
			for(int i=0;i<jsonArray.length();i++){
				PreOrderModel orderModel=format(jsonArray.getJSONObject(i));
				list.add(orderModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
