/*
 * Supplies a ViewPager with the fragments of a list given once, page i being element i.
 * FragmentPagerAdapter keeps the fragments it has added, so getItem runs only for a page whose
 * fragment the FragmentManager does not already hold.
 */
package com.belmera.afterdrivingdriver.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belmera.afterdrivingdriver.fragment.BaseFragment;

import java.util.List;

/**
 * Pages over a fixed list of fragments.
 */
public class CommonFragmentAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> fragments;

    public CommonFragmentAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives no pages.
        return fragments == null ? 0 : fragments.size();
    }
}
