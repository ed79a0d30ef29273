/*
 * Records one shopping card's use against a ticket: the card, its customer and category, the
 * amount, the validity window, the balances before and after, and the card rule with its product
 * selection. Normal balance and gift balance are tracked separately, each with how much is used
 * and what remains afterwards. Every field except the basis list has a setter, and the dates stay
 * strings.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ShoppingCardCost implements Serializable {
    private long uid;
    /**
     * The amount charged to the card for this use. Nothing here checks it against the balances.
     */
    private BigDecimal amount;
    private String name;
    /**
     * Start and expiry times are kept as text and are not parsed or compared here.
     */
    private String startUseDateTime;
    private String expireDateTime;
    /**
     * The balance, the used amount and the after-use amount are separate fields. None is derived
     * from the others here, so a caller who changes one must set the rest itself.
     */
    private BigDecimal balance;
    private long ticketUid;
    private long customerUid;
    private long categoryUid;
    /**
     * The gift balance is kept apart from the normal balance, with its own used and after-use
     * figures.
     */
    private BigDecimal useGiftBalance;
    private BigDecimal useBalance;
    private BigDecimal afterUsedBalance;
    private BigDecimal afterUsedGiftBalance;
    /**
     * Boxed Long, so null means no card rule is linked, unlike the primitive uids, which default
     * to 0.
     */
    private Long shoppingCardRuleUid;
    /**
     * Has a getter only, and the getter returns this same list rather than a copy.
     */
    private java.util.List<cn.leapad.valririo.sync.entity.SyncShoppingCardBasis> shoppingCardBasiss;
    /** The card rule's product selection (JSON), limiting what the card pays for. */
    private String productSelectionRule;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartUseDateTime() {
        return startUseDateTime;
    }

    public void setStartUseDateTime(String startUseDateTime) {
        this.startUseDateTime = startUseDateTime;
    }

    public String getExpireDateTime() {
        return expireDateTime;
    }

    public void setExpireDateTime(String expireDateTime) {
        this.expireDateTime = expireDateTime;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public BigDecimal getUseGiftBalance() {
        return useGiftBalance;
    }

    public void setUseGiftBalance(BigDecimal useGiftBalance) {
        this.useGiftBalance = useGiftBalance;
    }

    public BigDecimal getUseBalance() {
        return useBalance;
    }

    public void setUseBalance(BigDecimal useBalance) {
        this.useBalance = useBalance;
    }

    public BigDecimal getAfterUsedBalance() {
        return afterUsedBalance;
    }

    public void setAfterUsedBalance(BigDecimal afterUsedBalance) {
        this.afterUsedBalance = afterUsedBalance;
    }

    public BigDecimal getAfterUsedGiftBalance() {
        return afterUsedGiftBalance;
    }

    public void setAfterUsedGiftBalance(BigDecimal afterUsedGiftBalance) {
        this.afterUsedGiftBalance = afterUsedGiftBalance;
    }

    public Long getShoppingCardRuleUid() {
        return shoppingCardRuleUid;
    }

    public void setShoppingCardRuleUid(Long shoppingCardRuleUid) {
        this.shoppingCardRuleUid = shoppingCardRuleUid;
    }

    public java.util.List<cn.leapad.valririo.sync.entity.SyncShoppingCardBasis> getShoppingCardBasiss() {
        return shoppingCardBasiss;
    }

    public String getProductSelectionRule() {
        return productSelectionRule;
    }

    public void setProductSelectionRule(String productSelectionRule) {
        this.productSelectionRule = productSelectionRule;
    }
}
