/*
 * Builds the about page by inflating its layout and giving the title label the bold font from the
 * app's assets. newInstance passes no arguments, so the fragment keeps no state in a Bundle.
 */
package com.ixtelix.melony.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixtelix.melony.R;
import com.ixtelix.melony.Utils.Extensions;

public class AboutFragment extends Fragment {

    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_about, container, false);

        TextView title = root.findViewById(R.id.aboutTitleLabel);
        Extensions.SetFonts(title, getActivity(), "bold");

        return root;
    }
}
