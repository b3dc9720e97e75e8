package com.bratelio.sticker.widgets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import base.BaseFragment;

/**
 * ViewPager adapter over a fixed list of tab fragments. Page titles are the fragments' titles, so
 * TabLayout.setupWithViewPager labels the tabs. Only the current page is resumed, so a page loads
 * and shows its ads on its own resume.
 */
public class PackPagerAdapter extends FragmentPagerAdapter {
    private final List<BaseFragment> fragments;

    public PackPagerAdapter(@NonNull FragmentManager fm, @NonNull List<BaseFragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getTitle();
    }

    public List<BaseFragment> getFragments() {
        return fragments;
    }
}
