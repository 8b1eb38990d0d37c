package com.brivitor.global.adapter;

import android.support.v7.widget.CardView;

import com.brivitor.global.BriviTor;

public interface IPadAdapter {
    /**
     * Taken from BriviTor.PadSize when the interface is first initialized.
     */
    int MAX_ELEVATION_FACTOR = BriviTor.PadSize;

    //获取数据的数量
    int getCount();
    //获取CardView
    CardView getCardViewAt(int position);
    //基数高度
    float getBaseElevation();
}
