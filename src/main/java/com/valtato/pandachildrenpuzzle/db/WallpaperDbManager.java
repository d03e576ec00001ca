/*
 * Keeps the solved levels in a SQLite table whose only column is the level position as _id, so the
 * row count is the number of levels solved. initWallpaperDbManager must run before the static
 * methods, which all go through the one helper it creates.
 */
package com.valtato.pandachildrenpuzzle.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The solved levels, one row each. */
public class WallpaperDbManager extends SQLiteOpenHelper {
	private static final String TABLE = "solved";
	private static WallpaperDbManager dbManager;

	private WallpaperDbManager(Context context) {
		super(context, "wallpaper.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static void initWallpaperDbManager(Context context) {
		dbManager = new WallpaperDbManager(context.getApplicationContext());
	}

	public static void saveItem(Integer id) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		// A level already saved hits the primary key and is ignored, so saving it again leaves the
		// count unchanged.
		dbManager.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/** The solved level's id, or null while it is not solved. */
	public static Integer getItemById(Integer id) {
		Cursor cursor = dbManager.getReadableDatabase().query(TABLE, null, "_id = ?",
				new String[] { String.valueOf(id) }, null, null, null);
		try {
			return cursor.moveToFirst() ? id : null;
		} finally {
			cursor.close();
		}
	}

	public static int getCount() {
		// ImageLevelAdapter.update takes this as its solved count.
		return (int) DatabaseUtils.queryNumEntries(dbManager.getReadableDatabase(), TABLE);
	}
}
