/*
 * Exposes a shopping card's uid, its rule uid, name, balance and a product selection rule string,
 * all read-only through getters; no setters exist here.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkShoppingCard implements Serializable {
    private long shoppingCardRuleUid;
    private long uid;
    private String name;
    private java.math.BigDecimal balance;
    private String productSelectionRule;

    public long getShoppingCardRuleUid() {
        return shoppingCardRuleUid;
    }

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public java.math.BigDecimal getBalance() {
        return balance;
    }

    public String getProductSelectionRule() {
        return productSelectionRule;
    }
}
