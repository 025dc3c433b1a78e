package com.alrivo.hospitality.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own database on the device. It starts with one admin (name admin, password admin),
 * who creates the waiters, tables and menu items.
 */
public class SQLHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "hospitality.db";
    private static final int DATABASE_VERSION = 1;

    public SQLHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table user (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, pass TEXT, user_type TEXT)");
        db.execSQL("create table tables (tables_id INTEGER PRIMARY KEY AUTOINCREMENT, tables_code TEXT, tables_name TEXT)");
        db.execSQL("create table stock (id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT, name TEXT, price REAL, img TEXT)");
        db.execSQL("create table trans (id INTEGER PRIMARY KEY AUTOINCREMENT, t_type TEXT, t_number TEXT, t_date TEXT, "
                + "t_status INTEGER, user_id INTEGER, tables_id INTEGER, note TEXT)");
        // stock_name holds the line's note
        db.execSQL("create table trans_item (id INTEGER PRIMARY KEY AUTOINCREMENT, t_id INTEGER, stock_id INTEGER, "
                + "stock_name TEXT, qty REAL, price REAL)");
        db.execSQL("insert into user (name, pass, user_type) values (?, ?, ?)", new Object[]{"admin", "admin", "admin"});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // version 1 is the only schema so far
    }
}
