/*
 * Base for a pad player: subclasses supply playback, stop, setup, control-grant and input
 * forwarding. They deliver events through the EventHandler that callers set here. The static block
 * loads the native library, so the static native connection, login and pad-list helpers can be
 * called on this class or on subclasses.
 */
package com.gc;

import com.brivitor.global.utils.SoLibUtils;

import java.nio.ByteBuffer;

public abstract class ParentPlayer {

    public abstract int play(int width, int height);

    public abstract void stop();

    public abstract void setupPlay(int width, int height);

    public abstract void requestControlGrant(int show);

    public abstract void sendPadTouchEvent(int eventType, int posCount, int[] xIndex, int[] yIndex, float[] qIndex);

    public abstract void sendKeyEvent(int charCode, int keyCode);

    public abstract void sendCharEvent(int key, String character, int keyCode);

    /**
     * Stays null until setEventHandler is called.
     */
    protected EventHandler eventHandler = null;
    protected String PadId = "";

    public EventHandler getEventHandler() {
        return eventHandler;
    }

    public void setEventHandler(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Callbacks carry an event code plus either two ints, a buffer with its length, ping host and
     * data, or telnet host and port.
     */
    public interface EventHandler {
        void onEvent(int eventCode);

        void onEventII(int eventCode, int arg1, int arg2);

        void onEventPI(int eventCode, ByteBuffer buffer, int len);

        void onEvent_Ping(int eventCode, String pingHost, String pingData);

        void onEvent_Telnet(int eventCode, String video_host, int video_port, int b);

    }

    static {
        SoLibUtils.loadSo("libredfinger2.0");
    }

    public static native int connectControlTest(String controlServiceHost, int controlServicePort);

    public static native int connectVideoTest(String videoServiceHost, String padCode, int videoServicePort, String token);

    public static native int telnet(String videoServiceHost, int videoServicePort);

    public static native void onInit(String s);

    public static native void onWait();

    public static native void onDestory();

    public static native void updateLoginData(int userId, String userName, String userToken);

    public static native int updatePadList(String padList);

    public static native void showLog(String s);

}
