/*
 * Mutable holder for a user's image URL, session, first-login flag, id, email and uuid, all
 * package-visible Strings with no validation.
 */
package com.brivitor.global.bean;

public class UserInfoBean {
	
	String imageUrl;
	
	String session;
	
	/**
	 * A flag kept as text, so compare it with equals rather than treating it as a boolean.
	 */
	String isFirstLogin;
	
	String userId;
	
	String userEmail;
	
	String uuid;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getIsFirstLogin() {
		return isFirstLogin;
	}

	public void setIsFirstLogin(String isFirstLogin) {
		this.isFirstLogin = isFirstLogin;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Prints every field verbatim, including session and userEmail, so logging this object writes
	 * them into the log. An unset field appears as imageUrl='null'.
	 */
	@Override
	public String toString() {
		return "UserInfoBean{" +
				"imageUrl='" + imageUrl + '\'' +
				", session='" + session + '\'' +
				", isFirstLogin='" + isFirstLogin + '\'' +
				", userId='" + userId + '\'' +
				", userEmail='" + userEmail + '\'' +
				", uuid='" + uuid + '\'' +
				'}';
	}
}
