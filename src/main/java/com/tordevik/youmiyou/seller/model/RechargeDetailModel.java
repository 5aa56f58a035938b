/*
 * Holds one recharge or withdrawal record parsed from JSON, together with payment data the server
 * may attach: a pay order string under alp and a WeChat parameter object under wx. format sets a
 * field only when its key is present and not JSON null, so absent keys leave strings null and
 * amount at 0. formatList maps a JSON array through format, and getOrderStr and getMode hand the
 * payment data to the caller.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值/提现详情
 */
public class RechargeDetailModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final String ID = "id";
	private static final String ORDER_NO = "order_no";
	private static final String ADDTIME = "add_time";
	private static final String ENDTIME = "end_time";
	private static final String AMOUNT = "amount";
	private static final String NOTE = "note";
	private static final String TITLE = "title";
	private static final String STATUS = "status";
	private static final String STATUSTXT = "status_txt";
	private static final String TYPE = "type";
	private static final String TIME = "time";
	private static final String PAYBY = "pay_by";
	private static final String ALP = "alp";
	private static final String WX = "wx";

	private String id;
	private String orderNo;
	private String addTime;
	private String endTime;
	/**
	 * A present amount that cannot be read as a number comes back from optDouble as NaN, not 0.
	 */
	private double amount;
	private String note;
	private String title;
	private String status;
	private String statusTxt;
	private String type;
	private String time;
	private String payBy;
	private String orderStr; // 支付宝订单串
	private WeChatPayParamModel mode; // 微信支付参数

	public RechargeDetailModel() {
	}

	public static RechargeDetailModel format(JSONObject jsonObject) {
		RechargeDetailModel model = new RechargeDetailModel();
		if (!jsonObject.isNull(ID)) {
			model.setId(jsonObject.optString(ID));
		}
		if (!jsonObject.isNull(ORDER_NO)) {
			model.setOrderNo(jsonObject.optString(ORDER_NO));
		}
		if (!jsonObject.isNull(ADDTIME)) {
			model.setAddTime(jsonObject.optString(ADDTIME));
		}
		if (!jsonObject.isNull(ENDTIME)) {
			model.setEndTime(jsonObject.optString(ENDTIME));
		}
		if (!jsonObject.isNull(AMOUNT)) {
			model.setAmount(jsonObject.optDouble(AMOUNT));
		}
		if (!jsonObject.isNull(NOTE)) {
			model.setNote(jsonObject.optString(NOTE));
		}
		if (!jsonObject.isNull(TITLE)) {
			model.setTitle(jsonObject.optString(TITLE));
		}
		if (!jsonObject.isNull(STATUS)) {
			model.setStatus(jsonObject.optString(STATUS));
		}
		if (!jsonObject.isNull(STATUSTXT)) {
			model.setStatusTxt(jsonObject.optString(STATUSTXT));
		}
		if (!jsonObject.isNull(TYPE)) {
			// type, time, payBy, orderStr and mode have no setters, so format assigns these fields
			// directly and they are read-only outside this class.
			model.type = jsonObject.optString(TYPE);
		}
		if (!jsonObject.isNull(TIME)) {
			model.time = jsonObject.optString(TIME);
		}
		if (!jsonObject.isNull(PAYBY)) {
			model.payBy = jsonObject.optString(PAYBY);
		}
		// The isNull guard keeps orderStr null when alp is missing or JSON null, so a null
		// orderStr means no pay string was sent.
		if (!jsonObject.isNull(ALP)) {
			model.orderStr = jsonObject.optString(ALP);
		}
		// Only an object value is parsed; a string or any other kind of value under wx leaves mode
		// null.
		if (jsonObject.optJSONObject(WX) != null) {
			model.mode = WeChatPayParamModel.format(jsonObject.optJSONObject(WX));
		}
		return model;
	}

	/**
	 * An element that is not an object stops the loop; the records before it are kept.
	 */
	public static List<RechargeDetailModel> formatList(JSONArray array) {
		// An empty array gives an empty list; the returned list is never null, even when parsing
		// stops early.
		List<RechargeDetailModel> list = new ArrayList<RechargeDetailModel>();
		try {
			for (int i = 0; i < array.length(); i++) {
				list.add(format(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusTxt() {
		return statusTxt;
	}

	public void setStatusTxt(String statusTxt) {
		this.statusTxt = statusTxt;
	}

	public String getType() {
		return type;
	}

	public String getTime() {
		return time;
	}

	public String getPayBy() {
		return payBy;
	}

	public String getOrderStr() {
		return orderStr;
	}

	public WeChatPayParamModel getMode() {
		return mode;
	}
}
