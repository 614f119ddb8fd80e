package com.ixvovo.mediaprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the system media provider (authority "media"), which the host lacks. It keeps
 * images, video, audio and the image and video thumbnails of the "external" and "internal"
 * volumes in SQLite tables: content://media/&lt;volume&gt;/&lt;images|video|audio&gt;/&lt;media|thumbnails&gt;[/id].
 * Queries take a selection, its arguments and a sort order; insert, update and delete (by id or
 * by selection) notify the Uri's observers. Like the real provider it fills bucket_id,
 * bucket_display_name, _display_name, title, mime_type and date_added from _data when they are
 * not given; a column it has not seen before is added to the table on insert. A row's Uri opens
 * (openFile, so ContentResolver.openInputStream/openOutputStream) the file its _data names.
 * Tests and the start class hand it to the host: Robolectric.setupContentProvider(
 * MediaProvider.class, "media").
 */
public class MediaProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final String[] VOLUMES = {"external", "internal"};
    private static final String[] KINDS = {"images_media", "video_media", "audio_media",
            "images_thumbnails", "video_thumbnails"};
    private static final String MEDIA_COLUMNS = "_data TEXT, _display_name TEXT, title TEXT,"
            + " _size INTEGER, mime_type TEXT, date_added INTEGER, date_modified INTEGER,"
            + " datetaken INTEGER, bucket_id TEXT, bucket_display_name TEXT, orientation INTEGER,"
            + " width INTEGER, height INTEGER, latitude DOUBLE, longitude DOUBLE,"
            + " mini_thumb_magic INTEGER, duration INTEGER, description TEXT";
    private static final String THUMB_COLUMNS = "_data TEXT, image_id INTEGER, video_id INTEGER,"
            + " kind INTEGER, width INTEGER, height INTEGER";

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // The null database name gives an in-memory SQLite database, so every row is lost when
        // this provider is created again. The system media provider instead keeps its rows on
        // disk.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String volume : VOLUMES) {
                    for (String kind : KINDS) {
                        db.execSQL("CREATE TABLE " + volume + "_" + kind
                                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                + (kind.endsWith("thumbnails") ? THUMB_COLUMNS : MEDIA_COLUMNS) + ")");
                    }
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table of a media Uri, or an exception for a Uri this provider doesn't serve. */
    private static String table(Uri uri) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() >= 3 && (seg.get(0).equals("external") || seg.get(0).equals("internal"))) {
            String kind = seg.get(1) + "_" + seg.get(2);
            for (String k : KINDS) {
                if (k.equals(kind)) {
                    return seg.get(0) + "_" + kind;
                }
            }
        }
        throw new IllegalArgumentException("Unknown media Uri " + uri);
    }

    /** The row id of a Uri that names one row, else -1. */
    private static long rowId(Uri uri) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() == 4) {
            try {
                return Long.parseLong(seg.get(3));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    private static String withId(Uri uri, String selection) {
        long id = rowId(uri);
        if (id < 0) {
            return selection;
        }
        String byId = "_id=" + id;
        return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table(uri));
        String where = withId(uri, selection);
        Cursor c = qb.query(mHelper.getReadableDatabase(), projection, where, selectionArgs,
                null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        String table = table(uri);
        if (rowId(uri) < 0) {
            return "vnd.android.cursor.dir/" + table;
        }
        Cursor c = query(uri, new String[] {"mime_type"}, null, null, null);
        try {
            return c.moveToFirst() && c.getString(0) != null ? c.getString(0)
                    : "vnd.android.cursor.item/" + table;
        } catch (RuntimeException e) {
            return "vnd.android.cursor.item/" + table;
        } finally {
            c.close();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        if (!table.endsWith("thumbnails")) {
            fillFromPath(v);
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        addMissingColumns(db, table, v);
        long id = db.insert(table, null, v);
        if (id < 0) {
            return null;
        }
        Uri row = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        addMissingColumns(db, table, values);
        int n = db.update(table, values, withId(uri, selection), selectionArgs);
        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = mHelper.getWritableDatabase().delete(table(uri), withId(uri, selection),
                selectionArgs);
        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    /** Opens the file named by the row's _data, as the real provider does for a row's Uri. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return openFileHelper(uri, mode);
    }

    private static void fillFromPath(ContentValues v) {
        String path = v.getAsString("_data");
        if (path == null) {
            return;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (!v.containsKey("bucket_id") && parent != null) {
            v.put("bucket_id", String.valueOf(parent.toString().toLowerCase(Locale.ROOT).hashCode()));
        }
        if (!v.containsKey("bucket_display_name") && parent != null) {
            v.put("bucket_display_name", parent.getName());
        }
        String name = file.getName();
        if (!v.containsKey("_display_name")) {
            v.put("_display_name", name);
        }
        int dot = name.lastIndexOf('.');
        if (!v.containsKey("title")) {
            v.put("title", dot > 0 ? name.substring(0, dot) : name);
        }
        if (!v.containsKey("mime_type") && dot > 0) {
            String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (mime == null) {
                mime = ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                        : ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif"
                        : ext.equals("mp4") ? "video/mp4" : ext.equals("3gp") ? "video/3gpp" : null;
            }
            if (mime != null) {
                v.put("mime_type", mime);
            }
        }
        if (!v.containsKey("date_added")) {
            v.put("date_added", System.currentTimeMillis() / 1000);
        }
        if (!v.containsKey("_size") && file.exists()) {
            v.put("_size", file.length());
        }
    }

    private static void addMissingColumns(SQLiteDatabase db, String table, ContentValues v) {
        if (v == null || v.size() == 0) {
            return;
        }
        Set<String> have = new HashSet<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (c.moveToNext()) {
                have.add(c.getString(c.getColumnIndex("name")));
            }
        } finally {
            c.close();
        }
        for (String key : v.keySet()) {
            if (!have.contains(key) && key.matches("[A-Za-z_][A-Za-z0-9_]*")) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + key);
            }
        }
    }
}
