/*
 * Per-category display and pricing options: a discount, a sort order, visibility flags for the
 * e-shop and the client, and an e-shop display name. It refers to its category both by uid and by
 * the SdkCategory object, and can link to the options of a parent category. Every value is set
 * from outside through setters; none is derived from another.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCategoryOption implements Serializable {
    /**
     * Kept separately from sdkCategory; setting one does not update the other, so callers must
     * keep them in step.
     */
    private long categoryUid;
    private SdkCategory sdkCategory;
    private BigDecimal discount;
    /**
     * Primitive booleans, so both hide flags read false until set.
     */
    private boolean hideFromEShop;
    private int categoryOrder;
    private boolean hideFromClient;
    private String eShopDisplayName;
    /**
     * Link to the parent category's options, set through setParentCategoryOption.
     */
    private SdkCategoryOption parentCategoryOption;

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public SdkCategory getSdkCategory() {
        return sdkCategory;
    }

    public void setSdkCategory(SdkCategory sdkCategory) {
        this.sdkCategory = sdkCategory;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public boolean getHideFromEShop() {
        return hideFromEShop;
    }

    public void setHideFromEShop(boolean hideFromEShop) {
        this.hideFromEShop = hideFromEShop;
    }

    public int getCategoryOrder() {
        return categoryOrder;
    }

    public void setCategoryOrder(int categoryOrder) {
        this.categoryOrder = categoryOrder;
    }

    public boolean getHideFromClient() {
        return hideFromClient;
    }

    public void setHideFromClient(boolean hideFromClient) {
        this.hideFromClient = hideFromClient;
    }

    public void setParentCategoryOption(SdkCategoryOption parentCategoryOption) {
        this.parentCategoryOption = parentCategoryOption;
    }

    public String geteShopDisplayName() {
        return eShopDisplayName;
    }

    public void seteShopDisplayName(String eShopDisplayName) {
        this.eShopDisplayName = eShopDisplayName;
    }
}
