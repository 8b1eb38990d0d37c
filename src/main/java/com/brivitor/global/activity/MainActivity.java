/*
 * Main screen of the app: a drawer menu whose header shows the signed-in user, plus a one-page
 * view pager hosting PadFragment. onCreate sets the layout, stores the instance in a static field
 * and asks for storage permission; the overridden initView, bindEvent and initData hooks find the
 * views, register clicks and start requests through MainPresenterImp. Results return through the
 * MainView callbacks, which fill the drawer header or, for the share request, open ShareActivity
 * or play a confetti burst. Back presses close the drawer first; otherwise a second press within 2
 * seconds exits the app.
 */
package com.brivitor.global.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.brivitor.global.R;
import com.brivitor.global.BriviTor;
import com.brivitor.global.adapter.MPagerAdapter;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.app.base.BaseActivity;
import com.brivitor.global.bean.MessageBean;
import com.brivitor.global.common.BackStageConfigUtils;
import com.brivitor.global.fragment.PadFragment;
import com.brivitor.global.pad.PadNetworkReportHelper;
import com.brivitor.global.presenter.MainPresenter;
import com.brivitor.global.presenter.MainPresenterImp;
import com.brivitor.global.upload.AppInfoUtil;
import com.brivitor.global.utils.NetworkReportedHelper;
import com.brivitor.global.utils.SoLibUtils;
import com.brivitor.global.utils.ThreadOperator;
import com.brivitor.global.view.MainView;
import com.brivitor.global.widget.AnnouncementDialog;
import com.brivitor.global.widget.MyViewPager;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import brivitor.netlibrary.base.ActivityManagerUtils;
import brivitor.netlibrary.cache.SpCache;

/**
 * Implements PadFragment.CallBackValue and MainView, so the presenter and the pad page can push
 * user info, share results, announcements and the unread count into this screen.
 */
public class MainActivity extends BaseActivity implements PadFragment.CallBackValue, MainView{

    /**
     * Set in onCreate to the most recently created instance and not cleared anywhere in this
     * class.
     */
    public static MainActivity mMain;
    private MyViewPager myViewPager;
    private DrawerLayout drawer_layout;
    private NavigationView navigation_view;
    private List<Fragment> mFragments = new ArrayList<>();
    private PadFragment padFragment;
    private TextView tv_username;
    private SimpleDraweeView circle_iamgeview;
    private RelativeLayout message_layout;
    private RelativeLayout order_layout;
    private RelativeLayout coupon_layout;
    private RelativeLayout fault_feedback;
    private RelativeLayout about_refinger;
    private RelativeLayout check_net;
    private RelativeLayout rl_setting;
    private RelativeLayout main_header_image_layout;
    private ImageView mHelpImv;
    private ImageView icon_message;
    private ImageView iv_login_by;
    private ImageView iv_refresh;
    private ImageView iv_menu;
    private View headerView;
    private KonfettiView main_float_action_button;
    private KonfettiView kv_view;
    private MainPresenter mainPresenter;
    private DisplayMetrics displayMetrics;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always passes the 2000 ms check in exitOrBack and only shows the toast.
     */
    private long exitTime = 0;
    private NetworkReportedHelper networkReportedHelper;
    private AnnouncementDialog announcementDialog;

    /**
     * Plain explicit intent with no extras.
     */
    public static Intent getStartIntent(Context context){
        return new Intent(context, MainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mMain = this;
        // When the permission is granted, onStoragePermissionGranted below starts the player init
        // and the app info task.
        checkStoragePermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, including each return from another screen, so the native library
        // load is requested each time the activity becomes visible.
        SoLibUtils.loadSo("libredfinger2.0");
    }

    @Override
    protected void initView() {
        myViewPager = (MyViewPager) findViewById(R.id.view_pager);
        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigation_view = (NavigationView) findViewById(R.id.navigation_view);
        mHelpImv = (ImageView)findViewById(R.id.imv_help);
        //设置navigation_view的宽
        ViewGroup.LayoutParams layoutParams = navigation_view.getLayoutParams();
        // The drawer takes two thirds of the screen width; for example a 1080 px wide screen gives
        // 1080 * 2 / 3 = 720 px.
        layoutParams.width = this.getResources().getDisplayMetrics().widthPixels * 2 / 3;
        navigation_view.setLayoutParams(layoutParams);
        // The drawer rows and the avatar live in the header view that NavigationView inflates, so
        // the following lookups search that header instead of the activity root.
        headerView = navigation_view.getHeaderView(0);

        tv_username = (TextView) headerView.findViewById(R.id.tv_username);
        circle_iamgeview = (SimpleDraweeView) headerView.findViewById(R.id.circle_iamgeview);
        message_layout = (RelativeLayout) headerView.findViewById(R.id.message_layout);
        coupon_layout = (RelativeLayout) headerView.findViewById(R.id.coupon_layout);
        order_layout = (RelativeLayout) headerView.findViewById(R.id.order_layout);
        fault_feedback = (RelativeLayout) headerView.findViewById(R.id.fault_feedback);
        about_refinger = (RelativeLayout) headerView.findViewById(R.id.about_refinger);
        check_net = (RelativeLayout) headerView.findViewById(R.id.check_net);
        rl_setting = (RelativeLayout) headerView.findViewById(R.id.rl_setting);
        main_header_image_layout = (RelativeLayout) headerView.findViewById(R.id.main_header_image_layout);
        icon_message = (ImageView) headerView.findViewById(R.id.icon_message);
        iv_login_by = (ImageView) headerView.findViewById(R.id.iv_login_by);
        iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        main_float_action_button = (KonfettiView) findViewById(R.id.main_float_action_button);
        kv_view = (KonfettiView) findViewById(R.id.kv_view);

        /*全屏  底部按钮盖住屏幕*/
        drawer_layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Kept so sendMessage can size the AnnouncementDialog.
        displayMetrics = getResources().getDisplayMetrics();

        //初始化viewpager
        setUpViewPagerFragments();

    }

    /**
     * Shows the help overlay when isShow is true, choosing the Chinese image only when the API
     * language is exactly "zh_CN" and the default image for any other value. Tapping the overlay
     * hides it again in processClick.
     */
    public void guideShow(boolean isShow){
        if (isShow){

            if ("zh_CN".equals(BrivitorApi.getLanguageType())){
                mHelpImv.setImageDrawable(getResources().getDrawable(R.drawable.help_ch));
            }else {
                mHelpImv.setImageDrawable(getResources().getDrawable(R.drawable.help));
            }
            mHelpImv.setVisibility(View.VISIBLE);
        }else {
          mHelpImv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Both this and onKeyDown send back handling to onBackKeyDown, so the drawer and
        // double-press logic stays in one place.
        onBackKeyDown();
    }

    @Override
    protected void bindEvent() {
        // The views registered here are the ones processClick handles by id; a view left out of
        // this list never reaches that switch.
        bindListener(iv_refresh);
        bindListener(iv_menu);
        bindListener(message_layout);
        bindListener(order_layout);
        bindListener(fault_feedback);
        bindListener(about_refinger);
        bindListener(check_net);
        bindListener(rl_setting);
        bindListener(coupon_layout);
        bindListener(main_float_action_button);
        bindListener(main_header_image_layout);
        bindListener(mHelpImv);
    }

    @Override
    protected void initData() {
        mainPresenter = new MainPresenterImp(mContext,this);
        // An empty parameter map is sent; the answer comes back through getUserInfoSuccess,
        // getUserInfoFail or getUserInfoErrorCode.
        mainPresenter.getUser(new HashMap<String, String>());
        networkReportedHelper = new NetworkReportedHelper();
        BackStageConfigUtils.getInstance().getConfig(mContext,new HashMap<String, String>());
        setLoginBy();
        // Must run after networkReportedHelper is created two lines above, because netWorkUpFail
        // calls setHost on it straight away.
        netWorkUpFail();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void processClick(View v) {
        // Most actions below run only when isFastClick() returns true. The help overlay is the
        // exception and hides on every tap.
        switch (v.getId()) {
            case R.id.iv_refresh:
                if (isFastClick()){
                    refreshData();
                }
                break;
            case R.id.iv_menu:
                if (isFastClick()){
                    // User info is requested again each time the drawer is opened, so the header
                    // reflects the latest account data.
                    mainPresenter.getUser(new HashMap<String, String>());
                    drawer_layout.openDrawer(Gravity.START);
                }
                break;
            case R.id.rl_setting:
                if (isFastClick()){
                    launchActivity(SettingActivity.getStartIntent(mContext));
                }
                break;
            case R.id.main_float_action_button:
                if (isFastClick()){
                    mainPresenter.getShare(new HashMap<String, String>());
                }
                break;
            case R.id.main_header_image_layout:
                if (isFastClick()){
                    launchActivity(SettingActivity.getStartIntent(mContext));
                }

                break;
            case R.id.message_layout:
                if (isFastClick()){
                    launchActivity(MessageActivity.getStartIntent(mContext));
                }
                break;
            case R.id.order_layout:
                if (isFastClick()){
                    launchActivity(OrdersActivity.getStartIntent(mContext));
                }
                break;
            case R.id.fault_feedback:
                if (isFastClick()){
                    launchActivity(ZendeskActivity.getStartIntent(mContext));
                }

                break;
            case R.id.about_refinger:
                if (isFastClick()){
                    launchActivity(AboutUsActivity.getStartIntent(mContext));
                }
                break;
            case R.id.check_net:
              if (BriviTor.getInstance().padControlBean!=null && BriviTor.getInstance().padControlBean.getPads().size()!=1){
                    if (isFastClick()){
                        launchActivity(NetworkActivity.getStartIntent(mContext, 1));
                    }
                }else {
                  showLongToast(getResources().getString(R.string.not_have_any_cloud_phone));
              }
                break;
            case R.id.coupon_layout:
                if (isFastClick()){
                    launchActivity(CouponActivity.getStartIntent(mContext));
                }
                break;
            case R.id.imv_help:
                mHelpImv.setVisibility(View.GONE);
                // Stores the flag under the key "help_guide" in SpCache after the user dismisses
                // the overlay.
                SpCache.getInstance(getApplicationContext()).put("help_guide", true);
                break;

            default:
                break;
        }
    }

    public void refreshData(){
        // Looks the page up by tag rather than trusting the field, because the fragment manager
        // may hold an instance other than the one created in setUpViewPagerFragments. If no
        // fragment has that tag, nothing is refreshed.
        padFragment = (PadFragment) getSupportFragmentManager()
                .findFragmentByTag(makeFragmentName(R.id.view_pager, 0));
        if (padFragment!=null){
            padFragment.refreshData();
        }
    }

    /**
     * ViewPager 中 Fragment 的 tag
     */
    private String makeFragmentName(int viewId, int index) {
        // Builds the tag format that the support library's FragmentPagerAdapter gives its pages,
        // for example "android:switcher:" + the pager id + ":0" for the first page.
        return "android:switcher:" + viewId + ":" + index;
    }

    @Override
    public void startLoad() {

    }

    @Override
    public void endLoad() {

    }
    private void setUpViewPagerFragments() {
        myViewPager = (MyViewPager) findViewById(R.id.view_pager);
        padFragment = new PadFragment();
        mFragments = new ArrayList<>();
        mFragments.add(padFragment);
        // There is only one page, so this limit keeps PadFragment alive without extra pages being
        // built.
        myViewPager.setOffscreenPageLimit(1);
        myViewPager.setAdapter(new MPagerAdapter(getSupportFragmentManager(), mFragments));


    }

    @Override
    public void getUserInfoSuccess(JsonObject jsonObject) {
        if (BriviTor.setLog)ViseLog.d("getUserInfoSuccess:"+jsonObject);
        // Expects a "resultInfo" object with "userEmail" and "imageUrl". A JSON null leaves the
        // empty default, so the shown name stays as it was and the avatar falls back to the
        // bundled image.
        JsonObject userInfo = jsonObject.getAsJsonObject("resultInfo");
        String userMainName="";
        String imageUrl="";
        if (userInfo.get("userEmail").isJsonNull()){
        }else {
            userMainName= userInfo.get("userEmail").getAsString();
        }
        if (userInfo.get("imageUrl").isJsonNull()){
        }else {
            imageUrl= userInfo.get("imageUrl").getAsString();
        }
        /*显示用户名字 用户帐号成功*/
        if (!TextUtils.isEmpty(userMainName)) {
            tv_username.setText(userMainName);
        }
        /*显示用户头像 用户帐号成功*/
        if (!TextUtils.isEmpty(imageUrl)) {
            circle_iamgeview.setImageURI(Uri.parse(imageUrl));
        }else {
            // Builds a Fresco local resource URI whose path is the drawable id, so
            // SimpleDraweeView loads the default avatar from app resources.
            Uri uri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(R.drawable.icon_user_image)).build();
            circle_iamgeview.setImageURI(uri);
        }

    }

    @Override
    public void getUserInfoFail(String s) {
        if (BriviTor.setLog)ViseLog.d("getUserInfoFail:"+s);
    }

    @Override
    public void getUserInfoErrorCode(JsonObject jsonObject) {
        if (BriviTor.setLog)ViseLog.d("getUserInfoErrorCode:"+jsonObject);
        // Hands the error response to ActivityManagerUtils.sessionExpire, which decides what to do
        // with an expired session.
        ActivityManagerUtils.getInstance().sessionExpire(mContext,jsonObject);
    }
    /*显示登录方式*/

    private void setLoginBy() {
        // Reads the cached login method. "normal" shows the email icon, "facebook" the Facebook
        // icon, and any other non-empty value the Google logo. An empty stored string leaves the
        // icon unchanged.
        String s = spCache.get("byLogin", "email");
        if (!TextUtils.isEmpty(s)) {
            if (s.equals("normal")) {
                iv_login_by.setImageResource(R.drawable.email);
            } else if (s.equals("facebook")) {
                iv_login_by.setImageResource(R.drawable.share_facebook);
            } else {
                iv_login_by.setImageResource(R.drawable.google_logo);
            }
        }
    }

    @Override
    public void getShareSuccess(JsonObject jsonObject) {
        if (BriviTor.setLog)ViseLog.d("getShareSuccess:" + jsonObject);
      // The global share-task flag decides the outcome: with a task the share screen opens,
      // without one the confetti plays.
      if (BriviTor.isHaveShareTask){
          launchActivity(ShareActivity.getStartIntent(this));
      }else{
          showEggEvent();
      }
    }

    @Override
    public void getShareFail(String s) {
        if (BriviTor.setLog)ViseLog.d("getShareFail:"+s);
        showEggEvent();
    }

    @Override
    public void getShareErrorCode(JsonObject jsonObject) {
        if (BriviTor.setLog)ViseLog.d("getShareErrorCode:" + jsonObject);
        // A resultCode of "1" always gives the confetti. Any other code follows the share-task
        // flag as in getShareSuccess, and sessionExpire is called afterwards in every case.
        if (jsonObject.get("resultCode").getAsString().equals("1")){
            showEggEvent();
        }else {
           if (BriviTor.isHaveShareTask){
               launchActivity(ShareActivity.getStartIntent(this));
           }else {
               showEggEvent();
           }
        }
        ActivityManagerUtils.getInstance().sessionExpire(mContext,jsonObject);
    }
    private void showEggEvent(){
        kv_view.setVisibility(View.VISIBLE);
        // Makes the overlay visible, then emits 200 particles per second for 2000 ms. They come
        // from the horizontal middle of the pager, 50 px above the top, in any direction from 0 to
        // 359 degrees, and fade out after 1800 ms.
        kv_view.build()
                .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA,Color.BLUE,Color.CYAN)
                .setDirection(0.0, 359.0)
                .setSpeed(1f, 5f)
                .setFadeOutEnabled(true)
                .setTimeToLive(1800L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(16, 5f))
                .setPosition(myViewPager.getWidth() / 2, -50f)
                .stream(200, 2000L);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下的如果是BACK
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            onBackKeyDown();
            // Returns false without calling super, so the back key is handled only by
            // onBackKeyDown.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void onBackKeyDown() {
        if (drawer_layout.isDrawerOpen(Gravity.START)){
            drawer_layout.closeDrawer(Gravity.START);
        }else {
            exitOrBack();
        }
    }

    private void exitOrBack() {
        // Worked example: a press at time t shows the toast and sets exitTime to t. A press at t +
        // 1500 ms exits the app, while a press at t + 2500 ms shows the toast again and restarts
        // the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            if (mContext !=null){
                showShortToast(mContext.getResources().getString
                        (R.string.press_the_exit_procedure_again));
            }
            exitTime = System.currentTimeMillis();
        } else {
            // Cancels the pending exit toast so it does not stay on screen after the app exits.
            if (toast != null) {
                toast.cancel();
            }
            ActivityManagerUtils.getInstance().appExit(mContext);
        }
    }

    @Override
    public void sendMessage(final List<MessageBean> messageList) {
        // Wrapped in runOnUiThread so the callback can be called from any thread while the dialog
        // is built on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new dialog is built on every call, but it is shown only when the list has at
                // least one message. Its listener asks the pad page, found by tag, to fetch
                // messages again.
                announcementDialog = new AnnouncementDialog(MainActivity.this, displayMetrics, new AnnouncementDialog.PriorityListener() {
                    @Override
                    public void refreshPriorityUI(String messageId) {
                        PadFragment padFragment = (PadFragment) getSupportFragmentManager()
                                .findFragmentByTag(makeFragmentName(R.id.view_pager,0));
                        if (padFragment!=null){
                            padFragment.getMessage();
                        }
                    }
                });

                if (messageList!=null && messageList.size()>0)
                    openDialog(announcementDialog,announcementDialog.getArgumentsBundle(getResources().getString(R.string.notice),messageList));
            }
        });

    }
    @Override
    public void sendUnreadMessage(int unreadMessageNum) {
      // Shows the unread badge in the drawer only for a count above zero; zero or a negative count
      // hides it.
      if (unreadMessageNum>0){
          icon_message.setVisibility(View.VISIBLE);
      }else {
          icon_message.setVisibility(View.GONE);
      }
    }
    private void netWorkUpFail(){
        // An empty stored IP is turned into null below, so setHost gets null rather than "". The
        // port is stored as a long and cast to int.
        String controller_ip = spCache.get("controller_ip", "");
        int controller_port = (int) spCache.get("controller_port", 0L);
        if (controller_ip.equals("")){
            controller_ip=null;
        }
        networkReportedHelper.setHost(controller_ip,controller_port,null);
        boolean gatherController = spCache.get("gather_controller", false);
        boolean gatherRequest = spCache.get("gather_request", false);
        Log.i("netWork",""+gatherController+""+gatherRequest);
        if(gatherController||gatherRequest){
            // The reports run on a worker thread so network work stays off the main thread.
            // gatherRequest and gatherController are read once here and captured by the runnable.
            ThreadOperator.runOnThread(new Runnable() {
                @Override
                public void run() {
                    if (gatherRequest) {
                        PadNetworkReportHelper.reporRequest(BriviTor.getInstance(),0, "");
                    }
                    if (gatherController) {
                        PadNetworkReportHelper.reportController(BriviTor.getInstance(),"",0);
                    }
                }
            });
        }
    }
    /**
     * Finds this package's entry among the running processes and reports background for any
     * importance other than IMPORTANCE_FOREGROUND. If no entry has the package name, it returns
     * false.
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                Log.i(context.getPackageName(), "此appimportace ="
                        + appProcess.importance
                        + ",context.getClass().getName()="
                        + context.getClass().getName());
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i(context.getPackageName(), "处于后台"
                            + appProcess.processName);
                    return true;
                } else {
                    Log.i(context.getPackageName(), "处于前台"
                            + appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public void onStoragePermissionGranted() {
        super.onStoragePermissionGranted();
        // Uses the application context for both calls, so the async task does not hold a reference
        // to this activity.
        BriviTor.initPlay(BriviTor.getInstance());
        AppInfoUtil.getInstance(getApplicationContext()).startAsyncTask(getApplicationContext());
    }

    @Override
    public void onStoragePermissionDenied() {
        super.onStoragePermissionDenied();
    }
}
