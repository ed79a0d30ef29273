/*
 * Reads named columns of a cursor's current row and builds filtered views over a cursor. The
 * getters share column(), so a missing column or SQL NULL gives null or zero. filter walks the
 * source once and records the source positions whose _id is in ids. It then returns a wrapper that
 * translates its own 0-based positions to those recorded ones. The wrapper's close does nothing,
 * so the caller must close the source once the view is no longer used.
 */
package cn.valririo.www.util;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Reads columns of the current row by name; a missing column or SQL NULL gives null/0. */
public class CursorUtil {

    /**
     * Folds the missing-column and NULL-value cases into -1, so each getter needs only one check.
     */
    private static int column(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        return index >= 0 && !cursor.isNull(index) ? index : -1;
    }

    public static String getString(Cursor cursor, String name) {
        int i = column(cursor, name);
        return i < 0 ? null : cursor.getString(i);
    }

    public static Integer getInteger(Cursor cursor, String name) {
        int i = column(cursor, name);
        return i < 0 ? null : cursor.getInt(i);
    }

    public static int getInt(Cursor cursor, String name) {
        int i = column(cursor, name);
        return i < 0 ? 0 : cursor.getInt(i);
    }

    public static long getLong(Cursor cursor, String name) {
        int i = column(cursor, name);
        return i < 0 ? 0L : cursor.getLong(i);
    }

    /** A decimal stored as text or number. */
    public static BigDecimal getBigDecimal(Cursor cursor, String name) {
        String text = getString(cursor, name);
        // Blank or whitespace-only text is treated like NULL; any other text is handed to
        // NumberUtil2.toBigDecimal.
        return text == null || text.trim().isEmpty() ? null : NumberUtil2.toBigDecimal(text);
    }

    /** A view of the rows whose _id is in ids, in their order; the source stays open. */
    public static Cursor filter(Cursor source, Collection<Long> ids) {
        // Positions are recorded in source order, so the view keeps the source's row order, not
        // the iteration order of ids. The scan leaves the source moved to its end; each move of
        // the wrapper repositions it.
        final List<Integer> rows = new ArrayList<>();
        int idColumn = source.getColumnIndex("_id");
        // With no _id column or an empty source, nothing is recorded and the view has zero rows.
        if (idColumn >= 0 && source.moveToFirst()) {
            do {
                if (ids.contains(source.getLong(idColumn))) {
                    rows.add(source.getPosition());
                }
            } while (source.moveToNext());
        }
        return new CursorWrapper(source) {
            private int position = -1;

            @Override
            public int getCount() {
                return rows.size();
            }

            @Override
            public int getPosition() {
                return position;
            }

            @Override
            public boolean moveToPosition(int p) {
                // Out-of-range moves clamp position to -1 or to the count, matching the
                // before-first and after-last states. A later moveToNext or moveToPrevious
                // therefore steps back into range. Example: with three kept rows at position 2,
                // moveToNext sets position 3 and returns false.
                if (p < 0) {
                    position = -1;
                    return false;
                }
                if (p >= rows.size()) {
                    position = rows.size();
                    return false;
                }
                position = p;
                // Example: if the kept source rows are 4 and 9, moveToPosition(1) moves the source
                // to row 9 and returns its result.
                return super.moveToPosition(rows.get(p));
            }

            @Override
            public boolean move(int offset) {
                return moveToPosition(position + offset);
            }

            @Override
            public boolean moveToFirst() {
                return moveToPosition(0);
            }

            @Override
            public boolean moveToLast() {
                return moveToPosition(rows.size() - 1);
            }

            @Override
            public boolean moveToNext() {
                return moveToPosition(position + 1);
            }

            @Override
            public boolean moveToPrevious() {
                return moveToPosition(position - 1);
            }

            @Override
            public boolean isFirst() {
                return position == 0 && !rows.isEmpty();
            }

            @Override
            public boolean isLast() {
                return position == rows.size() - 1 && !rows.isEmpty();
            }

            @Override
            public boolean isBeforeFirst() {
                return rows.isEmpty() || position < 0;
            }

            @Override
            public boolean isAfterLast() {
                return rows.isEmpty() || position >= rows.size();
            }

            @Override
            public void close() {
                // the source belongs to the caller
            }
        };
    }
}
