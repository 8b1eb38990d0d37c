/*
 * Plain holder for one splash entry: a picture URL, a play time kept as a String, and a JSON
 * payload stored as raw text.
 */
package com.brivitor.global.bean;

public class SplashBean {

    private String pictureUrl;

    /**
     * A String, unlike the Integer playTime in AdvertisementImage, so numeric use needs parsing.
     */
    private String playTime;

    /**
     * Raw JSON text; nothing here parses or validates it, so malformed content only shows up where
     * it is parsed.
     */
    private String linkParametersJson;

    public SplashBean(){

    }

    public SplashBean(String pictureUrl,String playTime,String linkParametersJson){
        this.pictureUrl=pictureUrl;
        this.playTime=playTime;
        this.linkParametersJson=linkParametersJson;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getPlayTime() {
        return playTime;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public String getLinkParametersJson() {
        return linkParametersJson;
    }

    public void setLinkParametersJson(String linkParametersJson) {
        this.linkParametersJson = linkParametersJson;
    }
}
