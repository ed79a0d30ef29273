/*
 * Holds a promotion combo group: its rule object and rule uid, name, uid, price range, default
 * image, category and display settings, coupon-related prices and matching flags. The rule, name,
 * uid, both prices, the image path and the rule uid can be read back; every other setting has only
 * a setter. The rule object and promotionRuleUid are separate fields, and no method here keeps
 * them in step, so setting one leaves the other unchanged.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkPromotionComboGroup implements Serializable {
    private SdkPromotionRule sdkPromotionRule;
    private String comboName;
    private long uid;
    private BigDecimal comboPrice;
    /**
     * comboPrice and comboPriceMax are set independently, and nothing here checks that the first
     * does not exceed the second.
     */
    private BigDecimal comboPriceMax;
    private String defaultImagePath;
    private long promotionRuleUid;
    /**
     * showInCategory is a primitive int that reads 0 when unset, whereas the boxed Integer and
     * Long fields below read null, so an unset boxed value can be told apart from 0.
     */
    private int showInCategory;
    private String thirdPartySkuCode;
    private Integer couponUsageNum;
    private Long comboCategoryUid;
    private Integer comboOrder;
    /**
     * openCouponComboPrice and couponComboPrice are separate fields; the price is stored whether
     * or not the flag is set.
     */
    private Integer openCouponComboPrice;
    private BigDecimal couponComboPrice;
    private Integer allowPosChangePrice;
    private Integer notAutoMatchCombo;
    private Integer isSameProductMatchCombo;

    public SdkPromotionRule getSdkPromotionRule() {
        return sdkPromotionRule;
    }

    public void setSdkPromotionRule(SdkPromotionRule sdkPromotionRule) {
        this.sdkPromotionRule = sdkPromotionRule;
    }

    public String getComboName() {
        return comboName;
    }

    public void setComboName(String comboName) {
        this.comboName = comboName;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public BigDecimal getComboPrice() {
        return comboPrice;
    }

    public void setComboPrice(BigDecimal comboPrice) {
        this.comboPrice = comboPrice;
    }

    public BigDecimal getComboPriceMax() {
        return comboPriceMax;
    }

    public void setComboPriceMax(BigDecimal comboPriceMax) {
        this.comboPriceMax = comboPriceMax;
    }

    public String getDefaultImagePath() {
        return defaultImagePath;
    }

    public void setDefaultImagePath(String defaultImagePath) {
        this.defaultImagePath = defaultImagePath;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public void setShowInCategory(int showInCategory) {
        this.showInCategory = showInCategory;
    }

    public void setThirdPartySkuCode(String thirdPartySkuCode) {
        this.thirdPartySkuCode = thirdPartySkuCode;
    }

    /**
     * These setters have no matching getters in this class, so the values they write are reached
     * only through other means, such as Java serialization of the object.
     */
    public void setCouponUsageNum(Integer couponUsageNum) {
        this.couponUsageNum = couponUsageNum;
    }

    public void setComboCategoryUid(Long comboCategoryUid) {
        this.comboCategoryUid = comboCategoryUid;
    }

    public void setComboOrder(Integer comboOrder) {
        this.comboOrder = comboOrder;
    }

    public void setOpenCouponComboPrice(Integer openCouponComboPrice) {
        this.openCouponComboPrice = openCouponComboPrice;
    }

    public void setCouponComboPrice(BigDecimal couponComboPrice) {
        this.couponComboPrice = couponComboPrice;
    }

    public void setAllowPosChangePrice(Integer allowPosChangePrice) {
        this.allowPosChangePrice = allowPosChangePrice;
    }

    public void setNotAutoMatchCombo(Integer notAutoMatchCombo) {
        this.notAutoMatchCombo = notAutoMatchCombo;
    }

    public void setIsSameProductMatchCombo(Integer isSameProductMatchCombo) {
        this.isSameProductMatchCombo = isSameProductMatchCombo;
    }

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }
}
