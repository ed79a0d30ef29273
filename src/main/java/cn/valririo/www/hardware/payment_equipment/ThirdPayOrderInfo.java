/*
 * Holds a sale in the shape a third-party payment terminal takes: receipt-level totals, the
 * payments, and the product lines with their attributes. Everything is a plain field with a getter
 * and setter, and nothing here validates or computes values. Totals, rounding and discount are not
 * checked against the item lines, so whoever fills the object keeps them consistent. The nested
 * types are inner, non-static classes, so code that creates them needs an enclosing instance, for
 * example order.new ThirdPayment().
 */
package cn.valririo.www.hardware.payment_equipment;

import java.math.BigDecimal;
import java.util.List;

/** The sale as a third-party payment terminal receives it (sent as JSON). */
public class ThirdPayOrderInfo {

    /**
     * A single string that carries either an app ID or an account, as the name says; this class
     * does not tell which.
     */
    private String ticketStoreAppIdOrAccount;
    /**
     * Kept as text; this class fixes no date format.
     */
    private String dateTime;
    /**
     * Receipt total. Like the other BigDecimal fields it is null until set.
     */
    private BigDecimal totalAmount;
    private String externalOrderNo;
    /**
     * Rounding applied to the receipt, stored separately from totalAmount and discount.
     */
    private BigDecimal rounding;
    private String ticketType;
    private BigDecimal discount;
    /**
     * Null until set; setThirdPayments stores the caller's list itself, not a copy.
     */
    private List<ThirdPayment> thirdPayments;
    /**
     * The product lines; null until set, and the caller's list is kept as given.
     */
    private List<ThirdProductItem> thirdProductItems;

    public String getTicketStoreAppIdOrAccount() {
        return ticketStoreAppIdOrAccount;
    }

    public void setTicketStoreAppIdOrAccount(String ticketStoreAppIdOrAccount) {
        this.ticketStoreAppIdOrAccount = ticketStoreAppIdOrAccount;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public BigDecimal getRounding() {
        return rounding;
    }

    public void setRounding(BigDecimal rounding) {
        this.rounding = rounding;
    }

    public String getTicketType() {
        return ticketType;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public List<ThirdPayment> getThirdPayments() {
        return thirdPayments;
    }

    public void setThirdPayments(List<ThirdPayment> thirdPayments) {
        // Replaces the whole list reference; it does not merge with an earlier list.
        this.thirdPayments = thirdPayments;
    }

    public List<ThirdProductItem> getThirdProductItems() {
        return thirdProductItems;
    }

    public void setThirdProductItems(List<ThirdProductItem> thirdProductItems) {
        this.thirdProductItems = thirdProductItems;
    }

    /**
     * Inner class: each instance is tied to an enclosing ThirdPayOrderInfo and created through it.
     */
    public class ThirdPayment {

        private BigDecimal amount;
        private String name;

        public BigDecimal getAmount() {
            return amount;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Inner class of ThirdPayOrderInfo; each product line carries its own price, quantity,
     * discounts and total as separate values.
     */
    public class ThirdProductItem {

        private String name;
        private BigDecimal sellPrice;
        private BigDecimal quantity;
        /**
         * Customer-specific discount, kept apart from the general discount below.
         */
        private BigDecimal customerDiscount;
        /**
         * Held as a BigDecimal, not a boolean; this class gives its values no meaning.
         */
        private BigDecimal isCustomerDiscount;
        private BigDecimal discount;
        /**
         * Line total as supplied; it is not derived from sellPrice, quantity or the discounts.
         */
        private BigDecimal totalAmount;
        /**
         * A long, so an unset product reads 0, not null.
         */
        private long productUid;
        /**
         * Null until set; holds name/value pairs such as options chosen for the product.
         */
        private List<ThirdProductAttribute> thirdProductAttributes;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public BigDecimal getSellPrice() {
            return sellPrice;
        }

        public void setSellPrice(BigDecimal sellPrice) {
            this.sellPrice = sellPrice;
        }

        public BigDecimal getQuantity() {
            return quantity;
        }

        public void setQuantity(BigDecimal quantity) {
            this.quantity = quantity;
        }

        public BigDecimal getCustomerDiscount() {
            return customerDiscount;
        }

        public void setCustomerDiscount(BigDecimal customerDiscount) {
            this.customerDiscount = customerDiscount;
        }

        public BigDecimal getIsCustomerDiscount() {
            return isCustomerDiscount;
        }

        public void setIsCustomerDiscount(BigDecimal isCustomerDiscount) {
            this.isCustomerDiscount = isCustomerDiscount;
        }

        public BigDecimal getDiscount() {
            return discount;
        }

        public void setDiscount(BigDecimal discount) {
            this.discount = discount;
        }

        public BigDecimal getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(BigDecimal totalAmount) {
            this.totalAmount = totalAmount;
        }

        public long getProductUid() {
            return productUid;
        }

        public void setProductUid(long productUid) {
            this.productUid = productUid;
        }

        public List<ThirdProductAttribute> getThirdProductAttributes() {
            return thirdProductAttributes;
        }

        public void setThirdProductAttributes(List<ThirdProductAttribute> thirdProductAttributes) {
            this.thirdProductAttributes = thirdProductAttributes;
        }

        /**
         * Nested one level further: creating one needs a ThirdProductItem instance, e.g. item.new
         * ThirdProductAttribute().
         */
        public class ThirdProductAttribute {

            private String name;
            private String value;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }
}
