/*
 * Central table of backend addresses and shared request fields. Static initializers build the
 * Base* prefixes and GATHER from the overseas HOST_ADDRESS. init later rewrites all of them
 * together for either the overseas or the Taiwan host, so code that reads a prefix before init
 * runs gets the overseas values. The many constant strings are relative paths to append to those
 * prefixes. baseParam and baseParamWithSession add the common device and client fields, and the
 * session variant also adds the stored user id and session.
 */
package com.brivitor.global.api;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import com.brivitor.global.BriviTor;
import com.brivitor.global.utils.LogUtils;

import java.util.Locale;
import java.util.Map;

import brivitor.netlibrary.cache.SpCache;

public class BrivitorApi {

    /**
     * Built when the class is first loaded, from whatever BriviTor.appContext holds at that
     * moment.
     */
    public static SpCache spCache = new SpCache(BriviTor.appContext);

    /**
     * Mutable. The Base* strings below are concatenated from it only once, so reassigning
     * HOST_ADDRESS alone leaves them pointing at the old host; init reassigns the whole set.
     */
    public static String HOST_ADDRESS = "http://api.service.example";
    public final static String checkVerifyCode = "user/checkResetPawValidCode.html?";
    public final static String resetPassword = "user/resetPassword.html?";
    public final static String OS = "android";
    public final static String PolicyUrl = "https://www.portal.example/privacy-policy.htm";
    public final static String TermsUrl = "https://www.portal.example/terms-of-service.htm";
    public final static String talkUrl_CH = "https://zh-hant.portal.example/?activatezE=true";
    public final static String talkUrl_EN = "https://www.portal.example/?activatezE=true";
    public final static String ShareWebsite_G = "https://test.portal.example/refer-a-friend.htm?from=app";
    public final static String ShareWebsite_W = "https://zh-hant.portal.example/refer-a-friend.htm?from=app&appChan=tw";


    public final static String URL_GET_PICTURE = "picture/getPicture.html?";

    /**
     * The command, auth, login, gather, upload and pay prefixes all share HOST_ADDRESS and differ
     * only in the trailing path segment.
     */
    public static String BaseCommand = HOST_ADDRESS + "/osfingercommand/";

    public static String BaseOsfingerauth = HOST_ADDRESS + "/osfingerauth/";
    public static String BaseOsfingerlogin = HOST_ADDRESS + "/osfingerlogin/";

    public static String GATHER = "http://gather.service.example/";
    /**
     * Not changed by init; the Taiwan branch copies this address into GATHER instead.
     */
    public static String GATHER_TW = "http://gather-tw.service.example/";

    public static String BaseOsfingergather = HOST_ADDRESS + "/osfingergather/";
    public static String BaseOsfingerupload = HOST_ADDRESS + "/osfingerupload/";
    public static String BaseOsfingerPay = HOST_ADDRESS + "/";
    public static final String CONTROLLER_ADDRESS = "controller_ip";
    public static final String CONTROLLER_PORT = "controller_port";

    /**
     * Relative paths with no host. Most end in '?' so query parameters can follow directly, but
     * these first two do not.
     */
    public final static String URL_SEND_BIND_EMAIL_CODE = "email/sendBindPadCode.html";
    public final static String URL_BIND_USER_EMAIL = "user/bindUserEmail.html";
    public final static String URL_GET_EMAIL_VALID_CODE = "email/sendBindPadValidCode.html?";
    public final static String URL_BIND_PAD_BY_EXCHANGE_CODE = "activation/checkActivationCode.html?";
    public final static String URL_QUERY_CODE_PIC = "images/getActivationImage.html?";
    public final static String URL_ACTIVATION_CHECK_FAIL_COUNT_TIME = "activation/countFailTime.html?";
    public final static String URL_CHECK_PAD_EXPRIENCE = "user/checkPadProbation.html?";
    public final static String URL_ALLOCATE_PAD = "user/bindPad.html?";
    public final static String URL_THRID_GET_PAD = "user/thirdBindPad.html?";
    public static final String resumeUpload = "upload/resumeUpload.html?";
    public static final String selectCount = "upload/selectCount.html?";
    public static final String speedUpload = "upload/speedUpload.html?";
    public static final String getUploadFileList = "upload/getUploadFileList.html?";
    public static final String padExpire = "pad/padExpire.html?";
    public static final String getPadList = "pad/getPadList.html?";
    public static final String getUserInfo = "user/getUserInfo.html?";
    public static final String sendSpeedInfo = "pad/sendSpeedInfo.html?";
    public static final String gatherControlFail = "gatherControlFail?";
    public static final String gatherRequestFail = "gatherRequestFail?";
    public static final String updateUserPadName = "pad/updateUserPadName.html?";
    public static final String getScreen = "command/screen.html?";
    public static final String resetPad = "command/resetPad.html?";
    public static final String getKey = "user/getKey.html?";
    public static final String saveFault = "fault/saveFault.html?";
    public static final String getPicture = "picture/getPicture.html?";
    public static final String loginByThird = "user/thirdLogin.html?";
    public static final String signUp = "user/signup.html?";
    public static final String getConfig = "config/getConfig.html?";
    public static final String checkEmail = "user/checkEmailExist.html?";
    public static final String sendEmailCode = "user/sendEmailCode.html?";
    public static final String getUser = "user/getUser.html?";
    public static final String getFaultList = "geFault/getFaultList.html?";
    public static final String reboot = "command/reboot.html?";
    public static final String getUserNoticePage = "userNotice/getUserNoticePage.html?";
    public static final String updateUserNotice = "notice/updateUserNotice.html?";
    public static final String checkAppVersion = "version/checkAppVersion.html?";
    public static final String uploadUserHeadImage = "upload/uploadUserHeadImage.html?";
    public static final String uploadUserLog = "upload/uploadUserLog.html?";
    public static final String getAgreeUploadCrashAward = "user/getAgreeUploadCrashAward.html?";
    public static final String getOrders = "order/getOrders.html?";
    public static final String getCouponList = "coupon/getCouponList.html?";
    public static final String receiveShareTask = "tktask/receiveShareTask.html?";

    public static void init(Context context) {
        LogUtils.i("applicationn_id", BriviTor.appContext.getPackageName());
        // With no stored value, the overseas route is chosen.
        String type_engine_room = SpCache.getInstance(BriviTor.appContext).get("engine_room", "engine_room_la");
        // This package name forces the Taiwan route whatever the stored preference says.
        if ("com.brivitor.global.agent1".equals(context.getPackageName())) {
            type_engine_room = "engine_room_tw";
        }

        if (type_engine_room.equals("engine_room_la")) {//走海外路线
            // Logged before the reassignment below, so it prints the host that was set before init
            // ran.
            LogUtils.i("applicationn_id", "海外路线:" + HOST_ADDRESS);
            HOST_ADDRESS = "http://api.service.example";
            BaseCommand = HOST_ADDRESS + "/osfingercommand/";
            BaseOsfingerauth = HOST_ADDRESS + "/osfingerauth/";
            BaseOsfingerlogin = HOST_ADDRESS + "/osfingerlogin/";
            BaseOsfingergather = HOST_ADDRESS + "/osfingergather/";
            BaseOsfingerupload = HOST_ADDRESS + "/osfingerupload/";
            BaseOsfingerPay = HOST_ADDRESS + "/";
            GATHER = "http://gather.service.example/";
        }
        else { //走台湾路线
            // Every prefix is rebuilt from the Taiwan host and GATHER takes the GATHER_TW address,
            // so all requests go to one region.
            HOST_ADDRESS = "http://api-tw.service.example";
            BaseCommand = HOST_ADDRESS + "/osfingercommand/";
            BaseOsfingerauth = HOST_ADDRESS + "/osfingerauth/";
            BaseOsfingerlogin = HOST_ADDRESS + "/osfingerlogin/";
            BaseOsfingergather = HOST_ADDRESS + "/osfingergather/";
            BaseOsfingerupload = HOST_ADDRESS + "/osfingerupload/";
            BaseOsfingerPay = HOST_ADDRESS + "/";
            GATHER = "http://gather-tw.service.example/";
            LogUtils.i("applicationn_id", "已经转变为台湾ip:" + HOST_ADDRESS);
        }

        LogUtils.i("applicationn_id", "网络上报域名:" + GATHER);

    }

    /**
     * Adds the shared fields to the caller's map and returns that same map, so an existing key
     * such as client is overwritten. A null map makes put throw NullPointerException.
     */
    public static Map baseParam(Map<String, String> paramsMap) {

        paramsMap.put("client", OS);
        // Version code and channel code are fixed values, so the agent1 package still reports
        // com.brivitor.global here.
        paramsMap.put("channelVersionCode", String.valueOf(10032003));
        paramsMap.put("channelCode", "com.brivitor.global");
        paramsMap.put("languageType", getLanguageType());
        paramsMap.put("model", Build.MODEL);
        paramsMap.put("os", Build.VERSION.RELEASE);

        return paramsMap;
    }

    public static Map baseParamWithSession(Map<String, String> paramsMap) {
        // When login data is missing, these fields are sent as empty strings rather than left out.
        paramsMap.put("userId", spCache.get("userId", ""));
        paramsMap.put("sessionId", spCache.get("userSession", ""));
        paramsMap.put("client", OS);
        paramsMap.put("channelVersionCode", String.valueOf(10032003));
        paramsMap.put("channelCode", "com.brivitor.global");
        paramsMap.put("languageType", getLanguageType());
        paramsMap.put("model", Build.MODEL);
        paramsMap.put("os", Build.VERSION.RELEASE);
        return paramsMap;
    }

    /**
     * Reduces the device locale to two values: a locale whose string starts with zh gives zh_CN,
     * and every other locale gives en_US. For example, zh_TW becomes zh_CN and fr_FR becomes
     * en_US.
     */
    public static String getLanguageType() {
        Locale locale;
        String languageType = "en_US";
        // From Android N the first entry of the user's locale list is used; earlier versions use
        // the JVM default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
            if (locale != null) {
                languageType = locale.toString().substring(0, 2).equals("zh") ? "zh_CN" : "en_US";
            }
        } else {
            locale = Locale.getDefault();
            if (locale != null) {
                languageType = locale.toString().substring(0, 2).equals("zh") ? "zh_CN" : "en_US";
            }
        }
        return languageType;
    }

}
