/*
 * Hosts an inner pager, built from MiddleAdapter, inside a page of the activity's outer pager, and
 * coordinates the two. Scrolling the inner pager fades the activity's page indicator. Selecting
 * any inner page other than 0 locks outer swiping and marks the main fragment as shown.
 */
package com.ixtelix.melony.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixtelix.melony.Activities.BaseActivity;
import com.ixtelix.melony.R;
import com.ixtelix.melony.Utils.Adapters.MiddleAdapter;
import com.ixtelix.melony.Utils.Extensions;
import com.ixtelix.melony.Utils.Views.CustomViewPager;

public class MiddleFragment extends Fragment {

    BaseActivity p;

    public static MiddleFragment newInstance() {
        MiddleFragment fragment = new MiddleFragment();
        return fragment;
    }

    CustomViewPager viewPager;
    public MiddleAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast needs a BaseActivity host; the listener below reads that activity's pageControl
        // and viewPager through p.
        p = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_middle, container, false);

        viewPager = root.findViewById(R.id.middleViewPager);
        adapter = new MiddleAdapter(getChildFragmentManager());

        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only resting exactly on page 0, with zero offset, brings the indicator back; a
                // drag to an offset of 0.1 already fades it out.
                if (position == 0 && positionOffset == 0f) {
                    Extensions.FadeIn(p.pageControl, 200);
                } else {
                    Extensions.FadeOut(p.pageControl);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Outer swiping is allowed only from inner page 0, so the outer pages can't be
                // swiped to while another inner page is open.
                if (position == 0) {
                    p.viewPager.setPagingEnabled(true);
                } else {
                    p.viewPager.setPagingEnabled(false);
                    adapter.mainFragment.shown = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });


        return root;
    }
}
