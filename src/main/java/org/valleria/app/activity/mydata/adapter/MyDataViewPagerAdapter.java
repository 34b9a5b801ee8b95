/*
 * Builds a two-page pager that shows a follow list and a fans list for one user. The constructor
 * creates both fragments up front from the given user ID and keeps them. Each page index therefore
 * maps to one fixed fragment, and its tab title comes from the same index in a parallel array.
 */
package org.valleria.app.activity.mydata.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import org.valleria.app.activity.mydata.fragment.FansListFragment;
import org.valleria.app.activity.mydata.fragment.FocusListFragment;

/**
 * Description：关注和粉丝
 */

public class MyDataViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Must equal the lengths of tabTitles and mFragments, because getItem and getPageTitle index
     * those arrays directly.
     */
    final int PAGE_COUNT = 2;
    private String tabTitles[] = new String[]{"关注", "粉丝"};
    private Context context;
    private Fragment[] mFragments = new Fragment[2];


    public MyDataViewPagerAdapter(FragmentManager fm, Context context, String fromUserID) {
        super(fm);
        this.context = context;
        // Index 0 is the follow list and index 1 the fans list, which matches the order of
        // tabTitles.
        mFragments[0] = FocusListFragment.newInstance(fromUserID);
        mFragments[1] = FansListFragment.newInstance(fromUserID);

    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the instance built in the constructor, not a new one; a position outside 0 to 1
        // throws ArrayIndexOutOfBoundsException.
        return mFragments[position];
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
