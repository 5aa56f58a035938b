/*
 * Parses a socket push message into a flat model: message id, type code, user id, the related
 * order id, and the alert text nested under aps. format uses the throwing getters, so any missing
 * or mistyped key aborts parsing with a JSONException, and no partial model reaches the caller.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Socket消息内容
 */
public class SocketDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String ID = "id";
	private static final String TYPE = "type";
	private static final String UID = "uid";
	private static final String RELATED = "related";
	private static final String APS = "aps";
	private static final String ALERT = "alert";

	private int id;
	private int type;
	private int uid;
	private int orderId;
	private String alsert;

	public static SocketDataModel format(JSONObject data) throws JSONException {
		SocketDataModel model = new SocketDataModel();
		model.setId(data.getInt(ID));
		model.setType(data.getInt(TYPE));
		model.setUid(data.getInt(UID));
		// The payload key related is stored as the order id. The alert is read from the nested aps
		// value, which must itself be an object.
		model.setOrderId(data.getInt(RELATED));
		model.setAlsert(data.getJSONObject(APS).getString(ALERT));
		return model;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getAlsert() {
		return alsert;
	}

	public void setAlsert(String alsert) {
		this.alsert = alsert;
	}

}
