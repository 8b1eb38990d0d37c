/*
 * Holds one upload candidate as a plain mutable bean. The full constructor fills every field at
 * once, and the empty one leaves them at Java defaults. Each field has a getter and a setter that
 * read or write it directly, with no checks or conversion.
 */
package brivitor.netlibrary.db;

/**
 * One row of table APP_INFO_BEAN: an installed app or APK file offered for upload. The field order
 * matches the column ordinals in AppInfoBeanDao.Properties and the argument order that readEntity
 * passes to the full constructor.
 */
public class AppInfoBean {

    /**
     * Boxed, so it can hold null, unlike the primitive fields below, which start at 0 or false.
     */
    private Long id;
    private String packageName;
    private String fileName;
    /**
     * Held by reference: the constructor, getter and setter all pass the same array through, so a
     * caller that changes the array also changes what this bean holds.
     */
    private byte[] iconByte;
    private String appPath;
    /**
     * The numeric size and the text apkSize are kept separately and neither is derived from the
     * other, so setting one leaves the other unchanged.
     */
    private long size;
    private String apkSize;
    /**
     * No range is enforced; whatever the constructor or setter is given is stored as is, including
     * negative values.
     */
    private int currentProgress;
    private long totalSize;
    /**
     * totalSize, grossSize and start are independent longs; nothing here keeps any ordering or sum
     * between them.
     */
    private long grossSize;
    private long start;
    private int finish;
    private String fileData;
    private String md5;
    private String sha;
    private String autoInstall;
    /**
     * The two upload flags are independent: setting one never changes the other, and both start
     * false in the empty constructor.
     */
    private boolean isUpload;
    private boolean isUploadFinish;

    /**
     * AppInfoBeanDao.readEntity calls this with arguments in column order 0 to 17, so parameters
     * must not be reordered.
     */
    public AppInfoBean(Long id, String packageName, String fileName, byte[] iconByte,
            String appPath, long size, String apkSize, int currentProgress,
            long totalSize, long grossSize, long start, int finish, String fileData,
            String md5, String sha, String autoInstall, boolean isUpload,
            boolean isUploadFinish) {
        // Plain assignment in parameter order with no checks, so a null Long or String argument
        // stays null in the bean.
        this.id = id;
        this.packageName = packageName;
        this.fileName = fileName;
        this.iconByte = iconByte;
        this.appPath = appPath;
        this.size = size;
        this.apkSize = apkSize;
        this.currentProgress = currentProgress;
        this.totalSize = totalSize;
        this.grossSize = grossSize;
        this.start = start;
        this.finish = finish;
        this.fileData = fileData;
        this.md5 = md5;
        this.sha = sha;
        this.autoInstall = autoInstall;
        this.isUpload = isUpload;
        this.isUploadFinish = isUploadFinish;
    }

    /**
     * Leaves every reference null, every number 0 and both flags false until the setters fill
     * them.
     */
    public AppInfoBean() {
    }

    /**
     * Returns null when the bean was built empty or was given a null id.
     */
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getPackageName() {
        return this.packageName;
    }
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public String getFileName() {
        return this.fileName;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getIconByte() {
        return this.iconByte;
    }
    public void setIconByte(byte[] iconByte) {
        this.iconByte = iconByte;
    }
    public String getAppPath() {
        return this.appPath;
    }
    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }
    public long getSize() {
        return this.size;
    }
    public void setSize(long size) {
        this.size = size;
    }
    public String getApkSize() {
        return this.apkSize;
    }
    public void setApkSize(String apkSize) {
        this.apkSize = apkSize;
    }
    public int getCurrentProgress() {
        return this.currentProgress;
    }
    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
    }
    public long getTotalSize() {
        return this.totalSize;
    }
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
    public long getGrossSize() {
        return this.grossSize;
    }
    public void setGrossSize(long grossSize) {
        this.grossSize = grossSize;
    }
    public long getStart() {
        return this.start;
    }
    public void setStart(long start) {
        this.start = start;
    }
    public int getFinish() {
        return this.finish;
    }
    public void setFinish(int finish) {
        this.finish = finish;
    }
    public String getFileData() {
        return this.fileData;
    }
    public void setFileData(String fileData) {
        this.fileData = fileData;
    }
    public String getMd5() {
        return this.md5;
    }
    public void setMd5(String md5) {
        this.md5 = md5;
    }
    public String getSha() {
        return this.sha;
    }
    public void setSha(String sha) {
        this.sha = sha;
    }
    public String getAutoInstall() {
        return this.autoInstall;
    }
    public void setAutoInstall(String autoInstall) {
        this.autoInstall = autoInstall;
    }
    /**
     * The boolean accessors keep the get/set prefix plus the field name, giving getIsUpload and
     * setIsUpload.
     */
    public boolean getIsUpload() {
        return this.isUpload;
    }
    public void setIsUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }
    public boolean getIsUploadFinish() {
        return this.isUploadFinish;
    }
    public void setIsUploadFinish(boolean isUploadFinish) {
        this.isUploadFinish = isUploadFinish;
    }
}
