package app.pendingorder2;

import java.util.List;

import app.db.RowTable;
import cn.valririo.www.hostclient.objects.TableStatusLock;

/** The host's locks on table statuses, as it syncs them (table tableStatusLock, one row a uid). */
public class TableStatusLockTable extends RowTable<TableStatusLock> {

    private static TableStatusLockTable instance;

    private TableStatusLockTable() {
        super("tableStatusLock", TableStatusLock.class, "uid BIGINT(19)", "data TEXT");
    }

    private static synchronized TableStatusLockTable table() {
        if (instance == null) {
            instance = new TableStatusLockTable();
            instance.createTable();
        }
        return instance;
    }

    /** A full sync replaces every row; otherwise the deleted uids go and the given locks are written. */
    public static synchronized boolean syncData(boolean isFullSync, List<TableStatusLock> locks, List<Long> deleteUids) {
        if (isFullSync) {
            table().delete(null, null);
        } else if (deleteUids != null) {
            deleteByUids(deleteUids);
        }
        return locks == null || insertOrUpdateAll(locks);
    }

    public static synchronized void deleteByUids(List<Long> uids) {
        for (Long uid : uids) {
            table().delete("uid=?", new String[]{String.valueOf(uid)});
        }
    }

    public static synchronized boolean insertOrUpdateAll(List<TableStatusLock> locks) {
        for (TableStatusLock lock : locks) {
            if (table().saveByKey(lock, "uid") < 0) {
                return false;
            }
        }
        return true;
    }
}
