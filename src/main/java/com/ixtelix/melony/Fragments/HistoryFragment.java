/*
 * Lists saved scan history from the database and shows an empty-state label and image when there
 * are no records. The count field is shared by both update methods and decides when that
 * placeholder is hidden or shown again.
 */
package com.ixtelix.melony.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixtelix.melony.R;
import com.ixtelix.melony.Utils.Adapters.HistoryAdapter;
import com.ixtelix.melony.Utils.DB.DatabaseHandler;
import com.ixtelix.melony.Utils.Extensions;
import com.ixtelix.melony.Utils.History;

import java.util.ArrayList;

public class HistoryFragment extends Fragment {

    ListView LV;
    TextView noLabel;
    ImageView noImg;

    DatabaseHandler db;

    public static HistoryFragment newInstance() {
        HistoryFragment fragment = new HistoryFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_history, container, false);

        db = new DatabaseHandler(getActivity());

        LV = root.findViewById(R.id.historyLV);

        noLabel = root.findViewById(R.id.noLabel);
        noImg = root.findViewById(R.id.noImg);

        noLabel.setText("No previous scans " + Extensions.getEmojiByUnicode(0x1f60f));

        TextView title = root.findViewById(R.id.historyTitleLabel);
        Extensions.SetFonts(title, getActivity(), "bold");
        Extensions.SetFonts(noLabel, getActivity(), "bold");

        // count holds the number of loaded records; at zero the placeholder below becomes visible.
        ArrayList<History> list = db.getRecords();
        count = list.size();
        LV.setAdapter(new HistoryAdapter(getActivity(), R.layout.history_layout, list));

        if (count == 0) {
            noLabel.setVisibility(View.VISIBLE);
            noImg.setVisibility(View.VISIBLE);
        }

        return root;
    }

    int count = 0;

    /**
     * Prepends the first record returned by getRecords to the adapter and refreshes the list, so
     * it needs onCreateView to have run and at least one stored record. When count was 0, as on
     * the first scan, the placeholder is hidden before count takes the new size.
     */
    public void update() {
        ArrayList<History> list = db.getRecords();
        if (count == 0) {
            noLabel.setVisibility(View.INVISIBLE);
            noImg.setVisibility(View.INVISIBLE);
        }
        count = list.size();
        ((HistoryAdapter) LV.getAdapter()).data.add(0, list.get(0));
        ((HistoryAdapter) LV.getAdapter()).notifyDataSetChanged();

    }

    /**
     * Sets count without touching the adapter's rows; only a count of zero changes the view, by
     * bringing the placeholder back.
     */
    public void update(int count) {
        this.count = count;
        if (this.count == 0) {
            noLabel.setVisibility(View.VISIBLE);
            noImg.setVisibility(View.VISIBLE);
        }
    }

}
