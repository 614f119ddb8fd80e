/*
 * Each method opens a fresh helper, works under the shared static LOCK and closes the database
 * again, so no connection is held between calls. Records go in through add, come out in id order
 * through fetch, and are deleted by id through remove once sent; the ids that add writes back and
 * fetch reads tie each record to its row. The static helpers check connectivity and give a salt
 * and an MD5 hex digest.
 */
package com.zenlanor.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.MessageDigest;
import java.util.ArrayList;

// Events waiting for upload, kept in SQLite. All access goes through one lock, since the tasks
// and the upload timer run on their own threads.
class EventStore {

	private static final String DB_NAME = "cyagent_events.db";
	private static final String TABLE = "events";
	private static final String TOKEN_SALT = "cyagent";
	private static final Object LOCK = new Object();

	private final Context mContext;

	EventStore(Context context) {
		// Keeps the application context where there is one, so the store does not hold on to an
		// activity.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	void add(ArrayList<EventRecord> events) {
		synchronized (LOCK) {
			Helper helper = new Helper(mContext);
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				for (EventRecord e : events) {
					ContentValues v = new ContentValues();
					v.put("type", e.getEventType());
					v.put("label", e.getLabel());
					v.put("time", e.getEndTime());
					v.put("value", e.getValue());
					v.put("duration", e.getDuration());
					v.put("param", e.getParam());
					v.put("session", e.getSessionId());
					// The new row id is written back into the record. insert returns -1 on
					// failure, so such a record's id matches no row.
					e.id = db.insert(TABLE, null, v);
				}
			} finally {
				helper.close();
			}
		}
	}

	int count() {
		synchronized (LOCK) {
			Helper helper = new Helper(mContext);
			try {
				Cursor c = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
				try {
					// An empty cursor counts as zero.
					return c.moveToFirst() ? c.getInt(0) : 0;
				} finally {
					c.close();
				}
			} finally {
				helper.close();
			}
		}
	}

	// The oldest events first.
	ArrayList<EventRecord> fetch(int max) {
		ArrayList<EventRecord> events = new ArrayList<EventRecord>();
		synchronized (LOCK) {
			Helper helper = new Helper(mContext);
			try {
				// Ordered by the autoincrement id, which only grows, so rows come back in
				// insertion order; max bounds the batch, and in SQLite a negative LIMIT means no
				// limit.
				Cursor c = helper.getReadableDatabase().rawQuery(
						"SELECT _id, type, label, time, value, duration, param, session FROM "
								+ TABLE + " ORDER BY _id LIMIT ?",
						new String[] { String.valueOf(max) });
				try {
					while (c.moveToNext()) {
						EventRecord e = new EventRecord();
						e.id = c.getLong(0);
						e.setEventType(c.getString(1));
						e.setLabel(c.getString(2));
						e.setEndTime(c.getString(3));
						e.setValue(c.getString(4));
						e.setDuration(c.getString(5));
						e.setParam(c.getString(6));
						e.setSessionId(c.getString(7));
						events.add(e);
					}
				} finally {
					c.close();
				}
			} finally {
				helper.close();
			}
		}
		return events;
	}

	void remove(ArrayList<EventRecord> events) {
		synchronized (LOCK) {
			Helper helper = new Helper(mContext);
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				// All deletes run in one transaction, so a failure part way rolls back every
				// delete instead of leaving some done.
				db.beginTransaction();
				try {
					for (EventRecord e : events) {
						db.delete(TABLE, "_id = ?", new String[] { String.valueOf(e.id) });
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} finally {
				helper.close();
			}
		}
	}

	// Whether stored events can be sent now: a network is connected.
	static boolean isAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or no active network gives false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	static String getTokenSalt() {
		return TOKEN_SALT;
	}

	// MD5 of the text, as lower-case hex.
	static String digest(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// Masking to 0..255 stops negative bytes from sign-extending, so each byte gives
				// exactly two hex digits and the result is 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			AgentLog.e("digest failed: " + e);
			return "";
		}
	}

	private static class Helper extends SQLiteOpenHelper {

		Helper(Context context) {
			// Schema version 1. onUpgrade does nothing, so a higher version would keep the old
			// table unchanged.
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT,"
					+ " label TEXT, time TEXT, value TEXT, duration TEXT, param TEXT, session TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
