/*
 * Callbacks a view implements to receive results of verification-count, pad-binding,
 * goods-picture, apply-eligibility and email-code requests, with one shared error callback
 * carrying a numeric code.
 */
package com.brivitor.global.view;

import brivitor.netlibrary.base.BaseView;

public interface AgentView extends BaseView{
    void getVerificationSumSucessed(int verification);
    void bindExperencePadSucessed(String msg);
    void bindPadByCodeSucessed(String msg);
    void onBindThirdPadSucessed(String msg);
    void onError(int code,String message);
    void onGoodsPicSucessed(String url);
    void onUserCanApplyPad(String url);
    void sendCodeToEmailSucessed(String msg);
}
