/*
 * Keeps, in a local SQLite database, the set of model ids that were downloaded and unpacked, with
 * a lookup and an insert.
 */
package com.norrarel.viewer3d.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keys of the models that were downloaded and unpacked.
 */
public class Viewer3dDB extends SQLiteOpenHelper {

    private static final String DB_NAME = "Viewer3dDB.db";
    private static final int DB_VER = 1;

    public Viewer3dDB(Context context) {
        super(context, DB_NAME, null, DB_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ModelId is the primary key, so each id is stored at most once.
        db.execSQL("CREATE TABLE Downloads (ModelId TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isDownloaded(String modelId) {
        // The id is bound as a parameter rather than joined into the SQL; the cursor is closed
        // when the result is known.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT ModelId FROM Downloads WHERE ModelId = ?", new String[]{modelId})) {
            return cursor.getCount() > 0;
        }
    }

    public void addToDownloads(String modelId) {
        ContentValues values = new ContentValues();
        values.put("ModelId", modelId);
        // CONFLICT_IGNORE makes adding an id already stored a no-op instead of a constraint error.
        getWritableDatabase().insertWithOnConflict("Downloads", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }
}
