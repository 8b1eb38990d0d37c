/*
 * Declares the feedback screen's pad list, problem type and problem submission requests, on top of
 * BasePresenter.
 */
package com.brivitor.global.presenter;

import java.util.Map;

import brivitor.netlibrary.base.BasePresenter;

public interface FeedbackPresenter extends BasePresenter {
    void getPadData(Map<String, String> map);

    void getProblemTypeData(Map<String, String> map);

    void feedbackProblem(Map<String, String> map);
}
