/*
 * Mutable holder for one privilege card a customer owns: its own uid, the card rule it follows,
 * its status, end of availability, ticket use and its per-item entries. The calculation can also
 * record on it, through discountMoney, what the card took off. Every field except used is an
 * object and stays null until set.
 */
package cn.leapad.valririo.checkout.vo;

import java.util.Date;
import java.util.List;

public class CustomerPrivilegeCard {
    /**
     * uid names this card itself, while cardRuleUid names the rule the card was issued under, so
     * several cards can share one cardRuleUid.
     */
    private Long uid;
    private Long cardRuleUid;
    /**
     * Status is a bare Integer with no enum, so its meaning is fixed only by the code that reads
     * it; null until set.
     */
    private Integer status;
    private Date avaliableEndTime;
    /**
     * A card-level ticket counter, separate from the alreadyUseTicketNum each
     * CustomerPrivilegeCardItem keeps; nothing here keeps the two in step.
     */
    private Integer alreadyUseTicketNum;
    /**
     * A primitive, so a fresh card reads as unused (false) until setUsed is called.
     */
    private boolean used;
    /**
     * The list is kept by reference and starts null, so callers must set it before looping over
     * it.
     */
    private List<CustomerPrivilegeCardItem> items;
    /** What the card took off the order in the last calculation. */
    private java.math.BigDecimal discountMoney;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getCardRuleUid() {
        return cardRuleUid;
    }

    public void setCardRuleUid(Long cardRuleUid) {
        this.cardRuleUid = cardRuleUid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getAvaliableEndTime() {
        return avaliableEndTime;
    }

    public void setAvaliableEndTime(Date avaliableEndTime) {
        this.avaliableEndTime = avaliableEndTime;
    }

    public Integer getAlreadyUseTicketNum() {
        return alreadyUseTicketNum;
    }

    public void setAlreadyUseTicketNum(Integer alreadyUseTicketNum) {
        this.alreadyUseTicketNum = alreadyUseTicketNum;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public List<CustomerPrivilegeCardItem> getItems() {
        return items;
    }

    public void setItems(List<CustomerPrivilegeCardItem> items) {
        this.items = items;
    }

    public java.math.BigDecimal getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(java.math.BigDecimal discountMoney) {
        this.discountMoney = discountMoney;
    }
}
