/*
 * Collects a feedback report through three spinners (problem type, device and contact channel), a
 * contact field and a text field, then sends it through a FeedbackPresenter. initData fills the
 * contact spinner with three fixed names and fires two independent requests, one for problem types
 * and one for the user's devices. Each request's callbacks fill a list and post a message code,
 * and the handler then attaches that list to its spinner, so the two spinners can fill in either
 * order. Failures fall back to a lone "other" entry and show an error label. Submitting reads the
 * three selections, validates the text fields and sends a map of five values.
 */
package com.brivitor.global.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brivitor.global.R;
import com.brivitor.global.bean.PadBean;
import com.brivitor.global.presenter.FeedbackPresenter;
import com.brivitor.global.presenter.FeedbackPresenterImp;
import com.brivitor.global.view.FeedbackView;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import brivitor.netlibrary.base.ActivityManagerUtils;
import brivitor.netlibrary.base.BaseActivity;

public class FeedbackActivity extends BaseActivity implements FeedbackView {

    private Spinner sp_TypeSelect;
    private Spinner sp_DeviceSelect;
    private Spinner sp_tickling_type;
    private Button btnSubmit;
    private EditText etContent;
    private TextView mGetFailureTypeError;
    private TextView mGetDeviceIdError;
    private EditText mContact;

    /**
     * Each adapter is created around its backing list when the matching message arrives, so the
     * spinner shows that list directly.
     */
    private ArrayAdapter<String> failuretypeAdapter;
    private ArrayAdapter<String> padCodeNameAdapter;
    private ArrayAdapter<String> contactTypeAdapter;

    private ImageView iv_back;
    private String contactStr;
    private String contentStr;
    /**
     * Request parameters; initData sends an empty map for both lookups, and submitFeedback
     * replaces it with the filled report.
     */
    private Map<String, String> params;
    private FeedbackPresenter feedbackPresenter;

    //问题类型
    private List<String> faultTypeList;
    //问题类型ID
    private List<String> faultTypeListId;
    //联系方式
    private List<String> mContactType;
    //设备ID
    private List<String> mDeviceIds;
    /**
     * Pad code passed in through getStartIntent and read in initData.
     */
    private String mPadCode;
    /**
     * Message codes that tell the handler which list finished loading; each list has its own code
     * so the two replies are handled separately.
     */
    public static final int PROBLEM_TYPE_DATA_OK = 10006;
    public static final int PAD_ID_NAME_DATA_OK = 10007;
    /**
     * Localized label of the "other" entry; it is appended to the device list, used as the
     * fallback problem type, and compared against in submitFeedback.
     */
    private String otherStr;

    /**
     * Carries the pad code under the "padCode" extra that initData reads.
     */
    public static Intent getStartIntent(Context context, String padCode) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("padCode", padCode);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        sp_DeviceSelect = findViewById(R.id.sp_failure_device_id_select);
        sp_TypeSelect = findViewById(R.id.sp_failure_type_select);
        sp_tickling_type = findViewById(R.id.sp_tickling_type);
        btnSubmit = findViewById(R.id.btn_failure_submit);
        etContent = findViewById(R.id.et_failure_declare_content);
        mGetDeviceIdError = findViewById(R.id.get_device_id_error);
        mGetFailureTypeError = findViewById(R.id.get_fail_type_fail);
        mContact = findViewById(R.id.et_failure_declare_contact);

    }

    @Override
    protected void bindEvent() {
        bindListener(iv_back);
        bindListener(btnSubmit);
    }

    @Override
    protected void initData() {
        // Loaded first because every device callback and the problem-type failure paths append it.
        otherStr = mContext.getResources().getString(R.string.other);
        mContactType = new ArrayList<>();
        // Contact channels are fixed here, so the contact spinner is filled at once and
        // mContactType is never empty at submit time.
        mContactType.add("Facebook");
        mContactType.add("Email");
        mContactType.add("Twitter");
        contactTypeAdapter = new ArrayAdapter<>(this, R.layout.item_span_simple, mContactType);
        sp_tickling_type.setAdapter(contactTypeAdapter);

        mPadCode = getIntent().getStringExtra("padCode");
        feedbackPresenter = new FeedbackPresenterImp(mContext, this);
        faultTypeList = new ArrayList<>();
        faultTypeListId = new ArrayList<>();
        mDeviceIds = new ArrayList<>();
        params = new HashMap<>();
        // Both lookups share the same empty map and run independently; their replies arrive
        // through the Success, Fail and ErrorCode callbacks below.
        feedbackPresenter.getProblemTypeData(params);
        feedbackPresenter.getPadData(params);
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if (isFastClick()) {
                    finish();
                }
                break;
            case R.id.btn_failure_submit:
                // Submitting also goes through the isFastClick check before anything is read from
                // the form.
                if (isFastClick()) {
                    submitFeedback();
                }
                break;
        }
    }

    @Override
    public void getPadDataSuccess(JsonObject jsonObject) {
        ViseLog.d("getPadDataSuccess:" + jsonObject);
        // Expects resultInfo to be an object holding a padList array; each pad becomes one spinner
        // line "padCode\npadName", and "other" is added last even when padList is absent.
        JsonObject resultInfo = jsonObject.getAsJsonObject("resultInfo");
        JsonArray padList = resultInfo.getAsJsonArray("padList");
        if (padList != null) {
            for (int i = 0; i < padList.size(); i++) {
                PadBean padBean = gson.fromJson(padList.get(i), PadBean.class);
                mDeviceIds.add(padBean.getPadCode() + "\n" + padBean.getPadName());
            }
        }
        mDeviceIds.add(otherStr);
        if (handler != null) {
            handler.sendEmptyMessage(PAD_ID_NAME_DATA_OK);
        }
    }

    @Override
    public void getPadDataFail(String message) {
        ViseLog.e("getPadDataFail:" + message);
        // A failed lookup leaves only "other", so the device spinner still has one choice and
        // submitFeedback then sends an empty pad code.
        if (mDeviceIds != null) {
            mDeviceIds.clear();
            mDeviceIds.add(otherStr);
        }
        mGetDeviceIdError.setVisibility(View.VISIBLE);
        if (handler != null) {
            handler.sendEmptyMessage(PAD_ID_NAME_DATA_OK);
        }
    }

    @Override
    public void getPadDataErrorCode(JsonObject jsonObject) {
        ViseLog.e("getPadDataErrorCode:" + jsonObject);
        if (mDeviceIds != null) {
            mDeviceIds.clear();
            mDeviceIds.add(otherStr);
        }
        // Same fallback as getPadDataFail, followed by sessionExpire on the whole response.
        mGetDeviceIdError.setVisibility(View.VISIBLE);
        if (handler != null) {
            handler.sendEmptyMessage(PAD_ID_NAME_DATA_OK);
        }
        ActivityManagerUtils.getInstance().sessionExpire(mContext, jsonObject);
    }

    @Override
    public void getProblemTypeSuccess(JsonObject jsonObject) {
        ViseLog.d("getProblemTypeSuccess:" + jsonObject);
        // Unlike the pad reply, resultInfo here is an array; each element's className and classId
        // are added at the same index of the two lists, so a spinner position also indexes the id
        // list.
        JsonArray jsonArray = jsonObject.getAsJsonArray("resultInfo");
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                String className = jsonArray.get(i).getAsJsonObject().get("className").getAsString();
                String classId = jsonArray.get(i).getAsJsonObject().get("classId").getAsString();
                faultTypeList.add(className);
                faultTypeListId.add(classId);
            }

        }
        if (handler != null) {
            handler.sendEmptyMessage(PROBLEM_TYPE_DATA_OK);
        }

    }

    @Override
    public void getProblemTypeFail(String message) {
        ViseLog.e("getProblemTypeFail:" + message);
        // Falls back to a single "other" type, shows the error label and still posts the message
        // so the spinner gets that one entry.
        if (faultTypeList != null) {
            faultTypeList.clear();
            faultTypeList.add(otherStr);
            faultTypeListId.add("1305");
        }
        mGetFailureTypeError.setVisibility(View.VISIBLE);
        if (handler != null) {
            handler.sendEmptyMessage(PROBLEM_TYPE_DATA_OK);
        }
    }

    @Override
    public void getProblemTypeErrorCode(JsonObject jsonObject) {
        ViseLog.e("getProblemTypeErrorCode:" + jsonObject);
        if (faultTypeList != null) {
            faultTypeList.clear();
            faultTypeList.add(otherStr);
            faultTypeListId.add("1305");
        }
        mGetFailureTypeError.setVisibility(View.VISIBLE);
        if (handler != null) {
            handler.sendEmptyMessage(PROBLEM_TYPE_DATA_OK);
        }
        // sessionExpire is handed the whole error response after the fallback is in place.
        ActivityManagerUtils.getInstance().sessionExpire(mContext, jsonObject);
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each code sets only its own spinner; an empty list leaves that spinner without an
            // adapter.
            if (msg.what == PROBLEM_TYPE_DATA_OK) {
                if (faultTypeList != null && faultTypeList.size() > 0) {
                    setFaultTypeAdapter();
                }
            } else if (msg.what == PAD_ID_NAME_DATA_OK) {
                if (mDeviceIds != null && mDeviceIds.size() > 0) {
                    setPadCodeAndNameAdapter();
                }
            }
        }
    };

    private void setFaultTypeAdapter() {
        failuretypeAdapter = new ArrayAdapter<String>(this, R.layout.item_span_simple, faultTypeList);
        sp_TypeSelect.setAdapter(failuretypeAdapter);
    }

    private void setPadCodeAndNameAdapter() {
        padCodeNameAdapter = new ArrayAdapter<String>(this, R.layout.item_span_simple, mDeviceIds);
        sp_DeviceSelect.setAdapter(padCodeNameAdapter);
    }

    /**
     * Reads the three spinner positions first and maps them to values, then validates contact and
     * content; any failed check shows a toast and returns before a request is made.
     */
    private void submitFeedback() {
        int selectTypePosition = sp_TypeSelect.getSelectedItemPosition();
        int selectDeviceIDPosition = sp_DeviceSelect.getSelectedItemPosition();
        int selectContactTypePosition = sp_tickling_type.getSelectedItemPosition();
        String padCode = null;
        if (mDeviceIds.size() > 0) {
            // selectDeviceIDPosition indexes mDeviceIds directly, which works because the device
            // spinner's adapter wraps that same list.
            String deviceStr = mDeviceIds.get(selectDeviceIDPosition);
            // device entries are "padCode\npadName"; the "other" entry sends an empty code
            if (deviceStr.length() > 0 && !otherStr.equals(deviceStr)) {
                // For "P1\nMy pad" this keeps "P1"; an empty entry falls through to the last
                // branch and is sent unchanged.
                padCode = deviceStr.substring(0, deviceStr.indexOf("\n"));
            } else if (deviceStr.length() > 0 && otherStr.equals(deviceStr)) {
                padCode = "";
            } else {
                padCode = deviceStr;
            }
        }
        String contactType = null;
        if (mContactType.size() > 0) {
            contactType = mContactType.get(selectContactTypePosition);
        }
        String labelId = null;
        if (faultTypeList.size() > 0) {
            // labelId is taken from the id list at the type spinner position, relying on the two
            // lists having been filled in step.
            labelId = faultTypeListId.get(selectTypePosition);
        }
        contactStr = mContact.getText().toString().trim();
        if (TextUtils.isEmpty(contactStr)) {
            showLongToast(mContext.getResources().getString(R.string.contact_is_empty));
            return;
        }
        // The contact must pass isEmail whatever channel is selected in the contact spinner.
        if (!isEmail(contactStr.trim())) {
            showLongToast(mContext.getResources().getString(R.string.contact_must_be_email));
            return;
        }
        contentStr = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(contentStr)) {
            showLongToast(mContext.getResources().getString(R.string.content_is_empty));
            return;
        }
        // A fresh map holds the five report values; labelId, padCode or contactType stay null when
        // their list was empty.
        params = new HashMap<>();
        params.put("labelId", labelId);
        params.put("padCode", padCode);
        params.put("content", contentStr);
        params.put("contact", contactStr);
        params.put("contactType", contactType);
        feedbackPresenter.feedbackProblem(params);
    }

    @Override
    public void feedbackSuccess(JsonObject jsonObject) {
        ViseLog.e("feedbackSuccess:" + jsonObject);
        // Success only shows a toast; the form stays open with its contents.
        showLongToast(mContext.getResources().getString(R.string.submit_successfully));
    }

    @Override
    public void feedbackFail(String message) {
        ViseLog.e("feedbackFail:" + message);
        if (!TextUtils.isEmpty(message)) {
            showLongToast(message);
        }
    }

    @Override
    public void feedbackErrorCode(JsonObject jsonObject) {
        ViseLog.e("feedbackErrorCode:" + jsonObject);
        // As in the other error callbacks, resultInfo of an error reply is read as a message
        // string.
        showLongToast(jsonObject.get("resultInfo").getAsString());
        ActivityManagerUtils.getInstance().sessionExpire(mContext, jsonObject);
    }

    public boolean isEmail(String email) {
        Pattern p = Pattern.compile("\\w+(\\.\\w+)*@\\w+(\\.\\w+)+");
        Matcher m = p.matcher(email);
        return m.matches();
    }
}
