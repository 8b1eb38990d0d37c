/*
 * Runs a screen where the user picks either a free trial device or redeeming an exchange code,
 * then submits, driving an AgentPresenter and reacting to its results through the AgentView
 * callbacks. The free path branches on the stored login type: email logins are checked for
 * eligibility and then asked for an emailed code, while facebook and google logins bind directly.
 * The code path first fetches the verification error count, then opens a dialog that builds a
 * 12-character code from three InputViews and shows an image check when the count is 3 or more.
 * Dialogs are built lazily into fields, and their views are assigned only inside convert. Every
 * successful bind sets BIND_PAD_SUCESSED as the result and finishes the screen.
 */
package com.brivitor.global.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.brivitor.global.R;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.presenter.AgentPresenter;
import com.brivitor.global.presenter.AgentPresenterImpl;
import com.brivitor.global.type.BuyType;
import com.brivitor.global.utils.LogUtils;
import com.brivitor.global.view.AgentView;
import com.brivitor.global.widget.InputView;

import java.util.HashMap;
import java.util.Map;

import brivitor.netlibrary.base.ActivityManagerUtils;
import brivitor.netlibrary.base.BaseActivity;
import brivitor.netlibrary.cache.SpCache;
import brivitor.netlibrary.carousel.view.DialogViewHolder;
import brivitor.netlibrary.carousel.view.MagnaDialog;
import brivitor.netlibrary.widget.RippleView;

public class AgentPayActivity extends BaseActivity implements AgentView, InputView.OnWatchCodeStateListener {
    /**
     * 体验设备
     */
    public static final String PAD_TAG = "pad_code";
    /**
     * Result code passed to setResult by every successful bind callback, so the caller can tell a
     * bind happened.
     */
    public static final int BIND_PAD_SUCESSED = 0x432;
    /**
     * Error code that onError treats as a failed product image load; it swaps in the placeholder
     * drawable instead of showing a toast.
     */
    public static final int GET_GOODSE_PIC_FAIL = 0x10203;//图片获取失败
    /**
     * Error code that onError answers with a dialog showing the server message instead of a toast.
     */
    public static final int EXPIRED_PAA_ENOUGTH = 4;
    /**
     * Each dialog field is null until its builder method first runs, and its own close or submit
     * handling in onClick sets it back to null so the next request builds it again.
     */
    public MagnaDialog mApplyPadErrorDialog;
    public MagnaDialog mInputCodeDialog;
    public MagnaDialog mRedemptionCodeDialog;
    /**
     * Assigned only in the redemption dialog's convert, so it stays null until that dialog has
     * been built.
     */
    private ImageView mCodeForPic;
    private ViewGroup mVerifyLayout_v;

    /**
     * Taken from the email code dialog's convert; onError checks it for null because errors can
     * arrive before that dialog exists.
     */
    private TextView mSendCodeTv;
    private EditText mInputCodeEt;
    private EditText mInputEmailEt;
    private EditText mValiCodeEtcetera;
    /**
     * The three part inputs report each change to onWatechCodeState, which stores the uppercased
     * text in mOne, mTwo and mThree.
     */
    private InputView mCodeOne;
    private InputView mCodeTwo;
    private InputView mCodeThree;
    /**
     * Always the concatenation of the three parts; submit accepts it only at exactly 12
     * characters.
     */
    private String mExchangeCode;
    /**
     * Starting empty keeps the concatenation free of the text "null" before a part is typed.
     */
    private String mOne = "";
    private String mTwo = "";
    private String mThree = "";
    private TextView mRefreshCode;
    private AgentPresenter mAgentPresenter;
    /**
     * Null until a tab is tapped; submitting while it is null only shows a prompt toast.
     */
    private BuyType mBuyType;
    /**
     * Sent to getGoodsPic with the single moduleCode entry.
     */
    private Map<String, String> params = new HashMap<>();
    @BindView(R.id.back)
    ImageView mBack;
    @BindView(R.id.title)
    TextView mToolBarTv;
    @BindView(R.id.tv_free_try)
    TextView mFreeTrialTv;
    @BindView(R.id.tv_code_in_charge)
    TextView mExchangeCodeTv;
    @BindView(R.id.submit_tv)
    RippleView mBuySubmitTv;
    @BindView(R.id.tv_shop_introduction)
    ImageView mGoodsImv;
    /**
     * 传入的设备编码
     */
    private static String mPADCode;
    /**
     * Set from getVerificationSumSucessed and forwarded as errorCount when the exchange code is
     * posted.
     */
    private int valiSum = 0;//验证码错误次数

    @Override
    protected void initView() {
        // The presenter is given this activity as its view, so its results come back through the
        // callbacks below.
        mAgentPresenter = new AgentPresenterImpl(this);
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

    @Override
    public void startLoad() {
    }

    @Override
    public void endLoad() {
    }

    @Override
    public void onError(int code, String msg) {
        // Only the two known codes get special handling; any other code is shown as "code:msg" in
        // a toast.
        switch (code) {
            case EXPIRED_PAA_ENOUGTH:
                LogUtils.i("bind_pad", "体验设备不足:" + msg);
                applyExpiredPadErrorDialog(msg);
                break;
            case GET_GOODSE_PIC_FAIL:
                mGoodsImv.setImageDrawable(this.getResources().getDrawable(R.drawable.brivitor_start));
                break;
            default:
                LogUtils.i("bind_pad", "体验设备------:" + msg);
                Toast.makeText(this, code + ":" + msg, Toast.LENGTH_SHORT).show();
                // Restores the send button that onClick greyed out when the email code was
                // requested.
                if (mSendCodeTv != null) {
                    mSendCodeTv.setBackground(this.getResources().getDrawable(R.drawable.bg_submit_tv));
                }
                break;
        }
    }

    @Override
    public void onGoodsPicSucessed(String url) {
        Glide.with(getApplicationContext())
                .load(url)
                .placeholder(R.drawable.brivitor_start)
                .crossFade()
                .into(mGoodsImv);
    }

    @Override
    public void onBindThirdPadSucessed(String padCode) {
        // The bound device code is shown to the user before the screen closes.
        LogUtils.i("bind_pad", "绑定第三方体验设备:" + padCode);
        Toast.makeText(this, padCode, Toast.LENGTH_SHORT).show();
        setResult(BIND_PAD_SUCESSED);
        ActivityManagerUtils.getInstance().finishActivity(this);
    }

    @Override
    public void onUserCanApplyPad(String sucessed) {
        LogUtils.i("bind_pad", "開始輸入驗證碼");
        // Opens the email code dialog prefilled with the stored user_email, or empty text when
        // none is stored.
        inputCodeDialog(SpCache.getInstance(getApplicationContext()).get("user_email", ""));
    }

    @Override
    public void sendCodeToEmailSucessed(String s) {
        Toast.makeText(this, getResources().getString(R.string.code_has_been_sent), Toast.LENGTH_SHORT).show();
        // Reverts the grey background set while the code request was pending.
        mSendCodeTv.setBackground(this.getResources().getDrawable(R.drawable.bg_submit_tv));
    }

    @Override
    public void bindExperencePadSucessed(String sucess) {
        setResult(BIND_PAD_SUCESSED);
        ActivityManagerUtils.getInstance().finishActivity(this);
    }

    @Override
    public void getVerificationSumSucessed(int sum) {
        valiSum = sum;
        // The image check appears from the third recorded error on: a sum of 2 hides it, 3 shows
        // it.
        redemptionCodeDialog(sum >= 3);
    }

    @Override
    public void bindPadByCodeSucessed(String sucessed) {
        setResult(BIND_PAD_SUCESSED);
        ActivityManagerUtils.getInstance().finishActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_pay);
        // The device code is null when the caller sends no pad_code extra, and it decides the
        // padFlag sent with the exchange code.
        mPADCode = (String) getIntent().getStringExtra(PAD_TAG);
        params.put("moduleCode", "goodsPage");
        // mAgentPresenter is only assigned in initView and must already exist here. The presenter
        // callbacks write into mGoodsImv, which is set only by ButterKnife.bind below, so they
        // must not run before this method returns.
        mAgentPresenter.getGoodsPic(params);//加载商品大图
        ButterKnife.bind(this);
        // Runs after ButterKnife.bind, because mToolBarTv is null before binding.
        mToolBarTv.setText(getResources().getString(R.string.agent_toolbar_title));
        LogUtils.i("login_type", "登陸方式:" + SpCache.getInstance(getApplicationContext()).get("login_type", "facebook"));
    }

    @OnClick({R.id.back, R.id.tv_free_try, R.id.tv_code_in_charge, R.id.submit_tv})
    public void onViewClicked(View v) {
        // Clicks on the four bound views arrive here through the view binding, while dialog clicks
        // go to onClick.
        switch (v.getId()) {
            case R.id.back:
                ActivityManagerUtils.getInstance().finishActivity(this);
                break;
            case R.id.tv_free_try:
                // Selecting a tab records the buy type and swaps colour and background so only the
                // chosen tab looks selected.
                mBuyType = BuyType.KIND_FREE;
                mFreeTrialTv.setTextColor(mContext.getResources().getColor(R.color.n_blue));
                mExchangeCodeTv.setTextColor(mContext.getResources().getColor(R.color.n_gray));
                mFreeTrialTv.setBackground(this.getResources().getDrawable(R.drawable.text_sloid_white_stroke_theme_selected));
                mExchangeCodeTv.setBackground(this.getResources().getDrawable(R.drawable.text_silod_white_select_normal));
                break;
            case R.id.tv_code_in_charge:
                mBuyType = BuyType.KIND_BUY;
                mExchangeCodeTv.setTextColor(mContext.getResources().getColor(R.color.n_blue));
                mFreeTrialTv.setTextColor(mContext.getResources().getColor(R.color.n_gray));
                mFreeTrialTv.setBackground(this.getResources().getDrawable(R.drawable.text_silod_white_select_normal));
                mExchangeCodeTv.setBackground(this.getResources().getDrawable(R.drawable.text_sloid_white_stroke_theme_selected));
                break;
            case R.id.submit_tv:
                // KIND_BUY and KIND_RECHANGE both fetch the error count first; the redemption
                // dialog opens only when getVerificationSumSucessed reports back.
                if (mBuyType != null) {
                    switch (mBuyType) {
                        case KIND_FREE:
                            freedOrder();
                            break;
                        case KIND_BUY:
                        case KIND_RECHANGE:
                            mAgentPresenter.getVerificationErrorSum();
                            break;
                    }
                } else {
                    showLongToast(getResources().getString(R.string.please_select));
                }
                break;
        }
    }

    /**
     * 免费体验
     */
    public void freedOrder() {
        // Defaults to "email" when no login type is stored; a value outside the three cases does
        // nothing.
        String type = SpCache.getInstance(getApplicationContext()).get("login_type", "email");
        switch (type) {
            case "email":
                addPad();
                break;
            case "facebook":
                addIsNotThridGetPad();
                break;
            case "google":
                addIsNotThridGetPad();
                break;
        }
    }

    /**
     * 第三方登录
     */

    public void addIsNotThridGetPad() {
        // Result arrives in onBindThirdPadSucessed or onError.
        mAgentPresenter.thirdBindPad();
    }

    /**
     * 虚拟体验机
     */
    public void addPad() {
        // Email logins go through the eligibility check, which leads to the email code dialog.
        checkUserApplyExpiredPad();
    }


    /**
     * 检测用户是否能申请体验设备
     */
    public void checkUserApplyExpiredPad() {
        // A positive answer comes back in onUserCanApplyPad, and a lack of trial devices comes
        // back as onError code 4.
        mAgentPresenter.checkUserApplyPad();
    }

    public void postExchangeCode(String code, String padFlag, String goodsid, String verificationSum, int errorCount) {
        // The answer comes back through bindPadByCodeSucessed or onError.
        mAgentPresenter.postExchangeCode(code, padFlag, goodsid, verificationSum, errorCount);
    }

    public void applyExpiredPadErrorDialog(final String content) {
        if (mApplyPadErrorDialog == null) {
            // The confirm button is routed to onClick, which dismisses this dialog and clears the
            // field.
            mApplyPadErrorDialog = new MagnaDialog(this, R.layout.dialog_common_single) {
                @Override
                public void convert(DialogViewHolder holder) {
                    holder.setText(R.id.tv_content, content);
                    holder.setOnClick(R.id.tv_comfirm, AgentPayActivity.this);
                }
            }
                    .fromBottomToMiddle()
                    .fullWidth()
                    .backgroundLight(0.5)
                    .showDialog(true)
                    .setCanceledOnTouchOutside(true);
        } else {
            mApplyPadErrorDialog.showDialog();
        }

    }


    /**
     * email fills the email field only when the dialog is first built in convert.
     */
    public void inputCodeDialog(final String email) {
        if (mInputCodeDialog == null) {
            mInputCodeDialog = new MagnaDialog(this, R.layout.dialog_input_code) {
                @Override
                public void convert(DialogViewHolder holder) {
                    mInputCodeEt = (EditText) holder.getView(R.id.et_user_code);
                    mInputEmailEt = (EditText) holder.getView(R.id.et_user_email);
                    mInputEmailEt.setText(email);
                    mSendCodeTv = (TextView) holder.getView(R.id.tv_send_code);
                    // Both the send and submit buttons are handled in onClick under tv_send_code
                    // and tv_code_submit.
                    mSendCodeTv.setOnClickListener(AgentPayActivity.this);
                    holder.setOnClick(R.id.tv_code_submit, AgentPayActivity.this);
                }
            }
                    .fromBottomToMiddle()
                    .fullWidth()
                    .backgroundLight(0.5)
                    .showDialog(true)
                    .setCanceledOnTouchOutside(true);
        } else {
            mInputCodeDialog.showDialog();
        }

    }

    /**
     * 兑换码弹框
     */
    public void redemptionCodeDialog(boolean isShowVerify) {
        if (mRedemptionCodeDialog == null) {
            // A new dialog shows empty parts, so no earlier code is kept for its submit.
            mOne = mTwo = mThree = "";
            mExchangeCode = null;
            mRedemptionCodeDialog = new MagnaDialog(this, R.layout.dialog_exchange_code) {
                @Override
                public void convert(DialogViewHolder holder) {
                    holder.setOnClick(R.id.tv_exchange_code_cancel, AgentPayActivity.this);
                    holder.setOnClick(R.id.tv_exchange_code_submt, AgentPayActivity.this);
                    holder.setOnClick(R.id.refresh_code_tv, AgentPayActivity.this);
                    holder.setOnClick(R.id.close_imv, AgentPayActivity.this);
                    mVerifyLayout_v = (ViewGroup) holder.getView(R.id.layout_verify);
                    mCodeOne = (InputView) holder.getView(R.id.tv_code_one);
                    mCodeTwo = (InputView) holder.getView(R.id.tv_code_two);
                    mCodeThree = (InputView) holder.getView(R.id.tv_code_three);
                    // Every part input reports to onWatechCodeState, which rebuilds mExchangeCode.
                    mCodeOne.setListener(AgentPayActivity.this);
                    mCodeTwo.setListener(AgentPayActivity.this);
                    mCodeThree.setListener(AgentPayActivity.this);
                    mCodeForPic = (ImageView) holder.getView(R.id.imv_code);
                    mValiCodeEtcetera = (EditText) holder.getView(R.id.et_exchange_code);
                }
            }
                    .fromBottomToMiddle()
                    .fullWidth()
                    .backgroundLight(0.5)
                    .showDialog(true)
                    .setCanceledOnTouchOutside(true);
        } else {
            mRedemptionCodeDialog.showDialog();
        }
        // A fresh timestamp as the Glide signature changes the cache key, so each opening loads a
        // new check image instead of a cached one.
        String pav = String.valueOf(System.currentTimeMillis());
        LogUtils.i("pic_url", "照片：" + BrivitorApi.BaseOsfingerauth + "images/getActivationImage.html?");
        Glide.with(getApplicationContext())
                .load(BrivitorApi.BaseOsfingerauth + "images/getActivationImage.html?")
                .signature(new StringSignature(pav))
                .placeholder(R.drawable.brivitor_start)
                .crossFade()
                .into(mCodeForPic);
        // Runs after the dialog is built, because mVerifyLayout_v is assigned only in convert.
        if (isShowVerify) {
            mVerifyLayout_v.setVisibility(View.VISIBLE);
        } else {
            mVerifyLayout_v.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_exchange_code_cancel:
            case R.id.close_imv:
                // Clearing the field means the next opening builds a new dialog with blank parts.
                if (mRedemptionCodeDialog != null) {
                    mRedemptionCodeDialog.dismiss();
                    mRedemptionCodeDialog = null;
                }
                break;
            case R.id.tv_exchange_code_submt:
                // Twelve characters are three full 4-character parts; for example "ABCD" + "EFGH"
                // + "IJ" gives 10, so only the prompt toast appears.
                if (mExchangeCode == null || mExchangeCode.length() != 12) {
                    Toast.makeText(this, getResources().getString(R.string.label_enter_exchange_code), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is dropped before posting, but mValiCodeEtcetera still refers to its
                // check field, so the typed text is read below.
                if (mRedemptionCodeDialog != null) {
                    mRedemptionCodeDialog.dismiss();
                    mRedemptionCodeDialog = null;
                }
                // padFlag is "1" when a device code was passed in and "0" otherwise, and the
                // device code itself goes as goodsid.
                postExchangeCode(mExchangeCode, mPADCode == null ? "0" : "1", mPADCode, mValiCodeEtcetera.getText().toString().trim(), valiSum);
                break;
            case R.id.refresh_code_tv:
                // A new timestamp signature bypasses the cached check image, so the image is
                // reloaded.
                String pav = String.valueOf(System.currentTimeMillis());
                Glide.with(getApplicationContext())
                        .load(BrivitorApi.BaseOsfingerauth + "images/getActivationImage.html?")
                        .signature(new StringSignature(pav))
                        .placeholder(R.drawable.brivitor_start)
                        .crossFade()
                        .into(mCodeForPic);
                break;
            case R.id.tv_send_code:
                // mInputEmailEt is set here, because this button's listener is attached only in
                // the email dialog's convert.
                String email = mInputEmailEt.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    Toast.makeText(this, getResources().getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Greyed while the request is pending; sendCodeToEmailSucessed or the default
                    // onError branch restores it.
                    mSendCodeTv.setBackground(getResources().getDrawable(R.drawable.bg_button_gray_n));
                    mAgentPresenter.getCodeForEmail(email);
                }
                break;
            case R.id.tv_code_submit:
                String mCode = mInputCodeEt.getText().toString().trim();
                String mEmail = mInputEmailEt.getText().toString().trim();
                // The code is checked before the email, so with both empty only the code prompt
                // shows.
                if (TextUtils.isEmpty(mCode)) {
                    Toast.makeText(this, getResources().getString(R.string.enter_code), Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(mEmail)) {
                    Toast.makeText(this, getResources().getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Dropping the dialog before binding means a later request builds it again
                    // empty.
                    if (mInputCodeDialog != null) {
                        mInputCodeDialog.dismiss();
                        mInputCodeDialog = null;
                    }
                    // Only the code is sent; the email serves just the check above.
                    mAgentPresenter.bindExperencePad(mCode);
                }
                break;
            case R.id.tv_comfirm:
                if (mApplyPadErrorDialog != null) {
                    mApplyPadErrorDialog.dismiss();
                    mApplyPadErrorDialog = null;
                }
                break;
        }
    }
    @Override
    public void onWatechCodeState(EditText editText, String s) {
        // Focus moves forward when a part reaches 4 characters and back when a later part is
        // emptied; for example, typing "ABCD" into part one moves to part two, and clearing part
        // two returns to part one.
        switch (editText.getId()) {
            case R.id.tv_code_one:
                mOne = s.toUpperCase();//字母转换大写
                if (mOne.length() == 4) {
                    if (mCodeTwo != null) {
                        mCodeTwo.requestFocus();
                    }
                }
                break;
            case R.id.tv_code_two:
                mTwo = s.toUpperCase();
                if (mTwo.length() == 4) {
                    if (mCodeThree != null) {
                        mCodeThree.requestFocus();
                    }
                } else if (mTwo.length() == 0) {
                    if (mCodeOne != null) {
                        mCodeOne.requestFocus();
                    }
                }
                break;
            case R.id.tv_code_three:
                mThree = s.toUpperCase();
                if (mThree.length() == 0) {
                    if (mCodeTwo != null) {
                        mCodeTwo.requestFocus();
                    }
                }
                break;
        }
        // Rebuilt after every change, so the code reflects the current text of all three parts.
        mExchangeCode = mOne + mTwo + mThree;
    }

}
