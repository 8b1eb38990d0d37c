/*
 * Declares the settings screen's single request, which loads user info.
 */
package com.brivitor.global.presenter;

import java.util.Map;

import brivitor.netlibrary.base.BasePresenter;

public interface SettingPresenter extends BasePresenter {
    void getUserInfo(Map<String,String> map);
}
