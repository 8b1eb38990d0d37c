/*
 * Shows the user's remote pads as swipeable cards, keeps the visible card's screenshot refreshed,
 * and routes each card's buttons to play, reset, reboot, rename, upload and payment flows.
 * initData asks the presenter for the pad list and the messages, and the presenter answers through
 * the PadView callbacks. getPadSuccess rebuilds padList and the adapter, appends an empty add-pad
 * card, publishes control and video endpoints on the shared BriviTor instance, and picks the card
 * to show from the cached pad count and the saved pPadCode. A ScreenThread polls
 * requestScreenshots for pos while that pad is usable, and each downloaded image reaches the
 * adapter through messageHandler on the main thread. Expiring pads are gathered into
 * renewalDataBeanList after every load and offered in a renewal dialog when the server's
 * isShowBombBox asks for it.
 */
package com.brivitor.global.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.new_brivitor.NewPlayer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brivitor.global.R;
import com.brivitor.global.BriviTor;
import com.brivitor.global.activity.AgentPayActivity;
import com.brivitor.global.activity.MainActivity;
import com.brivitor.global.activity.PlayActivity;
import com.brivitor.global.activity.UploadActivity;
import com.brivitor.global.adapter.PadAdapter;
import com.brivitor.global.adapter.RenewListAdapter;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.api.BrivitorParse;
import com.brivitor.global.bean.BitmapBean;
import com.brivitor.global.bean.ControlBean;
import com.brivitor.global.bean.ControlInfoBean;
import com.brivitor.global.bean.MessageBean;
import com.brivitor.global.bean.PadBean;
import com.brivitor.global.bean.PadControlBean;
import com.brivitor.global.bean.RenewalDataBean;
import com.brivitor.global.bean.VideoBean;
import com.brivitor.global.bean.VideoInfoBean;
import com.brivitor.global.loading.AVLoadingIndicatorView;
import com.brivitor.global.presenter.PadFragmentPresenter;
import com.brivitor.global.presenter.PadFragmentPresenterImp;
import com.brivitor.global.update.CheckAppUpdate;
import com.brivitor.global.utils.DateUtil;
import com.brivitor.global.utils.LocalImageHelper;
import com.brivitor.global.utils.NetworkUtils;
import com.brivitor.global.utils.ScreenUtils;
import com.brivitor.global.utils.ShadowTransformer;
import com.brivitor.global.utils.UIUtils;
import com.brivitor.global.utils.UploadLogUtils;
import com.brivitor.global.view.PadView;
import com.brivitor.global.widget.PadListViewPager;
import com.brivitor.global.widget.Xcircleindicator;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import brivitor.netlibrary.base.ActivityManagerUtils;
import brivitor.netlibrary.base.BaseFragment;
import brivitor.netlibrary.base.WrapContentLinearLayoutManager;
import brivitor.netlibrary.cache.SpCache;
import brivitor.netlibrary.carousel.view.DialogViewHolder;
import brivitor.netlibrary.carousel.view.MagnaDialog;
import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;
import brivitor.netlibrary.http.request.PostRequest;

/**
 * Implements PadView so the presenter created in initData can report pad list, screenshot, message
 * and rename results back here. The hosting activity must implement CallBackValue, because
 * onAttach casts it.
 */
public class PadFragment extends BaseFragment implements PadView {
    private TextView load_tv;
    private ImageView icon_load;
    private RelativeLayout load_view;
    private PadListViewPager mViewPager;
    private PadAdapter mPadAdapter;
    private ShadowTransformer mCardShadowTransformer;
    private Xcircleindicator xc_indicator;
    private float xc;
    private float xm;
    /**
     * Polling thread for the current card. startScreenshot stops the old one before starting a new
     * one, and stopScreenshot signals it and drops the reference, so at most one thread is held
     * here at a time.
     */
    private ScreenThread mScreenshotThread;
    private AVLoadingIndicatorView icon_view;
    /**
     * Index of the card currently shown. It is written by the page listener and by getPadSuccess,
     * and read by the polling thread, by page-change screenshot threads and when a screenshot
     * bitmap is rendered.
     */
    private int pos = 0;
    private MessageBean messageBean;
    /**
     * Cards in adapter order: the server's pads followed by one empty PadBean for the add-pad
     * card, so an index here is also an adapter position and the list is never empty after a
     * successful load.
     */
    private List<PadBean> padList;
    /**
     * Raw isShowBombBox from the last pad list reply. An empty value or "0" posts no expiry
     * dialog; "1" and "2" pick their own dialog layouts, and any other value shows the selectable
     * multi-pad list.
     */
    private String isShowBombBox;
    private PadFragmentPresenter padFragmentPresenter;
    /**
     * what codes for messageHandler: a downloaded screenshot to render, and a request to open the
     * expiry dialog.
     */
    private static final int MESSAGE_SCREENSHOT_RENDER_BITMAP = 10005;
    private static final int GET_EXPIRED_DEVICES_LIST = 10006;
    /**
     * Last screenshot URL received. Each download thread takes its own copy, so a newer reply
     * cannot change which image an earlier thread fetches.
     */
    private String mScreenshotUrl;
    /**
     * Start and end times that throttle page-change screenshot requests to at most one per 500 ms.
     */
    private long starTime;
    private long endTime;
    /**
     * Shared request map that each request builder replaces with a new map rather than clearing.
     * The reset and reboot dialogs use a local map instead, so their confirm buttons keep their
     * own pad code.
     */
    private Map<String, String> params;
    /**
     * Pad entries flagged as expiring from the last load, with the soonest expiry first when there
     * are two or more. The renewal dialog, its adapter and its selection handler all read and mark
     * this list.
     */
    private List<RenewalDataBean> renewalDataBeanList;
    private EditText et_device_name;

    /**
     * Video quality passed to PlayActivity; this class never changes it from 0.
     */
    private int mPlayVideoQuality = 0;
    private RenewListAdapter renewListAdapter;
    private RecyclerView expireRecyclerView;
    /**
     * Pad code tapped in the renewal list. When it is null or empty the multi-pad renew button
     * falls back to the first, soonest-expiring entry.
     */
    private String selectDeviceId;
    /**
     * Outcome of comparing the cached pad count with the new one in getPadSuccess. It chooses how
     * pos is restored after a reload, starting as "brivitor" until the first comparison.
     */
    private String currentPadInfo = "brivitor";
    private boolean isShowCrashDialog = false;
    private ViewGroup.LayoutParams lp;
    private ViewGroup.LayoutParams lp_reset;
    private ViewGroup.LayoutParams lp_reboot;
    private MagnaDialog resetDialog, rebootDialog;
    /**
     * Set by a successful rename so that the next reload with an unchanged pad count looks up the
     * renamed pad's card instead of keeping pos; cleared once that lookup runs.
     */
    private boolean isRename = false;
    /**
     * Milliseconds the polling thread sleeps between screenshot requests.
     */
    private final int SCREENSHOT_INTERVAL = 6500;
    private MagnaDialog alertDialog;
    private MagnaDialog crashDialog;
    private MagnaDialog freeDeviceDialog;

    @Override
    protected int setView() {
        return R.layout.fragment_pad;
    }

    /**
     * Finds the views and centres the cards by setting the pager's page margin to half of the
     * screen width left of the pager's x position. Example: a 1080 px wide display with the pager
     * at x = 40 gives a margin of 520 px. The pager stays hidden behind the spinning indicator
     * until a reply arrives.
     */
    @Override
    protected void init(View view) {
        mViewPager = (PadListViewPager) view.findViewById(R.id.pad_list_viewpage);
        this.load_view = (RelativeLayout) view.findViewById(R.id.load_view);
        this.icon_view = (AVLoadingIndicatorView) view.findViewById(R.id.icon_view);
        this.icon_load = (ImageView) view.findViewById(R.id.icon_load);
        this.load_tv = (TextView) view.findViewById(R.id.load_tv);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        mViewPager.setPageMargin((width - ScreenUtils.getLocation(mViewPager)[0]) / 2);
        xc_indicator = (Xcircleindicator) view.findViewById(R.id.xc_indicator);
        this.icon_view.setVisibility(View.VISIBLE);
        this.icon_view.smoothToShow();
        xc_indicator.setVisibility(View.GONE);

        int[] dimenS = UIUtils.getWindowSize(mContext);
        int mScreenWidth = dimenS[0];
        int mScreenHeight = dimenS[1];

    }

    /**
     * Creates the presenter before any request, then starts the pad list and message loads, which
     * run independently and report back through the PadView callbacks. The page listener is
     * attached only once here, not on reloads.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        padFragmentPresenter = new PadFragmentPresenterImp(mContext, this);
        padList = new ArrayList<>();
        getPadListData();
        getMessage();
        viewpagerSlidingListener();
        // The update check runs at start-up only when the cached logoutTag equals "yes"; the
        // default "no" and any other value skip it. refreshData runs the check on every reload
        // regardless of this tag.
        String logoutTag = SpCache.getInstance(mContext).get("logoutTag", "no");
        if (!TextUtils.isEmpty(logoutTag))
            if ("yes".equals(logoutTag))
                CheckAppUpdate.getInstance().checkUpdate(mContext, "mainActivity");

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Requests page 1 with up to 50 pads; the reply arrives in getPadSuccess, getPadInfoFail or
     * getPadErrorCode. Creates the presenter when missing, so the call also works when refreshData
     * runs it.
     */
    public void getPadListData() {
        params = new HashMap<>();
        params.put("pageNum", "1");
        params.put("pageSize", "50");
        if (padFragmentPresenter == null)
            padFragmentPresenter = new PadFragmentPresenterImp(mContext, this);
        padFragmentPresenter.getPadData(params);
    }

    /**
     * Requests page 1 with up to 20 messages; the reply arrives in getMessageSuccess or one of the
     * message failure callbacks. It replaces the shared params map set by getPadListData.
     */
    public void getMessage() {
        params = new HashMap<>();
        params.put("pageNum", "1");
        params.put("pageSize", "20");
        if (padFragmentPresenter == null)
            padFragmentPresenter = new PadFragmentPresenterImp(mContext, this);
        padFragmentPresenter.getMessageData(params);
    }

    /**
     * Keeps pos, the dot indicator, the saved pPadCode and the screenshot flag in step with the
     * card the user lands on.
     */
    private void viewpagerSlidingListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // pos follows the selected page unless a fast fling below moves it further.
                pos = position;
                xc_indicator.setCurrentPage(position);
                // A fling faster than -9000 as reported by PadListViewPager jumps four cards
                // forward. If that reaches or passes the list size, pos becomes the size itself.
                // Example: 10 entries, landing on 7 gives 11, so pos becomes 10.
                if (mViewPager.getSpeed() < -9000) {
                    mViewPager.setSpeed(0.0f);
                    pos = position + 4;
                    if (padList.size() <= pos) {
                        pos = padList.size();
                    }
                    mViewPager.setCurrentItem(pos);
                } else if (mViewPager.getSpeed() > 9000) {
                    // A fling faster than 9000 on any card but the first jumps four cards back, or
                    // to 0 when the list has four or fewer entries. Example: 10 entries, landing
                    // on 6 gives pos 2.
                    if (position > 0) {
                        mViewPager.setSpeed(0.0f);
                        pos = position - 4;
                        if (padList.size() <= 4) {
                            pos = 0;
                        }
                        mViewPager.setCurrentItem(pos);
                    }
                }
                // A pos at or past the list size turns polling requests off; an in-range pos turns
                // them on. requestScreenshots checks this flag before asking the presenter.
                if (pos >= padList.size()) {
                    BriviTor.needScreenshots = false;
                } else {
                    BriviTor.needScreenshots = true;
                    if (padList.size() > 0) {
                        endTime = System.currentTimeMillis();

                        // Throttles page-change requests: when less than 500 ms passed since the
                        // last one, no request is made. Example: two swipes 300 ms apart produce
                        // one request.
                        if (endTime - starTime >= 500) {
                            starTime = System.currentTimeMillis();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The thread reads pos when it runs, not the selected
                                    // position, so it asks for whichever card is current at that
                                    // moment.
                                    requestScreenshots(pos);
                                    Log.d("currentPosition", "滑動時的位置: " + pos);
                                }
                            }).start();
                        }
                    }
                    if (mPadAdapter != null) {
                        mPadAdapter.setEllBlackVisibility();
                    }
                    // Remembers the visible card's pad code so a later reload can restore it. A
                    // card without a code, such as the add-pad card, is saved as "brivitor", which
                    // matches the same mapping used when restoring in getPadSuccess.
                    String padCode = padList.get(pos).getPadCode();
                    SpCache.getInstance(mContext).put("pPadCode", TextUtils.isEmpty(padCode) ? "brivitor" : padCode);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Asks the presenter for a screenshot only when polling is on, position is inside padList and
     * padIsNormal accepts that pad; rotate is always sent as "0". It runs on the polling thread or
     * on a page-change thread, never on the main thread from this class.
     */
    private void requestScreenshots(int position) {
        if (BriviTor.needScreenshots)
            if (position < padList.size()) {
                final String padCode = padList.get(position).getPadCode();
                params = new HashMap<>();
                params.put("padCode", padCode);
                params.put("rotate", "0");
                if (padIsNormal(position)) {
                    padFragmentPresenter.getScreenData(params);
                }
            } else
                return;
    }

    /**
     * Rebuilds the whole card list from the reply, restores the card to show, publishes control
     * and video endpoints, and starts polling, the expiry dialog, the crash prompt and the card
     * listeners. resultInfo must be present and carry isShowBombBox.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void getPadSuccess(final JsonObject object) {
        if (BriviTor.setLog)
            ViseLog.d("getPadSuccess:" + object);
        icon_view.setVisibility(View.GONE);
        // The same four cache entries, base URLs and base request parameters, are written here and
        // in both failure callbacks, so they are refreshed whatever the outcome.
        spCache.put("baseOsfingerauth", BrivitorApi.BaseOsfingerauth);
        spCache.put("baseOsfingerauthPay", BrivitorApi.BaseOsfingerPay);
        spCache.put("requestParams", BrivitorApi.baseParam(new HashMap<String, String>()));
        spCache.put("requestParamsII", BrivitorApi.baseParamWithSession(new HashMap<String, String>()));
        mViewPager.setVisibility(View.VISIBLE);
        loadDataSuccessOrFail(true);
        // Gathers the pads, control endpoints and video endpoints that are published on the shared
        // BriviTor instance further down.
        PadControlBean padControlBean = new PadControlBean();
        // List and adapter are rebuilt from nothing on each load, so cards for pads the server no
        // longer returns disappear.
        padList.clear();
        mPadAdapter = new PadAdapter(mContext);
        JsonObject resultInfo = object.getAsJsonObject("resultInfo");
        // 平板列表
        JsonArray array = resultInfo.getAsJsonArray("padList");
        // When padList is absent, only the add-pad card is added below and the count comparison is
        // skipped, so currentPadInfo keeps its previous value.
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                PadBean padBean = gson.fromJson(array.get(i), PadBean.class);
                mPadAdapter.addCardItem(padBean);
                padList.add(padBean);
            }
            String userIds = spCache.get("userId", "");
            // Pad count from the previous load, stored per user id under padListSize plus the id;
            // 0 when this user has none cached.
            int caches = SpCache.getInstance(mContext).getInt("padListSize" + userIds, 0);

            // Examples: cached 0 gives FirstIn whatever the new count; cached 5 and new 3 gives
            // PadReduce; cached 3 and new 5 gives PadIncrease; cached 4 and new 4 gives
            // PadNoPlusMinus.
            if (caches == 0) {
                currentPadInfo = "FirstIn";//第一次進入
            } else if (caches > array.size()) {
                currentPadInfo = "PadReduce";//平板數量變少
            } else if (caches < array.size()) {
                currentPadInfo = "PadIncrease";//平板數量變多
            } else if (caches == array.size() && caches == 0 && array.size() == 0) {
                currentPadInfo = "NotPad";//沒有平板
            } else if (caches == array.size() && caches != 0 && array.size() != 0) {
                currentPadInfo = "PadNoPlusMinus";//平板不增不减
            }
            // Stores the new server count, without the add-pad card, for the next comparison.
            SpCache.getInstance(mContext).putInt("padListSize" + userIds, array.size());
        }

        padControlBean.setPads(padList);

        Boolean helpGuideShown = SpCache.getInstance(getContext().getApplicationContext()).get("help_guide", false);

        // Checked before the add-pad card is appended, so the guide is requested only when it was
        // not shown yet and at least one real pad exists.
        MainActivity.mMain.guideShow(!helpGuideShown && padList.size() > 0);

        // The empty add-pad card goes into both padList and the adapter so their indexes stay
        // aligned. BriviTor.PadSize counts it too.
        padList.add(new PadBean());
        BriviTor.PadSize = padList.size();
        mPadAdapter.addCardItem(new PadBean());
        // resultInfo must carry isShowBombBox; when the field is missing, get returns null and
        // this call throws.
        isShowBombBox = resultInfo.get("isShowBombBox").getAsString();
        // Runs after padList is complete, so the renewal list is current before the expiry dialog
        // can be posted below.
        getExpirePadData();
        BriviTor.initPlay(BriviTor.getInstance());
        // The native player receives the reply reshaped by BrivitorParse.onRegroup, converted
        // through fastjson on a separate thread. If onRegroup throws JSONException the stack trace
        // is printed and null is logged and passed on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                com.alibaba.fastjson.JSONObject jSONObject = com.alibaba.fastjson.JSON.parseObject(gson.toJson(object));
                String jsonRegroup = null;
                try {
                    jsonRegroup = BrivitorParse.getInstance().onRegroup(jSONObject).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NewPlayer.showLog(jsonRegroup);
                NewPlayer.updatePadList(jsonRegroup);
            }
        }).start();
        // Each controlList entry needs controlCode and a controlInfoList array whose items carry
        // controlIp and an integer controlPort. A missing or empty controlList publishes an empty
        // control list.
        JsonArray controlArray = resultInfo.getAsJsonArray("controlList");
        List<ControlBean> controlBeen = new ArrayList<>();

        if (controlArray != null && controlArray.size() != 0) {
            for (int i = 0; i < controlArray.size(); i++) {
                ControlBean controlBean = new ControlBean();
                JsonObject controlData = controlArray.get(i).getAsJsonObject();
                controlBean.setControlCode(controlData.get("controlCode").getAsString());
                JsonArray controlInfoList = controlData.getAsJsonArray("controlInfoList");
                ArrayList<ControlInfoBean> controlInfoBeen = new ArrayList<>();

                for (int j = 0; j < controlInfoList.size(); j++) {
                    JsonObject controlInfo = controlInfoList.get(j).getAsJsonObject();
                    ControlInfoBean controlInfoBean = new ControlInfoBean();
                    controlInfoBean.setControlIp(controlInfo.get("controlIp").getAsString());
                    controlInfoBean.setControlPort(controlInfo.get("controlPort").getAsInt());
                    controlInfoBeen.add(controlInfoBean);
                }
                controlBean.setControlInfoList(controlInfoBeen);
                controlBeen.add(controlBean);
            }
        }
        padControlBean.setControls(controlBeen);
        List<VideoBean> videoBeen = new ArrayList<>();
        // Each videoList entry needs videoCode and a videoInfoList array; each item needs
        // videoContext, videoDomain, videoPort and videoProtocol. A missing or empty videoList
        // publishes an empty video list.
        JsonArray videoList = resultInfo.getAsJsonArray("videoList");

        if (videoList != null && videoList.size() != 0) {
            for (int i = 0; i < videoList.size(); i++) {
                JsonObject videoData = videoList.get(i).getAsJsonObject();
                VideoBean videoBean = new VideoBean();
                videoBean.setVideoCode(videoData.get("videoCode").getAsString());
                List<VideoInfoBean> json2BeanList = new ArrayList<>();
                JsonArray jsonElements = videoData.getAsJsonArray("videoInfoList");

                for (int j = 0; j < jsonElements.size(); j++) {
                    VideoInfoBean videoInfoBean = new VideoInfoBean();
                    JsonObject jsonElement = jsonElements.get(j).getAsJsonObject();
                    videoInfoBean.setVideoContext(jsonElement.get("videoContext").getAsString());
                    videoInfoBean.setVideoDomain(jsonElement.get("videoDomain").getAsString());
                    // A JSON null port prints as "null" and is stored as 0; any other value must
                    // read as an integer.
                    if (!jsonElement.get("videoPort").toString().equals("null")) {
                        videoInfoBean.setVideoPort(jsonElement.get("videoPort").getAsInt());
                    } else {
                        videoInfoBean.setVideoPort(0);
                    }
                    videoInfoBean.setVideoProtocol(jsonElement.get("videoProtocol").getAsString());
                    json2BeanList.add(videoInfoBean);
                }
                videoBean.setVideolist(json2BeanList);
                videoBeen.add(videoBean);
            }
        }

        padControlBean.setVideos(videoBeen);
        // Replaces the endpoints published by any previous load.
        BriviTor.getInstance().padControlBean = padControlBean;
        // Cards get the shadow transformer with scaling turned off; it needs both the pager and
        // the new adapter.
        mCardShadowTransformer = new ShadowTransformer(mViewPager, mPadAdapter);
        mCardShadowTransformer.enableScaling(false);
        mViewPager.setAdapter(mPadAdapter);
        mViewPager.setPageTransformer(true, mCardShadowTransformer);
        // Keeps all other cards alive off screen. Example: 6 entries give a limit of 5.
        mViewPager.setOffscreenPageLimit(padList.size() - 1);
        // A single entry means only the add-pad card exists: the indicator is hidden while keeping
        // its space (INVISIBLE) and the share-task flag is cleared.
        if (padList.size() == 1) {
            xc_indicator.setVisibility(View.VISIBLE);
            xc_indicator.setVisibility(View.INVISIBLE);
            BriviTor.isHaveShareTask = false;
        } else {
            BriviTor.isHaveShareTask = true;
            // Dot radius and spacing: 10 on tablets, otherwise by display height. Examples: 720
            // gives 14, 1280 gives 15, 1920 gives 18, 2340 gives 21.
            int circleRadius = 0;
            int mScreenHeight = getScreenHeight();
            if (ScreenUtils.isTablet(mContext)) {
                circleRadius = 10;
            } else {
                if (mScreenHeight <= 720) {
                    circleRadius = 14;
                } else if (mScreenHeight > 720 && mScreenHeight <= 1280) {
                    circleRadius = 15;
                } else if (mScreenHeight > 1280 && mScreenHeight <= 1920) {
                    circleRadius = 18;
                } else {
                    circleRadius = 21;
                }
            }
            if (xc_indicator != null) {
                xc_indicator.setVisibility(View.VISIBLE);
                // One dot per entry, add-pad card included.
                xc_indicator.initData(padList.size(), 10);
                xc_indicator.setRadius(circleRadius);
                xc_indicator.setCircleInterval(circleRadius);
                xc_indicator.setStrokeColor(mContext.getResources().getColor(R.color.mine_bg_selected));
                xc_indicator.setFillColor(mContext.getResources().getColor(R.color.n_blue));
            }
        }
        // Pad code saved by the page listener or by a rename; "brivitor" when nothing was saved.
        // Pads without a code are compared as "brivitor" too, so that default matches the add-pad
        // card.
        String padCode = SpCache.getInstance(mContext).get("pPadCode", "brivitor");
        if (padList.size() > 0) {
            // FirstIn and NotPad start on the first card.
            if (currentPadInfo.equals("FirstIn")) {
                pos = 0;
            } else if (currentPadInfo.equals("PadReduce")) {
                // PadReduce scans every card without stopping, so the last card whose code matches
                // wins; with no match pos returns to 0.
                PadBean padBean1 = null;
                for (int i = 0; i < padList.size(); i++) {
                    String padCodes = padList.get(i).getPadCode();
                    if (padCode.equals(TextUtils.isEmpty(padCodes) ? "brivitor" : padCodes)) {
                        if (i == 0) {
                            pos = 0;
                        } else {
                            pos = i;
                        }
                        padBean1 = padList.get(i);
                    }
                }
                if (padBean1 == null) {
                    pos = 0;
                }
            } else if (currentPadInfo.equals("PadIncrease")) {
                // PadIncrease takes the first card whose code matches; with no match pos keeps its
                // previous value.
                for (int i = 0; i < padList.size(); i++) {
                    String padCodes = padList.get(i).getPadCode();
                    if (padCode.equals(TextUtils.isEmpty(padCodes) ? "brivitor" : padCodes)) {
                        pos = i;
                        break;
                    }
                }
            } else if (currentPadInfo.equals("NotPad")) {
                pos = 0;
            } else if (currentPadInfo.equals("PadNoPlusMinus")) {
                // An unchanged count keeps pos on the card last viewed, unless a rename just
                // succeeded; then the renamed pad's card is looked up by code and isRename is
                // reset.
                if (isRename) {
                    for (int i = 0; i < padList.size(); i++) {
                        String padCodes = padList.get(i).getPadCode();
                        if (padCode.equals(TextUtils.isEmpty(padCodes) ? "brivitor" : padCodes)) {
                            pos = i;
                            break;
                        }
                    }
                    isRename = false;
                } else {
                    pos = pos;
                }
            }
            // Polling starts only when the chosen card passes padIsNormal; for the add-pad card or
            // an expired, stopped or maintained pad nothing is polled.
            if (padIsNormal(pos)) {
                // No page change is reported for the page shown first, so screenshots are enabled here.
                BriviTor.needScreenshots = true;
                startScreenshot();
            }
            // When setCurrentItem changes the page, onPageSelected runs for the new page as well
            // and re-saves pPadCode.
            xc_indicator.setCurrentPage(pos);
            mViewPager.setCurrentItem(pos);
        }
        // Any non-empty value other than "0" posts the expiry dialog, so it opens after this
        // method returns and after the adapter is set.
        if (!TextUtils.isEmpty(isShowBombBox)) {
            if (!isShowBombBox.equals("0"))
                if (messageHandler != null)
                    messageHandler.sendEmptyMessage(GET_EXPIRED_DEVICES_LIST);
        }
        // The crash-upload prompt needs the flag, at least one real pad (a size above 1 counts the
        // add-pad card) and no stored answer under agreeShowCrashDialog plus the user id.
        if (BriviTor.isShowUploadCrash) {
            String spPad = SpCache.getInstance(mContext).get("agreeShowCrashDialog" + SpCache.getInstance(mContext).get("userId", ""), "");
            if (padList.size() > 1) {
                if (TextUtils.isEmpty(spPad)) {
                    showCrashDialog();
                }
            }
        }
        // Crash logs with the "crash-" prefix are uploaded on every load once consent is recorded
        // in agreeUploadCrashStatus.
        if (BriviTor.agreeUploadCrashStatus)
            UploadLogUtils.uploadLog(UploadLogUtils.getLogTypeFilePath("crash-"), "crash-");
        // Listeners go onto the adapter built in this call; earlier adapters are dropped together
        // with their listeners.
        setItemListener();
    }

    /**
     * Built once per fragment and shown again on later calls. Either button stores the answer
     * under agreeShowCrashDialog plus the user id, which stops getPadSuccess from prompting again;
     * joining also requests the reward and uploads the crash logs.
     */
    private void showCrashDialog() {
        if (!getActivity().isFinishing()) {
            if (crashDialog == null) {
                crashDialog = new MagnaDialog(mContext, R.layout.dialog_crash) {
                    @Override
                    public void convert(DialogViewHolder holder) {
                        String nonJoiners;
                        String joinPlan;
                        // Button labels depend only on whether the API language is zh_CN; every
                        // other language gets the English labels.
                        if (BrivitorApi.getLanguageType().equals("zh_CN")) {
                            joinPlan = "加入計劃";
                            nonJoiners = "不加入";
                        } else {
                            joinPlan = "JOIN";
                            nonJoiners = "NO，Thanks";
                        }
                        holder.setText(R.id.tv_dialog_content, getResources().getString(R.string.upload_crash));
                        holder.setText(R.id.tv_dialog_no, nonJoiners);
                        holder.getView(R.id.tv_dialog_no).setBackgroundResource(R.drawable.bg_fillet_half_blue_login_in_white);
                        holder.setText(R.id.tv_dialog_ok, joinPlan);
                        TextView tv_dialog_ok = (TextView) holder.getView(R.id.tv_dialog_ok);
                        TextView tv_dialog_no = (TextView) holder.getView(R.id.tv_dialog_no);
                        tv_dialog_ok.setTextColor(getResources().getColor(R.color.white));
                        tv_dialog_no.setTextColor(getResources().getColor(R.color.n_blue));
                        holder.getView(R.id.tv_dialog_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // "yes" records consent before the reward request, whose success
                                // reloads the pad list.
                                SpCache.getInstance(mContext).put("agreeShowCrashDialog" + SpCache.getInstance(mContext).get("userId", ""), "yes");
                                if (crashDialog != null) {
                                    crashDialog.cancelDialog();
                                }
                                GetReward();
                                UploadLogUtils.uploadLog(UploadLogUtils.getLogTypeFilePath("crash-"), "crash-");
                            }
                        });
                        holder.getView(R.id.tv_dialog_no).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SpCache.getInstance(mContext).put("agreeShowCrashDialog" + SpCache.getInstance(mContext).get("userId", ""), "no");
                                if (crashDialog != null) {
                                    crashDialog.cancelDialog();
                                }
                            }
                        });
                    }
                }.fromBottomToMiddle()
                        .fullWidth()
                        .fullHeight()
                        .backgroundLight(0.5)
                        .showDialog()
                        .setCanceledOnTouchOutside(false)
                        .setDialogDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
            } else {
                crashDialog.showDialog(true);
            }
        }
    }

    /**
     * Sends the baseParamWithSession keys only. On success the pad list is reloaded; other outcomes are
     * only logged.
     */
    private void GetReward() {
        RxHttpUtils.POST("user/getAgreeUploadCrashAward.html?")
                .baseUrl(BrivitorApi.BaseOsfingerauth)
                .addParams(BrivitorApi.baseParamWithSession(new HashMap<String, String>()))
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int code, String message) {
                        ViseLog.d(message);
                    }

                    @Override
                    public void onSuccess(JsonObject data) {
                        ViseLog.d(data);
                        refreshData();
                    }

                    @Override
                    public void onErrorCode(JsonObject errorObject) {
                        ViseLog.d(errorObject);

                    }
                });
    }

    /**
     * 获取即将过期的平板及带单位（时分秒分别带单位）剩余时间
     */
    private void getExpirePadData() {

        // Rebuilt on every load and read later by the expiry dialog; a choice made in an earlier
        // dialog does not carry over.
        renewalDataBeanList = new ArrayList<>();
        selectDeviceId = null;

        if (padList != null && padList.size() > 0) {
            for (int i = 0; i < padList.size(); i++) {

                RenewalDataBean renewalDataBean = new RenewalDataBean();

                // Only pads whose isTooLate is "1" are listed, and their leftTimeInMilliSecond
                // must parse as a long because sorting uses it.
                if ("1".equals(padList.get(i).getIsTooLate())) {
                    renewalDataBean.setId(padList.get(i).getPadCode());
                    renewalDataBean.setLeftTimeInMilliSecond(Long.parseLong(padList.get(i).getLeftTimeInMilliSecond()));
                    renewalDataBean.setPadName(padList.get(i).getPadName());

                    // Missing time parts count as 0, and the shown text uses only the largest
                    // non-zero unit. Example: 0 days, 3 hours, 20 minutes gives "3", a tab and the
                    // hours string; 2 days gives "2" with the days string whatever the rest.
                    int leftOnlineTime = 0;
                    int leftTimeInHour = 0;
                    int leftTimeInMinute = 0;
                    int leftTimeInSecond = 0;

                    if (!TextUtils.isEmpty(padList.get(i).getLeftOnlineTime())) {
                        leftOnlineTime = Integer.parseInt(padList.get(i).getLeftOnlineTime());
                    }

                    if (!TextUtils.isEmpty(padList.get(i).getLeftTimeInHour())) {
                        leftTimeInHour = Integer.parseInt(padList.get(i).getLeftTimeInHour());
                    }

                    if (!TextUtils.isEmpty(padList.get(i).getLeftTimeInMinute())) {
                        leftTimeInMinute = Integer.parseInt(padList.get(i).getLeftTimeInMinute());
                    }

                    if (!TextUtils.isEmpty(padList.get(i).getLeftTimeInSecond())) {
                        leftTimeInSecond = Integer.parseInt(padList.get(i).getLeftTimeInSecond());
                    }

                    if (leftOnlineTime == 0) {
                        if (leftTimeInHour == 0) {
                            if (leftTimeInMinute == 0) {
                                renewalDataBean.setResidueTime(String.valueOf(leftTimeInSecond) + "\t" + mContext.getResources().getString(R.string.seconds));
                            } else {
                                renewalDataBean.setResidueTime(String.valueOf(leftTimeInMinute) + "\t" + mContext.getResources().getString(R.string.minutes));
                            }
                        } else {
                            renewalDataBean.setResidueTime(String.valueOf(leftTimeInHour) + "\t" + mContext.getResources().getString(R.string.hours));
                        }
                    } else {
                        renewalDataBean.setResidueTime(String.valueOf(leftOnlineTime) + "\t" + mContext.getResources().getString(R.string.days));
                    }
                    // Every entry starts unchosen; sortList marks the first when there are at
                    // least two.
                    renewalDataBean.setChoice(false);

                    renewalDataBeanList.add(renewalDataBean);
                }
            }

            // A single entry stays unsorted and unmarked; two or more are sorted and the first is
            // marked.
            if (renewalDataBeanList != null && renewalDataBeanList.size() >= 2) {
                sortList(renewalDataBeanList);
            }
        }
    }

    /**
     * Sorts ascending by remaining milliseconds so the pad closest to expiry comes first, for
     * example 3600000 before 86400000, then marks that first entry chosen for the list display.
     * The caller guarantees at least one entry, since get(0) needs it.
     */
    private void sortList(List<RenewalDataBean> renewalDataBeanList) {
        Collections.sort(renewalDataBeanList, new Comparator<RenewalDataBean>() {
            @Override
            public int compare(RenewalDataBean o1, RenewalDataBean o2) {
                return o1.getLeftTimeInMilliSecond() > o2.getLeftTimeInMilliSecond() ? 1 : (o1.getLeftTimeInMilliSecond() == o2.getLeftTimeInMilliSecond() ? 0 : -1);
            }
        });
        renewalDataBeanList.get(0).setChoice(true);
    }

    /**
     * Transport failure: clears padList and shows the load-error view; the adapter already set on
     * the pager is left in place.
     */
    @Override
    public void getPadInfoFail(String msg) {
        if (BriviTor.setLog)
            ViseLog.d("getPadInfoFail:" + msg);
        icon_view.setVisibility(View.GONE);
        padList.clear();
        spCache.put("baseOsfingerauth", BrivitorApi.BaseOsfingerauth);
        spCache.put("baseOsfingerauthPay", BrivitorApi.BaseOsfingerPay);
        spCache.put("requestParams", BrivitorApi.baseParam(new HashMap<String, String>()));
        spCache.put("requestParamsII", BrivitorApi.baseParamWithSession(new HashMap<String, String>()));
        loadDataSuccessOrFail(false);
    }

    /**
     * Server error reply: clears padList and shows the load-error view like a transport failure,
     * then hands the error object to the session-expiry handling.
     */
    @Override
    public void getPadErrorCode(JsonObject errorCode) {
        if (BriviTor.setLog)
            ViseLog.d("getPadErrorCode:" + errorCode);
        icon_view.setVisibility(View.GONE);
        padList.clear();
        spCache.put("baseOsfingerauth", BrivitorApi.BaseOsfingerauth);
        spCache.put("baseOsfingerauthPay", BrivitorApi.BaseOsfingerPay);
        spCache.put("requestParams", BrivitorApi.baseParam(new HashMap<String, String>()));
        spCache.put("requestParamsII", BrivitorApi.baseParamWithSession(new HashMap<String, String>()));
        loadDataSuccessOrFail(false);
        ActivityManagerUtils.getInstance().sessionExpire(mContext, errorCode);
    }

    /**
     * resultInfo holds the screenshot URL. The image is downloaded on a worker thread and sent
     * with the pad code it belongs to, so the main thread can match it to a card.
     */
    @Override
    public void getScreenSuccess(final JsonObject object, final String padCode) {
        if (BriviTor.setLog)
            ViseLog.d("getScreenSuccess:" + object);
        mScreenshotUrl = object.get("resultInfo").getAsString();
        // The thread reads this reply's URL, not the field a later reply may have replaced.
        final String screenshotUrl = mScreenshotUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = LocalImageHelper.readScreenshotFromUrl(screenshotUrl);
                // messageHandler is set to null in onDestroyView and onDestroy, so a download that
                // finishes afterwards is dropped.
                if (messageHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = MESSAGE_SCREENSHOT_RENDER_BITMAP;
                    BitmapBean bitmapBean = new BitmapBean();
                    bitmapBean.setBitmap(bitmap);
                    bitmapBean.setPadCode(padCode);
                    msg.obj = bitmapBean;
                    messageHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    @Override
    public void getScreenFail(String msg) {
        if (BriviTor.setLog)
            ViseLog.d("getScreenFail:" + msg);
    }

    @Override
    public void getScreenErrorCode(JsonObject data) {
        if (BriviTor.setLog)
            ViseLog.d("getScreenErrorCode:" + data);
        // Error replies for screenshots go only to the session-expiry handling; nothing is shown
        // on the card.
        ActivityManagerUtils.getInstance().sessionExpire(mContext, data);
    }

    /**
     * Pop-up messages from the last message reply, cleared and refilled on each one.
     */
    private List<MessageBean> messageBeanList = new ArrayList<>();

    /**
     * Pop-up candidates have popStatus "1" and are still unread (userNoticeStatus "0"); the unread
     * count covers every unread message. Example: three items, two unread of which one pops, give
     * one pop-up and an unread count of 2. An empty or missing array sends nothing to the
     * activity.
     */
    @Override
    public void getMessageSuccess(JsonObject data) {
        if (BriviTor.setLog)
            ViseLog.d("getMessageSuccess:" + data);
        int unreadNum = 0;
        JsonArray array = data.getAsJsonArray("resultInfo");
        messageBeanList.clear();
        if (array != null && array.size() != 0) {
            for (int i = 0; i < array.size(); i++) {
                messageBean = gson.fromJson(array.get(i), MessageBean.class);
                if ("1".equals(messageBean.getPopStatus()) && "0".equals(messageBean.getUserNoticeStatus())) {
                    messageBeanList.add(messageBean);
                }
                if ("0".equals(messageBean.getUserNoticeStatus())) {
                    unreadNum += 1;
                }
            }
            // Reverses MessageBean's own natural ordering.
            Collections.sort(messageBeanList, Collections.reverseOrder());
            // The pop-up list is sent only when it has entries. The unread count is always sent
            // when the array had items.
            // The dialog gets its own copy: a reload refills messageBeanList while it is open.
            if (messageBeanList.size() > 0 && callBackValue != null)
                callBackValue.sendMessage(new ArrayList<>(messageBeanList));

            if (callBackValue != null)
                callBackValue.sendUnreadMessage(unreadNum);
        }
    }

    @Override
    public void getMessageFail(String msg) {
        if (BriviTor.setLog)
            ViseLog.d("getMessageFail:" + msg);
    }

    @Override
    public void getMessageErrorCode(JsonObject data) {
        if (BriviTor.setLog)
            ViseLog.d("getMessageErrorCode:" + data);
        ActivityManagerUtils.getInstance().sessionExpire(mContext, data);
    }

    @Override
    public void renamePadSuccess(JsonObject data) {
        if (BriviTor.setLog)
            ViseLog.d("renamePadSuccess:" + data);
        isRename = true;
        // renamePadCode was stored when the rename dialog opened; copying it into pPadCode
        // together with isRename makes the reload started here land on the renamed card.
        SpCache.getInstance(mContext).put("pPadCode", SpCache.getInstance(mContext).get("renamePadCode", "brivitor"));
        showLongToast(mContext.getResources().getString(R.string.rename_sucess));
        refreshData();
    }

    @Override
    public void renamePadFail(String msg) {
        if (BriviTor.setLog)
            ViseLog.d("renamePadFail:" + msg);
        showLongToast(msg);
    }

    @Override
    public void renamePadErrorCode(JsonObject data) {
        if (BriviTor.setLog)
            ViseLog.d("renamePadErrorCode:" + data);
        // The error object must carry resultInfo as a string, which is shown before the
        // session-expiry handling.
        showLongToast(data.get("resultInfo").getAsString());
        ActivityManagerUtils.getInstance().sessionExpire(mContext, data);
    }

    @Override
    public void startLoad() {

    }

    @Override
    public void endLoad() {

    }

    /**
     * Restarts polling when the screen returns. padList holds at least the add-pad card once any
     * load succeeded; the thread itself ends at once when the current card fails padIsNormal.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (padList.size() > 0) {
            startScreenshot();
        }
        if (BriviTor.setLog)
            Log.d("onRefresh", "onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
        stopScreenshot();
    }

    /**
     * Dropping messageHandler here makes later screenshot downloads and expiry posts skip their
     * sends.
     */
    @Override
    public void onDestroyView() {
        stopScreenshot();
        if (messageHandler != null) {
            messageHandler = null;
        }
        super.onDestroyView();
    }

    /**
     * Polling stops on pause, stop and view destruction; only onResume and a successful pad list
     * load start it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopScreenshot();
    }

    /**
     * Connects each card button to an action by adapter position, which equals the padList index
     * because both were filled in the same order. Each action runs only when isfastClick returns
     * true.
     */
    private void setItemListener() {
        if (mPadAdapter != null) {
            mPadAdapter.setResetListener(new PadAdapter.ResetListener() {
                @Override
                public void reset(View view, int position) {
                    if (isfastClick()) {
                        String padCode = padList.get(position).getPadCode();
                        resetDevice(padCode);
                    }
                }
            });
            mPadAdapter.setRebootListener(new PadAdapter.RebootListener() {
                @Override
                public void reboot(View view, int position) {
                    if (isfastClick()) {
                        String padCode = padList.get(position).getPadCode();
                        rebootDevice(padCode);
                    }
                }
            });
            mPadAdapter.setRenewalListener(new PadAdapter.RenewalListener() {
                @Override
                public void renewal(View view, int position) {
                    if (isfastClick()) {
                        String padCode = padList.get(position).getPadCode();
                        jump2Pay(padCode, "1");
                    }
                }
            });
            mPadAdapter.setUploadListener(new PadAdapter.UploadListener() {
                @Override
                public void upload(View view, int position) {
                    if (isfastClick()) {
                        String padGrade = padList.get(position).getPadGrade();
                        String padCode = padList.get(position).getPadCode();
                        // Grade "1" opens UploadActivity for the pad, grade "2" offers the upgrade
                        // dialog, and an empty or any other grade does nothing.
                        if (!TextUtils.isEmpty(padGrade)) {
                            String free = "2";
                            String official = "1";
                            if (padGrade.equals(official)) {
                                Intent intent = new Intent(mContext, UploadActivity.class);
                                intent.putExtra("mPadCode", padCode);
                                startActivity(intent);
                            } else if (padGrade.equals(free)) {
                                showDialogFree(padCode);
                            }
                        }

                    }
                }
            });
            mPadAdapter.setPlayListener(new PadAdapter.PlayListener() {
                @Override
                public void play(View view, int position) {
                    if (isfastClick()) {
                        toPaly(padList.get(position));
                    }
                }
            });
            mPadAdapter.setAddPadListener(new PadAdapter.AddPadListener() {
                @Override
                public void addPad(View view, int position) {
                    if (isfastClick()) {
                        String padCode = padList.get(position).getPadCode();
                        // Add-pad opens payment with type "0"; every renewal path in this class
                        // uses type "1".
                        jump2Pay(padCode, "0");
                    }
                }
            });
            mPadAdapter.setRenameListener(new PadAdapter.RenameListener() {
                @Override
                public void rename(View view, int position) {
                    if (isfastClick()) {
                        String padGrade = padList.get(position).getPadGrade();
                        // Grade "2" pads cannot be renamed. Otherwise the pad code is stored in
                        // renamePadCode for the dialog's submit button and for renamePadSuccess.
                        if (padGrade.equals("2"))
                            return;
                        String padCode = padList.get(position).getPadCode();
                        spCache.put("renamePadCode", padCode);
                        showChangeNameDialog(padList.get(position).getPadName());

                    }
                }
            });
        }
    }


    /**
     * Saves the pad code as mPadCode, then checks remaining control time before playing. An empty
     * leftControlTime does nothing; otherwise the value must parse as an integer.
     */
    private void toPaly(PadBean padBean) {
        String padCode = padBean.getPadCode();
        spCache.put("mPadCode", padCode);
        if (!TextUtils.isEmpty(padBean.getLeftControlTime())) {
            // Grades "2" and "0" with no time left (0 or below) get the trial dialog that offers
            // renewal; grade "1" with no time left gets a toast; any other grade plays without a
            // time check.
            if ("2".equals(padBean.getPadGrade()))
                if (Integer.parseInt(padBean.getLeftControlTime()) <= 0) {
                    showTrialControllerTimeInsufficientDialog(padCode);
                } else {
                    showAlertDialogIfNotWifi(padBean);
                }
            else if ("1".equals(padBean.getPadGrade())) {
                if (Integer.parseInt(padBean.getLeftControlTime()) <= 0) {
                    showShortToast(mContext.getResources().getString(R.string.insufficient_controlling_time));
                } else {
                    showAlertDialogIfNotWifi(padBean);
                }
            } else if ("0".equals(padBean.getPadGrade())) {
                if (Integer.parseInt(padBean.getLeftControlTime()) <= 0) {
                    showTrialControllerTimeInsufficientDialog(padCode);
                } else {
                    showAlertDialogIfNotWifi(padBean);
                }
            } else {
                showAlertDialogIfNotWifi(padBean);
            }
        }
    }


    /**
     * Plays directly on Wi-Fi. On other networks it also plays directly when the user ticked the
     * reminder box less than 5 days ago by DateUtil.getDaySub; otherwise a warning dialog asks
     * first. Only controlProtocol "2.0" can be played; any other protocol gets a not-supported
     * toast.
     */
    private void showAlertDialogIfNotWifi(final PadBean pad) {
        String userId = spCache.get("userId", "");
        // Time of the last tick in milliseconds, stored as text per user; "0" means no tick is
        // remembered.
        String currentLastClickTime = spCache.get("lastTimeGlobal" + userId, "0");
        long checkedTime = Long.valueOf(currentLastClickTime);
        long daysSinceChecked = DateUtil.getDaySub(checkedTime, System.currentTimeMillis());
        if (NetworkUtils.isWifi(mContext)) {
            if (pad != null) {
                if ("2.0".equals(pad.getControlProtocol())) {
                    // Request code 10; onActivityResult reads only the result code, so the play
                    // screen's PLAY_FINISH result triggers the delayed reload.
                    startActivityForResult(PlayActivity.getStartIntent(mContext, pad, mPlayVideoQuality), 10);
                } else
                    showShortToast(BrivitorApi.getLanguageType().equals("en_US") ? "This device is not supported" : "不支持此設備");
            }
        } else {
            // Example: ticked 3 days ago gives daysSinceChecked 3 and plays at once; a stored "0"
            // always shows the dialog whatever the day count.
            if (daysSinceChecked < 5 && checkedTime != 0) {
                if ("2.0".equals(pad.getControlProtocol())) {
                    startActivityForResult(PlayActivity.getStartIntent(mContext, pad, mPlayVideoQuality), 10);
                } else
                    showShortToast(BrivitorApi.getLanguageType().equals("en_US") ? "This device is not supported" : "不支持此設備");
            } else {
                if (!getActivity().isFinishing())
                    alertDialog = new MagnaDialog(mContext, R.layout.dialog_not_wifi) {
                        @Override
                        public void convert(DialogViewHolder holder) {
                            holder.setText(R.id.tv_tips, mContext.getResources().getString(R.string.tips));
                            holder.setText(R.id.tv_dialog_content, mContext.getResources().getString(R.string.cellular_non_wifi_environment));
                            holder.getView(R.id.tv_dialog_no).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (alertDialog != null) {
                                        alertDialog.cancelDialog();
                                    }
                                    // Cancelling clears the remembered tick, so the warning comes
                                    // back next time.
                                    spCache.put("lastTimeGlobal" + userId, "0");
                                }
                            });
                            holder.getView(R.id.tv_dialog_ok).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if ("2.0".equals(pad.getControlProtocol())) {
                                        startActivityForResult(PlayActivity.getStartIntent(mContext, pad, mPlayVideoQuality), 10);
                                    } else
                                        showShortToast(BrivitorApi.getLanguageType().equals("en_US") ? "This device is not supported" : "不支持此設備");

                                    if (alertDialog != null) {
                                        alertDialog.cancelDialog();
                                    }
                                }
                            });
                            CheckBox check_box = (CheckBox) holder.getView(R.id.check_box);
                            // Ticking stores the current time as the start of the 5-day window and
                            // unticking clears it; the value is saved at once, before either
                            // button is pressed.
                            check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        String lastTime = System.currentTimeMillis() + "";
                                        spCache.put("lastTimeGlobal" + userId, lastTime);
                                    } else {
                                        spCache.put("lastTimeGlobal" + userId, "0");
                                    }
                                }
                            });
                        }
                    }.fromBottomToMiddle()
                            .fullWidth()
                            .fullHeight()
                            .backgroundLight(0.5)
                            .showDialog(true)
                            .setCanceledOnTouchOutside(false);
            }
        }
    }

    /**
     * Rename dialog built on first use and reused; et_device_name points at its input field once
     * convert has run.
     */
    private MagnaDialog mChangeNameDialog;

    /**
     * Prefills the input with the current name, cursor at its end, and shows the dialog. The
     * submit button reads the pad code from renamePadCode, so the caller stores it first.
     */
    private void showChangeNameDialog(String mCurrentPadName) {

        if (mChangeNameDialog == null)
            mChangeNameDialog = new MagnaDialog(getContext(), R.layout.dialog_change_device_name_layout) {
                @Override
                public void convert(DialogViewHolder holder) {
                    holder.setOnClick(R.id.tv_later, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mChangeNameDialog.dismiss();
                        }
                    });
                    et_device_name = (EditText) holder.getView(R.id.et_device_name);
                    SpannableString ss = new SpannableString(mContext.getResources().getString(R.string.device_name_limit));
                    AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
                    ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    et_device_name.setHint(new SpannedString(ss));
                    holder.setOnClick(R.id.tv_change_submit, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String padCode = spCache.get("renamePadCode", "");
                            String newPadName = et_device_name.getText().toString().trim();
                            // Names are trimmed; an empty result is refused with a toast and the
                            // dialog stays open.
                            if (!TextUtils.isEmpty(newPadName)) {
                                mChangeNameDialog.dismiss();
                                params = new HashMap<>();
                                params.put("padCode", padCode);
                                params.put("userPadName", newPadName);
                                padFragmentPresenter.renamePad(params);
                            } else {
                                showLongToast(mContext.getResources().getString(R.string.rename_not_input_tip));
                            }

                        }
                    });
                }
            };
        try {
            if (et_device_name != null) {
                et_device_name.setText(mCurrentPadName != null ? mCurrentPadName : "");
                et_device_name.setSelection(mCurrentPadName != null ? mCurrentPadName.length() : 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!getActivity().isFinishing())
            if (mChangeNameDialog != null)
                mChangeNameDialog.fromBottomToMiddle()
                        .fullWidth()
                        .fullHeight()
                        .backgroundLight(0.5)
                        .showDialog(true)
                        .setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDestroy() {
        // Resets the saved card code to the default "brivitor" before teardown, so a later restore
        // by code matches only cards without a pad code.
        spCache.put("pPadCode", "brivitor");
        stopScreenshot();
        if (messageHandler != null) {
            messageHandler = null;
        }
        super.onDestroy();
    }

    /**
     * Builds a new confirmation dialog on each call. Confirming closes it and posts
     * command/resetPad with this pad's code plus session parameters; the server's resultInfo text
     * or the failure message is shown as a toast, and error replies also go to session-expiry
     * handling.
     */
    private void resetDevice(String padCode) {
        if (!getActivity().isFinishing()) {
            // This dialog's own map: the request on confirm carries the padCode of this card.
            final Map<String, String> params = new HashMap<>();
            params.put("padCode", padCode);
            resetDialog = new MagnaDialog(mContext, R.layout.dialog_common) {
                @Override
                public void convert(DialogViewHolder holder) {
                    lp_reset = holder.getView(R.id.ll_dialog).getLayoutParams();
                    // The confirm label depends only on whether the API language is zh_CN; the
                    // cancel label is always "NO".
                    String resetDeviceTips = BrivitorApi.getLanguageType().equals("zh_CN") ? "重置" : "RESET";
                    holder.setText(R.id.tv_dialog_content, mContext.getResources().getString(R.string.reset_device));
                    holder.setText(R.id.tv_dialog_ok, resetDeviceTips);
                    holder.setText(R.id.tv_dialog_no, "NO");
                    holder.getView(R.id.tv_dialog_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (resetDialog != null) {
                                resetDialog.cancelDialog();
                            }
                            RxHttpUtils.POST("command/resetPad.html?")
                                    .baseUrl(BrivitorApi.BaseCommand)
                                    .addParams(BrivitorApi.baseParamWithSession(params))
                                    .request(new ACallback<String>() {
                                        @Override
                                        public void onFail(int code, String message) {
                                            if (BriviTor.setLog)
                                                ViseLog.d("rebootDevice:" + message);
                                            showShortToast(message);
                                        }

                                        @Override
                                        public void onSuccess(JsonObject data) {
                                            if (BriviTor.setLog)
                                                ViseLog.d("rebootDevice:" + data);
                                            showShortToast(data.get("resultInfo").getAsString());
                                        }

                                        @Override
                                        public void onErrorCode(JsonObject errorObject) {
                                            if (BriviTor.setLog)
                                                ViseLog.d("rebootDevice:" + errorObject);
                                            showShortToast(errorObject.get("resultInfo").getAsString());
                                            ActivityManagerUtils.getInstance().sessionExpire(mContext, errorObject);
                                        }
                                    });
                        }
                    });
                    holder.getView(R.id.tv_dialog_no).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (resetDialog != null) {
                                resetDialog.cancelDialog();
                            }
                        }
                    });
                }
            }.fromBottomToMiddle()
                    .fullWidth()
                    .fullHeight()
                    .backgroundLight(0.5)
                    .showDialog(true)
                    .setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Same flow as the reset dialog but posts command/reboot; the confirm label again depends only
     * on whether the API language is zh_CN.
     */
    private void rebootDevice(String padCode) {
        if (!getActivity().isFinishing()) {
            // This dialog's own map: the request on confirm carries the padCode of this card.
            final Map<String, String> params = new HashMap<>();
            params.put("padCode", padCode);
            rebootDialog = new MagnaDialog(mContext, R.layout.dialog_common) {
                @Override
                public void convert(DialogViewHolder holder) {
                    lp_reboot = holder.getView(R.id.ll_dialog).getLayoutParams();
                    holder.setText(R.id.tv_dialog_content, mContext.getResources().getString(R.string.reboot_device));
                    holder.setText(R.id.tv_dialog_ok, BrivitorApi.getLanguageType().equals("zh_CN") ? "重啟" : "REBOOT");
                    holder.setText(R.id.tv_dialog_no, "NO");
                    holder.getView(R.id.tv_dialog_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (rebootDialog != null) {
                                rebootDialog.cancelDialog();
                            }
                            RxHttpUtils.POST("command/reboot.html?")
                                    .baseUrl(BrivitorApi.BaseCommand)
                                    .addParams(BrivitorApi.baseParamWithSession(params))
                                    .request(new ACallback<String>() {
                                        @Override
                                        public void onFail(int code, String message) {
                                            if (BriviTor.setLog)
                                                ViseLog.d("rebootDevice:" + message);
                                            showShortToast(message);
                                        }

                                        @Override
                                        public void onSuccess(JsonObject data) {
                                            if (BriviTor.setLog)
                                                ViseLog.d("rebootDevice:" + data);
                                            showShortToast(data.get("resultInfo").getAsString());
                                        }

                                        @Override
                                        public void onErrorCode(JsonObject errorObject) {
                                            if (BriviTor.setLog)
                                                ViseLog.d("rebootDevice:" + errorObject);
                                            showShortToast(errorObject.get("resultInfo").getAsString());
                                            ActivityManagerUtils.getInstance().sessionExpire(mContext, errorObject);
                                        }
                                    });
                        }
                    });
                    holder.getView(R.id.tv_dialog_no).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (rebootDialog != null) {
                                rebootDialog.cancelDialog();
                            }
                        }
                    });
                }
            }.fromBottomToMiddle()
                    .fullWidth()
                    .fullHeight()
                    .backgroundLight(0.5)
                    .showDialog(true)
                    .setCanceledOnTouchOutside(false);
        }
    }

    /**
     * A card is usable when its index is inside padList, it has a pad code, expireFlag is not "1",
     * padStatus is not "0" and maintStatus is not "1"; the first failing check returns false.
     * Example: the add-pad card fails because it has no pad code.
     */
    private boolean padIsNormal(int position) {
        return position < padList.size() ? TextUtils.isEmpty(padList.get(position).getPadCode()) ? false : "1".equals(padList.get(position).getExpireFlag()) ? false : "0".equals(padList.get(position).getPadStatus()) ? false : "1".equals(padList.get(position).getMaintStatus()) ? false : true : false;
    }

    /**
     * Polls the card at pos every SCREENSHOT_INTERVAL while padIsNormal(pos) holds, reading pos
     * again each round so it follows page changes; the first request goes out at once. Stopping
     * sets isRunning false and interrupts, and the swallowed interrupt lets the next check of
     * isRunning end the loop.
     */
    class ScreenThread extends Thread {
        public boolean isRunning = true;

        @Override
        public void run() {
            if (BriviTor.setLog)
                Log.d("Screenshot", "run");
            while (padIsNormal(pos)) {
                if (isRunning) {
                    if (BriviTor.setLog)
                        Log.d("Screenshot", "mScreenshotUrl:run");
                    requestScreenshots(pos);
                    try {
                        Thread.sleep(SCREENSHOT_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Always replaces the thread: the old one is told to stop first, then a fresh one is created
     * and started, since a Thread can be started only once.
     */
    private synchronized void startScreenshot() {
        stopScreenshot();
        if (mScreenshotThread == null) {
            mScreenshotThread = new ScreenThread();
        }
        mScreenshotThread.start();
    }

    /**
     * Signals the current thread through isRunning and interrupt, which wakes it from its sleep,
     * then drops the reference so startScreenshot builds a new one.
     */
    private void stopScreenshot() {
        if (BriviTor.setLog)
            Log.d("Screenshot", "stopScreenshot1");
        if (mScreenshotThread != null) {
            if (BriviTor.setLog)
                Log.d("Screenshot", "stopScreenshot2");
            mScreenshotThread.isRunning = false;
            mScreenshotThread.interrupt();
            mScreenshotThread = null;
        }
    }

    /**
     * Implemented by the host activity, cast in onAttach: sendMessage gets the pop-up messages,
     * sendUnreadMessage gets the unread count.
     */
    public interface CallBackValue {
        public void sendMessage(List<MessageBean> listMessage);

        public void sendUnreadMessage(int unreadMessageNum);
    }

    /**
     * Shows the spinning indicator, hides cards and dots, stops polling and reloads pads and
     * messages; getPadSuccess or a failure callback restores the view. The update check also runs
     * on every reload.
     */
    public void refreshData() {
        load_view.setVisibility(View.VISIBLE);
        icon_load.setVisibility(View.GONE);
        load_tv.setVisibility(View.GONE);
        icon_view.setVisibility(View.VISIBLE);
        icon_view.smoothToShow();
        mViewPager.setVisibility(View.GONE);
        xc_indicator.setVisibility(View.GONE);
        stopScreenshot();
        getPadListData();
        getMessage();
        CheckAppUpdate.getInstance().checkUpdate(mContext, "mainActivity");
    }

    /**
     * Picks the payment activity by the app's package name: two package names load one payment
     * activity class by name, the agent1 package uses AgentPayActivity, and the base package and
     * any unrecognised one load another class by name. If that class cannot be loaded, nothing
     * opens.
     */
    private void jump2Pay(String padCode, String strType) {

        Class googlePayClass = null;
        Class payPalClass = null;
        Class jumpClass = null;
        if ("com.brivitor.global.web".equals(mContext.getPackageName())) {
            jumpClass = payPalClass;
            try {
                jumpClass = Class.forName("brivitor.paypalpaylibrary.PayPalActivity");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if ("com.brivitor.global.agent1".equals(mContext.getPackageName())) {
            jumpClass = AgentPayActivity.class;
        } else if ("com.brivitor.global".equals(mContext.getPackageName())) {
            jumpClass = googlePayClass;
            try {
                jumpClass = Class.forName("brivitor.googlepaylibrary.GooglePayActivity");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if ("com.brivitor.global.agent2".equals(mContext.getPackageName())) {
            jumpClass = payPalClass;
            try {
                jumpClass = Class.forName("brivitor.paypalpaylibrary.PayPalActivity");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            jumpClass = googlePayClass;
            try {
                jumpClass = Class.forName("brivitor.googlepaylibrary.GooglePayActivity");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (jumpClass != null) {
            Intent intent = new Intent(mContext, jumpClass);
            intent.putExtra("pad_code", padCode);
            spCache.put("mPadCode", padCode);
            spCache.put("strType", strType);
            // Pad code and type are cached as mPadCode and strType, and the activity starts with
            // request code 1074.
            startActivityForResult(intent, 1074);
        }
    }

    private CallBackValue callBackValue;

    /**
     * Dispatches on resultCode only, so any screen returning one of these codes triggers a reload:
     * 0x275 and 0x432 at once, PlayFragment.PLAY_FINISH after 200 ms. Other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 0x275:
                refreshData();
                break;
            case 0x432:
                refreshData();
                break;
            case PlayFragment.PLAY_FINISH:
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                }, 200);
                break;
        }
    }

    /**
     * Does nothing when the activity is gone or finishing. Failure replaces pager and dots with
     * the error icon and the load_error text.
     */
    private void loadDataSuccessOrFail(boolean isLoadSuccess) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (isLoadSuccess) {
                load_view.setVisibility(View.GONE);
                mViewPager.setVisibility(View.VISIBLE);
            } else {
                load_view.setVisibility(View.VISIBLE);
                icon_load.setVisibility(View.VISIBLE);
                icon_view.setVisibility(View.GONE);
                mViewPager.setVisibility(View.GONE);
                load_tv.setVisibility(View.VISIBLE);
                xc_indicator.setVisibility(View.GONE);
                load_tv.setText(mContext.getResources().getText(R.string.load_error));
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the activity does not implement CallBackValue.
        callBackValue = (CallBackValue) getActivity();
    }

    @Override

    public void onStart() {
        super.onStart();
        // Resets the activity's unread count to 0 each time the fragment starts; the next message
        // reply sends the real count.
        if (callBackValue != null)
            callBackValue.sendUnreadMessage(0);
    }

    /**
     * Rebuilt on each showDialog call; its buttons close it through this field.
     */
    private MagnaDialog expireDialog;

    /**
     * Created with the fragment on the main thread, so its messages run there. It opens the expiry
     * dialog and hands downloaded screenshots to the adapter.
     */
    Handler messageHandler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_EXPIRED_DEVICES_LIST:
                    showDialog();
                    break;
                case MESSAGE_SCREENSHOT_RENDER_BITMAP:
                    if (mPadAdapter != null) {

                        final Bitmap bitmap;
                        BitmapBean bitmapBean = (BitmapBean) msg.obj;

                        if (bitmapBean != null) {
                            String bitPadCode = bitmapBean.getPadCode();
                            bitmap = bitmapBean.getBitmap();
                            // Empties the bean once its bitmap and code are taken.
                            bitmapBean.setBitmap(null);
                            bitmapBean.setPadCode("");

                            if (bitmap != null) {
                                // Passes the current pos together with the pad code the image was
                                // taken for.
                                mPadAdapter.setScreen(bitmap, pos, bitPadCode);
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Builds a new dialog each time. isShowBombBox "1" shows the list in a short box, "2" hides
     * the list, and any other value shows the list at a height chosen by its size. Closing reports
     * the expiry as seen to the server.
     */
    private void showDialog() {
        if (!getActivity().isFinishing()) {
            expireDialog = new MagnaDialog(mContext, R.layout.dialog_prompt) {
                @Override
                public void convert(DialogViewHolder holder) {
                    lp = holder.getView(R.id.rl_relative).getLayoutParams();

                    holder.setOnClick(R.id.tv_dialog_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setPadExpireToastMark();
                            if (expireDialog != null) {
                                expireDialog.cancelDialog();
                            }
                        }
                    });
                    expireRecyclerView = (RecyclerView) holder.getView(R.id.rc_dialog);

                    if (isShowBombBox.equals("1")) {
                        if (mContext != null) {
                            holder.setText(R.id.tv_dialog_content, mContext.getResources().getString(R.string.more_device_expiration));
                        }
                        holder.setText(R.id.tv_dialog_agree, mContext.getResources().getString(R.string.renewal));
                        holder.getView(R.id.tv_view).setVisibility(View.GONE);
                        holder.getView(R.id.rl_relative).setVisibility(View.VISIBLE);
                        // A single-list layout with a fixed short height.
                        lp.height = (int) mContext.getResources().getDimension(R.dimen.px_96);
                        setRenewalAdapter();
                    } else if (isShowBombBox.equals("2")) {
                        if (mContext != null) {
                            holder.setText(R.id.tv_dialog_content, mContext.getResources().getString(R.string.experience_device_expiration));
                        }
                        holder.setText(R.id.tv_dialog_agree, mContext.getResources().getString(R.string.renewal));
                        holder.getView(R.id.ll_recycler).setVisibility(View.GONE);
                    } else {
                        if (mContext != null) {
                            holder.setText(R.id.tv_dialog_content, mContext.getResources().getString(R.string.more_device_expiration));
                        }
                        holder.setText(R.id.tv_dialog_agree, mContext.getResources().getString(R.string.renewal));
                        /*兩台或者兩台以上的過期設備，需要求支付出現滑動列表選項框*/
                        holder.getView(R.id.tv_view).setVisibility(View.VISIBLE);
                        holder.getView(R.id.rl_relative).setVisibility(View.VISIBLE);
                        // Exactly two entries get the px_180 height; any other count gets px_270.
                        if (renewalDataBeanList.size() == 2 || renewalDataBeanList.size() == 2) {
                            lp.height = (int) mContext.getResources().getDimension(R.dimen.px_180);
                        } else
                            lp.height = (int) mContext.getResources().getDimension(R.dimen.px_270);
                        setRenewalAdapter();
                    }
                    holder.setOnClick(R.id.tv_dialog_agree, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For "1" and "2" the first, soonest-expiring entry is renewed;
                            // otherwise the entry tapped in the list, or the first one when none
                            // was tapped.
                            String renewDeviceId = null;

                            if (isShowBombBox.equals("1")) {
                                if (renewalDataBeanList.size() > 0) {
                                    renewDeviceId = renewalDataBeanList.get(0).getId();
                                }
                            } else if (isShowBombBox.equals("2")) {
                                /*體驗設備*/
                                if (renewalDataBeanList.size() > 0) {
                                    renewDeviceId = renewalDataBeanList.get(0).getId();
                                }
                            } else {
                                /*續費按钮機制*/
                                if (TextUtils.isEmpty(selectDeviceId)) {
                                    renewDeviceId = renewalDataBeanList.get(0).getId();
                                } else {
                                    renewDeviceId = selectDeviceId;
                                }
                            }
                            jumpPayActivity(renewDeviceId);
                        }
                    });
                }
            }.fromBottomToMiddle()
                    .fullWidth()
                    .fullHeight()
                    .backgroundLight(0.5)
                    .showDialog(true)
                    .setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Posts pad/padExpire with session parameters only. Results are logged, and an error reply
     * also goes to session-expiry handling. Called when the expiry dialog closes through either
     * button.
     */
    private void setPadExpireToastMark() {
        ((PostRequest) RxHttpUtils.POST("pad/padExpire.html?")
                .baseUrl(BrivitorApi.BaseOsfingerauth))
                .addParams(BrivitorApi.baseParamWithSession(new HashMap<String, String>()))
                .request(new ACallback<String>() {

                    @Override
                    public void onFail(int code, String message) {
                        if (BriviTor.setLog)
                            ViseLog.d(message);
                    }

                    @Override
                    public void onSuccess(JsonObject data) {
                        if (BriviTor.setLog)
                            ViseLog.d(data);
                    }

                    @Override
                    public void onErrorCode(JsonObject errorObject) {
                        if (BriviTor.setLog)
                            ViseLog.d(errorObject);
                        ActivityManagerUtils.getInstance().sessionExpire(mContext, errorObject);
                    }

                });
    }

    /**
     * Binds renewalDataBeanList to the dialog's list. A tap marks only that row chosen, records
     * its pad code in selectDeviceId and refreshes every row, then scrolls so the row after it is
     * visible; the last row scrolls to itself.
     */
    private void setRenewalAdapter() {

        renewListAdapter = new RenewListAdapter(mContext, renewalDataBeanList, new RenewListAdapter.OnItemClickCallback() {
            @Override
            public void onClick(View view, Object bean, int position) {
                for (int i = 0; i < renewalDataBeanList.size(); i++) {
                    if (position == i) {
                        renewalDataBeanList.get(i).setChoice(true);
                        selectDeviceId = renewalDataBeanList.get(i).getId();
                    } else
                        renewalDataBeanList.get(i).setChoice(false);

                    renewListAdapter.notifyItemChanged(i);
                }

                if (position == (renewalDataBeanList.size() - 1))
                    expireRecyclerView.scrollToPosition(position);
                else
                    expireRecyclerView.scrollToPosition(position + 1);
            }
        });

        expireRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext,
                RecyclerView.VERTICAL, false));
        expireRecyclerView.setItemAnimator(new DefaultItemAnimator());

        expireRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        expireRecyclerView.setAdapter(renewListAdapter);
    }

    /**
     * Marks the expiry as seen, opens payment with type "1" for the chosen pad, then closes the
     * dialog.
     */
    private void jumpPayActivity(String renewDeviceId) {
        if (mContext != null) {
            setPadExpireToastMark();
            jump2Pay(renewDeviceId, "1");
            if (expireDialog != null) {
                expireDialog.cancelDialog();
            }
        }
    }

    private MagnaDialog mTrialDialog;
    /**
     * Pad code of the latest call, read by the reused dialog's update button.
     */
    private String mTrialPadCode;

    /**
     * Built once and reused on later calls. "Update" closes it and opens payment with type "1"
     * for the pad of the latest call; the other button only closes it.
     */
    public void showTrialControllerTimeInsufficientDialog(final String padCode) {
        mTrialPadCode = padCode;
        if (!getActivity().isFinishing()) {
            if (mTrialDialog == null) {
                mTrialDialog = new MagnaDialog(getContext(),
                        R.layout.dialog_trial_layout) {

                    @Override
                    public void convert(DialogViewHolder holder) {
                        holder
                                .setOnClick(R.id.tv_update,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                mTrialDialog.dismiss();
                                                jump2Pay(mTrialPadCode, "1");
                                            }
                                        });
                        holder
                                .setOnClick(R.id.tv_ctroller_ok,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                mTrialDialog.dismiss();
                                            }
                                        });
                    }
                };
            }

            mTrialDialog.fromBottomToMiddle()
                    .fullWidth()
                    .fullHeight()
                    .backgroundLight(0.5)
                    .showDialog(true)
                    .setCanceledOnTouchOutside(false);
        }
    }


    /**
     * Built anew on each call. The button ids carry swapped roles: tv_dialog_no shows the upgrade
     * label, closes and opens payment with type "1" for this pad, while tv_dialog_ok shows the
     * later label and only closes.
     */
    private void showDialogFree(final String padCode) {
        if (!getActivity().isFinishing()) {
            freeDeviceDialog = new MagnaDialog(mContext, R.layout.dialog_common) {
                @Override
                public void convert(DialogViewHolder holder) {
                    String updageTips;
                    String laterTips;
                    if (BrivitorApi.getLanguageType().equals("zh_CN")) {
                        updageTips = "升級";
                        laterTips = "稍後";
                    } else {
                        updageTips = "UPGRADE";
                        laterTips = "Later";
                    }
                    holder.setText(R.id.tv_dialog_content, mContext.getResources().getString(R.string.upgrade_device));
                    holder.setText(R.id.tv_dialog_no, updageTips);
                    holder.getView(R.id.tv_dialog_ok).setBackgroundResource(R.drawable.bg_fillet_half_blue_login_in_white);
                    holder.setText(R.id.tv_dialog_ok, laterTips);
                    TextView textView = (TextView) holder.getView(R.id.tv_dialog_ok);
                    textView.setTextColor(mContext.getResources().getColor(R.color.n_blue));
                    holder.getView(R.id.tv_dialog_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (freeDeviceDialog != null) {
                                freeDeviceDialog.cancelDialog();
                            }
                        }
                    });
                    holder.getView(R.id.tv_dialog_no).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (freeDeviceDialog != null) {
                                freeDeviceDialog.cancelDialog();
                            }
                            jump2Pay(padCode, "1");
                        }
                    });
                }
            }.fromBottomToMiddle()
                    .fullWidth()
                    .fullHeight()
                    .backgroundLight(0.5)
                    .showDialog(true)
                    .setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Display height in pixels, used only to choose the indicator dot size on phones.
     */
    private int getScreenHeight() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }
}
