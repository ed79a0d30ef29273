/*
 * Carries a product request for printing: an overall quantity, an array of product lines, a
 * remark, a total amount and a date-time string. Both this class and its nested line class have
 * only getters and no constructor taking values, so each field stays null unless filled by
 * reflection.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class ProductRequestPrintModel {
    private BigDecimal quantity;
    /**
     * An array, not a list; it is null when absent, so code iterating it must check for null
     * first.
     */
    private ProductRequestProductItemPrintModel[] items;
    private String remark;
    private BigDecimal totalAmount;
    /**
     * Date and time kept as a string; no format is parsed or checked here.
     */
    private String datetime;

    public BigDecimal getQuantity() {
        return quantity;
    }

    public ProductRequestProductItemPrintModel[] getItems() {
        return items;
    }

    public String getRemark() {
        return remark;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public String getDatetime() {
        return datetime;
    }

    /** One product line of a product request, as the web page hands it over for printing. */
    public static class ProductRequestProductItemPrintModel {
        private String productName;
        private String productUnitName;
        /**
         * Quantity, sellPrice and price are stored independently; nothing here computes price from
         * quantity times sellPrice.
         */
        private BigDecimal quantity;
        private BigDecimal sellPrice;
        private BigDecimal price;
        private String color;
        private String size;
        private String specification;

        public String getProductName() {
            return productName;
        }

        public String getProductUnitName() {
            return productUnitName;
        }

        public BigDecimal getQuantity() {
            return quantity;
        }

        public BigDecimal getSellPrice() {
            return sellPrice;
        }

        public BigDecimal getPrice() {
            return price;
        }

        public String getColor() {
            return color;
        }

        public String getSize() {
            return size;
        }

        public String getSpecification() {
            return specification;
        }
    }
}
