/*
 * Reports three request flows, for problem types, feedback submission and pad data, each through
 * success, error-code and failure callbacks; unlike its sibling views it does not extend BaseView.
 */
package com.brivitor.global.view;

import com.google.gson.JsonObject;

public interface FeedbackView {
    void getProblemTypeSuccess(JsonObject jsonObject);

    void getProblemTypeErrorCode(JsonObject jsonObject);

    void getProblemTypeFail(String s);

    void feedbackSuccess(JsonObject jsonObject);

    void feedbackErrorCode(JsonObject jsonObject);

    void feedbackFail(String s);

    void getPadDataSuccess(JsonObject jsonObject);

    void getPadDataErrorCode(JsonObject jsonObject);

    void getPadDataFail(String s);
}
