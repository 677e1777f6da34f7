/*
 * A SQLite-backed queue of events. save inserts one row per event, holding its data type in a
 * column and the whole bean as Gson JSON. The queries return beans oldest first, with each row id
 * put back into bean.id. deleteEvents removes the given beans by that id inside one transaction.
 * The expected order is save, then query, then delete the queried beans once they have been
 * handled. Every public method is synchronized on the single instance, so a save cannot interleave
 * with a query or a delete.
 */
package com.quadatix.android.gatasdkbase.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.quadatix.android.gatasdkbase.bean.GATAEventBean;

import java.util.ArrayList;
import java.util.List;

/** The stored events, oldest first: one row per event, its bean kept as JSON. */
public class EventStore extends SQLiteOpenHelper {
    private static final String TABLE = "events";
    private static EventStore instance;
    private final Gson gson = new Gson();

    private EventStore(Context context) {
        // Uses the application context so the singleton never keeps an activity alive. The
        // database file is opened at schema version 1.
        super(context.getApplicationContext(), "gata_events.db", null, 1);
    }

    public static synchronized EventStore getInstance(Context context) {
        if (instance == null) {
            instance = new EventStore(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses an id, so ordering by id is insertion order. data_type is
        // kept as its own column so queries can filter without parsing the JSON.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, data_type INTEGER NOT NULL, content TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void save(GATAEventBean bean) {
        ContentValues values = new ContentValues();
        values.put("data_type", bean.getDataType());
        values.put("content", gson.toJson(bean));
        // insert returns the new row id, or -1 if the insert fails. Because id is transient, it is
        // never part of the stored content, only of the row.
        bean.id = getWritableDatabase().insert(TABLE, null, values);
    }

    /** Events of one data type, at most count of them, or all of them for -1. */
    public synchronized List<GATAEventBean> queryEvents(int type, int count) {
        // A null limit means no LIMIT clause. For example, type 13 with count 20 returns the 20
        // oldest coin events.
        return query("data_type = ?", new String[]{String.valueOf(type)}, count == -1 ? null : String.valueOf(count));
    }

    public synchronized List<GATAEventBean> queryAll() {
        return query(null, null, null);
    }

    public synchronized List<GATAEventBean> queryByDataTypes(List<Integer> types) {
        // Adds one placeholder per type. For example, types [10, 22] give "data_type IN (?,?)"
        // with the arguments {"10", "22"}.
        StringBuilder where = new StringBuilder("data_type IN (");
        String[] args = new String[types.size()];
        for (int i = 0; i < args.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(types.get(i));
        }
        return query(where.append(")").toString(), args, null);
    }

    private List<GATAEventBean> query(String where, String[] args, String limit) {
        List<GATAEventBean> beans = new ArrayList<>();
        // Orders by id ascending, so the oldest rows come first. Column 0 is the id and column 1
        // is the JSON content.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "content"}, where, args, null, null, "id", limit);
        try {
            while (cursor.moveToNext()) {
                GATAEventBean bean = gson.fromJson(cursor.getString(1), GATAEventBean.class);
                // The id must be restored from the row because Gson skips the transient field,
                // which leaves it at -1 after parsing.
                bean.id = cursor.getLong(0);
                beans.add(bean);
            }
        } finally {
            // Closes the cursor even when Gson throws on a malformed row.
            cursor.close();
        }
        return beans;
    }

    public synchronized void deleteEvents(List<GATAEventBean> beans) {
        SQLiteDatabase db = getWritableDatabase();
        // All deletions commit together. If an exception escapes before setTransactionSuccessful,
        // none of them take effect. A bean whose id is -1 matches no row.
        db.beginTransaction();
        try {
            for (GATAEventBean bean : beans) {
                db.delete(TABLE, "id = ?", new String[]{String.valueOf(bean.id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
