/*
 * Shows the user's message center: it requests messages for the cached uuid through
 * MessagePresenterImp and receives the outcome through the MessageView callbacks. On success each
 * element of the "resultInfo" array is parsed into a MessageBean, then a PARSE_DATA_OK message
 * hands control to the main-thread handler, which binds a new MessageAdapter or shows the empty
 * state. A RelativeLayout overlay serves three roles: spinner while loading, icon plus text for
 * empty or failed results, and gone once data arrives. Pull-to-refresh and initData both run the
 * same request path.
 */
package com.brivitor.global.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brivitor.global.R;
import com.brivitor.global.adapter.MessageAdapter;
import com.brivitor.global.bean.AdvertisementImage;
import com.brivitor.global.bean.MessageBean;
import com.brivitor.global.loading.AVLoadingIndicatorView;
import com.brivitor.global.presenter.MessagePresenter;
import com.brivitor.global.presenter.MessagePresenterImp;
import com.brivitor.global.view.MessageView;
import com.brivitor.global.widget.ClassicHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivitor.netlibrary.base.ActivityManagerUtils;
import brivitor.netlibrary.base.BaseActivity;
import brivitor.netlibrary.base.WrapContentLinearLayoutManager;

/**
 * <pre>
 *     @desc   : 消息中心
 * </pre>
 */
public class MessageActivity extends BaseActivity implements MessageView{
    /**
     * The handler's "what" code; getMessageSuccess posts it once parsing ends, and handleMessage
     * reacts to no other code.
     */
    public static final int PARSE_DATA_OK = 10004; // 消息
    private static final String name = "Message";
    protected SmartRefreshLayout smartRefreshLayout;
    private MessagePresenter messagePresenter;
    private Map<String, String> params;

    protected RecyclerView messageList;
    protected RelativeLayout loadView;
    protected TextView loadText;
    protected ImageView iconLoad;
    private AVLoadingIndicatorView indicatorView;
    private ImageView iv_back;

    protected List<MessageBean> messages;
    protected List<AdvertisementImage> advertisements;

    private DensityUtil density = new DensityUtil();
    protected MessageAdapter adapter;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, MessageActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
    }

    @Override
    protected void initView() {
        iv_back=(ImageView) findById(R.id.iv_back);
        messageList = (RecyclerView) findViewById(R.id.list_message);//列表
        loadView = (RelativeLayout) findViewById(R.id.load_view);
        loadText = (TextView) findViewById(R.id.load_tv);
        iconLoad = (ImageView) findViewById(R.id.icon_load);
        indicatorView = (AVLoadingIndicatorView) findViewById(R.id.icon_view);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        smartRefreshLayout.setEnableLoadmore(false);//是否启用上拉加载功能
        // Header height is given in pixels, so 65 dp is converted for the screen density; at
        // density 2.0 this is 130 px.
        smartRefreshLayout.setHeaderHeightPx(density.dip2px(65));
        ClassicHeader header = new ClassicHeader(mContext);
        smartRefreshLayout.setRefreshHeader(header);
        // Creating a layout Manager
        if (messageList != null) {
            messageList.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            messageList.setItemAnimator(new DefaultItemAnimator());
        }
        // Setting the layout Manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        messageList.setLayoutManager(layoutManager);
        // The overlay shows the spinner from the start, until one of the result callbacks changes
        // it.
        setloading();
        // A pull runs the same request as the first load; each result callback calls finishRefresh
        // so the header closes again.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getMessageData();
            }
        });
    }

    @Override
    protected void bindEvent() {
        bindListener(iv_back);
    }

    @Override
    protected void initData() {
        getMessageData();
    }

    /**
     * Each call builds a fresh presenter, params map and lists, so results of this request go into
     * a new messages list rather than being appended to the last one.
     */
    private void getMessageData() {
        messagePresenter = new MessagePresenterImp(mContext, this);
        messages = new ArrayList<>();
        advertisements = new ArrayList<>();
        messages.clear();
        advertisements.clear();
        params = new HashMap<>();
        // The uuid comes from the shared cache, with "" as the default when none is stored.
        params.put("uuid", spCache.get("uuid", ""));
        // The presenter was given this activity as its MessageView, so the outcome comes back
        // through getMessageSuccess, getMessageFail or getMessageErrorCode.
        messagePresenter.getMessage(params);
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // finish() runs only when isFastClick() returns true.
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
    public void getMessageSuccess(JsonObject result) {
        ViseLog.d("getMessageSuccess:" + result);
        setGoneProgress();
        if (smartRefreshLayout != null) {
            smartRefreshLayout.finishRefresh();//传入false表示刷新失败
        }
        JsonArray resultArray = result.getAsJsonArray("resultInfo");
        if (resultArray != null) {
            if (resultArray.size() > 0) {
                for (int i = 0; i < resultArray.size(); i++) {
                    MessageBean messageBean = gson.fromJson(resultArray.get(i), MessageBean.class);
                    messages.add(messageBean);
                }
            } else {
                // An empty array shows the empty text here, and the handler shows it again when it
                // finds messages empty.
                setEmpty(mContext.getResources().getString(R.string.no_message));
            }
        }
        // After onDestroy the handler is null, so a late result parses but posts nothing.
        if (handler != null) {
            handler.sendEmptyMessage(PARSE_DATA_OK);
        }

    }

    @Override
    public void getMessageFail(String result) {
        ViseLog.e("getMessageSuccess:" + result);
        if (smartRefreshLayout != null) {
            smartRefreshLayout.finishRefresh();//传入false表示刷新失败
        }
        // This clears the list of this load; rows of an earlier load stay in their adapter, behind
        // the opaque overlay that setEmpty shows over the list.
        if (messages != null) {
            messages.clear();
        }

        setEmpty(getResources().getString(R.string.access_service_failed));
    }

    @Override
    public void getMessageErrorCode(JsonObject result) {
        ViseLog.e("getMessageSuccess:" + result);
        if (smartRefreshLayout != null) {
            smartRefreshLayout.finishRefresh();//传入false表示刷新失败
        }
        if (messages != null) {
            messages.clear();
        }
        setEmpty(result.get("resultInfo").getAsString());
        ActivityManagerUtils.getInstance().sessionExpire(mContext, result);
    }
    /**
     * Created in a field initializer with no Looper argument, the handler binds to the thread that
     * builds the activity, so handleMessage and setAdapter run there after the success callback
     * returns.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == PARSE_DATA_OK) {
                if (messages.size() > 0) {
                    setAdapter();
                } else {
                    setEmpty(mContext.getResources().getString(R.string.no_message));
                }
            }
        }
    };

    /**
     * 设置适配器
     */
    public void setAdapter() {
        // Each load parses into a new messages list (getMessageData), so the adapter is bound to
        // the list of this load; notifying the first adapter kept showing the first list.
        adapter = new MessageAdapter(mContext, messages);
        messageList.setAdapter(adapter);
    }
    /**
     * Does nothing unless the list and all three overlay views exist; the spinner is optional and
     * skipped when absent.
     */
    public void setloading() {
        if( messageList==null || iconLoad==null||loadText==null||loadView==null) {
            return;
        }
        if(indicatorView != null){
            indicatorView.smoothToShow();
        }
        iconLoad.setVisibility(View.INVISIBLE);
        loadText.setText("");
        loadView.setVisibility(View.VISIBLE);
    }
    /**
     * The overlay stays on top of the visible list, and its touch listener returns true so touches
     * on it are consumed and never reach the list beneath.
     */
    public void setEmpty(String msg) {
        if( messageList==null || iconLoad==null||loadText==null||loadView==null) {
            return;
        }
        if (adapter != null) {
            // An adapter from an earlier load redraws from its own list before the overlay covers
            // it.
            adapter.notifyDataSetChanged();
        }
        if(indicatorView != null) {
            indicatorView.hide();
        }
        messageList.setVisibility(View.VISIBLE);
        loadView.setVisibility(View.VISIBLE);
        iconLoad.setVisibility(View.VISIBLE);
        loadText.setText(msg);
        loadView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }
    /**
     * Used on success: the overlay becomes GONE and its touch listener is swapped for one that
     * consumes nothing, undoing what setEmpty set.
     */
    public void setGoneProgress() {
        if( messageList==null ||loadView==null ) {
            return;
        }
        if(indicatorView != null) {
            indicatorView.hide();
        }
        loadView.setVisibility(View.GONE);
        messageList.setVisibility(View.VISIBLE);
        loadView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending PARSE_DATA_OK messages are dropped and the field nulled, so no handler work
        // touches views of a destroyed activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
