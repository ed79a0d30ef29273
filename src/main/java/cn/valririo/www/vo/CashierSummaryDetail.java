package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class CashierSummaryDetail implements Serializable {
    private String startDate;
    private String endDate;
    private BigDecimal totalAmount;
    private BigDecimal totalQuantity;
    private String totalProfit;
    private String totalAmountPassProduct;
    private List<RechargeAmount> rechargeAmountList;
    private BigDecimal totalRechargeMoney;
    private BigDecimal totalGiftMoney;
    private List<DailyPaymethodSummary> paymethodSummary;
    private CustomerMoneyUsedStatistic customerMoneyUsedStatistic;
    private BigDecimal inStoreTicketCount;
    private BigDecimal outStoreTicketCount;
    private BigDecimal inStorePeopleCount;
    private BigDecimal inStoreSpendTotalAmount;
    private BigDecimal inStoreAverageSpend;
    private BigDecimal spendOutStoreTotalAmount;
    private List<PaymentStatistic> giftPackageSummaryPayments;
    private List<AppointmentPrepayIncomeSummary> appointmentPrepayIncomeSummaryList;
    private List<AppointmentPrepayIncomeSummary> appointmentPrepayRefundSummaryList;
    private List<Object> discountSummaryList;
    private String cashierName;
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

    public BigDecimal getInStoreTicketCount() {
        return inStoreTicketCount;
    }

    public BigDecimal getOutStoreTicketCount() {
        return outStoreTicketCount;
    }

    public BigDecimal getInStorePeopleCount() {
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

    public List<Object> getDiscountSummaryList() {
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
}
