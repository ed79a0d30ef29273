/*
 * One entry of a product selection rule, linking the rule's uid to an entity given by a type
 * string and a long key, with an int include type. Every method is a setter; nothing here reads
 * the values back.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkShoppingCardProductSelectionRuleItem implements Serializable {
    private long uid;
    private int userId;
    private long productSelectionRuleUid;
    private String entityType;
    private long entityKey;
    private int includeType;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setProductSelectionRuleUid(long productSelectionRuleUid) {
        this.productSelectionRuleUid = productSelectionRuleUid;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public void setEntityKey(long entityKey) {
        this.entityKey = entityKey;
    }

    public void setIncludeType(int includeType) {
        this.includeType = includeType;
    }
}
