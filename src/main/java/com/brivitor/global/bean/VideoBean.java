/*
 * Serializable holder that pairs a video code with a list of VideoInfoBean entries; the
 * constructor starts the list empty, so getVideolist returns a list unless setVideolist is given
 * null.
 */
package com.brivitor.global.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoBean implements Serializable {
    String videoCode;
    List<VideoInfoBean> videolist = null;

    public VideoBean() {
        videolist = new ArrayList<VideoInfoBean>();
    }

    public String getVideoCode() {
        return videoCode;
    }

    public void setVideoCode(String videoCode) {
        this.videoCode = videoCode;
    }

    public List<VideoInfoBean> getVideolist() {
        return videolist;
    }

    public void setVideolist(List<VideoInfoBean> videolist) {
        this.videolist = videolist;
    }
}
