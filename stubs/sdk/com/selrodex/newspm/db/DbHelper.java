// Stand-in for the newspm log/crash SDK's database (no registry serves it): one table per record
// class, named after it, read back into that class's fields by column name.
package com.selrodex.newspm.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "newspm.db";
	private static final int DB_VERSION = 1;

	public DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS SPMConfig (id INTEGER PRIMARY KEY AUTOINCREMENT, sessiontemp INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS SPMConfig");
		onCreate(db);
	}

	/** Every row of the class's table, oldest first; empty when the table cannot be read. */
	public <T> List<T> findAll(Class<T> type) {
		List<T> rows = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().query(type.getSimpleName(), null, null, null, null, null, "id");
			while (cursor.moveToNext()) {
				T row = type.newInstance();
				for (Field field : type.getDeclaredFields()) {
					int column = cursor.getColumnIndex(field.getName());
					if (column < 0) {
						continue;
					}
					field.setAccessible(true);
					if (field.getType() == int.class) {
						field.setInt(row, cursor.getInt(column));
					} else if (field.getType() == long.class) {
						field.setLong(row, cursor.getLong(column));
					} else if (field.getType() == String.class) {
						field.set(row, cursor.getString(column));
					}
				}
				rows.add(row);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return rows;
	}
}
