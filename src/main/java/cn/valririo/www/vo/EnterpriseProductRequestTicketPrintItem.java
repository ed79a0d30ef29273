/*
 * One item line of the enterprise request ticket. It holds the product, unit, barcode, brand,
 * category and warehouser names, the quantity, and the line's discount, price and amount before
 * and after the order discount. The retail and wholesale prices sit beside these. It is read-only,
 * with getters and no setters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class EnterpriseProductRequestTicketPrintItem implements Serializable {
    private String productName;
    private String unitName;
    private BigDecimal quantity;
    /**
     * Discount, price and amount are the line's own figures; the AfterOrderDiscount fields hold
     * their counterparts once the order discount applies, and this class computes none of them.
     */
    private BigDecimal discount;
    private BigDecimal price;
    private BigDecimal amount;
    private String barcode;
    private String brandName;
    private String categoryName;
    private String warehouser;
    private BigDecimal discountAfterOrderDiscount;
    private BigDecimal sellPriceAfterOrderDiscount;
    private BigDecimal amountAfterOrderDiscount;
    private String attribute6;
    /**
     * Retail and wholesale prices are kept beside the sell price; nothing here chooses between
     * them.
     */
    private BigDecimal retailPrice;
    private BigDecimal wholesalePrice;

    public String getProductName() {
        return productName;
    }

    public String getUnitName() {
        return unitName;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getWarehouser() {
        return warehouser;
    }

    public BigDecimal getDiscountAfterOrderDiscount() {
        return discountAfterOrderDiscount;
    }

    public BigDecimal getSellPriceAfterOrderDiscount() {
        return sellPriceAfterOrderDiscount;
    }

    public BigDecimal getAmountAfterOrderDiscount() {
        return amountAfterOrderDiscount;
    }

    public String getAttribute6() {
        return attribute6;
    }

    public BigDecimal getRetailPrice() {
        return retailPrice;
    }

    public BigDecimal getWholesalePrice() {
        return wholesalePrice;
    }
}
