/*
 * Persists events as rows of the SQLite "events" table, each holding a name, a value, a local id,
 * a time and a state of READY, SENDING or SENT. An instance maps to one row through _id: while it
 * is -1, insertOrUpdate inserts and records the new row id, and later calls update that row. The
 * static query helpers build a SELECT from the optional where and limit, read rows through a
 * custom cursor factory and fill instances with fillFromCursor. A static listener list is notified
 * after each insertOrUpdate that leaves the event in the READY state.
 */
package com.valdedex.emitter.dbmobileconnect;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.provider.BaseColumns;

import com.valdedex.emitter.utils.R1DBHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Additional class wrapper for persistent events keeping.
 */
public class R1PushDBEvent {

    /**
     * Column names of the events table; ID reuses the platform's standard _id column name.
     */
    public final static class COLUMNS {
        public static final String ID = BaseColumns._ID;
        public static final String KEY = "event_name";
        public static final String VALUE = "event_value";
        public static final String LOCAL_ID = "event_local_id";
        public static final String TIME = "event_time";
        public static final String STATE = "event_state";
    }

    /**
     * Values stored as integers in event_state; only READY triggers listener notifications on
     * save.
     */
    public final static class State {
        public static final int READY = 0;
        public static final int SENDING = 1;
        public static final int SENT = 2;
    }

    public static final String TABLE = "events";
    /**
     * IF NOT EXISTS leaves an existing table untouched. Because event_name is NOT NULL, saving an
     * event with no name makes insert fail and return -1.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" + COLUMNS.ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , " + COLUMNS.KEY + " VARCHAR NOT NULL , " + COLUMNS.VALUE + " VARCHAR , " + COLUMNS.LOCAL_ID + " VARCHAR , " + COLUMNS.TIME + " LONG , " + COLUMNS.STATE + " INTEGER)";

    /**
     * Batch size constant; the query helpers do not read it and apply only the limit passed to
     * them.
     */
    public static final int LIMIT = 50;

    /**
     * -1 marks an event that has no stored row yet; a successful insert replaces it with the new
     * row id.
     */
    public long _id = -1;

    private String localId;
    private int state;
    private String eventValue;
    private String eventName;
    private long eventTime;

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public long getEventTime() {
        return eventTime;
    }

    /**
     * Sets the local id column, not the row id _id.
     */
    public void setId(String localId) {
        this.localId = localId;
    }

    public String getLocalId() {
        return localId;
    }

    /**
     * Insert/Update event in the SQLite db.
     *
     * @param helper helper class
     * @return db operation result
     */
    public synchronized int insertOrUpdate(R1DBHelper helper) {
        // A null helper returns 0 without touching the database or the listeners.
        if (helper != null) {
            int result = 0;

            ContentValues values = new ContentValues();
            values.put(COLUMNS.KEY, eventName);
            values.put(COLUMNS.VALUE, eventValue);
            values.put(COLUMNS.STATE, state);
            values.put(COLUMNS.TIME, eventTime);
            values.put(COLUMNS.LOCAL_ID, localId);
            // insert returns -1 on failure, so _id stays -1, the result stays 0 and the next call
            // tries to insert again.
            if (_id == -1) {
                _id = helper.getWritableDatabase().insert(R1PushDBEvent.TABLE, null, values);
                if (_id != -1) {
                    result = 1;
                }
            } else {
                // update returns the number of rows changed, which is 0 if the row no longer
                // exists.
                result = helper.getWritableDatabase().update(R1PushDBEvent.TABLE, values, COLUMNS.ID + "=?", new String[]{String.valueOf(_id)});
            }
            synchronized (R1PushDBEvent.class) {
                // Listeners are called while both the instance lock and the class lock are held,
                // and they are called even when the write failed, in which case _id may still be
                // -1. Saving a SENDING or SENT event notifies no one.
                if (listeners != null && state == State.READY) {
                    for (OnChangeListener listener : listeners) {
                        listener.onEventChanged(_id, eventName, eventValue);
                    }
                }
            }
            return result;
        }
        return 0;
    }

    public interface OnChangeListener {
        void onEventChanged(long id, String key, String value);
    }

    /**
     * Shared by all events and guarded by the class lock in add, remove and the iteration in
     * insertOrUpdate.
     */
    private static List<OnChangeListener> listeners;

    /**
     * Returns the number of rows deleted, or 0 when the helper is null or the event was never
     * stored.
     */
    public synchronized int delete(R1DBHelper helper) {
        if (helper != null) {
            int result = 0;
            if (_id != -1) {
                result = helper.getWritableDatabase().delete(R1PushDBEvent.TABLE, COLUMNS.ID + "=?", new String[]{String.valueOf(_id)});
            }
            return result;
        }
        return 0;
    }


    /**
     * Helper method for filling event with cursor data.
     *
     * @param cursor    cursor
     * @param event     event for filling
     * @return event
     */
    public static R1PushDBEvent fillFromCursor(Cursor cursor, R1PushDBEvent event) {
        // A null cursor returns the given event unchanged, which may be null. Otherwise only the
        // row the cursor currently points at is read, so the caller must position the cursor
        // first.
        if (cursor != null) {
            if (event == null) {
                event = new R1PushDBEvent();
            }
            event._id = cursor.getLong(cursor.getColumnIndex(COLUMNS.ID));
            event.eventName = cursor.getString(cursor.getColumnIndex(COLUMNS.KEY));
            event.eventValue = cursor.getString(cursor.getColumnIndex(COLUMNS.VALUE));
            event.state = cursor.getInt(cursor.getColumnIndex(COLUMNS.STATE));
            event.eventTime = cursor.getLong(cursor.getColumnIndex(COLUMNS.TIME));
            event.localId = cursor.getString(cursor.getColumnIndex(COLUMNS.LOCAL_ID));
        }
        return event;
    }

    /**
     * Get a set of events from the db.
     *
     * @param helper    helper class
     * @param where     a filter declaring which rows to return, formatted as an SQL WHERE clause (excluding the WHERE itself). Passing null will return all rows for the given table
     * @param whereArgs You may include ?s in selection, which will be replaced by the values from selectionArgs, in order that they appear in the selection. The values will be bound as Strings.
     * @param limit     limits the number of rows returned by the query, formatted as LIMIT clause. Passing a value of 0 or less denotes no LIMIT clause
     * @return events keyed by event name
     */
    public static synchronized Map<String, R1PushDBEvent> getMobileConnectDBEvents(R1DBHelper helper,
                                                                                   String where,
                                                                                   String[] whereArgs,
                                                                                   int limit) {
        // A null helper yields an empty map, but a failed query yields null, so callers must
        // handle both results.
        if (helper == null) {
            return Collections.emptyMap();
        }

        // The where text is appended verbatim; only the ? placeholders are bound from whereArgs.
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(TABLE);
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit);
        }

        MobileConnectDbCursor c = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // The cast holds because the factory passed here always creates MobileConnectDbCursor
            // instances.
            c = (MobileConnectDbCursor) db.rawQueryWithFactory(new MobileConnectDbCursor.MobileConnectDbCursorFactory(), sql.toString(), whereArgs, null);
            if (c != null) {
                int count = c.getCount();
                // Results are keyed by event name, so when two rows share a name, the row read
                // last replaces the earlier one; rows without a name are skipped.
                Map<String, R1PushDBEvent> result = new HashMap<String, R1PushDBEvent>(count);
                while (c.moveToNext()) {
                    R1PushDBEvent event = fillFromCursor(c, null);
                    if (event != null && event.eventName != null) {
                        result.put(event.eventName, event);
                    }
                }
                return result;
            }
        } catch (Exception e) {
            // query failed, null is returned
        } finally {
            // The finally block closes the cursor on every path, including after the early return
            // of the result.
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    public static synchronized R1PushDBEvent getMobileConnectDBEvent(R1DBHelper helper,
                                                                     String where,
                                                                     String[] whereArgs,
                                                                     int limit) {
        if (helper == null) {
            return null;
        }

        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(TABLE);
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit);
        }

        MobileConnectDbCursor c = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            c = (MobileConnectDbCursor) db.rawQueryWithFactory(new MobileConnectDbCursor.MobileConnectDbCursorFactory(), sql.toString(), whereArgs, null);
            // Only the first row is returned; an empty result falls through to null.
            if (c != null && c.getCount() > 0) {
                R1PushDBEvent event = new R1PushDBEvent();
                if (c.moveToNext()) {
                    event = fillFromCursor(c, event);
                }
                return event;

            }
        } catch (Exception e) {
            // query failed, null is returned
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * The list is created on first add. Duplicates are allowed, so a listener added twice is
     * called twice per save.
     */
    public synchronized static void addChangeListener(OnChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<OnChangeListener>();
        }
        listeners.add(listener);

    }

    /**
     * ArrayList.remove takes out only the first matching entry.
     */
    public synchronized static void removeChangeListener(OnChangeListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }

    }

    /**
     * Uses the same instance lock as insertOrUpdate, so a state change waits for a save that is in
     * progress.
     */
    public synchronized int getState() {
        return state;
    }

    public synchronized void setState(int state) {
        this.state = state;
    }

    public String geteventValue() {
        return eventValue;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }


    /**
     * Adds no behaviour to SQLiteCursor; it exists so that the query helpers can cast the cursors
     * produced by its factory.
     */
    public static class MobileConnectDbCursor extends SQLiteCursor {
        public MobileConnectDbCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
            super(db, driver, editTable, query);
        }

        public static class MobileConnectDbCursorFactory implements SQLiteDatabase.CursorFactory {
            public MobileConnectDbCursorFactory() {
            }

            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                return new MobileConnectDbCursor(db, driver, editTable, query);
            }
        }
    }
}
