package com.brivitor.global.bean;

/**
 * The server's error envelope {"resultCode": code, "resultInfo": message}, read by Gson.
 */
public class ErrorBean {

    private int resultCode;
    private String resultInfo;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultInfo() {
        return resultInfo;
    }
}
