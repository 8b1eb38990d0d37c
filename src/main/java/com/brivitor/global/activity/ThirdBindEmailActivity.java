/*
 * Lets a user who signed in through a third party attach an email and password to the account
 * named by the user_id extra, confirmed by an emailed code. One button drives two steps, told
 * apart by its tag. With "next", a filled email and a password of at least 8 characters hide the
 * password area, reveal the code field and ask the presenter to send a code. With "bind", the
 * button sends the email, password and code to be bound. The presenter reports back through
 * startLoad, endLoad, onError, onSendVerCodeSucessed and onBindSucessed. A sent code starts a
 * 180-second countdown on the resend link, and a successful bind closes the screen.
 */
package com.brivitor.global.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivitor.global.R;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.app.base.BaseActivity;
import com.brivitor.global.presenter.ThirdBindEmailPresenter;
import com.brivitor.global.presenter.ThirdBindEmailPresenterImpl;
import com.brivitor.global.utils.DialogProgressUtils;
import com.brivitor.global.utils.LogUtils;
import com.brivitor.global.view.ThirdBindEmailView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import brivitor.netlibrary.base.ActivityManagerUtils;
import brivitor.netlibrary.widget.RippleView;

/**
 * 第三方登录想直接注册，那么需要界面，让用户绑定一个邮箱到服务器端
 * */

public class ThirdBindEmailActivity extends BaseActivity implements ThirdBindEmailView {

    @BindView(R.id.email_et)
    EditText mEmailEv;
    @BindView(R.id.password_et)
    EditText mPasswordEt;
    @BindView(R.id.code_et)
    EditText mCodeEt;
    @BindView(R.id.next_tv)
    RippleView mSubmitTv;
    @BindView(R.id.tv_send_code_againt)
    TextView mSendCodeAgaintTv;
    @BindView(R.id.layout_bind_explanation)
    LinearLayout mBindExplanationLayout;
    @BindView(R.id.layout_password)
    LinearLayout mPasswordLayout;
    @BindView(R.id.layout_verification_code)
    LinearLayout mVerificationLayout;
    @BindView(R.id.tv_brivitor_tip)
    TextView mBrivitorTipTv;
    @BindView(R.id.line_email_v)
    View mEmailLineV;

    private String mEmail;
    private String mPassword;
    /**
     * Replaced in onCreate by the user_id extra, which is null when the caller sent none.
     */
    private String mUserId = "";

    private ThirdBindEmailPresenter mPresenter;
    public static final String USER_ID_TAG = "user_id";
    private Observable mObservable;
    private Observer mObserver;


    /**
     * Tag values of the submit button: NEXT_TAG until the first press that passes the checks, BIND
     * from then on.
     */
    private static final String BIND = "bind";
    private static final String NEXT_TAG = "next";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_bind_email);
        ButterKnife.bind(this);
        mPresenter = new ThirdBindEmailPresenterImpl(this);
        // Starting with NEXT_TAG makes the first valid press request a code instead of binding.
        mSubmitTv.setTag(NEXT_TAG);
        mSubmitTv.setText(getResources().getString(R.string.next_send_code));
        mPasswordLayout.setVisibility(View.VISIBLE);
        mVerificationLayout.setVisibility(View.GONE);
        mBrivitorTipTv.setText(getResources().getString(R.string.enter_email_tip));
        mUserId = getIntent().getStringExtra(USER_ID_TAG);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void bindEvent() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View v) {

    }


    @OnClick({R.id.next_tv, R.id.tv_send_code_againt})
    public void onViewClicked(View view){
        switch (view.getId()){

            case R.id.next_tv:
                // Email and password are re-read from the fields on every press, so the bind step
                // sends whatever the hidden, still-filled password field holds.
                mEmail = mEmailEv.getText().toString().trim();
                mPassword = mPasswordEt.getText().toString().trim();
                if ((TextUtils.isEmpty(mEmail) || TextUtils.isEmpty(mPassword))) {//如果有一个没有输入
                    Toast.makeText(this, getResources().getString(R.string.email_passwor_enter_tip_bind), Toast.LENGTH_SHORT).show();
                    break;
                }else{
                    // Length is counted after trimming; "abc12345" passes, while "  abc1234 " is 7
                    // characters once trimmed and is rejected.
                    if (mPassword.length() < 8){//如果密码长度小于8
                        Toast.makeText(this, getResources().getString(R.string.enter_passwor_limit_range_tip), Toast.LENGTH_SHORT).show();
                        break;
                    }else{//正常情况下
                        mEmailLineV.setVisibility(View.GONE);
                        mPasswordLayout.setVisibility(View.GONE);
                        mBindExplanationLayout.setVisibility(View.GONE);
                        mCodeEt.setFocusable(true);
                        mCodeEt.requestFocus();
                        mBrivitorTipTv.setText(getResources().getString(R.string.please_verification_email_bind));
                        mVerificationLayout.setVisibility(View.VISIBLE);

                        if(mSubmitTv.getTag().equals(NEXT_TAG)){//第一次点击，发送验证码请求
                            mPresenter.sendBindPadCode(mUserId, mEmail);
                        }else{//第二次点击，绑定账号的请求
                            // An empty code only shows a toast. The button stays in bind mode, so
                            // the next press tries again.
                            String code = mCodeEt.getText().toString().trim();
                            if(!TextUtils.isEmpty(code)){
                                mPresenter.bindEmail(mUserId, mEmail, mPassword, code);
                            }else{
                                Toast.makeText(this, getResources().getString(R.string.enter_verification_code_bind), Toast.LENGTH_SHORT).show();
                            }
                        }

                        // Set after every press that passes the checks, including one whose code
                        // request later fails. From then on, a new code can only be requested
                        // through the resend link.
                        mSubmitTv.setTag(BIND);
                        mSubmitTv.setText(getResources().getString(R.string.verify));
                    }
                }
                break;

            case R.id.tv_send_code_againt://重新发送验证码
                // mEmail is set on each submit press, even one that fails the checks; before any
                // press this link only shows the prompt toast.
                if(!TextUtils.isEmpty(mEmail)){
                    mSendCodeAgaintTv.setClickable(false);
                    // Marks this request so that onError can make the link clickable again if the
                    // request fails.
                    resending = true;
                    mPresenter.sendBindPadCode(mUserId, mEmail);
                }else{
                    Toast.makeText(this, getResources().getString(R.string.email_passwor_enter_tip_bind), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    @Override
    public void startLoad() {
        DialogProgressUtils.getInstance().showPrograssCircular(this, true, true);
    }

    @Override
    public void endLoad() {
        DialogProgressUtils.getInstance().dimiss();
    }

    /**
     * The first error in the screen's life is not shown. Every later one toasts as code:message;
     * for example, 1001 with "expired" shows "1001:expired".
     */
    boolean firstError = true;
    boolean resending = false;
    @Override
    public void onError(int errorCode, String errorMsg) {
        if(!firstError){
            Toast.makeText(this, errorCode +":"+errorMsg, Toast.LENGTH_SHORT).show();
        }
        firstError = false;
        //如果是验证码重发，并且请求失败的话，那么需要恢复一下状态
        if(resending){
            mSendCodeAgaintTv.setTextColor(getResources().getColor(R.color.colorPrimary));
            mSendCodeAgaintTv.setText(getResources().getString(R.string.send_verification_code_agint_bind));
            mSendCodeAgaintTv.setClickable(true);
        }
        // Cleared after every error, whether or not a resend was pending.
        resending = false;
    }

    @Override
    public void onSendVerCodeSucessed(String response) {
        //起一个三分钟的计时器
        countdown(mSendCodeAgaintTv, 180);
    }

    @Override
    public void onBindSucessed(String response) {
        //关闭当前界面
        Toast.makeText(this, getResources().getString(R.string.bind_email_successed), Toast.LENGTH_SHORT).show();
        ActivityManagerUtils.getInstance().finishActivity(this);
    }

    //倒计时的信息
    private void countdown(final TextView view, final int seconds) {
        // interval(0, 1000) emits 0, 1, 2 and so on once a second, starting at once.
        // take(seconds+1) keeps 181 of them for 180, so onComplete restores the link about 180
        // seconds after the first emission.
        mObservable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                        .take(seconds+1)//计时总次数
                        .map(new Function<Long, Long>() {
                            @Override
                            public Long apply(Long aLong) throws Exception {
                                Log.d("countdown", "===aLong:   " + aLong);
                                return seconds - aLong*1000;
                            }
                        })
                        .subscribeOn(Schedulers.io())// 将被观察者的执行放到子线程中
                        .observeOn(AndroidSchedulers.mainThread());//将观察者的执行放到主线程中
        mObserver = new Observer<Long>() {

            @Override
            public void onSubscribe(Disposable d) {
                LogUtils.d("countdown");
            }

            @Override
            public void onNext(Long aLong) {
                // Each tick greys the link and keeps it unclickable. For en_US the number follows
                // the label text; for other languages it comes before it.
                if(view != null){
                    view.setTextColor(getResources().getColor(R.color.n_gray));
                    view.setClickable(false);
                    if(BrivitorApi.getLanguageType().equals("en_US")){//判断语言环境
                        view.setText(getResources().getString(R.string.left_send_verification_againt) + (seconds + aLong/1000) + "s");
                    }else{
                        view.setText(seconds + aLong/1000 + getResources().getString(R.string.left_send_verification_againt));
                    }
                }
                LogUtils.d("countdown", "===剩余时间:   " + (seconds - 1 + aLong/1000));

            }

            @Override
            public void onError(Throwable e) {
                LogUtils.d(e.toString());
            }

            @Override
            public void onComplete() {
                Log.e("countdown", "  =====完成:  onComplete");
                // Completion resets colour, label and clickability to the same state that onError
                // restores after a failed resend.
                if(view != null){
                    view.setTextColor(getResources().getColor(R.color.colorPrimary));
                    view.setText(getResources().getString(R.string.send_verification_code_agint_bind));
                    view.setClickable(true);
                }
            }

        };
        // Subscribing starts the ticks immediately; the two fields keep only the latest observable
        // and observer.
        mObservable.subscribe(mObserver);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mObservable != null && mObserver != null){
        }
        // The progress dialog is dismissed here as well, so it does not outlive the screen.
        DialogProgressUtils.getInstance().dimiss();
    }
}
