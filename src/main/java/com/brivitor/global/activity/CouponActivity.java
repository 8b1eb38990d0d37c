/*
 * Shows the user's coupons in a list under a header that counts the usable ones. initData asks a
 * CouponPresenter for data, and the presenter answers through getDataSuccess, getDataFail or
 * getDataErrorCode. On success each coupon is parsed into couponBeanList, and those with status
 * "0" are also kept in enableCouponBeanList. PARSE_DATA_OK is then posted so the handler builds or
 * refreshes the adapter and sets the header count. Tapping copy on a row puts that coupon's code
 * on the clipboard, and onDestroy drops pending messages and nulls the handler so later callbacks
 * skip the post.
 */
package com.brivitor.global.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brivitor.global.R;
import com.brivitor.global.adapter.CouponAdapter;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.bean.CouponBean;
import com.brivitor.global.presenter.CouponPresenter;
import com.brivitor.global.presenter.CouponPresenterImp;
import com.brivitor.global.view.CouponView;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivitor.netlibrary.base.ActivityManagerUtils;
import brivitor.netlibrary.base.BaseActivity;
import brivitor.netlibrary.base.WrapContentLinearLayoutManager;

public class CouponActivity extends BaseActivity implements CouponView {

    private ImageView iv_back;
    private TextView tv_have_coupon;
    private TextView tv_have_tips;
    private RecyclerView rv_coupon;

    private Map<String, String> params;
    private CouponPresenter couponPresenter;
    /**
     * Every parsed coupon in server order; the adapter is built on this same list, so a row
     * position indexes straight into it.
     */
    private List<CouponBean> couponBeanList;
    /**
     * Subset of couponBeanList whose status is "0"; its size is the number shown in the header.
     */
    private List<CouponBean> enableCouponBeanList;
    private CouponAdapter couponAdapter;
    /**
     * Message code the handler matches to know parsing has finished.
     */
    public static final int PARSE_DATA_OK = 10005;
    /**
     * Count of usable coupons last written into the header by setAdapter.
     */
    private int couponNum = 0;
    /**
     * Code of the coupon most recently copied to the clipboard.
     */
    private String couponCode;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, CouponActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
    }

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_have_coupon = findViewById(R.id.tv_have_coupon);
        tv_have_tips = findViewById(R.id.tv_have_tips);
        rv_coupon = findViewById(R.id.rv_coupon);

        // Skips list setup when the layout has no view with this id.
        if (rv_coupon != null) {
            rv_coupon.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            rv_coupon.setItemAnimator(new DefaultItemAnimator());
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            rv_coupon.setLayoutManager(layoutManager);
        }
    }

    @Override
    protected void bindEvent() {
        bindListener(iv_back);
    }

    @Override
    protected void initData() {
        // The presenter gets this activity as its CouponView, so its results come back through the
        // get-data callbacks below; params stays empty for this request.
        couponPresenter = new CouponPresenterImp(mContext, this);
        couponBeanList = new ArrayList<>();
        enableCouponBeanList = new ArrayList<>();
        params = new HashMap<>();
        couponPresenter.getCouponData(params);
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // finish runs only when isFastClick returns true.
                if (isFastClick()) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void startLoad() {

    }

    @Override
    public void endLoad() {

    }

    @Override
    public void getDataSuccess(JsonObject jsonObject) {
        ViseLog.e("getDataSuccess:" + jsonObject);
        // Expects resultInfo to be an object holding a couponList array; an absent couponList
        // skips parsing but still posts the message, which then finds no coupons and writes a
        // count of zero.
        JsonObject resultInfo = jsonObject.getAsJsonObject("resultInfo");
        JsonArray couponList = resultInfo.getAsJsonArray("couponList");
        if (couponList != null) {
            if (couponList.size() > 0) {
                for (int i = 0; i < couponList.size(); i++) {
                    CouponBean couponBean = gson.fromJson(couponList.get(i), CouponBean.class);
                    couponBeanList.add(couponBean);
                    // status "0" marks a coupon that can still be used
                    if ("0".equals(couponBean.getCouponStatus())) {
                        enableCouponBeanList.add(couponBean);
                    }
                }
            } else {
                // An empty array hides the list heading and writes zero at once; the posted
                // message then finds couponBeanList empty and writes zero again.
                tv_have_tips.setVisibility(View.GONE);
                setTips(0);
            }
        }
        // The UI update is deferred to the looper the handler was built on, which is the thread
        // that created the activity. Because onDestroy nulls the handler, a reply arriving after
        // that never posts.
        if (handler != null) {
            handler.sendEmptyMessage(PARSE_DATA_OK);
        }
    }

    @Override
    public void getDataFail(String message) {
        ViseLog.e("getDataFail:" + message);
        // Both failure callbacks hide the list heading and reset the header to zero coupons.
        tv_have_tips.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(message)) {
            showLongToast(message);
        }
        setTips(0);
    }

    @Override
    public void getDataErrorCode(JsonObject jsonObject) {
        ViseLog.e("getDataErrorCode:" + jsonObject);
        tv_have_tips.setVisibility(View.GONE);
        // On an error code, resultInfo is read as a plain message string rather than the object
        // the success path expects, and sessionExpire is then given the whole response.
        showShortToast(jsonObject.get("resultInfo").getAsString());
        setTips(0);
        ActivityManagerUtils.getInstance().sessionExpire(mContext, jsonObject);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With at least one coupon the list is shown; otherwise only the zero header is
            // written.
            if (msg.what == PARSE_DATA_OK) {
                if (couponBeanList.size() > 0) {
                    setAdapter();
                } else {
                    setTips(0);
                }
            }
        }
    };

    /**
     * Creates the adapter on the first call and afterwards only notifies it that couponBeanList
     * changed; both paths then recount usable coupons into the header and attach the copy
     * listener.
     */
    public void setAdapter() {
        tv_have_tips.setVisibility(View.VISIBLE);
        if (couponAdapter == null) {
            couponAdapter = new CouponAdapter(mContext, couponBeanList);
            rv_coupon.setAdapter(couponAdapter);
        } else {
            couponAdapter.notifyDataSetChanged();
        }
        couponNum = enableCouponBeanList.size();
        setTips(couponNum);
        couponAdapter.setCopyCouponCodeListener(new CouponAdapter.CopyCouponCodeListener() {
            @Override
            public void copy(View v, int position) {
                // position comes from the adapter, which reads couponBeanList, so the copied code
                // belongs to the tapped row.
                couponCode = couponBeanList.get(position).getCouponCode();
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                try {
                    assert cmb != null;
                    cmb.setPrimaryClip(ClipData.newPlainText(null, couponCode));
                    if (cmb.hasPrimaryClip()) {
                        cmb.getPrimaryClip().getItemAt(0).getText();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                String copy_success;
                // Any language type other than "zh_CN" gets the English toast.
                if (BrivitorApi.getLanguageType().equals("zh_CN")) {
                    copy_success = "復製成功!";
                } else {
                    copy_success = "Copy success!";
                }
                showLongToast(copy_success);
            }
        });
    }

    /**
     * Builds the header from num in the current language; for num 3 in English it reads "You have
     * 3 coupon available:".
     */
    private void setTips(int num) {
        String tips;
        if (BrivitorApi.getLanguageType().equals("zh_CN")) {
            tips = "您有 " + num + " 張可用的優惠券:";
        } else {
            tips = "You have " + num + " coupon available:";
        }
        tv_have_coupon.setText(tips);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every queued message and callback, then nulls the field so the data callbacks
        // stop posting.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
