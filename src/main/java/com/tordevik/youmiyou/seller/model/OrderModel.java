/*
 * Holds one seller order parsed from a server JSON object, along with a few values worked out from
 * it for display. formatList walks a JSON array and hands each element to format. format reads
 * required keys with getX calls, which throw JSONException when the key is absent; it reads
 * optional keys only after an isNull check, so a missing or JSON-null value leaves the field at
 * its default. Nested coupons, products, dealer, delivery and punishment entries are built by
 * those models' own parsers. getRealTotalPrice, getImg and getTitle then read the parsed price
 * fields and product list.
 */
package com.tordevik.youmiyou.seller.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderModel implements Serializable {
	private static final long serialVersionUID = 1L;
    /**
     * Key strings that format reads from the order JSON; each value must match the server payload
     * exactly, spelling included, or the field is treated as missing.
     */
    private static final String ID ="id";
    private static final String DEALER ="dealer";
    private static final String NUMBER ="number";
    private static final String PAYBY ="pay_by";
    private static final String PHONE ="phone";
	private static final String ADDRESS ="address";
	private static final String REJECTREASON ="reject_reason";
	private static final String ADDTIME ="add_time";
	private static final String DELIVERTIME ="deliver_time";
	private static final String PRICETOTAL ="price_total";
	private static final String COUPONTOTAL ="coupon_total";
	private static final String COUPONS ="coupons";
	private static final String PRODUCTS ="products";
	private static final String STATUS ="status";
	private static final String CANCELTIME ="cancel_time";
	private static final String REJECTTIME ="reject_time";
	private static final String NAME ="buyer_name";
	private static final String DELIVERY ="third_delivery";
	private static final String SHOWTHIRDDELIVERY ="show_third_delivery";
	private static final String CONSUMERFEE ="delivery_fee";
	private static final String BUYER_NOTE ="buyer_note";
	private static final String PAIDAMOUNT ="paid_amount";
	private static final String TOTAL ="total";
	private static final String DEALTIME ="deal_time";
	private static final String PRINTIMG ="printimg";
	private static final String DADASTATUS ="data_status";
	private static final String THIRDPARTY ="is_third_delivery";
	private static final String ISNEWS ="is_news";
	private static final String ISPREORDER ="is_preorder";
	private static final String CATEGORY = "category";
	private static final String SUBSIDY = "subsidy";
	private static final String SUPPLYSTATUS = "supply_status";
	private static final String SUPPLYRECEIVEDTIME = "supply_received_time";
	private static final String NEEDRECEIVECODE = "need_receive_code";
	private static final String ISVIP = "is_vip";
	private static final String COMMENTRATING = "comment_rating";
	private static final String COMMENTNOTE = "comment_note";
	private static final String DEALERNOTE = "dealer_note";
	private static final String USERTYPE = "user_typ";
	/**
	 * COUNTDOWN and ESTIMATEDNOTE are public, unlike the other keys, so code outside this class
	 * can refer to these key names.
	 */
	public static final String COUNTDOWN = "countdown";
	private static final String SERVEDTIME = "served_time";
	public static final String ESTIMATEDNOTE = "estimated_note";
	private static final String PUNISHMENT = "punish";
	private static final String TODAYLOSSTOTAL = "today_loss_total";
	private int id;
	private String number;
	private int supplyStatus;
	/**
	 * Filled from the show_third_delivery key, while isThirdDelivery below comes from
	 * is_third_delivery; it stays false when that key is null or absent.
	 */
	private boolean isDelivery=false;
	private double deliveryFee;
	private boolean isThirdDelivery;
	private int pay_by;
	private String phone;
	private String address;
	private String name;
	private String reject_reason;
	private long add_time;
	private long deliver_time;
	private double coupon_total;
	private int dadaStatus;
	private String buyer_note=null;
	private double subsidy;
	private String printImg;
	/**
	 * Both stay 0 when paid_amount or total is null or absent, because format only sets them when
	 * the value is present.
	 */
	private double paidAmount=0;
	private double total=0;
	private int userType;
	/**
	 * Transient, so Java serialization does not write it; a deserialized copy has it null until a
	 * caller sets it again.
	 */
	private transient Bitmap pringBitmap;
	/**
	 * Boxed Boolean, but format always fills it from the required is_news key, so a parsed model
	 * never holds null here.
	 */
	private Boolean is_news;
    private boolean isPreorder;
    private DealerInfo dealerInfo;
    private int category;
	private String dealerNote;
	private long countdown;
	private long servedTime;
	private String estimatedNote;
	private double price_total;
	private double todayLossTotal;
	/**
	 * Both lists start empty, so getImg and getTitle work even when format finds empty coupons or
	 * products arrays and keeps these defaults.
	 */
	private ArrayList<CouponModel> coupons = new ArrayList<CouponModel>();
	private ArrayList<ProductModel> products = new ArrayList<ProductModel>();
	private DeliveryModel deliveryModel;
	private long deal_time;
	private int status;
	private long cancel_time;
	private long reject_time;
    private boolean isVip;
    private String supplyReceivedTime;
	/**
	 * Stays null unless the punish key holds a non-null array.
	 */
	private List<PunishmentReasonModel> reasonModels;
	private int commentRating;
	private String comment;
	private boolean needReceiveCode;

    /**
     * Raw values of the status field as the server sends them; compare getStatus() against these
     * constants.
     */
    public class Status{
		public static final int NEW =40;
		public static final int DELIVERIES =100;
		public static final int DEALER_REFUSE =20;
		public static final int CANCLE =10;
		public static final int DELIVERY =110;
		public static final int FINSH =120;
		public static final int PAYING =60;
		public static final int PAYFINSH =80;
	}
	/**
	 * Values for the dadaStatus field. When data_status is null or absent the field keeps its int
	 * default 0, which equals CANCLE_TASK, not CREATE_TASK (-1).
	 */
	public class DadaStatus{
		public static final int CREATE_TASK =-1;
		public static final int CANCLE_TASK =0;
		public static final int NOREAD_TASK =10;
		public static final int NEW_TASK =20;
		public static final int RUNNING_TASK =30;
		public static final int FINISH_TASK =40;

	}
    public String getBuyer_note() {
        return buyer_note;
    }
    public void setBuyer_note(String buyer_note) {
        this.buyer_note = buyer_note;
    }
    public boolean isNeedReceiveCode() {
        return needReceiveCode;
    }
    public void setNeedReceiveCode(boolean needReceiveCode) {
        this.needReceiveCode = needReceiveCode;
    }
    public Boolean getIs_news() {
        return is_news;
    }
    public void setIs_news(Boolean is_new) {
        this.is_news = is_new;
    }
    public boolean isDelivery() {
		return isDelivery;
	}
    public void setDelivery(boolean isDelivery) {
		this.isDelivery = isDelivery;
	}
    public String getName() {
		return name;
	}
    public void setName(String name) {
		this.name = name;
	}
    public DealerInfo getDealerInfo() {
        return dealerInfo;
    }
    public void setDealerInfo(DealerInfo dealerInfo) {
        this.dealerInfo = dealerInfo;
    }
    public int getCategory() {
        return category;
    }
    public void setCategory(int category) {
        this.category = category;
    }
    public int getCommentRating() {
        return commentRating;
    }
    public void setCommentRating(int commentRating) {
        this.commentRating = commentRating;
    }
    public String getComment() {
        return comment;
    }
    public void setComment(String comment) {
        this.comment = comment;
    }
    public double getTotal() {
		return total;
	}
    public void setTotal(double total) {
		this.total = total;
	}
    public double getPaidAmount() {
		return paidAmount;
	}
    public void setPaidAmount(double paidAmount) {
		this.paidAmount = paidAmount;
	}
    public String getPrintImg() {
		return printImg;
	}
    public void setPrintImg(String printImg) {
		this.printImg = printImg;
	}
    public Bitmap getPringBitmap() {
		return pringBitmap;
	}
    public void setPringBitmap(Bitmap pringBitmap) {
		this.pringBitmap = pringBitmap;
	}
    public int getDadaStatus() {
		return dadaStatus;
	}
    public void setDadaStatus(int dadaStatus) {
		this.dadaStatus = dadaStatus;
	}
    public double getDeliveryFee() {
		return deliveryFee;
	}
    public void setDeliveryFee(double deliveryFee) {
		this.deliveryFee = deliveryFee;
	}
    public boolean isThirdDelivery() {
		return isThirdDelivery;
	}
    public void setThirdDelivery(boolean isThirdDelivery) {
		this.isThirdDelivery = isThirdDelivery;
	}
    public double getSubsidy() {
		return subsidy;
	}
    public void setSubsidy(double subsidy) {
		this.subsidy = subsidy;
	}
    public boolean isPreorder() {
        return isPreorder;
    }
    public void setPreorder(boolean isPreorder) {
        this.isPreorder = isPreorder;
    }
    public int getSupplyStatus() {
        return supplyStatus;
    }
    public void setSupplyStatus(int supplyStatus) {
        this.supplyStatus = supplyStatus;
    }
    public String getSupplyReceivedTime() {
        return supplyReceivedTime;
    }
    public void setSupplyReceivedTime(String supplyReceivedTime) {
        this.supplyReceivedTime = supplyReceivedTime;
    }
    public boolean isVip() {
        return isVip;
    }
    public void setVip(boolean isVip) {
        this.isVip = isVip;
    }
    public List<PunishmentReasonModel> getReasonModels() {
        return reasonModels;
    }
    public void setReasonModels(List<PunishmentReasonModel> reasonModels) {
        this.reasonModels = reasonModels;
    }
    public String getDealerNote() {
        return dealerNote;
    }
    public void setDealerNote(String dealerNote) {
        this.dealerNote = dealerNote;
    }
    public long getCountdown() {
        return countdown;
    }
    public void setCountdown(long countdown) {
        this.countdown = countdown;
    }
    public int getUserType() {
        return userType;
    }
    public void setUserType(int userType) {
        this.userType = userType;
    }
    public String getEstimatedNote() {
        return estimatedNote;
    }
    public void setEstimatedNote(String estimatedNote) {
        this.estimatedNote = estimatedNote;
    }
    public long getServedTime() {
        return servedTime;
    }
    public void setServedTime(long servedTime) {
        this.servedTime = servedTime;
    }
    public double getTodayLossTotal() {
        return todayLossTotal;
    }
    public void setTodayLossTotal(double todayLossTotal) {
        this.todayLossTotal = todayLossTotal;
    }
    /**
     * Each element goes through format. An element that throws JSONException is printed and
     * skipped, so the result can be shorter than the array. An empty array gives an empty list.
     */
    public static List<OrderModel> formatList(JSONArray array){
		List<OrderModel> list = new ArrayList<OrderModel>();
		for(int i = 0; i < array.length(); i++){
				try {
					list.add(format(array.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		return list;
	}
	/**
	 * Required keys: id, number, pay_by, status, buyer_name, phone, address, reject_reason,
	 * add_time, deliver_time, price_total, coupon_total, coupons, products and is_news. If any one
	 * is missing or has the wrong type, the whole order fails with JSONException. isNull is true
	 * both for an absent key and for JSON null.
	 */
	public static OrderModel format(JSONObject data) throws JSONException{
		OrderModel model=new OrderModel();
		model.setId(data.getInt(ID));
		// optBoolean and the other optX reads fall back to false or 0 when the value cannot be
		// converted, instead of throwing. user_typ and data_status use getInt, so a non-numeric
		// value for them aborts the parse.
		if(!data.isNull(ISVIP)){
            model.setVip(data.optBoolean(ISVIP));
        }
		model.setNumber(data.getString(NUMBER));
		model.setPay_by(data.getInt(PAYBY));
		model.setStatus(data.getInt(STATUS));
		if(!data.isNull(USERTYPE)){
        model.setUserType(data.getInt(USERTYPE));
		}
		if(!data.isNull(ISPREORDER)){
		model.setPreorder(data.optBoolean(ISPREORDER));}
		if(!data.isNull(NEEDRECEIVECODE)){
		model.setNeedReceiveCode(data.optBoolean(NEEDRECEIVECODE));}
		if(!data.isNull(SUPPLYSTATUS)){
		model.setSupplyStatus(data.optInt(SUPPLYSTATUS));}
		if(!data.isNull(CATEGORY)){
      	model.setCategory(data.optInt(CATEGORY));}
      	if(!data.isNull(COMMENTRATING)){
		model.setCommentRating(data.optInt(COMMENTRATING));}
		if(!data.isNull(COMMENTNOTE)){
		model.setComment(data.optString(COMMENTNOTE));}
		if(!data.isNull(COUNTDOWN)){
		model.setCountdown(data.optLong(COUNTDOWN));}
		if(!data.isNull(ESTIMATEDNOTE)){
		model.setEstimatedNote(data.optString(ESTIMATEDNOTE));}
		if(!data.isNull(SUPPLYRECEIVEDTIME)){
		model.setSupplyReceivedTime(data.optString(SUPPLYRECEIVEDTIME));}
		if(!data.isNull(DEALERNOTE)){
        model.setDealerNote(data.optString(DEALERNOTE));}
        if(!data.isNull(SERVEDTIME)){
		model.setServedTime(data.optLong(SERVEDTIME));}
		if(!data.isNull(DADASTATUS)){
		model.setDadaStatus(data.getInt(DADASTATUS));
		}
		model.setPhone(data.getString(PHONE));
		model.setName(data.getString(NAME));
		model.setAddress(data.getString(ADDRESS));
		model.setReject_reason(data.getString(REJECTREASON));
		// The time fields are read as int and widened into the long fields.
		model.setAdd_time(data.getInt(ADDTIME));
		model.setDeliver_time(data.getInt(DELIVERTIME));
		model.setPrice_total(data.getDouble(PRICETOTAL));
		model.setCoupon_total(data.getDouble(COUPONTOTAL));
		if(!data.isNull(PRINTIMG)){
		model.setPrintImg(data.getString(PRINTIMG));
		}
		if(!data.isNull(SUBSIDY)){
		model.setSubsidy(data.optDouble(SUBSIDY));
		}
		if(!data.isNull(TODAYLOSSTOTAL)){
		model.setTodayLossTotal(data.optDouble(TODAYLOSSTOTAL));
		}
		if(!data.isNull(TOTAL)){
		model.setTotal(data.getDouble(TOTAL));
		}
		if(!data.isNull(PAIDAMOUNT)){
		model.setPaidAmount(data.getDouble(PAIDAMOUNT));
		}
		if(!data.isNull(DEALTIME)){
			model.setDeal_time(data.getInt(DEALTIME));
		}
		if(!data.isNull(CANCELTIME)){
		model.setCancel_time(data.getInt(CANCELTIME));
		}
		if(!data.isNull(REJECTTIME)){
		model.setReject_time(data.getInt(REJECTTIME));
		}
		// coupons is required. An empty array keeps the default empty list. A coupon that fails
		// CouponModel.format throws out of this method, and formatList then drops the whole order.
		JSONArray couponList = data.getJSONArray(COUPONS);
		if(couponList.length()>0){
			ArrayList<CouponModel> value_list = new ArrayList<CouponModel>();
			for(int i = 0; i < couponList.length(); i++){
				CouponModel obj = CouponModel.format(couponList.getJSONObject(i));
				value_list.add(obj);
			}
			model.setCoupons(value_list);
		}
        // A dealer object of {} leaves dealerInfo null, so callers must null-check
        // getDealerInfo().
        if(!data.isNull(DEALER)){
            JSONObject dealerObj=data.getJSONObject(DEALER);
            if(dealerObj.length()>0){
                DealerInfo info=new DealerInfo(dealerObj);
                model.setDealerInfo(info);
            }
        }
		if(!data.isNull(CONSUMERFEE)){
		model.setDeliveryFee(data.optDouble(CONSUMERFEE));
		}
		// Uses getBoolean, so a non-boolean show_third_delivery throws, whereas is_third_delivery
		// below falls back to false.
		if(!data.isNull(SHOWTHIRDDELIVERY)){
		model.setDelivery(data.getBoolean(SHOWTHIRDDELIVERY));
		}
        if(!data.isNull(THIRDPARTY)){
		model.setThirdDelivery(data.optBoolean(THIRDPARTY));
		}
		// third_delivery becomes a DeliveryModel only when it is a non-empty object; otherwise
		// deliveryModel stays null.
		if(!data.isNull(DELIVERY)){
			JSONObject deliveryObj=data.getJSONObject(DELIVERY);
			if(deliveryObj.length()>0){
				DeliveryModel info=DeliveryModel.format(deliveryObj);
				model.setDeliveryModel(info);
			}	
		}
		// Same rules as coupons: required key, empty array keeps the default list, and a bad
		// product aborts the parse.
		JSONArray productList = data.getJSONArray(PRODUCTS);
		if(productList.length()>0){
			ArrayList<ProductModel> value_list = new ArrayList<ProductModel>();
			for(int i = 0; i < productList.length(); i++){
				ProductModel obj = ProductModel.format(productList.getJSONObject(i));
				value_list.add(obj);
			}
			model.setProducts(value_list);
		}
		// buyer_note stays null when absent, not an empty string.
		if(!data.isNull(BUYER_NOTE)){
		 model.setBuyer_note(data.getString(BUYER_NOTE));}
		 model.setIs_news(data.getBoolean(ISNEWS));
			if(!data.isNull(PUNISHMENT)){
			JSONArray punishmentArray=data.getJSONArray(PUNISHMENT);
			List<PunishmentReasonModel> list=PunishmentReasonModel.formatList(punishmentArray);
			model.setReasonModels(list);
			}
		return model;
	}
	/**
	 * Any non-zero pay_by counts as online payment; for example, pay_by 0 gives false and pay_by 2
	 * gives true.
	 */
	public boolean isPayOnline(){
		
		return (pay_by==0?false:true);
	}
	// Amount still to collect: price minus coupons, only for orders not paid online.
	public Double getRealTotalPrice() {
		Double price=0.0;
		if(!this.isPayOnline()){
			// Online orders, and orders whose coupons equal or exceed the price, return 0.0, never
			// a negative amount. Example: price 0.3 with coupons 0.1 gives 0.2, while price 20
			// with coupons 25 gives 0.0.
			if(this.getPrice_total()>this.getCoupon_total()){
				price=doubleSub(this.getPrice_total(),this.getCoupon_total());
			}
		}
		return price;
	
	}
	/**
	 * Builds each BigDecimal from the Double's decimal string, so the subtraction happens on
	 * decimal digits. Example: 0.3 - 0.1 gives 0.2 here, whereas plain double subtraction yields
	 * 0.19999999999999998.
	 */
	private Double doubleSub(Double v1, Double v2){
		BigDecimal b1 = new BigDecimal(v1.toString());
		BigDecimal b2 = new BigDecimal(v2.toString());
		return b1.subtract(b2).doubleValue();
	}
	/**
	 * Uses the first product's image as the order picture; returns null when the order has no
	 * products.
	 */
	public String getImg(){
		String img=null;
		int length=products.size();
		if(length>0){
			img=products.get(0).getImg();
		}
		return img;
	}
	// Product names joined with commas.
	public String getTitle(){
		String title="";
		// Names appear in list order; for example, products "Rice" and "Tea" give "Rice,Tea", and
		// an empty list gives "".
		for(int i=0;i<products.size();i++){
			String name=products.get(i).getName();
			if(title!=""){
				title=title+","+name;			
			}
			else{
				title+=name;
			}
		}
		return title;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public int getPay_by() {
		return pay_by;
	}
	public void setPay_by(int pay_by) {
		this.pay_by = pay_by;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getReject_reason() {
		return reject_reason;
	}
	public void setReject_reason(String reject_reason) {
		this.reject_reason = reject_reason;
	}
	public long getAdd_time() {
		return add_time;
	}
	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}
	public long getDeliver_time() {
		return deliver_time;
	}
	public void setDeliver_time(long deliver_time) {
		this.deliver_time = deliver_time;
	}
	public long getDeal_time() {
		return deal_time;
	}
	/**
	 * Takes an int even though the field and getter are long; format passes the value from getInt.
	 */
	public void setDeal_time(int deal_time) {
		this.deal_time = deal_time;
	}
	/**
	 * Boxes the primitive field, so the result is never null and defaults to 0.0 when unset.
	 */
	public Double getPrice_total() {
		return price_total;
	}
	public void setPrice_total(Double price_total) {
		this.price_total = price_total;
	}
	public Double getCoupon_total() {
		return coupon_total;
	}
	public void setCoupon_total(Double coupon_total) {
		this.coupon_total = coupon_total;
	}
	public ArrayList<CouponModel> getCoupons() {
		return coupons;
	}
	public void setCoupons(ArrayList<CouponModel> coupons) {
		this.coupons = coupons;
	}
	public ArrayList<ProductModel> getProducts() {
		return products;
	}
	public void setProducts(ArrayList<ProductModel> products) {
		this.products = products;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public long getCancel_time() {
		return cancel_time;
	}
	public void setCancel_time(long cancel_time) {
		this.cancel_time = cancel_time;
	}
	public long getReject_time() {
		return reject_time;
	}
	public void setReject_time(long reject_time) {
		this.reject_time = reject_time;
	}
	/**
	 * format never sets mark, so it stays 0 until a caller sets it.
	 */
	private int mark;
	public int getMark() {
		return mark;
	}
	public void setMark(int mark) {
		this.mark = mark;
	}
	public DeliveryModel getDeliveryModel() {
		return deliveryModel;
	}
	public void setDeliveryModel(DeliveryModel deliveryModel) {
		this.deliveryModel = deliveryModel;
	}

}
