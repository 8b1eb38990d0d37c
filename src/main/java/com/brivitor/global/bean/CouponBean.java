package com.brivitor.global.bean;

/**
 * One coupon of the coupon list, read by Gson. couponStatus "0" is usable, "1" used.
 */
public class CouponBean {

    private String couponName;
    private String couponCode;
    private String couponExpiredTimeStr;
    private String couponMoney;
    private String couponStatus;

    public String getCouponName() {
        return couponName;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getCouponExpiredTimeStr() {
        return couponExpiredTimeStr;
    }

    public String getCouponMoney() {
        return couponMoney;
    }

    public String getCouponStatus() {
        return couponStatus;
    }
}
