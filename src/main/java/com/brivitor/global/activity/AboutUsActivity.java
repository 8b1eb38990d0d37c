/*
 * Shows the app's label and installed version name, both read through PackageManager, plus a back
 * arrow that closes the screen. onCreate sets the layout, initView looks up the three views in it,
 * bindEvent passes the back arrow to bindListener, initData fills the two texts, and processClick
 * reacts to the tap.
 */
package com.brivitor.global.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitor.global.R;
import com.brivitor.global.app.base.BaseActivity;

/**
 * Shows the app's name and the version it was installed with, and a back control. Opened from the
 * main screen's drawer.
 */
public class AboutUsActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_app_name;
    private TextView tv_version;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, AboutUsActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }

    @Override
    protected void initView() {
        // findViewById searches the layout set in onCreate, so these lookups need setContentView
        // to have run first or they return null.
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_app_name = (TextView) findViewById(R.id.tv_app_name);
        tv_version = (TextView) findViewById(R.id.tv_version);
    }

    @Override
    protected void bindEvent() {
        bindListener(iv_back);
    }

    @Override
    protected void initData() {
        PackageManager pm = getPackageManager();
        tv_app_name.setText(getApplicationInfo().loadLabel(pm));
        try {
            String versionName = pm.getPackageInfo(getPackageName(), 0).versionName;
            // The version name fills the format argument of the label_version string resource.
            tv_version.setText(getString(R.string.label_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // The running app is always installed, so its own package is always found.
            tv_version.setText("");
        }
    }

    @Override
    protected void processClick(View v) {
        // Only the back arrow is handed to bindListener, so it is the only id that needs handling
        // here.
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
