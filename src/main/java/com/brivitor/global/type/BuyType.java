/*
 * Tags which kind of cloud-phone order a flow handles.
 */
package com.brivitor.global.type;

public enum BuyType {
    /**
     * 免费云手机
     */
    KIND_FREE,
    /**
     * 购买云手机
     */
    KIND_BUY,
    /**
     * 续费加时
     */
    KIND_RECHANGE

}
