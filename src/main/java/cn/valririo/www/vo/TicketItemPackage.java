package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class TicketItemPackage implements Serializable {
    private String promotionComboGroupUId;
    private long groupBatchUId;
    private BigDecimal qty;
    private long groupPromotionRuleUid;
    private boolean combineSelect;
    private String name;
    private BigDecimal sellPrice;
    private BigDecimal price;
    private BigDecimal attributeTotalAmount;

    public String getPromotionComboGroupUId() {
        return promotionComboGroupUId;
    }

    public long getGroupBatchUId() {
        return groupBatchUId;
    }

    public void setGroupBatchUId(long groupBatchUId) {
        this.groupBatchUId = groupBatchUId;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public long getGroupPromotionRuleUid() {
        return groupPromotionRuleUid;
    }

    public boolean isCombineSelect() {
        return combineSelect;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setAttributeTotalAmount(BigDecimal attributeTotalAmount) {
        this.attributeTotalAmount = attributeTotalAmount;
    }
}
