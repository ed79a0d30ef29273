/*
 * Holds one tag record with its group uid, name and ordering as a mutable bean; all five fields
 * are wrapper or String types, null until set.
 */
package cn.leapad.valririo.sync.entity;

public class SyncCustomerTag {
    private Integer userId;
    private Long uid;
    private String name;
    /**
     * Integer here, though SyncCustomerBabyTag and SyncCustomerTagGroup hold orderIndex as Short;
     * copying into them needs an explicit narrowing cast.
     */
    private Integer orderIndex;
    private Long groupUid;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(Integer orderIndex) {
        this.orderIndex = orderIndex;
    }

    public Long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(Long groupUid) {
        this.groupUid = groupUid;
    }
}
