package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessRecordModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String DATE = "date";
	private static final String COUNT = "count";
	private static final String AMOUNT = "amount";
	private static final String SUBSIDY = "subsidy";

	private String date;
	/**
	 * Kept as text, because format reads "count" with getString rather than as a number.
	 */
	private String count;
	private double amount;
	private double subsidy;

	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @param date
	 *            the date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * @return the amount
	 */
	public double getAmount() {
		return amount;
	}

	/**
	 * @param amount
	 *            the amount to set
	 */
	public void setAmount(double amount) {
		this.amount = amount;
	}

	/**
	 * @return the count
	 */
	public String getCount() {
		return count;
	}

	/**
	 * @param count
	 *            the count to set
	 */
	public void setCount(String count) {
		this.count = count;
	}

	/**
	 * @return the subsidy
	 */
	public double getSubsidy() {
		return subsidy;
	}

	/**
	 * @param subsidy
	 *            the subsidy to set
	 */
	public void setSubsidy(double subsidy) {
		this.subsidy = subsidy;
	}

	/**
	 * Description:json 转 单个model
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	private static BusinessRecordModel format(JSONObject json)
			throws JSONException {
		BusinessRecordModel model = new BusinessRecordModel();

		// amount and subsidy use optDouble, so a non-numeric value becomes NaN instead of
		// throwing. Absent keys leave them at 0.
		if (!json.isNull(AMOUNT)) {
			model.setAmount(json.optDouble(AMOUNT));
		}
		if (!json.isNull(COUNT)) {
			model.setCount(json.getString(COUNT));
		}
		if (!json.isNull(DATE)) {
			model.setDate(json.getString(DATE));
		}
		if (!json.isNull(SUBSIDY)) {
			model.setSubsidy(json.optDouble(SUBSIDY));
		}

		return model;
	}

	/**
	 * Description:json 转 model列表
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static List<BusinessRecordModel> formatList(JSONArray json)
			throws JSONException {
		// Builds one model per array element, in array order, and an empty array gives an empty
		// list. If any element is not an object, getJSONObject throws and no list is returned.
		List<BusinessRecordModel> modelList = new ArrayList<BusinessRecordModel>();
		for (int i = 0; i < json.length(); i++) {
			modelList.add(BusinessRecordModel.format(json.getJSONObject(i)));
		}
		return modelList;
	}

}
