package cn.valririo.www.hostclient.objects;

/** A lock the host holds on a table status (a terminal editing or paying it). */
public class TableStatusLock {
    private long uid;

    public long getUid() {
        return uid;
    }
}
