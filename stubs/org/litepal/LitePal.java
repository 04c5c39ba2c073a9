// Stand-in for LitePal, the ORM (not served by any registry): one SQLite database, a table per
// model class (see crud.ModelTable); only the members the app calls.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.LitePalSupport;
import org.litepal.crud.ModelTable;

import java.util.List;

public class LitePal {
    private static SQLiteOpenHelper sHelper;

    public static void initialize(Context context) {
        sHelper = new SQLiteOpenHelper(context.getApplicationContext(), "litepal.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are made on first use of each model class.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            throw new IllegalStateException("LitePal.initialize was not called");
        }
        return sHelper.getWritableDatabase();
    }

    /** Every saved row of modelClass, in the order they were saved. */
    public static <T extends LitePalSupport> List<T> findAll(Class<T> modelClass) {
        return ModelTable.query(modelClass);
    }
}
