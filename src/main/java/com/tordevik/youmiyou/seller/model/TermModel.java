/*
 * Represents one order billing period: id, start and end strings, order count, payment flag and
 * total amount. format fills it from a JSON object using the throwing getters, and getPeriod joins
 * the two date strings for display.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单期数
 */
public class TermModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String ID = "id";
	private static final String START_DATE = "start_date";
	private static final String END_DATE = "end_date";
	private static final String ORDER_COUNT = "order_count";
	private static final String PAYED = "payed";
	private static final String AMOUNT = "amount";

	private int id = 0;
	/**
	 * Empty-string defaults keep getPeriod from printing null, so a term with neither time set
	 * shows as "-".
	 */
	private String startTime = "";
	private String endTime = "";
	private int ordersCount;
	private boolean payed;
	private double totalPrice;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPeriod() {
		return startTime + "-" + endTime;
	}

	public boolean isPayed() {
		return payed;
	}

	public void setPayed(boolean payed) {
		this.payed = payed;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getOrdersCount() {
		return ordersCount;
	}

	public void setOrdersCount(int ordersCount) {
		this.ordersCount = ordersCount;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	/**
	 * Every key is required. A missing key, or a payed value that is neither a boolean nor the
	 * string true or false, throws a JSONException, and no model is returned.
	 */
	public static TermModel format(JSONObject data) throws JSONException {
		TermModel model = new TermModel();
		model.setId(data.getInt(ID));
		model.setStartTime(data.getString(START_DATE));
		model.setEndTime(data.getString(END_DATE));
		model.setOrdersCount(data.getInt(ORDER_COUNT));
		model.setPayed(data.getBoolean(PAYED));
		// The amount key is stored as the total price.
		model.setTotalPrice(data.getDouble(AMOUNT));
		return model;
	}
}
