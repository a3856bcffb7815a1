/*
 * Pairs each fragment in the list with the CommonEnum at the same index: the enum's code id is
 * given to the fragment as its "type" argument, and its code value becomes the tab title. The page
 * count comes from the fragment list, so the title list must have at least as many entries.
 */
package com.zenrira.collectinfo.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenrira.collectinfo.model.CommonEnum;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragmentList;
    private final List<CommonEnum> titles;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, List<CommonEnum> titles) {
        super(fm);
        this.fragmentList = fragmentList;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the caller's own fragment instance, replacing its arguments with a new Bundle on
        // every call.
        Fragment fragment = fragmentList.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("type",titles.get(position).getCodeId());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The tab label is the CommonEnum's code value at the same index as the fragment.
        return titles.get(position).getCodeVal();
    }
}
