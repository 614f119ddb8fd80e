/*
 * Stores card entries, each a text with its display string, in the card table of the shared QR
 * code database. Every method opens the database through its helper and closes it before
 * returning, so no connection is held between calls. insert looks up the text first and writes a
 * row only when none with that text exists. findAll returns rows newest first.
 */
package com.ixvovo.ucam.modules.qrcode;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvovo.ucam.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides access to a database of card items.
 * 
 */
public class QRCodeCardDao {

    private static final String TAG = "QRCodeCardDao";
    /**
     * Lets hasItems fetch a single row count instead of the rows themselves.
     */
    private static final String[] COUNT_COLUMN = { "COUNT(1)" };
    private QRCodeDBHelper mHelper;
    private Context context;
    public QRCodeCardDao(Context context) {
        this.context = context;
        mHelper = new QRCodeDBHelper(context);
    }
    public boolean hasItems() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // The finally block closes the cursor and the database on every path, including when
            // the query throws.
            db = mHelper.getReadableDatabase();
            cursor = db.query(QRCodeDBHelper.CARD_TABLE_NAME, COUNT_COLUMN, null, null, null, null, null);
            // A COUNT query without grouping yields exactly one row, so the first column of the
            // first row holds the total.
            cursor.moveToFirst();
            return cursor.getInt(0) > 0;
        } finally {
            close(cursor, db);
        }
    }
    
    public boolean find(String text) {
        boolean isExists = false;
        SQLiteDatabase database = mHelper.getReadableDatabase();
        if(database.isOpen()) {
            // The text is bound as a query parameter, and any matching row counts as found.
            Cursor cursor = database.rawQuery("select * from "+QRCodeDBHelper.CARD_TABLE_NAME+" where text=?", new String[]{text});
            if(cursor.moveToFirst()) {
                isExists = true;
            }
            cursor.close();
            database.close();
        }
        return isExists;
    }
    
    public void insert(String text, String display) {
        // Skips the insert when the text is already stored, so inserting the same text twice
        // leaves one row that keeps the first display value. find closes its database before the
        // writable one is opened here.
        boolean isExists = find(text);
        if(!isExists) {
            SQLiteDatabase database = mHelper.getWritableDatabase();
            if(database.isOpen()) {
                database.execSQL("insert into "+QRCodeDBHelper.CARD_TABLE_NAME+" (text,display) values (?,?);", new Object[]{text,display});
                database.close();
            }
        }
        
    }
    
    /**
     * Removes every row whose text matches.
     */
    public void delete(String text) {
        SQLiteDatabase database = mHelper.getWritableDatabase();
        if(database.isOpen()) {
            database.execSQL("delete from "+QRCodeDBHelper.CARD_TABLE_NAME +" where text =?", new Object[]{text});
            database.close();
        }
    }
    
    /**
     * Removes the row with this _id, which is the value findAll sets on each CardItem.
     */
    public void delete(int id) {
        SQLiteDatabase database = mHelper.getWritableDatabase();
        if(database.isOpen()) {
            database.execSQL("delete from "+QRCodeDBHelper.CARD_TABLE_NAME +" where _id =?", new Object[]{id});
            database.close();
        }
    }
    
    public void clearAll() {
        SQLiteDatabase database = mHelper.getWritableDatabase();
        if(database.isOpen()) {
            database.delete(QRCodeDBHelper.CARD_TABLE_NAME, null, null);
            database.close();
        }
    }
    
    public List<CardItem> findAll() {
        List<CardItem> items = new ArrayList<CardItem>();
        try {
            SQLiteDatabase database = mHelper.getReadableDatabase();
            if(database.isOpen()) {
                // Ordering by _id descending lists the most recently inserted cards first, since
                // AUTOINCREMENT ids only grow.
                Cursor cursor = database.rawQuery("select _id,text,display from "+QRCodeDBHelper.CARD_TABLE_NAME+" order by _id DESC", null);
                while(cursor.moveToNext()) {
                    CardItem card = new CardItem();
                    card.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    card.setContent(cursor.getString(cursor.getColumnIndex("text")));
                    card.setDisplay(cursor.getString(cursor.getColumnIndex("display")));
                    items.add(card);
                }
                cursor.close();
                database.close();
            }
            // Returns an empty list when the database is not open, but null when opening or
            // reading throws, so callers have to handle both.
            return items;
        } catch (Exception e) {
            LogUtils.error(TAG, "unable to open database file and return null");
            return null;
        }
    }
    
    /**
     * Checks for null so that hasItems can call it even when opening the database failed.
     */
    private static void close(Cursor cursor, SQLiteDatabase database) {
        if (cursor != null) {
            cursor.close();
        }
        if (database != null) {
            database.close();
        }
    }
}
