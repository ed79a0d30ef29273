/*
 * Accumulates one cashier's shift totals in memory and writes them to the handover table. A
 * session is built around the login cashier with every money total at zero and every payment list
 * empty. saveReceiptData then adds each ticket or reverses one, while chargeCustomerMoney,
 * chargeCustomerDebtMoney and addChangeSaveAmount add member recharges, repaid debt and saved
 * change. Ticket and recharge money is grouped per pay-method code in cashierTicketPayments and
 * rechargePayments, each entry created the first time its code is seen. The static saveCashierData
 * methods persist the shared session in AppState.cashierData, not a given instance;
 * saveReceiptData calls the no-argument one after every ticket.
 */
package cn.valririo.www.mo;

import cn.valririo.www.util.CopyUtils;
import cn.valririo.www.app.AppState;
import app.db.HandoverTable;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketPayment;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CashierData {
    /**
     * The cashier whose shift this is; the no-argument saveCashierData writes nothing while it is
     * null, and its uid selects the handover row.
     */
    private SdkCashier loginCashier;
    private String handoverNumber;
    /**
     * Every BigDecimal total starts at zero so the accumulating methods can call add on it
     * directly; a setter that puts null here makes the next add on that total throw.
     */
    private BigDecimal revolvingAmount = BigDecimal.ZERO;
    private String loginDatetime;
    /**
     * Counters are plain ints starting at 0; saveReceiptData moves them by +1 or -1, so reversing
     * a ticket brings them back to where they were.
     */
    private int backOddNum;
    private BigDecimal backAmount = BigDecimal.ZERO;
    private int delOddNum;
    private BigDecimal delSaleAmount = BigDecimal.ZERO;
    /**
     * One entry per pay-method code used by tickets, appended in the order codes first appear;
     * paymentOf finds or creates the entry for each ticket payment.
     */
    private List<CashierTicketPayment> cashierTicketPayments = new ArrayList<>();
    private BigDecimal buyPassProductCashAmount = BigDecimal.ZERO;
    private BigDecimal incomeExpenseAmount = BigDecimal.ZERO;
    private List<CashierTicketPayment> prepayPayments = new ArrayList<>();
    private BigDecimal customerReturnAmount = BigDecimal.ZERO;
    private List<CashierTicketPayment> prepaidCardPayments = new ArrayList<>();
    private List<CashierTicketPayment> buyGiftPackagePayments = new ArrayList<>();
    private List<CashierTicketPayment> buyPrivilegeCardPayments = new ArrayList<>();
    private List<CashierTicketPayment> customerUpgradePayments = new ArrayList<>();
    private List<CashierTicketPayment> buyCouponPayments = new ArrayList<>();
    private BigDecimal realCash = BigDecimal.ZERO;
    private BigDecimal receivableAmount = BigDecimal.ZERO;
    private BigDecimal saleAmount = BigDecimal.ZERO;
    private List<CashierTicketPayment> buyPassProductPayments = new ArrayList<>();
    private BigDecimal chargeAmount = BigDecimal.ZERO;
    private BigDecimal giftAmount = BigDecimal.ZERO;
    /**
     * Recharge money per pay-method code, kept apart from ticket payments; rechargePaymentOf finds
     * or creates the entry, and only valid recharges reach it.
     */
    private List<CashierTicketPayment> rechargePayments = new ArrayList<>();
    private int oddNum;
    private int netOddNum;
    private BigDecimal invalidCustomerReturnAmount = BigDecimal.ZERO;
    private int customerReturnNum;
    private int invalidCustomerReturnNum;
    private BigDecimal changeSaveAmount = BigDecimal.ZERO;
    private int changeSaveNum;
    private BigDecimal invalidChangeSaveAmount = BigDecimal.ZERO;
    /**
     * Has a getter and no setter, as do consolidatedSalePayments and consolidatedRechargePayments,
     * so outside code can change these only through the returned list.
     */
    private List<CashierTicketPayment> consolidatedPayments = new ArrayList<>();
    private int invalidChangeSaveNum;
    /**
     * chargeCustomerMoney adds each valid recharge both here and to chargeAmount, so the two match
     * unless one is replaced through its setter.
     */
    private BigDecimal grossChargeAmount = BigDecimal.ZERO;
    private int grossChargeNum;
    private BigDecimal grossGiftAmount = BigDecimal.ZERO;
    private int giftNum;
    /**
     * Voided recharges land here and in invalidChargeNum only; they never reach chargeAmount,
     * grossChargeAmount or rechargePayments.
     */
    private BigDecimal invalidChargeAmount = BigDecimal.ZERO;
    private int invalidChargeNum;
    private BigDecimal invalidGiftAmount = BigDecimal.ZERO;
    private int invalidGiftNum;
    /**
     * Only tickets with a non-null, non-zero credit move this total and creditNum.
     */
    private BigDecimal creditAmount = BigDecimal.ZERO;
    private int creditNum;
    private BigDecimal chargeDebtMoney = BigDecimal.ZERO;
    private int chargeDebtNum;
    private BigDecimal customerReturnGiftAmount = BigDecimal.ZERO;
    private int customerReturnGiftNum;
    private BigDecimal invalidCustomerReturnGiftAmount = BigDecimal.ZERO;
    private int invalidCustomerReturnGiftNum;
    private List<CashierTicketPayment> consolidatedSalePayments = new ArrayList<>();
    private List<CashierTicketPayment> consolidatedRechargePayments = new ArrayList<>();
    private List<PromotionSummary> promotionSummaries = new ArrayList<>();
    /**
     * Has no setter; among the methods here only saveReceiptData changes it, adding sales and
     * taking refunds off.
     */
    private BigDecimal actualAmount = BigDecimal.ZERO;
    private BigDecimal chargeCashAmount = BigDecimal.ZERO;
    private BigDecimal chargeUnionAmount = BigDecimal.ZERO;
    private BigDecimal chargeAlipayAmount = BigDecimal.ZERO;
    private BigDecimal onlinePayAmount = BigDecimal.ZERO;
    private BigDecimal thirdPartyPaymentAmount = BigDecimal.ZERO;
    private BigDecimal chargeWxPayAmount = BigDecimal.ZERO;
    private BigDecimal taxAmount = BigDecimal.ZERO;
    private BigDecimal serviceAmount = BigDecimal.ZERO;
    /**
     * Fed by saveReceiptData for tickets that carry a non-empty web order number.
     */
    private BigDecimal takeOutOrderAmount = BigDecimal.ZERO;
    private boolean blindHandover;
    private PromotionPassProductData promotionPassProductData;
    private BigDecimal prepayTotalAmount = BigDecimal.ZERO;
    private BigDecimal surchargeAmount = BigDecimal.ZERO;
    private int incomeExpenseNum;
    private List<CashierTicketPayment> customerReturnCardPayments = new ArrayList<>();
    private String logoutDatetime;

    /**
     * Only the login cashier is set here; handoverNumber, loginDatetime, logoutDatetime and
     * promotionPassProductData stay null until set, and every total and list starts at zero or
     * empty.
     */
    public CashierData(SdkCashier loginCashier) {
        this.loginCashier = loginCashier;
    }

    /** Writes the session's totals into its open handover row (the newest shift start of the login cashier). */
    public static void saveCashierData() {
        // Works on the shared AppState.cashierData, so saveReceiptData called on any other
        // instance, such as a deepCopy result, still writes the shared session and not that
        // instance.
        CashierData data = AppState.cashierData;
        // With no session or no logged-in cashier there is no cashier uid to select a row by, so
        // nothing is written.
        if (data == null || data.loginCashier == null) {
            return;
        }
        // Selects rows with action "0" for this cashier's uid; which matching row comes first
        // depends on the order queryHandovers returns.
        List<SdkHandover> open = HandoverTable.getInstance().queryHandovers("action=? and cashierUid=?",
                new String[]{"0", String.valueOf(data.loginCashier.getUid())});
        // With no matching row the totals stay in memory only; with several, only the first one is
        // updated.
        if (!open.isEmpty()) {
            HandoverTable.getInstance().updateCashierData(open.get(0).getId(), data);
        }
    }

    /** Writes the session's totals into handover row id and gives it the status. */
    public static void saveCashierData(long id, int status) {
        // The totals are written only when a session exists, but row id gets the status either
        // way.
        if (AppState.cashierData != null) {
            HandoverTable.getInstance().updateCashierData(id, AppState.cashierData);
        }
        HandoverTable.getInstance().updateStatus(id, status);
    }

    /**
     * The result comes from CopyUtils.copy; neither saveCashierData method ever writes it, since
     * both read AppState.cashierData.
     */
    public CashierData deepCopy() {
        return CopyUtils.copy(this);
    }

    public void setLoginCashier(SdkCashier loginCashier) {
        this.loginCashier = loginCashier;
    }

    public SdkCashier getLoginCashier() {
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

    public int getBackOddNum() {
        return backOddNum;
    }

    public void setBackOddNum(int backOddNum) {
        this.backOddNum = backOddNum;
    }

    public BigDecimal getBackAmount() {
        return backAmount;
    }

    public void setBackAmount(BigDecimal backAmount) {
        this.backAmount = backAmount;
    }

    public int getDelOddNum() {
        return delOddNum;
    }

    public void setDelOddNum(int delOddNum) {
        this.delOddNum = delOddNum;
    }

    public BigDecimal getDelSaleAmount() {
        return delSaleAmount;
    }

    public void setDelSaleAmount(BigDecimal delSaleAmount) {
        this.delSaleAmount = delSaleAmount;
    }

    /**
     * Returns the field itself, so a caller that edits the list edits this shift's totals.
     */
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

    public int getOddNum() {
        return oddNum;
    }

    public void setOddNum(int oddNum) {
        this.oddNum = oddNum;
    }

    public int getNetOddNum() {
        return netOddNum;
    }

    public void setNetOddNum(int netOddNum) {
        this.netOddNum = netOddNum;
    }

    public BigDecimal getInvalidCustomerReturnAmount() {
        return invalidCustomerReturnAmount;
    }

    public void setInvalidCustomerReturnAmount(BigDecimal invalidCustomerReturnAmount) {
        this.invalidCustomerReturnAmount = invalidCustomerReturnAmount;
    }

    public int getCustomerReturnNum() {
        return customerReturnNum;
    }

    public void setCustomerReturnNum(int customerReturnNum) {
        this.customerReturnNum = customerReturnNum;
    }

    public int getInvalidCustomerReturnNum() {
        return invalidCustomerReturnNum;
    }

    public void setInvalidCustomerReturnNum(int invalidCustomerReturnNum) {
        this.invalidCustomerReturnNum = invalidCustomerReturnNum;
    }

    public BigDecimal getChangeSaveAmount() {
        return changeSaveAmount;
    }

    public void setChangeSaveAmount(BigDecimal changeSaveAmount) {
        this.changeSaveAmount = changeSaveAmount;
    }

    public int getChangeSaveNum() {
        return changeSaveNum;
    }

    public void setChangeSaveNum(int changeSaveNum) {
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

    public int getInvalidChangeSaveNum() {
        return invalidChangeSaveNum;
    }

    public void setInvalidChangeSaveNum(int invalidChangeSaveNum) {
        this.invalidChangeSaveNum = invalidChangeSaveNum;
    }

    public BigDecimal getGrossChargeAmount() {
        return grossChargeAmount;
    }

    public void setGrossChargeAmount(BigDecimal grossChargeAmount) {
        this.grossChargeAmount = grossChargeAmount;
    }

    public int getGrossChargeNum() {
        return grossChargeNum;
    }

    public void setGrossChargeNum(int grossChargeNum) {
        this.grossChargeNum = grossChargeNum;
    }

    public BigDecimal getGrossGiftAmount() {
        return grossGiftAmount;
    }

    public void setGrossGiftAmount(BigDecimal grossGiftAmount) {
        this.grossGiftAmount = grossGiftAmount;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }

    public BigDecimal getInvalidChargeAmount() {
        return invalidChargeAmount;
    }

    public void setInvalidChargeAmount(BigDecimal invalidChargeAmount) {
        this.invalidChargeAmount = invalidChargeAmount;
    }

    public int getInvalidChargeNum() {
        return invalidChargeNum;
    }

    public void setInvalidChargeNum(int invalidChargeNum) {
        this.invalidChargeNum = invalidChargeNum;
    }

    public BigDecimal getInvalidGiftAmount() {
        return invalidGiftAmount;
    }

    public void setInvalidGiftAmount(BigDecimal invalidGiftAmount) {
        this.invalidGiftAmount = invalidGiftAmount;
    }

    public int getInvalidGiftNum() {
        return invalidGiftNum;
    }

    public void setInvalidGiftNum(int invalidGiftNum) {
        this.invalidGiftNum = invalidGiftNum;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public int getCreditNum() {
        return creditNum;
    }

    public void setCreditNum(int creditNum) {
        this.creditNum = creditNum;
    }

    public BigDecimal getChargeDebtMoney() {
        return chargeDebtMoney;
    }

    public void setChargeDebtMoney(BigDecimal chargeDebtMoney) {
        this.chargeDebtMoney = chargeDebtMoney;
    }

    public int getChargeDebtNum() {
        return chargeDebtNum;
    }

    public void setChargeDebtNum(int chargeDebtNum) {
        this.chargeDebtNum = chargeDebtNum;
    }

    public BigDecimal getCustomerReturnGiftAmount() {
        return customerReturnGiftAmount;
    }

    public void setCustomerReturnGiftAmount(BigDecimal customerReturnGiftAmount) {
        this.customerReturnGiftAmount = customerReturnGiftAmount;
    }

    public int getCustomerReturnGiftNum() {
        return customerReturnGiftNum;
    }

    public void setCustomerReturnGiftNum(int customerReturnGiftNum) {
        this.customerReturnGiftNum = customerReturnGiftNum;
    }

    public BigDecimal getInvalidCustomerReturnGiftAmount() {
        return invalidCustomerReturnGiftAmount;
    }

    public void setInvalidCustomerReturnGiftAmount(BigDecimal invalidCustomerReturnGiftAmount) {
        this.invalidCustomerReturnGiftAmount = invalidCustomerReturnGiftAmount;
    }

    public int getInvalidCustomerReturnGiftNum() {
        return invalidCustomerReturnGiftNum;
    }

    public void setInvalidCustomerReturnGiftNum(int invalidCustomerReturnGiftNum) {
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

    public int getIncomeExpenseNum() {
        return incomeExpenseNum;
    }

    public void setIncomeExpenseNum(int incomeExpenseNum) {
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

    /**
     * Adds a ticket to the shift totals; reverse takes a ticket that was added back out. Refunds count
     * apart from sales (and come off the actual takings); web orders also count as take-out; credit, tax, service fee and surcharge add up.
     * The ticket's uid, source and promotion-pass lines are not part of the shift totals.
     */
    public void saveReceiptData(boolean reverse, boolean refund, BigDecimal amount, List<SdkTicketPayment> payments,
                                String webOrderNo, BigDecimal taxFee, BigDecimal serviceFee, List<?> passItems,
                                long ticketUid, String orderSource, BigDecimal surcharge, BigDecimal credit) {
        // The sign drives every change below: the same call with reverse true subtracts exactly
        // what it added with reverse false.
        int sign = reverse ? -1 : 1;
        // A null amount counts as zero, yet the ticket still moves oddNum or backOddNum by the
        // sign.
        BigDecimal signed = amount == null ? BigDecimal.ZERO : amount.multiply(BigDecimal.valueOf(sign));
        if (refund) {
            backOddNum += sign;
            // Refunds use the absolute value, so the amount's own sign does not matter: refund
            // amount -30 gives sign 1, signed -30, abs 30, so backAmount rises by 30 and
            // actualAmount falls by 30; reversing it gives sign -1, signed 30, so backAmount falls
            // by 30 and actualAmount rises by 30.
            backAmount = backAmount.add(signed.abs().multiply(BigDecimal.valueOf(sign)));
            actualAmount = actualAmount.subtract(signed.abs().multiply(BigDecimal.valueOf(sign)));
        } else {
            oddNum += sign;
            // A sale of 50 adds 50 to both saleAmount and actualAmount and one to oddNum;
            // reversing it takes the same 50 and the one back out.
            saleAmount = saleAmount.add(signed);
            actualAmount = actualAmount.add(signed);
        }
        // Take-out uses signed as it stands, not its absolute value, so a refund passed with
        // amount -30 lowers this total by 30, unlike backAmount.
        if (webOrderNo != null && !webOrderNo.isEmpty()) {
            takeOutOrderAmount = takeOutOrderAmount.add(signed);
        }
        // Null fees become zero through signedOf, so a ticket without tax, service fee or
        // surcharge leaves those totals unchanged.
        taxAmount = taxAmount.add(signedOf(taxFee, sign));
        serviceAmount = serviceAmount.add(signedOf(serviceFee, sign));
        surchargeAmount = surchargeAmount.add(signedOf(surcharge, sign));
        // creditNum counts only tickets with credit, not all tickets; a reversed one takes its
        // credit and the count back out.
        if (credit != null && credit.signum() != 0) {
            creditAmount = creditAmount.add(signedOf(credit, sign));
            creditNum += sign;
        }
        // A null payment list books nothing; otherwise each payment goes to its pay method's entry
        // with the signed amount and the sign.
        if (payments != null) {
            for (SdkTicketPayment payment : payments) {
                // A payment whose amount is null passes zero money but still passes the sign.
                paymentOf(payment).add(signedOf(payment.getAmount(), sign), sign);
            }
        }
        // Persists after every ticket, so the open handover row follows each sale, refund or
        // reversal as it happens.
        saveCashierData();
    }

    /**
     * Multiplies by +1 or -1 and maps null to zero, so the totals fed through it are never given
     * null.
     */
    private static BigDecimal signedOf(BigDecimal value, int sign) {
        return value == null ? BigDecimal.ZERO : value.multiply(BigDecimal.valueOf(sign));
    }

    /**
     * Linear search over cashierTicketPayments; the first entry whose method code equals the
     * payment's code is reused.
     */
    private CashierTicketPayment paymentOf(SdkTicketPayment payment) {
        for (CashierTicketPayment p : cashierTicketPayments) {
            if (p.getSdkCustomerPayMethod() != null && payment.getPayMethodCode() != null
                    && p.getSdkCustomerPayMethod().getCode() == payment.getPayMethodCode()) {
                return p;
            }
        }
        // The store's pay method of the code (its name and enable state print on the handover slip).
        SdkCustomerPayMethod method = cn.valririo.www.app.AppState.getCustomerPayMethod(payment.getPayMethodCode());
        // The store has no method for this code, so one is built from the payment's own code (0
        // when it has none) and its pay-method name.
        if (method == null) {
            method = new SdkCustomerPayMethod();
            method.setCode(payment.getPayMethodCode() == null ? 0 : payment.getPayMethodCode());
            method.setName(payment.getPayMethod());
        }
        // A new entry goes at the end, so the list keeps codes in the order they first appeared.
        CashierTicketPayment p = new CashierTicketPayment(method);
        cashierTicketPayments.add(p);
        return p;
    }

    /**
     * Money put on a member's account at this till (a recharge, or change kept as balance): the
     * amount and gift go into the shift's charge totals; a voided charge counts as invalid.
     */
    public void chargeCustomerMoney(BigDecimal amount, BigDecimal gift, cn.valririo.www.vo.SdkCustomerPayMethod payMethod, boolean invalid) {
        // A voided charge changes only the invalid totals and returns before any valid one; its
        // gift counts only when present and non-zero.
        if (invalid) {
            invalidChargeAmount = invalidChargeAmount.add(amount);
            invalidChargeNum++;
            if (gift != null && gift.signum() != 0) {
                invalidGiftAmount = invalidGiftAmount.add(gift);
                invalidGiftNum++;
            }
            return;
        }
        // amount must not be null, because BigDecimal.add throws on null. Example: a valid charge
        // of 100 with gift 20 adds 100 to chargeAmount and grossChargeAmount, 20 to giftAmount and
        // grossGiftAmount, and one each to grossChargeNum and giftNum. Unlike saveReceiptData,
        // nothing here writes the handover row; the totals reach it at the next saveCashierData.
        chargeAmount = chargeAmount.add(amount);
        grossChargeAmount = grossChargeAmount.add(amount);
        grossChargeNum++;
        // Without a pay method the money still counts in chargeAmount but goes under no recharge
        // entry.
        if (payMethod != null) {
            // Books the amount with sign 1, the same add call saveReceiptData uses for a ticket
            // payment.
            rechargePaymentOf(payMethod).add(amount, 1);
        }
        if (gift != null && gift.signum() != 0) {
            giftAmount = giftAmount.add(gift);
            grossGiftAmount = grossGiftAmount.add(gift);
            giftNum++;
        }
    }

    /**
     * The same find-or-create by code as paymentOf, but over rechargePayments, and a new entry
     * reuses the given method object instead of looking one up.
     */
    private CashierTicketPayment rechargePaymentOf(SdkCustomerPayMethod payMethod) {
        for (CashierTicketPayment p : rechargePayments) {
            if (p.getSdkCustomerPayMethod() != null && p.getSdkCustomerPayMethod().getCode() == payMethod.getCode()) {
                return p;
            }
        }
        CashierTicketPayment p = new CashierTicketPayment(payMethod);
        rechargePayments.add(p);
        return p;
    }

    /** A debt repaid at this till goes into the shift's repaid-debt total. */
    public void chargeCustomerDebtMoney(BigDecimal amount) {
        // amount must not be null; each call counts one repayment, and no method here takes one
        // back out.
        chargeDebtMoney = chargeDebtMoney.add(amount);
        chargeDebtNum++;
    }

    /** Change kept on a member's account at this till goes into the shift's change-saved total. */
    public void addChangeSaveAmount(BigDecimal amount) {
        // chargeCustomerMoney never touches this total, so change kept as balance reaches it only
        // through this method or its setter; amount must not be null.
        changeSaveAmount = changeSaveAmount.add(amount);
        changeSaveNum++;
    }
}
