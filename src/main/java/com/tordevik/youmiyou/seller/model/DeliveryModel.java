/*
 * Holds delivery details parsed from JSON: a status, the dealer fee, and an id, name, phone and
 * cancel reason under the dm_ keys. format copies each key only when it is present and not JSON
 * null, and it uses the lenient opt getters, so it never throws and fields without data keep their
 * defaults.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * @Description: 配送方式
 */
public class DeliveryModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String STATUS = "status";
    private static final String DEALERFEE = "dealer_fee";

    private static final String DMID = "dm_id";
    private static final String DMNAME = "dm_name";
    private static final String DMPHONE = "dm_phone";
    private static final String CANCELREASON = "cancel_reason";

    /**
     * -1 marks a status the JSON did not supply; dealerFee and dmId default to 0 and the strings
     * to null.
     */
    private int status = -1;
    private double dealerFee;

    private int dmId;
    private String dmName;
    private String dmPhone;
    private String cancelReason;

    public DeliveryModel() {
    }

    /**
     * @param status
     * @param dealerFree
     * @param dmId
     * @param dmName
     * @param dmPhone
     * @param cancelReason
     */
    public DeliveryModel(int status, double dealerFree, int dmId,
                         String dmName, String dmPhone, String cancelReason) {
        super();
        this.status = status;
        this.dealerFee = dealerFree;
        this.dmId = dmId;
        this.dmName = dmName;
        this.dmPhone = dmPhone;
        this.cancelReason = cancelReason;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @return the dealerFee
     */
    public double getDealerFee() {
        return dealerFee;
    }

    /**
     * @param dealerFree the dealerFee to set
     */
    public void setDealerFee(double dealerFree) {
        this.dealerFee = dealerFree;
    }

    /**
     * Static accessor that returns the serialization version constant, 1.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * @return the dmId
     */
    public int getDmId() {
        return dmId;
    }

    /**
     * @param dmId the dmId to set
     */
    public void setDmId(int dmId) {
        this.dmId = dmId;
    }

    /**
     * @return the dmName
     */
    public String getDmName() {
        return dmName;
    }

    /**
     * @param dmName the dmName to set
     */
    public void setDmName(String dmName) {
        this.dmName = dmName;
    }

    /**
     * @return the dmPhone
     */
    public String getDmPhone() {
        return dmPhone;
    }

    /**
     * @param dmPhone the dmPhone to set
     */
    public void setDmPhone(String dmPhone) {
        this.dmPhone = dmPhone;
    }

    /**
     * @return the cancelReason
     */
    public String getCancelReason() {
        return cancelReason;
    }

    /**
     * @param cancelReason the cancelReason to set
     */
    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    /**
     * 数据解析
     *
     * @param jsonObject
     * @return
     */
    public static DeliveryModel format(JSONObject jsonObject) {
        DeliveryModel delivery = new DeliveryModel();

        // optInt gives 0 if the status value is present but not numeric, so such input replaces
        // the -1 default with 0.
        if (!jsonObject.isNull(STATUS))
            delivery.setStatus(jsonObject.optInt(STATUS));

        // optDouble gives NaN rather than 0 for a non-numeric fee, so any arithmetic on
        // getDealerFee then yields NaN.
        if (!jsonObject.isNull(DEALERFEE))
            delivery.setDealerFee(jsonObject.optDouble(DEALERFEE));

        if (!jsonObject.isNull(DMID))
            delivery.setDmId(jsonObject.optInt(DMID));

        // optString returns the value's text form, so a numeric name or phone such as 12345
        // arrives as the string "12345".
        if (!jsonObject.isNull(DMNAME))
            delivery.setDmName(jsonObject.optString(DMNAME));

        if (!jsonObject.isNull(DMPHONE))
            delivery.setDmPhone(jsonObject.optString(DMPHONE));

        if (!jsonObject.isNull(CANCELREASON))
            delivery.setCancelReason(jsonObject.optString(CANCELREASON));

        // Each call returns a new instance, and the input object is only read.
        return delivery;
    }

}
