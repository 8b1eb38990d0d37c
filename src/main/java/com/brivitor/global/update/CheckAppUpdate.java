/*
 * Asks the server whether the app needs updating and, depending on the reply and the screen that
 * asked, shows a bottom dialog that sends the user to the store listing. A success reply means no
 * update and is only logged; the cases that need action arrive through onErrorCode as a resultCode
 * string. On the main screen a -7777 prompt is remembered per user in SpCache so it appears once,
 * while code 3 shows every time and closing its dialog finishes the activity. One shared instance
 * keeps the current dialog in a field.
 */
package com.brivitor.global.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.brivitor.global.R;
import com.brivitor.global.BriviTor;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.utils.LogUtils;
import com.brivitor.global.widget.AutoTextView;
import com.vise.log.ViseLog;

import java.util.HashMap;

import brivitor.netlibrary.base.ActivityManagerUtils;
import brivitor.netlibrary.cache.SpCache;
import brivitor.netlibrary.carousel.view.DialogViewHolder;
import brivitor.netlibrary.carousel.view.MagnaDialog;
import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;

public class CheckAppUpdate {

    private MagnaDialog magnaDialog;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static CheckAppUpdate instance = null;

    private CheckAppUpdate() {
    }

    public static CheckAppUpdate getInstance() {
        if (instance == null) {
            synchronized (CheckAppUpdate.class) {
                if (instance == null) {
                    instance = new CheckAppUpdate();
                }
            }
        }
        return instance;
    }

    /**
     * context must be an Activity on the dialog paths, since showUpdateDialog casts it. from
     * selects the policy, and only loginActivity and mainActivity show a dialog. A null context
     * skips the request.
     */
    public void checkUpdate(Context context, String from) {
        if (context != null) {
            RxHttpUtils.POST("version/checkAppVersion.html?")
                    .baseUrl(BrivitorApi.BaseOsfingerauth)
                    .addParams(BrivitorApi.baseParam(new HashMap<String, String>()))
                    .request(new ACallback<String>() {
                        @Override
                        public void onSuccess(JsonObject jsonObject) {
                            if (BriviTor.setLog) {
                                ViseLog.d("onSuccess:" + jsonObject);
                            }
                            LogUtils.d("updateDialog", "不需要更新");
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg) {
                            if (BriviTor.setLog) {
                                ViseLog.d("onFail:" + errorMsg);
                            }
                            LogUtils.d("updateDialog", "请求是否需要更新失败");
                        }

                        @Override
                        public void onErrorCode(JsonObject jsonObject) {
                            if (BriviTor.setLog) {
                                ViseLog.d("onErrorCode:" + jsonObject);
                            }
                            // Codes are compared as strings, so a numeric resultCode of 3 in the
                            // JSON still matches "3" through getAsString.
                            String resultCode = jsonObject.get("resultCode").getAsString();
                            String versionDesc = "";
                            try {
                                // versionDesc falls back to empty when it is JSON null. When the
                                // field is absent, get returns null, the call throws, and the
                                // catch keeps the empty default.
                                versionDesc = jsonObject.get("versionDesc").isJsonNull() ? "" : jsonObject.get("versionDesc").getAsString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!TextUtils.isEmpty(resultCode)) {

                                if ("-9999".equals(resultCode)) {
                                    // -9999 hands the whole reply to
                                    // ActivityManagerUtils.sessionExpire.
                                    ActivityManagerUtils.getInstance().sessionExpire(context, jsonObject);
                                } else if ("3".equals(resultCode) || "-7777".equals(resultCode)) {
                                    LogUtils.d("updateDialog", "弹出更新Dialog");
                                    // From the login screen, both codes show the dialog every
                                    // time, and no stored flag is read.
                                    if ("loginActivity".equals(from)) {
                                        showUpdateDialog(context, resultCode, versionDesc, from);
                                    } else if ("mainActivity".equals(from)) {
                                        // The flag key is isFristShow, then the stored userId,
                                        // then a fixed suffix, so each user id has its own
                                        // once-only flag; for example, user 42 reads
                                        // isFristShow4210032003.
                                        String key = SpCache.getInstance(context)
                                                .get("userId", "") + "10032003";
                                        boolean isFirstShow = SpCache.getInstance(context)
                                                .get("isFristShow" + key, false);
                                        if ("3".equals(resultCode)) {
                                            showUpdateDialog(context, resultCode, versionDesc, from);
                                        } else if ("-7777".equals(resultCode)) {
                                            // -7777 is shown only while the flag is still false.
                                            // onDismiss sets the flag, so later checks on the main
                                            // screen stay silent for that user.
                                            if (!isFirstShow) {
                                                showUpdateDialog(context, resultCode, versionDesc, from);
                                            }
                                        }
                                    }
                                } else if ("-6666".equals(resultCode)) {
                                    // -6666 shows the server's resultInfo as a toast and is
                                    // skipped when that text is empty; any other code is ignored.
                                    String resultInfo = jsonObject.get("resultInfo").getAsString();
                                    if (!TextUtils.isEmpty(resultInfo)) {
                                        Toast.makeText(context, resultInfo, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    });
        }
    }


    private void showUpdateDialog(final Context context, final String resultCode, final String versionDesc, final String
            from) {
        // Stops here for a null or finishing activity; the cast means a context that is not an
        // Activity throws at this point.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        magnaDialog = new MagnaDialog(context, R.layout.dialog_common_with_title_update) {
            @Override
            public void convert(DialogViewHolder holder) {
                TextView tvCommonTitle = (TextView) holder.getView(R.id.tv_common_title);
                AutoTextView tvCommonContent = (AutoTextView) holder.getView(R.id.tv_common_content);
                TextView tvCommonCancel = (TextView) holder.getView(R.id.tv_common_cancel);
                TextView tvCommonOk = (TextView) holder.getView(R.id.tv_common_ok);
                // The title and button labels come from resources. The version description
                // replaces the content text only when it is non-empty.
                tvCommonTitle.setText(context.getResources().getString(R.string.new_version_tips));
                if (!TextUtils.isEmpty(versionDesc)) {
                    tvCommonContent.setText(versionDesc);
                }
                tvCommonCancel.setText(context.getResources().getString(R.string.not_now));
                tvCommonOk.setText(context.getResources().getString(R.string.update));
                tvCommonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cancel button only dismisses, which still runs the dismiss listener
                        // below.
                        if (magnaDialog != null) {
                            magnaDialog.dismiss();
                        }
                    }
                });
                tvCommonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tries the market: URI first. If no app handles it, the same intent is
                        // retried with the store's web page, and if no browser handles that
                        // either, only a toast appears; this button does not close the dialog.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.brivitor.global.agent2"));
                        if (intent.resolveActivity(context.getPackageManager()) != null) { //可以接收
                            context.startActivity(intent);
                        } else { //没有应用市场，我们通过浏览器跳转到Google Play
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.brivitor.global.agent2"));
                            if (intent.resolveActivity(context.getPackageManager()) != null) { //有浏览器
                                context.startActivity(intent);
                            } else {//天哪，连浏览器都没有。。。
                                Toast.makeText(context, "您没安装应用市场，连浏览器也没有", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        };
        // Touches outside the dialog do not cancel it; the dismiss listener runs however it
        // closes.
        magnaDialog.fromBottom()
                .fullWidth()
                .fullHeight()
                .backgroundLight(0.5)
                .showDialog(true)
                .setCanceledOnTouchOutside(false)
                .setDialogDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Records the once-only flag for -7777 on the main screen, whichever way
                        // the dialog closed, so the next check does not show it again.
                        if ("mainActivity".equals(from)) {
                            if ("-7777".equals(resultCode)) {
                                String key = SpCache.getInstance(context)
                                        .get("userId", "") + "10032003";
                                SpCache.getInstance(context)
                                        .put("isFristShow" + key, true);
                            }
                        }
                        Activity activity = (Activity) context;
                        // For code 3, closing the dialog clears the shared field and finishes the
                        // calling activity, so dismissing the prompt also leaves that screen.
                        if ("3".equals(resultCode) && activity != null) {
                            magnaDialog.dismiss();
                            magnaDialog = null;
                            activity.finish();
                        }
                    }
                });
    }

}
