/*
 * Runs network diagnostics and turns their text into verdicts. The native ping, tcPing and
 * traceroute come from the library loaded when the class initializes. They build reports over the
 * address host, the three fixed hosts, and a room-chosen or caller host. parsePing and parseTcPing
 * read packet-loss figures from such text and answer "1", "0" or "-1". The static address is
 * shared state: getPingContent picks it again from the stored engine_room value, and
 * getTraceContent uses whatever it last held. Ping(String) instead runs the system ping command
 * and reports only its exit status.
 */
package com.gc;

import android.text.TextUtils;
import android.util.Log;

import com.brivitor.global.BriviTor;
import com.brivitor.global.utils.SoLibUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import brivitor.netlibrary.cache.SpCache;

public final class NetWork {

    /**
     * First host probed by getPingContent and getTraceContent; set to primaryTrackHost at class
     * load, then chosen again on every getPingContent call.
     */
    private static String address;
    /**
     * These three fixed hosts follow address, in this order, in both report builders.
     */
    private static String baidu = "www.google.com";
    private static String taobao = "www.facebook.com";
    private static String tencent = "www.amazon.com";

    /**
     * Candidates for getLoctionDomain; an unrecognized room name also falls back to shanghaiHost.
     */
    private static String guangzhouHost = "hw-track.cloudhost.example";
    private static String shanghaiHost = "hw-track.cloudhost.example";
    private static String beijingHost = "hw-track.cloudhost.example";
    private static String primaryTrackHost = "hw-track.cloudhost.example";
    private static String secondaryTrackHost = "tw-track.cloudhost.example";

    public static native String ping(String address); //返回要检测的结果

    /**
     * parseTcPing expects this text to hold " successful, " and " failed.", or "Could not find
     * host".
     */
    public static native String tcPing(String address, int port);

    public static native String traceroute(String address);

    public static boolean isLoadSOSucceed = false;

    static {
        // Must run before any native method here is called, since JNI binding needs the library
        // loaded first; otherwise the call fails with UnsatisfiedLinkError.
        SoLibUtils.loadSo("libnetwork_test");
        address = primaryTrackHost;
    }

    /**
     * ping接入，ping返回值
     */
    public static String getPingContent(String host, String roomType) {
        // Any stored value other than "engine_room_la", including a missing key that falls back to
        // it, decides the host: only the default picks primaryTrackHost. This write also changes
        // what a later getTraceContent traces.
        String engineRoom = SpCache.getInstance(BriviTor.appContext).get("engine_room", "engine_room_la");
        if (engineRoom.equals("engine_room_la")) {
            address = primaryTrackHost;
        } else {
            address = secondaryTrackHost;
        }
        String content = "";
        try {
            // When the resolved host equals roomType, the fifth line is the room label instead of
            // a fifth ping; the pieces are joined by "\r\n".
            host = getLoctionDomain(host, roomType);
            if (host.equals(roomType)) {
                content = ping(address) + "\r\n" + ping(baidu) + "\r\n" + ping(taobao) + "\r\n" + ping(tencent) + "\r\n机房:" + roomType;
            } else {
                content = ping(address) + "\r\n" + ping(baidu) + "\r\n" + ping(taobao) + "\r\n" + ping(tencent) + "\r\n" + ping(host);
            }
        } catch (Exception e) {

        }
        return content;
    }

    /**
     * 获取ping的结果
     */
    public static String ping() {
        String netWorkResult;
        netWorkResult = Ping(tencent);

        Log.i("netWork", "ping baidu：" + netWorkResult);

        return netWorkResult;
    }

    /**
     * 返回traceroute的结果
     */
    public static String getTraceContent(String host, String roomType) {
        // Reports are concatenated with no separator, and the first one traces whatever address
        // getPingContent or class initialization last stored.
        return traceroute(address) + traceroute(baidu) + traceroute(taobao) + traceroute(tencent) + traceroute(getLoctionDomain(host, roomType));
    }

    /**
     * 根据所在机房，获取对应机房的域名
     */
    private static String getLoctionDomain(String host, String roomType) {
        if (!TextUtils.isEmpty(roomType)) {
            Log.d("netWork", "设备所在机房：" + roomType);
            switch (roomType) {
                case "广州番禺机房":
                    host = guangzhouHost;
                    break;
                case "上海机房":
                    host = shanghaiHost;
                    break;
                case "北京机房":
                    host = beijingHost;
                    break;
                default:
                    host = shanghaiHost;
            }
        } else {
            Log.d("netWork", "请求服务：" + host);
        }
        return host;
    }

    /**
     * 解析ping的结果
     */
    public static String parsePing(String pingContent) {
        Log.d("netWork", "pingContent:" + pingContent);
        int pingResult = 0, pingBaidu = 0, pingTaobao = 0, pingTencent = 0;

        // Fewer than four pieces makes a later index throw, which the catches turn into "-1".
        String[] pingSplit = pingContent.split("% packet loss,");

        try {
            Log.d("netWork", "baidu剪切后内容:" + pingSplit[0].substring(pingSplit[0].length() - 3).trim());
            pingBaidu = Integer.parseInt(pingSplit[0].substring(pingSplit[0].length() - 3).trim());
        } catch (Exception e) {
            try {
                pingBaidu = Integer.parseInt(pingSplit[0].substring(pingSplit[0].length() - 2).trim());
            } catch (Exception e1) {
                return "-1";
            }
        }
        // For the second to fourth figures, a failed fallback parse escapes its inner catch and
        // reaches this outer one, which returns "-1".
        try {
            Log.d("netWork", "baidu丢包率:" + pingBaidu);
            try {
                Log.d("netWork", "taobao剪切后内容:" + pingSplit[1].substring(pingSplit[1].length() - 3).trim());
                pingTaobao = Integer.parseInt(pingSplit[1].substring(pingSplit[1].length() - 3).trim());
            } catch (Exception e) {
                pingTaobao = Integer.parseInt(pingSplit[1].substring(pingSplit[1].length() - 2).trim());
            }
            Log.d("netWork", "taobao丢包率:" + pingTaobao);

            try {
                Log.d("netWork", "tencent剪切后内容:" + pingSplit[2].substring(pingSplit[2].length() - 3).trim());
                pingTencent = Integer.parseInt(pingSplit[2].substring(pingSplit[2].length() - 3).trim());
            } catch (Exception e) {
                pingTencent = Integer.parseInt(pingSplit[2].substring(pingSplit[2].length() - 2).trim());
            }
            Log.i("netWork", "tencent丢包率:" + pingTencent);
            try {
                Log.d("netWork", "内网剪切后内容:" + pingSplit[3].substring(pingSplit[3].length() - 3).trim());
                pingResult = Integer.parseInt(pingSplit[3].substring(pingSplit[3].length() - 3).trim());
            } catch (Exception e) {
                pingResult = Integer.parseInt(pingSplit[3].substring(pingSplit[3].length() - 2).trim());
            }
            Log.d("netWork", "内网丢包率:" + pingResult);
        } catch (Exception e) {
            return "-1";
        }

        // Returns "0" if the fourth loss is 15 or more, or if the first three are all nonzero and
        // their sum plus the fourth reaches 15. Example: 5,5,5,0 gives 15+0=15, so "0". If any of
        // the first three is 0, only the fourth decides.
        if (!(pingResult < 15) || ((pingBaidu != 0 && pingTaobao != 0 && pingTencent != 0) && !(pingBaidu + pingTaobao + pingTencent + pingResult < 15))) {
            return "0";
        } else {
            return "1";
        }

    }

    /**
     * Returns "0" for an unknown host. Otherwise it keeps the text before the first " failed." and
     * splits it on " successful, ". Example: "... 18 successful, 2 failed." gives a success count
     * of 18 and a failure count of 2. Then calculate(2) returns true, so the answer is "1".
     */
    public static String parseTcPing(String tcPingContent) {
        int pingCount = 0, pinFailCount = 0;
        if (tcPingContent.contains("Could not find host")) {
            return "0";
        }
        Log.d("netWork", "tcping_全内容:" + tcPingContent);
        String[] tcPingSplit = tcPingContent.split(" failed.");
        String[] tcPingData = tcPingSplit[0].split(" successful, ");
        try {
            try {
                // parseInt does not trim, so " 5" throws and the fallback reads only "5".
                pingCount = Integer.parseInt(tcPingData[0].substring(tcPingData[0].length() - 2));
            } catch (NumberFormatException ne) {
                pingCount = Integer.parseInt(tcPingData[0].substring(tcPingData[0].length() - 1));
            }
            // Without " successful, " there is no second piece, and the index error yields "-1".
            pinFailCount = Integer.parseInt(tcPingData[1]);
            Log.d("netWork", "TcPing.成功数:" + pingCount);
            Log.d("netWork", "TcPing.失败数:" + pinFailCount);
            if (pinFailCount == 0) {
                Log.d("netWork", "tcPing全部成功");
                return "1";
            }
            return calculate(pinFailCount) ? "1" : "0";
        } catch (Exception e) {
            return "-1";
        }
    }

    /**
     * Divides by a fixed 20, whatever success count was parsed. Two failures give 0.1, so true;
     * three give 0.15f, which is not below 0.15, so false.
     */
    private static boolean calculate(int pinFailCount) {
        float pingLossRate = ((float) pinFailCount / 20);
        Log.d("netWork", "丢包率:" + pingLossRate * 100 + "%");
        return pingLossRate < 0.15;
    }

    /**
     * Runs "ping -c 3 -w 100" on str and blocks until the process exits, and only then reads its
     * output. The output is only logged, and the result rests on the exit status: 0 gives
     * "success", anything else "faild". An IOException or InterruptedException leaves "".
     */
    public static String Ping(String str) {
        String resault = "";
        Process p;
        Log.i("netWork", "开始自己的ping" + str);
        try {
            Log.i("netWork", "进入自己的ping" + str);
            p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + str);
            Log.i("netWork", "ping完了" + str);
            int status = p.waitFor();
            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
            Log.i("netWork", "Return =====ping=======" + buffer.toString());
            if (status == 0) {
                resault = "success";
            } else {
                resault = "faild";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return resault;
    }

}
