/*
 * Robolectric tests for the history list. Rows are written through DatabaseHandler before launch
 * so the list loads them at start. Each row's delete button is then checked against both the
 * adapter and the database, and toDuration's wording is checked at several ages.
 */
package com.ixtelix.melony.Utils.Adapters;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtelix.melony.Activities.BaseActivity;
import com.ixtelix.melony.Driver;
import com.ixtelix.melony.R;
import com.ixtelix.melony.Utils.DB.DatabaseHandler;
import com.ixtelix.melony.Utils.Extensions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HistoryAdapterTest {

    @Test
    public void historyListsNewestFirstAndDeletesDownToTheEmptyState() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // Any valid PNG bytes can serve as chart pictures, and a blank 4 by 4 bitmap keeps them
        // small.
        byte[] chart = Extensions.getBytes(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        long now = System.currentTimeMillis();
        db.addRecord(now - TimeUnit.HOURS.toMillis(2), 0, chart, chart);
        // This row is inserted second but dated later, so it leads the newest-first list; good 2
        // shows as Ripe and 0 as Unripe.
        db.addRecord(now - TimeUnit.MINUTES.toMillis(1), 2, chart, chart);
        BaseActivity activity = Driver.launch();
        ListView list = activity.findViewById(R.id.historyLV);
        View noLabel = activity.findViewById(R.id.noLabel);
        // While rows exist, the empty-state label stays hidden.
        assertEquals(View.INVISIBLE, noLabel.getVisibility());

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ripe Watermelon", ((TextView) row.findViewById(R.id.goodLabel)).getText());
        assertEquals("1 minute ago", ((TextView) row.findViewById(R.id.date)).getText());
        // Deleting the top row removes it from both the adapter and the database at once, leaving
        // the two-hour-old unripe row.
        row.findViewById(R.id.deleteBtn).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, db.getRecords().get(0).good);
        assertEquals(1, db.getRecords().size());

        // A fresh row view is built for the record that is now first.
        row = list.getAdapter().getView(0, null, list);
        assertEquals("Unripe Watermelon", ((TextView) row.findViewById(R.id.goodLabel)).getText());
        row.findViewById(R.id.deleteBtn).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(db.getRecords().isEmpty());
        // Emptying the list brings the no-records label back.
        assertEquals(View.VISIBLE, noLabel.getVisibility());
    }

    @Test
    public void durationsGiveTheLargestWholeUnit() {
        long now = System.currentTimeMillis();
        // 90 minutes rounds down to the largest whole unit: 1 hour.
        assertEquals("1 hour ago", HistoryAdapter.toDuration(now - TimeUnit.MINUTES.toMillis(90)));
        assertEquals("3 days ago", HistoryAdapter.toDuration(now - TimeUnit.DAYS.toMillis(3)));
        // A date 5 s in the future gives Just Now rather than a negative age.
        assertEquals("Just Now", HistoryAdapter.toDuration(now + 5000));
    }
}
