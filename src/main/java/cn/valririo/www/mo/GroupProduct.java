/*
 * Represents one cart line that is either a single product or a combo group of products. groupUid
 * decides which: convert2CDGroupProduct reads mainProduct when it is null and the group fields
 * otherwise. The group name, quantity, original price and subtotal are stored as given, never
 * recomputed from groupProducts here, so whoever builds a group must set them to match its
 * members.
 */
package cn.valririo.www.mo;

import cn.valririo.www.otto.data.CDGroupProduct;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import java.math.BigDecimal;
import java.util.List;

public class GroupProduct {
    private Product mainProduct;
    private String groupName;
    private BigDecimal groupQty;
    private BigDecimal groupOriginalPrice;
    private BigDecimal groupSubtotal;
    private String groupType;
    /**
     * Has a getter but no setter or initializer, so it stays null unless filled by reflection.
     */
    private List<Product> groupProducts;
    /**
     * Null marks a single-product line for display, provided mainProduct is also set.
     */
    private Long groupUid;
    private SdkPromotionComboGroup promotionComboGroup;

    /** The cart line as the customer display shows it: a combo group by its group totals, a single product by its own. */
    public CDGroupProduct convert2CDGroupProduct() {
        CDGroupProduct cd = new CDGroupProduct();
        // A null groupUid with no mainProduct falls through to the group branch, which then shows
        // the group fields, possibly all null.
        if (groupUid == null && mainProduct != null) {
            cd.setName(mainProduct.getName());
            cd.setQty(mainProduct.getQty());
            // Single lines show the discounted unit price, while group lines show
            // groupOriginalPrice, so the two branches price differently.
            cd.setPrice(mainProduct.getPriceAfterDiscount());
            cd.setAmount(mainProduct.getAmount());
        } else {
            cd.setName(groupName);
            cd.setQty(groupQty);
            cd.setPrice(groupOriginalPrice);
            cd.setAmount(groupSubtotal);
        }
        return cd;
    }

    public Product getMainProduct() {
        return mainProduct;
    }

    public void setMainProduct(Product mainProduct) {
        this.mainProduct = mainProduct;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public BigDecimal getGroupQty() {
        return groupQty;
    }

    public void setGroupQty(BigDecimal groupQty) {
        this.groupQty = groupQty;
    }

    public BigDecimal getGroupOriginalPrice() {
        return groupOriginalPrice;
    }

    public void setGroupOriginalPrice(BigDecimal groupOriginalPrice) {
        this.groupOriginalPrice = groupOriginalPrice;
    }

    public BigDecimal getGroupSubtotal() {
        return groupSubtotal;
    }

    public void setGroupSubtotal(BigDecimal groupSubtotal) {
        this.groupSubtotal = groupSubtotal;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public List<Product> getGroupProducts() {
        return groupProducts;
    }

    public Long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(Long groupUid) {
        this.groupUid = groupUid;
    }

    public SdkPromotionComboGroup getPromotionComboGroup() {
        return promotionComboGroup;
    }

    public void setPromotionComboGroup(SdkPromotionComboGroup promotionComboGroup) {
        this.promotionComboGroup = promotionComboGroup;
    }
}
