/*
 * Runs a purchase screen in which the pay button either binds a trial cloud pad (goodType "1") or
 * places a normal order (goodType "0"). A normal order is first POSTed to the buy endpoint and the
 * returned orderId is kept. The PayPal SDK's PaymentActivity is then launched for one item, and on
 * RESULT_OK the PayPal payment id is posted with that orderId to the syntony endpoint. If that
 * post fails, it is retried once and then handed to an alarm broadcast. The trial path either
 * binds directly through thirdBindPad or goes through checkPadProbation and an
 * email-plus-verification-code dialog that ends in bindPad.
 */
package brivitor.paypalpaylibrary;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalItem;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalPaymentDetails;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.vise.log.ViseLog;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import brivitor.netlibrary.StringHelper;
import brivitor.netlibrary.base.BaseShopActivity;
import brivitor.netlibrary.carousel.view.DialogViewHolder;
import brivitor.netlibrary.carousel.view.MagnaDialog;
import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;
import brivitor.netlibrary.http.request.PostRequest;

public class PayPalActivity extends BaseShopActivity {
    private static final String TAG = "PayPalActivity";
    /**
     * Request code for PaymentActivity; onActivityResult only reads a PayPal confirmation when the
     * returned code matches this value.
     */
    private static final int REQUEST_CODE_M = 9009;
    private static final String basePayPal64 = "YOUR_PAYPAL_CLIENT_ID";
    private final String payUnit_US = "USD";
    private String eEmail;
    private EditText etEmail;
    private String vCode;
    private EditText etCode;
    private TextView tv_send;
    private CountDownTimer timer;
    /**
     * One static configuration is shared by the service-start intent and every PaymentActivity
     * launch, so both use the same environment and client id.
     */
    private static PayPalConfiguration config = new PayPalConfiguration()
            .environment("live")
            .clientId(basePayPal64);
    /**
     * Relative endpoint paths; each request appends one to a base URL read from spCache,
     * "baseOsfingerauth" for most and "baseOsfingerauthPay" for syntony.
     */
    public static final String buy = "order/buy.html?";
    private MagnaDialog inputDialog;
    private MagnaDialog payExtraDialog;
    private MagnaDialog errorDialog;
    private MagnaDialog notExperienceDialog;
    /**
     * onActivityResult finishes this screen when this code returns RESULT_OK; no activity is
     * started with it in this class.
     */
    private static final int REQUEST_CODE = 9008;
    /**
     * Result code set just before finishing after a confirmed payment callback or a successful pad
     * binding, so the caller can tell this screen ended in success.
     */
    public static final int PAYPEL_SUCESSED = 629;
    public static final String syntony = "osfingerpay/paypal/syntony.html?";
    public static final String bindPad = "user/bindPad.html?";
    public static final String checkPadProbation = "user/checkPadProbation.html?";
    public static final String thirdBindPad = "user/thirdBindPad.html?";
    public static final String sendBindPadValidCode = "email/sendBindPadValidCode.html?";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
        // Runs after the base class setup so the PayPal service is requested before any payment
        // can be started from the pay button.
        initPayService();
    }

    private void initPayService() {
        Intent intent = new Intent(this, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        // On Android O and later this branch only logs; startService is reached only on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i("paypal", "执行了startForegroundService");
        } else {
            Log.i("paypal", "startService");
            startService(intent);
        }
    }

    @Override
    protected void bindEvent() {
        super.bindEvent();
        // tv_pay is inherited; registering it here sends its clicks to processClick below.
        bindListener(tv_pay);

    }

    @Override
    protected void processClick(View view) {
        // Clicks on other views, or a pay click while addToPayPackages is null, are left to the
        // base class only.
        super.processClick(view);
        //点击支付按钮的逻辑
        if (view.getId() == R.id.tv_pay && addToPayPackages != null) {
            getOrder();
        }
    }

    private void getOrder() {
        // goodType "1" is the trial package, "0" is a normal purchase, and anything else,
        // including null, shows data_error; the "1".equals form keeps a null goodType from
        // throwing.
        if ("1".equals(goodType)) {
            //体验包掉支付
            String byLogin = spCache.get("byLogin", "");//登录方式
            String savedUsername = spCache.get("savedUsername", "");//email
            // An empty byLogin, or any value other than normal, google or facebook, ends the click
            // with no request and no message.
            if (!TextUtils.isEmpty(byLogin)) {
                // Email login always goes through the probation check and the code dialog. Google
                // or Facebook login with a saved username binds directly through thirdBindPad;
                // without one it takes the same route as email.
                if (byLogin.equals("normal")) {
                    //email登录
                    addPad(byLogin);
                } else if (byLogin.equals("google")) {
                    //谷歌登录
                    if (!TextUtils.isEmpty(savedUsername)) {
                        addIsNotThridGetPad();
                    } else {
                        addPad(byLogin);
                    }
                } else if (byLogin.equals("facebook")) {
                    //FB登录
                    if (!TextUtils.isEmpty(savedUsername)) {
                        addIsNotThridGetPad();
                    } else {
                        addPad(byLogin);
                    }
                }
            }
        } else if ("0".equals(goodType)) {
            //正常购买
            if ("1".equals(addToPayPackages.getHaveDiscountGoods())) {
                // When the package offers discount goods, the user picks between coupon, discount
                // or original price in the dialog; otherwise the original good is ordered at once
                // with an empty coupon.
                showPayExtraDialog();
            } else {
                postGetOrder(goodId, goodCode, "", false);
            }
        } else {
            showLongToast(mContext.getResources().getString(R.string.data_error));
        }
    }

    /**
     * Adds goods id, pay mode, order type, coupon and pad code to the shared request map and POSTs
     * it to buy. The goodsCode argument is not added to the request. On success, useDiscount
     * decides whether PayPal is charged the discount price or the normal price.
     */
    private void postGetOrder(String goodsId, String goodsCode, String couponCode, final boolean useDiscount) {
        Map<String, String> stringMap = (Map<String, String>) spCache.get("requestParamsII");
        String baseurl = spCache.get("baseOsfingerauth", "");
        stringMap.put("goodsId", goodsId);
        stringMap.put("payModeCode", "PAYPAL_PAY");
        stringMap.put("orderBizType", selectType);
        stringMap.put("couponCode", couponCode);
        stringMap.put("padCode", mPadCode);
        PostRequest getOrder = RxHttpUtils
                .POST(buy)
                .baseUrl(baseurl)
                .addParams(stringMap);
        getOrder.request(new ACallback<String>() {
            @Override
            public void onSuccess(JsonObject response) {
                ViseLog.e("getShopsData onSuccess:" + response);
                // orderId must be set here before payByPaypal runs, because callbackService later
                // sends it together with the PayPal payment id.
                orderId = response.get("resultInfo").getAsString();
                if (useDiscount) {
                    // The discount price is a cents string parsed as an int, for example "499"
                    // becomes 499 / 100.00f, which is 4.99 and is passed on as "4.99". A value
                    // that is not an integer string throws NumberFormatException here.
                    payByPaypal(String.valueOf(Integer.parseInt(addToPayPackages.getDiscountGoodsPrice()) / 100.00f), addToPayPackages.getGoodsName());
                } else {
                    // The normal price is a numeric cents value, for example 1000 / 100.00f gives
                    // 10.0, passed as "10.0", which BigDecimal accepts.
                    payByPaypal(String.valueOf(addToPayPackages.getGoodsPrice() / 100.00f), addToPayPackages.getGoodsName());
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                ViseLog.e("getShopsData onErrorCode:" + errorMsg);
                showLongToast(errorMsg);
            }

            @Override
            public void onErrorCode(JsonObject response) {
                ViseLog.e("getShopsData onErrorCode:" + response);
                // Server-side rejections carry their message in resultInfo, which is shown as-is.
                String resultInfo = response.get("resultInfo").getAsString();
                showLongToast(resultInfo);
            }
        });
    }

    /**
     * Builds a single USD item with quantity 1, so the item total equals the price, for example
     * "4.99" gives a total of 4.99. Shipping and tax are both zero, so the charged amount is also
     * 4.99. The result comes back to onActivityResult under REQUEST_CODE_M.
     */
    private void payByPaypal(String goodsPrice, String goodsName) {
        PayPalItem[] items =
                {
                        new PayPalItem(goodsName, 1, new BigDecimal(goodsPrice), payUnit_US, "Cloud phone"),
                };

        // getItemTotal multiplies each item's price by its quantity and adds them; with one item
        // of quantity 1 it is just the price.
        BigDecimal total = PayPalItem.getItemTotal(items);

        BigDecimal shipping = new BigDecimal("0.00");
        BigDecimal tax = new BigDecimal("0.00");
        // The constructor order is shipping, subtotal, tax, so the item total goes in the middle
        // argument.
        PayPalPaymentDetails paymentDetails = new PayPalPaymentDetails(shipping, total, tax);

        // The amount is rebuilt from the same three parts so it matches the breakdown in
        // paymentDetails.
        BigDecimal amount = total.add(shipping).add(tax);

        PayPalPayment payment = new PayPalPayment(amount, payUnit_US, goodsName, PayPalPayment.PAYMENT_INTENT_SALE);
        payment.items(items).paymentDetails(paymentDetails);
        Log.d(TAG, "price=" + goodsPrice + " unit=" + payUnit_US + " itemName=" + goodsName);

        Intent intent2 = new Intent(PayPalActivity.this, PaymentActivity.class);
        // The configuration is passed again so PaymentActivity uses the same environment and
        // client id as the started service.
        intent2.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        intent2.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
        startActivityForResult(intent2, REQUEST_CODE_M);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Results are dispatched by request code; a code matching neither constant is ignored here
        // after the base class sees it.
        if (REQUEST_CODE_M == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The confirmation's JSON holds a "response" object whose "id" is the PayPal
                // payment id; that id and the stored orderId are what callbackService reports.
                PaymentConfirmation confirm =
                        data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                // A null confirmation ends handling silently, and no server callback is made.
                if (confirm != null) {
                    try {
                        Log.i(TAG, confirm.toJSONObject().toString(4));
                        JSONObject jsonObject = confirm.toJSONObject();
                        JSONObject response = jsonObject.getJSONObject("response");
                        String payId = response.getString("id");
                        callbackService(payId);
                    } catch (JSONException e) {
                        Log.e(TAG, "an extremely unlikely failure occurred: ", e);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancelling only logs; no request is sent for the order created by buy.
                Log.i("paymentExample", "The user canceled.");
            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                Log.i(
                        "paymentExample",
                        "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
            }
        } else if (REQUEST_CODE == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }

    /**
     * Reports a finished PayPal payment by POSTing orderId and payId to syntony on the pay base
     * URL. On success it shows a toast, sets needRefreshPadList so a pad list can reload, returns
     * PAYPEL_SUCESSED and finishes.
     */
    private void callbackService(final String payId) {
        Map<String, String> stringMap = (Map<String, String>) spCache.get("requestParamsII");
        String baseurl = spCache.get("baseOsfingerauthPay", "");
        stringMap.put("orderId", orderId);
        stringMap.put("payId", payId);
        PostRequest getOrder = RxHttpUtils
                .POST(syntony)
                .baseUrl(baseurl)
                .addParams(stringMap);
        getOrder.request(new ACallback<String>() {
            @Override
            public void onSuccess(JsonObject response) {
                ViseLog.e("getShopsData onSuccess:" + response);
                showLongToast(mContext.getResources().getString(R.string.payment_success));
                spCache.put("needRefreshPadList", true);
                setResult(PAYPEL_SUCESSED);
                finish();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                ViseLog.e("getShopsData onErrorCode:" + errorMsg);
                // isCallback is inherited and steers failures. With "yes", the call is repeated
                // once and the flag is set to "no", so a later failure goes to the other branch.
                // That branch schedules reCallBack to retry in five minutes. An empty or other
                // value only shows the error toast.
                if (!TextUtils.isEmpty(isCallback)) {
                    if (isCallback.equals("yes")) {
                        callbackService(payId);
                        isCallback = "no";
                    } else if (isCallback.equals("no")) {
                        showLongToast("The connection to server failed,please contact to us!");
                        reCallBack(payId, orderId);
                    }
                }
                // The error message is shown on every failure, including after a retry or an alarm
                // has been scheduled.
                showLongToast(errorMsg);
            }

            @Override
            public void onErrorCode(JsonObject response) {
                ViseLog.e("getShopsData onErrorCode:" + response);
                String resultInfo = response.get("resultInfo").getAsString();
                showLongToast(resultInfo);
            }
        });
    }

    //绑定cloudpad
    private void addPad(String login_type) {
        // Asks checkPadProbation, with grade "2", whether a trial pad may be bound. Only on
        // success does it open the code dialog, which carries login_type into the final bindPad
        // request.
        Map<String, String> stringMap = (Map<String, String>) spCache.get("requestParamsII");
        String baseurl = spCache.get("baseOsfingerauth", "");
        //用户等级
        stringMap.put("grade", "2");
        PostRequest addPad = RxHttpUtils
                .POST(checkPadProbation)
                .baseUrl(baseurl)
                .addParams(stringMap);
        addPad.request(new ACallback<String>() {
            @Override
            public void onSuccess(JsonObject response) {
                ViseLog.e("getShopsData onSuccess:" + response);
                showInputDailog(login_type);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                ViseLog.e("getShopsData onErrorCode:" + errorMsg);
                showLongToast(errorMsg);
            }

            @Override
            public void onErrorCode(JsonObject response) {
                ViseLog.e("getShopsData onErrorCode:" + response);
                // Unlike the other handlers, this one guards a JSON-null resultInfo and shows an
                // empty toast instead of calling getAsString on it.
                String resultInfo = response.get("resultInfo").isJsonNull() ? "" : response.get("resultInfo").getAsString();
                showLongToast(resultInfo);
            }
        });
    }

    //第三方绑定cloudpad
    private void addIsNotThridGetPad() {
        // Binds a trial pad for a third-party login without email or code, using only the shared
        // parameters plus grade "2". On success it flags a pad-list refresh and returns
        // PAYPEL_SUCESSED.
        Map<String, String> stringMap = (Map<String, String>) spCache.get("requestParamsII");
        String baseurl = spCache.get("baseOsfingerauth", "");
        //用户等级
        stringMap.put("grade", "2");
        PostRequest addPad = RxHttpUtils
                .POST(thirdBindPad)
                .baseUrl(baseurl)
                .addParams(stringMap);
        addPad.request(new ACallback<String>() {
            @Override
            public void onSuccess(JsonObject response) {
                ViseLog.e("getShopsData onSuccess:" + response);
                showLongToast(response.get("resultInfo").getAsString());
                spCache.put("needRefreshPadList", true);
                setResult(PAYPEL_SUCESSED);
                // The isFinishing check stops a second finish call if the screen is already
                // closing when the response arrives.
                if (!isFinishing()) {
                    finish();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                ViseLog.e("getShopsData onErrorCode:" + errorMsg);
                showLongToast(errorMsg);
            }

            @Override
            public void onErrorCode(JsonObject response) {
                ViseLog.e("getShopsData onErrorCode:" + response);
                // A resultCode of "4" shows the server's message in the blocking "Oops..." dialog;
                // every other code shows it as a toast.
                String resultCode = response.get("resultCode").getAsString();
                if (!TextUtils.isEmpty(resultCode) && resultCode.equals("4")) {
                    showErrorDailog(response.get("resultInfo").getAsString());
                } else {
                    showLongToast(response.get("resultInfo").getAsString());
                }
            }
        });
    }

    /**
     * Requests a verification code for the given email from sendBindPadValidCode. The countdown on
     * the send button is started by the caller on its own and does not wait for this response.
     */
    private void applyCode(String userEmail) {
        Map<String, String> stringMap = (Map<String, String>) spCache.get("requestParamsII");
        String baseurl = spCache.get("baseOsfingerauth", "");
        stringMap.put("userEmail", userEmail);
        PostRequest applyCode = RxHttpUtils
                .POST(sendBindPadValidCode)
                .baseUrl(baseurl)
                .addParams(stringMap);
        applyCode.request(new ACallback<String>() {
            @Override
            public void onSuccess(JsonObject response) {
                ViseLog.e("getShopsData onSuccess:" + response);
                showLongToast(response.get("resultInfo").getAsString());
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                ViseLog.e("getShopsData onErrorCode:" + errorMsg);
                showLongToast(mContext.getResources().getString(R.string.connect_to_server_fail));
            }

            @Override
            public void onErrorCode(JsonObject response) {
                ViseLog.e("getShopsData onErrorCode:" + response);
                String resultInfo = response.get("resultInfo").getAsString();
                showLongToast(resultInfo);
            }
        });
    }

    /**
     * 定时发送一个广播，重试PayPal支付回调
     */
    public void reCallBack(String payPalId, String orderId) {
        // The explicit intent targets PayPalFailCallbackReceiver and carries both ids as extras,
        // so the receiver can repeat the syntony callback on its own.
        Intent intent = new Intent(this, PayPalFailCallbackReceiver.class);
        intent.setAction("order_fail_callback_paypal");
        intent.putExtra("orderId", orderId);
        intent.putExtra("payPalId", payPalId);
        spCache.put("paypalCounts", 1L);//初始化count从1开始；代表刚进入这个通道
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras. Because AlarmManager cancels any alarm for the same PendingIntent before setting
        // a new one, at most one retry alarm is pending.
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //5分钟后触发
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());//出发时的时间戳
        // 300 seconds is five minutes from now. RTC_WAKEUP wakes the device, and on newer Android
        // versions set() may deliver the alarm somewhat later than this time.
        calendar.add(Calendar.SECOND, 300);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
    }

    /**
     * Shows a centred, non-cancellable dialog titled "Oops..." with the given text, or the
     * layout's own text when content is empty. The isFinishing guard avoids showing a window for
     * an activity that is closing.
     */
    private void showErrorDailog(final String content) {
        if (!isFinishing()) {
            notExperienceDialog = new MagnaDialog(mContext, R.layout.dialog_not_experience_p) {
                @Override
                public void convert(DialogViewHolder holder) {
                    holder.setText(R.id.tv_dialog_title, "Oops...");

                    if (!TextUtils.isEmpty(content)) {
                        holder.setText(R.id.tv_dialog_content, content);
                    }
                    holder.setText(R.id.tv_dialog_cancel, "OK");
                    holder.setOnClick(R.id.tv_dialog_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed through the field that was assigned when it
                            // was created, and the null check covers a click arriving before that
                            // assignment.
                            if (notExperienceDialog != null) {
                                notExperienceDialog.dismiss();
                            }
                        }
                    });
                }
            }.fromBottomToMiddle()
                    .fullWidth()
                    .fullHeight()
                    .backgroundLight(0.5)
                    .showDialog(true)
                    .setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Same construction as showErrorDailog but with the dialog_error_p layout and no title text;
     * its reference is kept in errorDialog for the OK button.
     */
    private void showErrorDialog(final String content) {
        if (!isFinishing()) {
            errorDialog = new MagnaDialog(mContext, R.layout.dialog_error_p) {
                @Override
                public void convert(DialogViewHolder holder) {
                    if (!TextUtils.isEmpty(content)) {
                        holder.setText(R.id.tv_dialog_content, content);
                    }
                    holder.setText(R.id.tv_dialog_cancel, "OK");
                    holder.setOnClick(R.id.tv_dialog_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (errorDialog != null) {
                                errorDialog.dismiss();
                            }
                        }
                    });
                }
            }.fromBottomToMiddle()
                    .fullWidth()
                    .fullHeight()
                    .backgroundLight(0.5)
                    .showDialog(true)
                    .setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Offers three choices for a package with discount goods: order the discount goods with an
     * optional coupon, open the coupon screen, or pay the original price. Each order choice goes
     * through postGetOrder, and useDiscount decides which price PayPal is asked for.
     */
    private void showPayExtraDialog() {
        if (!isFinishing()) {
            payExtraDialog = new MagnaDialog(mContext, R.layout.dialog_pay_extra_p) {
                @Override
                public void convert(DialogViewHolder holder) {
                    if (addToPayPackages != null) {
                        TextView tv_orgail_price = (TextView) holder.getView(R.id.tv_orgail_price);
                        if (!TextUtils.isEmpty(String.valueOf(addToPayPackages.getGoodsPrice()))) {
                            // The price is in cents and shown struck through, for example 1000 is
                            // displayed as "USD$10.0".
                            tv_orgail_price.setText(payUnit_US + "$" + addToPayPackages.getGoodsPrice() / 100.00f);
                            tv_orgail_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                        if (!TextUtils.isEmpty(String.valueOf(addToPayPackages.getDiscountGoodsPrice()))) {
                            // The discount price string is parsed as a float, for example "499" is
                            // displayed as "USD$4.99".
                            holder.setText(R.id.tv_current_price, payUnit_US + "$" + Float.parseFloat(addToPayPackages.getDiscountGoodsPrice()) / 100);
                        }
                        if (!TextUtils.isEmpty(String.valueOf(addToPayPackages.getDiscountGoodsUnitPrice()))) {
                            // The unit price is shown unconverted, followed by " cents per day".
                            holder.setText(R.id.tv_des, addToPayPackages.getDiscountGoodsUnitPrice() + " cents per day");
                        }
                        holder.getView(R.id.tv_use_code).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String couponCode = ((EditText) holder.getView(R.id.et_coupon)).getText().toString().trim();
                                String discountGoodsId = addToPayPackages.getDiscountGoodsId();
                                String discountGoodsCode = addToPayPackages.getDiscountGoodsCode();
                                // The coupon text is trimmed, and an empty coupon is still sent.
                                // The dialog stays open here, unlike the pay-directly button.
                                postGetOrder(discountGoodsId, discountGoodsCode, couponCode, true);
                            }
                        });
                        holder.getView(R.id.tv_get_code).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Class couponClass = null;
                                try {
                                    // The coupon screen is looked up by name at runtime, so this
                                    // library needs no compile-time link to that class. If it is
                                    // not found, the stack trace is printed and nothing opens.
                                    couponClass = Class.forName("com.brivitor.global.activity.CouponActivity");
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                                if (couponClass != null) {
                                    Intent intent = new Intent(PayPalActivity.this, couponClass);
                                    startActivity(intent);
                                }
                            }
                        });
                        holder.getView(R.id.tv_pay_directly).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Orders the original good without a coupon at the normal price,
                                // then closes the dialog.
                                postGetOrder(goodId, goodCode, "", false);
                                if (payExtraDialog != null) {
                                    payExtraDialog.dismiss();
                                }
                            }
                        });
                    }
                }
            }.fromBottomToMiddle()
                    .fullWidth()
                    .fullHeight()
                    .backgroundLight(0.5)
                    .showDialog(true)
                    .setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Sends the verification code, email, login type and grade "2" to bindPad. On success the
     * screen returns PAYPEL_SUCESSED and finishes, and the code dialog is dismissed right after.
     */
    private void applyPad(String vCode, String eEmail, final String loginType) {
        Map<String, String> stringMap = (Map<String, String>) spCache.get("requestParamsII");
        String baseurl = spCache.get("baseOsfingerauth", "");
        stringMap.put("code", vCode);
        stringMap.put("email", eEmail);//登录邮箱
        stringMap.put("loginType", loginType);//登录方式
        stringMap.put("grade", "2");
        PostRequest applyPad = RxHttpUtils
                .POST(bindPad)
                .baseUrl(baseurl)
                .addParams(stringMap);
        applyPad.request(new ACallback<String>() {
            @Override
            public void onSuccess(JsonObject response) {
                ViseLog.e("getShopsData onSuccess:" + response);
                showLongToast(response.get("resultInfo").getAsString());
                spCache.put("needRefreshPadList", true);
                setResult(PAYPEL_SUCESSED);
                finish();
                if (inputDialog != null) {
                    inputDialog.dismiss();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                ViseLog.e("getShopsData onErrorCode:" + errorMsg);
                showLongToast(mContext.getResources().getString(R.string.connect_to_server_fail));
            }

            @Override
            public void onErrorCode(JsonObject response) {
                ViseLog.e("getShopsData onErrorCode:" + response);
                String resultInfo = response.get("resultInfo").getAsString();
                showLongToast(resultInfo);
            }
        });
    }

    /**
     * etEmail, etCode and tv_send are assigned inside convert. The dismiss listener and text
     * watchers added after showDialog rely on convert having run by then.
     */
    private void showInputDailog(final String loginType) {
        if (!isFinishing()) {
            inputDialog = new MagnaDialog(mContext, R.layout.dialog_input_code_p) {
                @Override
                public void convert(DialogViewHolder holder) {
                    etEmail = (EditText) holder.getView(R.id.et_user_email);
                    etCode = (EditText) holder.getView(R.id.et_user_code);

                    //保存的邮箱
                    String savedUsername = spCache.get("savedUsername", "");
                    // With no saved email, the field stays editable for the user to type one in.
                    if (TextUtils.isEmpty(savedUsername)) {
                        etEmail.setFocusable(true);
                    } else {
                        // A saved username is shown after StringHelper.rot47, and the field
                        // is made non-focusable so it cannot be edited.
                        etEmail.setText(StringHelper.rot47(savedUsername));
                        etEmail.setFocusable(false);
                    }

                    holder.setOnClick(R.id.tv_dialog_submit, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            eEmail = etEmail.getText().toString();
                            vCode = etCode.getText().toString();
                            // Email is checked before the code, so with both empty only the
                            // enter_email message appears.
                            if (TextUtils.isEmpty(eEmail)) {
                                showLongToast(mContext.getResources().getString(R.string.enter_email));
                            } else if (TextUtils.isEmpty(vCode)) {
                                showLongToast(mContext.getResources().getString(R.string.enter_code));
                            } else {
                                // The "CPU_ABI: " prefix does not affect the search. Any ABI
                                // containing "armeabi", such as armeabi-v7a, goes on to binding,
                                // while arm64-v8a or x86 get the will_cpu_model_normal_pad message
                                // in the Oops dialog.
                                String s = android.os.Build.CPU_ABI;
                                String cpu = "CPU_ABI: " + s;
                                boolean xx = cpu.indexOf("armeabi") != -1;
                                if (xx) {
                                    applyPad(vCode, eEmail, loginType);
                                } else {
                                    String cpuMessage = getResources().getString(R.string.will_cpu_model_normal_pad);
                                    showErrorDailog(cpuMessage);
                                }
                            }
                        }
                    });
                    tv_send = (TextView) holder.getView(R.id.tv_send);
                    tv_send.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The button is greyed and disabled before the email check so repeated
                            // taps cannot send twice. An empty email restores it immediately.
                            tv_send.setBackgroundResource(R.drawable.n_gray);
                            tv_send.setTextColor(getResources().getColor(android.R.color.white));
                            tv_send.setEnabled(false);
                            eEmail = etEmail.getText().toString();
                            if (TextUtils.isEmpty(eEmail)) {
                                showLongToast(mContext.getResources().getString(R.string.enter_email));
                                tv_send.setEnabled(true);
                                tv_send.setBackgroundResource(R.drawable.n_blue_deep);
                            } else {
                                applyCode(eEmail);
                                // Counts down 60 seconds in 1-second ticks and shows the remaining
                                // whole seconds on the button. onFinish re-enables it and restores
                                // the send label, and the button stays disabled during the
                                // countdown, so only one timer runs at a time.
                                timer = new CountDownTimer(60 * 1000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        tv_send.setText(millisUntilFinished / 1000 + "s");
                                    }

                                    @Override
                                    public void onFinish() {
                                        tv_send.setEnabled(true);
                                        tv_send.setBackgroundResource(R.drawable.n_blue_deep);
                                        tv_send.setText(getResources().getString(R.string.send_code));
                                    }
                                }.start();
                            }
                        }
                    });
                }
            }.fromBottomToMiddle()
                    .fullWidth()
                    .fullHeight()
                    .backgroundLight(0.5)
                    .showDialog(true)
                    .setCanceledOnTouchOutside(false);
            // Cancelling the timer on dismiss stops further ticks from writing to the closed
            // dialog's button, whose look and label are then reset.
            inputDialog.setDialogDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    tv_send.setBackgroundResource(R.drawable.n_blue_deep);
                    tv_send.setText(getResources().getString(R.string.send_code));
                }
            });
            // Keeps eEmail matching the field on every edit; the submit and send handlers also
            // read the field again directly.
            etEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    eEmail = etEmail.getText().toString();
                }
            });
            // Keeps vCode matching the code field on every edit, in the same way as the email
            // watcher.
            etCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    vCode = etCode.getText().toString();
                }
            });
        }
    }
}
