/*
 * Base fragment that binds to a host activity implementing BackHandledInterface: onCreate checks
 * the host type and keeps it, and onStart tells the host that this fragment is the selected one.
 * Subclasses supply their layout through createView, which onCreateView stores in rootView, and
 * answer back presses through onBackPressed. The class also keeps a timestamp, a destroyed flag
 * and a BaseUILocker that onDestroy releases if it is still locked.
 */
package com.brivitor.global.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivitor.global.BriviTor;
import com.brivitor.global.widget.BackHandledInterface;
import com.brivitor.global.widget.BaseUILocker;

import java.sql.Timestamp;

public abstract class BackHandledFragment extends Fragment {
    protected boolean   destroyed;
    public    Timestamp mTimestamp;
    protected View      rootView;
    protected BackHandledInterface hostInterface;
    protected BaseUILocker uiLocker;
    protected Context activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set here and again in onCreate; onDetach clears it, so it is null outside the
        // attach-to-detach window.
        mTimestamp  = new Timestamp(System.currentTimeMillis());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiLocker = new BaseUILocker();
        activity = getActivity();
        destroyed = false;
        mTimestamp  = new Timestamp(System.currentTimeMillis());
        BriviTor application = (BriviTor)getActivity().getApplication();
        // Fails in onCreate when the host lacks the interface, before onStart uses hostInterface.
        if (!(getActivity() instanceof BackHandledInterface)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            this.hostInterface = (BackHandledInterface) getActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(inflater, container, savedInstanceState);
        return rootView;
    }

    protected abstract View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    /**
     * Called by the host on a back press; true when the fragment handled it.
     */
    public abstract boolean onBackPressed();

    @Override  
    public void onStart() {  
        super.onStart();
        // Runs on every start, including a return from the back stack, so the host always holds
        // the most recently started fragment.
        this.hostInterface.setSelectedFragment(this);  
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        destroyed = true;
        // Released before super.onDestroy so a lock taken by a subclass is not left held once the
        // fragment is gone.
        if (uiLocker != null && uiLocker.isLocked()) {
            uiLocker.Unlock();
        }
        super.onDestroy();
    }

    public void launchActivity(Intent it) {
        // Casts the context stored in onCreate, so this must only be called after onCreate has
        // run.
        ActivityCompat.startActivity((Activity) activity, it, null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mTimestamp = null;
    }
}
