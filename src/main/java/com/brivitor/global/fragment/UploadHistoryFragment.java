/*
 * Loads from the server the list of files uploaded to the current pad and shows it as a list.
 * getData posts the pad code with session parameters. A successful reply is parsed into
 * upHistoryBeanList, and the adapter is then built through the handler. Failures, empty lists and
 * session errors show a message in the loading view instead. UploadFileFragment and every show or
 * hide of this page call getData again.
 */
package com.brivitor.global.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brivitor.global.R;
import com.brivitor.global.activity.UploadActivity;
import com.brivitor.global.adapter.UpHistoryAdapter;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.upload.UpHistoryBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivitor.netlibrary.base.ActivityManagerUtils;
import brivitor.netlibrary.base.BaseFragment;
import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;

public class UploadHistoryFragment extends BaseFragment {

    /**
     * parseJson sends this after the list is filled; the handler then builds a new adapter.
     */
    public static final int PARSE_DATA_OK = 20005;
    private RecyclerView rv_upfile_history;
    private List<UpHistoryBean> upHistoryBeanList = new ArrayList<>();
    private UpHistoryBean upHistoryBean;
    private UpHistoryAdapter adapter;
    private String padCode;
    private RelativeLayout rl_loading;
    private TextView load_tv;


    @Override
    protected int setView() {
        return R.layout.fragment_upload_history;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void init(View view) {
        rv_upfile_history = (RecyclerView) view.findViewById(R.id.rv_upfile_history);
        load_tv = (TextView) view.findViewById(R.id.load_tv);
        rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        padCode = UploadActivity.padCode;
        getData();
    }

    /**
     * Public so that UploadFileFragment can reload the page after an upload. The reply's
     * resultInfo.uploadList array goes to parseJson.
     */
    public void getData() {

        Map<String, String> param = new HashMap<>();
        param.put("padCode", padCode);
        RxHttpUtils
                .POST("upload/getUploadFileList.html?")
                .baseUrl(BrivitorApi.BaseOsfingerupload).addParams(BrivitorApi.baseParamWithSession(param)).request(new ACallback<String>() {
            @Override
            public void onFail(int errCode, String errMsg) {
                setListVisible(false, "error data");
            }

            @Override
            public void onSuccess(JsonObject object) {
                JsonArray appList = object.getAsJsonObject("resultInfo").getAsJsonArray("uploadList");
                parseJson(appList);
            }

            @Override
            public void onErrorCode(JsonObject object) {
                setListVisible(false, "error data");
                // The error reply is also handed to sessionExpire together with the context.
                ActivityManagerUtils.getInstance().sessionExpire(mContext, object);
            }
        });
    }

    /**
     * A null or empty array shows "no data". A non-null array first clears the old entries; each
     * element is then mapped to UpHistoryBean with the inherited gson. The list is made visible
     * before the handler builds the adapter.
     */
    private void parseJson(JsonArray list) {
        if (list != null) {
            upHistoryBeanList.clear();
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    upHistoryBean = gson.fromJson(list.get(i), UpHistoryBean.class);
                    upHistoryBeanList.add(upHistoryBean);
                }
                setListVisible(true, "");
                if (handler != null) {
                    handler.sendEmptyMessage(PARSE_DATA_OK);
                }
            } else {
                setListVisible(false, "no data");
            }
        } else {
            setListVisible(false, "no data");
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == PARSE_DATA_OK) {
                setAdapter(upHistoryBeanList);
            }
        }
    };

    /**
     * A new adapter is made on every load, and its item click does nothing. A staggered grid with
     * one span lays the items out as a single vertical column.
     */
    private void setAdapter(List<UpHistoryBean> upHistoryBeanList) {
        adapter = new UpHistoryAdapter(mContext, upHistoryBeanList, new UpHistoryAdapter.OnItemClickCallback() {
            @Override
            public void onClick(View view, Object data, int position) {
            }
        });
        rv_upfile_history.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        rv_upfile_history.setAdapter(adapter);
    }

    /**
     * On error, the list is hidden and the loading view is reused to show errMsg; on success, the
     * loading view is hidden.
     */
    private void setListVisible(boolean ok, String errMsg) {
        if (ok) {
            rv_upfile_history.setVisibility(View.VISIBLE);
            rl_loading.setVisibility(View.GONE);
        } else {
            rv_upfile_history.setVisibility(View.GONE);
            rl_loading.setVisibility(View.VISIBLE);
            load_tv.setVisibility(View.VISIBLE);
            load_tv.setText(errMsg);
        }
    }

    /**
     * Reloads on every hidden change, both when the page is hidden and when it is shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        getData();
        super.onHiddenChanged(hidden);
    }

    /**
     * Dropping queued messages keeps setAdapter from running after destroy, and the null handler
     * makes parseJson skip sending.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
