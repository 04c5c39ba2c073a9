// Stand-in for the media SDK's statistics database manager: one per process, holding the open
// statistics database.
package com.ksy.statlibrary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {
    private static DBManager sInstance;
    private SQLiteDatabase mDatabase;

    private DBManager(Context context) {
        mDatabase = context.openOrCreateDatabase("stats.db", Context.MODE_PRIVATE, null);
    }

    public static synchronized DBManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DBManager(context.getApplicationContext());
        }
        return sInstance;
    }
}
