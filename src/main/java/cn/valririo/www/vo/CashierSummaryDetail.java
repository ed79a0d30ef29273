/*
 * Collects a cashier's summary over a date range: sales totals, member recharges and stored-value
 * use, sales per pay method, in-store and out-of-store tickets, gift-package sales, appointment
 * prepay income and refunds, and discounts. Each field has only a getter except the cashier name
 * and uid, which have only setters, so the report is filled elsewhere and then stamped with the
 * cashier it belongs to. The nested classes are the row types of its lists and of the stored-value
 * block.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class CashierSummaryDetail implements Serializable {
    /**
     * The range bounds are strings, and nothing here parses them.
     */
    private String startDate;
    private String endDate;
    private BigDecimal totalAmount;
    private BigDecimal totalQuantity;
    /**
     * Profit and the pass-product total are strings while the other totals are BigDecimal, so they
     * must be parsed before any arithmetic with them.
     */
    private String totalProfit;
    private String totalAmountPassProduct;
    private List<RechargeAmount> rechargeAmountList;
    /**
     * Recharged money and gift money are totalled separately, matching the principal and gift
     * split in CustomerMoneyUsedStatistic.
     */
    private BigDecimal totalRechargeMoney;
    private BigDecimal totalGiftMoney;
    private List<DailyPaymethodSummary> paymethodSummary;
    private CustomerMoneyUsedStatistic customerMoneyUsedStatistic;
    /**
     * These counts are boxed Integer values, so each may be null and callers must check before
     * unboxing.
     */
    private Integer inStoreTicketCount;
    private Integer outStoreTicketCount;
    private Integer inStorePeopleCount;
    private BigDecimal inStoreSpendTotalAmount;
    /**
     * The average is stored as given; the class does not compute it from the in-store total and
     * people count.
     */
    private BigDecimal inStoreAverageSpend;
    private BigDecimal spendOutStoreTotalAmount;
    private List<PaymentStatistic> giftPackageSummaryPayments;
    /**
     * Income and refund lists share one element type, so only the list a row sits in tells a
     * prepayment from a refund.
     */
    private List<AppointmentPrepayIncomeSummary> appointmentPrepayIncomeSummaryList;
    private List<AppointmentPrepayIncomeSummary> appointmentPrepayRefundSummaryList;
    private List<DiscountSummary> discountSummaryList;
    private String cashierName;
    /**
     * A primitive long, so an unset cashier uid reads as 0 rather than null.
     */
    private long cashierUid;

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public BigDecimal getTotalQuantity() {
        return totalQuantity;
    }

    public String getTotalProfit() {
        return totalProfit;
    }

    public String getTotalAmountPassProduct() {
        return totalAmountPassProduct;
    }

    public List<RechargeAmount> getRechargeAmountList() {
        return rechargeAmountList;
    }

    public BigDecimal getTotalRechargeMoney() {
        return totalRechargeMoney;
    }

    public BigDecimal getTotalGiftMoney() {
        return totalGiftMoney;
    }

    public List<DailyPaymethodSummary> getPaymethodSummary() {
        return paymethodSummary;
    }

    public CustomerMoneyUsedStatistic getCustomerMoneyUsedStatistic() {
        return customerMoneyUsedStatistic;
    }

    public Integer getInStoreTicketCount() {
        return inStoreTicketCount;
    }

    public Integer getOutStoreTicketCount() {
        return outStoreTicketCount;
    }

    public Integer getInStorePeopleCount() {
        return inStorePeopleCount;
    }

    public BigDecimal getInStoreSpendTotalAmount() {
        return inStoreSpendTotalAmount;
    }

    public BigDecimal getInStoreAverageSpend() {
        return inStoreAverageSpend;
    }

    public BigDecimal getSpendOutStoreTotalAmount() {
        return spendOutStoreTotalAmount;
    }

    public List<PaymentStatistic> getGiftPackageSummaryPayments() {
        return giftPackageSummaryPayments;
    }

    public List<AppointmentPrepayIncomeSummary> getAppointmentPrepayIncomeSummaryList() {
        return appointmentPrepayIncomeSummaryList;
    }

    public List<AppointmentPrepayIncomeSummary> getAppointmentPrepayRefundSummaryList() {
        return appointmentPrepayRefundSummaryList;
    }

    public List<DiscountSummary> getDiscountSummaryList() {
        return discountSummaryList;
    }

    public void setCashierName(String cashierName) {
        this.cashierName = cashierName;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    /** Money recharged to members by one pay method. */
    public static class RechargeAmount implements Serializable {
        /**
         * The pay method code is boxed and may be null for a row.
         */
        private Integer payMethodCode;
        private BigDecimal totalAmount;

        public Integer getPayMethodCode() {
            return payMethodCode;
        }

        public BigDecimal getTotalAmount() {
            return totalAmount;
        }
    }

    /** Sales paid by one pay method: how many tickets and how much. */
    public static class DailyPaymethodSummary implements Serializable {
        private Integer payMethodCode;
        /**
         * The sell quantity is a BigDecimal here, while PaymentStatistic holds its count as an
         * int.
         */
        private BigDecimal sellQuantity;
        private BigDecimal sellAmount;

        public Integer getPayMethodCode() {
            return payMethodCode;
        }

        public BigDecimal getSellQuantity() {
            return sellQuantity;
        }

        public BigDecimal getSellAmount() {
            return sellAmount;
        }
    }

    /** Gift-package sales paid by one pay method. */
    public static class PaymentStatistic implements Serializable {
        private Integer payMethodCode;
        /**
         * The count is an int that defaults to 0, beside a BigDecimal amount.
         */
        private int sellTimesCount;
        private BigDecimal sellAmount;

        public Integer getPayMethodCode() {
            return payMethodCode;
        }

        public int getSellTimesCount() {
            return sellTimesCount;
        }

        public BigDecimal getSellAmount() {
            return sellAmount;
        }
    }

    /** Member stored value spent: in all, and split into principal and gift money. */
    public static class CustomerMoneyUsedStatistic implements Serializable {
        /**
         * The total used is stored as given; nothing here checks that it equals the principal part
         * plus the gift part.
         */
        private BigDecimal totalUsedMoney;
        private BigDecimal totalUsedPrincipalMoney;
        private BigDecimal totalUsedGiftMoney;

        public BigDecimal getTotalUsedMoney() {
            return totalUsedMoney;
        }

        public BigDecimal getTotalUsedPrincipalMoney() {
            return totalUsedPrincipalMoney;
        }

        public BigDecimal getTotalUsedGiftMoney() {
            return totalUsedGiftMoney;
        }
    }

    /** Tickets that got one kind of discount (a promotion rule, when discountRuleUid is not 0) and how much it took off. */
    public static class DiscountSummary implements Serializable {
        /**
         * The discount type is boxed and may be null, while the rule uid and ticket count are
         * primitives that default to 0.
         */
        private Integer discountType;
        private long discountRuleUid;
        private int ticketQuantity;
        private BigDecimal totalDiscountAmount;

        public Integer getDiscountType() {
            return discountType;
        }

        public long getDiscountRuleUid() {
            return discountRuleUid;
        }

        public int getTicketQuantity() {
            return ticketQuantity;
        }

        public BigDecimal getTotalDiscountAmount() {
            return totalDiscountAmount;
        }
    }
}
