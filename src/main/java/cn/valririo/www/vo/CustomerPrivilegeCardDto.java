/*
 * Holds a member's privilege card as received, with its items, usage count, validity times, rule
 * uid, status and discount money, and converts it into the checkout module's CustomerPrivilegeCard
 * for the discount calculation.
 */
package cn.valririo.www.vo;

import cn.leapad.valririo.checkout.vo.CustomerPrivilegeCardItem;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class CustomerPrivilegeCardDto implements Serializable {
    private List<CustomerPrivilegeCardItem> items;
    private long uid;
    private int alreadyUseTicketNum;
    /**
     * The validity times are kept as strings; only the end time is parsed, in the conversion.
     */
    private String avaliableStartTime;
    private String avaliableEndTime;
    private long cardRuleUid;
    private int status;
    private BigDecimal discountMoney;

    public List<CustomerPrivilegeCardItem> getItems() {
        return items;
    }

    public long getUid() {
        return uid;
    }

    public int getAlreadyUseTicketNum() {
        return alreadyUseTicketNum;
    }

    public String getAvaliableStartTime() {
        return avaliableStartTime;
    }

    public String getAvaliableEndTime() {
        return avaliableEndTime;
    }

    public long getCardRuleUid() {
        return cardRuleUid;
    }

    public int getStatus() {
        return status;
    }

    public BigDecimal getDiscountMoney() {
        return discountMoney;
    }

    /** The card as the discount calculation takes it. */
    public cn.leapad.valririo.checkout.vo.CustomerPrivilegeCard toCustomerPrivilegeCard() {
        cn.leapad.valririo.checkout.vo.CustomerPrivilegeCard card = new cn.leapad.valririo.checkout.vo.CustomerPrivilegeCard();
        card.setUid(uid);
        card.setCardRuleUid(cardRuleUid);
        card.setStatus(status);
        // A null end time stays null instead of being passed to DateUtil.parseDateTime;
        // avaliableStartTime is not carried over to the card.
        card.setAvaliableEndTime(avaliableEndTime == null ? null : cn.valririo.www.util.DateUtil.parseDateTime(avaliableEndTime));
        card.setAlreadyUseTicketNum(alreadyUseTicketNum);
        // A null item list is replaced by a new empty ArrayList, so setItems never receives null.
        card.setItems(items == null ? new java.util.ArrayList<>() : items);
        card.setDiscountMoney(discountMoney);
        return card;
    }
}
