/*
 * Each method opens the database from QRCodeDBHelper, runs one insert, query or delete, and closes
 * it before returning, so no connection is held between calls. Rows are always read in ORDER. This
 * lets a position in buildHistoryItems' list name the same row that deleteHistoryItem removes, as
 * long as no row was added between the two calls.
 */
package com.ixvovo.ucam.modules.qrcode;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides access to the scan history (table history), newest first. The table keeps no format,
 * so each result is rebuilt as a QR code, the only format the scanner reads.
 */
public class QRCodeHistoryDao {

    /**
     * buildHistoryItems reads these by index: 1 is text, 2 is display, 3 is timestamp.
     */
    private static final String[] COLUMNS = { "_id", "text", "display", "timestamp" };
    /**
     * _id breaks ties between rows with the same timestamp, keeping list positions stable across
     * queries.
     */
    private static final String ORDER = "timestamp DESC, _id DESC";
    private QRCodeDBHelper mHelper;

    public QRCodeHistoryDao(Context context) {
        mHelper = new QRCodeDBHelper(context);
    }

    public void addHistoryItem(Result result, String display) {
        ContentValues values = new ContentValues();
        values.put("text", result.getText());
        values.put("display", display);
        // The stored timestamp is the result's own, and it sets the row's place in the
        // newest-first order.
        values.put("timestamp", result.getTimestamp());
        SQLiteDatabase db = mHelper.getWritableDatabase();
        try {
            db.insert(QRCodeDBHelper.TABLE_NAME, null, values);
        } finally {
            db.close();
        }
    }

    /**
     * A row without display text shows its text.
     */
    public List<HistoryItem> buildHistoryItems() {
        List<HistoryItem> items = new ArrayList<HistoryItem>();
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(QRCodeDBHelper.TABLE_NAME, COLUMNS, null, null, null, null, ORDER);
            while (cursor.moveToNext()) {
                String text = cursor.getString(1);
                String display = cursor.getString(2);
                // Raw bytes and result points are not stored, so the rebuilt result carries none.
                Result result = new Result(text, null, null, BarcodeFormat.QR_CODE, cursor.getLong(3));
                items.add(new HistoryItem(result, display != null ? display : text));
            }
        } finally {
            close(cursor, db);
        }
        return items;
    }

    public boolean hasHistoryItems() {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(QRCodeDBHelper.TABLE_NAME, new String[] { "COUNT(1)" }, null, null, null, null, null);
            // A COUNT query returns exactly one row, so the move succeeds; an empty table gives 0
            // and so false.
            cursor.moveToFirst();
            return cursor.getInt(0) > 0;
        } finally {
            close(cursor, db);
        }
    }

    /**
     * Deletes the row at this position of buildHistoryItems' order.
     */
    public void deleteHistoryItem(int number) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(QRCodeDBHelper.TABLE_NAME, new String[] { "_id" }, null, null, null, null, ORDER);
            // A negative position, or one past the last row, moves nowhere and deletes nothing;
            // position 0 deletes the newest row.
            if (cursor.moveToPosition(number)) {
                db.delete(QRCodeDBHelper.TABLE_NAME, "_id=?", new String[] { cursor.getString(0) });
            }
        } finally {
            close(cursor, db);
        }
    }

    public void clearHistory() {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        try {
            db.delete(QRCodeDBHelper.TABLE_NAME, null, null);
        } finally {
            db.close();
        }
    }

    private static void close(Cursor cursor, SQLiteDatabase database) {
        if (cursor != null) {
            cursor.close();
        }
        // This also closes the database, so callers pass only a database opened for their own
        // call.
        database.close();
    }
}
