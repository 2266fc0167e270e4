/*
 * Supplies the three pages of a fragment pager: position 0 is the history fragment, 1 the middle
 * fragment and any higher position the about fragment. instantiateItem keeps references to the
 * live history and middle fragments in public fields so other code can reach them, as
 * HistoryAdapter does through adapter.historyFragment.
 */
package com.ixtelix.melony.Utils.Adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixtelix.melony.Fragments.AboutFragment;
import com.ixtelix.melony.Fragments.HistoryFragment;
import com.ixtelix.melony.Fragments.MiddleFragment;

public class BaseAdapter extends FragmentPagerAdapter {
    public HistoryFragment historyFragment;
    public MiddleFragment middleFragment;

    public BaseAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if(position==0){ return HistoryFragment.newInstance(); }
        else if(position==1){ return MiddleFragment.newInstance(); }
        else{ return AboutFragment.newInstance(); }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super.instantiateItem can hand back a fragment the FragmentManager already holds instead
        // of calling getItem, so the fields are set here, not in getItem, to point at the instance
        // actually attached.
        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
        switch (position){
            case 0:
                historyFragment = (HistoryFragment) createdFragment;
                break;
            case 1:
                middleFragment = (MiddleFragment) createdFragment;
                break;
        }
        return createdFragment;
    }

    @Override
    public int getCount() {
        // Must agree with getItem, which maps every position from 2 upward to AboutFragment.
        return 3;
    }
}
