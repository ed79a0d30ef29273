/*
 * A ticket's package line that converts both ways with TicketItemComboGroup: the two share the
 * same ten fields, and ticketItemPackage2TicketItemComboGroup and fromComboGroup copy every one
 * across by reference. Two createTicketItemPackage factories build fresh packages, one from raw
 * rule, group and count values and one from an SdkPromotionComboGroup with a quantity, package uid
 * and subtotal. promotionComboGroupUId, combineSelect, sellPrice and price have no setter and are
 * filled only by the factories or the copy from a combo group.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class TicketItemPackage implements Serializable {
    /**
     * Held as a String even though both factories start from a numeric group uid.
     */
    private String promotionComboGroupUId;
    private long groupBatchUId;
    private BigDecimal qty;
    private long groupPromotionRuleUid;
    private boolean combineSelect;
    private String name;
    private BigDecimal sellPrice;
    private BigDecimal price;
    private BigDecimal attributeTotalAmount;
    private String uid;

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

    public String getUid() {
        return uid;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setGroupPromotionRuleUid(long groupPromotionRuleUid) {
        this.groupPromotionRuleUid = groupPromotionRuleUid;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Null inputs are handled per field: a null rule uid becomes 0L, a null group uid leaves
     * promotionComboGroupUId null, and a null count leaves qty null. For example (5L, 12L, 3)
     * gives rule 5, group "12" and qty 3, and every other field keeps its default.
     */
    public static TicketItemPackage createTicketItemPackage(Long promotionRuleUid, Long comboGroupUid, Integer count) {
        TicketItemPackage itemPackage = new TicketItemPackage();
        itemPackage.groupPromotionRuleUid = promotionRuleUid == null ? 0L : promotionRuleUid;
        itemPackage.promotionComboGroupUId = comboGroupUid == null ? null : String.valueOf(comboGroupUid);
        itemPackage.qty = count == null ? null : BigDecimal.valueOf(count);
        return itemPackage;
    }

    /**
     * Copies all ten fields into a new combo group; BigDecimal and String references are shared,
     * and since both types are immutable neither object can change the other's values through
     * them.
     */
    public TicketItemComboGroup ticketItemPackage2TicketItemComboGroup() {
        TicketItemComboGroup group = new TicketItemComboGroup();
        group.promotionComboGroupUId = promotionComboGroupUId;
        group.groupBatchUId = groupBatchUId;
        group.qty = qty;
        group.groupPromotionRuleUid = groupPromotionRuleUid;
        group.combineSelect = combineSelect;
        group.name = name;
        group.sellPrice = sellPrice;
        group.price = price;
        group.attributeTotalAmount = attributeTotalAmount;
        group.uid = uid;
        return group;
    }

    /**
     * Package-private counterpart called by
     * TicketItemComboGroup.ticketItemComboGroup2TicketItemPackage; a null group throws
     * NullPointerException on the first field read.
     */
    static TicketItemPackage fromComboGroup(TicketItemComboGroup group) {
        TicketItemPackage itemPackage = new TicketItemPackage();
        itemPackage.promotionComboGroupUId = group.promotionComboGroupUId;
        itemPackage.groupBatchUId = group.groupBatchUId;
        itemPackage.qty = group.qty;
        itemPackage.groupPromotionRuleUid = group.groupPromotionRuleUid;
        itemPackage.combineSelect = group.combineSelect;
        itemPackage.name = group.name;
        itemPackage.sellPrice = group.sellPrice;
        itemPackage.price = group.price;
        itemPackage.attributeTotalAmount = group.attributeTotalAmount;
        itemPackage.uid = group.uid;
        return itemPackage;
    }

    /** The package line of a combo group in the cart: its group, rule, name, quantity, package uid and subtotal. */
    public static TicketItemPackage createTicketItemPackage(SdkPromotionComboGroup group, BigDecimal qty, String uid, BigDecimal subtotal) {
        TicketItemPackage itemPackage = new TicketItemPackage();
        itemPackage.promotionComboGroupUId = String.valueOf(group.getUid());
        itemPackage.groupPromotionRuleUid = group.getPromotionRuleUid();
        itemPackage.name = group.getComboName();
        itemPackage.qty = qty;
        itemPackage.uid = uid;
        // Price and sellPrice both take the subtotal, so a package built here has no separate
        // price; groupBatchUId, combineSelect and attributeTotalAmount keep their defaults.
        itemPackage.price = subtotal;
        itemPackage.sellPrice = subtotal;
        return itemPackage;
    }
}
