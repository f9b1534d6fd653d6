/*
 * Single-instance SQLite store with two tables: events, keyed by a rising id, and device, which
 * holds a serialized DeviceInfo. Every event insert runs trim, which deletes the lowest ids once
 * the row count passes dbSize and tallies them per event id in DelKeyStore. Readers take the
 * oldest rows with queryEvents and remove them with deleteEvents by row id. All access goes
 * through db, which rebuilds the helper when a different application context arrives.
 */
package com.wellevia.dfga.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellevia.dfga.sdk.DfgaConfig;
import com.wellevia.dfga.sdk.manager.store.DelKeyStore;
import com.wellevia.dfga.sdk.model.DeviceInfo;
import com.wellevia.dfga.sdk.support.JsonParser;
import com.wellevia.dfga.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's store (SQLite): the events waiting for upload, kept to at most dbSize (the oldest go
 * first, counted in DelKeyStore), and the one device-info row.
 */
public final class EventCountManager {
    /** Event kinds: the app's own events, and the SDK's monitoring of logins and requests. */
    public static final String KIND_CLIENT = "1";
    public static final String KIND_MONITOR = "2";

    private static final EventCountManager INSTANCE = new EventCountManager();
    /**
     * Built lazily by db, and replaced when a call brings another application context.
     */
    private Helper helper;
    /**
     * volatile, so a size set by updateDbSize on one thread is seen by trim on another.
     */
    private volatile int dbSize = DfgaConfig.DEFAULT_DB_SIZE;

    private EventCountManager() {
    }

    public static EventCountManager getInstance() {
        return INSTANCE;
    }

    /** An event as stored: its row id and its JSON. */
    public static final class Row {
        /**
         * The primary key; deleteEvents matches rows by this value alone and never compares body.
         */
        public final long id;
        public final String body;

        public Row(long id, String body) {
            this.id = id;
            this.body = body;
        }
    }

    private static final class Helper extends SQLiteOpenHelper {
        final Context context;

        Helper(Context context) {
            super(context, "dfga_events.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps ids rising and never reused, so ordering by id gives insertion
            // order, which queryEvents and trim rely on to find the oldest rows.
            db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT NOT NULL,"
                    + " tid INTEGER NOT NULL, eid TEXT NOT NULL, body TEXT NOT NULL)");
            db.execSQL("CREATE TABLE device (id INTEGER PRIMARY KEY AUTOINCREMENT, body TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * synchronized, so two threads cannot both build a helper; getWritableDatabase opens the
     * database and runs onCreate the first time.
     */
    private synchronized SQLiteDatabase db(Context context) {
        Context app = context.getApplicationContext();
        if (helper == null || helper.context != app) {
            helper = new Helper(app);
        }
        return helper.getWritableDatabase();
    }

    /** Events of the kind waiting for upload. */
    public long getEventCount(Context context, String kind) {
        return DatabaseUtils.queryNumEntries(db(context), "events", "kind = ?", new String[]{kind});
    }

    /**
     * Trims at once, so lowering the size deletes rows right away: 500 stored rows with the size
     * set to 300 lose their 200 oldest.
     */
    public void updateDbSize(Context context, int size) {
        dbSize = size;
        trim(context);
    }

    /** The new row's id, -1 when it could not be stored. */
    public long insertEvent(Context context, String kind, int tid, String eventId, String body) {
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("tid", tid);
        values.put("eid", eventId);
        values.put("body", body);
        long id = db(context).insert("events", null, values);
        // Trim runs after the insert, so the count includes the new row; that row has the highest
        // id and survives unless dbSize is below 1.
        trim(context);
        return id;
    }

    /** The oldest events first, of one kind or (kind null) of all, at most limit. */
    public List<Row> queryEvents(Context context, String kind, int limit) {
        // Sorted by ascending id, with limit passed as the SQL LIMIT; a null kind drops the where
        // clause.
        List<Row> rows = new ArrayList<>();
        try (Cursor c = db(context).query("events", new String[]{"id", "body"}, kind == null ? null : "kind = ?",
                kind == null ? null : new String[]{kind}, null, null, "id", String.valueOf(limit))) {
            while (c.moveToNext()) {
                rows.add(new Row(c.getLong(0), c.getString(1)));
            }
        }
        return rows;
    }

    public void deleteEvents(Context context, List<Row> rows) {
        SQLiteDatabase db = db(context);
        // One transaction for the whole batch, committed at endTransaction; an id that is already
        // gone just deletes nothing.
        db.beginTransaction();
        try {
            for (Row row : rows) {
                db.delete("events", "id = ?", new String[]{String.valueOf(row.id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Deletes the oldest events beyond dbSize and counts them per event id. */
    private synchronized void trim(Context context) {
        SQLiteDatabase db = db(context);
        // over is how many rows exceed the cap: 1005 rows with dbSize 1000 gives 5, so the five
        // lowest ids go.
        long over = DatabaseUtils.queryNumEntries(db, "events") - dbSize;
        if (over <= 0) {
            return;
        }
        // LinkedHashMap keeps event ids in the order first met, so the log and DelKeyStore get the
        // oldest first.
        Map<String, Integer> deleted = new LinkedHashMap<>();
        List<String> ids = new ArrayList<>();
        try (Cursor c = db.query("events", new String[]{"id", "eid"}, null, null, null, null, "id", String.valueOf(over))) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
                Integer n = deleted.get(c.getString(1));
                deleted.put(c.getString(1), n == null ? 1 : n + 1);
            }
        }
        // The rows are deleted before their counts are added to DelKeyStore.
        for (String id : ids) {
            db.delete("events", "id = ?", new String[]{id});
        }
        for (Map.Entry<String, Integer> entry : deleted.entrySet()) {
            DelKeyStore.add(context, entry.getKey(), entry.getValue());
        }
        Logger.e("event store over its size " + dbSize + ": deleted " + deleted);
    }

    public DeviceInfo queryDeviceInfo(Context context) {
        // Only the lowest-id device row is read.
        try (Cursor c = db(context).query("device", new String[]{"id", "body"}, null, null, null, null, "id", "1")) {
            if (!c.moveToNext()) {
                return null;
            }
            DeviceInfo info = JsonParser.fromJson(c.getString(1), DeviceInfo.class);
            // The row id is set after parsing because DeviceInfo leaves id out of its JSON; JSON
            // that does not parse gives null, the same as an empty table.
            return info == null ? null : info.setId(c.getLong(0));
        }
    }

    public boolean insertDeviceInfo(Context context, DeviceInfo info) {
        ContentValues values = new ContentValues();
        values.put("body", JsonParser.toJson(info));
        return db(context).insert("device", null, values) != -1;
    }

    public boolean updateDeviceInfo(Context context, DeviceInfo info, long id) {
        ContentValues values = new ContentValues();
        values.put("body", JsonParser.toJson(info));
        // True only when exactly one row with that id changed; an unknown id gives false.
        return db(context).update("device", values, "id = ?", new String[]{String.valueOf(id)}) == 1;
    }
}
