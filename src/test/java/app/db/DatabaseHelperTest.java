/*
 * Checks DatabaseHelper's setup and helpers on the WCDB database it opens. init creates the app's
 * tables, addColumn can be repeated, and constraint failures come out as WCDB exception types.
 * init runs before every test.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.SQLException;
import com.tencent.wcdb.database.SQLiteConstraintException;
import com.tencent.wcdb.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Before
    public void setUp() {
        DatabaseHelper.init();
    }

    @Test
    public void initCreatesTheTables() {
        assertTrue(DatabaseHelper.tableExists("subsidyrule"));
        assertTrue(DatabaseHelper.tableExists("userLocation"));
        assertTrue(DatabaseHelper.tableExists("kitchenOrder"));
    }

    @Test
    public void columnsAreAddedOnce() {
        DatabaseHelper.addColumn("userLocation", "note", "TEXT", "NULL");
        // The second call with the same column must not fail.
        DatabaseHelper.addColumn("userLocation", "note", "TEXT", "NULL");
        assertTrue(DatabaseHelper.hasColumn("userLocation", "note"));
    }

    @Test
    public void constraintFailuresArriveAsWcdbExceptions() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // uid is UNIQUE, so every insert of 7 after the first one conflicts.
        db.execSQL("CREATE TABLE t (uid INTEGER UNIQUE)");
        ContentValues values = new ContentValues();
        values.put("uid", 7);
        db.insertOrThrow("t", null, values);
        try {
            // insertOrThrow reports the duplicate as SQLiteConstraintException.
            db.insertOrThrow("t", null, values);
            fail();
        } catch (SQLiteConstraintException expected) {
        }
        try {
            // insertWithOnConflict with CONFLICT_NONE throws the broader SQLException.
            db.insertWithOnConflict("t", null, values, SQLiteDatabase.CONFLICT_NONE);
            fail();
        } catch (SQLException expected) {
        }
        // Plain insert returns -1 on the duplicate instead of throwing.
        assertEquals(-1L, db.insert("t", null, values));
        // joinIds turns the ids into the list inside IN; of 7 and 8 only 7 is stored, so one row
        // comes back.
        Cursor cursor = db.rawQuery("SELECT uid FROM t WHERE uid IN (" + DatabaseHelper.joinIds(Arrays.asList(7L, 8L)) + ")", null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }
}
