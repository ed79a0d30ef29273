/*
 * Holds one tag group's name, ordering, type and required marker as a mutable bean of six fields,
 * each null until set; nothing here enforces uniqueness or ordering.
 */
package cn.leapad.valririo.sync.entity;

public class SyncCustomerTagGroup {
    private Integer userId;
    private Long uid;
    private String name;
    /**
     * orderIndex, groupType and isRequired are Short, limited to -32768..32767; isRequired is a
     * number, not a boolean, so callers compare it to a value rather than test it directly.
     */
    private Short orderIndex;
    private Short groupType;
    private Short isRequired;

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

    public Short getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(Short orderIndex) {
        this.orderIndex = orderIndex;
    }

    public Short getGroupType() {
        return groupType;
    }

    public void setGroupType(Short groupType) {
        this.groupType = groupType;
    }

    public Short getIsRequired() {
        return isRequired;
    }

    public void setIsRequired(Short isRequired) {
        this.isRequired = isRequired;
    }
}
