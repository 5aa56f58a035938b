/*
 * Holds one account-statement entry parsed from a server JSON response: an id, a total amount, a
 * type code and two nested parts, a recharge-or-withdrawal detail and a bill. formatList walks the
 * "list" array and hands each element to format. format copies the top-level fields and then fills
 * whichever nested sections are present. Every field read is guarded by isNull, so absent or
 * JSON-null keys leave defaults in place. JSON library errors are printed and swallowed, so
 * callers get a list or model back instead of a JSONException.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:账单记录
 */

public class RecordModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;//流水id
    private double amount;//总金额
    private int type;//类型
    /**
     * Pre-built empty instances, so a record whose JSON lacks the recharge, withdrawal or bill
     * sections still returns non-null parts from the getters, unless the full constructor or a
     * setter stores null.
     */
    private RechargeDetailModel rechargeDetailModel = new RechargeDetailModel();
    private BillModel billModel = new BillModel();
    
    
    private static final String ID = "id";
    private static final String ORDER_NO = "order_no";
    private static final String ADDTIME = "add_time";
    private static final String AMOUNT = "amount";
    private static final String NOTE = "note";
    private static final String TITLE = "title";
    private static final String STATUS = "status";
    private static final String STATUSTXT = "status_txt";
    private static final String TYPE = "type";
    
    private static final String BILL = "bill";
    private static final String RECHARGE = "recharge";
    private static final String WITHDRAWALS = "withdrawals";
    
    private static final String ORDER_ID = "order_id";
    private static final String MARK = "mark";
    private static final String SUBSIDY = "subsidy";
    private static final String PAY_BY = "pay_by";
    private static final String IMG = "img";

	public RecordModel() {
		super();
	}
	
	public RecordModel(int id, double amount,
			int type,RechargeDetailModel rechargeDetailModel,BillModel billModel) {
		super();
		this.id = id;
		this.amount = amount;
		this.type = type;
		this.rechargeDetailModel = rechargeDetailModel;
		this.billModel = billModel;
	}
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public RechargeDetailModel getRechargeDetailModel() {
		return rechargeDetailModel;
	}

	public void setRechargeDetailModel(RechargeDetailModel rechargeDetailModel) {
		this.rechargeDetailModel = rechargeDetailModel;
	}

	public BillModel getBillModel() {
		return billModel;
	}

	public void setBillModel(BillModel billModel) {
		this.billModel = billModel;
	}
	
	/**
	 * Returns a new list. If "list" is missing or is not an array, the list stays empty; if an
	 * element is not an object, the items parsed before it are returned.
	 */
	public static List<RecordModel> formatList(JSONObject jsonObject) {
		List<RecordModel> list = new ArrayList<RecordModel>();
		try {
			JSONArray array = jsonObject.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				RecordModel model = format(array.getJSONObject(i));
				list.add(model);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Missing or JSON-null keys keep the defaults (0, 0.0 and the empty parts). optInt gives 0 and
	 * optDouble gives NaN for values that cannot be converted.
	 */
	private static RecordModel format(JSONObject jsonObject) {
		RecordModel model = new RecordModel();
		if (!jsonObject.isNull(ID)) {
			model.setId(jsonObject.optInt(ID));
		}
		
		if (!jsonObject.isNull(AMOUNT)) {
			model.setAmount(jsonObject.optDouble(AMOUNT));
		}
		if (!jsonObject.isNull(TYPE)) {
			model.setType(jsonObject.optInt(TYPE));
		}
		//充值、提现相关 recharge  withdrawals
		if (!jsonObject.isNull(RECHARGE)||!jsonObject.isNull(WITHDRAWALS)) {//有充值或者提现
			try {
				JSONObject childObj;
				if (!jsonObject.isNull(RECHARGE)) {//充值
					childObj = jsonObject.getJSONObject(RECHARGE);
				}else{//提现
					childObj = jsonObject.getJSONObject(WITHDRAWALS);
				}
				RechargeDetailModel rechargeDetailModel = new RechargeDetailModel();
				
				if (!childObj.isNull(ID)) {
					rechargeDetailModel.setId(childObj.optString(ID));
				}
				if (!childObj.isNull(ORDER_NO)) {
					rechargeDetailModel.setOrderNo(childObj.optString(ORDER_NO));
				}
				if (!childObj.isNull(ADDTIME)) {
					rechargeDetailModel.setAddTime(childObj.optString(ADDTIME));
				}
				// The detail amount is taken from the outer record, not from the child object, so
				// it mirrors the record total.
				if (!jsonObject.isNull(AMOUNT)) {
					rechargeDetailModel.setAmount(jsonObject.optDouble(AMOUNT));
				}
				if (!childObj.isNull(NOTE)) {
					rechargeDetailModel.setNote(childObj.optString(NOTE));
				}
				if (!childObj.isNull(TITLE)) {
					rechargeDetailModel.setTitle(childObj.optString(TITLE));
				}
				if (!childObj.isNull(STATUS)) {
					rechargeDetailModel.setStatus(childObj.optString(STATUS));
				}
				if (!childObj.isNull(STATUSTXT)) {
					rechargeDetailModel.setStatusTxt(childObj.optString(STATUSTXT));
				}
				model.setRechargeDetailModel(rechargeDetailModel);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		//账单相关
		if (!jsonObject.isNull(BILL)) {//有账单
			try {
				JSONObject billObj = jsonObject.getJSONObject(BILL);
				BillModel billModel = new BillModel();
				
				if (!billObj.isNull(ID)) {
					billModel.setId(billObj.optInt(ID));
				}
				if (!billObj.isNull(ORDER_ID)) {
					billModel.setOrderId(billObj.optInt(ORDER_ID));
				}
				if (!billObj.isNull(ORDER_NO)) {
					billModel.setOrderNo(billObj.optString(ORDER_NO));
				}
				if (!billObj.isNull(TITLE)) {
					billModel.setTitle(billObj.optString(TITLE));
				}
				if (!billObj.isNull(AMOUNT)) {
					// The bill's amount key is stored in the price total field.
					billModel.setPriceTotal(billObj.optDouble(AMOUNT));
				}
				if (!billObj.isNull(SUBSIDY)) {
					// Subsidy and pay_by are read as integers, so a fractional subsidy such as 2.5
					// becomes 2 through optInt.
					billModel.setSubsidy(billObj.optInt(SUBSIDY));
				}
				if (!billObj.isNull(PAY_BY)) {
					billModel.setPay_by(billObj.optInt(PAY_BY));
				}
				if (!billObj.isNull(IMG)) {
					billModel.setImg(billObj.optString(IMG));
				}
				if (!billObj.isNull(ADDTIME)) {
					billModel.setBillTime(billObj.optString(ADDTIME));
				}
				model.setBillModel(billModel);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	

		return model;
	}
	
	
}
