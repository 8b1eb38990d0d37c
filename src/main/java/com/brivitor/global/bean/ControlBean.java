/*
 * Mutable holder for a controlCode and its list of ControlInfoBean endpoints.
 */
package com.brivitor.global.bean;

import java.util.ArrayList;
import java.util.List;

public class ControlBean {

	
	String controlCode;
	
	List<ControlInfoBean> controlInfoList = null;// 控制数据类

	/**
	 * The list starts empty rather than null so callers can add at once; setControlInfoList can
	 * still replace it with null.
	 */
	public ControlBean() {
		controlInfoList = new ArrayList<ControlInfoBean>();
	}

	public String getControlCode() {
		return controlCode;
	}

	public void setControlCode(String controlCode) {
		this.controlCode = controlCode;
	}

	public List<ControlInfoBean> getControlInfoList() {
		return controlInfoList;
	}

	public void setControlInfoList(List<ControlInfoBean> controlInfoList) {
		this.controlInfoList = controlInfoList;
	}
}
