package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐单
 */
public class BillModel implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private static final String ID = "id";
	private static final String ORDER_ID = "order_id";
	private static final String ORDER_NO = "order_no";
	private static final String BILL_TIME = "bill_time";
	private static final String CATEGORY = "category";
	/**
	 * The key is spelled "user_typ". A payload using any other spelling leaves userType at its
	 * default of 0.
	 */
	private static final String USERTYPE = "user_typ";
	private static final String PRICE_TOTAL = "amount";
	private static final String SUBSIDY = "subsidy";
	private static final String TITLE= "title";
	private static final String IMG= "img";
	private static final String PAY_BY= "pay_by";
	
	/**
	 * These defaults remain when the matching key is absent or null. title and img have no default
	 * and stay null.
	 */
	private int id=0;
	private int orderId=0;		//订单Id
	private String orderNo="";	//订单号
	private String billTime=""; //帐单时间 
	private int category;		//帐单类型
	private int pay_by=0;		//付款方式（0:非在线支付）
	private double priceTotal=0.0D; //合计金额
	private double subsidy=0.0D;	//补贴金额
	private int userType;   //用户类型

	private String title;   //名称
	private String img;     //图标

	public BillModel(){
	}
	/**
	 * 数据转化模型
	 * @param data
	 * @return
	 * @throws JSONException
	 */
	public static BillModel format(JSONObject data) throws JSONException{
		BillModel billModel = new BillModel();
		// The only required key. getInt throws JSONException if "id" is missing, null or not
		// numeric, and the whole bill is lost. Every other field is guarded by isNull.
		billModel.setId(data.getInt(ID));
		if(!data.isNull(ORDER_ID))
			billModel.setOrderId(data.getInt(ORDER_ID));
		if(!data.isNull(ORDER_NO))
			billModel.setOrderNo(data.getString(ORDER_NO));
		if(!data.isNull(BILL_TIME))
			billModel.setBillTime(data.getString(BILL_TIME));
		if(!data.isNull(PAY_BY))
			billModel.setPay_by(data.getInt(PAY_BY));
		if(!data.isNull(CATEGORY))
			billModel.setCategory(data.getInt(CATEGORY));
		if(!data.isNull(USERTYPE))
			billModel.setUserType(data.getInt(USERTYPE));
		// getDouble and getInt still throw for a present, non-null value that cannot be converted,
		// unlike the opt calls in BankInfoModel.
		if(!data.isNull(PRICE_TOTAL))
			billModel.setPriceTotal(data.getDouble(PRICE_TOTAL));
		if(!data.isNull(SUBSIDY))
			billModel.setSubsidy(data.getDouble(SUBSIDY));
		if(!data.isNull(TITLE))
			billModel.setTitle(data.getString(TITLE));
		if(!data.isNull(IMG))
			billModel.setImg(data.getString(IMG));
		
		return billModel;
	}
	/**
	 * Any non-zero pay_by counts as online, negative values included. A missing "pay_by" keeps 0
	 * and so reads as not online.
	 */
	public boolean isPayOnline()
	{
		if(pay_by==0){
			return false;
		}else{
			return true;
		}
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
	 * @return the orderId
	 */
	public int getOrderId() {
		return orderId;
	}



	/**
	 * @param orderId the orderId to set
	 */
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}



	/**
	 * @return the orderNo
	 */
	public String getOrderNo() {
		return orderNo;
	}



	/**
	 * @param orderNo the orderNo to set
	 */
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}



	/**
	 * @return the category
	 */
	public int getCategory() {
		return category;
	}



	/**
	 * @param category the category to set
	 */
	public void setCategory(int category) {
		this.category = category;
	}
	
	
	

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	/**
	 * @return the billTime
	 */
	public String getBillTime() {
		return billTime;
	}



	/**
	 * @param billTime the billTime to set
	 */
	public void setBillTime(String billTime) {
		this.billTime = billTime;
	}
	/**
	 * @return the pay_by
	 */
	public int getPay_by() {
		return pay_by;
	}
	/**
	 * @param pay_by the pay_by to set
	 */
	public void setPay_by(int pay_by) {
		this.pay_by = pay_by;
	}


	/**
	 * @return the priceTotal
	 */
	public double getPriceTotal() {
		return priceTotal;
	}



	/**
	 * @param priceTotal the priceTotal to set
	 */
	public void setPriceTotal(double priceTotal) {
		this.priceTotal = priceTotal;
	}



	/**
	 * @return the subsidy
	 */
	public double getSubsidy() {
		return subsidy;
	}



	/**
	 * @param subsidy the subsidy to set
	 */
	public void setSubsidy(double subsidy) {
		this.subsidy = subsidy;
	}
	
	
	

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the img
	 */
	public String getImg() {
		return img;
	}

	/**
	 * @param img the img to set
	 */
	public void setImg(String img) {
		this.img = img;
	}

	
	
	
}
