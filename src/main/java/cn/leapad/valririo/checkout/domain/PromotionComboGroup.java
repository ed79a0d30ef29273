/*
 * Adds a uid and a combo name to the rule and pass product it inherits from
 * PromotionRuleConfiguration.
 */
package cn.leapad.valririo.checkout.domain;

public class PromotionComboGroup extends PromotionRuleConfiguration {
    private long uid;
    private String comboName;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getComboName() {
        return comboName;
    }

    public void setComboName(String comboName) {
        this.comboName = comboName;
    }
}
