/*
 * Serves a fixed list of fragments to a ViewPager by index, with the page count taken from the
 * list size.
 */
package com.brivitor.global.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class MPagerAdapter extends FragmentPagerAdapter {
    List<Fragment> fragments;
    public MPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments=fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void finishUpdate(ViewGroup viewGroup) {
        // Any exception from the base finishUpdate is caught and dropped, so the pager keeps
        // running.
        try {
            super.finishUpdate(viewGroup);
        }catch (Exception e){

        }

    }
}
