/*
 * Serializable record of one pad with 44 String properties covering identity, status flags,
 * remaining time, primary and backup video addresses, and control settings. Every property is kept
 * as text, including numeric-looking ones such as ports and time counts, so callers parse and
 * compare strings themselves. The class does no validation, conversion or derivation: the
 * 44-argument constructor and the setters store values as given, and the getters return them
 * unchanged. Three string constants give the codes for online, offline and maintenance states.
 */
package com.brivitor.global.bean;

import java.io.Serializable;

public class PadBean implements Serializable{

	/**
	 * Identifier text, separate from padCode; neither is checked here for null or uniqueness.
	 */
	private String padId;
	
	/**
	 * Has the same name and type as the padCode in BitmapBean, so a value read here can tag a
	 * bitmap without conversion.
	 */
	private String padCode;
	
	/**
	 * Compare with ONLINE or OFFLINE using equals. A value read back from serialization or parsing
	 * is a new String object, so == can fail even when the text matches.
	 */
	private String padStatus;
	
	private String padName;

	/**
	 * Has the same name and type as ControlBean.controlCode; this class only stores the value and
	 * does no lookup.
	 */
	private String controlCode;
	
	private String roomName;
	
	private String bindMobile;
	
	/**
	 * Full primary stream address, kept beside the separate videoProtocol, videoDomain, videoPort
	 * and videoContext fields. Nothing here builds one form from the other, so updating one leaves
	 * the other unchanged.
	 */
	private String videoUrl;
	
	/**
	 * Backup counterpart of videoUrl, likewise stored independently of the backup address parts
	 * below.
	 */
	private String bakVideoUrl;
	
	/**
	 * Expiry time as unparsed text, with no format or time-zone rule applied here.
	 */
	private String expireTime;
	
	/**
	 * A flag kept as text like the status fields, so test it with equals rather than as a boolean.
	 */
	private String expireFlag;
	
	/**
	 * A count held as text; parse it before doing arithmetic, since Integer.parseInt throws
	 * NumberFormatException on null or non-numeric text.
	 */
	private String leftRecoveryDays;
	
	/**
	 * Remaining online time as text; this class fixes no unit for it.
	 */
	private String leftOnlineTime;
	
	private String leftControlTime;
	
	private String padGrade;
	
	/**
	 * Text here, whereas AdvertisementImage.playTime is an Integer, so moving the value across
	 * needs parsing.
	 */
	private String adPlayTime;
	
	private String recoveryStatus;
	private String offlineNotifyStatus;
	/**
	 * Hours, minutes and seconds of remaining time sit in three independent Strings. Nothing keeps
	 * them consistent with each other or with leftTimeInMilliSecond.
	 */
	private String leftTimeInHour;
	private String leftTimeInMinute;
	private String leftTimeInSecond;
	/**
	 * Compare against MAINTAIN with equals, not ==.
	 */
	private String maintStatus;
	private String uploadServer;
	private String padGrantStatus;
	private String padGrantMode;
	private String padExpireReminded;
	private String padRecoveryStr;
	/**
	 * Free-form text; nothing restricts it to a known set of values.
	 */
	private String padType;
	private String refundStatus;
	private String useDay;
	private String padModel;
	private String videoCode;
	private String videoProtocol;
	private String videoDomain;
	/**
	 * Port as text. Integer.parseInt turns "8080" into 8080, and a value above 65535 still parses,
	 * so any range check must happen at the caller.
	 */
	private String videoPort;
	private String videoContext;
	/**
	 * The first of four backup address parts mirroring videoProtocol through videoContext; they
	 * are not derived from bakVideoUrl.
	 */
	private String bakVideoProtocol;
	private String bakVideoDomain;
	private String bakVideoPort;
	private String bakVideoContext;
	private String faultStatus;
	/**
	 * A String, not a boolean, so its getter is getIsTooLate and callers test its text rather than
	 * a flag.
	 */
	private String isTooLate;
	/**
	 * Text here but a long in RenewalDataBean. Copying it across needs Long.parseLong, which also
	 * accepts values beyond Integer.MAX_VALUE such as "3600000000".
	 */
	private String leftTimeInMilliSecond;
	private String controlProtocol;

	/**
	 * ONLINE and MAINTAIN share the text "1", so a value alone does not say which state it means;
	 * the field it was read from decides.
	 */
	public static final String ONLINE="1";//在线
	
	public static final String OFFLINE="0";//离线
	
	public static final String MAINTAIN="1";//维护中
	
	/**
	 * Leaves every field null; objects built this way get their values only through the setters.
	 */
	public PadBean() {
		super();
	}

	/**
	 * Assigns all 44 fields in parameter order with no checks. Since every parameter is a String,
	 * two swapped arguments still compile, so call sites must keep exactly this order.
	 */
	public PadBean(String padId, String padCode, String padStatus,
				   String padName, String controlCode, String roomName,
				   String bindMobile, String videoUrl, String bakVideoUrl,
				   String expireTime, String expireFlag,
				   String leftRecoveryDays, String leftOnlineTime,
				   String leftControlTime, String padGrade, String adPlayTime,String recoveryStatus,String offlineNotifyStatus,
				   String leftTimeInHour,String  leftTimeInMinute,String leftTimeInSecond,String maintStatus,String uploadServer,
				   String padGrantStatus,String padGrantMode,String padExpireReminded,String padRecoveryStr,String padType,
				   String refundStatus,String useDay,String padModel,String videoCode,String videoProtocol,
				   String videoDomain,String videoPort,String videoContext,String bakVideoProtocol,String bakVideoDomain,
				   String bakVideoPort,String bakVideoContext,String faultStatus,String isTooLate,String leftTimeInMilliSecond, String controlProtocol) {
		super();
		this.padId = padId;
		this.padCode = padCode;
		this.padStatus = padStatus;
		this.padName = padName;
		this.controlCode = controlCode;
		this.roomName = roomName;
		this.bindMobile = bindMobile;
		this.videoUrl = videoUrl;
		this.bakVideoUrl = bakVideoUrl;
		this.expireTime = expireTime;
		this.expireFlag = expireFlag;
		this.leftRecoveryDays = leftRecoveryDays;
		this.leftOnlineTime = leftOnlineTime;
		this.leftControlTime = leftControlTime;
		this.padGrade = padGrade;
		this.adPlayTime = adPlayTime;
		this.recoveryStatus=recoveryStatus;
		this.offlineNotifyStatus=offlineNotifyStatus;
		this.leftTimeInHour=leftTimeInHour;
		this.leftTimeInMinute=leftTimeInMinute;
		this.leftTimeInSecond=leftTimeInSecond;
		this.maintStatus=maintStatus;
		this.uploadServer=uploadServer;
		this.padGrantStatus=padGrantStatus;
		this.padGrantMode=padGrantMode;
		this.padExpireReminded=padExpireReminded;
		this.padRecoveryStr=padRecoveryStr;
		this.padType=padType;
		this.refundStatus=refundStatus;//退款状态
		this.useDay=useDay;
		this.padModel=padModel;
		this.videoCode=videoCode;
		this.videoProtocol=videoProtocol;
		this.videoDomain=videoDomain;
		this.videoPort=videoPort;
		this.videoContext=videoContext;
		this.bakVideoProtocol=bakVideoProtocol;
		this.bakVideoDomain=bakVideoDomain;
		this.bakVideoPort=bakVideoPort;
		this.bakVideoContext=bakVideoContext;
		this.faultStatus=faultStatus;
		this.isTooLate=isTooLate;
		this.leftTimeInMilliSecond=leftTimeInMilliSecond;
		this.controlProtocol = controlProtocol;
	}

	/**
	 * Returns the stored text unchanged; it is null until the constructor or the setter supplies a
	 * value.
	 */
	public String getControlProtocol() {
		return controlProtocol;
	}

	public void setControlProtocol(String controlProtocol) {
		this.controlProtocol = controlProtocol;
	}

	public String getPadId() {
		return padId;
	}

	public void setPadId(String padId) {
		this.padId = padId;
	}

	public String getPadCode() {
		return padCode;
	}

	public void setPadCode(String padCode) {
		this.padCode = padCode;
	}

	public String getPadStatus() {
		return padStatus;
	}

	public void setPadStatus(String padStatus) {
		this.padStatus = padStatus;
	}

	public String getPadName() {
		return padName;
	}

	public void setPadName(String padName) {
		this.padName = padName;
	}

	public String getControlCode() {
		return controlCode;
	}

	public void setControlCode(String controlCode) {
		this.controlCode = controlCode;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getBindMobile() {
		return bindMobile;
	}

	public void setBindMobile(String bindMobile) {
		this.bindMobile = bindMobile;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getBakVideoUrl() {
		return bakVideoUrl;
	}

	public void setBakVideoUrl(String bakVideoUrl) {
		this.bakVideoUrl = bakVideoUrl;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public String getExpireFlag() {
		return expireFlag;
	}

	public void setExpireFlag(String expireFlag) {
		this.expireFlag = expireFlag;
	}

	public String getLeftRecoveryDays() {
		return leftRecoveryDays;
	}

	public void setLeftRecoveryDays(String leftRecoveryDays) {
		this.leftRecoveryDays = leftRecoveryDays;
	}

	public String getLeftOnlineTime() {
		return leftOnlineTime;
	}

	public void setLeftOnlineTime(String leftOnlineTime) {
		this.leftOnlineTime = leftOnlineTime;
	}

	public String getLeftControlTime() {
		return leftControlTime;
	}

	public void setLeftControlTime(String leftControlTime) {
		this.leftControlTime = leftControlTime;
	}

	public String getPadGrade() {
		return padGrade;
	}

	public void setPadGrade(String padGrade) {
		this.padGrade = padGrade;
	}

	public String getAdPlayTime() {
		return adPlayTime;
	}

	public void setAdPlayTime(String adPlayTime) {
		this.adPlayTime = adPlayTime;
	}

	public String getRecoveryStatus() {
		return recoveryStatus;
	}

	public void setRecoveryStatus(String recoveryStatus) {
		this.recoveryStatus = recoveryStatus;
	}

	public String getOfflineNotifyStatus() {
		return offlineNotifyStatus;
	}

	public void setOfflineNotifyStatus(String offlineNotifyStatus) {
		this.offlineNotifyStatus = offlineNotifyStatus;
	}

	public String getLeftTimeInHour() {
		return leftTimeInHour;
	}

	public void setLeftTimeInHour(String leftTimeInHour) {
		this.leftTimeInHour = leftTimeInHour;
	}

	public String getLeftTimeInMinute() {
		return leftTimeInMinute;
	}

	public void setLeftTimeInMinute(String leftTimeInMinute) {
		this.leftTimeInMinute = leftTimeInMinute;
	}

	public String getLeftTimeInSecond() {
		return leftTimeInSecond;
	}

	public void setLeftTimeInSecond(String leftTimeInSecond) {
		this.leftTimeInSecond = leftTimeInSecond;
	}

	public String getMaintStatus() {
		return maintStatus;
	}

	public void setMaintStatus(String maintStatus) {
		this.maintStatus = maintStatus;
	}

	public String getUploadServer() {
		return uploadServer;
	}

	public void setUploadServer(String uploadServer) {
		this.uploadServer = uploadServer;
	}

	public String getPadGrantStatus() {
		return padGrantStatus;
	}

	public void setPadGrantStatus(String padGrantStatus) {
		this.padGrantStatus = padGrantStatus;
	}

	public String getPadGrantMode() {
		return padGrantMode;
	}

	public void setPadGrantMode(String padGrantMode) {
		this.padGrantMode = padGrantMode;
	}

	public String getPadExpireReminded() {
		return padExpireReminded;
	}

	public void setPadExpireReminded(String padExpireReminded) {
		this.padExpireReminded = padExpireReminded;
	}

	public String getPadRecoveryStr() {
		return padRecoveryStr;
	}

	public void setPadRecoveryStr(String padRecoveryStr) {
		this.padRecoveryStr = padRecoveryStr;
	}

	public String getPadType() {
		return padType;
	}

	public void setPadType(String padType) {
		this.padType = padType;
	}

	public String getRefundStatus() {
		return refundStatus;
	}

	public void setRefundStatus(String refundStatus) {
		this.refundStatus = refundStatus;
	}

	public String getUseDay() {
		return useDay;
	}

	public void setUseDay(String useDay) {
		this.useDay = useDay;
	}

	public String getPadModel() {
		return padModel;
	}

	public void setPadModel(String padModel) {
		this.padModel = padModel;
	}

	public String getVideoCode() {
		return videoCode;
	}

	public void setVideoCode(String videoCode) {
		this.videoCode = videoCode;
	}

	public String getVideoProtocol() {
		return videoProtocol;
	}

	public void setVideoProtocol(String videoProtocol) {
		this.videoProtocol = videoProtocol;
	}

	public String getVideoDomain() {
		return videoDomain;
	}

	public void setVideoDomain(String videoDomain) {
		this.videoDomain = videoDomain;
	}

	public String getVideoPort() {
		return videoPort;
	}

	public void setVideoPort(String videoPort) {
		this.videoPort = videoPort;
	}

	public String getVideoContext() {
		return videoContext;
	}

	public void setVideoContext(String videoContext) {
		this.videoContext = videoContext;
	}

	public String getBakVideoProtocol() {
		return bakVideoProtocol;
	}

	public void setBakVideoProtocol(String bakVideoProtocol) {
		this.bakVideoProtocol = bakVideoProtocol;
	}

	public String getBakVideoDomain() {
		return bakVideoDomain;
	}

	public void setBakVideoDomain(String bakVideoDomain) {
		this.bakVideoDomain = bakVideoDomain;
	}

	public String getBakVideoPort() {
		return bakVideoPort;
	}

	public void setBakVideoPort(String bakVideoPort) {
		this.bakVideoPort = bakVideoPort;
	}

	public String getBakVideoContext() {
		return bakVideoContext;
	}

	public void setBakVideoContext(String bakVideoContext) {
		this.bakVideoContext = bakVideoContext;
	}

	public String getFaultStatus() {
		return faultStatus;
	}

	public void setFaultStatus(String faultStatus) {
		this.faultStatus = faultStatus;
	}

	public String getIsTooLate() {
		return isTooLate;
	}

	public void setIsTooLate(String isTooLate) {
		this.isTooLate = isTooLate;
	}

	public String getLeftTimeInMilliSecond() {
		return leftTimeInMilliSecond;
	}

	public void setLeftTimeInMilliSecond(String leftTimeInMilliSecond) {
		this.leftTimeInMilliSecond = leftTimeInMilliSecond;
	}
}
