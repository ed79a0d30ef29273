/*
 * Holds one item row of a rule: ruleUserId and ruleUid, which have the same types as userId and
 * uid in SyncClientPadOrdeRule, a referenced entity given by type, user id and key, a cover flag,
 * a path and an order index.
 */
package cn.leapad.valririo.sync.entity;

public class SyncClientPadOrdeRuleItem {
    private Integer ruleUserId;
    private Long ruleUid;
    private Integer entityType;
    private Integer entityUserId;
    /**
     * entityKey is a Long wrapper, so compare keys with equals, not ==.
     */
    private Long entityKey;
    private Integer isCover;
    private String path;
    /**
     * orderIndex is a nullable Integer, so sorting items by it needs a null-safe comparator,
     * because unboxing null throws.
     */
    private Integer orderIndex;

    public Integer getRuleUserId() {
        return ruleUserId;
    }

    public void setRuleUserId(Integer ruleUserId) {
        this.ruleUserId = ruleUserId;
    }

    public Long getRuleUid() {
        return ruleUid;
    }

    public void setRuleUid(Long ruleUid) {
        this.ruleUid = ruleUid;
    }

    public Integer getEntityType() {
        return entityType;
    }

    public void setEntityType(Integer entityType) {
        this.entityType = entityType;
    }

    public Integer getEntityUserId() {
        return entityUserId;
    }

    public void setEntityUserId(Integer entityUserId) {
        this.entityUserId = entityUserId;
    }

    public Long getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(Long entityKey) {
        this.entityKey = entityKey;
    }

    public Integer getIsCover() {
        return isCover;
    }

    public void setIsCover(Integer isCover) {
        this.isCover = isCover;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Integer getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(Integer orderIndex) {
        this.orderIndex = orderIndex;
    }
}
