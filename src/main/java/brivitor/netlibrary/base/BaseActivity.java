/*
 * Gives every screen its shared helpers (context, settings store, Gson) and a device id that stays
 * the same across launches. Each screen stays registered with ActivityManagerUtils from onCreate
 * to onDestroy, so logout or an ended session can close it. The subclass hooks are driven by
 * setContentView, not by onCreate, and click throttling is kept per screen in lastClickTime.
 */
package brivitor.netlibrary.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.UUID;

import brivitor.netlibrary.cache.SpCache;

/**
 * Base of the app's screens. After the subclass calls setContentView, the hooks run in the order
 * initView, bindEvent, initData; clicks on views given to bindListener go to processClick.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /** Clicks closer together than this are dropped by isFastClick. */
    private static final long CLICK_INTERVAL = 500;

    protected Context mContext;
    protected SpCache spCache;
    protected Gson gson;
    protected Toast toast;
    /** Device id sent with sign-in requests, also kept in SpCache under "uuid". */
    protected String uuid;
    /**
     * Starts one interval in the past so the first click always passes: elapsedRealtime is never
     * negative, so now - (-500) is at least 500.
     */
    private long lastClickTime = -CLICK_INTERVAL;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        spCache = SpCache.getInstance(this);
        gson = new Gson();
        uuid = spCache.get("uuid", "");
        // An id is derived only on the first launch, or after the stored value is cleared. A
        // name-based UUID from ANDROID_ID gives the same value again on the same device, and a
        // random UUID is used when ANDROID_ID is null. Storing it lets later screens read it
        // instead of deriving it.
        if (uuid.isEmpty()) {
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            uuid = androidId != null ? UUID.nameUUIDFromBytes(androidId.getBytes()).toString() : UUID.randomUUID().toString();
            spCache.put("uuid", uuid);
        }
        ActivityManagerUtils.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManagerUtils.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        // super runs first so the layout exists before initView looks up views; only this int
        // overload runs the hooks.
        super.setContentView(layoutResID);
        initView();
        bindEvent();
        initData();
    }

    protected abstract void initView();

    protected abstract void bindEvent();

    protected abstract void initData();

    protected abstract void processClick(View v);

    @Override
    public void onClick(View v) {
        processClick(v);
    }

    protected void bindListener(View view) {
        view.setOnClickListener(this);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findById(int id) {
        return (T) findViewById(id);
    }

    /** True when the click may go through, false for a repeat within CLICK_INTERVAL. */
    protected boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // The interval is measured from the last accepted click. With lastClickTime 1000, a click
        // at 1300 gives 300 < 500 and is refused without moving lastClickTime, and one at 1500
        // passes and becomes the new reference.
        if (now - lastClickTime < CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    protected void showShortToast(String msg) {
        toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    protected void showLongToast(String msg) {
        toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    protected void launchActivity(Intent intent) {
        startActivity(intent);
    }

    protected void launchActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    protected void setKeyboardStatus(boolean show, EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (show) {
            // showSoftInput acts on a focused view, so focus is requested first.
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    protected void openDialog(BaseDialog dialog, Bundle args) {
        // Arguments are set before show so BaseDialog finds them in onCreateView; the tag is the
        // dialog's simple class name.
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }
}
