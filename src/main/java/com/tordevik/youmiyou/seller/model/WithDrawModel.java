/*
 * Holds one withdrawal record, with every value kept as a string, including the amount and the
 * bank card details. format reads each key with optString only when it is present and not JSON
 * null. Absent keys therefore leave the field null, and numeric JSON values arrive as their text,
 * so an amount of 12.5 becomes "12.5". Nothing here throws a JSONException, so a non-null object
 * always yields a model, possibly with all fields null.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * @Description: 提现记录
 */

public class WithDrawModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String addTime;
    private String endTime;
    /**
     * Stored as text, so the caller must parse it before doing any arithmetic on it.
     */
    private String amount;
    private String payBy;
    private String status;
    /**
     * card, cardBankname, cardOwnername and cardSubbranch map to the keys bank_card,
     * bank_card_bankname, bank_card_ownername and bank_card_subbranch.
     */
    private String card;
    private String cardBankname;
    private String cardOwnername;
    private String cardSubbranch;
    
    private static final String ID = "id";
    private static final String ADDTIME = "add_time";
    private static final String ENDTIME = "end_time";
    private static final String AMOUNT = "amount";
    private static final String PAYBY = "pay_by";
    private static final String STATUS = "status";
    private static final String BANKCARD = "bank_card";
    private static final String BANKCARDBANKNAME = "bank_card_bankname";
    private static final String BANKCARDOWNERNAME = "bank_card_ownername";
    private static final String BANKCARDSUBBRANCH = "bank_card_subbranch";


	public WithDrawModel() {
		super();
	}
	
	/**
	 * Arguments are stored in declaration order without any checks, so any of them, including the
	 * card details, may be null.
	 */
	public WithDrawModel(String id, String addTime,
			String endTime, String amount, String payBy, String status, String card,String  cardBankname, String cardOwnername,String cardSubbranch) {
		super();
		this.id = id;
		this.addTime = addTime;
		this.endTime = endTime;
		this.amount = amount;
		this.payBy = payBy;
		this.status = status;
		this.card = card;
		this.cardBankname = cardBankname;
		this.cardOwnername = cardOwnername;
		this.cardSubbranch = cardSubbranch;
	}
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPayBy() {
		return payBy;
	}

	public void setPayBy(String payBy) {
		this.payBy = payBy;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public String getCardBankname() {
		return cardBankname;
	}

	public void setCardBankname(String cardBankname) {
		this.cardBankname = cardBankname;
	}

	public String getCardOwnername() {
		return cardOwnername;
	}

	public void setCardOwnername(String cardOwnername) {
		this.cardOwnername = cardOwnername;
	}

	public String getCardSubbranch() {
		return cardSubbranch;
	}

	public void setCardSubbranch(String cardSubbranch) {
		this.cardSubbranch = cardSubbranch;
	}

	/**
	 * Each guard uses isNull, which is true both for a missing key and for an explicit JSON null;
	 * an empty string in the payload is kept as an empty string, not null.
	 */
	public static WithDrawModel format(JSONObject jsonObject) {
		WithDrawModel model = new WithDrawModel();
		if (!jsonObject.isNull(ID)) {
			model.setId(jsonObject.optString(ID));
		}
		if (!jsonObject.isNull(ADDTIME)) {
			model.setAddTime(jsonObject.optString(ADDTIME));
		}
		
		if (!jsonObject.isNull(ENDTIME)) {
			model.setEndTime(jsonObject.optString(ENDTIME));
		}
		
		if (!jsonObject.isNull(AMOUNT)) {
			model.setAmount(jsonObject.optString(AMOUNT));
		}
		// pay_by and status are kept as raw strings, and this class does not interpret their
		// codes.
		if (!jsonObject.isNull(PAYBY)) {
			model.setPayBy(jsonObject.optString(PAYBY));
		}
		
		if (!jsonObject.isNull(STATUS)) {
			model.setStatus(jsonObject.optString(STATUS));
		}
		// The bank card fields are read independently, so a record may carry some card parts and
		// not others.
		if (!jsonObject.isNull(BANKCARD)) {
			model.setCard(jsonObject.optString(BANKCARD));
		}
		
		if (!jsonObject.isNull(BANKCARDBANKNAME)) {
			model.setCardBankname(jsonObject.optString(BANKCARDBANKNAME));
		}
		
		
		if (!jsonObject.isNull(BANKCARDOWNERNAME)) {
			model.setCardOwnername(jsonObject.optString(BANKCARDOWNERNAME));
		}

		if (!jsonObject.isNull(BANKCARDSUBBRANCH)) {
			model.setCardSubbranch(jsonObject.optString(BANKCARDSUBBRANCH));
		}

		return model;
	}
	
	
	
	
	
}
