/*
 * Declares the one request that submits a new-account sign-up.
 */
package com.brivitor.global.presenter;

import java.util.Map;

import brivitor.netlibrary.base.BasePresenter;

public interface RegisterPresenter extends BasePresenter {
    void register(Map<String,String> map);
}
