/*
 * A named tag with a Long uid; a plain bean whose accessors store and return values as given.
 */
package cn.leapad.valririo.sync.entity;

public class SyncUserTicketTag {
    private String name;
    private Long uid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
