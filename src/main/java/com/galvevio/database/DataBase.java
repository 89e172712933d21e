package com.galvevio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own tables, kept in their own file apart from Search.db: tbl_reminder (index 0) and
 * tbl_saveRoute (index 1). Callers name the table with its index, give values in column order
 * after the key, and read columns back by position: the key is column 0.
 */
public class DataBase {

	private static final String DATABASE_NAME = "nycapp.db";
	private static final int DATABASE_VERSION = 1;

	private static final String[] TABLES = {"tbl_reminder", "tbl_saveRoute"};
	private static final String[] KEYS = {"alarmId", "sr_no"};
	private static final String[][] COLUMNS = {
			{"stop", "miles", "uri", "code", "shortName", "id"},
			{"routeName", "longName", "description", "uri", "shortName", "id"}};

	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	public DataBase(Context context) {
		helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (int index = 0; index < TABLES.length; index++) {
					String sql = "CREATE TABLE " + TABLES[index] + " (" + KEYS[index] + " INTEGER PRIMARY KEY AUTOINCREMENT";
					for (String column : COLUMNS[index]) {
						sql += ", " + column + " TEXT";
					}
					db.execSQL(sql + ")");
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public DataBase open() {
		db = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		helper.close();
	}

	/**
	 * Empties both tables.
	 */
	public void clean() {
		for (String table : TABLES) {
			db.delete(table, null, null);
		}
	}

	private ContentValues toValues(int index, String[] values) {
		ContentValues contentValues = new ContentValues();
		for (int i = 0; i < values.length; i++) {
			contentValues.put(COLUMNS[index][i], values[i]);
		}
		return contentValues;
	}

	/**
	 * Inserts one row and returns its key, or -1.
	 */
	public long createAlert(String table, int index, String[] values) {
		return db.insert(table, null, toValues(index, values));
	}

	/**
	 * Rewrites the first values.length columns of the row whose key is id.
	 */
	public boolean updateAlert(String table, int index, int id, String[] values) {
		return db.update(table, toValues(index, values), KEYS[index] + " = ?", new String[]{String.valueOf(id)}) > 0;
	}

	public boolean deleteAlert(String table, int index, String where) {
		return db.delete(table, where, null) > 0;
	}

	/**
	 * The rows that match where, with the cursor already on the first one.
	 */
	public Cursor fetchAlert(String table, int index, String where) {
		Cursor cursor = db.query(table, null, where, null, null, null, KEYS[index]);
		cursor.moveToFirst();
		return cursor;
	}

	public Cursor fetchAllAlerts(String table, int index) {
		return db.query(table, null, null, null, null, null, KEYS[index]);
	}
}
