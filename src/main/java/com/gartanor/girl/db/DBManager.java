/*
 * Creates the photos table the first time the named SQLite database is opened. On a version change
 * it drops the table and creates it again, so stored rows are lost on upgrade. closeDB closes a
 * handle only when one is given.
 */
package com.gartanor.girl.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the SQLite database of the given name, which holds the photos table used by
 * PhotoHandler.
 */
public class DBManager extends SQLiteOpenHelper {
	private static final int VERSION = 1;

	public DBManager(Context context, String name) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// With AUTOINCREMENT, SQLite does not reuse the _id of a deleted row.
		db.execSQL("CREATE TABLE IF NOT EXISTS photos ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "photoName TEXT, "
				+ "photoSay TEXT, "
				+ "photoImage BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS photos");
		onCreate(db);
	}

	public static void closeDB(SQLiteDatabase db) {
		if (db != null) {
			db.close();
		}
	}
}
