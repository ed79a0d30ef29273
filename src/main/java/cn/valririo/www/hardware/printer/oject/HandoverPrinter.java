/*
 * Builds the text lines of a cashier handover (shift-close) receipt from a CashierData snapshot
 * for a given printer. toPrintStrings is the entry point: it binds the printer and a fresh
 * PrintUtil, then concatenates the company header, cashier and shift lines, the payment summary,
 * the promotion table and the used-coupon table. Most of the work is in buildPaymentLines, which
 * derives cash-drawer and business totals from several payment lists and prints per-category
 * breakdowns. The builders read the printer, printUtil and column-width fields, so they only work
 * after toPrintStrings has set them.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.CashierPrintJob;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.PromotionPassProductData;
import cn.valririo.www.mo.PromotionSummary;
import cn.valririo.www.mo.TicketUsedCoupon;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkUser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.app.AppConfig;
import config.AppConfig2;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;
import app.db.CouponUsageDao;
import app.db.PromotionCouponTable;
import app.settings.ManagerHangReceipt;
import res.StringRes2;

/**
 * Print job for the handover receipt; the inherited cashierData is fixed at construction, while
 * printer, printUtil and maxLineLen are used per print.
 */
public class HandoverPrinter
        extends CashierPrintJob {
    /**
     * fontSize and lineHeight are reset on every toPrintStrings call according to maxLineLen, so
     * these initial values only hold before the first print.
     */
    private int fontSize = 14;
    private int lineHeight = 6;
    /**
     * labelWidth and valueWidth are the two column widths passed to formatRow; calcColumnWidths
     * overwrites these defaults before the coupon table is built.
     */
    private int labelWidth = 20;
    private int valueWidth = 12;

    /**
     * The drawer-open flag starts out as the inverse of one permission check on the login cashier;
     * setPrintEnabled later overwrites it.
     */
    public HandoverPrinter(CashierData cashierData) {
        super(cashierData);
        this.needOpenDrawer = !cashierData.getLoginCashier().hasAuth(1382324675028873891L);
    }

    /**
     * Returns a localized "quantity and amount" fragment for pass-product sales, or null when the
     * snapshot has no pass-product data; the caller treats null and empty alike through
     * TextUtils.isEmpty.
     */
    private String getPassProductSummary() {
        PromotionPassProductData promotionPassProductData = this.cashierData.getPromotionPassProductData();
        if (promotionPassProductData != null) {
            String totalAmountText = NumberUtil2.formatDecimal(promotionPassProductData.totalAmount);
            return ManagerApp.getInstance().getString(StringRes2.handover_pass_product, new Object[]{NumberUtil2.formatDecimal(promotionPassProductData.totalQty), totalAmountText});
        }
        return null;
    }

    /**
     * Splits the line into a label column and a value column for the coupon table, based on how
     * wide the three header words print. Example with maxLineLen 48, a header printing 16 wide and
     * the qty plus discount words printing 10 wide: spare = (48 - 16) * 7 / 10 = 22, labelWidth =
     * 22 + 10 = 32, valueWidth = 48 - 32 = 16.
     */
    private void calcColumnWidths() {
        String headerText = this.getResourceString(StringRes2.coupon_name) + this.getResourceString(StringRes2.qty) + this.getResourceString(StringRes2.discount_money);
        // Integer arithmetic: the multiply runs before the divide, so 32 * 7 = 224 becomes 22, not
        // 0. If the header is wider than the line, spare goes negative and shrinks the label
        // column.
        int spare = (this.maxLineLen - StringUtil.getPrintWidth(headerText, this.printer)) * 7 / 10;
        int qtyAndDiscountWidth = StringUtil.getPrintWidth(this.getResourceString(StringRes2.qty) + this.getResourceString(StringRes2.discount_money), this.printer);
        this.labelWidth = spare + qtyAndDiscountWidth;
        this.valueWidth = this.maxLineLen - this.labelWidth;
    }

    /**
     * Returns false for a null address, otherwise true when the address contains either of two
     * fixed substrings (case-sensitive); the tax block uses the result to choose which tax label
     * to print.
     */
    public static boolean isMalaysia(String address) {
        if (address == null) return false;
        boolean found = address.contains("\u9a6c\u6765\u897f\u4e9a") || address.contains("Malaysia");
        if (found) return true;
        return false;
    }

    /**
     * Produces the main body of the receipt in a fixed order: counts and sales, cash-drawer total,
     * business totals, single-line figures, per-method payment lines, tax and service,
     * per-category sections and surcharge. Blocks that print only under conditions add their own
     * divider so that empty blocks leave no stray separators.
     */
    private ArrayList<String> buildPaymentLines(CashierData cashierData) {
        ArrayList<String> lines = new ArrayList<>();
        List<CashierTicketPayment> ticketPayments = cashierData.getCashierTicketPayments();
        BigDecimal cashSaleAmount = BigDecimal.ZERO;
        BigDecimal actualAmount = cashierData.getActualAmount();
        // Takes the amount of the first ticket payment whose method code is 1 and stops there;
        // when there is none, the value stays zero and feeds both the cash-sale line and the
        // drawer total.
        if (CollectionUtil.isNotEmpty(ticketPayments)) {
            for (CashierTicketPayment cashierTicketPayment : ticketPayments) {
                if (cashierTicketPayment.getSdkCustomerPayMethod().getCode() != 1) continue;
                cashSaleAmount = cashierTicketPayment.getAmount();
                break;
            }
        }
        lines.add(this.printUtil.getDividerLine());
        lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.all_odd), cashierData.getOddNum() + cashierData.getNetOddNum() + ""));
        String saleAmountText = NumberUtil2.formatDecimal(cashierData.getSaleAmount());
        BigDecimal backAmount = cashierData.getBackAmount();
        // A nonzero returned amount, positive or negative, marks the sale amount text with a
        // suffix saying returns are not included; a zero amount prints the plain figure.
        if (backAmount.compareTo(BigDecimal.ZERO) != 0) {
            saleAmountText = saleAmountText + this.getResourceString(StringRes2.not_contain_return_amount);
        }
        String passProductSummary = this.getPassProductSummary();
        // When there is a pass-product summary, it is appended to the total-amount label, so the
        // row shows both the pass-product quantity and amount and the overall sale amount.
        if (!TextUtils.isEmpty(passProductSummary)) {
            lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.all_amount) + passProductSummary, saleAmountText));
        } else {
            lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.all_amount), saleAmountText));
        }
        lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.return_money), NumberUtil2.formatDecimal(backAmount)));
        lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.del_receipt_cnt), cashierData.getDelOddNum() + ""));
        lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.del_receipt_amount), NumberUtil2.formatDecimal(cashierData.getDelSaleAmount())));
        // The hang-receipt totals come from a separate static source, not from cashierData: index
        // 0 is printed under the count label and index 1 under the amount label.
        BigDecimal[] hangTotals = ManagerHangReceipt.sumHangTotals();
        lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.hang_receipt_not_paid_count), NumberUtil2.formatDecimal(hangTotals[0])));
        lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.hang_receipt_not_paid_amount), NumberUtil2.formatDecimal(hangTotals[1])));
        BigDecimal cashReceived = cashSaleAmount.add(BigDecimal.ZERO);//现金收款
        BigDecimal cashRecharge = BigDecimal.ZERO;//会员充值
        // Like the ticket-payment loop, only the first code-1 recharge entry counts; later code-1
        // entries are ignored.
        for (CashierTicketPayment cashierTicketPayment : cashierData.getRechargePayments()) {
            if (cashierTicketPayment.getSdkCustomerPayMethod().getCode() != 1) continue;
            cashRecharge = cashierTicketPayment.getAmount();
            break;
        }
        List<CashierTicketPayment> prepaymentPayments = cashierData.getPrepayPayments();
        BigDecimal bigDecimalPrepaymentPayments = BigDecimal.ZERO;//会员预约
        // The prepayment loop adds up every code-1 entry, while the prepaid-card, gift-package and
        // privilege-card loops below each keep only the first code-1 amount.
        for (CashierTicketPayment prepaymentPayment : prepaymentPayments) {
            if (prepaymentPayment.getSdkCustomerPayMethod().getCode() != 1) continue;
            bigDecimalPrepaymentPayments = bigDecimalPrepaymentPayments.add(prepaymentPayment.getAmount());
        }
        List<CashierTicketPayment> prepaidCardPayments = cashierData.getPrepaidCardPayments();
        BigDecimal bigDecimalPrepaidCardPayments = BigDecimal.ZERO;//购买预付卡
        if (CollectionUtil.isNotEmpty(prepaidCardPayments)) {
            for (CashierTicketPayment cashierTicketPayment : prepaidCardPayments) {
                if (cashierTicketPayment.getSdkCustomerPayMethod().getCode() != 1) continue;
                bigDecimalPrepaidCardPayments = cashierTicketPayment.getAmount();
                break;
            }
        }
        List<CashierTicketPayment> buyGiftPackagePayments = cashierData.getBuyGiftPackagePayments();
        BigDecimal bigDecimalBuyGiftPackagePayments = BigDecimal.ZERO;// 购买礼包
        for (CashierTicketPayment buyGiftPackagePayment : buyGiftPackagePayments) {
            if (buyGiftPackagePayment.getSdkCustomerPayMethod().getCode() != 1) continue;
            bigDecimalBuyGiftPackagePayments = buyGiftPackagePayment.getAmount();
            break;
        }

        List<CashierTicketPayment> buyPrivilegeCardPayments = cashierData.getBuyPrivilegeCardPayments(); // 购买会员权益卡
        BigDecimal bigDecimalBuyPrivilegeCardPayments = BigDecimal.ZERO;
        for (CashierTicketPayment buyPrivilegeCardPayment : buyPrivilegeCardPayments) {
            if (buyPrivilegeCardPayment.getSdkCustomerPayMethod().getCode() != 1) continue;
            bigDecimalBuyPrivilegeCardPayments = buyPrivilegeCardPayment.getAmount();
            break;
        }

        List<CashierTicketPayment> upgradePayments = cashierData.getCustomerUpgradePayments();
        BigDecimal bigDecimalUpgradePayments = BigDecimal.ZERO;
        BigDecimal upgradeAmountSum = BigDecimal.ZERO;
        // Two results come out of one pass: the code-1 amount, where a later match replaces an
        // earlier one, and the sum of all upgrade payments for every method, which is used in the
        // business total and the upgrade line.
        for (CashierTicketPayment upgradePayment : upgradePayments) {
            if (upgradePayment.getSdkCustomerPayMethod().getCode() == 1) bigDecimalUpgradePayments = upgradePayment.getAmount();
            upgradeAmountSum = upgradeAmountSum.add(upgradePayment.getAmount());
        }

        // The drawer amount combines the code-1 portions found above with pass-product cash,
        // revolving, customer-return and income/expense amounts taken straight from the snapshot.
        // Signed inputs such as a negative customer return reduce the total.
        BigDecimal cashboxAmount = cashReceived.add(cashRecharge)
                .add(cashierData.getBuyPassProductCashAmount())
                .add(cashierData.getRevolvingAmount())
                .add(cashierData.getCustomerReturnAmount())//退充值
                .add(bigDecimalPrepaymentPayments)//预约付款
                .add(bigDecimalPrepaidCardPayments)//预付卡付款
                .add(bigDecimalBuyGiftPackagePayments)//礼包付款
                .add(bigDecimalBuyPrivilegeCardPayments)   //权益卡充值金额
                .add(bigDecimalUpgradePayments)  //升级付款
                .add(cashierData.getIncomeExpenseAmount());
        lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.cashbox_money), NumberUtil2.formatDecimal(cashboxAmount)));
        lines.add(this.printUtil.getDividerLine());
        List<CashierTicketPayment> buyPassProductPayments = cashierData.getBuyPassProductPayments();
        BigDecimal passProductSum = BigDecimal.ZERO;
        // Unlike the code-1 loops, pass-product payments are summed for every payment method,
        // because this total feeds the business figures rather than the drawer.
        if (CollectionUtil.isNotEmpty(buyPassProductPayments)) {
            for (CashierTicketPayment buyPassProductPayment : buyPassProductPayments) {
                passProductSum = passProductSum.add(buyPassProductPayment.getAmount());
            }
        }
        BigDecimal chargeAmount = cashierData.getChargeAmount();//充值实收
        // "Other" business income sums all methods of gift-package, privilege-card, prepaid-card
        // and prepayment purchases, then adds the charged-debt amount.
        BigDecimal otherAmount = BigDecimal.ZERO;
        if (CollectionUtil.isNotEmpty(buyGiftPackagePayments)) {
            for (CashierTicketPayment buyGiftPackagePayment : buyGiftPackagePayments) {
                otherAmount = otherAmount.add(buyGiftPackagePayment.getAmount());
            }
        }
        if (CollectionUtil.isNotEmpty(buyPrivilegeCardPayments)) {
            for (CashierTicketPayment privilegePayment : buyPrivilegeCardPayments) {
                otherAmount = otherAmount.add(privilegePayment.getAmount());
            }
        }
        if (CollectionUtil.isNotEmpty(prepaidCardPayments)) {
            for (CashierTicketPayment prepaidCardPayment : prepaidCardPayments) {
                otherAmount = otherAmount.add(prepaidCardPayment.getAmount());
            }
        }
        if (CollectionUtil.isNotEmpty(prepaymentPayments)) {
            for (CashierTicketPayment prepaymentPayment : prepaymentPayments) {
                otherAmount = otherAmount.add(prepaymentPayment.getAmount());
            }
        }
        otherAmount = otherAmount.add(cashierData.getChargeDebtMoney());
        // Example: actual 100, pass products 20, recharge 50, upgrades 10, other 30 gives a
        // business total of 210; the five parts are printed below it in the same order.
        BigDecimal businessTotal = BigDecimal.ZERO.add(actualAmount).add(passProductSum).add(chargeAmount).add(upgradeAmountSum).add(otherAmount);
        lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.business_actual_total), NumberUtil2.formatAmount(businessTotal)));
        lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.business_actual_product), NumberUtil2.formatAmount(actualAmount)));
        lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.business_actual_pass_product), NumberUtil2.formatAmount(passProductSum)));
        lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.business_actual_customer_recharge), NumberUtil2.formatAmount(chargeAmount)));
        lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.customer_pay_upgrade), NumberUtil2.formatAmount(upgradeAmountSum)));
        lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.business_actual_other), NumberUtil2.formatAmount(otherAmount)));
        lines.add(this.printUtil.getDividerLine());
        // These lines print only for particular values of the company configuration string: the
        // cash-sale line is left out for one value, and the third-party payment line is added only
        // for another.
        if (!AppConfig.company.equals("ibox")) {
            lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.cash_sale), NumberUtil2.formatDecimal(cashSaleAmount)));
        }
        if (AppConfig.company.equals("koolpos")) {
            lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.pay_type_koolpos), NumberUtil2.formatDecimal(cashierData.getThirdPartyPaymentAmount())));
        }
        // A plain heading line comes first, then one indented row per recharge payment method,
        // using every recharge entry whatever its code.
        lines.add(this.getResourceString(StringRes2.customer_recharge) + this.printer.LF);
        for (CashierTicketPayment cashierTicketPayment : cashierData.getRechargePayments()) {
            String label = "    " + cashierTicketPayment.getSdkCustomerPayMethod().getDisplayName();
            lines.addAll(this.printUtil.leftRightLines(label, NumberUtil2.formatDecimal(cashierTicketPayment.getAmount())));
        }
        // The reverse-recharge row prints only when the customer-return amount is negative; zero
        // and positive amounts add no row here.
        if (cashierData.getCustomerReturnAmount().compareTo(BigDecimal.ZERO) < 0) {
            lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.customer_reverse_recharge), NumberUtil2.formatDecimal(cashierData.getCustomerReturnAmount())));
        }
        lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.gift_money), NumberUtil2.formatDecimal(cashierData.getGiftAmount())));
        lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.resolve_money), NumberUtil2.formatDecimal(cashierData.getRevolvingAmount())));
        // Joins the pass-product payments as "name:amount" pairs with commas and then removes the
        // trailing comma, so "A:10.00,B:5.00" rather than "A:10.00,B:5.00,". An empty list leaves
        // an empty value column.
        StringBuilder stringBuilder = new StringBuilder(256);
        for (CashierTicketPayment cashierTicketPayment : buyPassProductPayments) {
            stringBuilder.append(cashierTicketPayment.getSdkCustomerPayMethod().getDisplayName());
            stringBuilder.append(':');
            stringBuilder.append(NumberUtil2.formatDecimal(cashierTicketPayment.getAmount()));
            stringBuilder.append(',');
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.buy_pass_product), stringBuilder.toString()));
        lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.cash_income_expense), NumberUtil2.formatDecimal(cashierData.getIncomeExpenseAmount())));
        // The online-order and takeout rows print only for strictly positive amounts.
        if (cashierData.getOnlinePayAmount().compareTo(BigDecimal.ZERO) > 0) {
            lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.web_order_earning), NumberUtil2.formatDecimal(cashierData.getOnlinePayAmount())));
        }
        if (cashierData.getTakeOutOrderAmount().compareTo(BigDecimal.ZERO) > 0) {
            lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.takeout_order_earning), NumberUtil2.formatDecimal(cashierData.getTakeOutOrderAmount())));
        }
        ArrayList<String> methodLines = new ArrayList<>();
        // For one company setting, duplicate ticket payments are dropped. Duplicates are decided
        // by CashierTicketPayment.equals, and the first occurrence keeps its position.
        boolean landiErp = "landiERP".equals(AppConfig.company);
        List<CashierTicketPayment> shownPayments = ticketPayments;
        if (landiErp) {
            shownPayments = new ArrayList<>();
            for (CashierTicketPayment cashierTicketPayment : ticketPayments) {
                if (shownPayments.contains(cashierTicketPayment)) continue;
                shownPayments.add(cashierTicketPayment);
            }
        }
        // Payment methods linked to coupons are always listed below, whatever their enable state.
        List<Integer> couponPayMethodIds = PromotionCouponTable.getInstance().queryCouponPaymethodIds();
        for (CashierTicketPayment cashierTicketPayment : shownPayments) {
            // Zero-amount payments get no row at all, not even the scan breakdown below.
            if (cashierTicketPayment.getAmount().compareTo(BigDecimal.ZERO) == 0) continue;

            SdkCustomerPayMethod sdkCustomerPayMethod = cashierTicketPayment.getSdkCustomerPayMethod();
            int payMethodCode = sdkCustomerPayMethod.getCode();
            int enableState = sdkCustomerPayMethod.getEnable();
            // Because && binds tighter than ||, a row prints when the enable state is anything
            // other than 0, 3 or 5, or the code is a coupon method, or (under the deduplicating
            // company setting) the amount is positive. Rows show an "(n) " count prefix only when
            // the count is positive.
            if (enableState != 0 && enableState != 3 && enableState != 5 || couponPayMethodIds.contains(payMethodCode) || landiErp && cashierTicketPayment.getAmount().compareTo(BigDecimal.ZERO) > 0) {
                String name = cashierTicketPayment.getSdkCustomerPayMethod().getDisplayName();
                int count = cashierTicketPayment.getCount();
                String countPrefix = count > 0 ? "(" + count + ") " : "";
                methodLines.addAll(this.printUtil.leftRightLines(name, countPrefix + NumberUtil2.formatDecimal(cashierTicketPayment.getAmount())));
            } else if ((payMethodCode == 39
                    || payMethodCode == 40
                    || payMethodCode == 41
                    || payMethodCode == -193
                    || payMethodCode == -1014
                    || payMethodCode == -30000
                    || payMethodCode == -1666
                    || payMethodCode == -1700
                    || payMethodCode == 68) && cashierTicketPayment.getAmount().compareTo(BigDecimal.ZERO) != 0) {
                // Fallback for methods that failed the test above: only this fixed set of codes
                // still gets a row, and it has no count prefix.
                methodLines.addAll(this.printUtil.leftRightLines(sdkCustomerPayMethod.getDisplayName(), NumberUtil2.formatDecimal(cashierTicketPayment.getAmount())));
            }
            // When the current payment has one of these codes, the whole shown list is scanned
            // again, and an indented row is added for every payment whose method passes one of the
            // scan-type checks.
            if (payMethodCode == -10007
                    || payMethodCode == -10001
                    || payMethodCode == -10002
                    || payMethodCode == -10003
                    || payMethodCode == -10005
                    || payMethodCode == -10006
                    || payMethodCode == -30002) {
                for (CashierTicketPayment scanPayment : shownPayments) {
                    SdkCustomerPayMethod scanMethod = scanPayment.getSdkCustomerPayMethod();
                    String name = "    " + scanPayment.getSdkCustomerPayMethod().getDisplayName();
                    // Most checks depend only on the scanned method, but two of them also need the
                    // outer payment code to be -10005 or -10006 respectively, so those sub-rows
                    // appear only under the matching outer code.
                    if (!(scanMethod.isAllinPayScan() || scanMethod.isUmpPayScan() || scanMethod.isSxfPayScan() || scanMethod.isLklPayScan() || scanMethod.isOCBCSale() && payMethodCode == -10005 || scanMethod.isOCBCScan() && payMethodCode == -10006 || scanMethod.isHuiFuPayScan() || scanMethod.isFuiouScan())) {
                        continue;
                    }
                    int count = scanPayment.getCount();
                    String countPrefix = count > 0 ? "(" + count + ") " : "";
                    methodLines.addAll(this.printUtil.leftRightLines(name, countPrefix + NumberUtil2.formatDecimal(scanPayment.getAmount())));
                }
            }
        }
        // The divider and the method rows are added together, so a shift with no qualifying
        // payments prints neither.
        if (!methodLines.isEmpty()) {
            lines.add(this.printUtil.getDividerLine());
            lines.addAll(methodLines);
        }
        BigDecimal taxAmount = cashierData.getTaxAmount();
        BigDecimal serviceAmount = cashierData.getServiceAmount();
        // The block prints when either the tax or the service amount is non-null and nonzero; when
        // both are null or zero it is left out.
        if (!(taxAmount == null || taxAmount.compareTo(BigDecimal.ZERO) == 0)
                || !(serviceAmount == null || serviceAmount.compareTo(BigDecimal.ZERO) == 0)) {
            lines.add(this.printUtil.getDividerLine());
            // The net figure is the sale amount minus each non-null component, for example 110 - 6
            // tax - 4 service = 100.
            BigDecimal netAmount = cashierData.getSaleAmount();
            if (taxAmount != null) {
                netAmount = netAmount.subtract(taxAmount);
            }
            if (serviceAmount != null) {
                netAmount = netAmount.subtract(serviceAmount);
            }
            lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.handover_net_amount), NumberUtil2.formatDecimal(netAmount)));
            lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.service_amount), NumberUtil2.formatDecimal(serviceAmount)));
            SdkUser sdkUser = AppState.sdkUser;
            // The tax row's label depends on the logged-in user's address as tested by isMalaysia;
            // with no user, the default tax label is used.
            if (sdkUser != null && HandoverPrinter.isMalaysia(sdkUser.getAddress())) {
                lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.total_tax), NumberUtil2.formatDecimal(taxAmount)));
            } else {
                lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.tax_amount), NumberUtil2.formatDecimal(taxAmount)));
            }
        }
        if (!prepaymentPayments.isEmpty()) {
            lines.add(this.printUtil.getDividerLine());
            // methodLines is reused as scratch space for each category, so it must be cleared
            // before refilling. Otherwise earlier lines would print again.
            methodLines.clear();
            // The section total adds every prepayment entry for every method, and the heading with
            // that total is printed before the per-method rows gathered in methodLines.
            BigDecimal total = BigDecimal.ZERO;
            for (CashierTicketPayment cashierTicketPayment : prepaymentPayments) {
                total = total.add(cashierTicketPayment.getAmount());
                String name = cashierTicketPayment.getSdkCustomerPayMethod().getDisplayName();
                int count = cashierTicketPayment.getCount();
                String countPrefix = count > 0 ? "(" + count + ") " : "";
                methodLines.addAll(this.printUtil.leftRightLines(name, countPrefix + NumberUtil2.formatDecimal(cashierTicketPayment.getAmount())));
            }
            lines.add(this.getResourceString(StringRes2.prepay_amount) + NumberUtil2.formatDecimal(total) + "\n");
            lines.addAll(methodLines);
        }
        // Prepaid-card, gift-package, privilege-card and upgrade sections follow the same pattern:
        // divider, clear the scratch list, sum all entries, print "label:total", then the
        // per-method rows.
        if (!prepaidCardPayments.isEmpty()) {
            lines.add(this.printUtil.getDividerLine());
            methodLines.clear();
            BigDecimal total = BigDecimal.ZERO;
            for (CashierTicketPayment cashierTicketPayment : prepaidCardPayments) {
                total = total.add(cashierTicketPayment.getAmount());
                String name = cashierTicketPayment.getSdkCustomerPayMethod().getDisplayName();
                int count = cashierTicketPayment.getCount();
                String countPrefix = count > 0 ? "(" + count + ") " : "";
                methodLines.addAll(this.printUtil.leftRightLines(name, countPrefix + NumberUtil2.formatDecimal(cashierTicketPayment.getAmount())));
            }
            lines.add(this.getResourceString(StringRes2.pay_type_prepaidcard) + ':' + NumberUtil2.formatDecimal(total) + "\n");
            lines.addAll(methodLines);
        }
        if (!buyGiftPackagePayments.isEmpty()) {
            lines.add(this.printUtil.getDividerLine());
            methodLines.clear();
            BigDecimal total = BigDecimal.ZERO;
            for (CashierTicketPayment cashierTicketPayment : buyGiftPackagePayments) {
                total = total.add(cashierTicketPayment.getAmount());
                String name = cashierTicketPayment.getSdkCustomerPayMethod().getDisplayName();
                int count = cashierTicketPayment.getCount();
                String countPrefix = count > 0 ? "(" + count + ") " : "";
                methodLines.addAll(this.printUtil.leftRightLines(name, countPrefix + NumberUtil2.formatDecimal(cashierTicketPayment.getAmount())));
            }
            lines.add(this.getResourceString(StringRes2.buy_gift_package) + ':' + NumberUtil2.formatDecimal(total) + "\n");
            lines.addAll(methodLines);
        }
        if (!buyPrivilegeCardPayments.isEmpty()) {
            lines.add(this.printUtil.getDividerLine());
            methodLines.clear();
            BigDecimal total = BigDecimal.ZERO;
            for (CashierTicketPayment cashierTicketPayment : buyPrivilegeCardPayments) {
                total = total.add(cashierTicketPayment.getAmount());
                String name = cashierTicketPayment.getSdkCustomerPayMethod().getDisplayName();
                String countPrefix = cashierTicketPayment.getCount() > 0 ? "(" + cashierTicketPayment.getCount() + ") " : "";
                methodLines.addAll(this.printUtil.leftRightLines(name, countPrefix + NumberUtil2.formatDecimal(cashierTicketPayment.getAmount())));
            }
            // This heading is a fixed literal and not a resource lookup, so it does not change
            // with the app language.
            lines.add("购买权益卡" + ':' + NumberUtil2.formatDecimal(total) + "\n");
            lines.addAll(methodLines);
        }
        if (!upgradePayments.isEmpty()) {
            lines.add(this.printUtil.getDividerLine());
            methodLines.clear();
            BigDecimal total = BigDecimal.ZERO;
            for (CashierTicketPayment cashierTicketPayment : upgradePayments) {
                total = total.add(cashierTicketPayment.getAmount());
                String name = cashierTicketPayment.getSdkCustomerPayMethod().getDisplayName();
                int count = cashierTicketPayment.getCount();
                String countPrefix = count > 0 ? "(" + count + ") " : "";
                methodLines.addAll(this.printUtil.leftRightLines(name, countPrefix + NumberUtil2.formatDecimal(cashierTicketPayment.getAmount())));
            }
            lines.add(this.getResourceString(StringRes2.customer_pay_upgrade) + ':' + NumberUtil2.formatDecimal(total) + "\n");
            lines.addAll(methodLines);
        }
        // The surcharge row needs a non-null, strictly positive amount; zero or negative
        // surcharges print nothing.
        if (cashierData.getSurchargeAmount() != null && cashierData.getSurchargeAmount().compareTo(BigDecimal.ZERO) > 0) {
            lines.add(this.printUtil.getDividerLine());
            lines.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.surcharge_amount), NumberUtil2.formatDecimal(cashierData.getSurchargeAmount())));
        }
        return lines;
    }

    /**
     * Picks one title with labeled breaks: the history title when stampEnabled is set, else the
     * after-crash title when printEnabled is set, else the normal handover title. Cashier, start
     * and end rows follow.
     */
    private ArrayList<String> buildCashierLines(SdkCashier sdkCashier) {
        ArrayList<String> lines;
        block4:
        {
            block5:
            {
                block3:
                {
                    lines = new ArrayList<>();
                    if (!this.stampEnabled) break block3;
                    lines.addAll(this.printUtil.titleLines(this.getResourceString(StringRes2.history_handover)));
                    break block4;
                }
                if (!this.printEnabled) break block5;
                lines.addAll(this.printUtil.titleLines(this.getResourceString(StringRes2.handover_after_crash)));
                break block4;
            }
            lines.addAll(this.printUtil.titleLines(this.getResourceString(StringRes2.handover_data)));
        }
        // The cashier is shown as name and job number joined by a hyphen.
        String cashierName = sdkCashier.getName() + "-" + sdkCashier.getJobNumber();
        lines.add(this.getResourceString(StringRes2.cashier_str) + cashierName + this.printer.LF);
        lines.add(this.getResourceString(StringRes2.start) + this.cashierData.getLoginDatetime() + this.printer.LF);
        lines.add(this.getResourceString(StringRes2.end) + this.cashierData.getLogoutDatetime() + this.printer.LF);
        // The counted real cash is added only in blind-handover mode.
        if (blindHandover) {
            lines.add(this.getResourceString(StringRes2.cashier_real_cash) + NumberUtil2.formatDecimal(this.cashierData.getRealCash()) + this.printer.LF);
        }
        return lines;
    }

    /**
     * Prints a four-column promotion table framed by dividers; an empty list returns no lines, not
     * even the header.
     */
    private ArrayList<String> buildPromotionLines(List<PromotionSummary> list) {
        ArrayList<String> lines = new ArrayList<>();
        if (!list.isEmpty()) {
            lines.add(this.printUtil.getDividerLine());
            String[] head = {this.getResourceString(StringRes2.promotion_type), this.getResourceString(StringRes2.qty), this.getResourceString(StringRes2.all_odd), this.getResourceString(StringRes2.benefit_str)};
            lines.add(this.printUtil.formatFourColumns(head[0], head[1], head[2], head[3]));
            for (PromotionSummary promotionSummary : list) {
                // Summaries whose promotion name has no entry in the discount-type map are
                // skipped, so the table can show a header with no rows.
                Integer nameResId = AppConfig.discountTypeNames.get(promotionSummary.getPromotionName());
                if (nameResId == null) continue;
                lines.add(this.printUtil.formatFourColumns(head, this.getResourceString(nameResId), NumberUtil2.formatDecimal(promotionSummary.getItemQty()), promotionSummary.getReceiptCnt() + "", NumberUtil2.formatDecimal(promotionSummary.getAmount())));
            }
            lines.add(this.printUtil.getDividerLine());
            return lines;
        }
        return lines;
    }

    /**
     * Lists the coupons the login cashier used between login and logout, one row per coupon with
     * count and total discount; no coupons means no lines.
     */
    private ArrayList<String> buildCouponLines() {
        ArrayList<String> lines = new ArrayList<>(64);
        List<TicketUsedCoupon> list = CouponUsageDao.getInstance().queryUsedCoupons(this.cashierData.getLoginCashier().getUid(), this.cashierData.getLoginDatetime(), this.cashierData.getLogoutDatetime());
        if (!list.isEmpty()) {
            // Must run before formatRow, which otherwise would use the default 20/12 widths or
            // widths left from an earlier print.
            this.calcColumnWidths();
            String row = this.formatRow(this.getResourceString(StringRes2.coupon_name), this.getResourceString(StringRes2.qty), this.getResourceString(StringRes2.discount_money));
            lines.add(row);
            for (TicketUsedCoupon ticketUsedCoupon : list) {
                row = this.formatRow(ticketUsedCoupon.getName(), ticketUsedCoupon.getCount() + "", NumberUtil2.formatAmount(ticketUsedCoupon.getTotalDiscountPrice()));
                lines.add(row);
            }
            lines.add(this.printUtil.getDividerLine());
            return lines;
        }
        return lines;
    }

    /**
     * Enabling print turns off the drawer opening and disabling it turns the opening on, replacing
     * the permission-based value set in the constructor.
     */
    @Override
    public void setPrintEnabled(boolean enabled) {
        this.printEnabled = enabled;
        this.needOpenDrawer = !enabled;
    }

    /**
     * Header, cashier block and payment body, in that order; it needs printUtil already set, so
     * outside callers must run toPrintStrings first or set the printer themselves.
     */
    public ArrayList<String> buildReceiptLines(CashierData cashierData) {
        ArrayList<String> lines = new ArrayList<>();
        lines.addAll(AppConfig2.printerManager.getCompanyLines(this.printUtil));
        lines.addAll(this.buildCashierLines(cashierData.getLoginCashier()));
        lines.addAll(this.buildPaymentLines(cashierData));
        return lines;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(AbstractPrinter abstractPrinter) {
        this.printer = abstractPrinter;
        // A new PrintUtil is made on every call so that dividers and two-column rows fit the
        // printer just passed in.
        this.printUtil = new PrintUtil(this.printer);
        // A 32-character line selects font size 12 and line height 6; every other width selects 14
        // and 8.
        if (this.maxLineLen == 32) {
            this.fontSize = 12;
            this.lineHeight = 6;
        } else {
            this.fontSize = 14;
            this.lineHeight = 8;
        }
        ArrayList<String> lines = new ArrayList<>();
        lines.addAll(this.buildReceiptLines(this.cashierData));
        lines.addAll(this.buildPromotionLines(this.cashierData.getPromotionSummaries()));
        lines.addAll(this.buildCouponLines());
        return lines;
    }

    /**
     * Lays out a three-column coupon row using the widths from calcColumnWidths.
     */
    private String formatRow(String name, String qty, String amount) {
        return this.printUtil.formatColumns(name, qty, amount, this.labelWidth, this.valueWidth);
    }
}
