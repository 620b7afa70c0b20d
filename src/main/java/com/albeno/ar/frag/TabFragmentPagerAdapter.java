/*
 * Pages over a caller-supplied list of platform fragments through the activity's fragment manager.
 * Position i shows the i-th entry, and the page count equals the list size.
 */
package com.albeno.ar.frag;

import android.app.Activity;
import android.app.Fragment;
import android.support.v13.app.FragmentPagerAdapter;

import java.util.List;

// simple pager adapter implement.
public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Held as passed, not copied; getItem and getCount read it directly.
     */
    private List<Fragment> fragments;

    public TabFragmentPagerAdapter(Activity act, List<Fragment> frags) {
        super(act.getFragmentManager());
        fragments = frags;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
