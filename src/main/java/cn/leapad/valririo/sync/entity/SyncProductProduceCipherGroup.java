/*
 * Holds a cipher string with a sort number and group uid under its own uid; all four fields are
 * independent and null until set.
 */
package cn.leapad.valririo.sync.entity;

public class SyncProductProduceCipherGroup {
    private Long uid;
    private String cipher;
    /**
     * Stored only; ordering by sortNo must handle null, which Integer.compareTo rejects.
     */
    private Integer sortNo;
    private Long groupUid;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getCipher() {
        return cipher;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    public Integer getSortNo() {
        return sortNo;
    }

    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }

    public Long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(Long groupUid) {
        this.groupUid = groupUid;
    }
}
