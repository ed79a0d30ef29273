package cn.valririo.www.util;

import android.database.Cursor;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class CursorFilter {

    /** A view of the rows whose _id is not in ids; the source stays open. */
    public static Cursor exclude(Cursor source, Collection<Long> ids) {
        Set<Long> keep = new LinkedHashSet<>();
        int idColumn = source.getColumnIndex("_id");
        if (idColumn >= 0 && source.moveToFirst()) {
            do {
                long id = source.getLong(idColumn);
                if (!ids.contains(id)) {
                    keep.add(id);
                }
            } while (source.moveToNext());
        }
        return CursorUtil.filter(source, keep);
    }
}
