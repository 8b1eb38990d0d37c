/*
 * Streams a remote pad's screen and sound inside a fragment and sends the user's touches, keys and
 * menu choices back to it. Connect builds a NewPlayer and runs PlayTask in the background. The
 * start result and every player callback become messages on eventHandler, whose cases run on its
 * looper and update the UI. A size event makes setWidthAndHeight decode a matching frameBitmap and
 * build the render matrix; after that, each video callback copies pixels into that one bitmap and
 * hands it to PlayerView. A five-minute ControlTimer, reset by touches and menu actions, onPause
 * and many error events all end in finish(), which stops the player and calls PlayActivity's
 * finishPlay.
 */
package com.brivitor.global.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.ParentPlayer;
import com.gc.new_brivitor.NewPlayer;
import com.google.gson.JsonObject;
import com.brivitor.global.R;
import com.brivitor.global.BriviTor;
import com.brivitor.global.activity.LoginActivity;
import com.brivitor.global.activity.MainActivity;
import com.brivitor.global.activity.PlayActivity;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.helper.PadScreenAdapterHelper;
import com.brivitor.global.pad.PadNetworkReportHelper;
import com.brivitor.global.service.ScreenListener;
import com.brivitor.global.utils.AudioPlayerHandler;
import com.brivitor.global.utils.DateUtil;
import com.brivitor.global.utils.DpiHelper;
import com.brivitor.global.utils.LogUtils;
import com.brivitor.global.utils.NetworkReportedHelper;
import com.brivitor.global.utils.NetworkUtils;
import com.brivitor.global.utils.SharedPreferencesUtils;
import com.brivitor.global.utils.UIUtils;
import com.brivitor.global.utils.UploadLogUtils;
import com.brivitor.global.widget.PlayerFloatView;
import com.brivitor.global.widget.PlayerView;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import brivitor.netlibrary.base.ActivityManagerUtils;
import brivitor.netlibrary.base.BaseFragment;
import brivitor.netlibrary.cache.SpCache;
import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;

/**
 * Nearly every method reads views found in init and initPopuView, so the event handlers and
 * Connect assume init has run and the fragment's view exists.
 */
public class PlayFragment extends BaseFragment {

    public static String PLAY_PAD_CODE;
    public final static int PLAY_FINISH = 2081;

    private static final int MIN_CLICK_DELAY_TIME = 3000;
    private static long lastClickTime;

    public final static String NORMAL = "0";
    public final static String VIP = "1";
    public final static String EXPERIENCE = "2";
    public final static String SVIP = "3";

    public static final int PAD_ONLINE = 0;
    public static final int PAD_OFFLINE = 1;
    public static final int PAD_DEADLINE = 2;

    /**
     * Keys for renderNativeBitmap, named after the stream width and height each one serves.
     * RENDER_MODE_464W_800H has no branch of its own there and reaches the final else, which
     * decodes the 464 drawable; any unknown value does the same.
     */
    private static final int RENDER_MODE_800W_480H = 0;
    private static final int RENDER_MODE_720W_1280H = 1;
    private static final int RENDER_MODE_464W_800H = 2;
    private static final int RENDER_MODE_368W_640H = 3;
    private static final int RENDER_MODE_320W_480H = 4;
    private static final int RENDER_MODE_544W_800H = 5;
    private static final int RENDER_MODE_640W_960H = 6;
    private static final int RENDER_MODE_640W_1120H = 7;
    private static final int RENDER_MODE_384W_672H = 8;
    private static final int RENDER_MODE_480W_848H = 9;
    private static final int RENDER_MODE_752W_1344H = 10;
    private static final int RENDER_MODE_480W_800H = 11;

    /**
     * Pause between ConnectStatusTask checks: 30 * 1000 = 30000 ms, so the mobile-data toast can
     * repeat every 30 seconds while that task runs.
     */
    private static final long TIPS_TIME = 30 * 1000;
    /**
     * Set by sendNetWorkSpeed before its request goes out, so only the first delay sample of a
     * fragment is posted, whether or not that request succeeds.
     */
    private boolean isSendedNetSpeed = false;

    /**
     * Created on the first audio callback. Later audio buffers reach it only while the fragment is
     * resumed, and onDestroy drops the reference.
     */
    private AudioPlayerHandler audioPlayerHandler;

    /**
     * Round-trip delays in ms from EVENT_CONTROL_DELAY. showPlayEventHandlerOnEventII averages
     * them once more than 120 are held, and onDestroy averages whatever is left.
     */
    List<Integer> networkDelays = new ArrayList<Integer>();
    /**
     * Becomes true with the first drawn frame and false in stopPlay. Quality-change toasts from
     * the 21525 event appear only while it is true.
     */
    boolean isFrameShown = false;
    /**
     * True from Connect until stopPlay. It blocks a second Connect and lets stopPlay act only
     * once; drawn frames and several error events are handled only while it holds.
     */
    boolean isConnecting = false;

    /**
     * Five-minute idle timer. restartTimer starts it again on every touch and menu action, and
     * finish() cancels and nulls it, so later restarts do nothing.
     */
    private ControlTimer timer;

    private FrameLayout countDownLayout;
    private TextView countDownTextView;
    private int addrCount = 0;
    private boolean cross = true;
    private Context mContext = null;

    int playState = 1;
    /**
     * The first audio callback only creates and prepares the audio handler. Its samples are
     * dropped, and playback starts with the second buffer.
     */
    private boolean isAudioFirstFrame = true;
    private View loadingView = null;
    private PlayerView playerView = null;
    private PlayerFloatView playerFloatView = null;
    private ParentPlayer fingerPlayer = null;
    /**
     * Created once and refilled by each setWidthAndHeight call, then handed to PlayerView to map
     * stream pixels onto the screen.
     */
    private Matrix matrix = null;
    private ConnectStatusTask connectStatusTask = null;
    /**
     * The single frame buffer. onEventPI writes each video frame into it and eventHandler passes
     * this same object to PlayerView, so the copy and onDestroy's recycle both lock on it. Its
     * pixel size, set by the drawable renderNativeBitmap decodes, decides how many bytes each
     * frame copy reads.
     */
    Bitmap frameBitmap = null;
    /**
     * Last stream size from EVENT_VIDEO_UPDATE_INFO_W_H, 0 until the first one arrives. While
     * either value is 0, video frames are dropped; while both are 0, the layout listeners skip
     * setWidthAndHeight.
     */
    private int origWidth = 0;
    private int origHeight = 0;
    private MenuTimer menuTimer;
    /**
     * isStartPlay turns false on the first drawn frame, which stamps playTime. finish() computes
     * the session length in seconds from that stamp.
     */
    private boolean isStartPlay = true;
    private long playTime = 0;
    /**
     * Created once in Connect, then unregistered and cleared in stopPlay, so a later Connect
     * registers a fresh one.
     */
    private ScreenListener screenListener = null;

    /**
     * "simple" shows only the floating view and "pro" shows the top, right and bottom bars.
     * setSimpleOrPro saves the mode to the cache; setPopupSimpleOrPro changes only this field and
     * the popup buttons.
     */
    private String controlMode;

    private TextView tv_simple;

    private TextView tv_pro;

    /**
     * One-shot guard shared by the high-delay report, the failure upload and the final check in
     * onDestroy. A fragment therefore sends at most one of these reports.
     */
    private boolean upControllerFlag = true;

    /**
     * Counts ping callbacks, for the debug log only.
     */
    private int mPingNum;
    private int mTelnetNum;
    private SensorManager sm;

    /**
     * Container that onResume adds the floating view to. floatScreenWidth and floatScreenHeight
     * hold the screen size the view's margins were last computed for;
     * changePlayerFloatViewPosition turns the margins into fractions of them before it reads the
     * new size.
     */
    ViewGroup playContainer;
    int floatScreenWidth;
    int floatScreenHeight;

    /**
     * Turns PlayerView touches and keys into pad events. Coordinates are scaled from view pixels
     * to stream pixels, at most four pointers are sent, and empty slots carry -1.
     */
    PlayerView.PlayerEventHandler touchEventHandler = new PlayerView.PlayerEventHandler() {

        int pointerCount;
        float[] pressures;
        // Reused across events. Slots past pointerCount are reset to -1 before each send.
        int[] pointerX = new int[4];
        int[] pointerY = new int[4];

        @Override
        public void setOnTouchEvent(MotionEvent paramEvent) {
            // Every touch, moves included, restarts the five-minute idle countdown and hides its
            // overlay.
            restartTimer();
            // Masking with 0xff drops the pointer index bits, so a second finger's
            // ACTION_POINTER_DOWN matches its case below and does not arrive as a larger number.
            int action = paramEvent.getAction() & 0xff;

            float scaleX, scaleY;
            // With screenRatio "1.0" and a landscape stream (width not less than height), the
            // picture is shown rotated, so the view width is paired with the stream height and the
            // view height with the stream width. Example: view 1080x1920 and stream 1280x720 give
            // scaleX = 1080/720 = 1.5 and scaleY = 1920/1280 = 1.5.
            if (screenRatio.equals("1.0")) {
                if (origWidth < origHeight) {
                    scaleX = (playerView.getWidth()) / (1.0f * origWidth);
                    scaleY = (playerView.getHeight()) / (1.0f * origHeight);
                } else {
                    scaleX = (playerView.getWidth()) / (1.0f * origHeight);
                    scaleY = (playerView.getHeight()) / (1.0f * origWidth);
                }
            } else {
                scaleX = (playerView.getWidth()) / (1.0f * origWidth);
                scaleY = (playerView.getHeight()) / (1.0f * origHeight);
            }

            pointerCount = paramEvent.getPointerCount();
            // The arrays below hold four pointers, so any further fingers are ignored.
            if (pointerCount > 4) {
                pointerCount = 4;
            }
            // A fresh pressure array per event; the coordinate arrays are reused and overwritten
            // in place.
            pressures = new float[4];
            for (int pointIndex = 0; pointIndex < 4; ++pointIndex) {
                if (pointIndex < pointerCount) {
                    pressures[pointIndex] = paramEvent.getPressure(pointIndex);
                    if (screenRatio.equals("1.0")) {
                        if (origWidth < origHeight) {
                            pointerX[pointIndex] = (int) (paramEvent.getX(pointIndex) / scaleX);
                            pointerY[pointIndex] = (int) (paramEvent.getY(pointIndex) / scaleY);
                        } else {
                            // Undoes the rotation: view y becomes stream x counted back from the
                            // right edge, and view x becomes stream y. With the example scales, a
                            // touch at (540, 0) maps to (1280 - 0, 540 / 1.5) = (1280, 360), and a
                            // touch at (0, 1920) maps to (0, 0).
                            pointerX[pointIndex] = (int) (origWidth - paramEvent.getY(pointIndex) / scaleY);
                            pointerY[pointIndex] = (int) (paramEvent.getX(pointIndex) / scaleX);
                        }
                    } else {
                        pointerX[pointIndex] = (int) (paramEvent.getX(pointIndex) / scaleX);
                        pointerY[pointIndex] = (int) (paramEvent.getY(pointIndex) / scaleY);
                    }

                } else {
                    pointerX[pointIndex] = -1;
                    pointerY[pointIndex] = -1;
                }
            }

            switch (action) {
                // A first finger and any added finger both send TOUCH_DOWN with the full current
                // pointer set, not only the new finger.
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (fingerPlayer != null) {
                        fingerPlayer.sendPadTouchEvent(NewPlayer.SEND_PAD_TOUCH_DOWN, pointerCount, pointerX, pointerY,
                                pressures);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    fingerPlayer.sendPadTouchEvent(NewPlayer.SEND_PAD_MOVE, pointerCount, pointerX, pointerY, pressures);
                    break;
                // When the last finger lifts, the used slots are cleared and the up event goes out
                // with a count of 0. ACTION_POINTER_UP falls to default, so lifting one of several
                // fingers sends nothing until the next move reports the smaller set.
                case MotionEvent.ACTION_UP:
                    for (int idx = 0; idx < pointerCount; ++idx) {
                        pointerX[idx] = -1;
                        pointerY[idx] = -1;
                    }
                    if (fingerPlayer != null) {
                        fingerPlayer.sendPadTouchEvent(NewPlayer.SEND_PAD_TOUCH_UP, 0, pointerX, pointerY, pressures);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void setOnKeyUp(int nKeyCode, KeyEvent event) {
            if (fingerPlayer != null) {
                try {
                    // The hardware scan code is sent, not the Android key code. A failure in the
                    // player is printed and otherwise ignored.
                    fingerPlayer.sendKeyEvent(NewPlayer.SEND_KEY_UP, event.getScanCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void setOnKeyDown(int nKeyCode, KeyEvent event) {
            if (fingerPlayer != null) {
                try {
                    fingerPlayer.sendKeyEvent(NewPlayer.SEND_KEY_DOWN, event.getScanCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Passed to ScreenListener.begin in Connect. Each callback has an empty body, so screen on,
     * screen off and unlock change nothing here.
     */
    ScreenListener.ScreenStateListener screenStateListener = new ScreenListener.ScreenStateListener() {
        public void onUserPresent() {
        }

        public void onScreenOff() {
        }

        public void onScreenOn() {

        }
    };

    /**
     * Player callbacks. onEvent and onEventII only wrap their values in a message for
     * eventHandler, so the UI work runs on that handler's looper. onEventPI copies video and plays
     * audio itself before posting. Once onDestroy nulls eventHandler, these three stop acting.
     */
    ParentPlayer.EventHandler playerEventHandler = new ParentPlayer.EventHandler() {
        @Override
        public void onEvent(int msg) {
            if (eventHandler != null) {
                final Message resultMsg = eventHandler.obtainMessage();
                resultMsg.what = MESSAGE_WHAT.PLAY_EVENT_HANDLER_ON_EVENT;
                // Boxed to Integer, and showPlayEventHandlerOnEvent unboxes it. arg1 stays 0.
                resultMsg.obj = msg;
                eventHandler.sendMessage(resultMsg);
            }
        }

        @Override
        public void onEventII(int event, int param1, int param2) {
            if (eventHandler != null) {
                final Message resultMsg = eventHandler.obtainMessage();
                resultMsg.what = MESSAGE_WHAT.PLAY_EVENT_HANDLER_ON_EVENT_II;
                // Packed as {event, param1, param2}. showPlayEventHandlerOnEventII reads index 0
                // as the event and only logs arrays of any other length.
                resultMsg.obj = new int[]{event, param1, param2};
                eventHandler.sendMessage(resultMsg);
            }
        }

        @Override
        public void onEventPI(int event, ByteBuffer buffer, int len) {
            if (null != eventHandler) {
                // video frame
                if (event == NewPlayer.EventCode.EVENT_VIDEO_UPDATE_DATA) {
                    // Frames that arrive before a size event are dropped; the buffer is still
                    // cleared at the end.
                    if ((origWidth > 0) && (origHeight > 0)) {

                        // Locked against onDestroy, which recycles the bitmap under the same lock.
                        // A recycled bitmap ends the callback before the copy and before the
                        // buffer is cleared.
                        synchronized (frameBitmap) {
                            if (frameBitmap.isRecycled()) {
                                return;
                            }
                            // copyPixelsFromBuffer reads from the buffer's current position, so
                            // the buffer is rewound to 0 first. It must hold at least as many
                            // bytes as the bitmap needs.
                            buffer.rewind();
                            frameBitmap.copyPixelsFromBuffer(buffer);
                        }
                        if (eventHandler != null) {
                            Message message = eventHandler.obtainMessage();
                            message.what = MESSAGE_WHAT.PLAY_EVENT_HANDLER_ON_EVENT_PI;
                            // The same bitmap object is posted for every frame, so PlayerView
                            // always holds this one instance.
                            message.obj = frameBitmap;
                            eventHandler.sendMessage(message);
                        }
                    }

                // audio frame
                } else if (event == NewPlayer.EventCode.EVENT_AUDIO_UPDATE_DATA) {
                    // The first audio buffer only sets up playback and is not played.
                    if (isAudioFirstFrame) {
                        isAudioFirstFrame = false;
                        audioPlayerHandler = new AudioPlayerHandler();
                        audioPlayerHandler.prepare();
                    } else {
                        if (audioPlayerHandler != null) {
                            synchronized (audioPlayerHandler) {
                                // Audio plays only while the fragment is resumed. Buffers that
                                // arrive at other times are cleared and lost.
                                if (isResumed()) {
                                    // Copies the whole capacity into a new array, so the buffer
                                    // must be at position 0 with its limit at capacity.
                                    byte[] bytes = convert2byteArray(buffer);
                                    if (bytes != null) {
                                        if (audioPlayerHandler != null) {
                                            audioPlayerHandler.onPlaying(bytes);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Leaves position 0 and limit at capacity, the state that convert2byteArray and
                // the next rewind expect.
                buffer.clear();
            }
        }

        @Override
        public void onEvent_Ping(int nEvent, String strAddr, String res) {
            mPingNum++;
            if (BriviTor.setLog)
                Log.d("playPing", "onEvent_Ping_nEvent:" + nEvent + " mPingNum:" + mPingNum + " res: " + res + " strAddr:" + strAddr);


        }

        @Override
        public void onEvent_Telnet(int nEvent, String strAddr, int port, int res) {
        }
    };

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * fragment, so every case here runs on that thread. PLAY_FINISH carries PlayTask's start
     * result, and TIPS_NETWORK_EVENT comes from ConnectStatusTask.
     */
    @SuppressLint("HandlerLeak")
    Handler eventHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_WHAT.PLAY_EVENT_HANDLER_ON_EVENT_II:
                    LogUtils.i("EventCode_bitmap", "PLAY_EVENT_HANDLER_ON_EVENT_II:");
                    showPlayEventHandlerOnEventII(msg.obj);
                    break;
                case MESSAGE_WHAT.PLAY_EVENT_HANDLER_ON_EVENT:
                    LogUtils.i("EventCode_bitmap", "PLAY_FINISH 2:");
                    // arg1 is never set by the senders, so 0 is passed, and the called method does
                    // not read it.
                    showPlayEventHandlerOnEvent(msg.obj, msg.arg1);
                    break;
                case MESSAGE_WHAT.PLAY_EVENT_HANDLER_ON_EVENT_PI:
                    LogUtils.i("EventCode_bitmap", "圖像更新：PLAY_EVENT_HANDLER_ON_EVENT_PI");
                    showPlayEventHandlerOnEventPI((Bitmap) msg.obj);
                    break;
                case MESSAGE_WHAT.PLAY_FINISH:
                    showPlayResultCode(msg.obj);
                    LogUtils.i("EventCode_bitmap", "PLAY_FINISH 1:" );
                    break;
                case MESSAGE_WHAT.TIPS_NETWORK_EVENT:
                    LogUtils.i("EventCode_bitmap", "TIPS_NETWORK_EVENT:");
                    showConnectStatus();
                    break;
                case MESSAGE_WHAT.TIPS_ADVERTISEMENT_EVENT:
                    LogUtils.i("EventCode_bitmap", "TIPS_ADVERTISEMENT_EVENT:");
                    break;
            }
        }
    };
    private NetworkReportedHelper networkReportedHelper;
    private Typeface typeFace;
    private long curClickTime;

    /**
     * The what codes that handleMessage switches on, so the codes must stay distinct from one
     * another. BASE_MESSAGE_BASE is not one of the handled cases.
     */
    public class MESSAGE_WHAT {
        public final static int BASE_MESSAGE_BASE = 21504;
        public final static int PLAY_EVENT_HANDLER_ON_EVENT = 29696;
        public final static int PLAY_FINISH = 25600;
        public final static int PLAY_EVENT_HANDLER_ON_EVENT_PI = 37888;
        public final static int PLAY_EVENT_HANDLER_ON_EVENT_II = 33792;
        public final static int TIPS_NETWORK_EVENT = 41984;
        public final static int TIPS_ADVERTISEMENT_EVENT = 46080;
    }

    public class MenuTimer extends CountDownTimer {
        public MenuTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (getActivity() != null) {
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {

            Sensor sensor = event.sensor;
            if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                Log.i("SensorEvent", "onSensorChanged");
                if (playerFloatView != null) {
                    float x = event.values[0];
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    /**
     * Session settings filled by the nine-argument constructor. A playType of "1", "2" or "3"
     * makes Connect start playback, connectMode 0 lets stopPlay act, and screenRatio "1.0" turns
     * on the rotated touch mapping. qualityLevel is the player's level, from 0 for 720p to 3 for
     * 240p.
     */
    String playType;
    String padCode;
    int playMode;
    int qualityLevel;
    int connectMode;
    int deviceType;
    String userToken;
    String screenRatio;

    LinearLayout qualityLayout;

    LinearLayout functionLayout;


    private TextView tv_auto;

    private TextView tv_240p;

    private TextView tv_360p;

    private TextView tv_480p;

    private TextView tv_720p;
    /**
     * Spacers above and below the picture. init sets their heights from PadScreenAdapterHelper for
     * portrait pads.
     */
    private View mPadHeadView;
    private View mPadBottomView;

    /**
     * Only this constructor sets the session fields. The caller's qualityLevel is the stored
     * choice: 0 means automatic quality starting at level 2, and a choice n of 1-4 (720p-240p)
     * means fixed player level n - 1, as the selectors send it.
     */
    @SuppressLint("ValidFragment")
    public PlayFragment(String playType, String padCode, int playMode, int qualityLevel, int connectMode, int deviceType, Context context, String userToken, String screenRatio) {
        this.playType = playType;
        this.padCode = padCode;
        this.playMode = playMode;
        this.qualityLevel = qualityLevel;
        this.connectMode = connectMode;
        this.mContext = context;
        this.deviceType = deviceType;
        this.userToken = userToken;
        this.screenRatio = screenRatio;
        // Example: a stored choice of 3 (360p) gives level 2 with automatic mode off, which is the
        // same level p360 sends.
        if (qualityLevel == 0) {
            this.qualityLevel = 2;
            mIsAutoQuality = true;
        } else {
            this.qualityLevel = qualityLevel - 1;
            mIsAutoQuality = false;
        }
    }

    /**
     * The framework recreates fragments through a public no-argument constructor. This one sets no
     * session fields, so they stay null or 0.
     */
    public PlayFragment() {
    }

    private LinearLayout ll_control_top;
    private LinearLayout ll_control_right;
    private LinearLayout ll_control_bottom;
    private RelativeLayout rl_full_screen;
    private RelativeLayout rl_switch;
    private RelativeLayout rl_home;
    private RelativeLayout rl_back;
    private String outTime;
    private TextView tv_conneting;
    private String inTime;
    private ImageView iv_full_screen;
    private ImageView iv_quite;

    @Override
    protected int setView() {
        return R.layout.activity_play_view;
    }

    /**
     * Order matters: mContext, mask, typeFace and the tv_* labels must be set before initPopuView
     * runs at the end, because it wires and styles them. ControlTimer is created here but not
     * started.
     */
    @Override
    protected void init(View view) {
        applyFullScreenFlags();
        // Entry time; statisticsListener compares it with the exit time for the back-to-client
        // action.
        inTime = DateUtil.getCurrentNetworkTime();
        // Entry time in ms. iv_quite ignores taps in the first 2000 ms, and onBacktoClientClicked
        // asks for a pad list refresh only after 5000 ms.
        curClickTime = System.currentTimeMillis();
        typeFace = Typeface.createFromAsset(BriviTor.appContext.getAssets(), "fonts/Verdana.ttf");
        // Read from the cache here, but initData sets it to "pro" whatever it holds.
        controlMode = spCache.get("control_mode", "").toString();
        // From here on mContext is the hosting activity, not the context given to the constructor.
        // initPopuView and every toast use it.
        mContext = getActivity();
        isFrameShown = false;
        Log.d("playbug", "fragment_inflateView");

        countDownLayout = (FrameLayout) view.findViewById(R.id.count_down_layout);
        countDownTextView = (TextView) view.findViewById(R.id.count_down_textview);

        playContainer = (ViewGroup) view.findViewById(R.id.play_container);


        // A 300000 ms idle limit that ticks every 995 ms. It first starts on a touch, a menu
        // action or the 17425 mode event, and its ticks draw the countdown during the last 11
        // seconds.
        timer = new ControlTimer(5 * 60 * 1000, 995);
        // 10 * 1000 ms, ticking each second. initPopuView starts it and resetMenuTimer restarts
        // it.
        menuTimer = new MenuTimer(10 * 1000, 1000);
        loadingView = view.findViewById(R.id.loading);
        mask = (ImageView) view.findViewById(R.id.mask_play);
        mask.setVisibility(View.GONE);

        ll_control_top = (LinearLayout) view.findViewById(R.id.ll_control_top);
        ll_control_right = (LinearLayout) view.findViewById(R.id.ll_control_right);
        ll_control_bottom = (LinearLayout) view.findViewById(R.id.ll_control_bottom);
        tv_network_speed = (TextView) view.findViewById(R.id.tv_network_speed);
        tv_conneting = (TextView) view.findViewById(R.id.tv_conneting);


        rl_full_screen = (RelativeLayout) view.findViewById(R.id.rl_full_screen);

        tv_auto = (TextView) view.findViewById(R.id.tv_auto);
        tv_240p = (TextView) view.findViewById(R.id.tv_240p);
        tv_360p = (TextView) view.findViewById(R.id.tv_360p);
        tv_480p = (TextView) view.findViewById(R.id.tv_480p);
        tv_720p = (TextView) view.findViewById(R.id.tv_720p);
        mPadHeadView = view.findViewById(R.id.v_pad_header);
        mPadBottomView = view.findViewById(R.id.v_pad_bottom);
        // Index 0 selects the adjustment and index 1 is a pixel size passed through px2dip. For
        // SET_SPACE_TYPE_HEIGHT it sets the header and footer heights, for SET_SPACE_TYPE_WIDTH the
        // right bar width. SET_SPACE_TYPE_NONE, or any other value, leaves the layout as it is.
        int[] screenAdapterSize = PadScreenAdapterHelper.getInstance(getContext()).getScreenAdapterSize();
        if (screenAdapterSize != null) {
            switch (screenAdapterSize[0]) {
                // portrait pad screen
                case PadScreenAdapterHelper.SET_SPACE_TYPE_HEIGHT:
                    ViewGroup.LayoutParams layoutParams = mPadHeadView.getLayoutParams();
                    layoutParams.height = UIUtils.px2dip(getContext(), screenAdapterSize[1]);
                    mPadHeadView.setLayoutParams(layoutParams);
                    ViewGroup.LayoutParams layoutParams1 = mPadBottomView.getLayoutParams();
                    layoutParams1.height = UIUtils.px2dip(getContext(), screenAdapterSize[1]);
                    LogUtils.i("size", "设置了竖屏" + "screen_apdater_size:" + UIUtils.px2dip(getContext(), screenAdapterSize[1]) + "    " + screenAdapterSize[1]);
                    mPadBottomView.setLayoutParams(layoutParams1);
                    break;
                // wide pad screen
                case PadScreenAdapterHelper.SET_SPACE_TYPE_WIDTH:
                    ViewGroup.LayoutParams layoutParams2 = ll_control_right.getLayoutParams();
                    layoutParams2.width = UIUtils.px2dip(getContext(), screenAdapterSize[1]);
                    ll_control_right.setLayoutParams(layoutParams2);
                    LogUtils.i("size", "设置了宽屏" + "screen_apdater_size:" + UIUtils.px2dip(getContext(), screenAdapterSize[1]) + "    " + screenAdapterSize[1]);
                    break;
                case PadScreenAdapterHelper.SET_SPACE_TYPE_NONE:
                    LogUtils.i("size", "没有设置:" + screenAdapterSize[1]);
                    break;
            }
        }


        tv_conneting.setTypeface(typeFace);
        tv_network_speed.setTypeface(typeFace);
        tv_auto.setTypeface(typeFace);
        tv_240p.setTypeface(typeFace);
        tv_360p.setTypeface(typeFace);
        tv_480p.setTypeface(typeFace);
        tv_720p.setTypeface(typeFace);

        iv_full_screen = (ImageView) view.findViewById(R.id.iv_full_screen);
        iv_quite = (ImageView) view.findViewById(R.id.iv_quite);
        rl_switch = (RelativeLayout) view.findViewById(R.id.rl_switch);
        rl_home = (RelativeLayout) view.findViewById(R.id.rl_home);
        rl_back = (RelativeLayout) view.findViewById(R.id.rl_back);
        // Picks the quit image by app language; only "zh_CN" gets the Chinese one.
        if (BrivitorApi.getLanguageType().equals("zh_CN")) {
            iv_quite.setImageDrawable(getResources().getDrawable(R.drawable.quit_control_mode_ch));
        } else {
            iv_quite.setImageDrawable(getResources().getDrawable(R.drawable.quit_control_mode_en));
        }

        // Switches to simple mode: the three bars hide, "simple" is saved and the floating view
        // appears.
        rl_full_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isfastClick()) {
                    setSimpleOrPro(View.GONE);
                    if (playerFloatView != null) {
                        playerFloatView.setVisibility(View.VISIBLE);
                    }
                }

            }
        });


        // The bar buttons do what the floating menu does: send the key, fold the floating view
        // back into the bars and restart both timers. Back leaves the floating view as it is.
        rl_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isfastClick()) {
                    onMenuClicked();
                    hideMenu();
                    restartTimer();
                    resetMenuTimer();
                }

            }
        });

        rl_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isfastClick()) {
                    onHomeClicked();
                    hideMenu();
                    restartTimer();
                    resetMenuTimer();
                }
            }
        });

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isfastClick()) {
                    onBackClicked();
                    restartTimer();
                    resetMenuTimer();
                }

            }
        });

        iv_quite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Measured from init, not from the previous tap. Taps in the first 2000 ms after
                // entering are ignored and later ones always pass, unlike the other buttons, which
                // go through isfastClick.
                if (System.currentTimeMillis() - curClickTime >= 2000) {
                    onBacktoClientClicked();
                    restartTimer();
                    resetMenuTimer();
                }
            }
        });

        // Both listeners rebuild the render matrix after a system bar change or a relayout, but
        // only once a stream size is known. Global layout fires often, and setWidthAndHeight
        // decodes a new bitmap only when the size changes.
        getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (origHeight != 0 || origWidth != 0) {
                    setWidthAndHeight(origWidth, origHeight);
                }
            }
        });

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (origHeight != 0 || origWidth != 0) {
                    setWidthAndHeight(origWidth, origHeight);
                }
            }

        });


        initPopuView(view);

        // Runs only for a first-login user whose PlayIsSendedEvent is stored as false (a missing
        // value reads as true). It then sets the flag, so it runs once per stored cache.
        if ("1".equals(spCache.get("isFirstLogin", "0")) && !spCache.get("PlayIsSendedEvent", true)) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "PlayActivity");
            bundle.putString("screen", "PlayActivity");
            spCache.put("PlayIsSendedEvent", true);
        }
    }

    /**
     * controlMode is set to "pro" just before the check, so each call takes the pro branch: the
     * bars show and "pro" is saved, any floating view hides, and the popup buttons are styled for
     * pro. It relies on init and initPopuView having found these views.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        controlMode = "pro";
        if (!TextUtils.isEmpty(controlMode)) {
            if (controlMode.equals("simple")) {
                setSimpleOrPro(View.GONE);
                setPopupSimpleOrPro(View.GONE);
            } else {
                setSimpleOrPro(View.VISIBLE);
                if (playerFloatView != null) {
                    playerFloatView.setVisibility(View.GONE);
                }
                setPopupSimpleOrPro(View.VISIBLE);
            }
        } else {
            setPopupSimpleOrPro(View.GONE);
            setSimpleOrPro(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {

    }


    /**
     * GONE hides the top, right and bottom bars and saves "simple". Any other value shows the bars
     * and saves "pro". The floating view's visibility is left to the callers.
     */
    private void setSimpleOrPro(int visibility) {
        ll_control_top.setVisibility(visibility);
        ll_control_right.setVisibility(visibility);
        ll_control_bottom.setVisibility(visibility);
        if (visibility == View.GONE) {
            spCache.put("control_mode", "simple");
            controlMode = "simple";
            // The popup buttons may not exist yet, so they are null-checked. The pro branch leaves
            // their look to setPopupSimpleOrPro.
            if (tv_simple != null) {
                tv_simple.setBackgroundResource(R.drawable.bg_button_blue_in_white);
                tv_simple.setTextColor(getResources().getColor(R.color.n_blue));
            }
            if (tv_pro != null) {
                tv_pro.setTextColor(getResources().getColor(R.color.white));
                tv_pro.setBackgroundResource(R.drawable.bg_button_gray_in_white);
            }
        } else {
            controlMode = "pro";
            spCache.put("control_mode", "pro");
        }
    }

    private TextView popup_network_speed;
    private TextView tv_network_speed;
    View menuView;

    /**
     * Each quality choice has two controls, a round popup button and a bar label, and both call
     * the same method. The stored choice is highlighted on both, and the menu timer starts last.
     * Needs mContext, mask, typeFace and the bar labels from init.
     */
    private void initPopuView(View v) {
        menuView = v.findViewById(R.id.playermenu);
        LinearLayout lGraphic = (LinearLayout) menuView.findViewById(R.id.layout_menu);
        LinearLayout lHome = (LinearLayout) menuView.findViewById(R.id.layout_home);
        LinearLayout lBack = (LinearLayout) menuView.findViewById(R.id.layout_back);
        LinearLayout lBackToClient = (LinearLayout) menuView.findViewById(R.id.layout_back_to_client);

        functionLayout = (LinearLayout) menuView.findViewById(R.id.function);
        qualityLayout = (LinearLayout) menuView.findViewById(R.id.quality);
        tv_simple = (TextView) menuView.findViewById(R.id.tv_simple);
        tv_pro = (TextView) menuView.findViewById(R.id.tv_pro);
        tv_simple.setTypeface(typeFace);
        tv_pro.setTypeface(typeFace);

        popup_network_speed = (TextView) menuView.findViewById(R.id.popup_network_speed);
        popup_network_speed.setTypeface(typeFace);
        // Simple: show the floating view, style the popup for simple and save "simple".
        tv_simple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isfastClick()) {
                    if (playerFloatView != null) {
                        playerFloatView.setVisibility(View.VISIBLE);
                    }
                    hidePlayerButtionView();
                    setPopupSimpleOrPro(View.GONE);
                    setSimpleOrPro(View.GONE);
                }
            }
        });

        // Pro: hide the floating view, show the bars and save "pro" through setSimpleOrPro.
        tv_pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isfastClick()) {
                    if (playerFloatView != null) {
                        playerFloatView.setVisibility(View.GONE);
                    }
                    hidePlayerButtionView();


                    setSimpleOrPro(View.VISIBLE);
                    setPopupSimpleOrPro(View.VISIBLE);
                }

            }
        });

        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isfastClick()) {
                    hidePlayerButtionView();
                }

            }
        });

        lGraphic.setVisibility(View.VISIBLE);
        lHome.setVisibility(View.VISIBLE);
        lBack.setVisibility(View.VISIBLE);

        // Floating-menu actions. Each runs the same key and timer steps as the matching bar button
        // and also records an exit time through statisticsListener.
        lGraphic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isfastClick()) {
                    onMenuClicked();
                    hideMenu();
                    restartTimer();
                    resetMenuTimer();
                    statisticsListener("click_play_float_view","no","11");
                }

            }
        });
        lHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isfastClick()) {
                    onHomeClicked();
                    hideMenu();
                    restartTimer();
                    resetMenuTimer();
                    statisticsListener("click_play_float_view","no","11");
                }

            }
        });
        lBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isfastClick()) {
                    onBackClicked();
                    restartTimer();
                    resetMenuTimer();
                    statisticsListener("click_play_float_view","no","11");
                }

            }
        });
        // This action alone passes "yes", the one case where statisticsListener compares exit and
        // entry times.
        lBackToClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isfastClick()) {
                    onBacktoClientClicked();
                    restartTimer();
                    resetMenuTimer();
                    statisticsListener("play","yes","9");
                }
            }
        });

        LocationManager locationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        hd_button = (TextView) menuView.findViewById(R.id.quality_hd);
        normal_button = (TextView) menuView.findViewById(R.id.quality_normal);
        fast_button = (TextView) menuView.findViewById(R.id.quality_fast);
        exFast_button = (TextView) menuView
                .findViewById(R.id.quality_extreme_fast);
        auto_button = (TextView) menuView
                .findViewById(R.id.quality_automatic);

        tv_control = (TextView) menuView.findViewById(R.id.tv_control);
        tv_quit = (TextView) menuView.findViewById(R.id.tv_quit);


        hd_button.setTypeface(typeFace);
        tv_quit.setTypeface(typeFace);
        tv_control.setTypeface(typeFace);
        normal_button.setTypeface(typeFace);
        fast_button.setTypeface(typeFace);
        exFast_button.setTypeface(typeFace);
        auto_button.setTypeface(typeFace);
        // Stored choice per user under userId + "radioGroupChecked", default 2: 0 auto, 1 720p, 2
        // 480p, 3 360p, 4 240p. Any other value highlights nothing.
        int code = SharedPreferencesUtils.getInt(mContext,
                spCache.get("userId", "") + "radioGroupChecked", 2);
        switch (code) {
            case 0:
                auto_button.setTextColor(getResources().getColor(R.color.n_blue));
                auto_button.setBackgroundResource(R.drawable.bg_oval_blue);
                tv_auto.setTextColor(getResources().getColor(R.color.n_blue));
                break;
            case 1:
                hd_button.setTextColor(getResources().getColor(R.color.n_blue));
                hd_button.setBackgroundResource(R.drawable.bg_oval_blue);
                tv_720p.setTextColor(getResources().getColor(R.color.n_blue));
                break;
            case 2:
                normal_button.setTextColor(getResources().getColor(R.color.n_blue));
                normal_button.setBackgroundResource(R.drawable.bg_oval_blue);
                tv_480p.setTextColor(getResources().getColor(R.color.n_blue));
                break;
            case 3:
                fast_button.setTextColor(getResources().getColor(R.color.n_blue));
                fast_button.setBackgroundResource(R.drawable.bg_oval_blue);
                tv_360p.setTextColor(getResources().getColor(R.color.n_blue));
                break;
            case 4:
                exFast_button.setTextColor(getResources().getColor(R.color.n_blue));
                exFast_button.setBackgroundResource(R.drawable.bg_oval_blue);
                tv_240p.setTextColor(getResources().getColor(R.color.n_blue));
                break;
            default:
                break;
        }

        // Both controls of a choice call one method, so the popup and the bars stay in step.
        auto_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isfastClick()) {
                    auto();
                }
            }
        });

        hd_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isfastClick()) {
                    p720();
                }
            }
        });

        normal_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                if (isfastClick()) {
                    p480();
                }
            }
        });

        fast_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isfastClick()) {
                    p360();
                }
            }
        });
        exFast_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isfastClick()) {
                    p240();
                }
            }
        });


        tv_auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isfastClick()) {
                    auto();
                }
            }
        });
        tv_720p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isfastClick()) {
                    p720();
                }
            }
        });


        tv_480p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (isfastClick()) {
                    p480();
                }
            }
        });

        tv_360p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isfastClick()) {
                    p360();
                }
            }
        });
        tv_240p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isfastClick()) {
                    p240();
                }
            }
        });
        menuTimer.start();

    }

    /**
     * The five choice methods share one pattern. Each reads the stored choice and, only if it
     * differs, tells the player, recolors all ten controls with the new one in blue, saves it,
     * folds the floating view back and restarts both timers. Picking the current choice does
     * nothing at all, and the menu stays open.
     */
    private void auto() {
        int checkID = SharedPreferencesUtils.getInt(mContext,
                spCache.get("userId", "") + "radioGroupChecked", 2);
        if (checkID != 0) {
            // Automatic mode goes to the player as level 0 with the auto flag, while the
            // constructor starts automatic mode at level 2.
            onVideoQualityChanged(0, true);
            tv_auto.setTextColor(getResources().getColor(R.color.n_blue));
            tv_720p.setTextColor(getResources().getColor(R.color.white));
            tv_480p.setTextColor(getResources().getColor(R.color.white));
            tv_360p.setTextColor(getResources().getColor(R.color.white));
            tv_240p.setTextColor(getResources().getColor(R.color.white));


            hd_button.setTextColor(getResources().getColor(R.color.white));
            normal_button.setTextColor(getResources().getColor(R.color.white));
            fast_button.setTextColor(getResources().getColor(R.color.white));
            exFast_button.setTextColor(getResources().getColor(R.color.white));
            auto_button.setTextColor(getResources().getColor(R.color.n_blue));


            hd_button.setBackgroundResource(R.drawable.bg_oval_white);
            normal_button.setBackgroundResource(R.drawable.bg_oval_white);
            fast_button.setBackgroundResource(R.drawable.bg_oval_white);
            exFast_button.setBackgroundResource(R.drawable.bg_oval_white);
            auto_button.setBackgroundResource(R.drawable.bg_oval_blue);
            SharedPreferencesUtils.putInt(mContext, spCache.get("userId", "")
                    + "radioGroupChecked", 0);
            hideMenu();
            restartTimer();
            resetMenuTimer();
            statisticsListener("click_play_float_view","no","11");
        }
    }


    private void p720() {
        int checkID = SharedPreferencesUtils.getInt(mContext,
                spCache.get("userId", "") + "radioGroupChecked", 2);
        if (checkID != 1) {
            // Stored choice 1 becomes player level 0. Player levels 0-3 follow the 720p-240p order
            // the 21525 event reports.
            onVideoQualityChanged(0, false);
            tv_auto.setTextColor(getResources().getColor(R.color.white));
            tv_720p.setTextColor(getResources().getColor(R.color.n_blue));
            tv_480p.setTextColor(getResources().getColor(R.color.white));
            tv_360p.setTextColor(getResources().getColor(R.color.white));
            tv_240p.setTextColor(getResources().getColor(R.color.white));


            hd_button.setTextColor(getResources().getColor(R.color.n_blue));
            normal_button.setTextColor(getResources().getColor(R.color.white));
            fast_button.setTextColor(getResources().getColor(R.color.white));
            exFast_button.setTextColor(getResources().getColor(R.color.white));
            auto_button.setTextColor(getResources().getColor(R.color.white));
            hd_button.setBackgroundResource(R.drawable.bg_oval_blue);
            normal_button.setBackgroundResource(R.drawable.bg_oval_white);
            fast_button.setBackgroundResource(R.drawable.bg_oval_white);
            exFast_button.setBackgroundResource(R.drawable.bg_oval_white);
            auto_button.setBackgroundResource(R.drawable.bg_oval_white);
            SharedPreferencesUtils.putInt(mContext, spCache.get("userId", "")
                    + "radioGroupChecked", 1);
            hideMenu();
            restartTimer();
            resetMenuTimer();
            statisticsListener("click_play_float_view","no","11");
        }
    }

    private void p480() {
        int checkID = SharedPreferencesUtils.getInt(mContext,
                spCache.get("userId", "") + "radioGroupChecked", 2);
        if (checkID != 2) {
            // Stored choice 2 becomes player level 1.
            onVideoQualityChanged(1, false);

            tv_auto.setTextColor(getResources().getColor(R.color.white));
            tv_720p.setTextColor(getResources().getColor(R.color.white));
            tv_480p.setTextColor(getResources().getColor(R.color.n_blue));
            tv_360p.setTextColor(getResources().getColor(R.color.white));
            tv_240p.setTextColor(getResources().getColor(R.color.white));


            hd_button.setTextColor(getResources().getColor(R.color.white));
            normal_button.setTextColor(getResources().getColor(R.color.n_blue));
            fast_button.setTextColor(getResources().getColor(R.color.white));
            exFast_button.setTextColor(getResources().getColor(R.color.white));
            auto_button.setTextColor(getResources().getColor(R.color.white));
            hd_button.setBackgroundResource(R.drawable.bg_oval_white);
            normal_button.setBackgroundResource(R.drawable.bg_oval_blue);
            fast_button.setBackgroundResource(R.drawable.bg_oval_white);
            exFast_button.setBackgroundResource(R.drawable.bg_oval_white);
            auto_button.setBackgroundResource(R.drawable.bg_oval_white);
            SharedPreferencesUtils.putInt(mContext, spCache.get("userId", "")
                    + "radioGroupChecked", 2);
            hideMenu();
            restartTimer();
            resetMenuTimer();
            statisticsListener("click_play_float_view","no","11");
        }
    }

    private void p360() {
        int checkID = SharedPreferencesUtils.getInt(mContext,
                spCache.get("userId", "") + "radioGroupChecked", 2);
        if (checkID != 3) {
            // Stored choice 3 becomes player level 2.
            onVideoQualityChanged(2, false);
            tv_auto.setTextColor(getResources().getColor(R.color.white));
            tv_720p.setTextColor(getResources().getColor(R.color.white));
            tv_480p.setTextColor(getResources().getColor(R.color.white));
            tv_360p.setTextColor(getResources().getColor(R.color.n_blue));
            tv_240p.setTextColor(getResources().getColor(R.color.white));


            hd_button.setTextColor(getResources().getColor(R.color.white));
            normal_button.setTextColor(getResources().getColor(R.color.white));
            fast_button.setTextColor(getResources().getColor(R.color.n_blue));
            exFast_button.setTextColor(getResources().getColor(R.color.white));
            auto_button.setTextColor(getResources().getColor(R.color.white));
            hd_button.setBackgroundResource(R.drawable.bg_oval_white);
            normal_button.setBackgroundResource(R.drawable.bg_oval_white);
            fast_button.setBackgroundResource(R.drawable.bg_oval_blue);
            exFast_button.setBackgroundResource(R.drawable.bg_oval_white);
            auto_button.setBackgroundResource(R.drawable.bg_oval_white);
            SharedPreferencesUtils.putInt(mContext, spCache.get("userId", "")
                    + "radioGroupChecked", 3);
            hideMenu();
            restartTimer();
            resetMenuTimer();
            statisticsListener("click_play_float_view","no","11");
        }
    }

    private void p240() {
        int checkID = SharedPreferencesUtils.getInt(mContext,
                spCache.get("userId", "") + "radioGroupChecked", 2);
        if (checkID != 4) {
            // Stored choice 4 becomes player level 3.
            onVideoQualityChanged(3, false);
            tv_auto.setTextColor(getResources().getColor(R.color.white));
            tv_720p.setTextColor(getResources().getColor(R.color.white));
            tv_480p.setTextColor(getResources().getColor(R.color.white));
            tv_360p.setTextColor(getResources().getColor(R.color.white));
            tv_240p.setTextColor(getResources().getColor(R.color.n_blue));


            hd_button.setTextColor(getResources().getColor(R.color.white));
            normal_button.setTextColor(getResources().getColor(R.color.white));
            fast_button.setTextColor(getResources().getColor(R.color.white));
            exFast_button.setTextColor(getResources().getColor(R.color.n_blue));
            auto_button.setTextColor(getResources().getColor(R.color.white));
            hd_button.setBackgroundResource(R.drawable.bg_oval_white);
            normal_button.setBackgroundResource(R.drawable.bg_oval_white);
            fast_button.setBackgroundResource(R.drawable.bg_oval_white);
            exFast_button.setBackgroundResource(R.drawable.bg_oval_blue);
            auto_button.setBackgroundResource(R.drawable.bg_oval_white);
            SharedPreferencesUtils.putInt(mContext, spCache.get("userId", "")
                    + "radioGroupChecked", 4);
            hideMenu();
            restartTimer();
            resetMenuTimer();
            statisticsListener("click_play_float_view","no","11");
        }
    }

    /**
     * Only restyles the two popup buttons and sets controlMode; nothing is saved and the bars are
     * left alone. tv_simple and tv_pro are not null-checked, so initPopuView must have run.
     */
    private void setPopupSimpleOrPro(int visibility) {
        if (visibility == View.GONE) {
            controlMode = "simple";
            tv_simple.setTextColor(getResources().getColor(R.color.n_blue));
            tv_pro.setTextColor(getResources().getColor(R.color.white));
            tv_simple.setBackgroundResource(R.drawable.bg_button_blue_in_white);
            tv_pro.setBackgroundResource(R.drawable.bg_button_gray_in_white);
        } else {
            controlMode = "pro";
            tv_pro.setTextColor(getResources().getColor(R.color.n_blue));
            tv_simple.setTextColor(getResources().getColor(R.color.white));
            tv_pro.setBackgroundResource(R.drawable.bg_button_blue_in_white);
            tv_simple.setBackgroundResource(R.drawable.bg_button_gray_in_white);
        }


    }

    /**
     * Replaces frameBitmap with a freshly decoded drawable chosen by mode. setWidthAndHeight picks
     * the mode from the stream size, and the drawable's pixel size is what each copy in onEventPI
     * fills.
     */
    private void renderNativeBitmap(int mode) {

        Resources res = mContext.getResources();
        TypedValue typedValue = new TypedValue();
        if (mode == RENDER_MODE_800W_480H) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTargetDensity = typedValue.density;
            options.inPurgeable = true;
            options.inInputShareable = true;
            frameBitmap = BitmapFactory.decodeResource(res,
                    R.drawable.render_base_alpha, options);
        } else if (mode == RENDER_MODE_720W_1280H) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTargetDensity = typedValue.density;
            options.inPurgeable = true;
            options.inInputShareable = true;
            frameBitmap = BitmapFactory.decodeResource(res,
                    R.drawable.render_base_alpha_portrait, options);
        } else if (mode == RENDER_MODE_368W_640H) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTargetDensity = typedValue.density;
            options.inPurgeable = true;
            options.inInputShareable = true;
            frameBitmap = BitmapFactory.decodeResource(res,
                    R.drawable.render_base_alpha_portrait_368, options);
        } else if (mode == RENDER_MODE_320W_480H) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTargetDensity = typedValue.density;
            options.inPurgeable = true;
            options.inInputShareable = true;
            frameBitmap = BitmapFactory.decodeResource(res,
                    R.drawable.render_base_alpha_portrait_320, options);
        } else if (mode == RENDER_MODE_544W_800H) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTargetDensity = typedValue.density;
            options.inPurgeable = true;
            options.inInputShareable = true;
            frameBitmap = BitmapFactory.decodeResource(res,
                    R.drawable.render_base_alpha_portrait_544, options);
        } else if (mode == RENDER_MODE_640W_960H) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTargetDensity = typedValue.density;
            options.inPurgeable = true;
            options.inInputShareable = true;
            frameBitmap = BitmapFactory.decodeResource(res,
                    R.drawable.render_base_alpha_portrait_640_960, options);
        } else if (mode == RENDER_MODE_384W_672H) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTargetDensity = typedValue.density;
            options.inPurgeable = true;
            options.inInputShareable = true;
            frameBitmap = BitmapFactory.decodeResource(res,
                    R.drawable.render_base_alpha_portrait_384_672, options);
        } else if (mode == RENDER_MODE_480W_848H) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTargetDensity = typedValue.density;
            options.inPurgeable = true;
            options.inInputShareable = true;
            frameBitmap = BitmapFactory.decodeResource(res,
                    R.drawable.render_base_alpha_portrait_480_848, options);
        } else if (mode == RENDER_MODE_480W_800H) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTargetDensity = typedValue.density;
            options.inPurgeable = true;
            options.inInputShareable = true;
            frameBitmap = BitmapFactory.decodeResource(res,
                    R.drawable.render_base_alpha_portrait_480_800, options);
        } else if (mode == RENDER_MODE_640W_1120H) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTargetDensity = typedValue.density;
            options.inPurgeable = true;
            options.inInputShareable = true;
            frameBitmap = BitmapFactory.decodeResource(res,
                    R.drawable.render_base_alpha_portrait_640_1120, options);
        } else if (mode == RENDER_MODE_752W_1344H) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTargetDensity = typedValue.density;
            options.inPurgeable = true;
            options.inInputShareable = true;
            frameBitmap = BitmapFactory.decodeResource(res,
                    R.drawable.render_base_alpha_portrait_752_1334, options);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTargetDensity = typedValue.density;
            options.inPurgeable = true;
            options.inInputShareable = true;
            frameBitmap = BitmapFactory.decodeResource(res,
                    R.drawable.render_base_alpha_portrait_464, options);
        }
    }

    private TextView auto_button;
    private TextView hd_button;
    private TextView normal_button;
    private TextView fast_button;
    private TextView exFast_button;
    private TextView tv_quit;
    private TextView tv_control;
    private ImageView mask;


    /**
     * Starts a session at most once until stopPlay. It finds PlayerView and routes its touches and
     * keys, creates the start task and a new NewPlayer, and listens for screen state. It reads
     * getView(), so the fragment's view must exist, and init must have set loadingView and
     * tv_conneting.
     */
    public void Connect() {
        if (isConnecting) {
            return;
        }
        isConnecting = true;
        Log.d("playbug", "Connect");
        playerView = (PlayerView) getView().findViewById(R.id.playview);
        // Fires once, on the next layout, only to log the measured size, and then removes itself.
        playerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                playerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Log.e("测试：", playerView.getMeasuredHeight() + "," + playerView.getMeasuredWidth());
            }
        });
        if (playerView != null) {
            playerView.setPlayerEventHandler(touchEventHandler);
        }

        // An AsyncTask can run only once, so a new PlayTask is made whenever stopPlay has cleared
        // the old one.
        if (playTask == null) {
            playTask = new PlayTask();
        }

        // A new player for padCode on every Connect; its callbacks go to playerEventHandler.
        fingerPlayer = new NewPlayer(padCode);
        fingerPlayer.setEventHandler(playerEventHandler);

        if (screenListener == null) {
            screenListener = new ScreenListener(mContext);
            screenListener.begin(screenStateListener);
        }


        // The three play types start the same way. Any other value leaves the player built but not
        // started, while isConnecting stays true.
        if (playType.equals("1")) {
            startLoading();
            play();
        } else if (playType.equals("2")) {
            startLoading();
            play();
        } else if (playType.equals("3")) {
            startLoading();
            play();
        }
    }

    /**
     * Shows the loading view and the connecting text. The first drawn frame hides both through
     * shutDownLoading.
     */
    private void startLoading() {
        loadingView.setVisibility(View.VISIBLE);
        tv_conneting.setVisibility(View.VISIBLE);
    }

    /**
     * Called for every drawn frame; the check limits the hiding to the first one.
     */
    private void shutDownLoading() {
        if (loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
            tv_conneting.setVisibility(View.GONE);
        }
    }


    /**
     * Starts from the framework's config_showNavigationBar resource, false if that resource is
     * missing, then lets a system property override it.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // Calls the hidden android.os.SystemProperties.get by reflection. qemu.hw.mainkeys "1"
            // forces false and "0" forces true; any other value, or a reflection failure, keeps
            // the resource answer.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;
    }

    private PlayTask playTask = null;

    /**
     * Each call runs the task off the UI thread on a new cached thread pool. Executing a PlayTask
     * that has already run throws IllegalStateException.
     */
    private void play() {
        if (playTask != null) {
            playTask.executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    /**
     * Acts only when connectMode is 0 and a session is running, and then only once until the next
     * Connect. isConnecting is cleared first, so frame messages handled afterwards are not drawn.
     */
    public void stopPlay() {
        if (connectMode == 0) {
            if (isConnecting == false) {
                return;
            }
            isConnecting = false;
            isFrameShown = false;
            if (connectStatusTask != null) {
                connectStatusTask.shutdown();
                connectStatusTask = null;
            }
            // cancel(true) may interrupt a start still in progress. The task is cleared so the
            // next Connect builds a new one.
            if (playTask != null) {
                playTask.cancel(true);
                playTask = null;
            }
            if (screenListener != null) {
                screenListener.unregisterListener();
                screenListener = null;
            }
            if (fingerPlayer != null) {
                fingerPlayer.stop();
            }
            // The floating view is removed here; onResume builds a new one.
            if (playerFloatView != null) {
                ((ViewGroup) getView().findViewById(R.id.play_container)).removeView(playerFloatView);
                playerFloatView = null;
            }

            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Screen size read on each setWidthAndHeight call; the landscape matrix scales to it.
     */
    private int screenW, screenH;

    /**
     * Picks a frame bitmap for the stream size and rebuilds the render matrix; the first call
     * always decodes. Examples: 720x1280 is portrait, wider than 700 and not 752, so
     * RENDER_MODE_720W_1280H; 480x800 gives RENDER_MODE_480W_800H; any landscape or square size
     * gives RENDER_MODE_800W_480H. A portrait width of 501-700 other than 544, 640x1120 or 640x960
     * decodes nothing and leaves frameBitmap as it was.
     */
    private void setWidthAndHeight(int origWidth, int origHeight) {
        if (BriviTor.setLog)
            Log.d("setWidth", "_origWidth:" + origWidth + "_origHeightL:" + origHeight);
        if (frameBitmap == null) {
            if (origWidth < origHeight) {
                if (origWidth <= 400) {
                    if (origWidth == 320) {
                        renderNativeBitmap(RENDER_MODE_320W_480H);
                    } else if (origWidth == 384) {
                        renderNativeBitmap(RENDER_MODE_384W_672H);
                    } else {
                        renderNativeBitmap(RENDER_MODE_368W_640H);
                    }
                } else if (origWidth <= 500) {

                    if (origWidth == 480) {
                        if (origHeight == 800) {
                            renderNativeBitmap(RENDER_MODE_480W_800H);
                        } else {
                            renderNativeBitmap(RENDER_MODE_480W_848H);
                        }
                    } else {
                        renderNativeBitmap(RENDER_MODE_464W_800H);
                    }

                } else if (origWidth <= 700) {
                    if (origWidth == 544) {
                        renderNativeBitmap(RENDER_MODE_544W_800H);
                    } else if (origWidth == 640 && origHeight == 1120) {
                        renderNativeBitmap(RENDER_MODE_640W_1120H);
                    } else if (origWidth == 640 && origHeight == 960) {
                        renderNativeBitmap(RENDER_MODE_640W_960H);
                    }
                } else {
                    if (origWidth == 752) {
                        renderNativeBitmap(RENDER_MODE_752W_1344H);
                    } else {
                        renderNativeBitmap(RENDER_MODE_720W_1280H);
                    }
                }
            } else {
                renderNativeBitmap(RENDER_MODE_800W_480H);
            }
        } else {
            // A bitmap is decoded again only when the size differs from the stored one. Repeated
            // calls from the layout listeners for the same size therefore reuse the current
            // bitmap.
            if (this.origWidth != origWidth || this.origHeight != origHeight) {
                if (origWidth < origHeight) {
                    if (origWidth <= 400) {
                        if (origWidth == 320) {
                            renderNativeBitmap(RENDER_MODE_320W_480H);
                        } else if (origWidth == 384) {
                            renderNativeBitmap(RENDER_MODE_384W_672H);
                        } else {
                            renderNativeBitmap(RENDER_MODE_368W_640H);
                        }
                    } else if (origWidth <= 500) {
                        if (origWidth == 480) {
                            if (origHeight == 800) {
                                renderNativeBitmap(RENDER_MODE_480W_800H);
                            } else {
                                renderNativeBitmap(RENDER_MODE_480W_848H);
                            }
                        } else {
                            renderNativeBitmap(RENDER_MODE_464W_800H);
                        }
                    } else if (origWidth <= 700) {
                        if (origWidth == 544) {
                            renderNativeBitmap(RENDER_MODE_544W_800H);
                        } else if (origWidth == 640 && origHeight == 1120) {
                            renderNativeBitmap(RENDER_MODE_640W_1120H);
                        } else if (origWidth == 640 && origHeight == 960) {
                            renderNativeBitmap(RENDER_MODE_640W_960H);
                        }
                    } else {
                        if (origWidth == 752) {
                            renderNativeBitmap(RENDER_MODE_752W_1344H);
                        } else {
                            renderNativeBitmap(RENDER_MODE_720W_1280H);
                        }
                    }
                } else {
                    renderNativeBitmap(RENDER_MODE_800W_480H);
                }
            }
        }

        // Stored only after the check above, which compares the new size with the previous one.
        this.origWidth = origWidth;
        this.origHeight = origHeight;

        if (matrix == null) {
            matrix = new Matrix();
        }

        int[] screenSize = new int[2];
        DpiHelper.getScreenDimension(getActivity(), screenSize);
        screenH = screenSize[1];
        screenW = screenSize[0];

        if (BriviTor.setLog)
            Log.d("bitmap", "screenWidth" + screenW + " screenHeight " + screenH);

        // In a landscape window the stream is turned 270 degrees, mapping (x, y) to (y, -x),
        // shifted down by its shorter side, then stretched to the whole screen. Example: a
        // 720x1280 stream on a 1920x1080 screen is shifted by 720 and scaled by 1920/1280 = 1.5
        // and 1080/720 = 1.5, so stream (0, 0) lands at (0, 1080) and (720, 1280) at (1920, 0).
        if (isLandscape) {
            matrix.setRotate(270, 0, 0);
            int rot_height = origWidth;
            if (origWidth < origHeight) {
                rot_height = origWidth;
            } else {
                rot_height = origHeight;
            }
            matrix.postTranslate(0, rot_height);
            if (BriviTor.setLog) {
                Log.d("bitmap", "playerview,width" + playerView.getWidth() + " playerView.getHeight() " + playerView.getHeight());
                Log.d("bitmap", "playerview,Measuredwidth" + playerView.getMeasuredWidth() + " playerView.getMeasuredHeight() " + playerView.getMeasuredHeight());
            }
            float scale_x = screenW / (1.0f * origHeight);
            float scale_y = screenH / (1.0f * origWidth);
            matrix.postScale(scale_x, scale_y);
        } else {
            // setScale below replaces the whole matrix, so portrait is a plain stretch from the
            // stream size to PlayerView's current size; for example, 720x1280 into 1080x1920
            // scales by 1.5 and 1.5. A PlayerView that has not been laid out yet gives a scale of
            // 0 until the global layout listener in init calls this again.
            matrix.setRotate(0, 0, 0);
            matrix.postTranslate(0, 0);
            if (BriviTor.setLog) {
                Log.d("bitmap", "pro playerview,width" + playerView.getWidth() + " playerView.getHeight() " + playerView.getHeight());
                Log.d("bitmap", "pro playerview,Measuredwidth" + playerView.getMeasuredWidth() + " playerView.getMeasuredHeight() " + playerView.getMeasuredHeight());
            }
            float scale_x = playerView.getWidth() / (1.0f * origWidth);
            float scale_y = playerView.getHeight() / (1.0f * origHeight);
            matrix.setScale(scale_x, scale_y);
        }
        if (playerView != null) {
            playerView.setPlayMatrix(matrix);
        } else {
            if (BriviTor.setLog)
                Log.d("playbug", "setWidthAndHeight playerView is null");
        }
    }

    private byte[] convert2byteArray(ByteBuffer buffer) {
        byte[] byteArray = new byte[buffer.capacity()];
        buffer.get(byteArray);
        return byteArray;
    }

    /**
     * Cancel then start makes the five minutes begin again from now, and the countdown overlay is
     * hidden if ControlTimer's last seconds had shown it. After finish() nulls the timer, this
     * does nothing.
     */
    private void restartTimer() {
        if (timer != null) {
            timer.cancel();
            timer.start();
            if (countDownLayout.getVisibility() == View.VISIBLE) {
                countDownLayout.setVisibility(View.GONE);
            }
            Log.d("playtime", "restartTimer");
        }
    }

    /**
     * Restarts the idle timer. The hosting activity must be a PlayActivity, or the cast throws.
     */
    public void onToggled() {
        PlayActivity playActivity = (PlayActivity) getActivity();
        restartTimer();

    }

    /**
     * Sends one event with both the down and up flags set and a fixed scan code, then restarts the
     * idle timer; onMenuClicked works the same way with its own code.
     */
    public void onBackClicked() {
        if (fingerPlayer != null) {
            fingerPlayer.sendKeyEvent(NewPlayer.SEND_KEY_DOWN | NewPlayer.SEND_KEY_UP, 158);
        }
        restartTimer();
    }

    public void onMenuClicked() {
        if (fingerPlayer != null) {
            fingerPlayer.sendKeyEvent(NewPlayer.SEND_KEY_DOWN | NewPlayer.SEND_KEY_UP, 122);
        }
        restartTimer();

    }

    /**
     * Sessions shorter than 5000 ms since init leave the pad list alone; longer ones set
     * needRefreshPadList in the cache before the session ends.
     */
    public void onBacktoClientClicked() {
        if (System.currentTimeMillis() - curClickTime >= 5000) {
            SpCache.getInstance(mContext).put("needRefreshPadList", true);
        }

        finish();
    }


    /**
     * Stores the level and the auto flag, which later PlayTask runs and the next floating view
     * also use, and sends them as setupPlay(level, 1 or 0). Without a player the call fails inside
     * the try and the error is only printed.
     */
    public void onVideoQualityChanged(int quality, boolean autoquality) {
        qualityLevel = quality;
        if (autoquality) {
            mIsAutoQuality = autoquality;
        } else {
            mIsAutoQuality = false;
        }
        int isautoQuality = mIsAutoQuality ? 1 : 0;
        try {
            fingerPlayer.setupPlay(qualityLevel, isautoQuality);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Unlike back and menu, this does not restart the idle timer itself; the callers do.
     */
    public void onHomeClicked() {
        if (fingerPlayer != null) {
            fingerPlayer.sendKeyEvent(NewPlayer.SEND_KEY_DOWN | NewPlayer.SEND_KEY_UP, 172);
        }
    }

    /**
     * True while the player picks the level itself. Set by the constructor for a stored choice of
     * 0 and by onVideoQualityChanged, and sent to the player as 1 or 0.
     */
    private boolean mIsAutoQuality;

    /**
     * Handles PlayTask's result. Success keeps the session; any other code shows a toast and calls
     * finish(). A start that threw leaves the code at -1, which hits default and shows the
     * video-failed text followed by ": 0".
     */
    private void showPlayResultCode(Object obj) {
        int resultCode = (Integer) obj;
        Log.d("playbug", "playStatus:_resultCode:" + resultCode);

        LogUtils.i("EventCode", "控制狀態:" + resultCode);
        if (NewPlayer.CONTROL_SERVICE_CONNECT_SUCCESS == resultCode) {
            Log.d("playbug", "playStatus 控制成功");
            LogUtils.i("EventCode", "控制成功");

        } else {
            switch (resultCode) {
                case 4097:
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.VIDEO_SERVICE_INVALID_ARGUMENTS), Toast.LENGTH_SHORT).show();
                    LogUtils.i("EventCode", "参数错误，例如视频服务器没有数据，Pad 没有数据等");
                    break;
                case 4098:
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.VIDEO_SERVICE_CONNECT_SERVER_FAILED), Toast.LENGTH_SHORT).show();
                    LogUtils.i("EventCode", "连接视频服务器失败");
                    break;
                case 4099:
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.VIDEO_SERVICE_CONNECT_VIDEO_FAILED) + ":4099", Toast.LENGTH_SHORT).show();
                    LogUtils.i("EventCode", "连接视频失败");
                    break;
                case 4100:
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.VIDEO_SERVICE_FIND_DECODER_FAILED), Toast.LENGTH_SHORT).show();
                    LogUtils.i("EventCode", "查找解码器失败");
                    break;
                case 4101:
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.need_reconnection), Toast.LENGTH_SHORT).show();
                    LogUtils.i("EventCode", "需重新連接");
                    break;
                case 4102:
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.VIDEO_SERVICE_CONNECT_AUTH_ERROR), Toast.LENGTH_SHORT).show();
                    LogUtils.i("EventCode", "视频服务鉴权失败");
                    break;
                case NewPlayer.CONTROL_SERVICE_WRONG_PAD_INFO:
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.CONTROL_SERVICE_WRONG_PAD_INFO), Toast.LENGTH_SHORT).show();
                    LogUtils.i("EventCode", "Pad 信息找不到");
                    break;
                case NewPlayer.CONTROL_SERVICE_WRONG_SERVER_INFO:
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.CONTROL_SERVICE_WRONG_SERVER_INFO), Toast.LENGTH_SHORT).show();
                    LogUtils.i("EventCode", "Pad 对应的控制节点找不到");
                    break;
                case 8195:
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.CONTROL_SERVCIE_SOCKET_ERROR), Toast.LENGTH_SHORT).show();
                    LogUtils.i("EventCode", "建立 socket 句柄失败");
                    break;
                case 8196:
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.CONTROL_SERVICE_HOSTNAME_UNKNOWN), Toast.LENGTH_SHORT).show();
                    LogUtils.i("EventCode", "域名解析错误");
                    break;
                case NewPlayer.CONTROL_SERVICE_CONNECT_FAILED:
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.CONTROL_SERVICE_CONNECT_FAILED), Toast.LENGTH_SHORT).show();
                    LogUtils.i("EventCode", "连接控制服务器失败");
                    break;
                case 8200:
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.CONTROL_SERVICE_INIT_ERROR), Toast.LENGTH_SHORT).show();
                    LogUtils.i("EventCode", "服务器维护中");
                    break;
                case 16386:
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.CONTROL_SERVICE_INIT_ERROR), Toast.LENGTH_SHORT).show();
                    LogUtils.i("EventCode", "初始化失敗");
                    break;
                default:
                    LogUtils.i("EventCode", "默认失败");
                    Log.d("playbug", "默认失败");
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.VIDEO_SERVICE_CONNECT_VIDEO_FAILED) + ": 0", Toast.LENGTH_SHORT).show();
                    break;
            }

            finish();

        }
    }


    /**
     * Single-code events. Most of the listed cases show a toast and call finish(). 17427 finishes
     * without a toast; 13328, 17425, 21522 and 21523 only show a toast; the rest only log.
     */
    private void showPlayEventHandlerOnEvent(Object obj, int arg1) {
        int eventCode = (Integer) obj;

        Log.i("EventCode", "_resultCode:" + eventCode);
        LogUtils.i("EventCode", "响应狀態----：" + eventCode);
        switch (eventCode) {
            case 0:
                LogUtils.i("EventCode", "响应：0");
                break;
            case 1:
                LogUtils.i("EventCode", "响应：1");
                break;
            case NewPlayer.EventCode.EVENT_SYS_SESSION_EXPIRED:
                LogUtils.i("EventCode", "响应：9216");
                // Session expiry flags the pad and message lists for refresh, opens login and
                // closes the activity directly without calling finish(). Stopping the player is
                // then left to the fragment's onPause.
                BriviTor.needRefreshPadList = true;
                BriviTor.needRefreshMessageList = true;
                launchActivity(LoginActivity.getStartIntent(mContext));
                Toast.makeText(mContext, mContext.getResources().getString(R.string.EVENT_SYS_SESSION_EXPIRED), Toast.LENGTH_SHORT).show();
                getActivity().finish();

                break;
            case 13312:
                LogUtils.i("EventCode", "响应：13312");
                Toast.makeText(mContext, mContext.getResources().getString(R.string.EVENT_CONTROL_DISCONNECT), Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 13313:
                LogUtils.i("EventCode", "响应：13313");
                Toast.makeText(mContext, mContext.getResources().getString(R.string.EVENT_CONTROL_DISCONNECT), Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 13314:
                LogUtils.i("EventCode", "响应：13314");
                Toast.makeText(mContext, mContext.getResources().getString(R.string.device_offline), Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 13315:
                LogUtils.i("EventCode", "响应：13315");
                Toast.makeText(mContext, mContext.getResources().getString(R.string.EVENT_CONTROL_PAD_DISCONNECT), Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 13316:
                LogUtils.i("EventCode", "响应：13316");
                Toast.makeText(mContext, mContext.getResources().getString(R.string.insufficient_controlling_time), Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 13318:
                LogUtils.i("EventCode", "响应：13318");
                Toast.makeText(mContext, mContext.getResources().getString(R.string.pad_cannot_control), Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 13328:
                LogUtils.i("EventCode", "响应：13328");
                Toast.makeText(mContext, mContext.getResources().getString(R.string.reconnecting), Toast.LENGTH_SHORT).show();
                break;
            case 17409:
                LogUtils.i("EventCode", "响应：17409");
                Toast.makeText(mContext, mContext.getResources().getString(R.string.EVENT_CONTROL_DROPPED_BY_IDLE), Toast.LENGTH_SHORT).show();
                finish();

                break;
            case 17410:
                LogUtils.i("EventCode", "响应：17410");
                Toast.makeText(mContext, mContext.getResources().getString(R.string.EVENT_CONTROL_DROPPED_BY_USER), Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 17412:
                LogUtils.i("EventCode", "响应：17412");
                Toast.makeText(mContext, mContext.getResources().getString(R.string.EVENT_CONTROL_INVALID_DATA), Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 17413:
                LogUtils.i("EventCode", "响应：17413");
                Toast.makeText(mContext, mContext.getResources().getString(R.string.EVENT_CONTROL_USER_DISABLED), Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 17414:
                LogUtils.i("EventCode", "响应：17414");
                Toast.makeText(mContext, mContext.getResources().getString(R.string.EVENT_CONTROL_DEVICE_NOT_EXIST), Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 17415:
                LogUtils.i("EventCode", "响应：17415");
                Toast.makeText(mContext, mContext.getResources().getString(R.string.EVENT_CONTROL_DEVICE_NOT_BELONG_USER), Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 17416:
                LogUtils.i("EventCode", "响应：17416");
                Toast.makeText(mContext, mContext.getResources().getString(R.string.EVENT_CONTROL_DEVICE_EXPIRED), Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 17417:
                LogUtils.i("EventCode", "响应：17417");
                Toast.makeText(mContext, mContext.getResources().getString(R.string.EVENT_CONTROL_DEVICE_DISABLED), Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 17424:
                LogUtils.i("EventCode", "响应：17424");
                Toast.makeText(mContext, mContext.getResources().getString(R.string.EVENT_CONTROL_DEVICE_MALFUNCTIONS), Toast.LENGTH_SHORT).show();
                // Here finish() runs first and the main screen is launched after it.
                finish();
                launchActivity(MainActivity.getStartIntent(mContext));
                break;
            case 17425:
                LogUtils.i("EventCode", "响应：17425");
                Toast.makeText(mContext, mContext.getResources().getString(R.string.EVENT_CONTROL_DEVICE_OK), Toast.LENGTH_SHORT).show();
                break;
            case 17426:
                Log.i("EventCode", "响应：17426");
                Toast.makeText(mContext, mContext.getResources().getString(R.string.EVENT_CONTROL_DEVICE_FAULTABLE), Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 17427:
                Log.i("EventCode", "响应：17426");
                finish();
                break;
            case 21504:
                LogUtils.i("EventCode", "响应：21504");
                break;
            case 21505:
                LogUtils.i("EventCode", "响应：21505");
                Toast.makeText(mContext, mContext.getResources().getString(R.string.EVENT_VIDEO_DISCONNECTED), Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 21508:
                LogUtils.i("EventCode", "响应：21508");
                Toast.makeText(mContext, mContext.getResources().getString(R.string.EVENT_VIDEO_TIMEOUT), Toast.LENGTH_SHORT).show();
                finish();
                break;
            case NewPlayer.EventCode.EVENT_VIDEO_UPDATE_INFO_W_H:
                LogUtils.i("EventCode", "响应：21520");
                break;
            case NewPlayer.EventCode.EVENT_VIDEO_UPDATE_DATA:
                LogUtils.i("EventCode", "响应：21521");
                break;
            case 21522:
                LogUtils.i("EventCode", "响应：21522");
                Toast.makeText(mContext, mContext.getResources().getString(R.string.EVENT_VIDEO_BAND_WIDTH_LOW), Toast.LENGTH_SHORT).show();
                break;
            case 21523:
                LogUtils.i("EventCode", "响应：21523");
                Toast.makeText(mContext, mContext.getResources().getString(R.string.EVENT_VIDEO_DATA_UMCOMPLETE), Toast.LENGTH_SHORT).show();
                break;
            case 21527:
                LogUtils.i("EventCode", "响应：21527");
                showGrantDialog();
                break;
            default:
                break;
        }

    }


    /**
     * Handles three-int events {event, param1, param2}. Most cases only toast. Some call finish(),
     * which stops playback and closes PlayActivity. errCode is set only for 13316 and 33792, and a
     * nonzero errCode always ends the session in the block at the bottom.
     */
    private void showPlayEventHandlerOnEventII(Object obj) {
        int[] params = (int[]) obj;
        int errCode = 0;
        // Arrays of any other length only log. The error block below sits inside the else, so such
        // arrays never end the session.
        if (params.length != 3) {
            LogUtils.i("EventCode", "params.length != 3");
        } else {
            LogUtils.i("EventCode", "params[1]:" + params[1]);
            LogUtils.i("EventCode", "params[0]:" + params[0]);
            switch (params[0]) {
                case 17425:
                    LogUtils.i("EventCode", "EVENT_CONTROL_DEVICE_OK 响应：17425");
                    // param1 1 announces control mode and 2 view mode; both start the idle
                    // countdown, and any other value does nothing.
                    if (params[1] == 1) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.entering_controlling_mode), Toast.LENGTH_SHORT).show();

                        if (timer != null) {
                            timer.start();
                        }
                    } else if (params[1] == 2) {

                        Toast.makeText(mContext, mContext.getResources().getString(R.string.entering_viewing_mode), Toast.LENGTH_SHORT).show();
                        if (timer != null) {

                            timer.start();

                        }

                    }

                    break;
                case 13328:
                    LogUtils.i("EventCode", "EVENT_CONTROL_PAD_RECONNECTING 响应：:13328");
                    if (params[1] == 1) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.reconnecting), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 21522:
                    LogUtils.i("EventCode", "EVENT_VIDEO_BAND_WIDTH_LOW 响应：21522");
                    break;
                case NewPlayer.EventCode.EVENT_VIDEO_UPDATE_INFO_W_H:
                    LogUtils.i("EventCode", "EVENT_VIDEO_UPDATE_INFO_W_H 响应：21520");
                    LogUtils.i("EventCode", "响应：" + "W=" + params[1] + "H=" + params[2]);
                    // Also reached through notifyWithAndHeightChange, which resends the stored
                    // size after an orientation change so that the matrix is rebuilt.
                    setWidthAndHeight(params[1], params[2]);
                    break;
                case 21525:
                    LogUtils.i("EventCode", "EVENT_VIDEO_SPEEDMODE_CHANGE 响应：21525");
                    // Ignored until a frame has been drawn. After that, the toast names the level
                    // and qualityLevel follows the server, even for an out-of-range value.
                    if (isFrameShown) {
                        String str = "";
                        if (params[1] == 0) {
                            str = "720p";
                        } else if (params[1] == 1) {
                            str = "480p";
                        } else if (params[1] == 2) {
                            str = "360p";
                        } else if (params[1] == 3) {
                            str = "240p";
                        } else {
                            str = "illegal parameter";
                        }
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.the_video_quality_set_into) + "\t" + str, Toast.LENGTH_SHORT).show();
                        qualityLevel = params[1];
                    }
                    break;
                case NewPlayer.EventCode.EVENT_VIDEO_QUALITYLEVEL_CHANGE:
                    LogUtils.i("EventCode", "EVENT_VIDEO_QUALITYLEVEL_CHANGE 响应：21526");
                    break;
                case 21524:
                    LogUtils.i("EventCode", "EVENT_VIDEO_REPLAYING 响应：21524");
                    // Replay notices, and the server-error and connect-failed cases below, act
                    // only while a session is running.
                    if (isConnecting) {
                        if (params[1] == 0) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.start_again), Toast.LENGTH_SHORT).show();
                        } else if (params[1] == 1) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.controlling_mode), Toast.LENGTH_SHORT).show();
                        } else if (params[1] == 2) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.viewing_mode), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 21528:
                    LogUtils.i("EventCode", "EVENT_CONTROL_UPDATE_CONTROL_GRANT 响应：21528");
                    if (params[1] == 1) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.controlling_permission_been_changed), Toast.LENGTH_LONG).show();

                    } else if (params[1] == 2) {
                        showChangePlayState();
                    }
                    break;
                case NewPlayer.EventCode.EVENT_VIDEO_UPDATE_DATA:
                    LogUtils.i("EventCode", "EVENT_VIDEO_UPDATE_DATA 响应：21521");
                    break;
                case NewPlayer.EventCode.EVENT_CONTROL_DELAY:
                    LogUtils.i("EventCode", "EVENT_NETWORK_DELAY 响应：17431");
                    if (BriviTor.setLog)
                        Log.d("EventCode", "网络延时1:" + params[1]);

                    // Samples build up until more than 120 are held; after that the integer
                    // average is checked on every event. Example: 121 samples summing 24321 give
                    // 24321 / 121 = 201 > 200, so a report goes out once and the list is cleared.
                    // While the average stays at 200 or below, the list keeps growing.
                    networkDelays.add(params[1]);
                    if (networkDelays.size() > 120) {
                        int value = 0;
                        for (Integer integer : networkDelays) {
                            value += integer;
                        }
                        if (value / networkDelays.size() > 200 && upControllerFlag) {
                            upControllerFlag = false;
                            networkDelays.clear();
                            PadNetworkReportHelper.reportController(BriviTor.getInstance(),padCode,17431);
                        }

                    }
                    try {
                        // Both delay labels show the latest sample; a failure while setting them
                        // is printed and ignored.
                        tv_network_speed.setText(params[1] + "ms");
                        popup_network_speed.setText(params[1] + "ms");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only the first delay sample is posted; sendNetWorkSpeed checks its own flag
                    // as well.
                    if (isSendedNetSpeed == false) {

                        if (mContext != null) {
                            sendNetWorkSpeed(params[1]);

                        }

                    }
                    break;
                case 21505:
                    LogUtils.i("EventCode", "EVENT_VIDEO_DISCONNECTED 响应:21505");
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.EVENT_VIDEO_DISCONNECTED), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 13313:
                    LogUtils.i("EventCode", "EVENT_CONTROL_DISCONNECT 响应：" + ":13313");
                    finish();
                    break;
                case 13316:
                    LogUtils.i("EventCode", "EVENT_CONTROL_CTL_TIME_LIMITED 控制时间:" + params[1]);
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.EVENT_CONTROL_TIME_INSUFFICIENT), Toast.LENGTH_SHORT).show();
                    if (params[1] == 0) {
                        finish();
                    }
                    errCode = params[0];
                    break;
                case 21506:
                    LogUtils.i("EventCode", "EVENT_VIDEO_SERVER_ERROR 响应：21506");
                    if (isConnecting) {
                        if (params[1] == 1) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.video_server_error) + ": 21506", Toast.LENGTH_SHORT).show();
                        } else if (params[1] == 2) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.video_server_error_confirm) + ": 21506", Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                    break;
                case 21507:
                    LogUtils.i("EventCode", "EVENT_VIDEO_CONNECTFAILED 响应：21507");
                    if (isConnecting) {
                        if (params[1] == 1) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.video_server_cannot_connect), Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (params[1] == 2) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.image_server_cannot_connect), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                    break;
                case 17411:
                    LogUtils.i("EventCode", "EVENT_CONTROL_PLAY_QUEUE_SIZE_CHANGE 响应：17411");
                    break;

                // Here the activity is closed before login opens, the reverse of the order in the
                // single-code handler.
                case NewPlayer.EventCode.EVENT_SYS_SESSION_EXPIRED:
                    LogUtils.i("EventCode", "EVENT_SYS_SESSION_EXPIRED 响应：9216");
                    getActivity().finish();
                    launchActivity(LoginActivity.getStartIntent(mContext));
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.EVENT_SYS_SESSION_EXPIRED), Toast.LENGTH_SHORT).show();
                    break;
                case NewPlayer.EventCode.EVENT_PLAY_FAILED:
                    errCode = params[0];
                    break;
                default:
                    break;
            }
            // control failure: upload logs once, report and leave
            if (errCode != 0) {
                // Shares the one-shot flag with the high-delay report, so the log upload and the
                // report carrying param1 happen only if no report has gone out yet.
                if (upControllerFlag) {
                    upControllerFlag = false;
                    networkDelays.clear();
                    LogUtils.d("upload_log", "开始上传日志和ping");
                    UploadLogUtils.uploadLog(UploadLogUtils.getLogTypeFilePath("Player"), "crash-");
                    PadNetworkReportHelper.reportController(BriviTor.getInstance(),padCode,params[1]);
                }
                // params has length 3 here, so only the player's presence decides the branch.
                // Example: {EVENT_PLAY_FAILED, 196613, 0} shows the
                // pad_controller_fail_for_other_login text followed by 196613; any other param1
                // shows pad_controller_fail followed by that value.
                if (fingerPlayer != null && params.length >= 2) {
                    int cant_pad_code = params[1];
                    if (cant_pad_code == 196613) {
                        Toast.makeText(getContext(), getResources().getString(R.string.pad_controller_fail_for_other_login) + cant_pad_code, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.pad_controller_fail) + cant_pad_code, Toast.LENGTH_LONG).show();
                    }
                    finish();

                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.pad_controller_fail) + errCode, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }


    }

    /**
     * Posts padCode and the delay, as connectTime, once per fragment; the synchronized method and
     * the flag together stop two calls from both sending. The flag is set before the request, so a
     * failed request is not retried. Error-code replies go to sessionExpire, and the other
     * outcomes are only logged.
     */
    private synchronized void sendNetWorkSpeed(int netspeed) {

        if (!isSendedNetSpeed) {
            isSendedNetSpeed = true;
            Map<String, String> pa = new HashMap<String, String>();
            pa.put("padCode", padCode);
            pa.put("connectTime", "" + netspeed);
            RxHttpUtils
                    .POST("pad/sendSpeedInfo.html?")
                    .baseUrl(BrivitorApi.BaseOsfingerauth)
                    .addParams(BrivitorApi.baseParamWithSession(pa))
                    .request(new ACallback<String>() {
                        @Override
                        public void onFail(int errorCode, String e) {
                            Log.d("sendDelayedNet", "onFailure=" + e);

                        }

                        @Override
                        public void onSuccess(JsonObject data) {
                            Log.d("sendDelayedNet", "ResponseSuccess");

                        }

                        @Override
                        public void onErrorCode(JsonObject data) {
                            Log.d("sendDelayedNet", "onResponseContainErrorCode=" + data);
                            ActivityManagerUtils.getInstance().sessionExpire(mContext, data);
                        }
                    });
        }


    }

    /**
     * Frames that arrive after stopPlay are ignored. The first drawn frame stamps playTime; each
     * frame hides the loading view, hands the shared bitmap to PlayerView and asks for a redraw.
     */
    private void showPlayEventHandlerOnEventPI(Bitmap bitmap) {
        if (isConnecting) {
            isFrameShown = true;

            if (isStartPlay == true) {
                isStartPlay = false;
                playTime = System.currentTimeMillis();
            }
            LogUtils.i("EventCode_bitmap", "-----set_更新了bitmap---");
            shutDownLoading();
            playerView.setPlayBitmap(bitmap);
            playerView.invalidate();

        }
    }

    /**
     * Toast posted by ConnectStatusTask when the device is connected but not on Wi-Fi.
     */
    private void showConnectStatus() {
        Toast.makeText(mContext,
                mContext.getResources().getString(R.string.NOT_WIFI_USED),
                Toast.LENGTH_SHORT).show();
    }


    /**
     * Cancels the idle timer but keeps the object, so a later restartTimer starts it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Any existing float view is removed here, and a new one is built one second later on
     * eventHandler. Its position comes from the pad's saved "x:y" screen fractions, and a nonzero
     * leftMarginF or topMarginF stored value overrides them. The delayed post is skipped once
     * onDestroy has nulled eventHandler, and does nothing once the fragment has left its activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (playerFloatView != null && "pro".equals(controlMode)) {
            playerFloatView.setVisibility(View.GONE);
        }

        // The old floating view is removed, so the delayed post below builds a new one.
        if (playerFloatView != null) {
            ((ViewGroup) getView().findViewById(R.id.play_container)).removeView(playerFloatView);
            playerFloatView = null;
        }


        if (eventHandler != null) {
            eventHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playerFloatView == null && getActivity() != null) {
                        int[] screenSize = new int[2];
                        DpiHelper.getScreenDimension(getActivity(), screenSize);

                        playerFloatView = new PlayerFloatView(mContext, screenSize[0], screenSize[1], qualityLevel);
                        // Visibility follows the current mode: hidden in pro, shown in simple.
                        if ("pro".equals(controlMode)) {
                            playerFloatView.setVisibility(View.GONE);
                        } else {
                            playerFloatView.setVisibility(View.VISIBLE);
                        }
                        floatScreenHeight = screenSize[1];
                        floatScreenWidth = screenSize[0];
                        FrameLayout.LayoutParams mVideoLayoutParams;
                        String tempStr = spCache.get(padCode, "").toString();
                        mVideoLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if (!TextUtils.isEmpty(tempStr)) {
                            if (tempStr.contains(":")) {
                                // saved position as width and height ratios, snapped to the nearest edge
                                String[] strArray = tempStr.split(":");
                                float lefMargin = Float.valueOf(strArray[0]);
                                float topMargin = Float.valueOf(strArray[1]);

                                mVideoLayoutParams.leftMargin = Math.round(floatScreenWidth * lefMargin);
                                mVideoLayoutParams.topMargin = Math.round(floatScreenHeight * topMargin);
                                if (BriviTor.setLog)
                                    Log.d("changescreen", "load lefMargin=" + lefMargin + " topMargin=" + topMargin);
                                // Clamped so the control stays at least 10 px from the right and
                                // bottom edges.
                                if (mVideoLayoutParams.leftMargin > floatScreenWidth - playerFloatView.getFloatView_control_width() - 10) {
                                    mVideoLayoutParams.leftMargin = floatScreenWidth - playerFloatView.getFloatView_control_width() - 10;
                                }
                                if (mVideoLayoutParams.topMargin > (floatScreenHeight - playerFloatView.getFloatView_control_height() - 10)) {
                                    mVideoLayoutParams.topMargin = floatScreenHeight - playerFloatView.getFloatView_control_height() - 10;
                                }
                                int topHeight = floatScreenHeight - playerFloatView.getFloatView_control_height() - mVideoLayoutParams.topMargin;
                                int bottomWidth = floatScreenWidth - playerFloatView.getFloatView_control_width() - mVideoLayoutParams.leftMargin;
                                // Snaps to the closest edge. Example: a 1080x1920 screen, a
                                // 100x100 control and a saved "0.8:0.3" give margins 864 and 576,
                                // topHeight 1920 - 100 - 576 = 1244 and bottomWidth 1080 - 100 -
                                // 864 = 116. Left is past half and top is within topHeight, and
                                // 116 <= 576, so the control moves to left 980, against the right
                                // edge.
                                if (mVideoLayoutParams.leftMargin <= floatScreenWidth / 2) {
                                    if (mVideoLayoutParams.topMargin <= topHeight) {

                                        if (mVideoLayoutParams.leftMargin <= mVideoLayoutParams.topMargin) {
                                            mVideoLayoutParams.leftMargin = 0;
                                        } else {
                                            mVideoLayoutParams.topMargin = 0;
                                        }


                                    } else {
                                        if (mVideoLayoutParams.leftMargin <= topHeight) {
                                            mVideoLayoutParams.leftMargin = 0;
                                        } else {
                                            mVideoLayoutParams.topMargin = floatScreenHeight - playerFloatView.getFloatView_control_height();
                                        }
                                    }
                                } else {
                                    if (mVideoLayoutParams.topMargin <= topHeight) {
                                        if (bottomWidth <= mVideoLayoutParams.topMargin) {
                                            mVideoLayoutParams.leftMargin = floatScreenWidth - playerFloatView.getFloatView_control_width();
                                        } else {
                                            mVideoLayoutParams.topMargin = 0;
                                        }
                                    } else {
                                        if (bottomWidth <= topHeight) {
                                            mVideoLayoutParams.leftMargin = floatScreenWidth - playerFloatView.getFloatView_control_width();
                                        } else {
                                            mVideoLayoutParams.topMargin = floatScreenHeight - playerFloatView.getFloatView_control_height();
                                        }
                                    }
                                }
                            } else {
                                // A saved value without ":", or no saved value, puts the view in
                                // the top-left corner.
                                mVideoLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                            }
                        } else {
                            mVideoLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                        }
                        int leftMarginF = SpCache.getInstance(mContext).getInt("leftMarginF", 0);
                        int topMarginF = SpCache.getInstance(mContext).getInt("topMarginF", 0);
                        if (leftMarginF != 0 || topMarginF != 0) {

                            mVideoLayoutParams.leftMargin = leftMarginF;
                            mVideoLayoutParams.topMargin = topMarginF;

                        }
                        playerFloatView.setLayoutParams(mVideoLayoutParams);
                        // Lets the floating view restart the menu timer and switch between its own
                        // menu and the bars.
                        playerFloatView.setTimerCallBack(timeCallBack);
                        playContainer.addView(playerFloatView, mVideoLayoutParams);
                    }
                }
            }, 1000);

        }
    }

    /**
     * callBack restarts the menu timer, onShowAction switches to the bars through showMenu, and
     * onCloseAction folds a visible floating view into the bars through hideMenu.
     */
    PlayerFloatView.TimeCallBack timeCallBack = new PlayerFloatView.TimeCallBack() {
        @Override
        public void callBack() {
            resetMenuTimer();
        }

        @Override
        public void onShowAction() {
            showMenu();
        }

        @Override
        public void onCloseAction() {
            hideMenu();
        }
    };


    /**
     * Leaving the foreground ends the session: finish() stops the player and calls PlayActivity's
     * finishPlay, so playback does not continue past a pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        finish();

    }

    /**
     * On repeat calls the nulled timers are skipped and stopPlay's guarded body does nothing, but
     * each call made while mContext is set still calls finishPlay on the static
     * PlayActivity.mPlayActivity.
     */
    private void finish() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (menuTimer != null) {
            menuTimer.cancel();
            menuTimer = null;
        }
        stopPlay();
        if ("1".equals(spCache.get("isFirstLogin", "0"))) {
            if (!spCache.get("PlaySuccessIsSendedEvent", true)) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "playSuccess");
                bundle.putString("playEvent", "playSuccess");
                bundle.putLong("time_second", (System.currentTimeMillis() - playTime) / 1000);
                spCache.put("PlaySuccessIsSendedEvent", true);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("title", "playSuccess");
            bundle.putString("playEvent", "playSuccess");
            bundle.putString("time_second", "" + (System.currentTimeMillis() - playTime) / 1000);
        }
        if (mContext != null) {
            PlayActivity.mPlayActivity.finishPlay();
        }
    }

    private boolean isWifi() {
        boolean flag = false;
        if (NetworkUtils.isWifi(mContext)) {
            flag = true;
        }
        return flag;
    }

    /**
     * Shows the floating view's controller and function parts when that view exists.
     */
    public void showPlayerButtionView() {
        if (playerFloatView != null) {
            playerFloatView.showControllerAndFunction();
        }
    }

    public void hidePlayerButtionView() {
        if (playerFloatView != null) {
        }
    }

    private void showGrantDialog() {
    }

    private void showChangePlayState() {
    }

    /**
     * Checks connectivity every 30 s until shutdown, and posts TIPS_NETWORK_EVENT through
     * owner.eventHandler when the device is connected but not on Wi-Fi. shutdown only sets the
     * flag, so the loop ends after the current sleep.
     */
    class ConnectStatusTask implements Runnable {
        PlayFragment owner;
        private boolean isStoped = false;

        public void shutdown() {
            this.isStoped = true;
        }

        @SuppressLint("HandlerLeak")
        @Override
        public void run() {
            Log.d("playbug", "ConnectStatusTask run");
            while (isStoped == false) {
                boolean flag = NetworkUtils.isConnected(owner.mContext);
                boolean wifiFlag = NetworkUtils.isWifi(owner.mContext);
                if (flag == true && wifiFlag == false) {
                    Log.d("playbug", "wifi tips: ");
                    Message msg = new Message();
                    msg.what = MESSAGE_WHAT.TIPS_NETWORK_EVENT;
                    owner.eventHandler.sendMessage(msg);
                }
                try {
                    Thread.sleep(TIPS_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs off the UI thread: setupPlay with the current level and auto flag, then startPlay on a
     * NewPlayer, or play on any other ParentPlayer. Each failure is printed and skipped, so when
     * both the player and eventHandler exist a PLAY_FINISH result is always posted, -1 if the
     * start threw.
     */
    class PlayTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {

            Message message = null;
            if ((fingerPlayer != null) && (eventHandler != null)) {
                int resultCode = -1;

                message = eventHandler.obtainMessage();
                message.what = MESSAGE_WHAT.PLAY_FINISH;

                int isautoQuality = mIsAutoQuality ? 1 : 0;
                try {
                    fingerPlayer.setupPlay(qualityLevel, isautoQuality);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (fingerPlayer instanceof NewPlayer) {
                        NewPlayer player_new = (NewPlayer) fingerPlayer;

                        // pad_voice true means sound on: the default false gives mute = true, and
                        // a stored true gives mute = false. Audio is asked for when not muted.
                        boolean mute = spCache.get("pad_voice", false) ? false : true;
                        resultCode = player_new.startPlay(qualityLevel, isautoQuality, null, !mute, true, false);

                    } else {
                        resultCode = fingerPlayer.play(qualityLevel, isautoQuality);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                message.obj = resultCode;
                if (message != null) {
                    eventHandler.sendMessage(message);
                }
            }
            return null;
        }
    }


    @Override
    public void onDestroy() {
        // Recycled under the frame lock, so onEventPI sees the recycled state and skips the copy.
        if (frameBitmap != null && (!frameBitmap.isRecycled())) {
            synchronized (frameBitmap) {
                frameBitmap.recycle();
            }
        }


        // Nulling eventHandler stops the player callbacks that check it before posting.
        if (eventHandler != null) {
            eventHandler = null;
        }
        if (touchEventHandler != null) {
            touchEventHandler = null;
        }

        if (audioPlayerHandler != null) {
            audioPlayerHandler = null;
        }
        if (playerEventHandler != null) {
            playerEventHandler = null;
        }

        // Final delay check on the integer average of the remaining samples; an empty list gives
        // 0, since it then divides by 1. Here 200 already counts, unlike the > 200 check during
        // play: samples 150 and 250 average 200 and trigger a report if none has been sent.
        int value = 0;
        for (Integer integer : networkDelays) {
            value += integer;
        }
        PadScreenAdapterHelper.getInstance(getContext()).release();

        if (value / (networkDelays.size() > 0 ? networkDelays.size() : 1) >= 200 && upControllerFlag) {

            PadNetworkReportHelper.reportController(BriviTor.getInstance(), padCode, 17431);

        }
        super.onDestroy();

    }


    /**
     * Restarts the 10-second menu timer; after finish() nulls it, this does nothing.
     */
    public void resetMenuTimer() {
        if (menuTimer != null) {
            menuTimer.cancel();
            menuTimer.start();
        }

    }


    /**
     * Folds the floating view into the bars. Only when the view is showing does this hide it and
     * switch to pro, saving "pro".
     */
    private void hideMenu() {
        if (playerFloatView != null && playerFloatView.getVisibility() == View.VISIBLE) {
            playerFloatView.setVisibility(View.GONE);
            setSimpleOrPro(View.VISIBLE);
        }
    }

    /**
     * Always switches to pro and saves it, then hides the floating view if there is one.
     */
    private void showMenu() {
        setSimpleOrPro(View.VISIBLE);
        if (playerFloatView != null) {
            playerFloatView.setVisibility(View.GONE);
        }
    }



    /**
     * Records the new orientation, moves the floating view for the new screen, then posts the
     * stored stream size as a size event so that setWidthAndHeight rebuilds the matrix on the
     * handler's thread. After onDestroy nothing happens, not even the orientation update.
     */
    public void notifyWithAndHeightChange(int ori) {


        if (eventHandler != null) {
            Message message = Message.obtain();
            message.what = MESSAGE_WHAT.PLAY_EVENT_HANDLER_ON_EVENT_II;
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                isLandscape = true;
                Log.d("bitmap", " isLandscape=true;");
            } else {
                Log.d("bitmap", "isLandscape=false;");

                isLandscape = false;
            }
            changePlayerFloatViewPosition(isLandscape);
            message.obj = new int[]{NewPlayer.EventCode.EVENT_VIDEO_UPDATE_INFO_W_H, origWidth, origHeight};
            eventHandler.sendMessage(message);
        }
    }

    /**
     * Keeps the floating view at the same relative place after a rotation. The margins become
     * fractions of the old screen and are scaled to the new one, then clamped and snapped as in
     * onResume, but with the view's measured size. Example: 980 and 576 on 1080x1920 are 0.907 and
     * 0.3; on 1920x1080 that is 1742 and 324, and a 100x100 view ends at left 1820, on the right
     * edge.
     */
    private void changePlayerFloatViewPosition(boolean isLandscape) {
        if (null != playerFloatView) {
            FrameLayout.LayoutParams mVideoLayoutParams;
            mVideoLayoutParams = (FrameLayout.LayoutParams) playerFloatView.getLayoutParams();
            int left = mVideoLayoutParams.leftMargin;
            int top = mVideoLayoutParams.topMargin;
            float lefMargin = left * 1.0f / floatScreenWidth;
            float topMargin = top * 1.0f / floatScreenHeight;
            if (BriviTor.setLog)
                Log.d("changescreen", "lefMargin=" + lefMargin + " topMargin=" + topMargin);

            int[] screenSize = new int[2];
            DpiHelper.getScreenDimension(getActivity(), screenSize);

            floatScreenHeight = screenSize[1];
            floatScreenWidth = screenSize[0];

            mVideoLayoutParams.leftMargin = Math.round(floatScreenWidth * lefMargin);
            mVideoLayoutParams.topMargin = Math.round(floatScreenHeight * topMargin);
            if (mVideoLayoutParams.leftMargin > floatScreenWidth - playerFloatView.getWidth() - 10) {
                mVideoLayoutParams.leftMargin = floatScreenWidth - playerFloatView.getWidth() - 10;
            }
            if (mVideoLayoutParams.topMargin > (floatScreenHeight - playerFloatView.getHeight() - 10)) {
                mVideoLayoutParams.topMargin = floatScreenHeight - playerFloatView.getHeight() - 10;
            }
            int topHeight = floatScreenHeight - playerFloatView.getHeight() - mVideoLayoutParams.topMargin;
            int bottomWidth = floatScreenWidth - playerFloatView.getWidth() - mVideoLayoutParams.leftMargin;
            if (mVideoLayoutParams.leftMargin <= floatScreenWidth / 2) {
                if (mVideoLayoutParams.topMargin <= topHeight) {

                    if (mVideoLayoutParams.leftMargin <= mVideoLayoutParams.topMargin) {
                        mVideoLayoutParams.leftMargin = 0;
                    } else {
                        mVideoLayoutParams.topMargin = 0;
                    }


                } else {
                    if (mVideoLayoutParams.leftMargin <= topHeight) {
                        mVideoLayoutParams.leftMargin = 0;
                    } else {
                        mVideoLayoutParams.topMargin = floatScreenHeight - playerFloatView.getHeight();
                    }
                }
            } else {
                if (mVideoLayoutParams.topMargin <= topHeight) {
                    if (bottomWidth <= mVideoLayoutParams.topMargin) {
                        mVideoLayoutParams.leftMargin = floatScreenWidth - playerFloatView.getWidth();
                    } else {
                        mVideoLayoutParams.topMargin = 0;
                    }
                } else {
                    if (bottomWidth <= topHeight) {
                        mVideoLayoutParams.leftMargin = floatScreenWidth - playerFloatView.getWidth();
                    } else {
                        mVideoLayoutParams.topMargin = floatScreenHeight - playerFloatView.getHeight();
                    }
                }
            }


            playerFloatView.setScreenHeight(floatScreenHeight);
            playerFloatView.setScreenWidth(floatScreenWidth);
            playerFloatView.setLayoutParams(mVideoLayoutParams);


        }
    }

    /**
     * Records outTime on every call; only the code "yes" compares it with inTime.
     */
    private void statisticsListener(String title,String code,String errerCode) {
        outTime = DateUtil.getCurrentNetworkTime();
        if (!TextUtils.isEmpty(code) && code.equals("yes")) {
            DateUtil.evaluateDateDiff(outTime, inTime);
        }


    }
    /**
     * From API 19 the window uses sticky immersive mode with the navigation and status bars
     * hidden. At API 11 or lower nothing is set.
     */
    protected void applyFullScreenFlags() {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
    /**
     * Set only by notifyWithAndHeightChange. Until then it is false, so setWidthAndHeight uses the
     * portrait stretch.
     */
    boolean isLandscape = false;

    /**
     * On expiry it hides the countdown and ends the session through finish(), but only while the
     * fragment is attached to an activity.
     */
    public class ControlTimer extends CountDownTimer {

        public ControlTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (getActivity() != null) {
                countDownLayout.setVisibility(View.GONE);
                finish();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (getActivity() != null) {
                // countdown shown during the last seconds before leaving
                if (millisUntilFinished <= (10 + 1) * 1000) {
                    countDownLayout.setVisibility(View.VISIBLE);
                    countDownTextView.setText(mContext.getResources().getString(R.string.no_operation_within_5min) + "\t" + (long) Math.floor(millisUntilFinished / 1000f) + mContext.getResources().getString(R.string.seconds) + "..." + mContext.getResources().getString(R.string.switch_to_backgroud_running));
                }
            }
        }

    }


}
