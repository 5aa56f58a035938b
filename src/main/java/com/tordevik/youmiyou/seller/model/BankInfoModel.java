package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Bank card and balance data, filled from a JSON object by format. The string constants below are
 * the JSON keys each field is read from.
 */
public class BankInfoModel implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private static final String ID="id";
	private static final String CARD="bank_card";
	private static final String USERNAME="bank_card_ownername";
	private static final String DEPOSIT="bank_card_bankname";
	private static final String BALANCE="balance";
	private static final String PHONE="phone";
	private static final String SUBBRANCH="bank_card_subbranch";
	private static final String REWARDAMOUNT="regulation_reward";
	private static final String PUNISHMENTAMOUNT="regulation_punish";
	private static final String SERVEDAMOUNT="served_amount";

	private int id;
	private String phone;
	private double balance;
	private String card;
	private String userName;
	private String deposit;
	private String subbranch;
	/**
	 * Has no JSON key. format never sets it, so it is only filled through the eight-argument
	 * constructor or setVerificationCode.
	 */
	private String verificationCode;
	
	private double rewardAmount;//奖励金额
	private double punishmentAmount;//罚款金额
	
	/**
	 * Starts at -1 so a missing or null "served_amount" can be told apart from a served amount of
	 * 0. The other numeric fields start at 0, so for them an absent value and zero look the same.
	 */
	private double servedAmount = -1;

	public BankInfoModel(){}
	
	/**
	 * @param id
	 * @param phone
	 * @param balance
	 * @param card
	 * @param userName
	 * @param deposit
	 * @param subbranch
	 * @param verificationCode
	 */
	public BankInfoModel(int id, String phone, double balance, String card,
			String userName, String deposit, String subbranch, String verificationCode) {
		super();
		this.id = id;
		this.phone = phone;
		this.balance = balance;
		this.card = card;
		this.userName = userName;
		this.deposit = deposit;
		this.subbranch = subbranch;
		this.verificationCode = verificationCode;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the card
	 */
	public String getCard() {
		return card;
	}

	/**
	 * @param card the card to set
	 */
	public void setCard(String card) {
		this.card = card;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the deposit
	 */
	public String getDeposit() {
		return deposit;
	}

	/**
	 * @return the balance
	 */
	public double getBalance() {
		return balance;
	}

	/**
	 * @param balance the balance to set
	 */
	public void setBalance(double balance) {
		this.balance = balance;
	}

	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * @param phone the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * @param deposit the deposit to set
	 */
	public void setDeposit(String deposit) {
		this.deposit = deposit;
	}

	/**
	 * @return the subbranch
	 */
	public String getSubbranch() {
		return subbranch;
	}

	/**
	 * @param subbranch the subbranch to set
	 */
	public void setSubbranch(String subbranch) {
		this.subbranch = subbranch;
	}
	
	public String getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}

	/**
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	/**
	 * @return the rewardAmount
	 */
	public double getRewardAmount() {
		return rewardAmount;
	}

	/**
	 * @param rewardAmount the rewardAmount to set
	 */
	public void setRewardAmount(double rewardAmount) {
		this.rewardAmount = rewardAmount;
	}

	/**
	 * @return the punishmentAmount
	 */
	public double getPunishmentAmount() {
		return punishmentAmount;
	}

	/**
	 * @param punishmentAmount the punishmentAmount to set
	 */
	public void setPunishmentAmount(double punishmentAmount) {
		this.punishmentAmount = punishmentAmount;
	}

	public double getServedAmount() { return servedAmount; }

	public void setServedAmount(double servedAmount) { this.servedAmount = servedAmount; }

	/**
	 * 数据解析
	 * @param jsonObject
	 * @return
	 */
	public static BankInfoModel format(JSONObject jsonObject){
		// Never throws on bad field values. A key that is missing or JSON null leaves the field at
		// its default. A non-numeric value becomes 0 when read by optInt and NaN when read by
		// optDouble. A null jsonObject throws NullPointerException.
		BankInfoModel bankInfo = new BankInfoModel();
		
		// isNull is true both when the key is absent and when it maps to JSON null.
		if(!jsonObject.isNull(ID))
			bankInfo.setId(jsonObject.optInt(ID));
		
		if(!jsonObject.isNull(CARD))
			bankInfo.setCard(jsonObject.optString(CARD));
		
		if(!jsonObject.isNull(PHONE))
			bankInfo.setPhone(jsonObject.optString(PHONE));
		
		if(!jsonObject.isNull(BALANCE))
			bankInfo.setBalance(jsonObject.optDouble(BALANCE));

		if(!jsonObject.isNull(SERVEDAMOUNT))
			bankInfo.setServedAmount(jsonObject.optDouble(SERVEDAMOUNT));

		if(!jsonObject.isNull(USERNAME))
			bankInfo.setUserName(jsonObject.optString(USERNAME));
		
		if(!jsonObject.isNull(DEPOSIT))
			bankInfo.setDeposit(jsonObject.optString(DEPOSIT));
		
		if(!jsonObject.isNull(SUBBRANCH))
			bankInfo.setSubbranch(jsonObject.optString(SUBBRANCH));
		
		if(!jsonObject.isNull(REWARDAMOUNT))
			bankInfo.setRewardAmount(jsonObject.optDouble(REWARDAMOUNT));
		
		if(!jsonObject.isNull(PUNISHMENTAMOUNT))
			bankInfo.setPunishmentAmount(jsonObject.optDouble(PUNISHMENTAMOUNT));
		
		return bankInfo;
	}

}
