/*
 * Hosts three upload pages (apps, files, history) in a MyViewPager, with three tab views that
 * switch pages. Tapping a tab selects its page, and selecting a page restyles every tab. initView
 * reads the intent and resource strings and creates the fragments, and initData then builds the
 * pager from them, so initView must run first. Back presses go first to the fragment registered
 * through setSelectedFragment, then to the fragment back stack, then to the default behaviour.
 */
package com.brivitor.global.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitor.global.R;
import com.brivitor.global.adapter.MainFragmentPagerAdapter;
import com.brivitor.global.fragment.BackHandledFragment;
import com.brivitor.global.fragment.UploadAppsFragment;
import com.brivitor.global.fragment.UploadFileFragment;
import com.brivitor.global.fragment.UploadHistoryFragment;
import com.brivitor.global.widget.BackHandledInterface;
import com.brivitor.global.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import brivitor.netlibrary.base.BaseActivity;

public class UploadActivity extends BaseActivity implements BackHandledInterface {
    private UploadFileFragment uploadFilesFragment;
    private Intent intent;
    private ImageView iv_back;
    private UploadAppsFragment uploadAppsFragment;
    private UploadHistoryFragment uploadHistoryFragment;
    /**
     * Static, so it can be read without a reference to this activity; each initView overwrites it
     * with the "mPadCode" extra, which is null when the intent lacks that key.
     */
    public static String padCode;
    private MyViewPager mViewPager;
    private View[] tabView;
    private List<Fragment> mFragments;
    private String Apps;
    private String Files;
    private String History;
    /**
     * This initializer runs while the three strings are still null; initViewPager rebuilds the
     * array after initView has loaded them.
     */
    private String[] titles = {Apps, Files, History};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
    }

    @Override
    public void setSelectedFragment(BackHandledFragment fragment) {
        // The fragment that reports itself here is the one asked first in onBackPressed; the cast
        // throws ClassCastException for any BackHandledFragment that is not an UploadFileFragment.
        this.uploadFilesFragment = (UploadFileFragment) fragment;
    }

    @Override
    protected void initView() {
        intent = getIntent();
        padCode = intent.getStringExtra("mPadCode");

        Apps = mContext.getResources().getString(R.string.apps);
        Files = mContext.getResources().getString(R.string.files);
        History = mContext.getResources().getString(R.string.history);

        mViewPager = (MyViewPager) findViewById(R.id.view_pager);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        uploadAppsFragment = new UploadAppsFragment();
        uploadFilesFragment = new UploadFileFragment();
        uploadHistoryFragment = new UploadHistoryFragment();

        bindListener(iv_back);

    }

    @Override
    protected void bindEvent() {

    }

    @Override
    protected void initData() {
        initViewPager();
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The back icon finishes the activity only when isFastClick() returns true.
                if (isFastClick()) finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    private void initViewPager() {
        mViewPager.setScanScroll(false);
        mFragments = new ArrayList<>();
        titles = new String[]{Apps, Files, History};
        // Insertion order sets the page order (0 apps, 1 files, 2 history), which must match the
        // tabView indices below.
        mFragments.add(uploadAppsFragment);
        mFragments.add(uploadFilesFragment);
        mFragments.add(uploadHistoryFragment);
        // With three pages the farthest one is two away, so a limit of 3 keeps every page attached
        // and switching tabs does not recreate fragments.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(new MainFragmentPagerAdapter(getSupportFragmentManager(), mFragments));
        tabView = new View[3];
        tabView[0] = findViewById(R.id.tab_app);
        tabView[1] = findViewById(R.id.tab_file);
        tabView[2] = findViewById(R.id.tab_history);
        for (int i = 0; i < tabView.length; i++) {
            TextView tabTitle = (TextView) tabView[i].findViewById(R.id.indicator_text);
            tabTitle.setTextSize(15);
            TextView mTabUnderline = (TextView) tabView[i].findViewById(R.id.tab_underline);
            tabTitle.setText(titles[i]);
            // Only the first tab starts selected, matching the pager's initial page 0.
            if (i == 0) {
                tabTitle.setSelected(true);
                mTabUnderline.setSelected(true);
                setWidth(mTabUnderline);
            }
            // The listener needs its own copy of i for each iteration, so each tab jumps to its
            // own page.
            final int index = i;
            tabView[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewPager.setCurrentItem(index);
                }
            });
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Every tab is restyled on each selection, so exactly one tab (j == i) ends up
                // selected; selecting page 2 clears tabs 0 and 1 and marks tab 2.
                for (int j = 0; j < tabView.length; j++) {
                    TextView tabTitle = (TextView) tabView[j].findViewById(R.id.indicator_text);
                    TextView mTabUnderline = (TextView) tabView[j].findViewById(R.id.tab_underline);
                    tabTitle.setSelected(j == i);
                    mTabUnderline.setSelected(j == i);
                    setWidth(mTabUnderline);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void setWidth(TextView mTabUnderline) {
        // The selector background follows setSelected; the width and height below are raw pixels,
        // so the underline is 70 by 7 px on every screen density.
        mTabUnderline.setBackgroundResource(R.drawable.selector_tab_underline);
        ViewGroup.LayoutParams layoutParams = mTabUnderline.getLayoutParams();
        layoutParams.width = 70;
        layoutParams.height = 7;
        mTabUnderline.setLayoutParams(layoutParams);
    }

    @Override
    public void onBackPressed() {
        // If the file fragment handles back (returns true), nothing else happens. Otherwise a
        // non-empty fragment back stack loses one entry, and only an empty stack lets the activity
        // close.
        if (uploadFilesFragment == null || !uploadFilesFragment.onBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }
}
