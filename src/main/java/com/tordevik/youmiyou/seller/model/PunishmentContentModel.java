/*
 * Holds one penalty table: its id, total, reward adjustment with its note, and the list of single
 * penalties. format copies each present, non-null key. It then hands the "rules" array to
 * PunishmentReasonModel.formatList, which builds the per-item entries.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处罚条例   通过获取服务器json构造数据
 */
public class PunishmentContentModel implements Serializable{
	private static final long serialVersionUID = 1L;
	private static final String ID = "id";
	private static final String PUSHTOTAL = "punish_total";
	private static final String REWARDTOADJUST = "adjus_reward";
	private static final String ADJUSTTHEREASON = "adjus_reward_note";
	private static final String RULES = "rules";
	
	/**
	 * -1 marks a table whose JSON had no usable "id". format keeps it when the key is absent or
	 * null.
	 */
	private int id=-1;
	private String pushTotal;
	private double rewardToAdjust;
	private String adjustTheReason;
	/**
	 * Null when "rules" is absent or not an array, and an empty list when it is an empty array.
	 */
	private List<PunishmentReasonModel> reasonModels;
	
	public PunishmentContentModel(){}
	
	/**
	 * 
	 * @param id 处罚表的id
	 * @param pushTotal 处罚总数
	 * @param pushSingleList 单项处罚
	 */
	public PunishmentContentModel(int id, String pushTotal,
			List<PunishmentReasonModel> pushSingleList) {
		
		// This constructor leaves rewardToAdjust at 0.0 and adjustTheReason null. Use their
		// setters to fill them.
		this.id = id;
		this.pushTotal = pushTotal;
		this.reasonModels = pushSingleList;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPushTotal() {
		return pushTotal;
	}
	public void setPushTotal(String pushTotal) {
		this.pushTotal = pushTotal;
	}
	public double getRewardToAdjust() {
		return rewardToAdjust;
	}

	public void setRewardToAdjust(double rewardToAdjust) {
		this.rewardToAdjust = rewardToAdjust;
	}

	public String getAdjustTheReason() {
		return adjustTheReason;
	}

	public void setAdjustTheReason(String adjustTheReason) {
		this.adjustTheReason = adjustTheReason;
	}

	public List<PunishmentReasonModel> getReasonModels() {
		return reasonModels;
	}

	public void setReasonModels(List<PunishmentReasonModel> reasonModels) {
		this.reasonModels = reasonModels;
	}
	/*
	 *处罚条例数据结构
	 */
	public static PunishmentContentModel format(JSONObject jsonObject){
		PunishmentContentModel model=new PunishmentContentModel();
		if (!jsonObject.isNull(ID)) {
			model.setId(jsonObject.optInt(ID));
		}
		if (!jsonObject.isNull(PUSHTOTAL)) {
			model.setPushTotal(jsonObject.optString(PUSHTOTAL));
		}
		if (!jsonObject.isNull(REWARDTOADJUST)) {
			model.setRewardToAdjust(jsonObject.optDouble(REWARDTOADJUST));
		}
		if (!jsonObject.isNull(ADJUSTTHEREASON)) {
			model.setAdjustTheReason(jsonObject.optString(ADJUSTTHEREASON));
		}
		if (!jsonObject.isNull(RULES)) {
			try {
				// getJSONArray throws when "rules" holds something other than an array. The catch
				// then leaves reasonModels unset, while the fields already read are kept.
				JSONArray array = jsonObject.getJSONArray(RULES);
				List<PunishmentReasonModel> models =  PunishmentReasonModel
						.formatList(array);
				model.setReasonModels(models);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return model;
		
	}
	
	
}
