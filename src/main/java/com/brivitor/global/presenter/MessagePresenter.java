/*
 * Declares the single request that loads a page of user notices.
 */
package com.brivitor.global.presenter;

import java.util.Map;

import brivitor.netlibrary.base.BasePresenter;

public interface MessagePresenter extends BasePresenter {
    void getMessage(Map<String,String> map);
}
