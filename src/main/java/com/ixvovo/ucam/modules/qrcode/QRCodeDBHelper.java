/*
 * Defines the schema of the local QR code database: a history table with a timestamp column and a
 * card table with auto-incrementing ids. Both tables are created together the first time the
 * database file is opened.
 */
package com.ixvovo.ucam.modules.qrcode;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Simple database helper class for storing scan history and cards.
 * 
 */
public class QRCodeDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "qrcodehistory.db";
    private static final int DB_VERSION = 1;
    /**
     * Package-private so the DAOs in this package can refer to the tables by name.
     */
    static final String TABLE_NAME = "history";
    static final String CARD_TABLE_NAME = "card";
    private static final String TABLE_SQL =
            "CREATE TABLE " + TABLE_NAME + " (" +
            "_id INTEGER PRIMARY KEY," +
            "text TEXT," +
            "display TEXT," +
            "timestamp INTEGER" +
            ");";
    /**
     * AUTOINCREMENT keeps card ids from being reused after deletes, unlike the plain integer key
     * of the history table.
     */
    private static final String CARD_TABLE_SQL = "CREATE TABLE " + CARD_TABLE_NAME + " ("+
            "_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
            "text TEXT,"+
            "display TEXT);";

    public QRCodeDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(TABLE_SQL);
        sqLiteDatabase.execSQL(CARD_TABLE_SQL);
    }

    /**
     * Nothing is migrated here, so raising DB_VERSION would leave the existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // do nothing
    }

}
