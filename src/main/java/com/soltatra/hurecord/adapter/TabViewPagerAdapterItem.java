/*
 * Pairs each tab's fragment with its title for a TabViewPagerAdapter, and builds the home screen's
 * two pages. The order of the returned list is the order of the tabs.
 */
package com.soltatra.hurecord.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.soltatra.hurecord.R;
import com.soltatra.hurecord.fragments.NewsCategoryFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a TabViewPagerAdapter: the fragment and its tab title.
 */
public class TabViewPagerAdapterItem {

    /**
     * Both fields are set only by the constructor and have no setters, so an item never changes
     * after it is made.
     */
    private Fragment fragment;
    private CharSequence title;

    public TabViewPagerAdapterItem(Fragment fragment, CharSequence title) {
        this.fragment = fragment;
        this.title = title;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public CharSequence getTitle() {
        return title;
    }

    /**
     * The home tabs: recommend (type 0) and square (type 1).
     */
    public static List<TabViewPagerAdapterItem> createHomeFragments(Context context) {
        List<TabViewPagerAdapterItem> itemList = new ArrayList<>();
        // The int handed to newInstance picks which posts a page lists. Swapping these two calls
        // swaps the tabs but keeps each title with its own fragment.
        itemList.add(new TabViewPagerAdapterItem(NewsCategoryFragment.newInstance(0),
                context.getString(R.string.str_tab_recommend)));
        itemList.add(new TabViewPagerAdapterItem(NewsCategoryFragment.newInstance(1),
                context.getString(R.string.str_tab_square)));
        return itemList;
    }
}
