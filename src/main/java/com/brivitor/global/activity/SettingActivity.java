/*
 * Shows the signed-in user's settings screen: login method, e-mail, avatar and current engine
 * room, plus actions to log out, switch engine room and replace the avatar. User details are
 * requested through SettingPresenterImp in initData and come back through the SettingView
 * callbacks. Replacing the avatar is a chain of activity results. The camera (behind a runtime
 * permission on API 23 and up) or the gallery picker feeds a crop activity, and the crop result is
 * re-encoded, uploaded and previewed. captureFile and cropFile carry state between these steps and
 * survive process death through the saved instance state.
 */
package com.brivitor.global.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.brivitor.global.R;
import com.brivitor.global.BriviTor;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.presenter.SettingPresenter;
import com.brivitor.global.presenter.SettingPresenterImp;
import com.brivitor.global.utils.HomeListener;
import com.brivitor.global.utils.LogUtils;
import com.brivitor.global.view.SettingView;
import com.brivitor.global.widget.bottomview.PromptButton;
import com.brivitor.global.widget.bottomview.PromptButtonListener;
import com.brivitor.global.widget.bottomview.PromptDialog;
import com.vise.log.ViseLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import brivitor.netlibrary.base.ActivityManagerUtils;
import brivitor.netlibrary.base.BaseActivity;
import brivitor.netlibrary.cache.SpCache;
import brivitor.netlibrary.carousel.view.DialogViewHolder;
import brivitor.netlibrary.carousel.view.MagnaDialog;
import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;
import brivitor.netlibrary.http.callback.UCallback;
import brivitor.netlibrary.permission.OnPermissionCallback;
import brivitor.netlibrary.permission.PermissionManager;

public class SettingActivity extends BaseActivity implements SettingView {

    /**
     * Folder on shared external storage that holds both the camera capture and every crop output;
     * initView creates it if it does not exist.
     */
    public static final String PIC_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "TakePhotoPic";

    private TextView tv_username, tv_user_email, tv_logout, mLoginTypeTv, mLogoutIDC, mCurrentIDC;
    private ImageView iv_back;
    private SimpleDraweeView sdv_image;
    /**
     * Request codes that onActivityResult uses to tell the three steps apart: crop is 3, and the
     * existing doc there covers 1 and 2.
     */
    private static final int CROP_REQUEST_CODE = 3;
    private static final int CAPTURE_REQUEST_CODE = 1;
    private static final int PICK_REQUEST_CODE = 2;
    private static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    private static final String PERMISSION_WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * captureFile is set by getPhotoFromCarmera and read on the capture result; cropFile is set by
     * cropPhoto and read on the crop result, by saveImage and by uploadImageFile.
     */
    private File captureFile, cropFile;
    private File rootFile;

    private SettingPresenter settingPresenter;

    private PromptDialog promptDialog;
    /**
     * Passed empty to getUserInfo; nothing in this class fills it.
     */
    private Map<String, String> parmas;

    /**
     * Built lazily by logoutChangeEngineRoomDialog and reused afterwards; processClick dismisses
     * it from its OK and Cancel cases.
     */
    public MagnaDialog mLogoutChangeEngineRoomDialog;

    private HomeListener mHomeListen = null;

    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // A result of the camera or crop app can reach a new instance (the process was killed
        // meanwhile): the files that result is about are kept in the saved state.
        if (savedInstanceState != null) {
            captureFile = (File) savedInstanceState.getSerializable("captureFile");
            cropFile = (File) savedInstanceState.getSerializable("cropFile");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Serializable is enough here because File implements it; null values are stored as null
        // and read back as null.
        outState.putSerializable("captureFile", captureFile);
        outState.putSerializable("cropFile", cropFile);
    }

    @Override
    protected void initView() {
        tv_username = findById(R.id.tv_username);
        tv_user_email = findById(R.id.tv_user_email);
        mLoginTypeTv = findById(R.id.tv_login_type);

        tv_logout = findById(R.id.tv_logout);
        iv_back = findById(R.id.iv_back);
        sdv_image = findById(R.id.sdv_image);
        // Looked up with plain findViewById and a cast, unlike the findById calls above, but the
        // result is the same kind of TextView reference.
        mLogoutIDC = (TextView) findViewById(R.id.tv_change_idc);
        mCurrentIDC = (TextView) findViewById(R.id.tv_current_idc);

        // In the agent package build the engine-room switch is hidden, so processClick never
        // receives tv_change_idc there.
        if ("com.brivitor.global.agent1".equals(mContext.getPackageName())) {
            mLogoutIDC.setVisibility(View.GONE);
        }

        // mkdirs' boolean result is ignored; if creation fails, later captures and crops into this
        // folder have nowhere to go.
        rootFile = new File(PIC_PATH);
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }

        // The home, recent and long-home callbacks only log; listening is started in onResume and
        // stopped in onPause so it runs only while the screen is in front.
        mHomeListen = new HomeListener(this);
        mHomeListen.setInterface(new HomeListener.KeyFun() {
            @Override
            public void recent() {
                Log.d("", "recent");
            }

            @Override
            public void longHome() {
                Log.d("", "longHome");
            }

            @Override
            public void home() {
                Log.d("", "home");
            }
        });
    }

    //注意这个在前台显示的时候才能起作用
    @Override
    protected void onResume() {
        super.onResume();
        mHomeListen.startListen();
        // The stored engine room defaults to "engine_room_la", so with nothing saved the label
        // reads U.S.; any other stored value reads TW.
        if (SpCache.getInstance(getApplicationContext()).get("engine_room", "engine_room_la").equals("engine_room_la")) {
            mCurrentIDC.setText(getResources().getString(R.string.current_idc) + "U.S.");
        } else {
            mCurrentIDC.setText(getResources().getString(R.string.current_idc) + "TW");
        }

        // Runs after the stored-value check so that the agent package always shows TW, whatever is
        // stored.
        if ("com.brivitor.global.agent1".equals(mContext.getPackageName())) {
            mCurrentIDC.setText(getResources().getString(R.string.current_idc) + "TW");
        }

    }

    @Override
    protected void bindEvent() {
        bindListener(iv_back);
        bindListener(tv_logout);
        bindListener(mLogoutIDC);
        bindListener(sdv_image);
    }

    @Override
    protected void initData() {

        // Reads from spCache only, so the login-type label is filled before the network request
        // for user details is sent.
        setLoginBy();

        settingPresenter = new SettingPresenterImp(mContext, this);
        parmas = new HashMap<>();
        // Asynchronous: the result arrives later through getUserInfoSuccess, getUserInfoFail or
        // getUserInfoErrorCode.
        settingPresenter.getUserInfo(parmas);

    }

    private void setLoginBy() {
        // Trace of the branches: "normal" gives the e-mail tip, "facebook" the Facebook tip, and
        // every other value gives the Google tip. That includes the default "email" used when
        // nothing is stored.
        String loginType = spCache.get("byLogin", "email");
        if (!TextUtils.isEmpty(loginType)) {
            if (loginType.equals("normal")) {
                mLoginTypeTv.setText(getResources().getString(R.string.login_by_email_tip));
            } else if (loginType.equals("facebook")) {
                mLoginTypeTv.setText(getResources().getString(R.string.login_by_facebook_tip));
            } else {
                mLoginTypeTv.setText(getResources().getString(R.string.login_by_google_tip));
            }
        }
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Back, OK and logout act only when isFastClick from the base class returns true;
                // the avatar and engine-room clicks are not filtered this way.
                if (isFastClick()) {
                    finish();
                }
                break;

            case R.id.sdv_image:
                showDialog();
                break;

            case R.id.tv_change_idc:
                logoutChangeEngineRoomDialog(getResources().getString(R.string.logout_change_engine_room_title),
                        getResources().getString(R.string.logout_change_engine_room_tip_content));
                break;

            case R.id.tv_common_cancel:
                if (mLogoutChangeEngineRoomDialog != null) {
                    mLogoutChangeEngineRoomDialog.dismiss();
                }
                break;

            case R.id.tv_common_ok:
                // The dialog is dismissed before the isFastClick check, so it closes even when the
                // switch itself is not carried out.
                if (mLogoutChangeEngineRoomDialog != null) {
                    mLogoutChangeEngineRoomDialog.dismiss();
                }
                if (isFastClick()) {
                    logoutEngineRoom();
                }
                break;

            case R.id.tv_logout:
                if (isFastClick()) {
                    logout();
                }
                break;
        }
    }

    private void showDialog() {
        // A new sheet replaces any earlier one on each avatar tap; promptDialog is also what the
        // BACK key and the crop result check to close it.
        promptDialog = new PromptDialog(this);
        promptDialog.getDefaultBuilder().touchAble(true).round(1).loadingDuration(2000);
        PromptButton photo = new PromptButton(getResources().getString(R.string.take_from_device), new PromptButtonListener() {
            @Override
            public void onClick(PromptButton button) {
                getPhotoFromDevice();
            }
        });

        // The Cancel button has no listener, so pressing it only closes the sheet.
        PromptButton cancel = new PromptButton(getResources().getString(R.string.cancel_x), null);
        cancel.setTextColor(getResources().getColor(R.color.n_blue));

        PromptButton newPhoto = new PromptButton(getResources().getString(R.string.take_new_photo), new PromptButtonListener() {
            @Override
            public void onClick(PromptButton button) {
                // Above API 22, meaning 23 and up, the camera permission must be granted at run
                // time before the capture intent is sent; older versions go straight to the
                // camera.
                if (Build.VERSION.SDK_INT > 22) {
                    requestCameraPermission();
                } else {
                    getPhotoFromCarmera();
                }
            }
        });

        // Buttons are passed as cancel, gallery and camera.
        promptDialog.showAlertSheet("", true, cancel, photo, newPhoto);
    }

    /**
     * Toggles on each refusal, so refusals alternate between the explanation dialog and the photo
     * sheet.
     */
    private boolean isFristTipsPermisson = true;

    private void requestCameraPermission() {
        PermissionManager.instance().with(this).request(new OnPermissionCallback() {

            @Override
            public void onRequestAllow(String permissionName) {
                LogUtils.d(permissionName);
                getPhotoFromCarmera();
            }

            @Override
            public void onRequestRefuse(String permissionName) {
                LogUtils.d(permissionName);
                // Trace: the first refusal shows the explanation dialog and sets the flag false. A
                // second refusal, after Next re-requests, reopens the photo sheet and sets it back
                // to true. A third refusal then shows the dialog again.
                if (isFristTipsPermisson) {
                    showPermissionAgain();
                    isFristTipsPermisson = false;
                } else {
                    showDialog();
                    isFristTipsPermisson = true;
                }
            }

            @Override
            public void onRequestNoAsk(String permissionName) {
                // With "never ask again" only a log line is written, and no dialog or sheet is
                // shown.
                LogUtils.d(permissionName);
            }
        }, PERMISSION_CAMERA);
    }

    public MagnaDialog cameraDialog;

    private void showPermissionAgain() {
        if (!isFinishing()) {
            // Built once and reshown afterwards; its Next button dismisses it and repeats the
            // permission request, which loops back into the callbacks above.
            if (cameraDialog == null) {
                cameraDialog = new MagnaDialog(this, R.layout.dialog_common_camera) {
                    @Override
                    public void convert(DialogViewHolder holder) {
                        holder.getView(R.id.tv_common_next).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (cameraDialog != null) {
                                    cameraDialog.dismiss();
                                    requestCameraPermission();
                                }
                            }
                        });
                    }
                }
                        .fromBottomToMiddle()
                        .fullWidth()
                        .backgroundLight(0.5d)
                        .showDialog(true)
                        .setCanceledOnTouchOutside(true);
            } else {
                cameraDialog.showDialog();
            }
        }
    }

    private void getPhotoFromCarmera() {
        // When storage is not mounted nothing happens, and no intent or message is shown.
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            // The same name temp.jpg is reused, so each capture overwrites the previous one.
            captureFile = new File(rootFile, "temp.jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Uri imageUri = FileProvider.getUriForFile(mContext, getPackageName(), captureFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
            }
            startActivityForResult(intent, CAPTURE_REQUEST_CODE);
        }
    }

    private void getPhotoFromDevice() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Any image type may be picked; the result Uri in data.getData() goes straight to
        // cropPhoto.
        intent.setType("image/*");
        startActivityForResult(intent, PICK_REQUEST_CODE);
    }

    private void logout() {
        final Intent intent = new Intent(this, LoginActivity.class);
        // Posted 100 ms later on the logout view. finishAllActivity runs before startActivity so
        // that the login screen is left as the only screen; finish then closes this one as well.
        tv_logout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityManagerUtils.getInstance().finishAllActivity();
                startActivity(intent);
                finish();
                // Written after the screens are switched; the same key is set to "no" by
                // logoutEngineRoom.
                SpCache.getInstance(mContext).put("logoutTag", "no");
            }
        }, 100);

    }

    private void logoutEngineRoom() {
        // The flag stored for the next screen depends only on the build's package: true for the
        // agent package, false otherwise.
        if ("com.brivitor.global.agent1".equals(mContext.getPackageName())) {
            SpCache.getInstance(getApplicationContext()).put("engine_room_boolean", true);
        } else {
            SpCache.getInstance(getApplicationContext()).put("engine_room_boolean", false);
        }

        final Intent intent = new Intent(this, com.brivitor.global.activity.ServiceOptionsActivity.class);

        // Same 100 ms sequence as logout, but the flag is written first and the target is
        // ServiceOptionsActivity.
        tv_logout.postDelayed(new Runnable() {
            @Override
            public void run() {
                SpCache.getInstance(mContext).put("logoutTag", "no");
                ActivityManagerUtils.getInstance().finishAllActivity();
                startActivity(intent);
                finish();
            }
        }, 100);
    }

    @Override
    public void startLoad() {

    }

    @Override
    public void endLoad() {

    }

    @Override
    public void getUserInfoSuccess(JsonObject data) {
        if (BriviTor.setLog) {
            ViseLog.d("getUserInfoSuccess:" + data);
        }
        // A JSON null in either field turns into an empty string, so the checks below fall back
        // instead of calling getAsString on null.
        JsonObject jsonObject = data.getAsJsonObject("resultInfo");
        String email, imageUrl;

        if (jsonObject.get("userEmail").isJsonNull()) {
            email = "";
        } else {
            email = jsonObject.get("userEmail").getAsString();
        }

        if (jsonObject.get("imageUrl").isJsonNull()) {
            imageUrl = "";
        } else {
            imageUrl = jsonObject.get("imageUrl").getAsString();
        }

        // An empty e-mail leaves the label with whatever text the layout already set.
        if (!TextUtils.isEmpty(email)) {
            tv_user_email.setText(email);
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            sdv_image.setImageURI(Uri.parse(imageUrl));
        } else {
            sdv_image.setImageURI(new Uri.Builder()
                    .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                    .path(String.valueOf(R.drawable.icon_user_image))
                    .build());
        }


    }

    @Override
    public void getUserInfoFail(String msg) {
        if (BriviTor.setLog) {
            ViseLog.d("getUserInfoFail:" + msg);
        }
        showLongToast(msg);
    }

    @Override
    public void getUserInfoErrorCode(JsonObject data) {
        if (BriviTor.setLog) {
            ViseLog.d("getUserInfoErrorCode:" + data);
        }
        // Hands the whole error object to ActivityManagerUtils.sessionExpire, which decides how
        // the expired session is handled.
        ActivityManagerUtils.getInstance().sessionExpire(mContext, data);
    }


    public void logoutChangeEngineRoomDialog(final String title, final String content) {
        if (!isFinishing()) {
            // title and content are captured only when the dialog is first built; later calls
            // reshow the same dialog with the first texts.
            if (mLogoutChangeEngineRoomDialog == null) {
                mLogoutChangeEngineRoomDialog = new MagnaDialog(this, R.layout.dialog_common_with_title) {
                    @Override
                    public void convert(DialogViewHolder holder) {
                        // Both buttons use this activity as their click handler, and processClick
                        // has the tv_common_ok and tv_common_cancel cases for them.
                        holder.setOnClick(R.id.tv_common_ok, SettingActivity.this);
                        holder.setOnClick(R.id.tv_common_cancel, SettingActivity.this);
                        holder.setText(R.id.tv_common_title, title);
                        holder.setText(R.id.tv_common_content, content);
                    }
                }
                        .fromBottomToMiddle()
                        .fullWidth()
                        .backgroundLight(0.5d)
                        .showDialog(true)
                        .setCanceledOnTouchOutside(true);
            } else {
                mLogoutChangeEngineRoomDialog.showDialog();
            }
        }
    }


    /**
     * Only RESULT_OK results are handled, so a cancelled camera, picker or crop leaves the state
     * as it was. Request code 1 carries the camera capture and 2 the gallery pick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAPTURE_REQUEST_CODE:
                    // The Uri must be built the same way as in getPhotoFromCarmera: a FileProvider
                    // content Uri on API 24 and up, a file Uri below. captureFile must have been
                    // set by that method before this result arrives (kept in the saved state).
                    if (Build.VERSION.SDK_INT >= 24) {
                        Uri imageUri = FileProvider.getUriForFile(mContext, getPackageName(), captureFile);
                        // The current time in milliseconds becomes the crop file name, so each
                        // crop writes a new file, such as 1234567.jpg, rather than overwriting.
                        cropPhoto(imageUri, System.currentTimeMillis() + "");
                    } else {
                        cropPhoto(Uri.fromFile(captureFile), System.currentTimeMillis() + "");
                    }

                    break;
                case PICK_REQUEST_CODE:
                    // For a gallery pick, data is non-null under RESULT_OK and its Uri is cropped
                    // directly, with no copy into captureFile.
                    cropPhoto(data.getData(), System.currentTimeMillis() + "");
                    break;
                case CROP_REQUEST_CODE:

                    // Steps run in this order: the cropped file is re-encoded in place, then
                    // uploaded, then previewed. The return value of saveImage is not checked, so
                    // the upload and preview still run when it returns null.
                    saveImage(cropFile.getAbsolutePath());
                    uploadImageFile();
                    sdv_image.setImageURI(Uri.fromFile(cropFile));
                    if (promptDialog != null) {
                        promptDialog.dismiss();
                        // Cleared, so that the next BACK press leaves the screen (onBackKeyDown).
                        promptDialog = null;
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void uploadImageFile() {

        // A fresh File from the same path, so the upload sends the state of cropFile at this
        // moment.
        File file = new File(cropFile.getAbsolutePath());

        RxHttpUtils
                .UPLOAD("upload/uploadUserHeadImage.html?", new UCallback() {
                    @Override
                    public void onProgress(long total, long current, float percent) {
                        // Exact float comparison: only a report of exactly 100 is logged, and
                        // intermediate percentages are dropped.
                        if (percent == 100) {
                            LogUtils.i("upload_log", "onProgress: " + percent);
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        LogUtils.i("upload_log", "upload errorCode:" + errorCode + ",errorMsg:" + errorMsg);
                    }
                })
                .addParams(BrivitorApi.baseParamWithSession(new HashMap<>()))
                .addFile("scriptFile",file)
                .baseUrl(BrivitorApi.BaseOsfingerupload)
                .request(new ACallback<Object>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        LogUtils.i("upload_log", "upload success:" + data);
                    }
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        LogUtils.i("upload_log", "upload onFail:" + errorCode + ",errorMsg:" + errorMsg);
                    }
                    @Override
                    public void onErrorCode(JsonObject data) {
                        LogUtils.i("upload_log", "upload onErrorCode:" + data);
                    }
                });

    }


    /**
     * Decodes the image at path and writes it into cropFile, which is also the path passed in from
     * onActivityResult. Returns null when external storage is not mounted, the file cannot be
     * decoded or the write throws IOException.
     */
    public String saveImage(String path) {
        String saveImagePath = null;
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            // path is cropFile's own path here, so the decode reads and the stream below rewrites
            // the same file.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // A crop app that wrote no file, or no picture, leaves nothing to write.
            if (bitmap == null) {
                return null;
            }
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(cropFile);
                // Quality 100 asks for the least JPEG compression, whatever format the crop app
                // wrote.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                saveImagePath = cropFile.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return saveImagePath;
    }


    private void cropPhoto(Uri imageUri, String fileName) {
        // A new cropFile is chosen before each crop so that the CROP_REQUEST_CODE branch and
        // saveImage know where to read.
        cropFile = new File(rootFile, fileName + ".jpg");

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        // 下面这个crop = true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // With return-data false the cropped picture is expected in the EXTRA_OUTPUT file rather
        // than in the result Intent, which is why the crop result reads cropFile.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        // Read access lets the crop app open the FileProvider input Uri from the camera path;
        // write access covers its output target.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, CROP_REQUEST_CODE);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For BACK, super.onKeyDown is not called, so the default back handling is not started
        // here; onBackKeyDown decides instead. Other keys keep the default behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackKeyDown();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void onBackKeyDown() {
        // Two steps: a BACK press while the photo sheet is open only closes it and clears the
        // reference, and the next BACK finishes the screen.
        if (promptDialog != null) {
            promptDialog.dismiss();
            promptDialog = null;
            return;
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with startListen in onResume, so the home-key listener stops while the screen is
        // in the background.
        mHomeListen.stopListen();
    }

}
