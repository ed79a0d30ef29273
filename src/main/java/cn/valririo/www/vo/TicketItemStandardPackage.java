/*
 * Serializable standard package line on a ticket: quantity, promotion rule uid, sell price and
 * price, name, uid and group batch uid.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class TicketItemStandardPackage implements Serializable {
    private BigDecimal qty;
    /**
     * promotionRuleUid has a getter but no setter, so it stays 0 on objects filled through the
     * setters alone.
     */
    private long promotionRuleUid;
    private BigDecimal sellPrice;
    private String name;
    private BigDecimal price;
    /**
     * Unlike TicketItemPackage, uid here is a primitive long, not a String.
     */
    private long uid;
    private long groupBatchUId;

    public BigDecimal getQty() {
        return qty;
    }

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public long getUid() {
        return uid;
    }

    public long getGroupBatchUId() {
        return groupBatchUId;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setGroupBatchUId(long groupBatchUId) {
        this.groupBatchUId = groupBatchUId;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public void setName(String name) {
        this.name = name;
    }
}
