/*
 * Holds one service project type as six nullable properties with plain accessors and no
 * validation.
 */
package cn.leapad.valririo.sync.entity;

public class SyncServiceProjectType {
    private Integer id;
    private Integer userId;
    private Long uid;
    /**
     * enable is an Integer rather than a boolean, so any int or null is accepted and no value is
     * given a meaning here.
     */
    private Integer enable;
    private String typeName;
    /**
     * order is Integer and starts null, so any sorting by it has to decide where unset entries go
     * before unboxing.
     */
    private Integer order;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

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

    public Integer getEnable() {
        return enable;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }
}
