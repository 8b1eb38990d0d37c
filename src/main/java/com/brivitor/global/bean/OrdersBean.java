/*
 * Mutable record of one order, holding its id, status, type, activation and payment-mode codes as
 * Strings and its price and online time as ints. Nothing validates or converts the values.
 */
package com.brivitor.global.bean;

public class OrdersBean {

    private String orderId;
    /**
     * Price held as a whole int, so any fractional amount must be scaled before it is stored; this
     * class fixes no unit.
     */
    private int orderPrice;
    private String orderStatus;
    /**
     * Creation time kept as text; no parsing or format check happens here.
     */
    private String orderCreateTime;
    private int onlineTime;
    private String bizType;
    private String activationCode;
    private String payModeCode;

    /**
     * Leaves the Strings null and the two ints 0 until the setters run.
     */
    public OrdersBean(){

    }

    /**
     * Eight positional arguments, six of them Strings, so swapping two String arguments compiles
     * without error; call sites must keep exactly this order.
     */
    public OrdersBean(String orderId,int orderPrice,String orderStatus,String orderCreateTime,int onlineTime,String bizType,String activationCode,String payModeCode){
        this.orderId=orderId;
        this.orderPrice=orderPrice;
        this.orderStatus=orderStatus;
        this.orderCreateTime=orderCreateTime;
        this.onlineTime=onlineTime;
        this.bizType=bizType;
        this.activationCode=activationCode;
        this.payModeCode=payModeCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(int orderPrice) {
        this.orderPrice = orderPrice;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderCreateTime() {
        return orderCreateTime;
    }

    public void setOrderCreateTime(String orderCreateTime) {
        this.orderCreateTime = orderCreateTime;
    }

    public int getOnlineTime() {
        return onlineTime;
    }

    public void setOnlineTime(int onlineTime) {
        this.onlineTime = onlineTime;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public String getPayModeCode() {
        return payModeCode;
    }

    public void setPayModeCode(String payModeCode) {
        this.payModeCode = payModeCode;
    }
}
