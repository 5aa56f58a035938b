/*
 * Holds one message or event parsed from a server JSON object. format reads every key with the
 * lenient opt getters, so a missing key leaves an empty string, 0 or false instead of throwing.
 * formatList collects the objects under data.events into a list. The read flag is not among the
 * parsed keys and starts false; it changes only locally through setRead.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A message or promotion event: 0 notice, 1 promotion page, 2 pre-order event.
 */
public class MsgItemModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * JSON key names read by format; each value goes into the field of the same name.
	 */
	private static final String ID = "id";
	private static final String TYPE = "type";
	private static final String URL = "url";
	private static final String TITLE = "title";
	private static final String NOTE = "note";
	private static final String DATE = "date";
	private static final String TIMEOUT = "timeout";
	private static final String ATTEND = "attend";

	private String id;
	private int type;
	private String url;
	private String title;
	private String note;
	private String date;
	private boolean timeout;
	private int attend;
	/**
	 * Local state only: format never sets it, so every parsed model starts unread.
	 */
	private boolean read;

	public static MsgItemModel format(JSONObject jsonObject) {
		MsgItemModel model = new MsgItemModel();
		model.id = jsonObject.optString(ID);
		model.type = jsonObject.optInt(TYPE);
		model.url = jsonObject.optString(URL);
		model.title = jsonObject.optString(TITLE);
		model.note = jsonObject.optString(NOTE);
		model.date = jsonObject.optString(DATE);
		model.timeout = jsonObject.optBoolean(TIMEOUT);
		model.attend = jsonObject.optInt(ATTEND);
		return model;
	}

	/**
	 * The events of an event/list reply (data.events).
	 */
	public static List<MsgItemModel> formatList(JSONObject json) {
		// When data or data.events is absent, the list comes back empty rather than null.
		List<MsgItemModel> list = new ArrayList<MsgItemModel>();
		JSONObject data = json.optJSONObject("data");
		JSONArray events = data == null ? null : data.optJSONArray("events");
		if (events != null) {
			for (int i = 0; i < events.length(); i++) {
				list.add(format(events.optJSONObject(i)));
			}
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getNote() {
		return note;
	}

	public String getDate() {
		return date;
	}

	public boolean isTimeout() {
		return timeout;
	}

	public int getAttend() {
		return attend;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
