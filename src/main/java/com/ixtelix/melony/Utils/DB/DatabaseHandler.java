/*
 * Stores finished scans in one SQLite table. addRecord inserts one row per scan, getRecords reads
 * every row back as History objects, and deleteRecord removes a row by its id. Each call opens the
 * database through getWritableDatabase or getReadableDatabase, and onCreate builds the table the
 * first time the file is created.
 */
package com.ixtelix.melony.Utils.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtelix.melony.Utils.History;

import java.util.ArrayList;

/**
 * Keeps the saved scans: their date, result and the two chart pictures as PNG bytes.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "history.db";
    private static final String TABLE = "history";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids only grow, so the id DESC tie-break in getRecords puts the later of
        // two rows with the same date first.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "date INTEGER, good INTEGER, pcm1 BLOB, pcm2 BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addRecord(long date, int good, byte[] pcm1, byte[] pcm2) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("good", good);
        values.put("pcm1", pcm1);
        values.put("pcm2", pcm2);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * All scans, newest first.
     */
    public ArrayList<History> getRecords() {
        ArrayList<History> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE,
                new String[]{"id", "date", "good", "pcm1", "pcm2"},
                null, null, null, null, "date DESC, id DESC")) {
            while (c.moveToNext()) {
                // Columns are read by their position in the projection above, so both lists must
                // keep the same order.
                list.add(new History(c.getInt(0), c.getLong(1), c.getInt(2), c.getBlob(3), c.getBlob(4)));
            }
        }
        return list;
    }

    public void deleteRecord(int id) {
        // The id goes in as a bound argument, and an id with no matching row deletes nothing.
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }
}
