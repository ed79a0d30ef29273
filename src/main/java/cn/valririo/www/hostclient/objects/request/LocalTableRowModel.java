package cn.valririo.www.hostclient.objects.request;

/**
 * One table lock: the table status (uid and row version) it holds, the kind of lock (lockCode 1 order,
 * 2 pay), whether the host's unlock failed (sendHostUnlockError 1, retried later) and whether it may be
 * unlocked by the retries at all (enableUnlock 1).
 */
public class LocalTableRowModel {
    private long tableUid;
    private long tableStatusUid;
    private long tableStatusRowVersion;
    private int lockCode;
    private int sendHostUnlockError;
    private int enableUnlock = 1;

    public LocalTableRowModel(long tableUid, long tableStatusUid, long tableStatusRowVersion) {
        this.tableUid = tableUid;
        this.tableStatusUid = tableStatusUid;
        this.tableStatusRowVersion = tableStatusRowVersion;
    }

    public long getTableUid() {
        return tableUid;
    }

    public long getTableStatusUid() {
        return tableStatusUid;
    }

    public long getTableStatusRowVersion() {
        return tableStatusRowVersion;
    }

    public int getLockCode() {
        return lockCode;
    }

    public void setLockCode(int lockCode) {
        this.lockCode = lockCode;
    }

    public int getSendHostUnlockError() {
        return sendHostUnlockError;
    }

    public void setSendHostUnlockError(int sendHostUnlockError) {
        this.sendHostUnlockError = sendHostUnlockError;
    }

    public int getEnableUnlock() {
        return enableUnlock;
    }

    public void setEnableUnlock(int enableUnlock) {
        this.enableUnlock = enableUnlock;
    }
}
