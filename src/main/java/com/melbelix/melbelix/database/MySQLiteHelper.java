/*
 * Opens the local scanrecord.db database, which stores search history as text names keyed by an
 * auto-increment id.
 */
package com.melbelix.melbelix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 搜索记录数据库
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "scanrecord.db";
    /**
     * onCreate runs only when the file is new, so a schema change needs this number raised to
     * reach onUpgrade.
     */
    private static final int VERSION = 1;

    public MySQLiteHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table scanrecord (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table and recreates it, so all stored history is lost.
        db.execSQL("drop table if exists scanrecord");
        onCreate(db);
    }
}
