/*
 * Runs the sign-in screen, which supports email and password, Google and Facebook login, and can
 * also check for app updates and pick a server region. The email flow is a small state machine
 * stored in btn_next's tag: "Continue" checks the email, "Log in" submits the typed password, and
 * "Login" resubmits credentials saved in SpCache. The presenter calls back into the LoginView
 * methods here. Each success path writes the session to SpCache, passes it to NewPlayer, opens
 * MainActivity and finishes. The userEmail and password fields are shared across these steps,
 * because getKeySuccess reads them rather than the request map.
 */
package com.brivitor.global.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.gc.new_brivitor.NewPlayer;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.brivitor.global.R;
import com.brivitor.global.BriviTor;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.app.base.BaseActivity;
import com.brivitor.global.bean.User;
import com.brivitor.global.loading.AVLoadingIndicatorView;
import com.brivitor.global.presenter.LoginPresenter;
import com.brivitor.global.presenter.LoginPresenterImp;
import com.brivitor.global.update.ApkInstallUtils;
import com.brivitor.global.update.CheckAppUpdate;
import com.brivitor.global.upload.AppInfoUtil;
import com.brivitor.global.utils.LogUtils;
import com.brivitor.global.utils.MD5Util;
import com.brivitor.global.utils.ScreenUtils;
import com.brivitor.global.utils.TripleDesUtil;
import com.brivitor.global.view.LoginView;
import com.brivitor.global.widget.FlikerProgressBar;
import com.vise.log.ViseLog;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import brivitor.netlibrary.StringHelper;
import brivitor.netlibrary.base.ActivityManagerUtils;
import brivitor.netlibrary.cache.SpCache;
import brivitor.netlibrary.carousel.view.DialogViewHolder;
import brivitor.netlibrary.carousel.view.MagnaDialog;
import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;
import brivitor.netlibrary.http.request.PostRequest;
import brivitor.netlibrary.widget.RippleView;

/**
 * Serves as the Facebook login callback, the Graph "me" request callback and the LoginView that
 * LoginPresenterImp reports results to, so most public methods here are entered asynchronously
 * from those sources.
 */
public class LoginActivity extends BaseActivity implements FacebookCallback<LoginResult>, GraphRequest.GraphJSONObjectCallback, LoginView {

    /**
     * Created in initData, so any click that reaches the presenter depends on initData having run
     * first.
     */
    private LoginPresenter loginPresenter;
    /**
     * Request code passed to launchActivityForResult when the email is unknown and the user is
     * sent to RegisterActivity.
     */
    public static final int REQUEST_CODE_REGISTER = 10000;
    /**
     * Holds the last tag read from btn_next, which is one of "Continue", "Log in" or "Login" and
     * selects the branch in processClick.
     */
    private String tagLogin = "Continue";
    private EditText username_m;
    private EditText password_m;
    private RippleView btn_next;
    private TextView forgetpassword_m;
    /**
     * Reused request map; each step replaces it with a fresh HashMap before sending, so no keys
     * carry over between the email check, key request and login.
     */
    private Map<String, String> map;
    /**
     * Kept in sync with the username box by its TextWatcher and read again in getKeySuccess and
     * checkEmailExistErrorCode, so it must hold the submitted email when those callbacks arrive.
     */
    private String userEmail;
    /**
     * Plain password used to build the login sign in getKeySuccess and saved after a successful
     * login; set by the password watcher or from saved values in the "Login" branch.
     */
    private String password;
    private TextView username_y;
    private TextView mUserNameSaveTv;
    private TextView tv_line;
    private TextView tv_line_p;
    /**
     * Set once the email check has been sent, so the next back press returns to the email step
     * instead of starting the exit sequence.
     */
    private boolean afterVerifyTag = false;
    private RelativeLayout loadingLayout;
    /**
     * Gates all back-key handling in onBackKeyDown; the shown code only ever sets it to true.
     */
    private boolean markTag = true;
    private RelativeLayout rl_facebook_button;
    private RelativeLayout rl_google_button;
    private LinearLayout ll_trems;
    private CallbackManager callbackManager;
    private TextView tv_terms;
    private TextView tv_policy;
    /**
     * Request code for the Google sign-in intent, matched in onActivityResult.
     */
    private static final int RC_SIGN_IN = 10001;
    private GoogleSignInClient googleSignInClient;
    /**
     * Facebook access token from the last successful login; loginByFacebook reads it after the
     * Graph request completes.
     */
    private AccessToken token;
    private TextView tv_reload;
    private FlikerProgressBar fProgressBar;
    private MagnaDialog updateMDialog;
    /**
     * Path of the downloaded update file, set in onComplete; installApk does nothing while it is
     * empty.
     */
    private String apkPath;
    private RippleView mChooseIdcTv;
    private AVLoadingIndicatorView indicatorView;
    private TextView load_tv;
    private ProgressBar mProgressbar;
    /**
     * Current value of the indeterminate-style progress loop, written by progressRunnable.
     */
    private int prolength = 0;
    /**
     * Drives progressRunnable; onDestroy clears and nulls it, which is why stopProgress checks it
     * for null.
     */
    private Handler handle = new Handler();
    /**
     * Becomes true only after the update download completes, so tapping the progress bar starts
     * installation only after that point.
     */
    private boolean downLoadFinish = false;
    public MagnaDialog mChooseIdcDialog;
    private TextView mNextPageTv;
    private CountDownTimer mCountDownTimer;
    /**
     * Used only to delay re-enabling the next-page button after the countdown; its handleMessage
     * adds nothing to the default.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Whether a server region has been chosen, loaded from SpCache in onResume; it decides whether
     * login buttons are enabled and whether the region dialog counts down.
     */
    private boolean mIsIdcChosen;


    /**
     * Advances mProgressbar by one every 20 ms and wraps at 100, so one sweep from 0 to 100 takes
     * about 2 seconds. It keeps rescheduling itself until stopProgress or onDestroy removes it.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            prolength = mProgressbar.getProgress() + 1;
            mProgressbar.setProgress(prolength);
            // Example: at progress 99 the next tick makes it 100, so the else branch resets the
            // bar to 0 and posts the runnable again right away to start the next sweep.
            if (prolength < 100) {
                handle.postDelayed(progressRunnable, 20);
            } else {
                mProgressbar.setProgress(0);
                handle.post(progressRunnable);
            }
        }
    };
    /**
     * Time of the last back press that showed the exit hint; exitOrBack compares against it.
     */
    private long exitTime = 0;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The result arrives in onStoragePermissionGranted or onStoragePermissionDenied, handled
        // by BaseActivity.
        checkStoragePermission(LoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    protected void initView() {
        username_y = (TextView) findViewById(R.id.username_y);
        rl_google_button = (RelativeLayout) findViewById(R.id.rl_google_button);
        rl_facebook_button = (RelativeLayout) findViewById(R.id.rl_facebook_button);
        ll_trems = (LinearLayout) findViewById(R.id.ll_trems);
        tv_line = (TextView) findViewById(R.id.tv_line);
        tv_terms = (TextView) findViewById(R.id.tv_terms);
        tv_policy = (TextView) findViewById(R.id.tv_policy);
        tv_line_p = (TextView) findViewById(R.id.tv_line_p);
        username_m = (EditText) findViewById(R.id.username_m);
        password_m = (EditText) findViewById(R.id.password_m);
        btn_next = (RippleView) findViewById(R.id.btn_next);
        mUserNameSaveTv = (TextView) findViewById(R.id.tv_username_save);
        mChooseIdcTv = (RippleView) findViewById(R.id.tv_chooice_idc);
        // Starts the button in the "Continue" (email check) state; the saved-login checks below
        // may change it.
        btn_next.setTag(tagLogin);
        forgetpassword_m = (TextView) findViewById(R.id.forgetpassword_m);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading);
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        indicatorView = (AVLoadingIndicatorView) findViewById(R.id.icon_view);
        load_tv = (TextView) findViewById(R.id.load_tv);

        //检测版本更新
        CheckAppUpdate.getInstance().checkUpdate(mContext, "loginActivity");
        password_m.setTypeface(Typeface.DEFAULT);
        mProgressbar.setProgress(0);
        // Records which method was used for the last login ("normal" for email, or a third-party
        // name), saved by the success callbacks.
        String logType = spCache.get("byLogin", "");
        String userName = spCache.get("savedUsername", "");
        if(!TextUtils.isEmpty(userName)){
            // The saved username is stored after passing through StringHelper.rot47, and the same
            // function is applied to read it back.
            String savedUsername = StringHelper.rot47(userName);
            if(!TextUtils.isEmpty(savedUsername)){
                username_y.setText(mContext.getResources().getString(R.string.log_in_as)+" "+ savedUsername);
                if (!TextUtils.isEmpty(logType)) {
                    if (logType.equals("normal")) {
                        // An email login was saved, so the form is prefilled and the button is set
                        // to "Login" to resubmit the stored credentials; any other login type
                        // shows the empty email form.
                        alreadyLogin();
                    } else {
                        inputAccount(false);
                    }
                }
                markTag = true;
            }else{
                inputAccount(false);
                markTag = true;
            }
        }


        // These watchers are added after the saved-login setup above on purpose: alreadyLogin
        // calls setText on username_m, and if this watcher were already attached it would reset
        // the tag from "Login" back to "Continue".
        username_m.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                userEmail = username_m.getText().toString().trim();
                // Any edit to the email sends the flow back to the email check, so a changed
                // address is always verified before a password is asked for.
                btn_next.setTag("Continue");
            }
        });

        password_m.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                password = password_m.getText().toString();
            }
        });


        // For certain build package names the Facebook button is hidden; in one of them the region
        // picker is also disabled, and onResume treats the region as already chosen.
        if ("com.brivitor.global.agent1".equals(mContext.getPackageName())) {
            rl_facebook_button.setVisibility(View.GONE);
            mChooseIdcTv.setEnabled(false);
        } else if ("com.brivitor.global.agent2".equals(mContext.getPackageName())) {
            rl_facebook_button.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        int screenHeight = ScreenUtils.getScreenHeight(mContext);
        // Screen size is saved for the player under "PlayWidth" and "PlayHeight".
        SpCache.getInstance(mContext).putInt("PlayWidth", screenWidth);
        SpCache.getInstance(mContext).putInt("PlayHeight", screenHeight);
        ViseLog.d("getScreenWidth: " + screenWidth);
        ViseLog.d("getScreenHeight: " + screenHeight);

        // The update check runs only for two specific build package names; other builds skip it.
        if ("com.brivitor.global.web".equals(getApplication().getPackageName()) || "com.brivitor.global.agent1".equals(getApplication().getPackageName())) {
            checkUpdate();
        }
        loginPresenter = new LoginPresenterImp(mContext, this);
        //google 登录 ----start-------
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // The Google client requests the email scope; loginByGoogle needs a non-empty email before
        // it sends anything.
        googleSignInClient = GoogleSignIn.getClient(this, gso);
        //google 登录 ----end-------

        //facebook 登录 ----start-------
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        // Must exist before onActivityResult runs, since that method forwards every result to it
        // unconditionally.
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Posts the base parameters to the version-check endpoint. Only the error-code callback acts:
     * "-9999" hands off to session expiry, and "3" or "-7777" open the update dialog with the
     * server's url and message.
     */
    private void checkUpdate() {
        Map<String, String> baseParam = BrivitorApi.baseParam(new HashMap<String, String>());
        PostRequest postRequest = RxHttpUtils.POST("version/checkAppVersion.html?")
                .baseUrl(BrivitorApi.BaseOsfingerauth)
                .addParams(baseParam);
        postRequest.request(new ACallback<String>() {

            @Override
            public void onFail(int code, String msg) {
                if (BriviTor.setLog) {
                    ViseLog.d("onFail:" + msg);
                }

            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (BriviTor.setLog) {
                    ViseLog.d("onSuccess:" + jsonObject);
                }

            }

            @Override
            public void onErrorCode(JsonObject jsonObject) {
                if (BriviTor.setLog) {
                    ViseLog.d("onErrorCode:" + jsonObject);
                }
                // Reads "resultCode" as a string; the later "url" and "resultInfo" reads expect
                // those fields to be present for update codes.
                String resultCode = jsonObject.get("resultCode").getAsString();
                if (!TextUtils.isEmpty(resultCode)) {
                    // "-9999" is passed to ActivityManagerUtils.sessionExpire along with the whole
                    // response.
                    if ("-9999".equals(resultCode)) {
                        ActivityManagerUtils.getInstance().sessionExpire(mContext, jsonObject);
                    } else if ("3".equals(resultCode) || "-7777".equals(resultCode)) {
                        String url = jsonObject.get("url").getAsString();
                        String msg = jsonObject.get("resultInfo").getAsString();
                        showUpdateDialog(resultCode, url, msg);
                    }
                }
            }

        });
    }


    /**
     * 显示更新对话框
     */
    private void showUpdateDialog(final String resultCode, final String url, final String msg) {
        // Skips creating the dialog when the activity is already closing, since the response can
        // arrive after finish().
        if (!isFinishing()) {
            updateMDialog = new MagnaDialog(mContext, R.layout.dialog_update) {
                @Override
                public void convert(DialogViewHolder holder) {
                    fProgressBar = (FlikerProgressBar) holder.getView(R.id.tv_update_progress);
                    tv_reload = (TextView) holder.getView(R.id.tv_reload);
                    if (!TextUtils.isEmpty(msg)) {
                        holder.setText(R.id.tv_dialog_message, msg);
                    }
                    if (!TextUtils.isEmpty(resultCode)) {
                        // For code "3" the "later" button is hidden, so the update cannot be
                        // postponed from the dialog.
                        if (resultCode.equals("3")) {
                            holder.getView(R.id.tv_dialog_later).setVisibility(View.INVISIBLE);
                        } else {
                            holder.getView(R.id.tv_dialog_later).setVisibility(View.VISIBLE);
                        }
                    }
                    holder.setOnClick(R.id.tv_dialog_later, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (updateMDialog != null) {
                                updateMDialog.cancelDialog();
                            }
                        }
                    });

                    // Swaps the choice buttons for the progress area and starts the download;
                    // progress and completion are reported through downLoadApk's callbacks.
                    holder.setOnClick(R.id.tv_dialog_update, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.getView(R.id.ll_dialog_cancel_renewal).setVisibility(View.GONE);
                            holder.getView(R.id.ll_dialog_update_progress).setVisibility(View.VISIBLE);
                            if (tv_reload != null) {
                                tv_reload.setVisibility(View.GONE);
                            }
                            downLoadApk(url, fProgressBar);

                        }
                    });

                    if (fProgressBar != null) {
                        // A tap on the progress bar retries installation, but only after the
                        // download has finished.
                        fProgressBar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (downLoadFinish) {
                                    installApk();
                                }
                            }
                        });
                    }
                }
            }.fromBottomToMiddle().fullWidth().fullHeight().backgroundLight(0.5).showDialog().setCanceledOnTouchOutside(false);

            if (updateMDialog != null) {
                updateMDialog.setDialogDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissing a mandatory ("3") update dialog ends the app: the activity
                        // finishes and the process is terminated.
                        if ("3".equals(resultCode)) {
                            finish();
                            System.exit(0);
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                });
            }

            // This listener is attached after the dialog is built and depends on convert having
            // already assigned tv_reload; the button appears only after a failed download and
            // restarts it.
            if (tv_reload != null) {
                tv_reload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tv_reload != null) {
                            tv_reload.setVisibility(View.GONE);
                        }
                        if (fProgressBar != null) {
                            fProgressBar.setVisibility(View.VISIBLE);
                        }
                        downLoadApk(url, fProgressBar);
                    }
                });
            }

        }


    }

    /**
     * Hands the downloaded file to ApkInstallUtils. On failure the file at apkPath is deleted, so
     * a later attempt needs a fresh download.
     */
    private void installApk() {
        if (!TextUtils.isEmpty(apkPath)) {
            ApkInstallUtils.installAPK(mContext, LoginActivity.this, apkPath, getPackageName(), new ApkInstallUtils.InstallCallBack() {
                @Override
                public void onSuccess() {
                    if (BriviTor.setLog) {
                        Log.i("update", "Installation procedure");
                    }
                }

                @Override
                public void onFail(Exception e) {
                    Log.i("update", "installation failed: " + e.toString());
                    File file = new File(apkPath);
                    file.delete();
                    Log.i("update", "installation failed: " + file);
                }
            });
        }
    }

    /**
     * Starts a download through ApkInstallUtils and reflects progress in the given
     * FlikerProgressBar. Completion stores the path and begins installation right away; failure
     * hides the bar and shows "Reload".
     */
    private void downLoadApk(String url, FlikerProgressBar fProgressBar) {
        new ApkInstallUtils(mContext, url, "update", new ApkInstallUtils.DownloadCallBack() {
            @Override
            public void onStart() {
                Log.i("update", "ApkInstallUtils---onStart");
            }

            @Override
            public void onComplete(String path) {
                if (BriviTor.setLog) {
                    Log.i("update", "ApkInstallUtils---onComplete:" + path);
                }

                // The bar is forced to 100 here, since the last onLoading value may not have
                // reached it.
                fProgressBar.setProgress(100f);
                downLoadFinish = true;//下载回调完成
                apkPath = path;
                if (tv_reload != null) {
                    tv_reload.setVisibility(View.GONE);
                }
                if (fProgressBar != null) {
                    fProgressBar.setVisibility(View.VISIBLE);
                }
                installApk();
            }

            @Override
            public void onLoading(long total, long current) {
                if (BriviTor.setLog) {
                    Log.i("update", "ApkInstallUtils----onLoading:-----total:" + total + ",current:" + current);
                }

                // Progress is a whole-number percentage, computed in long arithmetic before
                // conversion. Example: total 2000 and current 500 give 500*100/2000 = 25.
                fProgressBar.setProgress(current * 100 / total);
            }

            @Override
            public void onFail(Exception e) {
                Log.i("update", "ApkInstallUtils---onFail:" + e.getMessage());
                // Shows the reload button and hides the bar; the reload listener from
                // showUpdateDialog restarts the same URL.
                if (tv_reload != null) {
                    tv_reload.setVisibility(View.VISIBLE);
                    tv_reload.setText("Reload");
                }
                if (fProgressBar != null) {
                    fProgressBar.setVisibility(View.GONE);
                }


            }
        }).downloadAPK();
    }

    /**
     * Dispatches clicks for the views registered in bindEvent. The main button's meaning depends
     * on its tag, and each third-party button starts its own SDK flow with the loading overlay
     * shown.
     */
    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                if (!isFastClick()) return;
                // Starts the progress loop; every result callback calls stopProgress to end it.
                handle.post(progressRunnable);
                // The tag is set by inputAccount, inputPassword, alreadyLogin or the email
                // watcher, so it reflects the form currently shown.
                tagLogin = btn_next.getTag().toString();
                if (!TextUtils.isEmpty(tagLogin)) {
                    if (tagLogin.equals("Continue")) {
                        if (TextUtils.isEmpty(userEmail)) {
                            showShortToast(mContext.getResources().getString(R.string.enter_email));
                            return;
                        }
                        // Emails longer than 32 characters are rejected locally before any
                        // request; for example, a 33-character address shows the length toast and
                        // sends nothing.
                        if (userEmail.length() > 32) {
                            if (BrivitorApi.getLanguageType().equals("zh_CN")) {
                                showShortToast("郵箱長度不能超過32位");
                            } else {
                                showShortToast("Mailbox length must not exceed 32 bits");
                            }
                            return;
                        }
                        map = new HashMap<>();
                        map.put("email", userEmail);
                        showProgress();
                        // The result arrives in checkEmailExistSuccess, checkEmailExistFail or
                        // checkEmailExistErrorCode.
                        loginPresenter.checkEmailExist(map);
                        // Marks the email step as done so the back key can return to it.
                        afterVerifyTag = true;
                    } else if (tagLogin.equals("Log in")) {
                        if (!TextUtils.isEmpty(userEmail)) {
                            userEmail = userEmail.trim();
                        }
                        if (!TextUtils.isEmpty(password)) {
                            password = password.trim();
                        }
                        // Uses the typed email and password kept up to date by the text watchers.
                        performLogin(userEmail, password);
                    } else if (tagLogin.equals("Login")) {
                        // Saved-credential branch: both stored values pass through
                        // StringHelper.rot47 and are used only when both come out non-empty;
                        // otherwise the click does nothing further.
                        String savedName = spCache.get("savedUsername", "");
                        String savedPassword = spCache.get("savedPassword", "");
                        String savedUsername = StringHelper.rot47(savedName);
                        String md5SavedPassword = StringHelper.rot47(savedPassword);
                        if (!TextUtils.isEmpty(savedUsername) && !TextUtils.isEmpty(md5SavedPassword)) {
                            // The fields are set as well because getKeySuccess builds the sign
                            // from the fields, not from the arguments.
                            password = md5SavedPassword;
                            userEmail = savedUsername;
                            performLogin(savedUsername, md5SavedPassword);
                        }
                    }

                }

                break;
            case R.id.forgetpassword_m:
                //跳转到检回密码Activity
                if (isFastClick()) {
                    launchActivity(RetrieveActivity.getStartIntent(mContext));
                }
                break;

            case R.id.rl_facebook_button:
                if (isFastClick()) {
                    // Logging out first forces a fresh Facebook login rather than reusing a cached
                    // session.
                    LoginManager.getInstance().logOut();
                    handle.post(progressRunnable);
                    showProgress();
                    List<String> permissionNeeds = new ArrayList<>();
                    permissionNeeds.add("public_profile");
                    permissionNeeds.add("email");
                    LoginManager loginManager = LoginManager.getInstance();
                    loginManager.logInWithReadPermissions(this, permissionNeeds);
                    // Results come back through onActivityResult into callbackManager, which then
                    // calls onSuccess, onCancel or onError here.
                    loginManager.registerCallback(callbackManager, this);
                }
                break;
            case R.id.rl_google_button:
                if (isFastClick()) {
                    handle.post(progressRunnable);
                    showProgress();
                    // Signing out first makes Google show the account chooser each time; the
                    // result is handled under RC_SIGN_IN in onActivityResult.
                    googleSignInClient.signOut();
                    Intent signInIntent = googleSignInClient.getSignInIntent();
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }
                break;

            case R.id.tv_chooice_idc:
                // Opens the region-selection dialog; the choice itself is made in
                // ServiceOptionsActivity and read back in onResume.
                dialogIDC(this);
                break;

            case R.id.tv_policy:
                if (isFastClick()) {
                    jump2Webactivity("https://www.service.example/privacy-policy.htm","policy");
                }
                break;
            case R.id.tv_terms:
                if (isFastClick()) {
                    jump2Webactivity("https://www.service.example/terms-of-service.htm","terms");
                }
                break;
            default:
                break;

        }

    }

    @Override
    protected void bindEvent() {
        bindListener(btn_next);
        bindListener(tv_terms);
        bindListener(tv_policy);
        bindListener(forgetpassword_m);
        bindListener(rl_google_button);
        bindListener(rl_facebook_button);
        bindListener(mChooseIdcTv);
    }

    /**
     * Validates that both values are present, showing a toast for the first one missing, then asks
     * the presenter for a sign key. Login continues in getKeySuccess.
     */
    private void performLogin(String userEmail, String password) {

        if (TextUtils.isEmpty(userEmail)) {
            showShortToast(getResources().getString(R.string.must_fill_in_username));
        } else if (TextUtils.isEmpty(password)) {
            showShortToast(getResources().getString(R.string.must_fill_in_password));
        } else {
            showProgress();
            map = new HashMap<>();
            map.put("userName", userEmail);
            map.put("password", password);
            // Step one of the two-step email login; getKeySuccess sends the actual login.
            loginPresenter.getKey(map);
        }
    }


    @Override
    public void checkEmailExistSuccess(JsonObject jsonObject) {

        hideLoading();
        inputPassword();
        stopProgress();
        //拿到焦点   弹出键盘
        password_m.setFocusable(true);
        password_m.setFocusableInTouchMode(true);
        password_m.requestFocus();
        setKeyboardStatus(true, password_m);
    }

    @Override
    public void checkEmailExistFail(String msg) {
        hideLoading();
        stopProgress();
        showShortToast(msg);
    }

    @Override
    public void checkEmailExistErrorCode(JsonObject jsonObject) {
        hideLoading();
        stopProgress();
        String resultCode = jsonObject.get("resultCode").getAsString();
        String resultInfo;
        if (!TextUtils.isEmpty(resultCode)) {
            if ("-1".equals(resultCode)) {
                spCache.put("verificationUseremail", userEmail);
                Intent intent = RegisterActivity.getStartIntent(mContext);
                launchActivityForResult(intent, REQUEST_CODE_REGISTER);
            } else {
                resultInfo = jsonObject.get("resultInfo").getAsString();
                showShortToast(resultInfo);
            }
        }
    }


    @Override
    public void getKeySuccess(JsonObject jsonObject) {
        JsonObject resultInfoObj = jsonObject.getAsJsonObject("resultInfo");
        String signKey = resultInfoObj.get("signKey").getAsString();
        String userId = resultInfoObj.get("userId").getAsString();

        // sign = MD5(MD5(userId + "##" + password) + signKey). Example: userId "42" and password
        // "pw" hash "42##pw" first, then hash that digest with signKey appended.
        String sign = MD5Util.stringToMD5(MD5Util.stringToMD5(userId + "##" + password) + signKey);
        map = new HashMap<>();
        map.put("userName", userEmail);
        map.put("sign", sign);
        map.put("uuid", uuid);
        map.put("", "1.3.2.3");
        loginPresenter.performLogin(map);
    }


    @Override
    public void getKeyFail(String msg) {
        stopProgress();
        hideLoading();
        showLongToast(msg);
    }

    @Override
    public void getKeyErrorCode(JsonObject jsonObject) {
        showShortToast(jsonObject.get("resultInfo").getAsString());
        stopProgress();
        hideLoading();
    }

    @Override
    public void performLoginSuccess(JsonObject jsonObject) {
        SpCache.getInstance(getApplicationContext()).put("login_type", "email");
        if (BriviTor.setLog) {
            ViseLog.d("performLoginSuccess:" + jsonObject);
        }
        LogUtils.i("login_sucessed", "email_login:" + jsonObject.toString());
        setKeyboardStatus(false, password_m);
        hideLoading();
        stopProgress();
        JsonObject resultInfoObj = jsonObject.getAsJsonObject("resultInfo");
        String userEmail = resultInfoObj.get("userEmail").getAsString();

        SpCache.getInstance(getApplicationContext()).put("user_email", userEmail);
        // The email stored under "savedUsername" goes through StringHelper.rot47, matching how
        // initView and alreadyLogin read it back.
        String hexEmail = !TextUtils.isEmpty(userEmail) ? StringHelper.rot47(userEmail) : userEmail;
        String session = resultInfoObj.get("session").getAsString();
        String userId = resultInfoObj.get("userId").getAsString();
        // The saved password and "byLogin" = "normal" are what make initView offer the one-tap
        // "Login" state next time.
        spCache.put("savedUsername", hexEmail);
        spCache.put("savedPassword", StringHelper.rot47(password));
        spCache.put("userSession", session);
        spCache.put("userId", userId);
        spCache.put("byLogin", "normal");
        SpCache.getInstance(mContext).put("logoutTag", "yes");
        // userId must parse as an int here; NewPlayer receives the plain email, not the stored
        // form.
        NewPlayer.updateLoginData(Integer.parseInt(userId), resultInfoObj.get("userEmail").getAsString(), session);
        launchActivity(MainActivity.getStartIntent(mContext));
        finish();
    }

    @Override
    public void performLoginFail(String msg) {
        if (BriviTor.setLog) {
            ViseLog.d("performLoginFail:" + msg);
        }
        hideLoading();
        stopProgress();
        showLongToast(msg);
    }

    @Override
    public void performLoginErrorCode(JsonObject jsonObject) {
        if (BriviTor.setLog) {
            ViseLog.d("performLoginErrorCode:" + jsonObject);
        }
        showShortToast(jsonObject.get("resultInfo").getAsString());
        stopProgress();
        hideLoading();
    }

    @Override
    public void loginByGoogleSuccess(JsonObject jsonObject) {
        SpCache.getInstance(getApplicationContext()).put("login_type", "google");
        ViseLog.e("loginByGoogleSuccess:" + jsonObject);
        stopProgress();
        hideLoading();
        JsonObject object = jsonObject.getAsJsonObject("resultInfo");
        String user_email = "";
        if (!object.get("userEmail").isJsonNull()) {
            user_email = object.get("userEmail").getAsString();
        }
        SpCache.getInstance(getApplicationContext()).put("user_email", user_email);
        String hexEmail = !TextUtils.isEmpty(user_email) ? StringHelper.rot47(user_email) : user_email;
        String session = "";
        if (!object.get("session").isJsonNull()) {
            session = object.get("session").getAsString();
        }
        String userId = "";
        if (!object.get("userId").isJsonNull()) {
            userId = object.get("userId").getAsString();
        }
        spCache.put("savedUsername", hexEmail);
        spCache.put("userSession", session);
        spCache.put("userId", userId);
        spCache.put("byLogin", "google");

        String username = "";
        // NewPlayer gets the stored email form, or the userId when no email came back.
        if (TextUtils.isEmpty(hexEmail)) {
            username = userId;
        } else {
            username = hexEmail;
        }

        SpCache.getInstance(mContext).put("logoutTag", "yes");
        NewPlayer.updateLoginData(Integer.parseInt(userId), username, session);
        launchActivity(MainActivity.getStartIntent(mContext));
        finish();
    }

    @Override
    public void loginByGoogleFail(String msg) {
        stopProgress();
        hideLoading();
        ViseLog.e("loginByGoogleSuccess:" + msg);
        showLongToast(msg);
    }

    @Override
    public void loginByGoogleErrorCode(JsonObject jsonObject) {

        stopProgress();
        hideLoading();
        if (jsonObject.get("resultCode").getAsInt() == 1001) {
            String userId = jsonObject.get("resultInfo").getAsString();
            Intent intent = new Intent(LoginActivity.this, ThirdBindEmailActivity.class);
            intent.putExtra("user_id", userId);
            launchActivity(intent);
        } else {
            showLongToast(jsonObject.get("resultInfo").getAsString());
        }
        ViseLog.e("loginByGoogleSuccess:" + jsonObject);
    }

    @Override
    public void loginByFacebookSuccess(JsonObject jsonObject) {
        SpCache.getInstance(getApplicationContext()).put("login_type", "facebook");
        ViseLog.e("loginByGoogleSuccess:" + jsonObject);
        spCache.put("byLogin", "facebook");
        stopProgress();
        hideLoading();
        JsonObject object = jsonObject.getAsJsonObject("resultInfo");
        String user_email = "";
        if (!object.get("userEmail").isJsonNull()) {
            user_email = object.get("userEmail").getAsString();
        }
        SpCache.getInstance(getApplicationContext()).put("user_email", user_email);

        String hexEmail = !TextUtils.isEmpty(user_email) ? StringHelper.rot47(user_email) : user_email;
        String session = "";
        if (!object.get("session").isJsonNull()) {
            session = object.get("session").getAsString();
        }
        String userId = "";
        if (!object.get("userId").isJsonNull()) {
            userId = object.get("userId").getAsString();
        }
        spCache.put("savedUsername", hexEmail);
        spCache.put("userSession", session);
        spCache.put("userId", userId);


        String username = "";
        if (TextUtils.isEmpty(hexEmail)) {
            username = userId;
        } else {
            username = hexEmail;
        }

        SpCache.getInstance(mContext).put("logoutTag", "yes");
        NewPlayer.updateLoginData(Integer.parseInt(userId), username, session);
        launchActivity(MainActivity.getStartIntent(mContext));
        finish();
    }

    @Override
    public void loginByFacebookFail(String msg) {
        stopProgress();
        hideLoading();
        ViseLog.e("loginByFacebookFail:" + msg);
        showLongToast(msg);
    }

    @Override
    public void loginByFacebookErrorCode(JsonObject jsonObject) {
        stopProgress();
        hideLoading();
        if (jsonObject.get("resultCode").getAsInt() == 1001) {
            String userId = jsonObject.get("resultInfo").getAsString();
            Intent intent = new Intent(LoginActivity.this, ThirdBindEmailActivity.class);
            intent.putExtra("user_id", userId);
            launchActivity(intent);
        } else {
            showLongToast(jsonObject.get("resultInfo").getAsString());
        }
        ViseLog.e("loginByFacebookErrorCode:" + jsonObject);
    }

    @Override
    public void startLoad() {

    }

    @Override
    public void endLoad() {
        stopProgress();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handle != null) {
            handle.removeCallbacksAndMessages(null);
            handle = null;
        }
        if (updateMDialog != null) {
            updateMDialog.dismiss();
            updateMDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String serviceStr = SpCache.getInstance(getApplicationContext()).get("engine_room", "engine_room_la");
        mIsIdcChosen = SpCache.getInstance(getApplicationContext()).get("engine_room_boolean", false);
        if ("com.brivitor.global.agent1".equals(mContext.getPackageName())) {
            // In this build the region is treated as chosen and the stored key is ignored.
            serviceStr = "";
            mIsIdcChosen = true;
        }
        submitTvState(mIsIdcChosen);
        serviceOption(serviceStr, mIsIdcChosen);
    }

    /**
     * Sets the region button text: "engine_room_la" shows the first region name, any other key
     * shows the second, and a region that is not yet chosen shows the prompt text.
     */
    public void serviceOption(String serviceStr, boolean isIdcChosen) {
        if (serviceStr.equals("engine_room_la")) {
            if (isIdcChosen) {
                mChooseIdcTv.setText(getResources().getString(R.string.los));
            } else {
                mChooseIdcTv.setText(getResources().getString(R.string.idc_chooice));
            }
        } else {
            if (isIdcChosen) {
                mChooseIdcTv.setText(getResources().getString(R.string.taiwan));
            } else {
                mChooseIdcTv.setText(getResources().getString(R.string.idc_chooice));
            }
        }
    }

    /**
     * Enables the email, Google and Facebook entry points only when a region is chosen. Otherwise
     * they are grayed out and not clickable, and the region button is styled to draw attention.
     */
    public void submitTvState(boolean isIdcChosen) {
        if (isIdcChosen) {
            btn_next.setBackground(getResources().getDrawable(R.drawable.bg_submit_tv));
            rl_google_button.setBackground(getResources().getDrawable(R.drawable.bg_submit_tv));
            rl_facebook_button.setBackground(getResources().getDrawable(R.drawable.bg_submit_tv));
            btn_next.setClickable(true);
            rl_google_button.setClickable(true);
            rl_facebook_button.setClickable(true);

            mChooseIdcTv.setTextColor(getResources().getColor(R.color.colorPrimary));
            mChooseIdcTv.setBackground(getResources().getDrawable(R.drawable.bg_submit_sloid_while_tv));
            username_m.setEnabled(true);
        } else {
            username_m.setEnabled(false);
            btn_next.setBackground(getResources().getDrawable(R.drawable.bg_button_gray_n));
            rl_google_button.setBackground(getResources().getDrawable(R.drawable.bg_button_gray_n));
            rl_facebook_button.setBackground(getResources().getDrawable(R.drawable.bg_button_gray_n));
            btn_next.setClickable(false);
            rl_google_button.setClickable(false);
            rl_facebook_button.setClickable(false);

            mChooseIdcTv.setTextColor(getResources().getColor(R.color.white));
            mChooseIdcTv.setBackground(getResources().getDrawable(R.drawable.bg_submit_tv));
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the Facebook callback manager first; the Google request
        // code is checked separately.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when sign-in did not succeed; the catch hides the
            // loading UI and shows a message.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                loginByGoogle(account);
            } catch (ApiException e) {
                LogUtils.i("google_login", "" + e.toString());
                hideLoading();
                stopProgress();
                if (!TextUtils.isEmpty(String.valueOf(e.getStatusCode()))) {
                    // Status code 12501 shows the cancel message; every other code shows the
                    // generic error.
                    if (e.getStatusCode() == 12501) {
                        showShortToast(mContext.getResources().getString(R.string.login_cancel));
                    } else {
                        showShortToast(mContext.getResources().getString(R.string.login_error));
                    }
                } else {
                    showShortToast(mContext.getResources().getString(R.string.login_error));
                }
            }
        }
    }


    /**
     * Builds a JSON-like string from the Google id, name, email and photo URL, encrypts it with
     * TripleDesUtil using the current time, and sends the ciphertext, its MD5, the timestamp and
     * uuid to the presenter.
     */
    private void loginByGoogle(GoogleSignInAccount acct) {
        String name = acct.getDisplayName();
        String email = acct.getEmail();
        String id = acct.getId();
        String photoUrl = String.valueOf(acct.getPhotoUrl());
        acct.getIdToken();
        long timeStamp = System.currentTimeMillis();
        String string = "";
        string = string + id + "\"" + "," + "\"name\":\"" + name + "\"" + "," + "\"email\":\"" + email + "\"" + "," + "\"picture\":\"" + photoUrl + "\"}";
        LogUtils.i("login_sucessed", "google_login:" + string);
        // The same timeStamp is passed to get3DES and sent in the request, so both sides have the
        // same value.
        String params = TripleDesUtil.get3DES(string, timeStamp);
        String encrypt = MD5Util.encode(params + "");
        // Accounts without an email send nothing, and the loading overlay stays as it is.
        if (!TextUtils.isEmpty(email)
                && !TextUtils.isEmpty(params)
                && !TextUtils.isEmpty(encrypt)
                && !TextUtils.isEmpty(String.valueOf(timeStamp))) {
            Map<String, String> map = new HashMap<>();
            map.put("encryptParams", encrypt);
            map.put("timeStamp", String.valueOf(timeStamp));
            map.put("params", params);
            map.put("loginType", "google");
            map.put("uuid", uuid);
            loginPresenter.loginByGoogle(map);
        }
    }

    private void jump2Webactivity(String url, String webTitle) {
        Intent intent = new Intent(LoginActivity.this, WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("mConsultUrl", url);
        bundle.putString("webTitle", webTitle);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackKeyDown();
        } else {
            isHandle = super.onKeyDown(keyCode, event);
        }
        return isHandle;
    }


    /**
     * During the password step, back returns to the email form. Otherwise it starts the
     * press-twice-to-exit sequence.
     */
    public void onBackKeyDown() {
        if (markTag) {
            if (afterVerifyTag) {
                inputAccount(true);
                afterVerifyTag = false;
            } else {
                exitOrBack();
            }
        }
    }

    /**
     * Example: a press at t=10000 ms shows the hint and stores exitTime; a second press at 11500
     * ms (1500 ms later, within 2000) exits the app, but a press at 12500 ms only shows the hint
     * again.
     */
    private void exitOrBack() {
        if (System.currentTimeMillis() - exitTime > 2000) {
            if (mContext != null) {
                showShortToast(mContext.getResources().getString(R.string.press_the_exit_procedure_again));
            }
            exitTime = System.currentTimeMillis();
        } else {
            if (toast != null) {
                toast.cancel();
            }
            ActivityManagerUtils.getInstance().appExit(mContext);
        }
    }

    /**
     * Switches to the password step: the button gets the "Log in" tag, the third-party buttons and
     * terms are hidden, and the typed email is shown read-only in mUserNameSaveTv.
     */
    private void inputPassword() {
        password_m.setVisibility(View.VISIBLE);
        tv_line_p.setVisibility(View.VISIBLE);
        btn_next.setText(mContext.getResources().getString(R.string.login));
        btn_next.setTag("Log in");
        // Clearing the box fires the password watcher, so the password field is reset to empty as
        // well.
        password_m.setText("");

        rl_facebook_button.setVisibility(View.GONE);
        rl_google_button.setVisibility(View.GONE);

        forgetpassword_m.setVisibility(View.VISIBLE);

        username_m.setVisibility(View.GONE);
        tv_line.setVisibility(View.GONE);
        mUserNameSaveTv.setText(username_m.getText().toString());
        mUserNameSaveTv.setVisibility(View.VISIBLE);

        ll_trems.setVisibility(View.GONE);
        username_y.setVisibility(View.GONE);
    }


    /**
     * Returns to the email step with the "Continue" tag and the third-party buttons visible. Both
     * branches show the email box; only the true branch also hides the saved-name label.
     */
    private void inputAccount(boolean hideSavedName) {
        password_m.setVisibility(View.GONE);
        tv_line_p.setVisibility(View.GONE);
        btn_next.setText(mContext.getResources().getString(R.string.register_or_login));
        btn_next.setTag("Continue");

        rl_facebook_button.setVisibility(View.VISIBLE);
        rl_google_button.setVisibility(View.VISIBLE);

        forgetpassword_m.setVisibility(View.GONE);
        if (hideSavedName) {
            mUserNameSaveTv.setVisibility(View.GONE);
            username_m.setVisibility(View.VISIBLE);
            tv_line.setVisibility(View.VISIBLE);
        } else {
            username_m.setVisibility(View.VISIBLE);
            tv_line.setVisibility(View.VISIBLE);
        }

        ll_trems.setVisibility(View.VISIBLE);
        username_y.setVisibility(View.GONE);
        // When called after the watchers are attached, this clears userEmail and sets the tag to
        // "Continue" again through the email watcher.
        username_m.setText("");

    }


    /**
     * Prepares one-tap login: same layout as the email step, but the tag is "Login" and the box is
     * prefilled with the saved username.
     */
    private void alreadyLogin() {
        password_m.setVisibility(View.GONE);
        tv_line_p.setVisibility(View.GONE);
        btn_next.setText(mContext.getResources().getString(R.string.register_or_login));
        btn_next.setTag("Login");

        rl_facebook_button.setVisibility(View.VISIBLE);
        rl_google_button.setVisibility(View.VISIBLE);

        forgetpassword_m.setVisibility(View.GONE);

        username_m.setVisibility(View.VISIBLE);
        tv_line.setVisibility(View.VISIBLE);

        ll_trems.setVisibility(View.VISIBLE);
        username_y.setVisibility(View.GONE);

        String savedUsername = StringHelper.rot47(spCache.get("savedUsername", ""));
        username_m.setText(savedUsername);
    }

    /**
     * Shows the full-screen loading layout and clears its text; callers pair it with hideLoading
     * on every result path.
     */
    private void showProgress() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            if (indicatorView != null) {
                indicatorView.smoothToShow();
            }
            load_tv.setText("");
        }
    }

    private void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (indicatorView != null) {
            indicatorView.hide();
        }
    }

    /**
     * Stops the progress loop and hides the bar.
     */
    private void stopProgress() {
        if (handle != null) {
            handle.removeCallbacks(progressRunnable);
        }
        if (mProgressbar != null) {
            mProgressbar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onSuccess(LoginResult loginResult) {
        LogUtils.i("login", "facebook_sucessed_token:" + loginResult.getAccessToken());
        token = loginResult.getAccessToken();
        GraphRequest request = GraphRequest.newMeRequest(token, this);
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, name, email, gender, birthday, location");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onCancel() {
        stopProgress();
        hideLoading();
        showShortToast("Login is cancelled");
    }

    @Override
    public void onError(FacebookException error) {
        if (error instanceof FacebookAuthorizationException) {
            if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
            }
        }
        stopProgress();
        hideLoading();
        showShortToast(error.getMessage());
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        int responseCode = 0;
        try {
            responseCode = response.getConnection().getResponseCode();
        } catch (IOException e) {
            ViseLog.i("facebook_login", e.getLocalizedMessage());
        }
        // The User built here is only logged; the server request in loginByFacebook uses only the
        // access token.
        if (HttpURLConnection.HTTP_OK == responseCode) {
            User user = new User();
            String id = object.optString("");
            String name = object.optString("name");
            String email = object.optString("email");
            String gender = object.optString("gender");
            user.setName(name);
            user.setEmail(email);
            user.setGender(gender);
            user.setId(id);
            user.setPhoto("http://graph.facebook.com/" + id + "/picture?type=large");
            LogUtils.i("login_sucessed", "facebook_login:" + user.toString());
            LogUtils.i("login", "facebook_onCompleted:" + user.toString());
            loginByFacebook();
        }
    }


    /**
     * Wraps the Facebook access token as {"token":...}, encrypts it with the current time, and
     * sends it with its MD5, the timestamp and uuid, tagged as a facebook login.
     */
    private void loginByFacebook() {
        String accessToken = token.getToken().toString();
        long timeStamp = System.currentTimeMillis();
        String string = "";
        string = "{\"token\":\"" + accessToken + "\"}";
        String params = TripleDesUtil.get3DES(string, timeStamp);
        String encrypt = MD5Util.encode(params + "");
        if (!TextUtils.isEmpty(accessToken)
                && !TextUtils.isEmpty(params)
                && !TextUtils.isEmpty(encrypt)
                && !TextUtils.isEmpty(String.valueOf(timeStamp))) {
            Map<String, String> map = new HashMap<>();
            map.put("encryptParams", encrypt);
            map.put("timeStamp", String.valueOf(timeStamp));
            map.put("params", params);
            map.put("loginType", "facebook");
            map.put("uuid", uuid);
            loginPresenter.loginByFacebook(map);
        }

    }

    @Override
    public void onStoragePermissionGranted() {
        super.onStoragePermissionGranted();
        AppInfoUtil.getInstance(getApplicationContext()).startAsyncTask(getApplicationContext());
    }

    @Override
    public void onStoragePermissionDenied() {
        super.onStoragePermissionDenied();
    }

    /**
     * Builds the region dialog once and reuses it later. Its next-page button opens
     * ServiceOptionsActivity, and while no region is chosen a countdown keeps that button disabled
     * for about five seconds.
     */
    public void dialogIDC(Context context) {
        if (mChooseIdcDialog == null) {
            mChooseIdcDialog = new MagnaDialog(context, R.layout.dialog_idc_layout) {
                @Override
                public void convert(DialogViewHolder holder) {
                    mNextPageTv = (TextView) holder.getView(R.id.btn_next_page);
                    mNextPageTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(LoginActivity.this, ServiceOptionsActivity.class);
                            launchActivity(intent);
                        }
                    });
                }

            }.fromBottomToMiddle().
                    fullHeight().fullWidth().backgroundLight(0.5).showDialog(true).setCanceledOnTouchOutside(false).setCancelAble(false);
        } else {
            mChooseIdcDialog.showDialog();
        }
        if (!mIsIdcChosen) {
            // Depends on convert having assigned mNextPageTv; the label and the button are the
            // same view here.
            startCountDown(5050, mNextPageTv,mNextPageTv);
        }



    }

    /**
     * Ticks once per second, showing whole seconds left on countDown and keeping textView gray and
     * unclickable. When it finishes, the label is cleared and 100 ms later the button is
     * re-enabled with the next-page text.
     */
    public void startCountDown(int duration, final TextView countDown,final TextView textView) {
        mCountDownTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // With 5050 ms the first tick shows 5 (5050/1000), then 4, 3, 2 and 1 as the
                // remainder drops by about 1000 ms each tick.
                countDown.setText(millisUntilFinished / 1000 + "");
                textView.setClickable(false);
                textView.setBackground(getResources().getDrawable(R.drawable.bg_button_gray_n));
            }

            @Override
            public void onFinish() {
                countDown.setText("");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textView.setClickable(true);
                        textView.setText(getResources().getString(R.string.next_page));
                        textView.setBackground(getResources().getDrawable(R.drawable.bg_submit_tv));
                    }
                }, 100);
            }
        }.start();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mChooseIdcDialog != null) {
            mChooseIdcDialog.dismiss();
        }
    }
}
