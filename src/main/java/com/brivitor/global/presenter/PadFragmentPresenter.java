/*
 * Declares the pad screen's requests: pad list, screen data, notice messages and pad renaming.
 */
package com.brivitor.global.presenter;

import java.util.Map;

import brivitor.netlibrary.base.BasePresenter;

public interface PadFragmentPresenter extends BasePresenter {
    void getPadData(Map<String,String> map);
    void getScreenData(Map<String,String> map);
    void getMessageData(Map<String,String> map);
    void renamePad(Map<String,String> map);
}
