/*
 * Declares the agent screen's server operations: product pictures, trial device binding and
 * eligibility, email codes, the code fail count and activation code submission.
 */
package com.brivitor.global.presenter;

import java.util.Map;

public interface AgentPresenter {
    //获取product接口
    void getGoodsPic(Map<String, String> map);

    //绑定第三方赠送的体验设备
    void thirdBindPad();

    //检查用户是否可以申请体验设备
    void checkUserApplyPad();

    //给邮箱发送验证码
    void getCodeForEmail(String email);

    //绑定体验云手机
    void bindExperencePad(String code);

    //获取填写邮箱验证码的错误次数
    void getVerificationErrorSum();

    //提交激活码
    void postExchangeCode(String code, String mode, String padCode, String validCode, int sumTimes);
}
