/*
 * Feeds a ViewPager from a list of items, each supplying a fragment and a tab title. Position n
 * maps to the nth list entry for both the page and its title, and the page count is the list's
 * current size.
 */
package com.soltatra.hurecord.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class TabViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<TabViewPagerAdapterItem> itemList;

    public TabViewPagerAdapter(FragmentManager manager, List<TabViewPagerAdapterItem> itemList) {
        super(manager);
        // Held by reference, so the count and titles follow the list object passed in.
        this.itemList = itemList;
    }

    @Override
    public Fragment getItem(int position) {
        // Asks the item for its fragment each time the pager needs this page.
        return itemList.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return itemList.get(position).getTitle();
    }
}
