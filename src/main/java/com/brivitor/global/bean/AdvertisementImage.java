/*
 * Serializable holder for one advertisement: a play time and three picture URLs, one each for the
 * one-, four- and seven-way layouts.
 */
package com.brivitor.global.bean;

import java.io.Serializable;

public class AdvertisementImage implements Serializable{
	
	//播放时间
	private Integer playTime;
	
	//广告图片
	private String onePictureUrl;//一路图片地址
	private String sevenPictureUrl;//七路图片地址
	private String fourPictureUrl;//四路图片地址
	
	public static final int PLAY_TIME=4000;//4秒轮播时间
	
	/**
	 * Parameter order is four, seven, one, which is not the order the fields are declared in.
	 * Because all three are Strings, swapped arguments compile and silently mix up the URLs.
	 */
	public AdvertisementImage(Integer playTime, String fourPictureUrl,
			String sevenPictureUrl, String onePictureUrl) {
		super();
		this.playTime = playTime;
		this.fourPictureUrl = fourPictureUrl;
		this.sevenPictureUrl = sevenPictureUrl;
		this.onePictureUrl = onePictureUrl;
	}

	public Integer getPlayTime() {
		return playTime;
	}

	public void setPlayTime(Integer playTime) {
		this.playTime = playTime;
	}

	public String getOnePictureUrl() {
		return onePictureUrl;
	}

	public void setOnePictureUrl(String onePictureUrl) {
		this.onePictureUrl = onePictureUrl;
	}

	public String getSevenPictureUrl() {
		return sevenPictureUrl;
	}

	public void setSevenPictureUrl(String sevenPictureUrl) {
		this.sevenPictureUrl = sevenPictureUrl;
	}

	public String getFourPictureUrl() {
		return fourPictureUrl;
	}

	public void setFourPictureUrl(String fourPictureUrl) {
		this.fourPictureUrl = fourPictureUrl;
	}
}
