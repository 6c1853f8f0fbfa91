/*
 * Keeps the ad events that wait for upload in a SQLite database, with how often their upload
 * failed and whether an upload of them is under way (pending).
 */
package com.meldelix.sdk.mobileads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.DatabaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A single instance per process is handed out by getSharedStorage. Every public method is
 * synchronized on that instance, so inserts, queries and batched updates on one storage object
 * never interleave.
 */
public class AdLocalStorage extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "meldelix_ad_events.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "ad_events";

    /**
     * Pending holds 0 or 1. AttemptCount starts at the event's own count when added and defaults
     * to 0 in the schema.
     */
    interface Column {
        String Id = "_id";
        String Name = "name";
        String Parameters = "parameters";
        String ClientTime = "client_time";
        String AttemptCount = "attempt_count";
        String Pending = "pending";
    }

    private static AdLocalStorage sSharedStorage;

    AdLocalStorage(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized on the class, so two threads asking at once cannot build two helpers. The
     * application context is kept, so an Activity passed in is not held by the static field.
     */
    public static synchronized AdLocalStorage getSharedStorage(Context context) {
        if (sSharedStorage == null) {
            sSharedStorage = new AdLocalStorage(context.getApplicationContext());
        }
        return sSharedStorage;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs when the database file is first created. AUTOINCREMENT ids grow with insert order,
        // which getNonPendingEvents relies on to return the oldest events first.
        db.execSQL("CREATE TABLE " + TABLE + " (" + Column.Id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Column.Name + " TEXT NOT NULL, " + Column.Parameters + " TEXT, " + Column.ClientTime + " INTEGER, "
                + Column.AttemptCount + " INTEGER NOT NULL DEFAULT 0, " + Column.Pending + " INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void addEvent(AdEvent event) {
        ContentValues values = new ContentValues();
        values.put(Column.Name, event.getName());
        // Parameters are stored as JSON text and read back through DatabaseModel.getJSONObject.
        values.put(Column.Parameters, event.getParameters().toString());
        values.put(Column.ClientTime, event.getClientTime());
        values.put(Column.AttemptCount, event.getAttemptCount());
        // The new row id from insert becomes the event's id, which the later update and delete
        // calls match on.
        event.setId(getWritableDatabase().insert(TABLE, null, values));
    }

    /**
     * Returns only events with pending = 0, ordered by id, so events already handed to an upload
     * are not picked up twice. The list is empty when none wait.
     */
    public synchronized List<AdEvent> getNonPendingEvents() {
        List<AdEvent> events = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, Column.Pending + " = ?",
                new String[] {"0"}, null, null, Column.Id)) {
            while (cursor.moveToNext()) {
                events.add(new AdEvent(DatabaseModel.getLong(cursor, Column.Id), DatabaseModel.getString(cursor, Column.Name),
                        DatabaseModel.getJSONObject(cursor, Column.Parameters), DatabaseModel.getLong(cursor, Column.ClientTime),
                        DatabaseModel.getInt(cursor, Column.AttemptCount)));
            }
        }
        return events;
    }

    /**
     * One row's change, given the database, the row's id as the selection argument, and the event
     * itself.
     */
    private interface RowChange {
        void apply(SQLiteDatabase db, String[] idArgs, AdEvent event);
    }

    /**
     * Applies the change to each event's row, in one transaction.
     */
    private void change(List<AdEvent> events, RowChange change) {
        // The whole batch runs in one transaction. If any apply throws, endTransaction in the
        // finally block ends it without setTransactionSuccessful, so no row of the batch changes.
        // An empty list commits nothing.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (AdEvent event : events) {
                change.apply(db, new String[] {String.valueOf(event.getId())}, event);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A null value writes each event's own attempt count instead of a fixed value. For example, an
     * event whose count is 3 gets 3 in attempt_count.
     */
    private void setColumn(List<AdEvent> events, String column, Integer value) {
        change(events, (db, idArgs, event) -> {
            ContentValues values = new ContentValues();
            values.put(column, value != null ? value : event.getAttemptCount());
            db.update(TABLE, values, Column.Id + " = ?", idArgs);
        });
    }

    /**
     * Marks the rows as pending, so getNonPendingEvents skips them while their upload runs.
     */
    public synchronized void setEventsPending(List<AdEvent> events) {
        setColumn(events, Column.Pending, 1);
    }

    /**
     * Puts pending back to 0, so the next getNonPendingEvents returns these events again.
     */
    public synchronized void resetEvents(List<AdEvent> events) {
        setColumn(events, Column.Pending, 0);
    }

    /**
     * Stores each event's attempt count.
     */
    public synchronized void updateEventAttemptCount(List<AdEvent> events) {
        setColumn(events, Column.AttemptCount, null);
    }

    /**
     * Deletes each event's row by id, all in one transaction.
     */
    public synchronized void deleteEvents(List<AdEvent> events) {
        change(events, (db, idArgs, event) -> db.delete(TABLE, Column.Id + " = ?", idArgs));
    }
}
