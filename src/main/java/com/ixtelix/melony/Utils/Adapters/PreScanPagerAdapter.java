/*
 * Builds one tip page per title in data for a ViewPager. Each page inflates pager_layout and sets
 * the image to the drawable named "h" plus the 1-based position, the title from data and the body
 * from a fixed array. The inflated view is both added to the container and returned as the page
 * key, which is why destroyItem removes it directly and isViewFromObject compares by identity.
 */
package com.ixtelix.melony.Utils.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.ixtelix.melony.R;
import com.ixtelix.melony.Utils.Extensions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class PreScanPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<String> data;
    /**
     * Indexed by page position, so data can have at most three entries before body[position]
     * throws ArrayIndexOutOfBoundsException.
     */
    private String[] body = {
            "Choose a full-round shape watermelon free from bruises, cuts or dents.",
            "Try comparing the weight of the watermelon and choose one that is heavy on its size.",
            "The underside of the watermelon should have a creamy yellow spot, known as the field spot."
    };

    public PreScanPagerAdapter(ArrayList<String> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.pager_layout, collection, false);
        CircleImageView image = layout.findViewById(R.id.scanTipImg);
        TextView title = layout.findViewById(R.id.scanNoteTitle);
        TextView _body = layout.findViewById(R.id.scanNoteBody);
        // Position 0 looks up the drawable "h1"; getIdentifier returns 0 when no drawable has that
        // name.
        image.setImageResource(context.getResources().getIdentifier("h"+(position+1), "drawable", context.getPackageName()));
        title.setText(data.get(position));
        _body.setText(body[position]);
        Extensions.SetFonts(title, context, "bold");
        Extensions.SetFonts(_body, context, "reg");
        // PagerAdapter does not attach the page itself, so the view is added here and removed
        // again in destroyItem.
        collection.addView(layout);

        return layout;
    }
    @Override
    public int getCount() {
        return data.size();
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
