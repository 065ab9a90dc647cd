/*
 * Turns the rows of an Android Cursor into a list of model objects by reflection.
 * getObjectListFromTable makes a fresh instance for each row and hands it to getObjectFromCursor,
 * which copies each column into the declared field of the same name. The list method reads the
 * cursor to the end and then closes it.
 */
package com.welvario.android.swyftapi.db;

import android.database.Cursor;
import android.util.Log;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DbUtil {

	/**
	 * Get an array of object by using its cursor object in paremeter.
	 * The cursor is closed once its rows have been read.
	 */
    public static <T> ArrayList<T> getObjectListFromTable(Cursor cursor, T object)
            throws IllegalAccessException, IllegalArgumentException,
            InstantiationException {

        // Returned empty, never null, when the cursor is null or has no rows.
        ArrayList<T> objectList = new ArrayList<T>();

        if (cursor != null) {
            synchronized (cursor) {
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        // A new instance of the sample's runtime class is made for each row, so
                        // that class needs an accessible no-argument constructor; the passed
                        // object itself is never filled.
                        T obj = (T) object.getClass().newInstance();
                        obj = (T) getObjectFromCursor(cursor, obj);
                        objectList.add(obj);
                    } while (cursor.moveToNext());
                }
                // The cursor is closed even when it had no rows, so callers must not read from it
                // afterwards.
                cursor.close();
            }
        }

        return objectList;
    }
	

	/**
	 * Set sqlite table cursor values in to an object.
	 */
    private static Object getObjectFromCursor(Cursor cursor, Object ob)
            throws IllegalAccessException, IllegalArgumentException {

        Field[] fields = ob.getClass().getDeclaredFields();

        for (Field f : fields) {
            f.setAccessible(true);
            String name = f.getName();

            // -1 means the cursor has no column with this field's name, and the field keeps its
            // current value.
            final int columnIndex = cursor.getColumnIndex(name);
            if (columnIndex != -1) {
                // This test is also true for supertypes of String, such as Object or CharSequence,
                // so fields of those types receive the column's text.
                if (f.getType().isAssignableFrom(String.class)) {
                    f.set(ob, cursor.getString(columnIndex));
                } else if (f.getType().isAssignableFrom(Integer.TYPE)) {
                    f.setInt(ob, cursor.getInt(columnIndex));
                } else if (f.getType().isAssignableFrom(Double.TYPE)) {
                    f.setDouble(ob, cursor.getDouble(columnIndex));
                } else if (f.getType().isAssignableFrom(Boolean.TYPE)) {
                    // SQLite has no boolean type, so any nonzero integer gives true and 0 gives
                    // false.
                    f.setBoolean(ob, cursor.getInt(columnIndex) != 0);
                }else if (f.getType().isAssignableFrom(Date.class)) {
                	String strDate = cursor.getString(columnIndex);
                	// A null column leaves the field unset, and text that does not parse is only
                	// logged.
                	if(strDate!=null){
                		try {
                			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                			Date ActiveDate = formatter.parse(strDate);
                			f.set(ob, ActiveDate);
                		} catch (Exception e) {
                			Log.e("SDK", "GetObjectFromCursor", e);
                		}
                    }
                }
            }
        }

        return ob;
    }

}
