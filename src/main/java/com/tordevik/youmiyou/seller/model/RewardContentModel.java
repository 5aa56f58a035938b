/*
 * Carries the figures for a finance summary: commission balance, gift-coupon count, a seven-slot
 * distribution of coupon amounts, complaint and rejection counts, and a pending adjustment with
 * its reason. format builds one instance from a JSON object and sets each field only when its key
 * is present and not JSON null. Absent values keep their Java defaults; for the distribution, that
 * default is a zero-filled array of seven. Instances share only the constant key names.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:财务显示内容
 */

public class RewardContentModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;//流水id
    private String note;//备注
    private double rewardMoney;//佣金余额
    private int premiumNum;//获赠券数量
    /**
     * Has seven slots by default. format replaces it with a new seven-slot array whose leading
     * entries come from premium_info, so [3,1] yields [3,1,0,0,0,0,0].
     */
    private int[] premiumInfo = new int[7];//获赠券金额分布
    private int complaintNum;//投诉数量
    private int rejectNum;//拒单数量
    private double rewardToAdjust;//待调整余额
    private String adjustTheReason;//调整原因
    
    private static final String ID = "id";
    private static final String NOTE = "note";
    private static final String REWARDMONEY = "reward_money";
    private static final String PREMIUMNUM = "premium_num";
    private static final String PREMIUMINFO = "premium_info";
    private static final String COMPLAINTNUM = "complaint_num";
    private static final String REJECTNUM = "reject_num";
    /**
     * The payload keys are spelled adjus_reward and adjus_reward_note, and these strings must
     * match the server's keys exactly.
     */
    private static final String REWARDTOADJUST = "adjus_reward";
    private static final String ADJUSTTHEREASON = "adjus_reward_note";

	public RewardContentModel() {
		super();
	}
	
	/**
	 * This constructor leaves the note, the pending adjustment and its reason at their defaults.
	 */
	public RewardContentModel(int id, double rewardMoney,
			int premiumNum, int[] premiumInfo , int complaintNum, int rejectNum) {
		super();
		this.id = id;
		this.rewardMoney = rewardMoney;
		this.premiumNum = premiumNum;
		this.premiumInfo = premiumInfo;
		this.complaintNum = complaintNum;
		this.rejectNum = rejectNum;
	}
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public double getRewardMoney() {
		return rewardMoney;
	}

	public void setRewardMoney(double rewardMoney) {
		this.rewardMoney = rewardMoney;
	}

	public int getPremiumNum() {
		return premiumNum;
	}

	public void setPremiumNum(int premiumNum) {
		this.premiumNum = premiumNum;
	}

	public int[] getPremiumInfo() {
		return premiumInfo;
	}

	public void setPremiumInfo(int[] premiumInfo) {
		this.premiumInfo = premiumInfo;
	}

	public int getComplaintNum() {
		return complaintNum;
	}

	public void setComplaintNum(int complaintNum) {
		this.complaintNum = complaintNum;
	}

	public int getRejectNum() {
		return rejectNum;
	}

	public void setRejectNum(int rejectNum) {
		this.rejectNum = rejectNum;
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
	
	/**
	 * Numeric reads use optDouble and optInt, which yield NaN and 0 respectively for values that
	 * cannot be converted.
	 */
	public static RewardContentModel format(JSONObject jsonObject) {
		RewardContentModel model = new RewardContentModel();
		if (!jsonObject.isNull(ID)) {
			model.setId(jsonObject.optInt(ID));
		}
		if (!jsonObject.isNull(NOTE)) {
			model.setNote(jsonObject.optString(NOTE));
		}
		if (!jsonObject.isNull(REWARDMONEY)) {
			model.setRewardMoney(jsonObject.optDouble(REWARDMONEY));
		}

		if (!jsonObject.isNull(PREMIUMNUM)) {
			model.setPremiumNum(jsonObject.optInt(PREMIUMNUM));
		}
		
		if (!jsonObject.isNull(REWARDTOADJUST)) {
			model.setRewardToAdjust(jsonObject.optDouble(REWARDTOADJUST));
		}
		if (!jsonObject.isNull(ADJUSTTHEREASON)) {
			model.setAdjustTheReason(jsonObject.optString(ADJUSTTHEREASON));
		}

		if (!jsonObject.isNull(PREMIUMNUM)) {
			model.setPremiumNum(jsonObject.optInt(PREMIUMNUM));
		}
		if (!jsonObject.isNull(PREMIUMINFO)) {
			// If premium_info is not an array, the error is printed and the default distribution
			// stays on the model.
			try {
				JSONArray array = jsonObject.getJSONArray(PREMIUMINFO);
				int[] premiumInfo = new int[7];
				if (array!=null) {
					for (int i = 0; i < array.length(); i++) {
						// Elements that are not numbers become 0 through optInt.
						premiumInfo[i] = array.optInt(i);
					}
					model.setPremiumInfo(premiumInfo);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (!jsonObject.isNull(REJECTNUM)) {
			model.setRejectNum(jsonObject.optInt(REJECTNUM));
		}
		if (!jsonObject.isNull(COMPLAINTNUM)) {
			model.setComplaintNum(jsonObject.optInt(COMPLAINTNUM));
		}
		
		return model;
	}
	
	
}
