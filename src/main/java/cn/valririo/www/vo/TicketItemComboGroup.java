/*
 * Combo group line whose package-private fields mirror TicketItemPackage, which reads and writes
 * them directly in its two-way field copy.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class TicketItemComboGroup implements Serializable {
    String promotionComboGroupUId;
    long groupBatchUId;
    BigDecimal qty;
    long groupPromotionRuleUid;
    boolean combineSelect;
    String name;
    BigDecimal sellPrice;
    BigDecimal price;
    BigDecimal attributeTotalAmount;
    String uid;

    public TicketItemPackage ticketItemComboGroup2TicketItemPackage() {
        return TicketItemPackage.fromComboGroup(this);
    }
}
