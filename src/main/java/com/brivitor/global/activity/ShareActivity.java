/*
 * Shows a referral web page in a WebView and lets that page open a Facebook or Twitter share for
 * the signed-in user. The page calls CallShare through the JavaScript bridge named "hyperspace"
 * with a JSON object. Its title, pic, url and sumary values are stored in fields, and a bottom
 * popup with the two share buttons is shown. A tap on either button builds a link from the stored
 * url plus the cached userId and passes it, with the stored text and picture, to ShareDialog or
 * TweetComposer. A CountDownTimer steps a fake load percentage on the progress bar between page
 * start and page finish. Facebook results come back through onActivityResult into the
 * CallbackManager.
 */
package com.brivitor.global.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.brivitor.global.R;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

import brivitor.netlibrary.base.BaseActivity;
import brivitor.netlibrary.cache.SpCache;

public class ShareActivity extends BaseActivity {

    /**
     * Built anew on every CallShare, and each time it wraps the same pop view that initView
     * inflated once.
     */
    private PopupWindow popupWindow;
    private LinearLayout ll_facebook;
    private LinearLayout ll_twitter;
    private View pop;
    private ImageView iv_back;
    private TextView tv_share_line;
    private ProgressBar progressbar;
    private WebView webView;

    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    /**
     * The window's attribute object, read once in onCreate; showPopupwindow lowers its alpha.
     */
    private WindowManager.LayoutParams params;

    /**
     * Share data written only by JsObject.CallShare. Each stays null until the page has called it,
     * and a later call replaces all four, so a key missing from the JSON becomes null.
     */
    private String title;
    private String pic;
    private String url;
    private String sumary;
    /**
     * Fake load percentage, stepped by MyTimer ticks, reset to 0 when a page finishes and set to
     * 100 when the timer runs out.
     */
    private int progress = 0;

    /**
     * Created on the first page start and reused for later pages; each start begins a fresh
     * 15-second countdown.
     */
    private MyTimer mTimer;
    public static Intent getStartIntent(Context context) {
        return new Intent(context, ShareActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        params = getWindow().getAttributes();
    }

    @Override
    protected void initView() {
        pop = View.inflate(this, R.layout.item_share_popupwindow, null);
        ll_facebook = pop.findViewById(R.id.ll_facebook);
        ll_twitter = pop.findViewById(R.id.ll_twitter);
        iv_back = findViewById(R.id.iv_back);
        webView = findViewById(R.id.web_content);
        tv_share_line = findViewById(R.id.tv_share_line);
        progressbar = findViewById(R.id.progressbar);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new ProgressWebViewClient());
        webSettings.setSavePassword(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); //关闭硬件加速
        }

        // A missing userId gives an empty string, so the page address then ends in userid= with no
        // value.
        String userId = spCache.get("userId", "");
        if (webView != null) {
            // Pages loaded here reach the @JavascriptInterface methods of JsObject as the global
            // object hyperspace.
            webView.addJavascriptInterface(new JsObject(), "hyperspace");

            // The stored region defaults to engine_room_la, so a user who never chose one gets the
            // first portal. Any other value loads the traditional-Chinese portal with appChan=tw.
            String region = SpCache.getInstance(getApplicationContext()).get("engine_room", "engine_room_la");
            if ("engine_room_la".equals(region)) {
                webView.loadUrl("https://test.share-portal.example/refer-a-friend.htm?from=app&userid=" + userId);
            } else {
                webView.loadUrl("https://zh-hant.share-portal.example/refer-a-friend.htm?from=app&appChan=tw&userid=" + userId);
            }
        }
    }

    @Override
    protected void bindEvent() {
        bindListener(iv_back);
        bindListener(ll_facebook);
        bindListener(ll_twitter);
    }

    @Override
    protected void initData() {
        initFacebook();
    }

    @Override
    protected void processClick(View v) {
        // Each action runs only when isFastClick() returns true.
        switch (v.getId()) {
            case R.id.iv_back:
                if (isFastClick()) finish();
                break;
            case R.id.ll_facebook:
                if (isFastClick()) shareToFacebook();
                break;
            case R.id.ll_twitter:
                if (isFastClick()) shareToTwitter();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, the callback registered in initFacebook never hears the share
        // dialog's result. callbackManager must already exist here, and initFacebook is where it
        // is created.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    //facebook分享初始化
    private void initFacebook() {
        //获得回调实例
        callbackManager = CallbackManager.Factory.create();
        //创建分享实例
        shareDialog = new ShareDialog(this);
        //注册回调
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("分享成功:  ", result.toString());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("分享失败:  ", error.toString());
            }
        });
    }

    private void showPopupwindow() {
        // The popup is queued from the bridge thread and may run after the screen has started
        // closing; in that case nothing is shown.
        if (isFinishing()) return;
        popupWindow = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        //设置点击PopupWindow外消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setAnimationStyle(R.style.DialogAnimation);
        params.alpha = 0.3f;
        // tv_share_line serves only as the anchor to find the window. Gravity.BOTTOM with zero
        // offsets puts the full-width popup at the bottom of the screen.
        popupWindow.showAtLocation(tv_share_line, Gravity.BOTTOM, 0, 0);
    }

    private void shareToFacebook() {
        // The cached user id is appended as inviteUserId; for example, url "u" and user "42" give
        // "u?inviteUserId=42".
        String shareAddress = url + "?inviteUserId=" + spCache.get("userId", "");
        Log.d("share", "      shareAddress:  " + shareAddress);
        // When no dialog can show link content, the tap does nothing and no message appears.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContext = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareAddress))
                    // A page that gives no "pic" shares the link without a picture.
                    .setImageUrl(pic == null ? null : Uri.parse(pic))
                    .setContentTitle(title)
                    .setContentDescription(sumary)
                    .build();
            // The outcome arrives later, through onActivityResult and the callback set in
            // initFacebook.
            shareDialog.show(linkContext);
        }
    }

    public void shareToTwitter() {
        // The link is built the same way as for Facebook.
        String shareAddress = url + "?inviteUserId=" + spCache.get("userId", "");
        Log.d("share", "      shareAddress:  " + shareAddress);
        try {
            // This local URL hides the url field. An address with no protocol throws
            // MalformedURLException and no composer opens; an address built before the page
            // supplied a url starts with "null" and is one such case.
            URL url = new URL(shareAddress);
            TweetComposer.Builder instance = new TweetComposer.Builder(mContext)
                    .url(url)
                    .text(title + "\n" + sumary + "\n")
                    .image(pic == null ? null : Uri.parse(pic));
            instance.show();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    //js调用这个类，然后交互
    public class JsObject {
        public JsObject() {
        }

        /**
         * Parses the page's JSON. When parsing yields null, nothing is stored and no popup
         * appears. Otherwise all four fields are overwritten before the popup is queued, so the
         * buttons use the latest values.
         */
        @JavascriptInterface
        public void CallShare(String json) {
            Log.d("CallShare", "js调用CallShare" + json);
            JSONObject jsonObject = JSONObject.parseObject(json);
            if (jsonObject != null) {
                title = jsonObject.getString("title");
                pic = jsonObject.getString("pic");
                url = jsonObject.getString("url");
                sumary = jsonObject.getString("sumary");
                // The page calls this on the WebView's JavaBridge thread; the popup is a view of
                // the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPopupwindow();
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (webView != null) {
                // WebView's onResume is invoked by reflection so the page resumes along with the
                // screen. Any reflection failure is only printed.
                Method m = webView.getClass().getMethod("onResume");
                m.invoke(webView, (Object[]) null);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (webView != null) {
                // This mirrors onResume and pauses the WebView with the screen; failures are only
                // printed.
                Method m = webView.getClass().getMethod("onPause");
                m.invoke(webView, (Object[]) null);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();

        } catch (InvocationTargetException e) {

            e.printStackTrace();

        } catch (NoSuchMethodException e) {

            e.printStackTrace();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A page still loading when the screen closes leaves the timer ticking otherwise.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /*WebView加载相关*/
    private class ProgressWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // One timer serves every page, so a new page start restarts it instead of creating
            // another.
            if (mTimer == null) {
                mTimer = new MyTimer(15000, 50);
            }
            mTimer.start();
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // mTimer exists only after onPageStarted has run for some page, and this call relies
            // on that. The bar is filled and hidden at once, however far the ticks got, and
            // progress is zeroed for the next page.
            mTimer.cancel();
            progress = 0;
            progressbar.setProgress(100);
            progressbar.setVisibility(View.GONE);
        }
    }

    /**
     * Steps progress by one on every 50 ms tick, so it reaches 100 after about 100 ticks, roughly
     * 5 seconds, and from then on only hides the bar. If the page never finishes, onFinish hides
     * the bar at the 15-second limit.
     */
    private class MyTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Below 100 the current value is shown and then incremented, so the first tick shows
            // 0.
            if (progress == 100) {
                progressbar.setVisibility(View.GONE);
            } else {
                progressbar.setProgress(progress++);
            }
        }

        @Override
        public void onFinish() {
            // A restarted timer that finds progress still at 100 hides the bar on its first tick.
            progress = 100;
            progressbar.setVisibility(View.GONE);
        }
    }
}
