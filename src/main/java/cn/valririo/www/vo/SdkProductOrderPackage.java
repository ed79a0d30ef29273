package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProductOrderPackage implements Serializable {
    private BigDecimal productTotalAmount;
    private String orderNo;
    private BigDecimal refundQuantity;
    private String productOrderId;
    private long productUid;
    private String productName;
    private BigDecimal productQuantity;
    private BigDecimal eShopSellPrice;
    private BigDecimal productBuyPrice;
    private BigDecimal productSellPrice;
    private String productTotalProfit;
    private BigDecimal productDiscount;
    private BigDecimal customerDiscount;
    private BigDecimal customerPrice;
    private boolean customerPoint;
    private BigDecimal usedPoint;
    private String discountTypes;
    private String packageUserId;
    private long packageUid;
    private String packageOptionName;
    private int state;
    private int refundState;
    private String comment;

    public BigDecimal getProductTotalAmount() {
        return productTotalAmount;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public BigDecimal getRefundQuantity() {
        return refundQuantity;
    }

    public String getProductOrderId() {
        return productOrderId;
    }

    public long getProductUid() {
        return productUid;
    }

    public String getProductName() {
        return productName;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public BigDecimal getEShopSellPrice() {
        return eShopSellPrice;
    }

    public BigDecimal getProductBuyPrice() {
        return productBuyPrice;
    }

    public BigDecimal getProductSellPrice() {
        return productSellPrice;
    }

    public String getProductTotalProfit() {
        return productTotalProfit;
    }

    public BigDecimal getProductDiscount() {
        return productDiscount;
    }

    public BigDecimal getCustomerDiscount() {
        return customerDiscount;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public boolean isCustomerPoint() {
        return customerPoint;
    }

    public BigDecimal getUsedPoint() {
        return usedPoint;
    }

    public String getDiscountTypes() {
        return discountTypes;
    }

    public String getPackageUserId() {
        return packageUserId;
    }

    public long getPackageUid() {
        return packageUid;
    }

    public String getPackageOptionName() {
        return packageOptionName;
    }

    public int getState() {
        return state;
    }

    public int getRefundState() {
        return refundState;
    }

    public String getComment() {
        return comment;
    }

    public SdkTicketAddItem SdkProductOrderPackage2SdkTicketAddItem() {
        SdkTicketAddItem item = new SdkTicketAddItem();
        item.setProductUid(productUid);
        item.setName(productName);
        item.setQuantity(productQuantity);
        item.setBuyPrice(productBuyPrice);
        item.setSellPrice(productSellPrice);
        item.setCustomerPrice(customerPrice);
        item.setDiscount(productDiscount);
        item.setCustomerDiscount(customerDiscount);
        item.setTotalAmount(productTotalAmount);
        if (productTotalProfit != null && !productTotalProfit.isEmpty()) {
            item.setTotalProfit(new BigDecimal(productTotalProfit));
        }
        item.setPackageUid(String.valueOf(packageUid));
        return item;
    }
}
