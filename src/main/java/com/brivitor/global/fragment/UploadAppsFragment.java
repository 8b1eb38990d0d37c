/*
 * Lists the apps stored in the local AppInfoBean table, sorted by name, and uploads one of them at
 * a time to the device named by UploadActivity.padCode through UploadAppManager. The UploadBean
 * table doubles as the in-progress record: addUpload inserts a row, onProgress saves its offset
 * and percentage, and success or failure deletes every row, which lets setUploadlingAdapter resume
 * a pending upload when the fragment is rebuilt. The fragment sets itself as the manager's static
 * listener before each upload, then clears it and stops the manager in onDestroy. initData relies
 * on init having run first, because both lists use views found there.
 */
package com.brivitor.global.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.brivitor.global.R;
import com.brivitor.global.activity.UploadActivity;
import com.brivitor.global.adapter.UploadApkAdapter;
import com.brivitor.global.adapter.UploadingAdapter;
import com.brivitor.global.loading.AVLoadingIndicatorView;
import com.brivitor.global.manager.UploadAppManager;
import com.brivitor.global.upload.CommonTask;
import com.brivitor.global.utils.HanziToPinYin;
import com.brivitor.global.utils.LogUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import brivitor.netlibrary.base.BaseFragment;
import brivitor.netlibrary.base.WrapContentLinearLayoutManager;
import brivitor.netlibrary.db.AppInfoBean;
import brivitor.netlibrary.db.DbHelper;
import brivitor.netlibrary.db.UploadBean;

/**
 * 已经上传APP
 */

public class UploadAppsFragment extends BaseFragment implements UploadAppManager.ResponseListener {

    private RecyclerView    rv_upload_apk;
    private RelativeLayout  rl_loading;
    private RelativeLayout  rl_loaded_already;
    private UploadApkAdapter       apkAdapter;
    private List<AppInfoBean> appInfos;
    private CommonTask<String> task;
    /**
     * Only needs to be unique among the messages this handler receives.
     */
    private static final int        GET_APKBEAN_OK  = 2009;
    private AVLoadingIndicatorView  icon_view;
    private RelativeLayout          ll_uploading;

    private RecyclerView    rv_uploading;
    private List<UploadBean> uploadList;
    private UploadingAdapter mUploadingAdapter;
    private List<UploadBean> mUploadingBeans;
    /**
     * Uses the looper of the thread that creates the fragment; onDestroy drops pending messages
     * and nulls it, so getPackage posts nothing after that.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_APKBEAN_OK:
                    // An empty table shows rl_loaded_already instead of filling the list; both
                    // branches hide the loader.
                    if(appInfos == null || appInfos.size() ==0){
                        rl_loaded_already.setVisibility(View.VISIBLE);
                        setLoadingVisible(false);
                    } else {
                        setAPKAdapter(appInfos);
                        setLoadingVisible(false);
                    }
                    break;
            }
        }
    };

    private LinearLayoutManager mUploadingLayoutManager;

    @Override
    protected int setView() {
        return R.layout.fragment_upload_apps_n;
    }

    @Override
    protected void init(View view) {
        rv_upload_apk   = (RecyclerView) view.findViewById(R.id.rv_upload_apk);
        icon_view       = (AVLoadingIndicatorView) view.findViewById(R.id.avv_icon_view);
        ll_uploading    = (RelativeLayout) view.findViewById(R.id.ll_uploading);
        rl_loading      = (RelativeLayout) view.findViewById(R.id.rl_loading);
        rl_loaded_already=(RelativeLayout) view.findViewById(R.id.rl_loaded_already);


        rv_uploading    = (RecyclerView) view.findViewById(R.id.rv_uploading);

        // The loader stays visible until the GET_APKBEAN_OK message is handled.
        setLoadingVisible(true);
        if (rv_upload_apk != null) {
            rv_upload_apk.setLayoutManager(new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            rv_upload_apk.setItemAnimator(new DefaultItemAnimator());
            // This replaces the WrapContentLinearLayoutManager set two lines up, so the plain
            // LinearLayoutManager is the one in effect.
            rv_upload_apk.setLayoutManager(new LinearLayoutManager(mContext));
        }

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        //初始化正在上传界面数据
        setUploadlingAdapter();
        // The uploading list, and any resumed upload, are set up before the app list is read and
        // sorted.
        getPackage();
    }

    public void getPackage() {
            appInfos = DbHelper.getInstance().getAppInfoBeanDao().loadAll();
        // Sorts in place with ComparatorValues; every file name must be non-empty after trimming,
        // or charAt(0) throws.
        Collections.sort(appInfos, new ComparatorValues());

        if (handler!= null){
            handler.sendEmptyMessage(GET_APKBEAN_OK);
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void setLoadingVisible(boolean show) {
        if (show) {
            rl_loading.setVisibility(View.VISIBLE);
            icon_view.show();
        } else {
            rl_loading.setVisibility(View.GONE);
            icon_view.hide();
        }
    }
    private void setAPKAdapter(final List<AppInfoBean> list) {
        // The adapter is built on the first call with that list; later calls keep it and only call
        // notifyDataSetChanged.
        if (apkAdapter == null) {
            apkAdapter = new UploadApkAdapter(mContext, list);
            rv_upload_apk.setAdapter(apkAdapter);
        } else {
            apkAdapter.notifyDataSetChanged();
        }
        if (apkAdapter != null) {
            // Replaced on each call so the click uses the latest list for the position lookup. It
            // reloads the UploadBean table on every click and starts an upload only when the table
            // is empty, which keeps uploads to one at a time, also across restarts.
            apkAdapter.setUploadListener(new UploadApkAdapter.UploadListener() {//ApkAdapter中的upload监听
                @Override
                public void upload(View view, int posotion) {
                    //因为支持断点续传，所以需要记录正在上传的app
                    uploadList = DbHelper.getInstance().getUploadBeanDao().loadAll();
                    //判断正在上传的app个数是否超过一个
                    if (uploadList != null && uploadList.size()>= 1) {
                        //超过一个不允许再上传app
                        showShortToast(mContext.getResources().getString(R.string.upload_more));

                    } else {
                        //一个也没有，显示正在上传
                        ll_uploading.setVisibility(View.VISIBLE);
                        //上传APP
                        addUpload(list.get(posotion));
                    }
                }
            });
        }
    }

    public void setUploadlingAdapter() {
        // Resume path: the table is read fresh, and only its first row is considered.
        mUploadingBeans = DbHelper.getInstance().getUploadBeanDao().loadAll();
        mUploadingAdapter = new UploadingAdapter(getContext(), mUploadingBeans);
        LogUtils.i("upFile","正在上传的APK:"+mUploadingBeans.toString());
        mUploadingLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rv_uploading.setLayoutManager(mUploadingLayoutManager);
        rv_uploading.setAdapter(mUploadingAdapter);
        mUploadingAdapter.notifyDataSetChanged();
        // The first row is resumed only when it is an APK upload (isFileOrApk 1), targets the
        // current padCode and belongs to the userId in spCache; in every other case the panel is
        // hidden. For example, a row left for a different padCode stays in the table and is not
        // uploaded.
        if (mUploadingBeans.size() > 0) {
            String userId = spCache.get("userId", "");
            UploadBean item = mUploadingBeans.get(0);
            if(item.getIsFileOrApk() == 1){

                if (item.getPadCode().equals(UploadActivity.padCode)) {
                    if (userId.equals(item.getUserId())){

                        // Starts directly on this thread, without the CommonTask delay of a new
                        // upload, passing the saved bean with the start offset and progress that
                        // onProgress stored.
                        upload(item);
                    }else {
                        ll_uploading.setVisibility(View.GONE);
                    }
                } else {
                    ll_uploading.setVisibility(View.GONE);
                }
            }else{
                ll_uploading.setVisibility(View.GONE);
            }
        }else {
            ll_uploading.setVisibility(View.GONE);
        }

    }

    /**
     * 点击上传APK
     * @param bean
     */
    //bean上传的APP  得到一个上传的uploadBean
    private void addUpload(AppInfoBean bean) {
        Log.i("upFIle","md5 :" + bean.getMd5() + "   sha:"+bean.getSha());
        // Copies every field of the AppInfoBean, then stamps the bean as an APK upload (1) with
        // the current padCode and spCache userId, the same three values setUploadlingAdapter
        // checks before resuming.
        UploadBean u_bean = new UploadBean();
        u_bean.setIconByte(bean.getIconByte());
        u_bean.setTotalSize(bean.getTotalSize());
        u_bean.setFileName(bean.getFileName());//APK名称
        u_bean.setCurrentProgress(bean.getCurrentProgress());
        u_bean.setAutoInstall(bean.getAutoInstall());
        u_bean.setAppPath(bean.getAppPath());
        u_bean.setApkSize(bean.getApkSize());
        u_bean.setFileData(bean.getFileData());
        u_bean.setFinish(bean.getFinish());
        u_bean.setGrossSize(bean.getGrossSize());
        u_bean.setIsUpload(bean.getIsUpload());
        u_bean.setIsUploadFinish(bean.getIsUploadFinish());
        u_bean.setMd5(bean.getMd5());
        u_bean.setSha(bean.getSha());
        u_bean.setPackageName(bean.getPackageName());
        u_bean.setSize(bean.getSize());
        u_bean.setStart(bean.getStart());
        u_bean.setIsFileOrApk(1);
        u_bean.setPadCode(UploadActivity.padCode);
        u_bean.setUserId(spCache.get("userId", ""));

        // uploadList is the list loaded in the click listener, so addUpload must only be reached
        // from there; it was empty, so it now holds just this bean.
        uploadList.add(u_bean);//u_bean上传的APP
        //往正在上传表中新增记录
        DbHelper.getInstance().getUploadBeanDao().insert(u_bean);

        //添加数据到正在上传列表 上传列表
        mUploadingAdapter.addData(uploadList);
        //加入上传队列，进行上传
        doBackUpload(u_bean);//启动断点上传线程
    }

    private void doBackUpload(final UploadBean mUploadBean) {
        // Runs the upload in CommonTask after a 100 ms sleep; an interrupt during the sleep skips
        // the upload, yet the task still returns true.
        task = new CommonTask<String>() {
            @Override
            public Boolean doInBackground() {
                Log.i("upFile","Task正在执行上传2");
                try {
                    Thread.sleep(100);
                    upload(mUploadBean);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return true;
            }
        };
        task.startTask();
    }

    private void upload(UploadBean bean) {
        // The listener is static on UploadAppManager, so it is set again before every start and
        // cleared in onDestroy.
        UploadAppManager.setHandlerListener(this);
        UploadAppManager.getInstance(mContext).startUploadFile(UploadActivity.padCode, bean);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != handler) {
            // Dropping pending messages keeps handleMessage from touching views after destruction.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (uploadList != null) {
            uploadList.clear();
        }
        if (null!= task ){
            task.stopTask();

        }
        // Also after a resumed upload, which starts no task.
        UploadAppManager.setHandlerListener(null);

        // stop runs after the listener has been cleared.
        UploadAppManager.getInstance(getContext()).stop();
    }

    /**
     * 上传成功刷新列表
     */
    private void refreshUpdateHistory() {
        // Finds the page at position 2 by the android:switcher:<pager id>:<position> tag format
        // that FragmentPagerAdapter uses, and refreshes it only when it exists and has a view.
        UploadHistoryFragment fragment = (UploadHistoryFragment) getFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + 2);
        if (fragment != null && fragment.getView() != null) {
            fragment.getData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 对所有APP进行排序
     */
    public class ComparatorValues implements Comparator<AppInfoBean> {
        @Override
        public int compare(AppInfoBean t1, AppInfoBean t2) {
            int flage;
            // Orders by first character only: names starting with a CJK ideograph (U+4E00 to
            // U+9FA5) go after all others, two such names compare by the first letter of their
            // pinyin, and other names by their first character lowercased. For example "Maps"
            // against "地图" returns -1, so Maps comes first; names with the same first letter
            // compare equal and keep their order, since Collections.sort is stable.
            String appName1 = t1.getFileName().trim();
            String appName2 = t2.getFileName().trim();
            char c1 = appName1.charAt(0);
            char c2 = appName2.charAt(0);
            if (isChinese(c1) && isChinese(c2)) {
                String t1_py = HanziToPinYin.getPingYin(appName1).toLowerCase(Locale.CHINA);
                String t2_py = HanziToPinYin.getPingYin(appName2).toLowerCase(Locale.CHINA);
                char c1_py = t1_py.charAt(0);
                char c2_py = t2_py.charAt(0);
                flage = (c1_py > c2_py ? 1 : (c1_py == c2_py ? 0 : -1));
            } else if (isChinese(c1) && !isChinese(c2)) {
                flage = 1;
            } else if (!isChinese(c1) && isChinese(c2)) {
                flage = -1;
            } else {
                char c = t1.getFileName().trim().toLowerCase(Locale.CHINA).charAt(0);
                char c_other = t2.getFileName().trim().toLowerCase(Locale.CHINA).charAt(0);
                flage = (c > c_other ? 1 : (c == c_other ? 0 : -1));
            }
            return flage;
        }
    }

    private boolean isChinese(char c) {
        return c >= 0x4E00 && c <= 0x9FA5;// 根据字符编码判断
    }

    @Override
    public void onSuccess(UploadBean bean) {
        showShortToast(getResources().getString(R.string.upload_sucessed));
        // The whole table is cleared, not just this bean, so the next click passes the
        // one-at-a-time check.
        DbHelper.getInstance().getUploadBeanDao().deleteAll();
        ll_uploading.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(String msg, UploadBean bean) {
        ll_uploading.setVisibility(View.GONE);
        // The reason (e.g. the monthly limit) when there is one.
        showShortToast(TextUtils.isEmpty(msg) ? getResources().getString(R.string.upload_fail) : msg);
        // As on success, the table is emptied so nothing is resumed, and the bean is then removed
        // from the uploading list.
        DbHelper.getInstance().getUploadBeanDao().deleteAll();
        if (mUploadingAdapter != null ){

            mUploadingAdapter.delete(bean);
        }

    }

    @Override
    public void onProgress(UploadBean bean, long current, long total) {
        // Looked up before the branch; a bean not in the adapter gives position 0.
        int i = getUploadingPosition(bean);
        // current == total counts as completion, 0 of 0 included; the percentage ends at 100
        // either way and the whole table is emptied.
        if(current == total){
            if (current != 0 && total != 0 && current == total) {
                bean.setCurrentProgress(100);
            }
            // View updates are skipped when the activity is gone or finishing, but the table is
            // still cleared below so no finished row is resumed later.
            if (getActivity() != null && !getActivity().isFinishing()) {
                mUploadingAdapter.delete(i);
                refreshUpdateHistory();
                showShortToast(getResources().getString(R.string.upload_sucessed));
                if(mUploadingAdapter.getItemCount() == 0){

                    ll_uploading.setVisibility(View.GONE);
                }
            }
            bean.setCurrentProgress(100);
            DbHelper.getInstance().getUploadBeanDao().deleteAll();
        }else{
            // Integer percentage: 2500 of 10000 bytes gives 25. Offset and percentage are saved to
            // the table before the list is rebuilt from it, so a restart resumes from this point.
            int curr = (int)(current * 100 / total);
            bean.setStart(current);
            bean.setCurrentProgress(curr);
            DbHelper.getInstance().getUploadBeanDao().update(bean);
            if (mUploadingAdapter != null  ) {
                mUploadingAdapter.onDataChange(i, curr);
                //用数据库中的记录刷新列表

                mUploadingAdapter.deleteALL();
                // Rebuilds the adapter's list from the table, which now holds the bean with its
                // new progress.
                mUploadingAdapter.addData(DbHelper.getInstance().getUploadBeanDao().loadAll());
            }

        }
    }

    private int getUploadingPosition(UploadBean bean) {
        for (int i = 0; i < mUploadingAdapter.getItemCount(); i++){
            UploadBean item = mUploadingAdapter.getData(i);
            if (bean.getId() == item.getId()){
                return i;
            }
        }
        // Returns 0 when no row matches, so callers then act on the first row.
        return 0;
    }
}
