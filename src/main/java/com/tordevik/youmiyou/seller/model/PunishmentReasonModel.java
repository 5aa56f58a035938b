/*
 * Represents one penalty item (rule id, description and amount) and builds lists of them from a
 * JSON array, as PunishmentContentModel does for its "rules" key.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单项的处罚
 */
public class PunishmentReasonModel implements Serializable{
	private static final long serialVersionUID = 1L;
	private static final String RULEID = "ruleid";
	private static final String DESC = "desc";
	private static final String PUNISHMONEY = "punish_money";
	
	private int ruleId;
	private String desc;
	private double punishMoney;
	
	public PunishmentReasonModel(){
		// The explicit zero is the same value a double field already gets by default.
		punishMoney=0;
	}
	
	public PunishmentReasonModel(int ruleId,String desc,double punishMoney){
		this.ruleId = ruleId;
		this.desc = desc;
		this.punishMoney = punishMoney;
		
	}
	
	public int getRuleId() {
		return ruleId;
	}
	public void setRuleId(int ruleId) {
		this.ruleId = ruleId;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public double getPunishMoney() {
		return punishMoney;
	}

	public void setPunishMoney(double punishMoney) {
		this.punishMoney = punishMoney;
	}

	/**
	 * Private, and reached only through formatList. A key that is absent or null leaves ruleId 0,
	 * desc null and punishMoney 0.
	 */
	private static PunishmentReasonModel format(JSONObject jsonObject){
		PunishmentReasonModel model=new PunishmentReasonModel();
		if (!jsonObject.isNull(RULEID)) {
			model.setRuleId(jsonObject.optInt(RULEID));
		}
		if (!jsonObject.isNull(DESC)) {
			model.setDesc(jsonObject.optString(DESC));
		}
		if (!jsonObject.isNull(PUNISHMONEY)) {
			model.setPunishMoney(jsonObject.optDouble(PUNISHMONEY));
		}
		return model;
		
	}
	
	public static List<PunishmentReasonModel> formatList(JSONArray array){
		List<PunishmentReasonModel> models=new ArrayList<PunishmentReasonModel>();
		for(int i=0;i<array.length();i++){
			// The try sits inside the loop, so an element that is not an object is skipped and the
			// rest are still parsed. For [obj, 5, obj] the result holds two models.
			try {
				models.add(format(array.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return models;
		
	}
}
