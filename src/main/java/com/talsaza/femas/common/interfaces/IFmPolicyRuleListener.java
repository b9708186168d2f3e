package com.talsaza.femas.common.interfaces;

/**
 * PolicyRule中系统响应回调
 */
public interface IFmPolicyRuleListener {

    /**
     * 隐私政策同意结果回调
     */
    void onPolicyRuleCallBack(boolean isAgree);

    /**
     * 查看隐私政策
     */
    void onPrivacyPolicyClick();

    /**
     * 查看用户协议
     */
    void onUserAgreementClick();
}
