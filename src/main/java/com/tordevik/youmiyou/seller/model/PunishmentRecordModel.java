/*
 * Holds one reward-and-penalty record for a time period and builds a list of them from a
 * response's "terms" array. formatList checks for the key, then passes each element to the private
 * format. format copies each present, non-null key through the setters. The total is taken from
 * the server as given, not computed from the reward and penalty.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处罚记录类
 */
public class PunishmentRecordModel implements Serializable{
	private static final long serialVersionUID = 1L;
	private static final String ID = "id";
	private static final String TIMEDURATION = "time_duration";
	private static final String REWARDMONEY = "reward_money";
	private static final String PUNISHMONEY = "punish_money"; //处罚
	private static final String TOTALMONEY = "total_money";
	
	private static final String TERMS="terms";
	
	private int id;
	/**
	 * Filled from the "time_duration" key.
	 */
	private String time;
	private double rewardMoney;
	private double punishmentMoney;
	private double totalMoney;
	
	public PunishmentRecordModel(){}
	
	/**
	 * 
	 * @param id 参与记录的id
	 * @param time 参与的时间段
	 * @param rewardMoney 奖励金额
	 * @param punishmentMoney 扣回的金额
	 * @param totalMoney 总金额
	 */
	public PunishmentRecordModel(int id, String time, double rewardMoney,
								 double punishmentMoney, double totalMoney) {
		
		this.id = id;
		this.time = time;
		this.rewardMoney = rewardMoney;
		this.punishmentMoney = punishmentMoney;
		this.totalMoney = totalMoney;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public double getRewardMoney() {
		return rewardMoney;
	}
	public void setRewardMoney(double rewardMoney) {
		this.rewardMoney = rewardMoney;
	}
	public double getPunishmentMoney() {
		return punishmentMoney;
	}
	public void setPunishmentMoney(double punishmentMoney) {
		this.punishmentMoney = punishmentMoney;
	}
	public double getTotalMoney() {
		return totalMoney;
	}
	public void setTotalMoney(double totalMoney) {
		this.totalMoney = totalMoney;
	}
	
	/**
	 * Returns an empty list when "terms" is absent or null. A JSONException, from a non-array
	 * value or from an element that is not an object, stops the loop but keeps what was parsed, so
	 * elements before the bad one survive.
	 */
	public static List<PunishmentRecordModel> formatList(JSONObject jsonObject){
		List<PunishmentRecordModel> models=new ArrayList<PunishmentRecordModel>();
		try {
			
			if(!jsonObject.isNull(TERMS)){
				JSONArray termObj=jsonObject.getJSONArray(TERMS);
				for(int i=0;i<termObj.length();i++){
					models.add(format(termObj.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return models;
	}
	
	/**
	 * A missing or null key leaves a numeric field at 0.0 and the time string null.
	 */
	private static PunishmentRecordModel format(JSONObject jsonObject){
		PunishmentRecordModel model=new PunishmentRecordModel();
		if (!jsonObject.isNull(ID)) {
			model.setId(jsonObject.optInt(ID));
		}
		if(!jsonObject.isNull(TIMEDURATION)){
			model.setTime(jsonObject.optString(TIMEDURATION));
		}
		if (!jsonObject.isNull(REWARDMONEY)) {
			model.setRewardMoney(jsonObject.optDouble(REWARDMONEY));
		}
		if (!jsonObject.isNull(PUNISHMONEY)) {
			model.setPunishmentMoney(jsonObject.optDouble(PUNISHMONEY));
		}
		if (!jsonObject.isNull(TOTALMONEY)) {
			model.setTotalMoney(jsonObject.optDouble(TOTALMONEY));
		}
		return model;
		
	}
}
