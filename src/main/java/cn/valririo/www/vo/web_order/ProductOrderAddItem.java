package cn.valririo.www.vo.web_order;

import java.io.Serializable;
import java.math.BigDecimal;

/** A line of a web order as a delivery (logistics) order carries it. */
public class ProductOrderAddItem implements Serializable {
    private long productUid;
    private String productName;
    private BigDecimal productQuantity;
    private BigDecimal productPrice;
    private int isNeedPackage;

    /** The line of the web order, with the order's need-package flag. */
    public static ProductOrderAddItem fromProductOrderItem(Item item, int isNeedPackage) {
        ProductOrderAddItem addItem = new ProductOrderAddItem();
        addItem.productUid = item.getProductUid();
        addItem.productName = item.getProductName();
        addItem.productQuantity = item.getProductQuantity();
        addItem.productPrice = item.getProductPrice();
        addItem.isNeedPackage = isNeedPackage;
        return addItem;
    }
}
