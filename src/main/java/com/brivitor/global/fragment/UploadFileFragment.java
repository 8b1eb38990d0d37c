/*
 * Lists the files of external storage and lets the user upload one of them to the pad in
 * UploadActivity.padCode, one upload at a time. The first listing runs on a CommonTask after a 500
 * ms pause. The handler then builds the FileAdapter on the thread that created the fragment.
 * Folder navigation keeps path pieces on nowPathStack, and back presses pop them. The upload table
 * behind DbHelper acts as the single-upload lock: a row is inserted when an upload starts,
 * setUploadlingAdapter resumes a stored row, and deleteAll clears the table when UploadAppManager
 * reports success, failure or full progress through the listener methods.
 */
package com.brivitor.global.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitor.global.R;
import com.brivitor.global.activity.UploadActivity;
import com.brivitor.global.adapter.FileAdapter;
import com.brivitor.global.adapter.UploadingAdapter;
import com.brivitor.global.loading.AVLoadingIndicatorView;
import com.brivitor.global.manager.UploadAppManager;
import com.brivitor.global.upload.CommonTask;
import com.brivitor.global.upload.FileSortFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import brivitor.netlibrary.cache.SpCache;
import brivitor.netlibrary.db.DbHelper;
import brivitor.netlibrary.db.UploadBean;

/**
 * Browses external storage and uploads one file at a time to the pad in UploadActivity.padCode.
 * The uploads in progress are kept in the database table behind DbHelper getUploadBeanDao(), and
 * UploadAppManager reports progress back here.
 */
public class UploadFileFragment extends BackHandledFragment implements UploadAppManager.ResponseListener {
    /**
     * getData sends this once the root listing is sorted; only this value makes the handler build
     * the adapter and hide the loading view.
     */
    private static final int GET_DATA_SUCCESS = 2022;
    private ListView lv_file;
    private String rootpath = Environment.getExternalStorageDirectory().toString();
    private FileAdapter fileAdapter;
    private File[] files;
    private TextView tv_file_path;
    /**
     * Path pieces from the root down: rootpath first, then one "/name" per opened folder;
     * getPathString joins them into the path that is shown.
     */
    private Stack<String> nowPathStack;
    /**
     * The current folder's sorted entries. FileAdapter and the click and upload listeners index
     * this list by position, and showChangge refills this same list.
     */
    private ArrayList<File> data = new ArrayList<File>();
    private RelativeLayout ll_uploading, rl_loading;
    /**
     * Rows of the upload table as loaded when the user taps upload; addUpload appends the new bean
     * to this list.
     */
    private List<UploadBean> uploadList;
    private RecyclerView rv_uploading;
    private LinearLayoutManager mUploadingLayoutManager;
    private UploadingAdapter mUploadingAdapter;
    private CommonTask<String> task;
    private List<UploadBean> mUploadingBeans;
    private AVLoadingIndicatorView icon_view;
    private SpCache spCache;
    /**
     * Carries GET_DATA_SUCCESS from the background listing to the thread that created the
     * fragment, where views may be touched. onDestroy clears and nulls it so that a late listing
     * does nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GET_DATA_SUCCESS) {
                setFileAdapter();
                rl_loading.setVisibility(View.GONE);
                icon_view.hide();
            }
        }
    };

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_management, null);
        lv_file = (ListView) view.findViewById(R.id.lv_file);
        tv_file_path = (TextView) view.findViewById(R.id.tv_file_path);
        ll_uploading = (RelativeLayout) view.findViewById(R.id.ll_uploading);
        icon_view = (AVLoadingIndicatorView) view.findViewById(R.id.icon_view);
        rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading);
        rv_uploading = (RecyclerView) view.findViewById(R.id.rv_uploading);
        // The loading overlay stays up until the handler receives GET_DATA_SUCCESS.
        rl_loading.setVisibility(View.VISIBLE);
        icon_view.smoothToShow();
        tv_file_path.setText(rootpath);
        spCache = new SpCache(activity);
        nowPathStack = new Stack<String>();
        // The listing runs on a CommonTask, so setUploadlingAdapter runs without waiting for it.
        taskStart();
        setUploadlingAdapter();
        return view;
    }

    private void taskStart() {
        task = new CommonTask<String>() {
            @Override
            public Boolean doInBackground() {
                try {
                    Thread.sleep(500);
                    getData();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return true;
            }
        };
        task.startTask();

    }

    /**
     * Reads the root folder into data and pushes rootpath as the stack's first piece. A null
     * listFiles result leaves data empty, and the folder-then-name sort still runs on it.
     */
    private void getData() {
        files = Environment.getExternalStorageDirectory().listFiles();
        nowPathStack.push(rootpath);
        if (files != null) {
            for (File file : files) {
                data.add(file);
            }
        }
        Collections.sort(data, FileSortFactory.getWebFileQueryMethod(FileSortFactory.SORT_BY_FOLDER_AND_NAME));
        if (handler != null) {
            handler.sendEmptyMessage(GET_DATA_SUCCESS);
        }
    }

    /**
     * Runs on the handler's thread once data is filled. The upload callback reloads the upload
     * table and starts a new upload only when the table has no rows. A stored or running upload
     * therefore blocks another one and shows the upload_more message instead.
     */
    private void setFileAdapter() {
        fileAdapter = new FileAdapter(activity, data);
        lv_file.setAdapter(fileAdapter);
        lv_file.setOnItemClickListener(new FileItemClickListener());
        if (fileAdapter != null) {
            fileAdapter.setUploadListener(new FileAdapter.UploadListener() {
                @Override
                public void upload(View v, int pos) {
                    uploadList = DbHelper.getInstance().getUploadBeanDao().loadAll();
                    if (uploadList == null || uploadList.size() < 1) {
                        ll_uploading.setVisibility(View.VISIBLE);
                        addUpload(data.get(pos));
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.upload_more), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Set on the first back press that finds nothing to pop. It is never reset, so every later
     * back press returns false without popping.
     */
    private boolean hadIntercept;

    /**
     * Returns true while a folder below the root is open: the top piece is popped and the parent
     * folder is listed, e.g. [root, "/Download"] becomes [root] and the root is shown. When the
     * top is rootpath or the stack is empty, it returns false so the back press passes on.
     */
    @Override
    public boolean onBackPressed() {
        if (!hadIntercept) {
            if (!nowPathStack.empty() && nowPathStack.peek() != rootpath) {
                nowPathStack.pop();
                showChangge(getPathString());
                return true;
            }
            hadIntercept = true;
            return false;
        }
        return false;
    }

    /**
     * Clears the whole upload table, which frees the one-upload slot that setFileAdapter checks.
     */
    @Override
    public void onSuccess(UploadBean w_Bean) {
        Toast.makeText(activity, getResources().getString(R.string.upload_sucessed), Toast.LENGTH_SHORT).show();
        DbHelper.getInstance().getUploadBeanDao().deleteAll();
        ll_uploading.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(String errStr, UploadBean w_Bean) {
        ll_uploading.setVisibility(View.GONE);
        // The reason (e.g. the monthly limit) when there is one.
        Toast.makeText(activity, TextUtils.isEmpty(errStr) ? getResources().getString(R.string.upload_fail) : errStr,
                Toast.LENGTH_SHORT).show();
        // Deleting the rows lets the user start another upload; the bean is also removed from the
        // uploading list.
        DbHelper.getInstance().getUploadBeanDao().deleteAll();
        mUploadingAdapter.delete(w_Bean);
    }

    /**
     * Called by UploadAppManager with bytes sent and the total. When the two are equal, the upload
     * counts as done: its row leaves the list, the history page reloads and the table is emptied.
     * Otherwise the percentage is stored, e.g. 512 of 2048 bytes gives 512*100/2048 = 25, and the
     * list is rebuilt from the table. Both values being 0 also counts as done, but only equal
     * nonzero values set 100 before the UI update.
     */
    @Override
    public void onProgress(UploadBean w_Bean, long progress, long contentLength) {
        int pos = getUploadingPosition(w_Bean);
        if (progress == contentLength) {
            if (progress != 0 && contentLength != 0 && progress == contentLength) {
                w_Bean.setCurrentProgress(100);
            }
            // The UI step is skipped when the fragment has no live activity, but the table is
            // still cleared below, so the finished upload is not resumed.
            if (getActivity() != null && !getActivity().isFinishing()) {
                mUploadingAdapter.delete(pos);
                refreshUpdateHistory();
                Toast.makeText(activity, getResources().getString(R.string.upload_sucessed), Toast.LENGTH_SHORT).show();
                if (mUploadingAdapter.getItemCount() == 0) {
                    ll_uploading.setVisibility(View.GONE);
                }
            }
            w_Bean.setCurrentProgress(100);
            DbHelper.getInstance().getUploadBeanDao().deleteAll();
        } else {
            int pro = (int) (progress * 100 / contentLength);
            w_Bean.setStart(progress);
            w_Bean.setCurrentProgress(pro);
            // Saving start and progress lets setUploadlingAdapter show this bean where it stopped
            // and resume it.
            DbHelper.getInstance().getUploadBeanDao().update(w_Bean);
            if (mUploadingAdapter != null) {
                mUploadingAdapter.onDataChange(pos, pro);
                // The list is replaced by the table's rows rather than patched, so it mirrors the
                // stored progress.
                mUploadingAdapter.deleteALL();
                mUploadingAdapter.addData(DbHelper.getInstance().getUploadBeanDao().loadAll());
            }
        }
    }

    /**
     * Joins the stack from bottom to top without changing it: a copy is popped and each piece is
     * prepended, so [root, "/DCIM", "/Camera"] gives root + "/DCIM/Camera".
     */
    private String getPathString() {
        Stack<String> forStack = new Stack<>();
        forStack.addAll(nowPathStack);
        String pathString = "";
        while (forStack.size() != 0) {
            pathString = forStack.pop() + pathString;
        }
        return pathString;
    }

    /**
     * A tap on a file only logs its size; a tap on a folder pushes "/name" and lists that folder.
     */
    class FileItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            File file = data.get(position);
            if (file.isFile()) {
                Log.i("upFile", "文件大小:" + file.length());
                return;
            }
            nowPathStack.push("/" + file.getName());
            showChangge(getPathString());
        }
    }

    /**
     * Lists the folder at path into data, sorted folders first and then by name, and hands it to
     * the existing adapter. fileAdapter must already exist, so this runs only after the handler
     * has built it.
     */
    private void showChangge(String path) {
        tv_file_path.setText(path);
        files = new File(path).listFiles();
        data.clear();
        if (files != null) {
            for (File file : files) {
                data.add(file);
            }
        }
        Collections.sort(data, FileSortFactory.getWebFileQueryMethod(FileSortFactory.SORT_BY_FOLDER_AND_NAME));
        files = fileAdapter.setfiledata(data);
    }

    /**
     * Registers this fragment as the static listener before starting, so progress, success and
     * failure come back here.
     */
    private void upload(UploadBean uploadBean) {
        UploadAppManager.setHandlerListener(this);
        UploadAppManager.getInstance(activity).startUploadFile(UploadActivity.padCode, uploadBean);
    }

    /**
     * Builds the stored record: type 2 marks a file, and setUploadlingAdapter resumes only type 2.
     * The record also holds the pad, the user from SpCache and start offset 0. The row is inserted
     * before the upload begins, so the upload slot is taken at once.
     */
    private void addUpload(File file) {
        UploadBean w_Bean = new UploadBean();
        w_Bean.setTotalSize(file.length());
        w_Bean.setFileName(file.getName());
        w_Bean.setAppPath(file.getPath());
        w_Bean.setIsFileOrApk(2);
        w_Bean.setPadCode(UploadActivity.padCode);
        w_Bean.setUserId(spCache.get("userId", ""));
        w_Bean.setStart(0);
        uploadList.add(w_Bean);
        DbHelper.getInstance().getUploadBeanDao().insert(w_Bean);
        mUploadingAdapter.addData(uploadList);
        doBackUpload(w_Bean);
    }

    /**
     * Starts the upload on a new CommonTask after 500 ms. This task replaces the listing task in
     * the task field, so onDestroy stops only the latest one.
     */
    private void doBackUpload(UploadBean w_Bean) {
        task = new CommonTask<String>() {
            @Override
            public Boolean doInBackground() {
                Log.i("upFile", "Task正在执行上传2");
                try {
                    Thread.sleep(500);
                    upload(w_Bean);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return true;
            }
        };
        task.startTask();
    }

    /**
     * Shows the stored uploads and resumes the first row only when it is a file upload (type 2)
     * for the current pad and the current user. In every other case, including an empty table, the
     * uploading panel is hidden. A resumed upload starts directly, without a CommonTask.
     */
    public void setUploadlingAdapter() {
        mUploadingBeans = DbHelper.getInstance().getUploadBeanDao().loadAll();
        mUploadingAdapter = new UploadingAdapter(getContext(), mUploadingBeans);
        Log.i("upFile", "正在上传的APK:" + mUploadingBeans.toString());
        mUploadingLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rv_uploading.setLayoutManager(mUploadingLayoutManager);
        rv_uploading.setAdapter(mUploadingAdapter);
        mUploadingAdapter.notifyDataSetChanged();
        if (mUploadingBeans.size() > 0) {
            String thisId = spCache.get("userId", "");
            if (mUploadingBeans.get(0).getIsFileOrApk() == 2) {
                if (mUploadingBeans.get(0).getPadCode().equals(UploadActivity.padCode)) {
                    if (thisId.equals(mUploadingBeans.get(0).getUserId())) {
                        upload(mUploadingBeans.get(0));
                    } else {
                        ll_uploading.setVisibility(View.GONE);
                    }
                } else {
                    ll_uploading.setVisibility(View.GONE);
                }
            } else {
                ll_uploading.setVisibility(View.GONE);
            }
        } else {
            ll_uploading.setVisibility(View.GONE);
        }
    }

    /**
     * Called when an upload reaches full progress, so that the history page lists the new file.
     */
    private void refreshUpdateHistory() {
        // The history page lives in a ViewPager; look it up by the pager adapter's fragment tag
        UploadHistoryFragment historyFragment = (UploadHistoryFragment) (getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager
                        + ":" + 2));
        if (historyFragment != null) {
            // getData updates views through setListVisible, so it is called only once the history page has
            // a view.
            if (historyFragment.getView() != null) {
                historyFragment.getData();
            }
        }
    }

    /**
     * Removing queued messages keeps setFileAdapter from running on destroyed views. The listener
     * is cleared before stop, so the manager no longer calls back into this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (uploadList != null) {
            uploadList.clear();
        }
        // The upload listener is cleared and the manager stopped also after a resumed upload, which
        // starts no task.
        if (task != null) {
            task.stopTask();
        }
        UploadAppManager.setHandlerListener(null);
        UploadAppManager.getInstance(getContext()).stop();
    }

    /**
     * Matches rows by id; when no row matches, it falls back to position 0.
     */
    private int getUploadingPosition(UploadBean w_Bean) {
        for (int i = 0; i < mUploadingAdapter.getItemCount(); i++) {
            UploadBean item = mUploadingAdapter.getData(i);
            if (w_Bean.getId() == item.getId()) {
                return i;
            }
        }
        return 0;
    }
}
