/*
 * Turns the server's "stats" string array into three flags, one per recognised tab name. Strings
 * it does not recognise are ignored, and any flag whose name is absent stays false.
 */
package com.tordevik.youmiyou.seller.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderTabStatsModel {
	
	private static final String STATS = "stats";
	private boolean newStatus=false;
	private boolean CancelledStatus=false;
	private boolean ReceivedStatus=false;


	/**
	 * A missing "stats" key throws JSONException. Matching is exact and case-sensitive: "news",
	 * "cancelled" and "deal" set the new, cancelled and received flags, and a repeated entry just
	 * sets the same flag again.
	 */
	public static OrderTabStatsModel format(JSONObject data) throws JSONException{
		OrderTabStatsModel model=new OrderTabStatsModel();
		
		JSONArray stats=data.getJSONArray(STATS);
		for(int i=0;i<stats.length();i++){
			String status=stats.getString(i);
			if(status.equals("news")){
				model.setNewStatus(true);
			}else if(status.equals("cancelled")){
				model.setCancelledStatus(true);
			}else if(status.equals("deal")){
				model.setReceivedStatus(true);
			}
		}

		return model;
	}

	public boolean isNewStatus() {
		return newStatus;
	}

	public void setNewStatus(boolean newStatus) {
		this.newStatus = newStatus;
	}

	public boolean isCancelledStatus() {
		return CancelledStatus;
	}

	public void setCancelledStatus(boolean cancelledStatus) {
		CancelledStatus = cancelledStatus;
	}

	public boolean isReceivedStatus() {
		return ReceivedStatus;
	}

	public void setReceivedStatus(boolean receivedStatus) {
		ReceivedStatus = receivedStatus;
	}

	
	
}
