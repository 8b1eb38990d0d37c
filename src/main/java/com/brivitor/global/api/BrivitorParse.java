/*
 * Rebuilds a server reply into a new fastjson object holding resultCode and a resultInfo with
 * three lists: controls, pads and videos. onRegroup copies the code and calls one private builder
 * per list. Each builder copies only named fields, so unknown keys are dropped. Each builder also
 * catches any exception, logs it and returns null, so a bad or missing list becomes a null value
 * while the other lists are still filled.
 */
package com.brivitor.global.api;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.json.JSONException;

public class BrivitorParse {

    private static BrivitorParse instance = null;

    /**
     * Created on the first call and reused afterwards. The object has no instance fields, so each
     * call works only on its arguments.
     */
    public static BrivitorParse getInstance() {

        if (instance == null) {
            instance = new BrivitorParse();
            return instance;
        }
        else {
            return instance;
        }

    }

    /**
     * Example: {resultCode:1, resultInfo:{padList:[{padCode:p1, padType:t, extra:x}]}} gives
     * resultCode 1 and a padList entry without extra, with controlCode, padStatus and videoCode
     * null. controlList and videoList are null because those keys are absent.
     */
    public JSONObject onRegroup(JSONObject jo) throws JSONException {
        JSONObject j = null;
        try {
            j = new JSONObject();
            // getIntValue yields 0 when resultCode is missing.
            j.put("resultCode", jo.getIntValue("resultCode"));
            JSONObject resultInfo = jo.getJSONObject("resultInfo");
            JSONObject jInfo = new JSONObject();
            jInfo.put("controlList", getControlList(resultInfo));
            jInfo.put("padList", getPadList(resultInfo));
            jInfo.put("videoList", getVideoList(resultInfo));

            j.put("resultInfo", jInfo);

        }catch(Exception e){
            Log.d("brivitorParser", " onRegroup json error: "+e.getMessage());
            // Only failures outside the builders, such as a null jo, reach this catch and make the
            // whole result null.
            j = null;
        }
        return j;
    }

    /**
     * Each control entry keeps controlCode and a controlInfoList of controlIp and controlPort
     * pairs, with a missing port read as 0.
     */
    private JSONArray getControlList(JSONObject resultInfo)throws JSONException{
        JSONArray controlListItem = null;
        try {
            controlListItem = new JSONArray();
            JSONArray controlList = resultInfo.getJSONArray("controlList");
            int controlListSize = controlList.size();
            for (int i = 0; i < controlListSize; i++) {
                JSONObject con = controlList.getJSONObject(i);
                JSONObject conItem = new JSONObject();
                conItem.put("controlCode", con.getString("controlCode"));
                // A single entry without controlInfoList throws on size(), which discards the
                // whole control list, not just that entry.
                JSONArray controlInfoList = con.getJSONArray("controlInfoList");
                int controlInfoListSize = controlInfoList.size();

                JSONArray controlInfoListItem = new JSONArray();
                for (int i2 = 0; i2 < controlInfoListSize; i2++) {
                    JSONObject coninfo = controlInfoList.getJSONObject(i2);
                    JSONObject infoItem = new JSONObject();
                    infoItem.put("controlIp", coninfo.getString("controlIp"));
                    infoItem.put("controlPort", coninfo.getIntValue("controlPort"));
                    controlInfoListItem.add(infoItem);
                }

                conItem.put("controlInfoList", controlInfoListItem);
                controlListItem.add(conItem);
            }

        }catch(Exception e){
            Log.d("brivitorParser", " getControlList json error: "+e.getMessage());
            controlListItem = null;
        }
        return controlListItem;
    }

    private JSONArray getPadList(JSONObject resultInfo)throws JSONException{
        JSONArray padListItem = null;
        try {
            padListItem = new JSONArray();
            // A missing padList makes size() throw, so the method returns null rather than an
            // empty array.
            JSONArray padList = resultInfo.getJSONArray("padList");
            int padListSize = padList.size();
            for (int i = 0; i < padListSize; i++) {
                JSONObject con = padList.getJSONObject(i);
                JSONObject conItem = new JSONObject();
                // Missing string fields come back null and are stored as null values.
                String controlCode = con.getString("controlCode");
                String padCode = con.getString("padCode");
                String padStatus = con.getString("padStatus");
                String padType = con.getString("padType");
                String videoCode = con.getString("videoCode");
                conItem.put("controlCode", controlCode);
                conItem.put("padCode", padCode);
                conItem.put("padStatus", padStatus);
                conItem.put("padType", padType);
                conItem.put("videoCode", videoCode);
                padListItem.add(conItem);
            }

        }catch(Exception e){
            Log.d("brivitorParser", " getPadList json error: "+e.getMessage());
            padListItem = null;
        }
        return padListItem;
    }

    /**
     * Same shape as the control list: each videoCode keeps its videoInfoList entries of context,
     * domain, port and protocol, with a missing port read as 0.
     */
    private JSONArray getVideoList(JSONObject resultInfo)throws JSONException{
        JSONArray videoListItem = null;
        try {
            videoListItem = new JSONArray();
            JSONArray videoList = resultInfo.getJSONArray("videoList");
            int videoListSize = videoList.size();
            for (int i = 0; i < videoListSize; i++) {
                JSONObject con = videoList.getJSONObject(i);
                JSONObject conItem = new JSONObject();
                conItem.put("videoCode", con.getString("videoCode"));
                JSONArray videoInfoList = con.getJSONArray("videoInfoList");
                int videoInfoListSize = videoInfoList.size();

                JSONArray videoInfoListItem = new JSONArray();
                for (int i2 = 0; i2 < videoInfoListSize; i2++) {
                    JSONObject coninfo = videoInfoList.getJSONObject(i2);
                    JSONObject infoItem = new JSONObject();
                    infoItem.put("videoContext", coninfo.getString("videoContext"));
                    infoItem.put("videoDomain", coninfo.getString("videoDomain"));
                    infoItem.put("videoPort", coninfo.getIntValue("videoPort"));
                    infoItem.put("videoProtocol", coninfo.getString("videoProtocol"));
                    videoInfoListItem.add(infoItem);
                }

                conItem.put("videoInfoList", videoInfoListItem);
                videoListItem.add(conItem);
            }

        }catch(Exception e){
            Log.d("brivitorParser", " getVideoList json error: "+e.getMessage());
            videoListItem = null;
        }
        return videoListItem;
    }
}
