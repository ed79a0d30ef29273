/*
 * Carries a print job's progress as a mutable bean: a sender fills the fields through the setters,
 * and receivers read them back. Identity rests only on uid and clazz, so a list or set keeps one
 * entry per job even as type, status, qty, error text and extras change from one event to the
 * next.
 */
package cn.valririo.www.otto;

import java.util.List;

/**
 * State of a print job (status 0 waiting ... 3 done, 4 failed). Events of the same job (uid and
 * job class) are equal, so a newer event replaces the older one in a list.
 */
public class PrintEvent {

    private int type;
    private long uid;
    private Class<?> clazz;
    private int status;
    private int qty;
    private String printErrorMsg;
    private String extra;
    private List<String> extraList;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public void setClazz(Class<?> clazz) {
        this.clazz = clazz;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public String getPrintErrorMsg() {
        return printErrorMsg;
    }

    public void setPrintErrorMsg(String printErrorMsg) {
        this.printErrorMsg = printErrorMsg;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public List<String> getExtraList() {
        return extraList;
    }

    public void setExtraList(List<String> extraList) {
        this.extraList = extraList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PrintEvent)) {
            return false;
        }
        PrintEvent other = (PrintEvent) o;
        // Class objects are compared by reference, which matches equals because each loaded class
        // has one Class instance; two events that share a uid and both have a null clazz are
        // equal.
        return uid == other.uid && clazz == other.clazz;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal events hash alike; a null clazz adds
        // 0, so uid 5 with no class hashes to 5 * 31 = 155.
        return Long.hashCode(uid) * 31 + (clazz == null ? 0 : clazz.hashCode());
    }
}
