/*
 * Plain data holder for one UPLOAD_BEAN row: every field has a getter and setter and nothing is
 * computed here. UploadBeanDao writes rows from the getters and reads them back through the full
 * constructor or the setters. The constructor's parameter order, the field types and the table's
 * column order must therefore change together.
 */
package brivitor.netlibrary.db;

public class UploadBean {

    /**
     * Row key that stays null until the row is inserted; UploadBeanDao then sets it to the row id
     * the database assigned. A null id is also what UploadBeanDao.hasKey reports as having no key.
     */
    private Long id;

    private String packageName;
    private String fileName;
    /**
     * Stored as a BLOB; the getter and setter pass this same array reference, so changing the
     * array after setIconByte also changes what a later save writes.
     */
    private byte[] iconByte;
    private String appPath;
    /**
     * The primitive long and int fields map to NOT NULL columns, so they always hold a number and
     * default to 0; the String fields, the array and id map to nullable columns.
     */
    private long size;
    private String apkSize;



    private int currentProgress;
    /**
     * These initialisers only take effect through the no-argument constructor, because the full
     * constructor overwrites both fields.
     */
    private long totalSize = 0;
    private long grossSize = 0;

    private long start;     //每一段开始位置
    private int finish;     //每一段结束位置

    private String fileData;
    private String md5;
    private String sha;
    private String autoInstall;
    /**
     * Saved as 1 or 0 in an INTEGER column and read back as true for any non-zero value.
     */
    private boolean isUpload;
    private boolean isUploadFinish;
    private int isFileOrApk;
    private String padCode;
    private String userId;
    private String blankValue;


    /**
     * Parameter order follows columns 0 to 21 of UPLOAD_BEAN, because UploadBeanDao.readEntity
     * passes cursor values positionally; swapping two parameters of the same type here would
     * silently swap their columns.
     */
    public UploadBean(Long id, String packageName, String fileName, byte[] iconByte,
            String appPath, long size, String apkSize, int currentProgress,
            long totalSize, long grossSize, long start, int finish, String fileData,
            String md5, String sha, String autoInstall, boolean isUpload,
            boolean isUploadFinish, int isFileOrApk, String padCode, String userId,
            String blankValue) {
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
        this.isFileOrApk = isFileOrApk;
        this.padCode = padCode;
        this.userId = userId;
        this.blankValue = blankValue;
    }
    /**
     * Lets an empty object be filled field by field through the setters, as
     * UploadBeanDao.readEntity(cursor, entity, offset) does.
     */
    public UploadBean() {
    }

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
        return grossSize;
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
     * The getter keeps the is prefix of the field; UploadBeanDao calls getIsUpload and
     * getIsUploadFinish by these names when binding.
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
    public int getIsFileOrApk() {
        return this.isFileOrApk;
    }
    public void setIsFileOrApk(int isFileOrApk) {
        this.isFileOrApk = isFileOrApk;
    }
    public String getPadCode() {
        return this.padCode;
    }
    public void setPadCode(String padCode) {
        this.padCode = padCode;
    }
    public String getUserId() {
        return this.userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public String getBlankValue() {
        return this.blankValue;
    }
    /**
     * As with the other String fields, leaving this null makes a save write NULL to BLANK_VALUE.
     */
    public void setBlankValue(String blankValue) {
        this.blankValue = blankValue;
    }



}
