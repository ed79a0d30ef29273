/*
 * Holds a category uid together with the uid and userId of a shopping card rule, plus its own uid,
 * as four nullable properties set through plain setters. The rule key types match the uid (Long)
 * and userId (Integer) fields of SyncShoppingCardRule, so values can be copied between them
 * without conversion.
 */
package cn.leapad.valririo.sync.entity;

public class SyncShoppingCardBasis {
    private Long uid;
    private Integer shoppingCardRuleUserId;
    private Long shoppingCardRuleUid;
    private Long categoryUid;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Integer getShoppingCardRuleUserId() {
        return shoppingCardRuleUserId;
    }

    public void setShoppingCardRuleUserId(Integer shoppingCardRuleUserId) {
        this.shoppingCardRuleUserId = shoppingCardRuleUserId;
    }

    public Long getShoppingCardRuleUid() {
        return shoppingCardRuleUid;
    }

    public void setShoppingCardRuleUid(Long shoppingCardRuleUid) {
        this.shoppingCardRuleUid = shoppingCardRuleUid;
    }

    public Long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(Long categoryUid) {
        this.categoryUid = categoryUid;
    }
}
