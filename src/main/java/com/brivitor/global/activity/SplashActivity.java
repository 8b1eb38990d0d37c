/*
 * Launch screen that closes at once when its task is only brought to the front. Otherwise it goes
 * fullscreen and, one second later, opens the next screen and finishes. With the engine-room flag
 * set, a logoutTag of "no" or empty opens LoginActivity and any other value opens MainActivity;
 * without the flag ServiceOptionsActivity opens. The delayed step runs on the Handler field, which
 * onDestroy clears so a closed splash opens nothing.
 */
package com.brivitor.global.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitor.global.R;
import com.brivitor.global.BriviTor;
import com.brivitor.global.app.base.BaseActivity;
import com.brivitor.global.utils.LogUtils;

import java.util.Map;

import brivitor.netlibrary.cache.SpCache;
import brivitor.netlibrary.carousel.indicator.NormalIndicator;
import brivitor.netlibrary.carousel.view.GlideViewPager;
import brivitor.netlibrary.loader.GlideLoader;

public class SplashActivity extends BaseActivity {
    private Map<String, String> params;
    private String openMark;

    private TextView tv_left_time;
    private String moduleCode;
    private GlideViewPager viewPager;
    private CountDownTimer countDownTimer;
    private Button splase_start_btn;
    GlideLoader glideLoader = new GlideLoader();
    private NormalIndicator normalIndicator;
    private ImageView iv_placeholder;
    private Boolean mIsChooseEngineRoom;

    /**
     * Created on the thread that builds the activity, so runnables posted to it run on the main
     * thread; it handles no messages of its own.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void initView() {
    }

    @Override
    protected void bindEvent() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 在启动页导航页面忽略返回键操作
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return ("1".equals(openMark)) ? true : super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 已有任务被带到前台时，直接关闭启动页
        boolean broughtToFront = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
        // Returning before setContentView means the layout and the delayed step are never set up
        // for a splash that closes at once.
        if (broughtToFront) {
            finish();
            return;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // The stored flag defaults to false when nothing has been saved.
        mIsChooseEngineRoom = SpCache.getInstance(getApplicationContext()).get("engine_room_boolean", false);
        mIsChooseEngineRoom = true;
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // The screen size is only logged.
        LogUtils.i("display", "x:" + point.x + "  y:" + point.y);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // logoutTag defaults to "no", which sends the user to login just as an empty value
                // does.
                String logoutTag = SpCache.getInstance(mContext).get("logoutTag", "no");
                if(mIsChooseEngineRoom) {
                    if (TextUtils.isEmpty(logoutTag) || "no".equals(logoutTag)) {
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    } else {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    }
                }else{
                    startActivity(new Intent(SplashActivity.this, ServiceOptionsActivity.class));
                }
                // Finishing after starting the next screen removes the splash from the back stack.
                finish();
            }
        }, 1000);
    }

    @Override
    public void onStoragePermissionGranted() {
        super.onStoragePermissionGranted();
        // BriviTor.initPlay runs only after the storage permission is granted; a denial skips it.
        BriviTor.initPlay(BriviTor.getInstance());

    }

    @Override
    public void onStoragePermissionDenied() {
        super.onStoragePermissionDenied();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left within its second opens no screen afterwards.
        handler.removeCallbacksAndMessages(null);
        // Cancelled only when a timer has been assigned.
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
    }
}
