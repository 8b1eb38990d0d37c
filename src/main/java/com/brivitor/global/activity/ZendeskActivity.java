/*
 * Support screen with buttons for an in-app Zopim live chat, for two external social pages opened
 * in an installed app or a browser, and for a log upload. initData sets the user's identity in the
 * Zendesk and Zopim SDKs from cached account values, and processClick routes each button, running
 * every action only when isFastClick() returns true. The intents for the external pages are built
 * by checking installed packages through the PackageManager captured in initData.
 */
package com.brivitor.global.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitor.global.R;
import com.brivitor.global.BriviTor;
import com.brivitor.global.config.FileConfig;
import com.brivitor.global.utils.LogUtils;
import com.brivitor.global.utils.UploadLogUtils;
import com.zendesk.util.StringUtils;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.PreChatForm;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import brivitor.netlibrary.StringHelper;
import brivitor.netlibrary.base.BaseActivity;
import brivitor.netlibrary.cache.SpCache;

import zendesk.core.JwtIdentity;
import zendesk.core.Zendesk;

public class ZendeskActivity extends BaseActivity {
    private ImageView iv_zendesk_chat;
    private ImageView iv_facebook_chat;
    private ImageView iv_line_chat;
    private ImageView iv_back;
    private TextView tv_send_logs;
    private PackageManager packageManager;

    private static final long TICKET_FORM_ID = 62599;
    private static final long TICKET_FIELD_DEVICE_FREE_SPACE = 24274009;
    private static final long TICKET_FIELD_APP_VERSION = 24328555;
    private String talkUrl;

    /**
     * Returns an explicit intent for this activity with no extras; nothing in this activity reads
     * any.
     */
    public static Intent getStartIntent(Context context) {
        return new Intent(context, ZendeskActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zendesk);
    }

    @Override
    protected void initView() {
        iv_zendesk_chat = (ImageView) findViewById(R.id.iv_zendesk_chat);
        iv_facebook_chat = (ImageView) findViewById(R.id.iv_facebook_chat);
        iv_line_chat = (ImageView) findViewById(R.id.iv_line_chat);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_send_logs = (TextView) findViewById(R.id.tv_send_logs);
    }

    @Override
    protected void bindEvent() {
        bindListener(iv_zendesk_chat);
        bindListener(iv_facebook_chat);
        bindListener(iv_line_chat);
        bindListener(iv_back);
        bindListener(tv_send_logs);
    }

    @Override
    protected void initData() {
        // Stored for newFacebookIntent and newLineIntent, which run only from clicks, after
        // initData.
        packageManager = getPackageManager();
        updateIdentityInSdks();
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_logs:
                if (isFastClick()) {
                    LogUtils.i("upload_log","开始上传play文件");
                    // Uploads the log directory that FileConfig.createLogFileRoot builds for
                    // "play", with a trailing slash added, under the label "Player".
                    UploadLogUtils.uploadLog(FileConfig.createLogFileRoot(BriviTor.getInstance(),"play")+"/","Player");
                }
                break;

            case R.id.iv_zendesk_chat:
                if (isFastClick()) {
                    startLiveChat();
                }
                break;
            case R.id.iv_facebook_chat:
                if (isFastClick()) {
                    startActivity(newFacebookIntent(packageManager, "https://www.facebook.com/exampleapp"));
                }
                break;
            case R.id.iv_line_chat:
                if (isFastClick()) {
                    startActivity(newLineIntent(packageManager, "https://line.me/ti/p/example_id"));
                }
                break;
            case R.id.iv_back:
                if (isFastClick()) finish();
                break;
            default:
                break;
        }
    }

    private void startLiveChat() {
        final PreChatForm preChatForm ;
        // All four pre-chat fields are optional, so the visitor can start chatting without filling
        // in any of them.
        preChatForm = new PreChatForm.Builder()
                .name(PreChatForm.Field.NOT_REQUIRED)
                .email(PreChatForm.Field.NOT_REQUIRED)
                .phoneNumber(PreChatForm.Field.NOT_REQUIRED)
                .message(PreChatForm.Field.NOT_REQUIRED)
                .build();
        final ZopimChat.SessionConfig config = new ZopimChat.SessionConfig()
                .preChatForm(preChatForm)
                .department("The date");
        ZopimChatActivity.startActivity(mContext, config);
    }

    private void updateIdentityInSdks() {
        // Each lookup defaults to "", so a user with nothing cached still gets an identity, built
        // from empty parts.
        String nickName = spCache.get("nickName", "");
        String userName = spCache.get("savedUsername", "");
        String userId = spCache.get("userId", "");
        // The saved username passed through StringHelper.rot47 serves as both the JWT identity and
        // the chat e-mail.
        String userToken = StringHelper.rot47(userName);
        String from;
        // A missing "engine_room" key defaults to "engine_room_la", so only a stored value other
        // than that selects the TW_ prefix.
        if ("engine_room_la".equals(SpCache.getInstance(getApplicationContext()).get("engine_room",
                "engine_room_la"))) {
            from = "LA_";
        } else {
            from = "TW_";
        }
        String name;
        // Example: userId "42" in the LA room gives "ExampleApp_LA_42" with no nickname, and
        // "Bob_LA_42" with nickname "Bob".
        if (TextUtils.isEmpty(nickName)) {
            name = "ExampleApp_" + from + userId;
        } else {
            name = nickName + "_" + from + userId;
        }
        // Runs from initData, so the identity is in place before the live-chat button can be used.
        Zendesk.INSTANCE.setIdentity(new JwtIdentity(userToken));
        VisitorInfo.Builder builder=new VisitorInfo.Builder().email(userToken);
        if (StringUtils.hasLength(name)) {
            builder.name(name);
        }
        ZopimChat.setVisitorInfo(builder.build());
    }

    private Intent newLineIntent(PackageManager pm,String url){
        Uri uri = Uri.parse(url);
        try {
            ApplicationInfo info = pm.getApplicationInfo("jp.naver.line.android", 0);
            // A missing package throws NameNotFoundException, which is caught and ignored, and the
            // intent is still built from the plain URL.
            if (info.enabled){
                uri=Uri.parse(url);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return new Intent(Intent.ACTION_VIEW,uri);
    }

    private Intent newFacebookIntent(PackageManager pm,String url) {
        Uri uri = Uri.parse(url);
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            // When the package com.facebook.katana is installed and enabled, the URL is wrapped in
            // that app's own URI scheme so the app opens it; otherwise the web URL goes to
            // whatever handles ACTION_VIEW.
            if(applicationInfo.enabled){
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Returns true only when getPackageInfo finds the package; a NameNotFoundException is printed
     * and leaves the result false.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = mContext.getPackageManager();
        boolean installed = false;
        try {
            PackageInfo info = pm.getPackageInfo(packagename, 0);
            if (info != null) {
                installed = true;
            } else {
                installed = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return installed;
    }
}
