/*
 * Serializable value holder for one video endpoint (protocol, domain, port and context path), with
 * plain getters and setters and no validation.
 */
package com.brivitor.global.bean;

import java.io.Serializable;

public class VideoInfoBean implements Serializable {
    String videoProtocol;
    String videoDomain;
    /**
     * A primitive, so it reads 0 until setVideoPort is called; there is no separate unset state.
     */
    int videoPort;
    String videoContext;

    public String getVideoContext() {
        return videoContext;
    }

    public void setVideoContext(String videoContext) {
        this.videoContext = videoContext;
    }

    public String getVideoDomain() {
        return videoDomain;
    }

    public void setVideoDomain(String videoDomain) {
        this.videoDomain = videoDomain;
    }

    public int getVideoPort() {
        return videoPort;
    }

    public void setVideoPort(int videoPort) {
        this.videoPort = videoPort;
    }

    public String getVideoProtocol() {
        return videoProtocol;
    }

    public void setVideoProtocol(String videoProtocol) {
        this.videoProtocol = videoProtocol;
    }
}
