/*
 * Holds a shop's delivery and opening settings and parses them from a JSON object with the static
 * format. Money amounts, range and times are kept as strings as optString renders them, so a
 * number such as 5 arrives as "5" and callers do any arithmetic. The public key constants let
 * other code name the same JSON keys. format fills only the keys that are present and not null,
 * and leaves the rest at their defaults, such as id -1.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 店铺信息类
 */
public class MarketInfoModel implements Serializable
{
	public static final String ID = "id";

	private static final long serialVersionUID = 1L;
	/**
	 * Public keys shared with other code; DELIVERYTIME is private and read only by format.
	 */
	public final static String SENDTHEPRICE = "base_price";// 起送价钱
	public final static String DELIVERYRANGE = "range_describe";// 配送范围
	public final static String POSTAGE = "delivery_fee";// 配送费
	private final static String DELIVERYTIME = "delivery_time";// 配送时间
	public final static String EXCEEDMONEY = "free_delivery_fee";// 满够这个钱包邮
	public final static String OPENTIME = "business_start";// 营业时间
	public final static String CLOSETIME = "business_end";// 打烊时间
	public final static String ISFULLDAY = "is_full_day";// 是否是24小时营业
	public static final String INFO = "info";// 公告信息
	public static final String ISCOMPLETE = "is_complete";// 是否完善商铺资料

	/**
	 * -1 marks a model whose id was never set, as after the no-argument constructor or when the
	 * JSON has no id.
	 */
	private int id = -1;//店铺id
	private String sendThePrice;// 起送价钱
	private String deliveryRange;// 配送范围
	private String postage;// 配送费
	private String deliveryTime;// 配送时间
	private String exceedMoney;// 满够这个钱包邮
	private String openTime;// 营业时间
	private String closeTime;// 打烊时间
	private boolean isFullDay;// 是否是24小时营业
	private boolean hasDeliveryFee;// 是否有外送费
	private String info;// 公告信息
	private boolean isComplete;

	public MarketInfoModel()
	{

	}

	/**
	 * Sets only the id, the prices, the range and the hours; deliveryTime and info stay null and
	 * the boolean flags stay false.
	 */
	public MarketInfoModel(int id, String sendThePrice, String deliveryRange, String postage, String exceedMoney,
			String openTime, String closeTime)
	{
		this.id = id;
		this.sendThePrice = sendThePrice;
		this.deliveryRange = deliveryRange;
		this.postage = postage;
		this.exceedMoney = exceedMoney;
		this.openTime = openTime;
		this.closeTime = closeTime;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getSendThePrice()
	{
		return sendThePrice;
	}

	public void setSendThePrice(String sendThePrice)
	{
		this.sendThePrice = sendThePrice;
	}

	public String getDeliveryRange()
	{
		return deliveryRange;
	}

	public void setDeliveryRange(String deliveryRange)
	{
		this.deliveryRange = deliveryRange;
	}

	public String getPostage()
	{
		return postage;
	}

	public void setPostage(String postage)
	{
		this.postage = postage;
	}

	public String getDeliveryTime()
	{
		return deliveryTime;
	}

	public void setDeliveryTime(String deliveryTime)
	{
		this.deliveryTime = deliveryTime;
	}

	public String getExceedMoney()
	{
		return exceedMoney;
	}

	public void setExceedMoney(String exceedMoney)
	{
		this.exceedMoney = exceedMoney;
	}

	public String getOpenTime()
	{
		return openTime;
	}

	public void setOpenTime(String openTime)
	{
		this.openTime = openTime;
	}

	public String getCloseTime()
	{
		return closeTime;
	}

	public void setCloseTime(String closeTime)
	{
		this.closeTime = closeTime;
	}

	public boolean isFullDay()
	{
		return isFullDay;
	}

	public void setFullDay(boolean isFullDay)
	{
		this.isFullDay = isFullDay;
	}

	public boolean isHasDeliveryFee()
	{
		return hasDeliveryFee;
	}

	public void setHasDeliveryFee(boolean hasDeliveryFee)
	{
		this.hasDeliveryFee = hasDeliveryFee;
	}

	public String getInfo()
	{
		return info;
	}

	public void setInfo(String info)
	{
		this.info = info;
	}

	public boolean isComplete()
	{
		return isComplete;
	}

	public void setComplete(boolean isComplete)
	{
		this.isComplete = isComplete;
	}

	/**
	 * Each key is first checked with isNull and then read with an opt getter, so a value of the
	 * wrong type does not throw: optInt gives 0 for a non-numeric id, optBoolean gives false for a
	 * flag it cannot read as a boolean, and no JSONException reaches the caller.
	 */
	public static MarketInfoModel format(JSONObject jsonObject)
	{
		MarketInfoModel model = new MarketInfoModel();
		if (!jsonObject.isNull(MarketInfoModel.ID))
		{
			model.setId(jsonObject.optInt(MarketInfoModel.ID));
		}
		if (!jsonObject.isNull(MarketInfoModel.ISFULLDAY))
		{
			model.setFullDay(jsonObject.optBoolean(MarketInfoModel.ISFULLDAY));
		}
		// optString renders a numeric price as text, so a base_price of 10.5 is stored as "10.5".
		if (!jsonObject.isNull(MarketInfoModel.SENDTHEPRICE))
		{
			model.setSendThePrice(jsonObject.optString(MarketInfoModel.SENDTHEPRICE));
		}
		if (!jsonObject.isNull(MarketInfoModel.DELIVERYTIME))
		{
			model.setDeliveryTime(jsonObject.optString(MarketInfoModel.DELIVERYTIME));
		}
		if (!jsonObject.isNull(MarketInfoModel.DELIVERYRANGE))
		{
			model.setDeliveryRange(jsonObject.optString(MarketInfoModel.DELIVERYRANGE));
		}
		if (!jsonObject.isNull(MarketInfoModel.POSTAGE))
		{
			model.setPostage(jsonObject.optString(MarketInfoModel.POSTAGE));
		}
		if (!jsonObject.isNull(MarketInfoModel.EXCEEDMONEY))
		{
			model.setExceedMoney(jsonObject.optString(MarketInfoModel.EXCEEDMONEY));
		}
		if (!jsonObject.isNull(MarketInfoModel.OPENTIME))
		{
			model.setOpenTime(jsonObject.optString(MarketInfoModel.OPENTIME));
		}
		if (!jsonObject.isNull(MarketInfoModel.CLOSETIME))
		{
			model.setCloseTime(jsonObject.optString(MarketInfoModel.CLOSETIME));
		}
		
		// The notice text is copied the same way as the other strings; an empty string in the JSON
		// is stored as "" rather than left null.
		if (!jsonObject.isNull(MarketInfoModel.INFO))
		{
			model.setInfo(jsonObject.optString(MarketInfoModel.INFO));
		}
		return model;
	}
}
