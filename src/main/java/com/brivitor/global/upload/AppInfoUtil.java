/*
 * Builds lists of AppInfoBean records for apps on the device and for APK archives at the external
 * storage root, and stores the third-party list in the local database. One lazily created instance
 * keeps the PackageManager. getInstalledApps picks PackageInfo entries by a GET_* filter, and
 * getAppInfoByPackageInfo turns each entry into a bean with label, icon bytes, path and formatted
 * size. It then appends the not-installed APKs found by getUnInstalledApkList and sorts everything
 * by the first letter of the file name. The context field is set only in getInstalledApps, and
 * getPackageInfo, apkIsInstalled and getApkIcon read it, so they depend on that call having run
 * first. startAsyncTask triggers saveThirdPartyApps, which empties the app table and refills it
 * with a fresh third-party list.
 */
package com.brivitor.global.upload;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.brivitor.global.utils.FileUtils;
import com.brivitor.global.utils.HanziToPinYin;
import com.brivitor.global.utils.ImageUtils;
import com.brivitor.global.utils.LogUtils;

import java.io.File;
import java.math.BigDecimal;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import brivitor.netlibrary.db.AppInfoBean;
import brivitor.netlibrary.db.DbHelper;

public class AppInfoUtil {
    private PackageManager pManager;
    private List<PackageInfo> allPackageList;
    /**
     * Holds the entries chosen by the latest getInstalledApps call; it starts as a
     * CopyOnWriteArrayList, but the GET_ALL_APP branch makes it refer to the fetched list itself.
     */
    private List<PackageInfo> resultPackageInfoList;
    /**
     * Values for the which argument of getInstalledApps; any other value matches no case, so only
     * the not-installed APKs from the storage root are returned.
     */
    public static final int GET_ALL_APP  =  0;
    public static final int GET_SYSTEM_APP = 1;
    public static final int GET_THIRD_APP = 2;
    public static final int GET_SDCARD_APP = 3;
    private Context context;
    public static List<AppInfoBean> mLocalInstallApps = null;

    private static AppInfoUtil infoUtil;

    /**
     * Lazily creates one shared instance; the context is used only on the first call to obtain the
     * PackageManager, and later context arguments are ignored.
     */
    public static AppInfoUtil getInstance(Context context){
        if(infoUtil == null){
            infoUtil = new AppInfoUtil(context);
        }
        return infoUtil;
    }

    private AppInfoUtil(Context context){
        pManager = context.getPackageManager();
        resultPackageInfoList = new CopyOnWriteArrayList<>();
    }

    /**
     * Returns beans for the chosen group of installed apps plus the not-installed APKs at the
     * storage root, sorted by file name, or null when the package manager gives no list; it also
     * stores context for the helpers that read it.
     */
    public List<AppInfoBean> getInstalledApps(int which,Context context) throws ConcurrentModificationException {
        this.context = context;
        allPackageList = pManager.getInstalledPackages(0);

        if(allPackageList == null){
            Log.e("AppInfoUtil类","getInstalledApps()方法中的allPackageList为空");
            return null;
        }
        // Empties the previous selection before refilling, since the filters below only add to
        // this list.
        resultPackageInfoList.clear();
        switch (which){
            case GET_ALL_APP:
                resultPackageInfoList = allPackageList;
                break;
            case GET_SYSTEM_APP:
                for(PackageInfo info : allPackageList){
                    // FLAG_SYSTEM is the bit value 1, so a masked value equal to 1 means the bit
                    // is set.
                    if((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1){
                        resultPackageInfoList.add(info);
                    }
                }
                break;
            case GET_THIRD_APP:
                // Keeps apps without FLAG_SYSTEM and also system apps carrying
                // FLAG_UPDATED_SYSTEM_APP; because of the else-if, a package passing both tests is
                // added once.
                for(PackageInfo info : allPackageList){
                    // This app's own package (of whichever variant) is kept out of the third-party list.
                    if(((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) ==0 && !info.applicationInfo.packageName.equals(context.getPackageName())) ){
                        resultPackageInfoList.add(info);
                    }else if((info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0  && !info.applicationInfo.packageName.equals(context.getPackageName())){
                        //更新过的系统app
                        resultPackageInfoList.add(info);
                    }
                }
                break;
            case GET_SDCARD_APP:
                for(PackageInfo info : allPackageList){
                    // FLAG_EXTERNAL_STORAGE marks apps installed on external storage.
                    if((info.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0){
                        resultPackageInfoList.add(info);
                    }
                }
                break;
        }
        return getAppInfoByPackageInfo(resultPackageInfoList);
    }

    /**
     * Static variant that needs no instance: keeps only packages without FLAG_SYSTEM, so updated
     * system apps are left out here, unlike GET_THIRD_APP. It also keeps only packages whose icon
     * loads non-null, and each bean gets package name, label plus ".apk" and icon bytes, but no
     * path or size. Any exception ends the scan and returns the beans built so far.
     */
    public static List<AppInfoBean> getLocalInstallAppList(PackageManager pm) {
        List<AppInfoBean> myAppInfos = new ArrayList<AppInfoBean>();
        try {
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
            if (null != packageInfos) {
                for (int i = 0; i < packageInfos.size(); i++) {
                    /***排除掉系统自带的app***/
                    PackageInfo mPackageInfo = packageInfos.get(i);
                    if ((mPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        AppInfoBean myAppInfo = new AppInfoBean();
                        Drawable draw = mPackageInfo.applicationInfo.loadIcon(pm);
                        if(null != draw){
                            myAppInfo.setPackageName(mPackageInfo.packageName);
                            myAppInfo.setFileName(mPackageInfo.applicationInfo.loadLabel(pm).toString()+".apk");
                            myAppInfo.setIconByte(ImageUtils.bitmap2Bytes(ImageUtils.drawable2Bitmap(draw)));
                            myAppInfos.add(myAppInfo);
                        }
                    }
                }
            }else{
                LogUtils.e("AppinfoUtils","===============获取应用包为空:packageInfos");
            }

        } catch (Exception e) {
            Log.e("AppinfoUtils","===============获取应用包信息失败");
        }
        return myAppInfos;
    }

    //获取未安装的app
    private List<AppInfoBean> getUnInstalledApkList(){
        // Scans only the direct children of the external storage root for names ending in ".apk";
        // subfolders are not searched, and the result stays null when the root has no entries or
        // can't be listed.
        List<AppInfoBean> mUnInstalledList  = null;

        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());//外部存储根目录
        if(null != file){
            File[] files = file.listFiles();//获得子目录
            if(null != files && files.length > 0){
                mUnInstalledList = new ArrayList<>();
                for(int i=0;i<files.length;i++){//遍历
                    if(files[i].getName().endsWith(".apk")){
                        AppInfoBean app = new AppInfoBean();
                        String apkPath = files[i].getPath();
                        // Null when the archive can't be parsed; the package name then stays
                        // empty, apkIsInstalled returns false for it, and the file is listed.
                        PackageInfo info = getPackageInfo(apkPath);

                        app.setAppPath(apkPath);
                        // getFileSize gives the byte count and getFormatSize renders it, e.g.
                        // 2621440 becomes "2.50MB".
                        long fileSize = getFileSize(apkPath);
                        String length = getFormatSize(fileSize);
                        app.setSize(fileSize);
                        app.setApkSize(length);
                        String packageName = "";
                        if (info != null){
                            packageName = info.packageName;
                        }
                        // getApkIcon returns null for an unreadable archive or when loading runs
                        // out of memory, and that null is passed on to the image helpers as is.
                        app.setIconByte(ImageUtils.bitmap2Bytes(ImageUtils.drawable2Bitmap(getApkIcon(apkPath))));
                        app.setPackageName(packageName);
                        app.setFileName(files[i].getName());

                        boolean installed = apkIsInstalled(packageName);
                        // Archives whose package is installed are left out, except one whose
                        // package name equals the fixed name in this check, which is always
                        // listed.
                        if(!installed || app.getPackageName().equals("com.brivitor.global")){
                            mUnInstalledList.add(app);
                        }
                    }
                }
            }
        }
        return mUnInstalledList;
    }
    /**
     * 获取APK包信息
     * @param apkPath
     * @return
     */
    public PackageInfo getPackageInfo(String apkPath){
        // Parses the archive at apkPath without installing it; returns null when it can't be
        // parsed or the call throws.
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES
                    | PackageManager.GET_SERVICES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;//返回apk相关信息
    }

    public boolean apkIsInstalled(String pgname){
        boolean installed =false;
        // Null or empty names count as not installed without a lookup; NameNotFoundException
        // leaves packageInfo null, which also means not installed.
        if(null != pgname && !pgname.equals("")){
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(pgname, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            if(packageInfo ==null){
                installed = false;
            }else{
                installed =true;
            }
        }
        return installed;
    }
    /**
     * 传入Intent参数来获取符合该参数的应用信息
     * @param intent
     * @return
     */
    public List<AppInfoBean> getAppInfoByIntent(Intent intent){
        // Resolves the activities matching intent and sorts them by display label with the
        // framework comparator before conversion.
        List<ResolveInfo> resolveInfoList = pManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        Collections.sort(resolveInfoList,new ResolveInfo.DisplayNameComparator(pManager));
        return getAppInfobyResolveInfo(resolveInfoList);
    }

    /**
     * 获得应用的图标
     * @param packageName
     * @return
     * @throws PackageManager.NameNotFoundException
     */
    public Drawable getAppIcon(String packageName) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException for a package that isn't installed, as do the lookups
        // below.
        return pManager.getApplicationIcon(packageName);
    }

    /**
     * 获取应用的名称
     * @param packageName
     * @return
     * @throws PackageManager.NameNotFoundException
     */
    public String getAppName(String packageName) throws PackageManager.NameNotFoundException{
        ApplicationInfo applicationInfo = pManager.getApplicationInfo(packageName, 0);
        return pManager.getApplicationLabel(applicationInfo).toString();
    }

    /**
     * 获取应用的版本号
     * @param packageName
     * @return
     * @throws PackageManager.NameNotFoundException
     */
    public String getAppVersion(String packageName) throws PackageManager.NameNotFoundException{
        PackageInfo packageInfo = pManager.getPackageInfo(packageName, 0);
        return packageInfo.versionName;
    }

    /**
     * 获取应用的权限
     * @param packageName
     * @return
     * @throws PackageManager.NameNotFoundException
     */
    public String[] getAppPermission(String packageName) throws PackageManager.NameNotFoundException{
        // requestedPermissions may be null when the app requests no permissions.
        PackageInfo packageInfo = pManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        return packageInfo.requestedPermissions;
    }

    /**
     * 获取应用的签名值
     * @param packageName
     * @return
     * @throws PackageManager.NameNotFoundException
     */
    public String getAppSignature(String packageName) throws PackageManager.NameNotFoundException{
        PackageInfo packageInfo = pManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        // Uses only the first signature returned with GET_SIGNATURES, as a hex character string.
        return packageInfo.signatures[0].toCharsString();
    }



    /**
     * 根据PackageInfo得到AppInfo
     * @param packageInfoList
     * @return
     */
    private List<AppInfoBean> getAppInfoByPackageInfo(List<PackageInfo> packageInfoList) {
        // Each bean gets the label plus ".apk" as file name, icon bytes, the installed APK path,
        // its size and a progress of 0.
        List<AppInfoBean> appInfoList = new ArrayList<>();
        String packageName;
        String appName;
        Drawable icon;
        String versionName;
        String[] requestedPermissions;
        String firstactivity;
        String appSourcePath;
        String apkSize;
        long fileSize = 0;
        for(PackageInfo info : packageInfoList){
            packageName = info.applicationInfo.packageName;
            appName = pManager.getApplicationLabel(info.applicationInfo).toString();
            icon = pManager.getApplicationIcon(info.applicationInfo);
            versionName = info.versionName;
            requestedPermissions = info.requestedPermissions;
            appSourcePath = info.applicationInfo.sourceDir;
            // sourceDir is the installed APK path, so the size is that file's length, or -1 if it
            // is missing.
            fileSize = getFileSize(appSourcePath);
            apkSize = getFormatSize(fileSize);
            firstactivity = getLaunchActivityName(packageName);

            AppInfoBean APPInfo = new AppInfoBean();
            APPInfo.setPackageName(packageName);
            APPInfo.setFileName(appName+".apk");
            APPInfo.setIconByte(ImageUtils.bitmap2Bytes(ImageUtils.drawable2Bitmap(icon)));
            APPInfo.setAppPath(appSourcePath);
            APPInfo.setSize(fileSize);
            APPInfo.setApkSize(apkSize);
            APPInfo.setCurrentProgress(0);
            appInfoList.add(APPInfo);
        }

        // Not-installed APKs from the storage root are appended after the installed apps and then
        // sorted together with them.
        if(getUnInstalledApkList() != null){
            for(int i=0;i<getUnInstalledApkList().size();i++){
                appInfoList.add(getUnInstalledApkList().get(i));
            }
        }
        // Sorting is skipped for zero or one entry.
        if(appInfoList != null && appInfoList.size() >1){
            Collections.sort(appInfoList,new ComparatorValues());
        }

        return appInfoList;
    }

    /**
     * Same conversion for activity matches, filling only package name, label plus ".apk" and icon
     * bytes; a package with several matching activities yields several beans.
     */
    private List<AppInfoBean> getAppInfobyResolveInfo(List<ResolveInfo> resolveInfos){
        List<AppInfoBean> appInfoList = new ArrayList<>();
        String packageName;
        String appName;
        Drawable icon;
        String firstactivity;
        for(ResolveInfo info : resolveInfos){
            packageName = info.activityInfo.packageName;
            appName = info.loadLabel(pManager).toString();
            icon = info.loadIcon(pManager);
            firstactivity = getLaunchActivityName(packageName);
            AppInfoBean appInfo = new AppInfoBean();
            appInfo.setPackageName(packageName);
            appInfo.setFileName(appName+".apk");
            appInfo.setIconByte(ImageUtils.bitmap2Bytes(ImageUtils.drawable2Bitmap(icon)));
            appInfoList.add(appInfo);
        }
        return appInfoList;
    }

    /**
     * 透过包名找到这个包的启动Activity
     * @param packageName
     * @return
     */
    private String getLaunchActivityName(String packageName){
        // Returns the class name of the first activity answering ACTION_MAIN in the package, or an
        // empty string when none does; no launcher category is required.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(packageName);
        List<ResolveInfo> resolveInfoList = pManager.queryIntentActivities(intent, 0);
        if(resolveInfoList != null && resolveInfoList.size() >=1){
            ResolveInfo info = resolveInfoList.get(0);
            return info.activityInfo.name;
        }else{
            return "";
        }
    }

    public Drawable getApkIcon(String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if(info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Pointing both source paths at the archive lets loadIcon read resources from the
            // uninstalled file.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            try {
                return appInfo.loadIcon(pm);
            }catch (OutOfMemoryError e){
                Log.e("ApkIconLoader", e.toString());
            }
        }
        return null;
    }

    /**
     * Orders beans by the first character of the trimmed file name only. Names starting with a
     * character isChinese accepts come after all others, two such names compare by the lowercased
     * first letter of their pinyin, and other pairs compare by the lowercased first character.
     * Equal first letters give 0, so those entries keep their order in the stable
     * Collections.sort. Example: "Zoom.apk" against "alarm.apk" compares 'z' with 'a' and returns
     * 1.
     */
    private class ComparatorValues implements Comparator<AppInfoBean> {

        @Override
        public int compare(AppInfoBean mContactsInfo, AppInfoBean mContactsInfo1) {
            //按文件名的首字母排序
            String a = mContactsInfo.getFileName().trim();
            String b = mContactsInfo1.getFileName().trim();
            char aa = a.charAt(0);
            char bb = b.charAt(0);
            if(isChinese(aa) && isChinese(bb)){//中文
                String cha = HanziToPinYin.getPingYin(a);
                String chb = HanziToPinYin.getPingYin(b);
                char chara = cha.toLowerCase(Locale.CHINA).charAt(0);
                char charb = chb.toLowerCase(Locale.CHINA).charAt(0);
                if (chara <= charb){

                    if(chara < charb){
                        return -1;
                    }else {
                        return 0;
                    }
                }else {
                    return 1;
                }

            }else {
                if(isChinese(aa) && !isChinese(bb)){//中文排在英文之后
                    return 1;
                }else {
                    if(!isChinese(aa) && isChinese(bb)){//英文排在中文之前

                        return -1;
                    }else {//英文

                        String sa = mContactsInfo.getFileName().trim();
                        String sb = mContactsInfo1.getFileName().trim();
                        char chaa = sa.toLowerCase(Locale.CHINA).charAt(0);
                        char chba = sb.toLowerCase(Locale.CHINA).charAt(0);
                        if (chaa <= chba){
                            if(chaa < chba){
                                return -1;
                            }else {
                                return 0;
                            }
                        }else {
                            return 1;
                        }
                    }

                }
            }
        }


    }

    /**
     * Compares resolved activities by label with the default-locale Collator, falling back to the
     * activity class name when a label is null.
     */
    private static class DisplayNameComparator implements Comparator<ResolveInfo> {
        private final Collator sCollator = Collator.getInstance();
        private PackageManager mPM;

        public DisplayNameComparator(PackageManager pm) {
            mPM = pm;
        }

        @Override
        public final int compare(ResolveInfo a, ResolveInfo b) {
            CharSequence sa = a.loadLabel(mPM);
            if (sa == null) sa = a.activityInfo.name;
            CharSequence sb = b.loadLabel(mPM);
            if (sb == null) sb = b.activityInfo.name;
            return sCollator.compare(sa.toString(), sb.toString());
        }
    }



    //判断是否是中文
    private boolean isChinese(char c) {
        // 0x4E00 to 0x9FA5 is the main CJK Unified Ideographs range; characters in other CJK
        // blocks count as non-Chinese.
        if (c >= 0x4E00 &&  c <= 0x9FA5)// 根据字符编码判断
            return true;
        return false;
    }

    /**
     * 格式化文件大小
     *
     * @param size 字节数
     * @return 带单位的大小
     */
    public String getFormatSize(double size) {
        // Divides by 1024 per step and stops at the first unit where the value is under 1024 of
        // that unit. For example, 500 gives "500.0B" because the double is concatenated as is, and
        // 1536 gives "1.50KB", rounded half up to two places.
        String str = null;
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            str = size + "B";
            return str;

        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Going through Double.toString makes the BigDecimal hold the short decimal form, e.g.
            // 1.5, rather than the exact binary expansion of the double.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            str = result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                    + "KB";
            return str;
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            str = result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                    + "MB";
            return str;
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            str = result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                    + "GB";
            return str;
        }
        // TB is the largest unit, so larger sizes stay in TB.
        BigDecimal result4 = new BigDecimal(teraBytes);
        str = result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
        return str;
    }


    //获取文件大小
    private long getFileSize(String filePath){

        // Returns -1 for a missing path or a directory; getFormatSize then shows "-1.0B".
        File file = new File(filePath);
        if(file.exists() && file.isFile()){

            return file.length();

        }
        return -1;
    }

    /**
     *
     * 开启异步任务检查是否上传
     *
     */
    public void startAsyncTask( final Context context){

        // doInBackground waits one second and then rebuilds the saved app list; an interrupt
        // during the wait skips the save but still returns true.
        new CommonTask<String>(){
            @Override
            public Boolean doInBackground(){
                try {
                    Thread.sleep(1000);
                    saveThirdPartyApps(context);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }.startTask();
    }

    /**
     *
     * 取出第三方app信息保存到本地数据库
     *
     */
    private void saveThirdPartyApps(Context context) {

        // The PNG folder under the storage root is deleted first; a failure there is only printed
        // and the rest still runs.
        String pngDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/BriviTorOversea/PNG/";
        try {
            FileUtils.deleteDir(pngDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reuses getInstalledApps, which also sets the context field and adds the not-installed
        // APKs from the storage root.
        List<AppInfoBean> appInfos = getInstalledApps(AppInfoUtil.GET_THIRD_APP, context);

        // The table is emptied before inserting, so it ends empty when the list is null.
        DbHelper.getInstance().getAppInfoBeanDao().deleteAll();
        if(appInfos != null){
            for (AppInfoBean bean:appInfos
                 ) {
                if(bean != null){
                    try{
                        // A failed insert is logged for that bean, and the loop goes on with the
                        // next one.
                        DbHelper.getInstance().getAppInfoBeanDao().insert(bean);
                    }catch (Exception e){
                        LogUtils.i("app_list","插入数据库失败:"+bean.getFileName() +"   "+"error:"+e.toString());
                    }
                }

            }
        }
        LogUtils.i("app_list","全部的app:"+DbHelper.getInstance().getAppInfoBeanDao().loadAll().size());

    }

}
