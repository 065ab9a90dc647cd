/*
 * Singleton wrapper around one SQLite database that maps model classes to tables by reflection.
 * Table schemas, inserted values and queried column lists all come from each model's declared
 * fields, so a field's name is also its column name. getInstance opens the writable database once
 * through a shared open helper. The insert, query, update and delete methods then run directly on
 * that handle, and the query methods return raw cursors that DbUtil.getObjectListFromTable can
 * turn into objects.
 */
package com.welvario.android.swyftapi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welvario.android.swyftapi.model.dbmodels.Asset;
import com.welvario.android.swyftapi.model.dbmodels.Group;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.model.dbmodels.RegAnalytics;
import com.welvario.android.swyftapi.util.Util;

import java.lang.reflect.Field;
import java.sql.Date;
import java.util.ArrayList;

public class SwyftDBManager {

	private static final String TAG = "SWYFT";

	/**
	 * Database version code.
	 */
	private static final int DATABASE_VERSION = 7;

	// Table Name
	public static final String PACK_TABLE = "pack_table";
	public static final String GROUP_TABLE = "group_table";
	public static final String ASSET_TABLE = "asset_table";

	private static final String DATABASE_NAME = "onioni.com.monotype.swyftapisdk.db";

	// Extra table column name.

	public static final String COL_PARTNER_ID = "PartnerId";
	public static final String COL_ALAYTICS_DATA = "AnlyticsData";
	public static final String COL_NEW = "bNew";

	public static final String COL_PACK_ID = "PackGuid";
	public static final String PACK_ID = "PACK_ID";
	public static final String STICKER_ID = "STICKER_ID";

	public static final String DOMAIN = "DOMAIN";
	public static final String APPKEY = "APPKEY";
	public static final String CDNKey = "CDNKey";
	public static final String FILEPATH = "FILEPATH";

	/**
	 * Builds a "create table" statement from the declared fields of the
	 * given object.
	 */
	public static String CreateTableCommand(String tableName, Object className) {

		String statement = "create table " + tableName + "(";

		// Static fields are declared fields too, so they also get a column when their type is
		// supported.
		Field[] fields = className.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			String name = f.getName();

			// A String field, or a field whose type is a supertype of String, maps to STRING.
			// Primitive int or boolean maps to INTEGER, and primitive double or long maps to REAL.
			// Boxed types match none of these tests.
			if (f.getType().isAssignableFrom(String.class)) {
				statement = statement + name
						+ " STRING DEFAULT NULL";
			} else if (f.getType().isAssignableFrom(int.class)
					|| f.getType().isAssignableFrom(boolean.class)) {
				statement = statement + name
						+ " INTEGER DEFAULT NULL";
			} else if (f.getType().isAssignableFrom(double.class)
					|| f.getType().isAssignableFrom(long.class)) {
				statement = statement + name + " REAL DEFAULT NULL";
			} else if (f.getType().isAssignableFrom(Date.class)) {
				statement = statement + name
						+ " DATETIME DEFAULT CURRENT_TIMESTAMP";
			} else {
				// A field of any other type gets no column, yet getColumnsArray still asks for it
				// by name in queries.
				continue;
			}

			// A comma is added only between fields, but a skipped last field still leaves the
			// comma that was added after the previous column.
			if (i < fields.length - 1) {
				statement += ",";
			}
		}

		// Primary key
		TableAnnotationPK primaryKeyAnnotation = className.getClass()
				.getAnnotation(TableAnnotationPK.class);
		// The annotation's text goes verbatim inside PRIMARY KEY(...), after any trailing comma is
		// dropped from the column list.
		if (primaryKeyAnnotation != null && !primaryKeyAnnotation.primaryKey().isEmpty()) {
			statement = Util.removeLastChar(statement, ',') + ",PRIMARY KEY("+primaryKeyAnnotation.primaryKey()+")";
		}

		// For example, fields String name followed by List tags give "create table t(name STRING
		// DEFAULT NULL," at this point, so the trailing comma must go before the closing
		// parenthesis.
		statement = Util.removeLastChar(statement, ',');

		statement += ")";

		return statement;

	}

	private final Context context;

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	/**
	 * volatile so that the double-checked lock in getInstance publishes a fully built manager;
	 * close sets it back to null.
	 */
	private static volatile SwyftDBManager _instance = null;

	/**
	 * Database constructor
	 */
	private SwyftDBManager(Context ctx) {
		this.context = ctx;
		DBHelper = DatabaseHelper.getHelper(context);
		// Opening here runs onCreate or onUpgrade on first use, and db stays open for every later
		// call on this manager.
		db = DBHelper.getWritableDatabase();
	}

	/**
	 * Create Database instant.
	 * 
	 * @param c
	 *            Activity context.
	 * @return SwyftDBManager - Database
	 */
	public static SwyftDBManager getInstance(Context c) {
		// Only the first caller's context is kept; contexts passed in later are ignored until
		// close clears the instance.
		if (_instance == null) {
			synchronized (SwyftDBManager.class) {
				if (_instance == null) {
					_instance = new SwyftDBManager(c);
				}
			}
		}
		return _instance;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * This shared helper is not cleared by close, so a manager built after close reuses it,
		 * and getWritableDatabase opens the database again.
		 */
		private static DatabaseHelper instance = null;

		public static synchronized DatabaseHelper getHelper(Context context) {
			if (instance == null)
				instance = new DatabaseHelper(context);
			return instance;
		}

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The tables are built from fresh model instances, so their columns follow each
			// model's declared fields.
			db.execSQL(CreateTableCommand(PACK_TABLE, new Pack()));
			db.execSQL(CreateTableCommand(GROUP_TABLE, new Group()));
			db.execSQL(CreateTableCommand(ASSET_TABLE, new Asset()));
			db.execSQL(CreateTableCommand("analytics_table",
					new RegAnalytics()));
		}

		/**
		 * If the stored database is older than DATABASE_VERSION, all old
		 * tables are dropped and created again.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Every stored row is lost here; onCreate then rebuilds the tables from the current
			// model fields.
			db.execSQL("DROP TABLE IF EXISTS " + ASSET_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + PACK_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + GROUP_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "
					+ "analytics_table");
			onCreate(db);
		}

	}

	/**
	 * Does nothing, because the constructor has already opened the database.
	 */
	public SwyftDBManager open() throws SQLException {
		return this;
	}

	/**
	 * Closes the helper and the database and clears the singleton. Further calls on this instance
	 * then act on a closed database, while getInstance builds a new manager.
	 */
	public void close() {
		DBHelper.close();
		db.close();
		_instance = null;
	}

	/**
	 * To get content values of object fields values
	 */
	private ContentValues getContentValues(Object obj)
			throws IllegalAccessException, IllegalArgumentException {
		// Each field with a non-null value is stored as its String.valueOf text under the field's
		// name; for example, boolean true becomes "true". Null fields are left out, so an insert
		// gives their columns the default, and an update leaves them unchanged.
		ContentValues initialValues = new ContentValues();

		Field[] fields = obj.getClass().getDeclaredFields();
		Object objectValue = null;
		for (Field f : fields) {
			objectValue = null;
			String name = f.getName();
			f.setAccessible(true);
			try {
				objectValue = f.get(obj);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			if (objectValue != null) {
				String value = String.valueOf(objectValue);
				initialValues.put(name, value);
			}
		}

		return initialValues;
	}

	/** Add Row in to Table. */
	public long addTable(String TableName, Object obj)
			throws IllegalAccessException, IllegalArgumentException {

		// With CONFLICT_REPLACE, a row that clashes on a unique or primary key is deleted and this
		// one is inserted; the result is the new row id, or -1 on error.
		long ret = db.insertWithOnConflict(TableName, null,
				getContentValues(obj),
				SQLiteDatabase.CONFLICT_REPLACE);
		return ret;
	}

	public long addNewAnalytics(RegAnalytics objResult)
			throws IllegalAccessException, IllegalArgumentException {
		return addRowsInTable("analytics_table", objResult,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Works like addTable, but the caller picks the SQLiteDatabase conflict constant.
	 */
	public long addRowsInTable(String TableName, Object obj, int ConflictMode)
			throws IllegalAccessException, IllegalArgumentException {

		long ret = db.insertWithOnConflict(TableName, null,
				getContentValues(obj), ConflictMode);
		return ret;
	}

	public int deleteAllAnalytics(String stickerid) {

		// Removes every row of the analytics table.
		return db.delete("analytics_table", null, null);

	}

	public Cursor getAllPacks() {
		// The sort column must be one of the table's columns, which come from Pack's field names.
		return getTableRows(PACK_TABLE, new Pack(), null, "created_date ASC",
				null);
	}

	public Cursor getPack(String packID) {

		// sqlEscapeString wraps the text in quotes and doubles any inner quote, so O'Ree becomes
		// 'O''Ree'. A null id becomes the text 'null', not SQL NULL.
		String whereClause = "id = " + DatabaseUtils.sqlEscapeString(String.valueOf(packID));
		return getTableRows(PACK_TABLE, new Pack(), whereClause, null, null);

	}

	public Cursor getActivePacks() {

		String whereClause = "active = 1";
		return getTableRows(PACK_TABLE, new Pack(), whereClause, null, null);

	}

	public Cursor getAllGroups() {
		return getTableRows(GROUP_TABLE, new Group(), null, null, null);
	}

	public Cursor getGroup(String groupID) {

		String whereClause = "groupId = " + DatabaseUtils.sqlEscapeString(String.valueOf(groupID));
		return getTableRows(GROUP_TABLE, new Group(), whereClause, null, null);

	}

	public Cursor getGroupByPackId(String packId) {
		String query = "packId = " + DatabaseUtils.sqlEscapeString(String.valueOf(packId));
		return getTableRows(GROUP_TABLE, new Group(), query, null, null);
	}

	public Cursor getAllAssets() {
		return getTableRows(ASSET_TABLE, new Asset(), null, null, null);
	}

	public Cursor getAssets(String packID) {
		String whereClause = "packId = " + DatabaseUtils.sqlEscapeString(String.valueOf(packID));
		return getTableRows(ASSET_TABLE, new Asset(), whereClause, null, null);
	}

	public Cursor getAssetsByGroupId(String groupID) {
		String whereClause = "groupId = " + DatabaseUtils.sqlEscapeString(String.valueOf(groupID));
		return getTableRows(ASSET_TABLE, new Asset(), whereClause,
				"display_order ASC", null);
	}

	public Cursor getGroupId(String packID) {
		Cursor cursor = null;
		// Returns the groupId of every asset in the pack, one row per asset, so an id can repeat;
		// the result is null if the query throws.
		String whereClause = "packId = " + DatabaseUtils.sqlEscapeString(String.valueOf(packID));
		try {
			cursor = db.query(ASSET_TABLE, new String[] { "groupId" },
					whereClause, null, null, null, null, null);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	public Cursor getAllAnalytics() {
		return getRegisterdAnalytics("analytics_table");
	}

	public Cursor getRegisterdAnalytics(String tablename) {

		return getTableRows(tablename, new RegAnalytics(), null, null, null);
	}

	/**
	 * Get all row of table specified in parameter. we can get row based on
	 * object class types passed in parameter.
	 * 
	 * @param tableName
	 *            Table name to get table rows.
	 * @param objClass
	 *            Object class
	 * @param where
	 *            where query
	 * @param orderby
	 *            order by query
	 * @param limit
	 *            upto
	 * @return Cursor Table.
	 */
	public Cursor getTableRows(String tableName, Object objClass, String where,
			String orderby, String limit) {

		// Every declared field name is requested as a column. If one of them has no column, the
		// query throws and null is returned, which DbUtil.getObjectListFromTable treats as no
		// rows.
		Cursor cursor = null;
		try {
			cursor = db.query(tableName, getColumnsArray(objClass), where,
					null, null, null, orderby, limit);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * To separate table columns object fields.
	 * 
	 * @param obj
	 *            object class
	 * @return Column Array eg Id,Name.
	 */
	public String[] getColumnsArray(Object obj) {

		ArrayList<String> columnsArray = new ArrayList<String>();

		Field[] fields = obj.getClass().getDeclaredFields();

		for (Field field : fields) {
			try {
				field.setAccessible(true);
				String name = field.getName();
				columnsArray.add(name);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		// The names follow getDeclaredFields order, which Java does not guarantee.
		return columnsArray.toArray(new String[0]);
	}

	public void clearAllTables() {
		// Only the rows are removed; the tables and their schemas remain.
		db.delete(PACK_TABLE, null, null);
		db.delete(GROUP_TABLE, null, null);
		db.delete(ASSET_TABLE, null, null);
		db.delete("analytics_table", null, null);

	}

	public boolean deleteTable(String TABLE) {

		// True only when delete reports at least one row removed.
		return (db.delete(TABLE, null, null) > 0);
	}

	public void deleteAnalyticsData() {
		deleteTable("analytics_table");
	}

	public int updateAsset(Asset selectedAsset) {
		// The row is matched by assetId, and columns for null fields keep their stored values.
		String where = "assetId ="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(selectedAsset.getAssetId()));
		// -1 marks a failure while reading the object's fields, which is different from 0 rows
		// matched.
		int count = -1;
		try {
			count = db.updateWithOnConflict(ASSET_TABLE,
					getContentValues(selectedAsset), where, null,
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return count;
	}

	public  int updatePack(Pack pack) {
		String where = "id = " + DatabaseUtils.sqlEscapeString(String.valueOf(pack.getId()));
		int count = -1;

		try {
			count = db.updateWithOnConflict(PACK_TABLE,
					getContentValues(pack), where, null,
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	
	public int updateGroup(Group group){
		
		// A group is matched on both groupId and packId, so the same groupId in another pack is
		// left alone.
		String whereClause = "groupId = " + DatabaseUtils.sqlEscapeString(String.valueOf(group.getGroupId())) + " and " + "packId"
				+ " = " + DatabaseUtils.sqlEscapeString(String.valueOf(group.getPackId()));
		int count  = -1;
		try {
			count = db.updateWithOnConflict(GROUP_TABLE, getContentValues(group),
					whereClause, null, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (IllegalAccessException e) {
			
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
		
			e.printStackTrace();
		}

		return count;
		
	}


}
