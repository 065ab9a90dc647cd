/*
 * Maps one row of the parameters table (name, value, changed flag) to an object, with saving and
 * deleting by row id plus queries that build objects from rows. An _id of -1 marks an unsaved
 * object. insertOrUpdate inserts it and records the new id, and later calls update that row.
 * Static listeners are told about each save of a parameter whose changed flag is set, but only
 * while listening is enabled. Both queries run through a custom cursor factory.
 */
package com.valdedex.emitter.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class R1DBParameter {
    public static final String TABLE = "parameters";
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS parameters (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , parameter_name VARCHAR NOT NULL , parameter_value VARCHAR , is_cahaged BOOL)";


    public static final int LIMIT = 50;
    public static final class COLUMNS {
        public static final String ID = "_id";
        public static final String KEY = "parameter_name";
        public static final String VALUE = "parameter_value";
        /**
         * The column name must match the spelling used in CREATE_TABLE.
         */
        public static final String IS_CHANGED = "is_cahaged";
    }

    /**
     * -1 means the object has no row yet.
     */
    public long _id = -1;
    private boolean isChanged;
    private String parameterValue;
    private String parameterName;

    private static List<OnChangeListener> listeners;
    /**
     * Off by default, so registered listeners hear nothing until enableListeners is called.
     */
    private static boolean enableListeners = false;

    public static void disableListeners() {
        enableListeners = false;
    }

    public static void enableListeners() {
        enableListeners = true;
    }

    /**
     * Returns 1 for a successful insert, the updated row count for an update, and 0 when helper or
     * database is null. A failed insert leaves _id at -1, so the next call tries to insert again.
     * Listeners are called whenever isChanged is set and listening is enabled, whatever the write
     * returned.
     */
    public synchronized int insertOrUpdate(R1DBHelper helper) {
        int retRes = 0;
        if (helper != null) {
            ContentValues values = new ContentValues();
            values.put(COLUMNS.KEY, parameterName);
            values.put(COLUMNS.VALUE, parameterValue);
            // The boolean is stored as 1 or 0, which fillFromCursor turns back into true only for
            // 1.
            values.put(COLUMNS.IS_CHANGED, isChanged);
            if (_id == -1) {
                SQLiteDatabase db = helper.getWritableDatabase();
                if (db != null) {
                    _id = db.insert(TABLE, null, values);
                    if (_id != -1) {
                        retRes = 1;
                    }
                }
            } else {
                SQLiteDatabase db = helper.getWritableDatabase();
                if (db != null) {
                    retRes = db.update(TABLE, values, COLUMNS.ID + "=?", new String[]{String.valueOf(_id)});
                }
            }
            if (enableListeners && listeners != null && isChanged) {
                for (OnChangeListener listener : listeners) {
                    listener.onParameterChanged(_id, parameterName, parameterValue);
                }
            }
        }
        return retRes;
    }

    /**
     * Only saved rows are deleted. _id is not reset, so a later insertOrUpdate updates the removed
     * row and returns 0.
     */
    public synchronized int delete(R1DBHelper helper) {
        int retRes = 0;
        if (helper != null && _id != -1) {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db != null) {
                retRes = db.delete(TABLE, COLUMNS.ID + "=?", new String[]{String.valueOf(_id)});
            }
        }
        return retRes;
    }

    /**
     * Reads the cursor's current row. A null parameter gets a new object; a null cursor returns
     * the argument unchanged, which may be null.
     */
    public static R1DBParameter fillFromCursor(Cursor cursor, R1DBParameter parameter) {
        if (cursor != null) {
            if (parameter == null) {
                parameter = new R1DBParameter();
            }
            parameter._id = cursor.getLong(cursor.getColumnIndex(COLUMNS.ID));
            parameter.parameterName = cursor.getString(cursor.getColumnIndex(COLUMNS.KEY));
            parameter.parameterValue = cursor.getString(cursor.getColumnIndex(COLUMNS.VALUE));
            parameter.isChanged = cursor.getInt(cursor.getColumnIndex(COLUMNS.IS_CHANGED)) == 1;
        }
        return parameter;
    }

    /**
     * The selection text follows WHERE as given, with args bound to its ? marks; a limit of zero
     * or less adds no LIMIT. Example: "parameter_name=?", {"push_id"}, 1 gives SELECT * FROM
     * parameters WHERE parameter_name=? LIMIT 1. Returns an empty map for a null helper and null
     * on any exception.
     */
    public static Map<String, R1DBParameter> getMobileConnectDBParameters(R1DBHelper helper, String selection, String[] args, int limit) {
        Map<String, R1DBParameter> retResult = null;
        if (helper == null) {
            retResult = Collections.emptyMap();
        } else {
            StringBuilder query = new StringBuilder();
            query.append("SELECT").append(" * ").append("FROM").append(" ").append(TABLE);
            if (selection != null) {
                query.append(" WHERE ").append(selection);
            }
            if (limit > 0) {
                query.append(" LIMIT ").append(limit);
            }
            MobileConnectDbCursor cursor = null;
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                if (db != null) {
                    cursor = (MobileConnectDbCursor) db.rawQueryWithFactory(new MobileConnectDbCursor.MobileConnectDbCursorFactory(), query.toString(), args, null);
                    if (cursor != null) {
                        Map<String, R1DBParameter> result = new HashMap<String, R1DBParameter>(cursor.getCount());
                        retResult = result;
                        while (cursor.moveToNext()) {
                            R1DBParameter parameter = fillFromCursor(cursor, null);
                            // Rows are keyed by name, so with duplicate names the later row
                            // replaces the earlier one.
                            if (parameter != null && parameter.parameterName != null) {
                                result.put(parameter.parameterName, parameter);
                            }
                        }
                    }
                }
            } catch (Exception ignore) {
                retResult = null;
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return retResult;
    }

    /**
     * Returns the first matching row, or null when the helper is null, no row matches or any
     * exception occurs, including a null database.
     */
    public static R1DBParameter getMobileConnectDBParameter(R1DBHelper helper, String selection, String[] args, int limit) {
        R1DBParameter retResult = null;
        if (helper == null) {
        } else {
            StringBuilder query = new StringBuilder();
            query.append("SELECT").append(" * ").append("FROM").append(" ").append(TABLE);
            if (selection != null) {
                query.append(" WHERE ").append(selection);
            }
            if (limit > 0) {
                query.append(" LIMIT ").append(limit);
            }
            MobileConnectDbCursor cursor = null;
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                cursor = (MobileConnectDbCursor) db.rawQueryWithFactory(new MobileConnectDbCursor.MobileConnectDbCursorFactory(), query.toString(), args, null);
                if (cursor != null) {
                    // An object is created only when a row exists, and the loop stops after
                    // filling it from the first row.
                    retResult = cursor.getCount() > 0 ? new R1DBParameter() : null;
                    while (cursor.moveToNext()) {
                        fillFromCursor(cursor, retResult);
                        break;
                    }
                }
            } catch (Exception ignore) {
                retResult = null;
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return retResult;
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice per save;
     * removeChangeListener drops one occurrence.
     */
    public static void addChangeListener(OnChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<OnChangeListener>();
        }
        listeners.add(listener);
    }

    public static void removeChangeListener(OnChangeListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public interface OnChangeListener {
        public void onParameterChanged(long id, String key, String value);
    }

    public boolean isChanged() {
        return isChanged;
    }

    public void setChanged(boolean isChanged) {
        this.isChanged = isChanged;
    }

    public String getParameterValue() {
        return parameterValue;
    }

    public void setParameterValue(String parameterValue) {
        this.parameterValue = parameterValue;
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    /**
     * The queries cast their cursor to this type, which holds because they pass its factory to
     * rawQueryWithFactory.
     */
    public static class MobileConnectDbCursor extends SQLiteCursor {

        public MobileConnectDbCursor(SQLiteDatabase db, SQLiteCursorDriver querDriver, String editTable, SQLiteQuery query) {
            super(db, querDriver, editTable, query);
        }

        public static class MobileConnectDbCursorFactory implements SQLiteDatabase.CursorFactory {

            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
                return new MobileConnectDbCursor(db, masterQuery, editTable, query);
            }
        }
    }
}
