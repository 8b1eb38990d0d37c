/*
 * Lets the user pick one of two server rooms, saved as "engine_room_la" or "engine_room_tw", marks
 * which one had the faster cached ping, and on confirmation stores the choice and opens the login
 * screen. onResume reads the saved room and the two cached ping averages from SpCache and sets the
 * check boxes and "faster" labels. onViewClicked keeps the two check boxes mutually exclusive and
 * mirrors the pick in mEngineRoom. The next button clears the saved username when the room
 * changed, writes the room and a chosen flag, starts LoginActivity, calls BrivitorApi.init and
 * finishes.
 */
package com.brivitor.global.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivitor.global.R;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.app.base.BaseActivity;
import com.brivitor.global.utils.LogUtils;

import brivitor.netlibrary.cache.SpCache;
import brivitor.netlibrary.widget.RippleView;

public class ServiceOptionsActivity extends BaseActivity {

    @BindView(R.id.layout_engine_room_hw)
    LinearLayout mEngineRoomHWLayout;
    @BindView(R.id.layout_engine_room_tw)
    LinearLayout mEngineRoomTWLayout;
    @BindView(R.id.rb_hw)
    CheckBox mLosCb;
    @BindView(R.id.rb_tw)
    CheckBox mTwCb;
    @BindView(R.id.btn_next)
    RippleView mSubmitTv;
    @BindView(R.id.tv_faster_hw_tv)
    TextView mFasterHWTv;
    @BindView(R.id.tv_faster_tw_tv)
    TextView mFasterTWTv;
    private boolean mIsPing = false;
    private static final int PING_HW_FINISH = 881;
    private static final int PING_TW_FINISH = 882;
    /**
     * Static, so the chosen room is shared by all instances of this activity and survives past any
     * one of them; onResume and every row or box click overwrite it.
     */
    private static String mEngineRoom;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_engine_room_choose);
        ButterKnife.bind(this);
    }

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
    protected void onResume() {
        super.onResume();
        // With nothing saved this falls back to "engine_room_la", so a first visit preselects the
        // HW row.
        String room = SpCache.getInstance(getApplicationContext()).get("engine_room", "engine_room_la");
        // The agent package hides the HW room and always uses TW
        if ("com.brivitor.global.agent1".equals(mContext.getPackageName())) {
            mEngineRoomHWLayout.setVisibility(View.GONE);
            room = "engine_room_tw";
        }
        // Any stored value other than "engine_room_la" selects the TW row.
        if (room.equals("engine_room_la")) {
            mLosCb.setChecked(true);
            mTwCb.setChecked(false);
            mEngineRoom = "engine_room_la";
        } else {
            mLosCb.setChecked(false);
            mTwCb.setChecked(true);
            mEngineRoom = "engine_room_tw";
        }
        // A stored -1 is treated as a failed ping for that room; 0 is returned when no value has
        // been cached.
        int hwPingSpeed = SpCache.getInstance(getApplicationContext()).getInt("hw_ping_avg_speed", 0);
        int twPingSpeed = SpCache.getInstance(getApplicationContext()).getInt("tw_ping_avg_speed", 0);
        LogUtils.i("ping", hwPingSpeed + "   " + twPingSpeed);
        // When both pings failed, the HW label is shown by default.
        if (hwPingSpeed == -1 && twPingSpeed == -1) {
            mFasterHWTv.setVisibility(View.VISIBLE);
            mFasterTWTv.setVisibility(View.INVISIBLE);
        } else if (hwPingSpeed == -1 && twPingSpeed != -1) {
            mFasterHWTv.setVisibility(View.INVISIBLE);
            mFasterTWTv.setVisibility(View.VISIBLE);
        } else if (hwPingSpeed != -1 && twPingSpeed == -1) {
            mFasterHWTv.setVisibility(View.VISIBLE);
            mFasterTWTv.setVisibility(View.INVISIBLE);
        } else {
            // Lower average wins, and ties go to TW: hw=40, tw=60 shows the HW label, while hw=60,
            // tw=60 shows the TW label.
            if (hwPingSpeed < twPingSpeed) {
                mFasterHWTv.setVisibility(View.VISIBLE);
                mFasterTWTv.setVisibility(View.INVISIBLE);
            } else {
                mFasterHWTv.setVisibility(View.INVISIBLE);
                mFasterTWTv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void processClick(View view) {

    }

    @OnClick({R.id.layout_engine_room_hw, R.id.layout_engine_room_tw, R.id.rb_hw, R.id.rb_tw, R.id.btn_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.layout_engine_room_hw:
            case R.id.rb_hw:
                mLosCb.setChecked(true);
                mTwCb.setChecked(false);
                mEngineRoom = "engine_room_la";
                break;
            case R.id.layout_engine_room_tw:
            case R.id.rb_tw:
                mTwCb.setChecked(true);
                mLosCb.setChecked(false);
                mEngineRoom = "engine_room_tw";
                break;
            case R.id.btn_next:
                // The saved room defaults to "" here, so on a first confirmation the comparison
                // always differs and the saved username is cleared.
                String room = mLosCb.isChecked() ? "engine_room_la" : "engine_room_tw";
                if (!room.equals(SpCache.getInstance(getApplicationContext()).get("engine_room", ""))) {
                    spCache.put("savedUsername", "");
                }
                // The room written below comes from mEngineRoom, not from the check box state read
                // just above.
                if (mEngineRoom != null) {
                    if (mEngineRoom.equals("engine_room_la")) {
                        SpCache.getInstance(getApplicationContext()).put("engine_room", "engine_room_la");
                    } else {
                        SpCache.getInstance(getApplicationContext()).put("engine_room", "engine_room_tw");
                    }
                    // The room and this flag are both written before LoginActivity is started and
                    // BrivitorApi.init is called.
                    SpCache.getInstance(getApplicationContext()).put("engine_room_boolean", true);
                    startActivity(new Intent(this, LoginActivity.class));
                    BrivitorApi.init(mContext);
                    finish();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.choose_engine_room), Toast.LENGTH_SHORT).show();
                    // Records that no room has been chosen yet.
                    SpCache.getInstance(getApplicationContext()).put("engine_room_boolean", false);

                }
                break;
        }
    }

}
