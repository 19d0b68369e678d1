// Stand-in for the ORM library's model base (LitePal 3.x org.litepal.crud.LitePalSupport): save() inserts the model
// as a row of its table (see org.litepal.LitePal) and writes the new key into its "id" field, or updates its row
// when it was saved before.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

public class LitePalSupport {
    private transient long baseObjId;

    public boolean save() {
        SQLiteDatabase db = LitePal.getDatabase();
        ContentValues values = LitePal.toValues(this);
        String table = LitePal.tableName(getClass());
        if (baseObjId > 0 && db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0) {
            return true;
        }
        long id = db.insert(table, null, values);
        if (id == -1) {
            return false;
        }
        assignBaseObjId(id);
        LitePal.setId(this, id);
        return true;
    }

    public void assignBaseObjId(long id) {
        baseObjId = id;
    }
}
