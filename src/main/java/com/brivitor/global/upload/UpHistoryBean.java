/*
 * Plain data holder for one upload history record, with getters and setters and no logic of its
 * own. Every field, including the size and creation time, is kept as a String, so any formatting
 * or parsing happens in the code that fills or reads it.
 */
package com.brivitor.global.upload;

public class UpHistoryBean {
    /**
     * 上传ID
     */
    private String uploadId;
    /**
     * 创建时间字符
     */
    private String createTimeStr;
    /**
     * 文件名称
     */
    private String fileName;
    /**
     * 文件大小
     */
    private String fileSize;
    /**
     * 上传状态
     */
    private String uploadStatus;

    /**
     * Kept separately from uploadStatus and never derived from it here, so whoever sets one must
     * set the other to match.
     */
    private String uploadStatusStr;

    public UpHistoryBean() {
    }

    /**
     * Arguments follow field order; since all six are Strings, swapping two still compiles, so
     * check the order at call sites.
     */
    public UpHistoryBean(String uploadId, String createTimeStr, String fileName, String fileSize, String uploadStatus, String uploadStatusStr) {
        this.uploadId = uploadId;
        this.createTimeStr = createTimeStr;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.uploadStatus = uploadStatus;
        this.uploadStatusStr = uploadStatusStr;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public void setCreateTimeStr(String createTimeStr) {
        this.createTimeStr = createTimeStr;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getUploadStatusStr() {
        return uploadStatusStr;
    }

    public void setUploadStatusStr(String uploadStatusStr) {
        this.uploadStatusStr = uploadStatusStr;
    }
}
