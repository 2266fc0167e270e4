/*
 * Provides the two pages of an inner fragment pager: position 0 is the main fragment and any other
 * position the pre-scan fragment. Only the main fragment is kept in a public field, set from
 * instantiateItem because the manager may return an already restored instance rather than a new
 * one from getItem.
 */
package com.ixtelix.melony.Utils.Adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixtelix.melony.Fragments.MainFragment;
import com.ixtelix.melony.Fragments.PreScanFragment;

public class MiddleAdapter extends FragmentPagerAdapter {
    public MainFragment mainFragment;

    public MiddleAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if(position==0){ return MainFragment.newInstance(); }
        else{ return PreScanFragment.newInstance(); }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
        switch (position){
            case 0:
                mainFragment = (MainFragment) createdFragment;
                break;
        }
        return createdFragment;
    }

    @Override
    public int getCount() {
        // Must agree with getItem, which sends every position other than 0 to PreScanFragment.
        return 2;
    }
}
