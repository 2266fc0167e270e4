/*
 * Shows three tips in a pager, with a page indicator and a button that reads Next until the last
 * tip, where it offers to start the sound test. Next moves one page forward. On the last page it
 * sends the middle fragment's pager back to page 0 and calls showAd, and the back button does
 * those same two steps from any page. The indicator's selection serves as the current position,
 * and both swipes and the button update it.
 */
package com.ixtelix.melony.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixtelix.melony.Activities.BaseActivity;
import com.ixtelix.melony.R;
import com.ixtelix.melony.Utils.Adapters.PreScanPagerAdapter;
import com.ixtelix.melony.Utils.Extensions;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;

public class PreScanFragment extends Fragment {

    BaseActivity p;

    public static PreScanFragment newInstance() {
        PreScanFragment fragment = new PreScanFragment();
        return fragment;
    }

    ImageButton backBtn;
    ViewPager viewPager;
    PageIndicatorView indicatorView;
    TextView nextBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        p = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pre_scan, container, false);

        backBtn = root.findViewById(R.id.backBtn);

        viewPager = root.findViewById(R.id.viewPager);
        indicatorView = root.findViewById(R.id.pageControl);

        nextBtn = root.findViewById(R.id.nextBtn);
        Extensions.SetFonts(nextBtn, getActivity(), "bold");

        // The list holds three entries, so index 2, tested below, is the last tip.
        viewPager.setAdapter(new PreScanPagerAdapter(new ArrayList<>(Arrays.asList("Full and Round " + Extensions.getEmojiByUnicode(0x1F605),
                "Heavy for its size " + Extensions.getEmojiByUnicode(0x1F604),
                "The Yellow Spot " + Extensions.getEmojiByUnicode(0x1F49B))), getActivity()));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes reach here as well, so the indicator and the button text follow them.
                indicatorView.setSelection(position);
                if (position == 2) {
                    nextBtn.setText("Start the sound test");
                } else {
                    nextBtn.setText("Next");
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Returning the middle pager to page 0 also re-enables outer swiping through
        // MiddleFragment's page listener.
        backBtn.setOnClickListener(v -> {
            p.adapter.middleFragment.viewPager.setCurrentItem(0, true);
            p.showAd();
        });

        nextBtn.setOnClickListener(v -> {
            // The indicator's selection stands for the current page. For example, from lastPos 1
            // both the indicator and the pager move to 2 and the button switches to the sound-test
            // text.
            int lastPos = indicatorView.getSelection();
            if (lastPos == 2) {
                p.adapter.middleFragment.viewPager.setCurrentItem(0, true);
                p.showAd();
            } else {
                indicatorView.setSelection(lastPos + 1);
                viewPager.setCurrentItem(lastPos + 1, true);
                if (lastPos + 1 == 2) {
                    nextBtn.setText("Start the sound test");
                } else {
                    nextBtn.setText("Next");
                }
            }

        });

        return root;
    }
}
