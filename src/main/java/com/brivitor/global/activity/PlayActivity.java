/*
 * Hosts playback of the one pad passed in the intent. onCreate first refreshes the player's login
 * data from the cache and wraps the pad in a PlayFragment inside a NoTouchViewPager. It then
 * matches the pad's control code against the application's PadControlBean to set the network
 * report host, and finally posts a Connect on the selected fragment. Page changes stop the old
 * fragment and connect the new one. Leaving by a double back press or through finishPlay sets the
 * PLAY_FINISH result for the caller.
 */
package com.brivitor.global.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;
import android.widget.Toast;

import com.gc.new_brivitor.NewPlayer;
import com.brivitor.global.R;
import com.brivitor.global.BriviTor;
import com.brivitor.global.adapter.SwitchablePlayAdapter;
import com.brivitor.global.bean.ControlBean;
import com.brivitor.global.bean.PadBean;
import com.brivitor.global.bean.PadControlBean;
import com.brivitor.global.fragment.PlayFragment;
import com.brivitor.global.pad.PadNetworkReportHelper;
import com.brivitor.global.utils.DateUtil;
import com.brivitor.global.utils.Density;
import com.brivitor.global.utils.LogUtils;
import com.brivitor.global.utils.NetworkReportedHelper;
import com.brivitor.global.utils.SharedPreferencesUtils;
import com.brivitor.global.widget.NoTouchViewPager;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import brivitor.netlibrary.base.ActivityManagerUtils;
import brivitor.netlibrary.cache.SpCache;

public class PlayActivity extends FragmentActivity {

    NoTouchViewPager viewPager;
    public static final String PLAY_QUALITY_TAG = "play_quality";
    public static final String PAD_TAG = "pad";
    /**
     * Set to the newest instance in onCreate so other code can reach it statically; onDestroy does
     * not clear it.
     */
    public static PlayActivity mPlayActivity;
    private int mPlayQuality;
    private Context mContext;
    private PadBean mPad;
    private List<PadBean> mPads = new ArrayList<>();
    private NetworkReportedHelper networkReportedHelper;
    private ControlBean mControlBean;
    private PadControlBean padControlBean;

    private String inTime;//进入时间
    private String outTime;//离开时间
    private Timestamp mTimestamp;//时间戳
    private SpCache space;

    /**
     * Play quality levels. The stored per-user choice defaults to 2, the ordinary level.
     */
    public static final int GRADE_LEVEL_AUTO = 0;//自动
    public static final int GRADE_LEVEL_HD = 1;//高清
    public static final int GRADE_LEVEL_ORDINARY = 2;//标清
    public static final int GRADE_LEVEL_HS = 3;//超流
    public static final int GRADE_LEVEL_LS = 4;//省流

    private PlayFragment playFragment;
    /**
     * The quality argument is stored under PLAY_QUALITY_TAG, but onCreate reads quality from the
     * per-user preference instead. No position extra is added, so the pager opens at page 0.
     */
    public static Intent getStartIntent(Context context, PadBean padBean, int quality) {
        Intent intent = new Intent(context, PlayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(PAD_TAG, padBean);
        intent.putExtras(bundle);
        intent.putExtra(PLAY_QUALITY_TAG, quality);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so it runs ahead of any layout
        // inflation.
        Density.setDefault(this);
        super.onCreate(savedInstanceState);
        // createTime is the reference point for the timing rules in onBackPressed.
        createTime = System.currentTimeMillis();
        mTimestamp = new Timestamp(System.currentTimeMillis());
        inTime = DateUtil.getCurrentNetworkTime();
        mPlayActivity = this;
        setContentView(R.layout.activity_play);
        mContext = this;
        space = new SpCache(mContext);
        //更新连接所需的信息
        String userId = SpCache.getInstance(getApplicationContext()).get("userId", "");
        String userSession = SpCache.getInstance(getApplicationContext()).get("userSession", "");
        String savedUsername = SpCache.getInstance(getApplicationContext()).get("savedUsername", "");
        // userId must be a numeric string here, because Integer.parseInt throws otherwise. Without
        // a saved username, the player is given "1" in its place.
        if (!TextUtils.isEmpty(savedUsername)) {
            NewPlayer.updateLoginData(Integer.parseInt(userId), savedUsername, userSession);
        } else {
            NewPlayer.updateLoginData(Integer.parseInt(userId), "1", userSession);
        }
        BriviTor application = (BriviTor) getApplication();
        padControlBean = BriviTor.getInstance().padControlBean;

        // The key is the userId followed by radioGroupChecked; when nothing is stored the value is
        // 2 (GRADE_LEVEL_ORDINARY).
        mPlayQuality
                = SharedPreferencesUtils.getInt(mContext, space.get("userId","") + "radioGroupChecked", 2);
        mPad = (PadBean) getIntent().getSerializableExtra(PAD_TAG);
        // The list holds only the intent's pad, so exactly one fragment and one page are built,
        // even though the loops run over all of mPads.
        mPads.add(mPad);
        viewPager = (NoTouchViewPager) findViewById(R.id.viewPager_play);
        playFragments = new ArrayList<>();
        setViewPagerScrollSpeed(viewPager);

        SwitchablePlayAdapter switchablePlayAdapter = new SwitchablePlayAdapter(getSupportFragmentManager());
        for(int i = 0;i < mPads.size() ;i++ ) {
            String pad_grade = mPads.get(i).getPadGrade();
            String pad_code = mPads.get(i).getPadCode();
            String control_code = mPads.get(i).getControlProtocol();
            int ad_play_time = Integer.parseInt(mPads.get(i).getAdPlayTime());
            // Status code for the fragment: recoveryStatus "0" gives 2; otherwise padStatus "1"
            // gives 0 and any other value gives 1. For example, recoveryStatus "1" with padStatus
            // "1" yields 0. getAdPlayTime on the line above must also parse as an int.
            int pad_satus = "0".equals(mPads.get(i).getRecoveryStatus()) ? 2 : (mPads.get(i).getPadStatus().equals("1") ? 0 : 1);
            playFragment = new PlayFragment(pad_grade,pad_code,ad_play_time,mPlayQuality,
                    pad_satus,i,mContext,"ANDROID",control_code);
            playFragments.add(playFragment);
        }
        for(int i = 0;i < playFragments.size();i++) {
            switchablePlayAdapter.addFragment(playFragments.get(i),"play"+i);
        }

        /**
         * 从查询数据匹配controlInfoBean,并进行上报。
         */
        if (padControlBean != null) {
            // The loop has no break, so if several controls share the pad's control code, the last
            // one wins.
            for (ControlBean controlBean : padControlBean.getControls()) {
                if (controlBean.getControlCode().equals(mPad.getControlCode())) {
                    mControlBean = controlBean;

                }
            }
        }

        // Only the first controlInfo entry is used. Its ip and port are cached for later sessions
        // and passed to PadNetworkReportHelper together with the room name.
        if (mControlBean != null && mPad != null) {
            if (padControlBean != null) {
                Log.i("netWork", "ip:"+mControlBean.getControlInfoList().get(0).getControlIp());
                Log.i("netWork", "port:"+mControlBean.getControlInfoList().get(0).getControlPort());
                space.put("controller_ip",mControlBean.getControlInfoList().get(0).getControlIp());
                space.put("controller_port",mControlBean.getControlInfoList().get(0).getControlPort());
                PadNetworkReportHelper.setHost(mControlBean.getControlInfoList().get(0).getControlIp(), mControlBean.getControlInfoList()
                        .get(0).getControlPort(), mPad.getRoomName());
            }}else {
            // Without a matching control, the cached controller ip is checked. If none was ever
            // stored, the report host is reset to null and 0.
            String ip = space.get("controller_ip","");
            int port = (int) space.get("controller_port",0L);
            if(ip.equals("")) {
                PadNetworkReportHelper.setHost(null,0, null);
            }
        }

        // The adapter is attached and the page selected only when the position is in range.
        int position = getIntent().getIntExtra("position",0);
        if (position >= 0 && position < playFragments.size()) {

            viewPager.setAdapter(switchablePlayAdapter);
            viewPager.setCurrentItem(position);

            currentIndex = position;
        }

        viewPager.addOnPageChangeListener(new NoTouchViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Posted so the switch runs later on the main thread. The fragment at the old
                // currentIndex is stopped before the index moves, and then the newly selected
                // fragment connects.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        playFragments.get(currentIndex).stopPlay();
                        currentIndex = position;
                        if (playFragments != null && playFragments.size() > 0) {
                            playFragments.get(position).Connect();
                        }
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The first connect is posted, so it runs after onCreate returns and the pager has been
        // set up.
        if (currentIndex >= 0 && currentIndex < playFragments.size()) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    if (playFragments != null && playFragments.size() > 0) {
                        playFragments.get(currentIndex).Connect();
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        setResult(PlayFragment.PLAY_FINISH);
        LogUtils.i("play", "退出Activity");
    }

    /**
     * Ends play from outside the back-press flow, with the same PLAY_FINISH result and finishing
     * through ActivityManagerUtils.
     */
    public void finishPlay() {

        setResult(PlayFragment.PLAY_FINISH);
        ActivityManagerUtils.getInstance().finishActivity(this);
    }

    /**
     * 隐藏虚拟键
     */
    public void hideVirtualKey() {
        int viewFlag;
        // Above API 19 this uses sticky immersive mode, where a swipe shows the bars briefly
        // before they hide again. Older versions use low-profile mode plus hidden navigation.
        if (Build.VERSION.SDK_INT > 19) {
            viewFlag = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            viewFlag = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏虚拟键
                    | View.SYSTEM_UI_FLAG_FULLSCREEN; //hide status bar
        }
        getWindow().getDecorView().setSystemUiVisibility(viewFlag);

    }



    /**
     * Only the most recently created PlayFragment is told the new orientation; with a single pad,
     * that is the one on screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (playFragment != null) {
            playFragment.notifyWithAndHeightChange(newConfig.orientation);
        }
    }
    List<PlayFragment> playFragments;
    /**
     * Replaces ViewPager's private mScroller through reflection, so page changes animate in
     * FixedSpeedScroller's fixed time. Any reflection failure is swallowed and the default
     * scroller stays in place.
     */
    private void setViewPagerScrollSpeed(ViewPager viewPager) {
        try {
            Field mField;
            mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);

            FixedSpeedScroller mScroller = new FixedSpeedScroller(viewPager.getContext());
            mField.set(viewPager, mScroller);
        } catch (NoSuchFieldException e) {

        } catch (IllegalArgumentException e) {

        } catch (IllegalAccessException e) {

        }
    }

    /**
     * Every scroll runs for mDuration, 800 ms, whatever duration the pager asks for.
     */
    public class FixedSpeedScroller extends Scroller {

        private int mDuration = 800;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }

    /**
     * lastBackPressTime starts at 0, so the first back press always takes the toast branch.
     */
    long lastBackPressTime;
    private long createTime;

    int currentIndex;

    @Override
    public void onBackPressed() {

        // Double back press: a press more than 3000 ms after the previous one only shows a toast
        // and restarts the window. A second press inside that window may exit.
        if (System.currentTimeMillis() - lastBackPressTime > 3000) {

            Toast.makeText(this, mContext.getResources().getString(R.string.PRESS_AGAIN_TO_EXIT_PAD), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {

                // Timing is measured from createTime. At 5000 ms or more the pad list is flagged
                // for refresh, and from 2000 ms the activity finishes with PLAY_FINISH. For
                // example, presses at 1.0 s and 1.5 s after creation do nothing. Presses at 3 s
                // and 4 s exit without the flag, and presses at 6 s and 7 s exit and set it.
                if ((System.currentTimeMillis() - createTime) >= 5000) {
                    SpCache.getInstance(mContext).put("needRefreshPadList",true);
                }

            if ((System.currentTimeMillis() - createTime) >= (2000)) {
                setResult(PlayFragment.PLAY_FINISH);
                ActivityManagerUtils.getInstance().finishActivity(this);
            }
        }
    }

    /**
     * A RESULT_OK from an activity started from here is passed up to the caller and ends this
     * screen as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }


}
