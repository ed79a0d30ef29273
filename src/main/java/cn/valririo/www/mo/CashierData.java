package cn.valririo.www.mo;

import cn.valririo.www.vo.CashierTicketPayment;
import java.math.BigDecimal;
import java.util.List;

public class CashierData {
    private String loginCashier;
    private String handoverNumber;
    private BigDecimal revolvingAmount;
    private String loginDatetime;
    private String backOddNum;
    private BigDecimal backAmount;
    private String delOddNum;
    private BigDecimal delSaleAmount;
    private List<CashierTicketPayment> cashierTicketPayments;
    private BigDecimal buyPassProductCashAmount;
    private BigDecimal incomeExpenseAmount;
    private List<CashierTicketPayment> prepayPayments;
    private BigDecimal customerReturnAmount;
    private List<CashierTicketPayment> prepaidCardPayments;
    private List<CashierTicketPayment> buyGiftPackagePayments;
    private List<CashierTicketPayment> buyPrivilegeCardPayments;
    private List<CashierTicketPayment> customerUpgradePayments;
    private List<CashierTicketPayment> buyCouponPayments;
    private BigDecimal realCash;
    private boolean isBlindHandover;
    private BigDecimal receivableAmount;
    private BigDecimal saleAmount;
    private List<CashierTicketPayment> buyPassProductPayments;
    private BigDecimal chargeAmount;
    private BigDecimal giftAmount;
    private List<CashierTicketPayment> rechargePayments;
    private String oddNum;
    private String netOddNum;
    private BigDecimal invalidCustomerReturnAmount;
    private String customerReturnNum;
    private String invalidCustomerReturnNum;
    private BigDecimal changeSaveAmount;
    private String changeSaveNum;
    private BigDecimal invalidChangeSaveAmount;
    private List<CashierTicketPayment> consolidatedPayments;
    private String invalidChangeSaveNum;
    private BigDecimal grossChargeAmount;
    private String grossChargeNum;
    private BigDecimal grossGiftAmount;
    private String giftNum;
    private BigDecimal invalidChargeAmount;
    private String invalidChargeNum;
    private BigDecimal invalidGiftAmount;
    private String invalidGiftNum;
    private BigDecimal creditAmount;
    private String creditNum;
    private BigDecimal chargeDebtMoney;
    private String chargeDebtNum;
    private BigDecimal customerReturnGiftAmount;
    private String customerReturnGiftNum;
    private BigDecimal invalidCustomerReturnGiftAmount;
    private String invalidCustomerReturnGiftNum;
    private List<CashierTicketPayment> consolidatedSalePayments;
    private List<CashierTicketPayment> consolidatedRechargePayments;
    private List<PromotionSummary> promotionSummaries;
    private BigDecimal actualAmount;
    private BigDecimal chargeCashAmount;
    private BigDecimal chargeUnionAmount;
    private BigDecimal chargeAlipayAmount;
    private BigDecimal onlinePayAmount;
    private BigDecimal thirdPartyPaymentAmount;
    private BigDecimal chargeWxPayAmount;
    private BigDecimal taxAmount;
    private BigDecimal serviceAmount;
    private BigDecimal takeOutOrderAmount;
    private boolean blindHandover;
    private PromotionPassProductData promotionPassProductData;
    private BigDecimal prepayTotalAmount;
    private BigDecimal surchargeAmount;
    private String incomeExpenseNum;
    private List<CashierTicketPayment> customerReturnCardPayments;
    private String logoutDatetime;

    public String getLoginCashier() {
        return loginCashier;
    }

    public String getHandoverNumber() {
        return handoverNumber;
    }

    public void setHandoverNumber(String handoverNumber) {
        this.handoverNumber = handoverNumber;
    }

    public BigDecimal getRevolvingAmount() {
        return revolvingAmount;
    }

    public void setRevolvingAmount(BigDecimal revolvingAmount) {
        this.revolvingAmount = revolvingAmount;
    }

    public String getLoginDatetime() {
        return loginDatetime;
    }

    public void setLoginDatetime(String loginDatetime) {
        this.loginDatetime = loginDatetime;
    }

    public String getBackOddNum() {
        return backOddNum;
    }

    public void setBackOddNum(String backOddNum) {
        this.backOddNum = backOddNum;
    }

    public BigDecimal getBackAmount() {
        return backAmount;
    }

    public void setBackAmount(BigDecimal backAmount) {
        this.backAmount = backAmount;
    }

    public String getDelOddNum() {
        return delOddNum;
    }

    public void setDelOddNum(String delOddNum) {
        this.delOddNum = delOddNum;
    }

    public BigDecimal getDelSaleAmount() {
        return delSaleAmount;
    }

    public void setDelSaleAmount(BigDecimal delSaleAmount) {
        this.delSaleAmount = delSaleAmount;
    }

    public List<CashierTicketPayment> getCashierTicketPayments() {
        return cashierTicketPayments;
    }

    public void setCashierTicketPayments(List<CashierTicketPayment> cashierTicketPayments) {
        this.cashierTicketPayments = cashierTicketPayments;
    }

    public BigDecimal getBuyPassProductCashAmount() {
        return buyPassProductCashAmount;
    }

    public void setBuyPassProductCashAmount(BigDecimal buyPassProductCashAmount) {
        this.buyPassProductCashAmount = buyPassProductCashAmount;
    }

    public BigDecimal getIncomeExpenseAmount() {
        return incomeExpenseAmount;
    }

    public void setIncomeExpenseAmount(BigDecimal incomeExpenseAmount) {
        this.incomeExpenseAmount = incomeExpenseAmount;
    }

    public List<CashierTicketPayment> getPrepayPayments() {
        return prepayPayments;
    }

    public void setPrepayPayments(List<CashierTicketPayment> prepayPayments) {
        this.prepayPayments = prepayPayments;
    }

    public BigDecimal getCustomerReturnAmount() {
        return customerReturnAmount;
    }

    public void setCustomerReturnAmount(BigDecimal customerReturnAmount) {
        this.customerReturnAmount = customerReturnAmount;
    }

    public List<CashierTicketPayment> getPrepaidCardPayments() {
        return prepaidCardPayments;
    }

    public void setPrepaidCardPayments(List<CashierTicketPayment> prepaidCardPayments) {
        this.prepaidCardPayments = prepaidCardPayments;
    }

    public List<CashierTicketPayment> getBuyGiftPackagePayments() {
        return buyGiftPackagePayments;
    }

    public void setBuyGiftPackagePayments(List<CashierTicketPayment> buyGiftPackagePayments) {
        this.buyGiftPackagePayments = buyGiftPackagePayments;
    }

    public List<CashierTicketPayment> getBuyPrivilegeCardPayments() {
        return buyPrivilegeCardPayments;
    }

    public void setBuyPrivilegeCardPayments(List<CashierTicketPayment> buyPrivilegeCardPayments) {
        this.buyPrivilegeCardPayments = buyPrivilegeCardPayments;
    }

    public List<CashierTicketPayment> getCustomerUpgradePayments() {
        return customerUpgradePayments;
    }

    public void setCustomerUpgradePayments(List<CashierTicketPayment> customerUpgradePayments) {
        this.customerUpgradePayments = customerUpgradePayments;
    }

    public List<CashierTicketPayment> getBuyCouponPayments() {
        return buyCouponPayments;
    }

    public void setBuyCouponPayments(List<CashierTicketPayment> buyCouponPayments) {
        this.buyCouponPayments = buyCouponPayments;
    }

    public BigDecimal getRealCash() {
        return realCash;
    }

    public void setRealCash(BigDecimal realCash) {
        this.realCash = realCash;
    }

    public boolean getIsBlindHandover() {
        return isBlindHandover;
    }

    public void setIsBlindHandover(boolean isBlindHandover) {
        this.isBlindHandover = isBlindHandover;
    }

    public BigDecimal getReceivableAmount() {
        return receivableAmount;
    }

    public void setReceivableAmount(BigDecimal receivableAmount) {
        this.receivableAmount = receivableAmount;
    }

    public BigDecimal getSaleAmount() {
        return saleAmount;
    }

    public void setSaleAmount(BigDecimal saleAmount) {
        this.saleAmount = saleAmount;
    }

    public List<CashierTicketPayment> getBuyPassProductPayments() {
        return buyPassProductPayments;
    }

    public void setBuyPassProductPayments(List<CashierTicketPayment> buyPassProductPayments) {
        this.buyPassProductPayments = buyPassProductPayments;
    }

    public BigDecimal getChargeAmount() {
        return chargeAmount;
    }

    public void setChargeAmount(BigDecimal chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    public BigDecimal getGiftAmount() {
        return giftAmount;
    }

    public void setGiftAmount(BigDecimal giftAmount) {
        this.giftAmount = giftAmount;
    }

    public List<CashierTicketPayment> getRechargePayments() {
        return rechargePayments;
    }

    public void setRechargePayments(List<CashierTicketPayment> rechargePayments) {
        this.rechargePayments = rechargePayments;
    }

    public String getOddNum() {
        return oddNum;
    }

    public void setOddNum(String oddNum) {
        this.oddNum = oddNum;
    }

    public String getNetOddNum() {
        return netOddNum;
    }

    public void setNetOddNum(String netOddNum) {
        this.netOddNum = netOddNum;
    }

    public BigDecimal getInvalidCustomerReturnAmount() {
        return invalidCustomerReturnAmount;
    }

    public void setInvalidCustomerReturnAmount(BigDecimal invalidCustomerReturnAmount) {
        this.invalidCustomerReturnAmount = invalidCustomerReturnAmount;
    }

    public String getCustomerReturnNum() {
        return customerReturnNum;
    }

    public void setCustomerReturnNum(String customerReturnNum) {
        this.customerReturnNum = customerReturnNum;
    }

    public String getInvalidCustomerReturnNum() {
        return invalidCustomerReturnNum;
    }

    public void setInvalidCustomerReturnNum(String invalidCustomerReturnNum) {
        this.invalidCustomerReturnNum = invalidCustomerReturnNum;
    }

    public BigDecimal getChangeSaveAmount() {
        return changeSaveAmount;
    }

    public void setChangeSaveAmount(BigDecimal changeSaveAmount) {
        this.changeSaveAmount = changeSaveAmount;
    }

    public String getChangeSaveNum() {
        return changeSaveNum;
    }

    public void setChangeSaveNum(String changeSaveNum) {
        this.changeSaveNum = changeSaveNum;
    }

    public BigDecimal getInvalidChangeSaveAmount() {
        return invalidChangeSaveAmount;
    }

    public void setInvalidChangeSaveAmount(BigDecimal invalidChangeSaveAmount) {
        this.invalidChangeSaveAmount = invalidChangeSaveAmount;
    }

    public List<CashierTicketPayment> getConsolidatedPayments() {
        return consolidatedPayments;
    }

    public String getInvalidChangeSaveNum() {
        return invalidChangeSaveNum;
    }

    public void setInvalidChangeSaveNum(String invalidChangeSaveNum) {
        this.invalidChangeSaveNum = invalidChangeSaveNum;
    }

    public BigDecimal getGrossChargeAmount() {
        return grossChargeAmount;
    }

    public void setGrossChargeAmount(BigDecimal grossChargeAmount) {
        this.grossChargeAmount = grossChargeAmount;
    }

    public String getGrossChargeNum() {
        return grossChargeNum;
    }

    public void setGrossChargeNum(String grossChargeNum) {
        this.grossChargeNum = grossChargeNum;
    }

    public BigDecimal getGrossGiftAmount() {
        return grossGiftAmount;
    }

    public void setGrossGiftAmount(BigDecimal grossGiftAmount) {
        this.grossGiftAmount = grossGiftAmount;
    }

    public String getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(String giftNum) {
        this.giftNum = giftNum;
    }

    public BigDecimal getInvalidChargeAmount() {
        return invalidChargeAmount;
    }

    public void setInvalidChargeAmount(BigDecimal invalidChargeAmount) {
        this.invalidChargeAmount = invalidChargeAmount;
    }

    public String getInvalidChargeNum() {
        return invalidChargeNum;
    }

    public void setInvalidChargeNum(String invalidChargeNum) {
        this.invalidChargeNum = invalidChargeNum;
    }

    public BigDecimal getInvalidGiftAmount() {
        return invalidGiftAmount;
    }

    public void setInvalidGiftAmount(BigDecimal invalidGiftAmount) {
        this.invalidGiftAmount = invalidGiftAmount;
    }

    public String getInvalidGiftNum() {
        return invalidGiftNum;
    }

    public void setInvalidGiftNum(String invalidGiftNum) {
        this.invalidGiftNum = invalidGiftNum;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public String getCreditNum() {
        return creditNum;
    }

    public void setCreditNum(String creditNum) {
        this.creditNum = creditNum;
    }

    public BigDecimal getChargeDebtMoney() {
        return chargeDebtMoney;
    }

    public void setChargeDebtMoney(BigDecimal chargeDebtMoney) {
        this.chargeDebtMoney = chargeDebtMoney;
    }

    public String getChargeDebtNum() {
        return chargeDebtNum;
    }

    public void setChargeDebtNum(String chargeDebtNum) {
        this.chargeDebtNum = chargeDebtNum;
    }

    public BigDecimal getCustomerReturnGiftAmount() {
        return customerReturnGiftAmount;
    }

    public void setCustomerReturnGiftAmount(BigDecimal customerReturnGiftAmount) {
        this.customerReturnGiftAmount = customerReturnGiftAmount;
    }

    public String getCustomerReturnGiftNum() {
        return customerReturnGiftNum;
    }

    public void setCustomerReturnGiftNum(String customerReturnGiftNum) {
        this.customerReturnGiftNum = customerReturnGiftNum;
    }

    public BigDecimal getInvalidCustomerReturnGiftAmount() {
        return invalidCustomerReturnGiftAmount;
    }

    public void setInvalidCustomerReturnGiftAmount(BigDecimal invalidCustomerReturnGiftAmount) {
        this.invalidCustomerReturnGiftAmount = invalidCustomerReturnGiftAmount;
    }

    public String getInvalidCustomerReturnGiftNum() {
        return invalidCustomerReturnGiftNum;
    }

    public void setInvalidCustomerReturnGiftNum(String invalidCustomerReturnGiftNum) {
        this.invalidCustomerReturnGiftNum = invalidCustomerReturnGiftNum;
    }

    public List<CashierTicketPayment> getConsolidatedSalePayments() {
        return consolidatedSalePayments;
    }

    public List<CashierTicketPayment> getConsolidatedRechargePayments() {
        return consolidatedRechargePayments;
    }

    public List<PromotionSummary> getPromotionSummaries() {
        return promotionSummaries;
    }

    public void setPromotionSummaries(List<PromotionSummary> promotionSummaries) {
        this.promotionSummaries = promotionSummaries;
    }

    public BigDecimal getActualAmount() {
        return actualAmount;
    }

    public BigDecimal getChargeCashAmount() {
        return chargeCashAmount;
    }

    public void setChargeCashAmount(BigDecimal chargeCashAmount) {
        this.chargeCashAmount = chargeCashAmount;
    }

    public BigDecimal getChargeUnionAmount() {
        return chargeUnionAmount;
    }

    public void setChargeUnionAmount(BigDecimal chargeUnionAmount) {
        this.chargeUnionAmount = chargeUnionAmount;
    }

    public BigDecimal getChargeAlipayAmount() {
        return chargeAlipayAmount;
    }

    public void setChargeAlipayAmount(BigDecimal chargeAlipayAmount) {
        this.chargeAlipayAmount = chargeAlipayAmount;
    }

    public BigDecimal getOnlinePayAmount() {
        return onlinePayAmount;
    }

    public void setOnlinePayAmount(BigDecimal onlinePayAmount) {
        this.onlinePayAmount = onlinePayAmount;
    }

    public BigDecimal getThirdPartyPaymentAmount() {
        return thirdPartyPaymentAmount;
    }

    public void setThirdPartyPaymentAmount(BigDecimal thirdPartyPaymentAmount) {
        this.thirdPartyPaymentAmount = thirdPartyPaymentAmount;
    }

    public BigDecimal getChargeWxPayAmount() {
        return chargeWxPayAmount;
    }

    public void setChargeWxPayAmount(BigDecimal chargeWxPayAmount) {
        this.chargeWxPayAmount = chargeWxPayAmount;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public BigDecimal getServiceAmount() {
        return serviceAmount;
    }

    public void setServiceAmount(BigDecimal serviceAmount) {
        this.serviceAmount = serviceAmount;
    }

    public BigDecimal getTakeOutOrderAmount() {
        return takeOutOrderAmount;
    }

    public void setTakeOutOrderAmount(BigDecimal takeOutOrderAmount) {
        this.takeOutOrderAmount = takeOutOrderAmount;
    }

    public boolean isBlindHandover() {
        return blindHandover;
    }

    public void setBlindHandover(boolean blindHandover) {
        this.blindHandover = blindHandover;
    }

    public PromotionPassProductData getPromotionPassProductData() {
        return promotionPassProductData;
    }

    public void setPromotionPassProductData(PromotionPassProductData promotionPassProductData) {
        this.promotionPassProductData = promotionPassProductData;
    }

    public BigDecimal getPrepayTotalAmount() {
        return prepayTotalAmount;
    }

    public void setPrepayTotalAmount(BigDecimal prepayTotalAmount) {
        this.prepayTotalAmount = prepayTotalAmount;
    }

    public BigDecimal getSurchargeAmount() {
        return surchargeAmount;
    }

    public void setSurchargeAmount(BigDecimal surchargeAmount) {
        this.surchargeAmount = surchargeAmount;
    }

    public String getIncomeExpenseNum() {
        return incomeExpenseNum;
    }

    public void setIncomeExpenseNum(String incomeExpenseNum) {
        this.incomeExpenseNum = incomeExpenseNum;
    }

    public List<CashierTicketPayment> getCustomerReturnCardPayments() {
        return customerReturnCardPayments;
    }

    public void setCustomerReturnCardPayments(List<CashierTicketPayment> customerReturnCardPayments) {
        this.customerReturnCardPayments = customerReturnCardPayments;
    }

    public String getLogoutDatetime() {
        return logoutDatetime;
    }

    public void setLogoutDatetime(String logoutDatetime) {
        this.logoutDatetime = logoutDatetime;
    }
}
