/*
 * Carries one shopping card through checkout: its uid and balance, two use amounts, the card rule
 * uid, a list of synced card basis rows and a product selection rule, each a plain settable field
 * with no checks or links between them.
 */
package cn.leapad.valririo.checkout.vo;

import cn.leapad.valririo.checkout.domain.PromotionProductSelectionRule;
import cn.leapad.valririo.sync.entity.SyncShoppingCardBasis;
import java.math.BigDecimal;
import java.util.List;

public class ShoppingCard {
    private Long uid;
    /**
     * balance, useAmount and realUseAmount are independent BigDecimals, and nothing here keeps a
     * use amount within the balance; compare them with compareTo, because equals also compares
     * scale.
     */
    private BigDecimal balance;
    private BigDecimal useAmount;
    private BigDecimal realUseAmount;
    private Long shoppingCardRuleUid;
    /**
     * The list is stored and returned as the same reference, so edits made through either side
     * show in this card.
     */
    private List<SyncShoppingCardBasis> shoppingCardBasiss;
    private PromotionProductSelectionRule selectionRule;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public BigDecimal getUseAmount() {
        return useAmount;
    }

    public void setUseAmount(BigDecimal useAmount) {
        this.useAmount = useAmount;
    }

    public BigDecimal getRealUseAmount() {
        return realUseAmount;
    }

    public void setRealUseAmount(BigDecimal realUseAmount) {
        this.realUseAmount = realUseAmount;
    }

    public Long getShoppingCardRuleUid() {
        return shoppingCardRuleUid;
    }

    public void setShoppingCardRuleUid(Long shoppingCardRuleUid) {
        this.shoppingCardRuleUid = shoppingCardRuleUid;
    }

    public List<SyncShoppingCardBasis> getShoppingCardBasiss() {
        return shoppingCardBasiss;
    }

    public void setShoppingCardBasiss(List<SyncShoppingCardBasis> shoppingCardBasiss) {
        this.shoppingCardBasiss = shoppingCardBasiss;
    }

    public PromotionProductSelectionRule getSelectionRule() {
        return selectionRule;
    }

    public void setSelectionRule(PromotionProductSelectionRule selectionRule) {
        this.selectionRule = selectionRule;
    }
}
