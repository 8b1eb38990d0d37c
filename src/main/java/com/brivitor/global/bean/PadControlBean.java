/*
 * Serializable container for three lists: controls, pads and videos. The constructor creates each
 * list empty, so the getters return a usable list until a setter replaces it, possibly with null.
 */
package com.brivitor.global.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PadControlBean implements Serializable{
	
	List<ControlBean> controls = null;
	List<PadBean> pads = null;
	List<VideoBean> videos = null;
	
	public PadControlBean() {
		controls = new ArrayList<ControlBean>();
		pads = new ArrayList<PadBean>();
		videos = new ArrayList<VideoBean>();
	}
	
	public List<VideoBean> getVideos() {
		return videos;
	}

	public void setVideos(List<VideoBean> videos) {
		this.videos = videos;
	}


	public List<ControlBean> getControls() {
		return controls;
	}
	public void setControls(List<ControlBean> controls) {
		this.controls = controls;
	}
	public List<PadBean> getPads() {
		return pads;
	}
	public void setPads(List<PadBean> pads) {
		this.pads = pads;
	}

	/**
	 * Delegates to List.toString, which prints each element through its own toString; a null list
	 * prints as "null".
	 */
	@Override
	public String toString() {
		return "PadControlBean{" +
				"contols=" + controls +
				", pads=" + pads +
				", videos=" + videos +
				'}';
	}
}
