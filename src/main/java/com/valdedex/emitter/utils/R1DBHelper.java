/*
 * Opens the SQLite database file at schema version 1 and creates the parameters and events tables
 * when the file is first created. getDBHelper hands out one shared instance built on the
 * application context.
 */
package com.valdedex.emitter.utils;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class R1DBHelper extends SQLiteOpenHelper {

    private static final int DB_VER = 1;
    static final String DB_NAME = "r1_mobile_connect.db";
    private static R1DBHelper mobileConnectDBHelper;

    private R1DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // A SQLException is ignored, so onCreate returns normally even if a table statement
        // failed.
        if (sqLiteDatabase != null)
            try {
                sqLiteDatabase.execSQL(R1DBParameter.CREATE_TABLE);
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS events (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , event_name VARCHAR NOT NULL , event_value VARCHAR , event_local_id VARCHAR , event_time LONG , event_state INTEGER)");
            } catch (SQLException ignore) {
            }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    public static synchronized R1DBHelper getDBHelper(Context context) {
        // A null context before the first creation returns null, and later calls still create the
        // helper once a context arrives.
        if (mobileConnectDBHelper == null && context != null) {
            mobileConnectDBHelper = new R1DBHelper(context.getApplicationContext());
        }
        return mobileConnectDBHelper;
    }
}
