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
    private List<Object> rechargeAmountList;
    private BigDecimal totalRechargeMoney;
    private BigDecimal totalGiftMoney;
    private String paymethodSummary;
    private String customerMoneyUsedStatistic;
    private BigDecimal inStoreTicketCount;
    private BigDecimal outStoreTicketCount;
    private BigDecimal inStorePeopleCount;
    private BigDecimal inStoreSpendTotalAmount;
    private String inStoreAverageSpend;
    private BigDecimal spendOutStoreTotalAmount;
    private String giftPackageSummaryPayments;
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

    public List<Object> getRechargeAmountList() {
        return rechargeAmountList;
    }

    public BigDecimal getTotalRechargeMoney() {
        return totalRechargeMoney;
    }

    public BigDecimal getTotalGiftMoney() {
        return totalGiftMoney;
    }

    public String getPaymethodSummary() {
        return paymethodSummary;
    }

    public String getCustomerMoneyUsedStatistic() {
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

    public String getInStoreAverageSpend() {
        return inStoreAverageSpend;
    }

    public BigDecimal getSpendOutStoreTotalAmount() {
        return spendOutStoreTotalAmount;
    }

    public String getGiftPackageSummaryPayments() {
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
}
