/*
 * Builds the day-tab pages on demand: the pager asks getItem for each page it creates and getCount
 * for how many pages exist.
 */
package com.pellavio.app.naturalagrofarm.dynamic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One DynamicFragment a day tab; page n gets days.get(n) (yyyy-MM-dd) as its "date" argument.
 */
public class DynamicFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * Reported as the page count instead of days.size(). The caller must pass a count no larger
     * than the list, or getItem throws for positions past its end.
     */
    private int count;
    private List<String> days;

    public DynamicFragmentAdapter(FragmentManager fm, int count, List<String> days) {
        super(fm);
        this.count = count;
        this.days = days;
    }

    @Override
    public Fragment getItem(int position) {
        DynamicFragment fragment = DynamicFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("date", days.get(position));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return count;
    }
}
