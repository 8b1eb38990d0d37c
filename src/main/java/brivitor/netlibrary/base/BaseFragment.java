/*
 * Prepares a fragment's helpers when it is attached, then on view creation inflates the layout id
 * from setView and hands the view to init before initData. The class implements OnClickListener
 * without defining onClick, so each concrete fragment supplies it. Click throttling uses the
 * fragment's own lastClickTime, apart from the host screen's.
 */
package brivitor.netlibrary.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;

import brivitor.netlibrary.cache.SpCache;

/**
 * Base of the app's fragments: onCreateView inflates setView(), then calls init(view) and
 * initData(savedInstanceState).
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    private static final long CLICK_INTERVAL = 500;

    protected Context mContext;
    protected SpCache spCache;
    protected Gson gson;
    protected Toast toast;
    private long lastClickTime = -CLICK_INTERVAL;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext is the host activity, while SpCache is given the passed context and keeps its
        // application context.
        mContext = getActivity();
        spCache = SpCache.getInstance(context);
        gson = new Gson();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container; init and initData run before that.
        View view = inflater.inflate(setView(), container, false);
        init(view);
        initData(savedInstanceState);
        return view;
    }

    protected abstract int setView();

    protected abstract void init(View view);

    protected abstract void initData(Bundle savedInstanceState);

    /** True when the click may go through, false for a repeat within CLICK_INTERVAL. */
    protected boolean isfastClick() {
        // Same rule as in BaseActivity: lastClickTime starts at -500, so the first click passes,
        // and later ones within 500 ms of the last accepted one are refused.
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    protected void showShortToast(String msg) {
        toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    protected void showLongToast(String msg) {
        toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    protected void launchActivity(Intent intent) {
        startActivity(intent);
    }
}
