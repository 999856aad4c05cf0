/*
 * Keeps the downloads table in SQLite. The open helper creates it at version 1, findById reads one
 * row into a DBModel, and updateState and setFilePath change one row by _id through the private
 * update, which reports whether any row matched. States are plain strings: isCompleted and
 * isInProgress compare against the same literals that setFilePath and callers write, so a changed
 * spelling breaks both sides.
 */
package app.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The downloads database: table "entry", one row per download, state PENDING, FINISHED or FAILED.
 */
public class DataSourceProvider extends SQLiteOpenHelper {

    public DataSourceProvider(Context context) {
        // Version 1 with an empty onUpgrade: SQLiteOpenHelper runs onCreate only for a new file,
        // so a schema change needs a higher version and upgrade code, or existing installs keep
        // the old table.
        super(context, "downloads.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE entry (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
                + " hostUrl TEXT, filePath TEXT, params TEXT, state TEXT, duration INTEGER, videoData TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** True when the row exists. */
    public boolean updateState(int id, String state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        return update(id, values);
    }

    /** A path finishes the row; null marks it FAILED. */
    public void setFilePath(int id, String path) {
        ContentValues values = new ContentValues();
        values.put("filePath", path);
        // Any non-null path, even an empty one, marks the row FINISHED.
        values.put("state", path != null ? "FINISHED" : "FAILED");
        // The result is ignored, so a missing id changes nothing and reports nothing.
        update(id, values);
    }

    public DBModel findById(int id) {
        try (Cursor cursor = getReadableDatabase().query("entry", null, "_id=?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            // _id is the primary key, so at most one row matches; no row gives null.
            return cursor.moveToFirst() ? new DBModel(cursor) : null;
        }
    }

    private boolean update(int id, ContentValues values) {
        // update returns the number of changed rows; more than zero means the id existed.
        return getWritableDatabase().update("entry", values, "_id=?", new String[]{String.valueOf(id)}) > 0;
    }

    /** One row of "entry". */
    public static class DBModel {
        public String title;
        public String url;
        /** The page address (column hostUrl). */
        public String key;
        /** Column filePath. */
        public String path;
        /** "start--end" of a cut, or empty (column params). */
        public String parts;
        /** Column state. */
        public String status;
        public long duration;
        /** Column videoData. */
        public String sourceUrl;

        public DBModel(Cursor cursor) {
            // getColumnIndexOrThrow throws when a column is absent, so the cursor must carry every
            // column, as findById's null projection does.
            title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
            key = cursor.getString(cursor.getColumnIndexOrThrow("hostUrl"));
            path = cursor.getString(cursor.getColumnIndexOrThrow("filePath"));
            parts = cursor.getString(cursor.getColumnIndexOrThrow("params"));
            status = cursor.getString(cursor.getColumnIndexOrThrow("state"));
            duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
            sourceUrl = cursor.getString(cursor.getColumnIndexOrThrow("videoData"));
        }

        public boolean isCompleted() {
            return "FINISHED".equals(status);
        }

        public boolean isInProgress() {
            return "PENDING".equals(status);
        }
    }
}
