/*
 * Holds one record of order losses split by category plus a date, parsed from the "records" array
 * of a JSON response. formatList iterates the array and calls the private format on each element.
 * format only uses opt reads, so it does not throw.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderLoss implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final String OTHERLOSS = "other_loss";
	private static final String FARLOSS = "far_loss";
	private static final String OUTSTOCKLOSS = "out_stock_loss";
	private static final String BUSYLOSS = "busy_loss";
	private static final String DATE = "date";
	private static final String TOTALLOSS = "total_loss";

	private double otherLoss;
	private double farLoss;
	private double outStockLoss;
	private double busyLoss;
	private double totalLoss;
	private String date;

	public OrderLoss() {
	}

	public OrderLoss(double otherLoss, double farLoss, double outStockLoss,
			double busyLoss, double totalLoss, String date) {
		this.otherLoss = otherLoss;
		this.farLoss = farLoss;
		this.outStockLoss = outStockLoss;
		this.busyLoss = busyLoss;
		this.totalLoss = totalLoss;
		this.date = date;
	}

	public double getOtherLoss() {
		return otherLoss;
	}

	public void setOtherLoss(double otherLoss) {
		this.otherLoss = otherLoss;
	}

	public double getFarLoss() {
		return farLoss;
	}

	public void setFarLoss(double farLoss) {
		this.farLoss = farLoss;
	}

	public double getOutStockLoss() {
		return outStockLoss;
	}

	public void setOutStockLoss(double outStockLoss) {
		this.outStockLoss = outStockLoss;
	}

	public double getBusyLoss() {
		return busyLoss;
	}

	public void setBusyLoss(double busyLoss) {
		this.busyLoss = busyLoss;
	}

	public double getTotalLoss() {
		return totalLoss;
	}

	public void setTotalLoss(double totalLoss) {
		this.totalLoss = totalLoss;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * A missing or null "records" key gives an empty list. A JSONException, raised if "records" is
	 * not an array or an element is not an object, is caught, and the records parsed before it are
	 * kept.
	 */
	public final static List<OrderLoss> formatList(JSONObject jsonObject) {
		List<OrderLoss> models = new ArrayList<OrderLoss>();
		try {
			if (!jsonObject.isNull("records")) {
				JSONArray modelArray = jsonObject.getJSONArray("records");
				for (int i = 0; i < modelArray.length(); i++) {
					OrderLoss infoModel = format(modelArray.getJSONObject(i));
					models.add(infoModel);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return models;
	}

	/**
	 * Each key is copied only when present and non-null; otherwise the field stays 0 or null. A
	 * non-numeric value becomes NaN through optDouble.
	 */
	private final static OrderLoss format(JSONObject jsonObject) {
		OrderLoss model = new OrderLoss();
		if (!jsonObject.isNull(OTHERLOSS)) {
			model.setOtherLoss(jsonObject.optDouble(OTHERLOSS));
		}
		if (!jsonObject.isNull(FARLOSS)) {
			model.setFarLoss(jsonObject.optDouble(FARLOSS));
		}
		if (!jsonObject.isNull(OUTSTOCKLOSS)) {
			model.setOutStockLoss(jsonObject.optDouble(OUTSTOCKLOSS));
		}
		if (!jsonObject.isNull(BUSYLOSS)) {
			model.setBusyLoss(jsonObject.optDouble(BUSYLOSS));
		}
		if (!jsonObject.isNull(DATE)) {
			model.setDate(jsonObject.optString(DATE));
		}
		if (!jsonObject.isNull(TOTALLOSS)) {
			// totalLoss is taken as sent and not computed from the four category losses, so it may
			// differ from their sum.
			model.setTotalLoss(jsonObject.optDouble(TOTALLOSS));
		}
		return model;
	}
}
