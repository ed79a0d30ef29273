/*
 * Describes a named group with a type, pinyin text and order number as a mutable bean; the five
 * fields are independent and null until set.
 */
package cn.leapad.valririo.sync.entity;

public class SyncProductColorSizeGroup {
    private Long uid;
    private Integer type;
    private String groupName;
    private String pinyin;
    /**
     * No sorting happens here; a comparator over this field must handle null, which
     * Integer.compareTo rejects with NullPointerException.
     */
    private Integer orderNumber;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public Integer getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(Integer orderNumber) {
        this.orderNumber = orderNumber;
    }
}
