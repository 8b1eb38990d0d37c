package com.brivitor.global.bean;

import java.io.Serializable;

/**
 * One user notice of getUserNoticePage, read by Gson. userNoticeStatus "0" is unread, popStatus
 * "1" asks for a pop-up.
 * The natural order is by createTime ("yyyy-MM-dd HH:mm:ss" text, so the text order is the time
 * order), oldest first; a missing time sorts first. Callers reverse it to show the newest first.
 */
public class MessageBean implements Serializable, Comparable<MessageBean> {

    private static final long serialVersionUID = 1L;

    private int noticeId;
    private int userNoticeId;
    private String noticeTitle;
    private String noticeContent;
    private String createTime;
    private String userNoticeStatus;
    private String popStatus;

    public int getNoticeId() {
        return noticeId;
    }

    public int getUserNoticeId() {
        return userNoticeId;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUserNoticeStatus() {
        return userNoticeStatus;
    }

    public String getPopStatus() {
        return popStatus;
    }

    @Override
    public int compareTo(MessageBean other) {
        if (createTime == null) {
            return other.createTime == null ? 0 : -1;
        }
        if (other.createTime == null) {
            return 1;
        }
        return createTime.compareTo(other.createTime);
    }
}
