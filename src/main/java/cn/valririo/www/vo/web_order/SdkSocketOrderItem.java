/*
 * Exposes one order line through getters only: product identity, price, quantity, discounts,
 * totals, customer pricing, promotion rule and attributes. Amounts are returned as stored;
 * productTotalProfit is a String while the other money fields are BigDecimal.
 */
package cn.valririo.www.vo.web_order;

import cn.valririo.www.vo.SdkProductAttribute;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SdkSocketOrderItem implements Serializable {
    private String productName;
    private String productBarcode;
    private long productUid;
    private BigDecimal productPrice;
    private BigDecimal productQuantity;
    private BigDecimal productDiscount;
    private BigDecimal productTotalAmount;
    private String productTotalProfit;
    /**
     * The getter is getIsCustomerDiscount, so under JavaBeans naming the property is
     * isCustomerDiscount, which keeps it apart from the customerDiscount property of the
     * BigDecimal field.
     */
    private boolean isCustomerDiscount;
    private BigDecimal customerDiscount;
    private BigDecimal customerPrice;
    private long promotionRuleUid;
    private boolean isCustomerPoint;
    /**
     * The list is returned as stored, so callers see and can change the same list, or get null.
     */
    private List<SdkProductAttribute> sdkProductAttributes;
    /**
     * A separate field from productTotalAmount with its own getter; nothing here relates the two.
     */
    private BigDecimal totalAmount;

    public String getProductName() {
        return productName;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public long getProductUid() {
        return productUid;
    }

    public BigDecimal getProductPrice() {
        return productPrice;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public BigDecimal getProductDiscount() {
        return productDiscount;
    }

    public BigDecimal getProductTotalAmount() {
        return productTotalAmount;
    }

    public String getProductTotalProfit() {
        return productTotalProfit;
    }

    public boolean getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public BigDecimal getCustomerDiscount() {
        return customerDiscount;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public boolean getIsCustomerPoint() {
        return isCustomerPoint;
    }

    public List<SdkProductAttribute> getSdkProductAttributes() {
        return sdkProductAttributes;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }
}
