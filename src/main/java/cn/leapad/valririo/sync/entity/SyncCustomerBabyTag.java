/*
 * Holds one tag record as a mutable bean: each of the nine fields is read and written through its
 * own getter and setter, with no validation, conversion or derived values. Every field is a
 * wrapper or String type, so a new instance returns null for all of them until a setter runs.
 */
package cn.leapad.valririo.sync.entity;

public class SyncCustomerBabyTag {
    private Long uid;
    private Integer userId;
    private Long groupUid;
    private String name;
    /**
     * Short, not Integer, so values must fit -32768 to 32767; assigning from an int needs an
     * explicit cast, and (short) 40000 yields -25536.
     */
    private Short orderIndex;
    private Integer createdUserId;
    private Integer enable;
    private String createDateTime;
    private String updateDateTime;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(Long groupUid) {
        this.groupUid = groupUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Short getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(Short orderIndex) {
        this.orderIndex = orderIndex;
    }

    public Integer getCreatedUserId() {
        return createdUserId;
    }

    public void setCreatedUserId(Integer createdUserId) {
        this.createdUserId = createdUserId;
    }

    public Integer getEnable() {
        return enable;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public String getUpdateDateTime() {
        return updateDateTime;
    }

    public void setUpdateDateTime(String updateDateTime) {
        this.updateDateTime = updateDateTime;
    }
}
