/*
 * Declares the main screen's two requests: user info and the share task.
 */
package com.brivitor.global.presenter;

import java.util.Map;

import brivitor.netlibrary.base.BasePresenter;

public interface MainPresenter extends BasePresenter {
    void getUser(Map<String,String> map);
    void getShare(Map<String,String> map);
}
