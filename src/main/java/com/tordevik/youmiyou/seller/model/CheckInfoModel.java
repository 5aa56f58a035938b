/*
 * Holds a review result parsed from JSON: a status, a rejection reason, a goods count with its
 * minimum, and a flag. format reads each key only when it is present and not JSON null, so absent
 * keys leave the defaults and never cause a throw.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * @Description: 审核信息
 */
public class CheckInfoModel implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private static final String STATUS="status";
	private static final String REJECTREASON="reject_reason";
	private static final String GOODSCOUNT="goods_count";
	private static final String MINGOODSCOUNT="min_goods_count";
	private static final String FLAG="flag";
	

	/**
	 * -1 is the value left when the JSON has no status, which keeps it apart from any value the
	 * server sends, including 0.
	 */
	private int status=-1;
	private String rejectReason;
	private int  goodsCount;
	private int minGoodsCount;
	private boolean flag;
	
	public CheckInfoModel(){}
	
	/**
	 * @param status
	 * @param rejectReason
	 * @param goodsCount
	 * @param minGoodsCount
	 * @param flag
	 */
	public CheckInfoModel(int status, String rejectReason, int goodsCount,int minGoodsCount,
			boolean flag) {
		super();
		this.status = status;
		this.rejectReason = rejectReason;
		this.goodsCount=goodsCount;
		this.minGoodsCount=minGoodsCount;
		this.flag = flag;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the rejectReason
	 */
	public String getRejectReason() {
		return rejectReason;
	}

	/**
	 * @param rejectReason the rejectReason to set
	 */
	public void setRejectReason(String rejectReason) {
		this.rejectReason = rejectReason;
	}
	

	
	public int getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}

	public int getMinGoodsCount() {
		return minGoodsCount;
	}

	public void setMinGoodsCount(int minGoodsCount) {
		this.minGoodsCount = minGoodsCount;
	}

	/**
	 * @return the flag
	 */
	public boolean isFlag() {
		return flag;
	}

	/**
	 * @param flag the flag to set
	 */
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * 数据解析
	 * @param jsonObject
	 * @return
	 */
	public static CheckInfoModel format(JSONObject jsonObject){
		CheckInfoModel checkInfo = new CheckInfoModel();
		
		// optInt falls back to 0 when the value exists but is not a number, so a non-numeric
		// status replaces the -1 default with 0.
		if(!jsonObject.isNull(STATUS))
			checkInfo.setStatus(jsonObject.optInt(STATUS));
		
		if(!jsonObject.isNull(REJECTREASON))
			checkInfo.setRejectReason(jsonObject.optString(REJECTREASON));
		
		// goodsCount and minGoodsCount are stored as sent; nothing here compares them.
		if(!jsonObject.isNull(GOODSCOUNT))
			checkInfo.setGoodsCount(jsonObject.optInt(GOODSCOUNT));
		
		if(!jsonObject.isNull(MINGOODSCOUNT))
			checkInfo.setMinGoodsCount(jsonObject.optInt(MINGOODSCOUNT));
		
		// optBoolean gives false for a value that is neither a boolean nor the string "true" or
		// "false".
		if(!jsonObject.isNull(FLAG))
			checkInfo.setFlag(jsonObject.optBoolean(FLAG));
		
		return checkInfo;
	}

}
