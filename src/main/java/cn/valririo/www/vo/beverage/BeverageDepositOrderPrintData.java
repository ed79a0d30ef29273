/*
 * Holds what a beverage deposit order prints: the customer, cabinet number, remark and one Item
 * per deposited product, all read through getters.
 */
package cn.valririo.www.vo.beverage;

import java.io.Serializable;
import java.util.List;

public class BeverageDepositOrderPrintData implements Serializable {
    private String customerName;
    private String customerTel;
    private String cabinetNo;
    private String remark;
    /**
     * The class sets no default here, so a loop over getItems must handle both null and an empty
     * list.
     */
    private List<Item> items;

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public String getCabinetNo() {
        return cabinetNo;
    }

    public String getRemark() {
        return remark;
    }

    public List<Item> getItems() {
        return items;
    }

    /** One deposited product: its texts as the order shows them. */
    public static class Item implements Serializable {
        /**
         * Each Item field is text already formatted for printing, so no number or date conversion
         * happens in this class.
         */
        private String productName;
        private String specText;
        private String expiredTimeText;
        private String remainRateText;
        private String quantityText;

        public String getProductName() {
            return productName;
        }

        public String getSpecText() {
            return specText;
        }

        public String getExpiredTimeText() {
            return expiredTimeText;
        }

        public String getRemainRateText() {
            return remainRateText;
        }

        public String getQuantityText() {
            return quantityText;
        }
    }
}
