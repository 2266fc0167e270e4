/*
 * Binds History records to list rows: two stored images decoded with Extensions.getImage, a
 * ripeness icon and label chosen from the good code, and a relative age produced by toDuration.
 * Each row's delete button removes the record from the database and from the backing list, passes
 * the new count to the host's history fragment, refreshes the list and shows an ad. The context is
 * cast to Activity for inflation and to BaseActivity in the click handler, so it has to be a
 * BaseActivity.
 */
package com.ixtelix.melony.Utils.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtelix.melony.Activities.BaseActivity;
import com.ixtelix.melony.R;
import com.ixtelix.melony.Utils.DB.DatabaseHandler;
import com.ixtelix.melony.Utils.Extensions;
import com.ixtelix.melony.Utils.History;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HistoryAdapter extends ArrayAdapter<History> {

    private final Context context;
    private final int layoutResourceId;
    /**
     * The same list object is handed to super, so removing from it also changes what the
     * ArrayAdapter counts and shows.
     */
    public ArrayList<History> data;
    DatabaseHandler db;

    public HistoryAdapter(Context context, int layoutResourceId, ArrayList<History> viewItemObjects) {
        super(context, layoutResourceId, viewItemObjects);
        this.context = context;
        this.data = viewItemObjects;
        this.layoutResourceId = layoutResourceId;
        db = new DatabaseHandler(context);
    }

    /**
     * Stored in each row's tag so a recycled row reuses its child views without another
     * findViewById.
     */
    static class ViewHolder {
        ImageButton deleteBtn;
        ImageView good;
        TextView goodLabel;
        TextView date;
        ImageView pcm1;
        ImageView pcm2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;
        // A null convertView means the list has no recycled row to offer, so a new one is inflated
        // and its holder created.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.deleteBtn = row.findViewById(R.id.deleteBtn);
            holder.pcm1 = row.findViewById(R.id.pcm1);
            holder.pcm2 = row.findViewById(R.id.pcm2);
            holder.good = row.findViewById(R.id.good);
            holder.goodLabel = row.findViewById(R.id.goodLabel);
            holder.date = row.findViewById(R.id.date);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        final History item = data.get(position);
        holder.pcm1.setImageBitmap(Extensions.getImage(item.pcm1));
        holder.pcm2.setImageBitmap(Extensions.getImage(item.pcm2));
        // Code 0 gives the sad icon and "Unripe", 1 gives "Semi-ripe", and any other value,
        // negative ones included, gives "Ripe"; both non-zero cases share the happy icon.
        if(item.good==0) {
            holder.good.setImageResource(R.drawable.sad);
            holder.goodLabel.setText("Unripe Watermelon");
        } else {
            if(item.good==1) {
                holder.goodLabel.setText("Semi-ripe Watermelon");
            } else {
                holder.goodLabel.setText("Ripe Watermelon");
            }
            holder.good.setImageResource(R.drawable.happy);
        }
        holder.date.setText(toDuration(item.date));

        // The handler captures this bind's position; the record goes from the database first, then
        // from the list, so the size passed to update already reflects the deletion before
        // notifyDataSetChanged rebinds the rows.
        holder.deleteBtn.setOnClickListener(v -> {
            db.deleteRecord(item.id);
            data.remove(position);
            ((BaseActivity)context).adapter.historyFragment.update(data.size());
            notifyDataSetChanged();
            ((BaseActivity)context).showAd();
        });

        // Fonts are reapplied on every bind, recycled rows included.
        Extensions.SetFonts(holder.goodLabel, context, "bold");
        Extensions.SetFonts(holder.date, context, "med");
        return row;
    }

    /**
     * Ordered from largest to smallest unit and matched to timesString by index, so the first unit
     * with a non-zero quotient wins; a month counts as 30 days and a year as 365.
     */
    static final List<Long> times = Arrays.asList(
            TimeUnit.DAYS.toMillis(365),
            TimeUnit.DAYS.toMillis(30),
            TimeUnit.DAYS.toMillis(1),
            TimeUnit.HOURS.toMillis(1),
            TimeUnit.MINUTES.toMillis(1),
            TimeUnit.SECONDS.toMillis(1)
    );
    public static final List<String> timesString = Arrays.asList(
            "year", "month", "day", "hour", "minute", "second"
    );
    /**
     * Takes an epoch timestamp in milliseconds. Example: 90 minutes ago gives "1 hour
     * ago". Under one second, or a future time, gives "Just Now".
     */
    static String toDuration(long time) {
        // A future time makes this negative, every quotient is then zero or negative, nothing is
        // appended, and the result falls through to "Just Now".
        long duration = System.currentTimeMillis() - time;
        StringBuffer res = new StringBuffer();
        for(int i=0;i< times.size(); i++) {
            Long current = times.get(i);
            long temp = duration / current;
            if(temp>0) {
                // For 45 days, the year quotient is 0 and the month quotient is 45/30 = 1, giving
                // "1 month ago"; for 3 days it is "3 days ago".
                res.append(temp).append(" ").append( timesString.get(i) ).append(temp != 1 ? "s" : "").append(" ago");
                break;
            }
        }
        if("".equals(res.toString())) {
            return "Just Now";
        }else {
            return res.toString();
        }
    }
}
