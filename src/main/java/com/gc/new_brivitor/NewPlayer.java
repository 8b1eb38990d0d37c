/*
 * Binds one player to one pad id given to the constructor, and each instance native call passes
 * that id first. Public wrappers forward to the private natives with PadId. play(int, int),
 * requestControlGrant(int) and sendCharEvent do nothing; use startPlay and setRequestControlGrant
 * instead. The private onEvent methods throw unless setEventHandler was called first, so the
 * handler must be set before events arrive. The native library is loaded by ParentPlayer's static
 * block, which runs before this class initializes.
 */
package com.gc.new_brivitor;

import com.gc.ParentPlayer;

import java.nio.ByteBuffer;

public final class NewPlayer extends ParentPlayer {

    private native int play(String id, String url, int audioMaxsize, int videoMaxsize, int playType, int connectFlags, boolean is20);

    private native void stop(String id);

    private native void setupPlay(String id, int width, int height);

    private native void setPlayType(String id, int playType);

    private native void sendPadTouchEvent(String id, int eventType, int posCount, int[] xIndex, int[] yIndex, float[] qIndex);

    private native void sendKeyEvent(String id, int charCode, int keyCode);

    private native void sendCharEvent(String id, int key, String character, int keyCode);

    private native void RequestControlGrant(String id, boolean show);

    /**
     * Hides the inherited field. Each instance keeps the padId it was made for.
     */
    private String PadId = "";

    public static native void onInit(String userName, String userToken);

    public static native void updateLoginData(int userId, String userName, String userToken);

    public static native void showLog(String s);

    public static native int updatePadList(String padList);

    public static native int connectControlTest(String controlServiceHost, int controlServicePort);

    public static native int telnet(String videoServiceHost, int videoServicePort);

    private static native String getErrMsg(int errno);


    /**
     * Stores the id as given; every later native call reuses it.
     */
    public NewPlayer(String padId) {
        PadId = padId;
    }

    /**
     * Only checks that a handler is set; it passes nothing to the handler.
     */
    private void onEvent(int eventCode) throws Exception {
        if (eventHandler == null) {
            throw new Exception("Must call setEventHandler first.");
        }
    }

    private void onEventII(int eventCode, int arg1, int arg2) throws Exception {
        if (eventHandler == null) {
            throw new Exception("Must call setEventHandler first.");
        }
        eventHandler.onEventII(eventCode, arg1, arg2);
    }

    private void onEventPI(int eventCode, ByteBuffer buffer, int len) throws Exception {
        if (eventHandler == null) {
            throw new Exception("Must call setEventHandler first.");
        }
        eventHandler.onEventPI(eventCode, buffer, len);
    }

    /**
     * Returns 0 with no native call.
     */
    @Override
    public int play(int width, int height) {
        return 0;
    }

    @Override
    public void stop() {
        stop(PadId);
    }

    @Override
    public void setupPlay(int width, int height) {
        setupPlay(PadId, width, height);
    }

    @Override
    public void requestControlGrant(int show) {
    }

    @Override
    public void sendPadTouchEvent(int eventType, int posCount, int[] xIndex, int[] yIndex, float[] qIndex) {
        sendPadTouchEvent(PadId, eventType, posCount, xIndex, yIndex, qIndex);
    }

    @Override
    public void sendKeyEvent(int charCode, int keyCode) {
        sendKeyEvent(PadId, charCode, keyCode);
    }

    @Override
    public void sendCharEvent(int key, String character, int keyCode) {
    }


    public static final int CONTROL_SERVICE_CONNECT_SUCCESS = 0x2000;
    public static final int CONTROL_SERVICE_WRONG_PAD_INFO = 0x2001;
    public static final int CONTROL_SERVICE_WRONG_SERVER_INFO = 0x2002;
    public static final int CONTROL_SERVICE_CONNECT_FAILED = 0x2005;

    /* 连接属性检查结果 */
    public final static int CHECK_CONTROL_CREATE_SOCKET_ERROR = 0x3002;
    public final static int CHECK_CONTROL_CONNECT_FAILED = 0x3004;
    public final static int CHECK_CONTROL_CONNECTFD_NOTMATCH = 0x3005;


    /**
     * The type is a bit set: with audio, PLAY_VIDEO | PLAY_AUDIO is 1 | 2 = 3; without it, 1.
     */
    public void setPlayType(boolean hasAudio) {
        int realPlayType = 0;
        if(hasAudio){
            realPlayType = PLAY_VIDEO | PLAY_AUDIO;
        }else{
            realPlayType = PLAY_VIDEO;
        }
        setPlayType(PadId, realPlayType);
    }

    /**
     * Builds the play type the same way as setPlayType, picks the connect flags, and returns the
     * native play result.
     */
    public int startPlay(int audioMaxsize, int videoMaxsize, String url, boolean hasAudio, boolean isReconnect, boolean is20) {
        int realPlayType = 0;
        if(hasAudio){
            realPlayType = PLAY_VIDEO | PLAY_AUDIO;
        }else{
            realPlayType = PLAY_VIDEO;
        }
        // the lowest bit marks a reconnect attempt
        int connectFlags = isReconnect ? 65793 : 65792;
        return play(PadId, url, audioMaxsize, videoMaxsize, realPlayType, connectFlags, is20);
    }

    @Override
    public void setEventHandler(ParentPlayer.EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public class EventCode {

        /**
         * Derived values: session expired equals the base, 9216 (0x2400); control connect failed
         * is 0x3400, and time limited is 0x3404.
         */
        public static final int NOTIFY_EVENT_BASE = 9216;

        /* 异常断开服务事件 */
        public final static int EVENT_SYS_SESSION_EXPIRED = NOTIFY_EVENT_BASE;
        public final static int EVENT_CONTROL_CONNECT_FAILED = NOTIFY_EVENT_BASE + 0x1000;
        public final static int EVENT_CONTROL_CTL_TIME_LIMITED = NOTIFY_EVENT_BASE + 0x1004;
        /* 视频下行事件 */
        public final static int EVENT_VIDEO_QUALITYLEVEL_CHANGE = 0x5416;
        public final static int EVENT_VIDEO_FRAME_INFO = 0x5419;
        /* 音频下行事件 */
        public final static int EVENT_AUDIO_UPDATE_DATA = 0xB410;
        public final static int EVENT_AUDIO_UPDATE_INFO = 0xB411;
        /* 屏幕手势锁屏或横竖屏通知 */
        public final static int EVENT_SCREEN_STATUS = 0x6415;
        public final static int EVENT_VIDEO_UPDATE_INFO_W_H = 0x5410;
        //视频下行数据
        public final static int EVENT_VIDEO_UPDATE_DATA = 0x5411;
        public final static int EVENT_CONTROL_DELAY = 0x4417;
        public final static int EVENT_CONTROL_NETWORK_QUALITY = 0x4428;
        public final static int EVENT_PLAY_FAILED = 0x8400;
        public final static int EVENT_PLAY_RECONNECT = 0x8401;  //尝试重连播放器
    }

    /**
     * These are static but not final, so any caller can change them; setPlayType and startPlay
     * read PLAY_VIDEO and PLAY_AUDIO at call time.
     */
    public static int SEND_KEY_DOWN = 1;
    public static int SEND_KEY_UP = 2;
    public static int SEND_PAD_TOUCH_DOWN = 4;
    public static int SEND_PAD_MOVE = 8;
    public static int SEND_PAD_TOUCH_UP = 16;

    public static int PLAY_VIDEO = 1;
    public static int PLAY_AUDIO = 2;
    public static int PLAY_SUBTITLE = 4;

    public static final int PLAYING_SERVICE_WRONG_PAD_INFO = 0x4001;
    public static final int PLAYING_SERVICE_INIT_ERROR = 0x4002;
    public static final int PLAYING_SERVICE_ALREADY_PLAYING = 0x4003;
    public static final int PLAYING_ALL_CONTROL_CONNECT_FAILED = 0x4004;

    /**
     * A separate type from ParentPlayer.EventHandler. setEventHandler accepts only the parent
     * type, so an object implementing just this one cannot be registered.
     */
    public interface EventHandler {

        void onEventII(int eventCode, int arg1, int arg2);

        void onEventPI(int eventCode, ByteBuffer buffer, int len);

    }

    /**
     * Passes the boolean straight to the native call for this pad.
     */
    public void setRequestControlGrant(boolean show){
        RequestControlGrant(PadId, show);
    }
}
