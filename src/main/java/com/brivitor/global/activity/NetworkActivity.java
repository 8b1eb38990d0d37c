/*
 * Runs network reachability tests from this screen and shows the results as a growing text log. A
 * click on the check button relabels it, applies a 500 ms debounce and calls startTelnet, which
 * starts a background thread. Type 0 probes the API host on port 80. Type 1 probes the control and
 * video nodes of one pad picked in the spinner, or of every listed pad. The worker appends results
 * to a shared StringBuilder and posts message codes to MessageHandler, which on the main thread
 * copies the buffer into the TextView, scrolls to the end, shows a toast or relabels the button.
 * The isTelneting flag blocks a second run until the worker clears it.
 */
package com.brivitor.global.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.new_brivitor.NewPlayer;
import com.brivitor.global.R;
import com.brivitor.global.BriviTor;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.bean.ControlBean;
import com.brivitor.global.bean.ControlInfoBean;
import com.brivitor.global.bean.PadBean;
import com.brivitor.global.bean.PadControlBean;
import com.brivitor.global.bean.VideoBean;
import com.brivitor.global.bean.VideoInfoBean;

import java.util.ArrayList;
import java.util.List;

import brivitor.netlibrary.base.BaseActivity;

public class NetworkActivity extends BaseActivity {

    /**
     * Port used for every doServer probe in type 0, matching the http scheme of the API host.
     */
    private static final int ServerPort = 80;
    private ImageView iv_back;
    private Button checkNetwork;
    private TextView telnetContent;
    /**
     * Written by the worker thread and read by MessageHandler on the main thread; startTelnet
     * replaces it with a fresh builder at the start of each run.
     */
    private StringBuilder telnetBuffer;
    private ScrollView mScrollView;
    /**
     * The app's own API server, reached over http, so on ServerPort.
     */
    private String[] hostAddr = {Uri.parse(BrivitorApi.HOST_ADDRESS).getHost()};
    /**
     * Created on the first check click (or by setType) and set to null in onDestroy; every send is
     * null-checked, so a worker still running after destroy stops posting UI updates.
     */
    private MessageHandler mHandler;
    private Thread testThread;
    /**
     * Set in startTelnet; cleared by the worker at the end of each type branch, on the
     * empty-control-code exit, and in onDestroy.
     */
    private boolean isTelneting = false;
    private Spinner mSpinner;
    /**
     * Read from the intent extra in initData: 0 tests the API server, 1 tests pad control and
     * video nodes.
     */
    private int type;
    /**
     * Spinner labels; the last entry is always the "all cloud phones" item, so position itemCount
     * - 1 means test every pad.
     */
    private List<String> content;
    private PadControlBean padControlBean;
    private LinearLayout spinner_layout;
    /**
     * Time of the most recent check click, counted or suppressed, used for the 500 ms debounce.
     */
    private long quickOnclick;

    /**
     * The "type" extra is read back in initData, where a missing extra falls back to 0.
     */
    public static Intent getStartIntent(Context context, int type) {
        Intent intent = new Intent(context, NetworkActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_speed);
    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        checkNetwork = (Button) findViewById(R.id.check_network);
        telnetContent = (TextView) findViewById(R.id.test_Content);
        mScrollView = (ScrollView) findViewById(R.id.contentScrollView);
        mSpinner = (Spinner) findViewById(R.id.spinner);
        spinner_layout = (LinearLayout) findViewById(R.id.spinner_layout);
    }

    @Override
    protected void bindEvent() {
        bindListener(iv_back);
        bindListener(checkNetwork);
    }

    @Override
    protected void initData() {
        type = getIntent().getIntExtra("type", 0);
        padControlBean = BriviTor.getInstance().padControlBean;
        // The pad picker is only shown for pad testing; any type other than 0 or 1 leaves the
        // layout as inflated.
        if (type == 0) {
            spinner_layout.setVisibility(View.GONE);
        } else if (type == 1) {
            spinner_layout.setVisibility(View.VISIBLE);
            setSpinnerAdapter();
        }
    }

    /**
     * Builds one "padCode\npadName" label per pad and appends the all-pads item. getPadbean uses
     * the same index rule, so spinner positions map directly onto pads.
     */
    public void setSpinnerAdapter() {
        content = new ArrayList<>();
        // The bound is size() - 1, so the final element of getPads() gets no label; with 4 pads
        // the spinner holds pads 0..2 plus "all" at position 3.
        for (int i = 0; i < padControlBean.getPads().size() - 1; i++) {
            PadBean padBean = padControlBean.getPads().get(i);
            content.add(padBean.getPadCode() + "\n" + padBean.getPadName());
        }
        content.add(mContext.getResources().getString(R.string.all_cloud_phone));
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, R.layout.item_span_simple, content);
        arrayAdapter.setDropDownViewResource(R.layout.item_span_simple);
        mSpinner.setAdapter(arrayAdapter);
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.check_network:
                // The button is relabelled to "testing" before the debounce check, so a suppressed
                // click still changes the label until the worker posts "retest".
                if (mHandler != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(Integer.MIN_VALUE, mContext.getResources().getString(R.string.testing)));
                } else {
                    mHandler = new MessageHandler();
                    mHandler.sendMessage(mHandler.obtainMessage(Integer.MIN_VALUE, mContext.getResources().getString(R.string.testing)));
                }
                // Clicks at t=0, 300 and 700 ms: the first runs; the second is 300 ms after it and
                // is skipped; the third is 400 ms after the second and is also skipped, because
                // each suppressed click moves the timestamp forward.
                long clickTime = System.currentTimeMillis() - quickOnclick;
                if (clickTime < 500) {
                    quickOnclick = System.currentTimeMillis();
                    return;
                }
                quickOnclick = System.currentTimeMillis();
                startTelnet();
                break;
            case R.id.iv_back:
                if (isFastClick()) {
                    finish();
                }
                break;
        }
    }

    /**
     * The synchronized modifier makes the check and set of isTelneting atomic against other
     * startTelnet calls, so two clicks cannot both start a worker.
     */
    public synchronized void startTelnet() {
        if (isTelneting) {
            NetworkActivity.this.showLongToast(mContext.getResources().getString(R.string.network_testing_try_later));
            return;
        }
        telnetContent.setText("");
        isTelneting = true;
        telnetBuffer = new StringBuilder();
        telnetBuffer.append(mContext.getResources().getString(R.string.connecting) + "\n");
        // Integer.MAX_VALUE asks the handler to redraw the buffer, here showing the "connecting"
        // line before any blocking probe starts.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(Integer.MAX_VALUE);
        } else {
            Log.d(getClass().getSimpleName(), "168:mHandler==null");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each doServer call blocks this thread until the native probe returns; hostAddr
                // holds one entry, so one server is tested.
                if (type == 0) {
                    for (int i = 0; i < hostAddr.length; i++) {
                        telnetBuffer.append(mContext.getResources().getString(R.string.try_connecting_server) + (i + 1) + "\n");
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(Integer.MAX_VALUE);
                        }
                        doServer(hostAddr[i], ServerPort);
                    }
                    // The flag is cleared before "retest" is posted, so a click on the relabelled
                    // button can start a new run at once.
                    isTelneting = false;
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(Integer.MIN_VALUE, mContext.getResources().getString(R.string.retesting)));
                    } else {
                        Log.d(getClass().getSimpleName(), "183:mHandler==null");
                    }
                } else if (type == 1) {
                    int index = mSpinner.getSelectedItemPosition();
                    int itemCount = mSpinner.getAdapter().getCount();

                    // Any position other than the last is a single pad, resolved through
                    // getPadbean with the same index rule as the spinner.
                    if (index != (itemCount - 1)) {
                        PadBean padbean = getPadbean(index);
                        String controlCode = padbean.getControlCode();
                        // A pad with no control code ends the run with no probes and resets the
                        // button here, because this return skips the shared relabel at the end.
                        if (TextUtils.isEmpty(controlCode)) {
                            isTelneting = false;
                            if (mHandler != null) {
                                mHandler.sendMessage(mHandler.obtainMessage(Integer.MIN_VALUE, mContext.getResources().getString(R.string.retesting)));
                            }
                            return;
                        }
                        String videoCode = padbean.getVideoCode();
                        // Either lookup may return null; the loops below then probe nothing for
                        // that part, and only the pad header line is shown.
                        ControlBean controlBean = findControl(controlCode);
                        VideoBean videoBean = findVideo(videoCode);

                        telnetBuffer.append(mContext.getResources().getString(R.string.testing_cloud_phone) + ":" + padbean.getPadCode() + "\n");
                        notifyData(Integer.MAX_VALUE);
                        // Null checks sit in the loop condition, so a missing control bean or a
                        // null node list ends the loop before the first get.
                        for (int i = 0; controlBean != null && controlBean.getControlInfoList() != null && i < controlBean.getControlInfoList().size(); i++) {
                            ControlInfoBean controlInfoBean = controlBean.getControlInfoList().get(i);
                            telnetBuffer.append(mContext.getResources().getString(R.string.testing_control_node) + (i + 1) + ":");
                            doControl(controlInfoBean.getControlIp(), controlInfoBean.getControlPort(), padbean.getControlProtocol());
                        }
                        if (videoBean != null && videoBean.getVideolist() != null) {
                            for (int i = 0; i < videoBean.getVideolist().size(); i++) {
                                VideoInfoBean videoInfoBean = videoBean.getVideolist().get(i);
                                telnetBuffer.append(mContext.getResources().getString(R.string.testing_video_node) + (i + 1) + ":");
                                doVideo(videoInfoBean.getVideoProtocol(), videoInfoBean.getVideoDomain(), videoInfoBean.getVideoPort(), videoInfoBean.getVideoContext(), padbean.getControlProtocol());
                            }
                        }
                        isTelneting = false;
                    } else {
                        // The all-pads list drops the last element just like the spinner. There is
                        // no empty-code check here: a null controlCode makes findControl return
                        // null, so that pad gets no control probes.
                        List<PadBean> pads = new ArrayList<>();
                        for (int i = 0; i < padControlBean.getPads().size() - 1; i++) {
                            pads.add(padControlBean.getPads().get(i));
                        }
                        for (PadBean padBean : pads) {
                            String controlCode = padBean.getControlCode();
                            String videoCode = padBean.getVideoCode();
                            ControlBean controlBean = findControl(controlCode);
                            VideoBean videoBean = findVideo(videoCode);
                            telnetBuffer.append(mContext.getResources().getString(R.string.testing_cloud_phone) + ":" + padBean.getPadCode() + "\n");
                            notifyData(Integer.MAX_VALUE);
                            for (int i = 0; controlBean != null && controlBean.getControlInfoList() != null && i < controlBean.getControlInfoList().size(); i++) {
                                ControlInfoBean controlInfoBean = controlBean.getControlInfoList().get(i);
                                telnetBuffer.append(mContext.getResources().getString(R.string.testing_control_node) + (i + 1) + ":");
                                doControl(controlInfoBean.getControlIp(), controlInfoBean.getControlPort(), padBean.getControlProtocol());
                            }
                            if (videoBean != null && videoBean.getVideolist() != null) {
                                for (int i = 0; i < videoBean.getVideolist().size(); i++) {
                                    VideoInfoBean videoInfoBean = videoBean.getVideolist().get(i);
                                    telnetBuffer.append(mContext.getResources().getString(R.string.testing_video_node) + (i + 1) + ":");
                                    doVideo(videoInfoBean.getVideoProtocol(), videoInfoBean.getVideoDomain(), videoInfoBean.getVideoPort(), videoInfoBean.getVideoContext(), padBean.getControlProtocol());
                                }
                            }
                        }
                        isTelneting = false;
                    }
                    // Shared relabel for both type 1 branches once every probe has finished.
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(Integer.MIN_VALUE, mContext.getResources().getString(R.string.retesting)));
                    } else {
                        Log.d(getClass().getSimpleName(), "215:mHandler==null");
                    }
                }
            }
        }).start();
    }

    /**
     * Posted through the handler so it runs on the main thread after the queued setText. Offset is
     * content height minus viewport height, clamped to 0: a 300 px log in a 500 px view gives
     * -200, so it scrolls to 0.
     */
    public void scroll2Bottom(final ScrollView scroll, final View inner) {
        mHandler.post(new Runnable() {
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }
                int offset = inner.getMeasuredHeight() - scroll.getMeasuredHeight();
                if (offset < 0) {
                    offset = 0;
                }
                scroll.scrollTo(0, offset);
            }
        });

    }

    /**
     * Installs a new handler created on the calling thread's looper and sets the mode; pad data is
     * only replaced for type 1, and type 0 keeps the current padControlBean.
     */
    public void setType(int type, PadControlBean padControlBean) {
        this.mHandler = new MessageHandler();
        this.type = type;
        if (type == 1) {
            this.padControlBean = padControlBean;
        }
    }


    /**
     * Rebuilds the same list as setSpinnerAdapter, without the last pad, so a spinner position
     * indexes it directly; a position at or past its size throws IndexOutOfBoundsException.
     */
    public PadBean getPadbean(int position) {
        List<PadBean> pads = new ArrayList<>();
        for (int i = 0; i < padControlBean.getPads().size() - 1; i++) {
            pads.add(padControlBean.getPads().get(i));
        }
        return pads.get(position);
    }

    /**
     * Returns the first control whose code equals controlCode, or null if none matches or
     * controlCode is null.
     */
    public ControlBean findControl(String controlCode) {
        // getControls() must be non-null: the size() call in the log line and the loop both
        // dereference it.
        List<ControlBean> controls = padControlBean.getControls();
        Log.d("networkSpeed", "controlCode:" + controlCode + ":size" + padControlBean.getControls().size());
        for (ControlBean controlBean : controls) {
            Log.d("networkSpeed", "getVideoCode:" + controlBean.getControlCode());
            if (controlCode != null && controlCode.equals(controlBean.getControlCode())) {
                return controlBean;
            }
        }
        return null;
    }

    /**
     * Returns the first video whose code equals videoCode, or null if none matches or videoCode is
     * null.
     */
    public VideoBean findVideo(String videoCode) {
        // getVideos() must be non-null for the same reason as in findControl.
        List<VideoBean> videos = padControlBean.getVideos();
        Log.d("networkSpeed", "videoCode:" + videoCode + ":size" + padControlBean.getVideos().size());
        for (VideoBean videoBean : videos) {
            Log.d("networkSpeed", "getVideoCode:" + videoBean.getVideoCode());
            if (videoCode != null && videoCode.equals(videoBean.getVideoCode())) {
                return videoBean;
            }
        }
        return null;
    }

    /**
     * Writes one result line for a video node. protocol, addr and context must be non-null,
     * because trim() is called on each. The native probe runs only when the pad's control protocol
     * is "2.0". Otherwise retCode stays -1 and is reported as a data error, like blank fields.
     */
    private void doVideo(String protocol, String addr, int port, String context, String controlProtocol) {
        int retCode = -1;
        if (protocol.trim().equals("") || addr.trim().equals("") || context.trim().equals("")) {
            telnetBuffer.append(mContext.getResources().getString(R.string.connect_failed) + "\t" + mContext.getResources().getString(R.string.data_error));
        } else {
            if ("2.0".equals(controlProtocol)) {
                // The video node's domain and port are probed with the same connectControlTest
                // used for control nodes; protocol and context are only checked for blanks.
                retCode = NewPlayer.connectControlTest(addr, port);
            }
            switch (retCode) {
                case -1:
                    telnetBuffer.append(mContext.getResources().getString(R.string.connect_failed) + "\t" + mContext.getResources().getString(R.string.data_error));
                    break;
                case 0:
                    telnetBuffer.append(mContext.getResources().getString(R.string.connect_success));
                    break;
                default:
                    telnetBuffer.append(mContext.getResources().getString(R.string.connect_failed) + "\t" + mContext.getResources().getString(R.string.error_code) + retCode);
                    break;
            }
        }
        telnetBuffer.append("\n\n");
        notifyData(Integer.MAX_VALUE);
    }

    /**
     * Blocking native probe of host:port. Return 0 means success; any other value is shown after
     * the error-code label. Ends with a blank line and a redraw.
     */
    public void doServer(String serverAddr, int port) {
        int ret = NewPlayer.telnet(serverAddr, port);
        switch (ret) {
            case 0:
                telnetBuffer.append(mContext.getResources().getString(R.string.connect_success));
                break;
            default:
                telnetBuffer.append(mContext.getResources().getString(R.string.connect_failed) + "\t" + mContext.getResources().getString(R.string.error_code) + ret);
                break;
        }
        telnetBuffer.append("\n\n");
        notifyData(Integer.MAX_VALUE);
    }

    public void doControl(String addr, int port, String protocol) {
        int retCode = -1;
        // Missing or empty controls or pads post a toast and return without writing a result, so
        // the "control node N:" prefix already in the buffer stays without an outcome.
        if (padControlBean == null || padControlBean.getControls() == null || padControlBean.getControls().size() == 0 || (padControlBean.getPads() == null || padControlBean.getPads().size() == 0)) {
            // Integer.MAX_VALUE >> 1 is a code distinct from MAX_VALUE and MIN_VALUE;
            // MessageHandler maps it to the empty-control-data toast.
            notifyData(Integer.MAX_VALUE >> 1);
            return;
        } else {
            Log.d("networkSpeed", "addr:" + addr);
            Log.d("networkSpeed", "port:" + port);
            // addr must be non-null for trim(); a blank address is reported as a data error
            // without probing.
            if (addr.trim().equals("")) {
                telnetBuffer.append(mContext.getResources().getString(R.string.connect_failed) + "\t" + mContext.getResources().getString(R.string.data_error));
            } else {
                // As in doVideo, only protocol "2.0" runs the probe; any other protocol leaves
                // retCode at -1, which the switch reports as a data error.
                if ("2.0".equals(protocol)) {
                    retCode = NewPlayer.connectControlTest(addr, port);
                }
                switch (retCode) {
                    case -1:
                        telnetBuffer.append(mContext.getResources().getString(R.string.connect_failed) + "\t" + mContext.getResources().getString(R.string.data_error));
                        break;
                    case 0:
                        telnetBuffer.append(mContext.getResources().getString(R.string.connect_success));
                        break;
                    default:
                        telnetBuffer.append(mContext.getResources().getString(R.string.connect_failed) + "\t" + mContext.getResources().getString(R.string.error_code) + retCode);
                        break;
                }
            }
        }
        telnetBuffer.append("\n\n");
        notifyData(Integer.MAX_VALUE);
    }

    /**
     * Unboxes type into a message code; once onDestroy has cleared the handler, updates are
     * silently dropped.
     */
    public void notifyData(Integer type) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(type);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag and the handler does not stop a running worker; it finishes its probes
        // without posting to the UI.
        isTelneting = false;
        if (mHandler != null) {
            mHandler = null;
        }
        // A live thread is interrupted; a finished one is only logged and dropped.
        if (testThread != null && testThread.isAlive()) {
            if (BriviTor.setLog){
                Log.d(getClass().getName(), "thread.name=" + testThread.getName() + "\t\tthread.id=" + testThread.getId() + "\t\tthread.state=" + testThread.getState());
            }
            try {
                testThread.interrupt();
            } catch (Exception e) {
                Log.d(getClass().getSimpleName(), e.toString());
            } finally {
                testThread = null;
            }
        } else if (testThread != null) {
            if (BriviTor.setLog){
                Log.d(getClass().getName(), "thread.name=" + testThread.getName() + "\t\tthread.id=" + testThread.getId() + "\t\tthread.state=" + testThread.getState());
            }
            testThread = null;
        }
    }

    /**
     * Created on the main thread, so it runs UI work posted from the worker. It dispatches on
     * three codes: MAX_VALUE redraws the log, MAX_VALUE >> 1 shows the empty-data toast, MIN_VALUE
     * sets the button text from obj.
     */
    public class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Integer.MAX_VALUE) {
                telnetContent.setText(telnetBuffer.toString());
                scroll2Bottom(mScrollView, telnetContent);
            } else if (msg.what == (Integer.MAX_VALUE >> 1)) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.control_node_data_is_empty), Toast.LENGTH_SHORT).show();
            } else if (msg.what == Integer.MIN_VALUE) {
                // String.valueOf turns a null obj into the text "null" instead of throwing.
                String obj = String.valueOf(msg.obj);
                checkNetwork.setText(obj);
            }
        }
    }

}
