/*
 * Shows one URL from the launching intent in a WebView, with a title chosen by the "webTitle"
 * extra, a refresh button that reloads that URL and a back button. Page loads drive a simulated
 * progress bar. ProgressWebViewClient starts a shared MyTimer when a page starts, the timer
 * advances the bar one step per tick, and either the page finishing or the timer running out hides
 * the bar. The timer and progress counter are fields shared by both inner classes, and the timer
 * is cancelled in onDestroy.
 */
package com.brivitor.global.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivitor.global.R;

import brivitor.netlibrary.base.BaseActivity;

public class WebActivity extends BaseActivity {
    private ProgressBar progressbar;
    private ImageButton refreshButton;
    private WebView webView;
    private ImageView backImg;
    private TextView webText;
    private String mConsultUrl;
    private String webTitle;
    private MyTimer mTimer;
    /**
     * Counter shared by MyTimer and ProgressWebViewClient; it goes back to 0 only when a page
     * finishes.
     */
    private int progress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void initView() {
        webText = (TextView) findViewById(R.id.web_title);
        refreshButton = (ImageButton) findViewById(R.id.refresh);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        backImg = (ImageView) findViewById(R.id.back);
        webView = (WebView) findViewById(R.id.web_content);
    }

    @Override
    protected void bindEvent() {
        bindListener(refreshButton);
        bindListener(backImg);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        // getExtras() returns null when the intent carries no extras, so this screen has to be
        // started with both keys set.
        mConsultUrl = extras.getString("mConsultUrl");
        webTitle = extras.getString("webTitle");

        if(!TextUtils.isEmpty(webTitle)){
            // Only the exact string "terms" selects the terms title; any other non-empty value
            // shows the other title, and a null or empty value leaves the layout's own title.
            if(webTitle.equals("terms")){
                webText.setText(mContext.getResources().getString(R.string.terms_agree));
            }else{
                webText.setText(mContext.getResources().getString(R.string.accord_agree));
            }
        }

        if(webView != null){
            if (Build.VERSION.SDK_INT >= 19) {
                /**使用软件渲染层*/
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new ProgressWebViewClient());
            /**是否保存密码*/
            webView.getSettings().setSavePassword(false);
            /**启用或禁止WebView启用应用缓存*/
            webView.getSettings().setAppCacheEnabled(true);
            /**是否开启DOM存储API权限*/
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
            webView.loadUrl(mConsultUrl);
        }
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.refresh:
                // Reloads the URL from the intent, not the page currently shown, so any navigation
                // inside the WebView is lost.
                webView.loadUrl(mConsultUrl);
                break;
            default:
                break;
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
            // One timer is created lazily and reused for every later page load.
            if (mTimer == null) {
                // 15000 ms at a 50 ms interval gives about 300 ticks, but the bar needs only 100
                // of them, so it reaches the hide branch after about 5 seconds.
                mTimer = new MyTimer(15000, 50);
            }
            mTimer.start();
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mTimer.cancel();
            // Resetting here lets the next page start counting from 0.
            progress = 0;
            progressbar.setProgress(100);
            progressbar.setVisibility(View.GONE);
        }
    }

    private class MyTimer extends CountDownTimer {

        public MyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // Each tick sets the bar to progress and then adds one, so the 100th tick shows 99 and
            // leaves progress at 100, and the 101st tick hides the bar.
            if (progress == 100) {
                progressbar.setVisibility(View.GONE);
            } else {
                progressbar.setProgress(progress++);
            }
        }

        @Override
        public void onFinish() {
            // Forcing 100 sends any later tick down the hide branch.
            progress = 100;
            progressbar.setVisibility(View.GONE);
        }
    }
}
