// Stand-in for LitePal's model base class (not served by any registry): save() inserts a new row
// or updates the model's own row; delete() removes it. See ModelTable for the table layout.
package org.litepal.crud;

import android.database.sqlite.SQLiteDatabase;

public class LitePalSupport {
    /** The row id; 0 until the model is saved. */
    long baseObjId;

    /**
     * Inserts the model, or updates its row when it was saved before; false when the database
     * refuses.
     */
    public boolean save() {
        try {
            SQLiteDatabase db = ModelTable.database(getClass());
            String table = ModelTable.name(getClass());
            if (baseObjId > 0) {
                return db.update(table, ModelTable.values(this), "id = ?",
                        new String[]{String.valueOf(baseObjId)}) > 0;
            }
            long id = db.insert(table, null, ModelTable.values(this));
            if (id == -1) {
                return false;
            }
            baseObjId = id;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes the model's row; the number of rows removed (0 when it was never saved).
     */
    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int rows = ModelTable.database(getClass()).delete(ModelTable.name(getClass()), "id = ?",
                new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }
}
