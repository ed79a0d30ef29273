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

public class HandoverPrinter
        extends CashierPrintJob {
    private int fontSize = 14;
    private int lineHeight = 6;
    private int labelWidth = 20;
    private int valueWidth = 12;

    public HandoverPrinter(CashierData cashierData) {
        super(cashierData);
        // The cash drawer opens only when the logged-in cashier lacks this permission id.
        // setPrintEnabled later overwrites this flag.
        this.needOpenDrawer = !cashierData.getLoginCashier().hasAuth(1382324675028873891L);
    }

    /**
     * Returns null when there is no pass-product data, so callers must handle a null or empty
     * result.
     */
    private String getPassProductSummary() {
        PromotionPassProductData promotionPassProductData = this.cashierData.getPromotionPassProductData();
        if (promotionPassProductData != null) {
            String string = NumberUtil2.formatDecimal(promotionPassProductData.totalAmount);
            return ManagerApp.getInstance().getString(StringRes2.handover_pass_product, new Object[]{NumberUtil2.formatDecimal(promotionPassProductData.totalQty), string});
        }
        return null;
    }

    /**
     * Splits maxLineLen for the coupon table. The label column gets 70% of the space left after
     * the three header texts, plus the width of the qty and discount headers. The value column
     * gets the rest. Example: maxLineLen 48 and header widths 8+4+8=20 give (48-20)*7/10 = 19
     * (integer division), labelWidth 19+12 = 31 and valueWidth 17. Multiplying before dividing
     * keeps the 7/10 from truncating to zero.
     */
    private void calcColumnWidths() {
        String string = this.getResourceString(StringRes2.coupon_name) + this.getResourceString(StringRes2.qty) + this.getResourceString(StringRes2.discount_money);
        int n10 = (this.maxLineLen - StringUtil.getPrintWidth(string, this.printer)) * 7 / 10;
        int n11 = StringUtil.getPrintWidth(this.getResourceString(StringRes2.qty) + this.getResourceString(StringRes2.discount_money), this.printer);
        this.labelWidth = n10 + n11;
        this.valueWidth = this.maxLineLen - this.labelWidth;
    }

    /**
     * A null address yields false. Either of the two literals anywhere in the text counts as a
     * match.
     */
    public static boolean isMalaysia(String string) {
        if (string == null) return false;
        boolean bl = string.contains("\u9a6c\u6765\u897f\u4e9a") || string.contains("Malaysia");
        if (bl) return true;
        return false;
    }

    /**
     * Builds the totals, cash box, income breakdown, per-method and per-category sections. Lines
     * are appended in print order, and each section is opened by a separator line.
     */
    private ArrayList<String> buildPaymentLines(CashierData cashierData) {
        ArrayList<String> arrayList = new ArrayList<>();
        List<CashierTicketPayment> list = cashierData.getCashierTicketPayments();
        BigDecimal bigDecimal = BigDecimal.ZERO;
        BigDecimal bigDecimal2 = cashierData.getActualAmount();
        // Only the first ticket payment with method code 1 is taken, because of the break. Later
        // code-1 entries are ignored.
        if (CollectionUtil.isNotEmpty(list)) {
            for (CashierTicketPayment cashierTicketPayment : list) {
                if (cashierTicketPayment.getSdkCustomerPayMethod().getCode() != 1) continue;
                bigDecimal = cashierTicketPayment.getAmount();
                break;
            }
        }
        arrayList.add(this.printUtil.getDividerLine());
        // The order count is the sum of the local and online counts.
        arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.all_odd), cashierData.getOddNum() + cashierData.getNetOddNum() + ""));
        String string = NumberUtil2.formatDecimal(cashierData.getSaleAmount());
        BigDecimal bigDecimal3 = cashierData.getBackAmount();
        // A non-zero return amount adds a note to the sale total, because the return is printed
        // separately below.
        if (bigDecimal3.compareTo(BigDecimal.ZERO) != 0) {
            string = string + this.getResourceString(StringRes2.not_contain_return_amount);
        }
        String string2 = string;
        String string3 = this.getPassProductSummary();
        if (!TextUtils.isEmpty(string3)) {
            arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.all_amount) + string3, string2));
        } else {
            arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.all_amount), string2));
        }
        arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.return_money), NumberUtil2.formatDecimal(bigDecimal3)));
        arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.del_receipt_cnt), cashierData.getDelOddNum() + ""));
        arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.del_receipt_amount), NumberUtil2.formatDecimal(cashierData.getDelSaleAmount())));
        BigDecimal[] bigDecimalArray = ManagerHangReceipt.sumHangTotals();
        // sumHangTotals is read as index 0 = count and index 1 = amount, so it must return at
        // least two elements.
        arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.hang_receipt_not_paid_count), NumberUtil2.formatDecimal(bigDecimalArray[0])));
        arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.hang_receipt_not_paid_amount), NumberUtil2.formatDecimal(bigDecimalArray[1])));
        BigDecimal bigDecimal4 = bigDecimal.add(BigDecimal.ZERO);//现金收款
        BigDecimal bigDecimal5 = BigDecimal.ZERO;//会员充值
        // getRechargePayments, getPrepayPayments, getBuyGiftPackagePayments,
        // getBuyPrivilegeCardPayments and getCustomerUpgradePayments are iterated without a null
        // check, so they must return non-null lists.
        for (CashierTicketPayment cashierTicketPayment : cashierData.getRechargePayments()) {
            if (cashierTicketPayment.getSdkCustomerPayMethod().getCode() != 1) continue;
            bigDecimal5 = cashierTicketPayment.getAmount();
            break;
        }
        List<CashierTicketPayment> prepaymentPayments = cashierData.getPrepayPayments();
        BigDecimal bigDecimalPrepaymentPayments = BigDecimal.ZERO;//会员预约
        // Unlike the neighbouring loops, prepayments sum every code-1 entry instead of taking only
        // the first.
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
        // Upgrade payments keep the last code-1 amount, since there is no break, while
        // upgradeAmountSum adds every entry regardless of method.
        for (CashierTicketPayment upgradePayment : upgradePayments) {
            if (upgradePayment.getSdkCustomerPayMethod().getCode() == 1) bigDecimalUpgradePayments = upgradePayment.getAmount();
            upgradeAmountSum = upgradeAmountSum.add(upgradePayment.getAmount());
        }

        // The cash box figure is the code-1 amounts of each category plus pass-product cash,
        // revolving, returned recharge, and income/expense amounts.
        BigDecimal bigDecimal10 = bigDecimal4.add(bigDecimal5)
                .add(cashierData.getBuyPassProductCashAmount())
                .add(cashierData.getRevolvingAmount())
                .add(cashierData.getCustomerReturnAmount())//退充值
                .add(bigDecimalPrepaymentPayments)//预约付款
                .add(bigDecimalPrepaidCardPayments)//预付卡付款
                .add(bigDecimalBuyGiftPackagePayments)//礼包付款
                .add(bigDecimalBuyPrivilegeCardPayments)   //权益卡充值金额
                .add(bigDecimalUpgradePayments)  //升级付款
                .add(cashierData.getIncomeExpenseAmount());
        arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.cashbox_money), NumberUtil2.formatDecimal(bigDecimal10)));
        arrayList.add(this.printUtil.getDividerLine());
        List<CashierTicketPayment> buyPassProductPayments = cashierData.getBuyPassProductPayments();
        BigDecimal passProductSum = BigDecimal.ZERO;
        if (CollectionUtil.isNotEmpty(buyPassProductPayments)) {
            for (CashierTicketPayment buyPassProductPayment : buyPassProductPayments) {
                passProductSum = passProductSum.add(buyPassProductPayment.getAmount());
            }
        }
        BigDecimal chargeAmount = cashierData.getChargeAmount();//充值实收
        BigDecimal otherAmount = BigDecimal.ZERO;
        // otherAmount covers all methods for gift packages, privilege cards, prepaid cards and
        // prepayments, plus charge-debt money. It is a separate figure from the code-1-only
        // amounts in the cash box total.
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
        // The business total must stay equal to the sum of the five lines printed right after it.
        BigDecimal bigDecimal12 = BigDecimal.ZERO.add(bigDecimal2).add(passProductSum).add(chargeAmount).add(upgradeAmountSum).add(otherAmount);
        arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.business_actual_total), NumberUtil2.formatAmount(bigDecimal12)));
        arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.business_actual_product), NumberUtil2.formatAmount(bigDecimal2)));
        arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.business_actual_pass_product), NumberUtil2.formatAmount(passProductSum)));
        arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.business_actual_customer_recharge), NumberUtil2.formatAmount(chargeAmount)));
        arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.customer_pay_upgrade), NumberUtil2.formatAmount(upgradeAmountSum)));
        arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.business_actual_other), NumberUtil2.formatAmount(otherAmount)));
        arrayList.add(this.printUtil.getDividerLine());
        if (!AppConfig.company.equals("ibox")) {
            arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.cash_sale), NumberUtil2.formatDecimal(bigDecimal)));
        }
        if (AppConfig.company.equals("koolpos")) {
            arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.pay_type_koolpos), NumberUtil2.formatDecimal(cashierData.getThirdPartyPaymentAmount())));
        }
        // Recharge lines are indented by four spaces under their heading.
        arrayList.add(this.getResourceString(StringRes2.customer_recharge) + this.printer.LF);
        for (CashierTicketPayment cashierTicketPayment : cashierData.getRechargePayments()) {
            String string4 = "    " + cashierTicketPayment.getSdkCustomerPayMethod().getDisplayName();
            arrayList.addAll(this.printUtil.leftRightLines(string4, NumberUtil2.formatDecimal(cashierTicketPayment.getAmount())));
        }
        // The reverse-recharge line appears only for a negative amount.
        if (cashierData.getCustomerReturnAmount().compareTo(BigDecimal.ZERO) < 0) {
            arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.customer_reverse_recharge), NumberUtil2.formatDecimal(cashierData.getCustomerReturnAmount())));
        }
        arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.gift_money), NumberUtil2.formatDecimal(cashierData.getGiftAmount())));
        arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.resolve_money), NumberUtil2.formatDecimal(cashierData.getRevolvingAmount())));
        StringBuilder stringBuilder = new StringBuilder(256);
        // Gives "name:amount" pairs joined by commas, e.g. "A:10.00,B:5.00". The trailing comma is
        // removed below, and an empty list prints an empty value.
        for (CashierTicketPayment cashierTicketPayment : buyPassProductPayments) {
            stringBuilder.append(cashierTicketPayment.getSdkCustomerPayMethod().getDisplayName());
            stringBuilder.append(':');
            stringBuilder.append(NumberUtil2.formatDecimal(cashierTicketPayment.getAmount()));
            stringBuilder.append(',');
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.buy_pass_product), stringBuilder.toString()));
        arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.cash_income_expense), NumberUtil2.formatDecimal(cashierData.getIncomeExpenseAmount())));
        // Online and takeout lines appear only for positive amounts.
        if (cashierData.getOnlinePayAmount().compareTo(BigDecimal.ZERO) > 0) {
            arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.web_order_earning), NumberUtil2.formatDecimal(cashierData.getOnlinePayAmount())));
        }
        if (cashierData.getTakeOutOrderAmount().compareTo(BigDecimal.ZERO) > 0) {
            arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.takeout_order_earning), NumberUtil2.formatDecimal(cashierData.getTakeOutOrderAmount())));
        }
        ArrayList<String> arrayList2 = new ArrayList<>();
        // In landiERP mode, duplicate payments (by equals) are dropped, keeping the first
        // occurrence and the original order.
        boolean bl = "landiERP".equals(AppConfig.company);
        List<CashierTicketPayment> list3 = list;
        if (bl) {
            list3 = new ArrayList<>();
            for (CashierTicketPayment cashierTicketPayment : list) {
                if (list3.contains(cashierTicketPayment)) continue;
                list3.add(cashierTicketPayment);
            }
        }
        // Payment methods whose code is in this coupon list are always printed, whatever their
        // enable state.
        List<Integer> list4 = PromotionCouponTable.getInstance().queryCouponPaymethodIds();
        // Zero-amount payments are skipped at the top level.
        for (CashierTicketPayment cashierTicketPayment : list3) {
            if (cashierTicketPayment.getAmount().compareTo(BigDecimal.ZERO) == 0) continue;

            SdkCustomerPayMethod sdkCustomerPayMethod = cashierTicketPayment.getSdkCustomerPayMethod();
            int n11 = sdkCustomerPayMethod.getCode();
            int n12 = sdkCustomerPayMethod.getEnable();
            // An entry prints when its enable state is outside 0, 3 and 5, when its code is a
            // coupon method, or, in landiERP mode, when its amount is positive. A count above zero
            // is shown as a prefix such as "(3) ".
            if (n12 != 0 && n12 != 3 && n12 != 5 || list4.contains(n11) || bl && cashierTicketPayment.getAmount().compareTo(BigDecimal.ZERO) > 0) {
                String string5 = cashierTicketPayment.getSdkCustomerPayMethod().getDisplayName();
                int n13 = cashierTicketPayment.getCount();
                String string6 = n13 > 0 ? "(" + n13 + ") " : "";
                arrayList2.addAll(this.printUtil.leftRightLines(string5, string6 + NumberUtil2.formatDecimal(cashierTicketPayment.getAmount())));
            } else if ((n11 == 39
                    || n11 == 40
                    || n11 == 41
                    || n11 == -193
                    || n11 == -1014
                    || n11 == -30000
                    || n11 == -1666
                    || n11 == -1700
                    || n11 == 68) && cashierTicketPayment.getAmount().compareTo(BigDecimal.ZERO) != 0) {
                arrayList2.addAll(this.printUtil.leftRightLines(sdkCustomerPayMethod.getDisplayName(), NumberUtil2.formatDecimal(cashierTicketPayment.getAmount())));
            }
            // These aggregate codes are followed by an indented list of the matching scan payments
            // from the whole list, including zero amounts. OCBC sale entries are listed only under
            // -10005, and OCBC scan entries only under -10006.
            if (n11 == -10007
                    || n11 == -10001
                    || n11 == -10002
                    || n11 == -10003
                    || n11 == -10005
                    || n11 == -10006
                    || n11 == -30002) {
                for (CashierTicketPayment cashierTicketPayment2 : list3) {
                    SdkCustomerPayMethod sdkCustomerPayMethod2 = cashierTicketPayment2.getSdkCustomerPayMethod();
                    String string7 = "    " + cashierTicketPayment2.getSdkCustomerPayMethod().getDisplayName();
                    if (!(sdkCustomerPayMethod2.isAllinPayScan() || sdkCustomerPayMethod2.isUmpPayScan() || sdkCustomerPayMethod2.isSxfPayScan() || sdkCustomerPayMethod2.isLklPayScan() || sdkCustomerPayMethod2.isOCBCSale() && n11 == -10005 || sdkCustomerPayMethod2.isOCBCScan() && n11 == -10006 || sdkCustomerPayMethod2.isHuiFuPayScan() || sdkCustomerPayMethod2.isFuiouScan())) {
                        continue;
                    }
                    int n14 = cashierTicketPayment2.getCount();
                    String string8 = n14 > 0 ? "(" + n14 + ") " : "";
                    arrayList2.addAll(this.printUtil.leftRightLines(string7, string8 + NumberUtil2.formatDecimal(cashierTicketPayment2.getAmount())));
                }
            }
        }
        // The per-method section and its separator appear only when at least one method was
        // listed.
        if (!arrayList2.isEmpty()) {
            arrayList.add(this.printUtil.getDividerLine());
            arrayList.addAll(arrayList2);
        }
        BigDecimal bigDecimal14 = cashierData.getTaxAmount();
        BigDecimal bigDecimal15 = cashierData.getServiceAmount();
        // This section is printed when either tax or service is non-null and non-zero. The net
        // amount is the sale amount minus whichever of the two is non-null.
        if (!(bigDecimal14 == null || bigDecimal14.compareTo(BigDecimal.ZERO) == 0)
                || !(bigDecimal15 == null || bigDecimal15.compareTo(BigDecimal.ZERO) == 0)) {
            arrayList.add(this.printUtil.getDividerLine());
            BigDecimal bigDecimal16 = cashierData.getSaleAmount();
            if (bigDecimal14 != null) {
                bigDecimal16 = bigDecimal16.subtract(bigDecimal14);
            }
            if (bigDecimal15 != null) {
                bigDecimal16 = bigDecimal16.subtract(bigDecimal15);
            }
            arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.handover_net_amount), NumberUtil2.formatDecimal(bigDecimal16)));
            arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.service_amount), NumberUtil2.formatDecimal(bigDecimal15)));
            SdkUser sdkUser = AppState.sdkUser;
            // The tax label depends on the logged-in user's address, and falls back to the generic
            // label when there is no user.
            if (sdkUser != null && HandoverPrinter.isMalaysia(sdkUser.getAddress())) {
                arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.total_tax), NumberUtil2.formatDecimal(bigDecimal14)));
            } else {
                arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.tax_amount), NumberUtil2.formatDecimal(bigDecimal14)));
            }
        }
        if (!prepaymentPayments.isEmpty()) {
            arrayList.add(this.printUtil.getDividerLine());
            // arrayList2 is reused as scratch space for each category, so it must be cleared
            // before refilling. Otherwise earlier lines would print again.
            arrayList2.clear();
            BigDecimal bigDecimal6 = BigDecimal.ZERO;
            for (CashierTicketPayment cashierTicketPayment : prepaymentPayments) {
                bigDecimal6 = bigDecimal6.add(cashierTicketPayment.getAmount());
                String string9 = cashierTicketPayment.getSdkCustomerPayMethod().getDisplayName();
                int n15 = cashierTicketPayment.getCount();
                String string10 = n15 > 0 ? "(" + n15 + ") " : "";
                arrayList2.addAll(this.printUtil.leftRightLines(string9, string10 + NumberUtil2.formatDecimal(cashierTicketPayment.getAmount())));
            }
            // Each category prints a heading with its total over all methods, then one line per
            // method.
            arrayList.add(this.getResourceString(StringRes2.prepay_amount) + NumberUtil2.formatDecimal(bigDecimal6) + "\n");
            arrayList.addAll(arrayList2);
        }
        if (!prepaidCardPayments.isEmpty()) {
            arrayList.add(this.printUtil.getDividerLine());
            arrayList2.clear();
            BigDecimal bigDecimal7 = BigDecimal.ZERO;
            for (CashierTicketPayment cashierTicketPayment : prepaidCardPayments) {
                bigDecimal7 = bigDecimal7.add(cashierTicketPayment.getAmount());
                String string11 = cashierTicketPayment.getSdkCustomerPayMethod().getDisplayName();
                int n16 = cashierTicketPayment.getCount();
                String string12 = n16 > 0 ? "(" + n16 + ") " : "";
                arrayList2.addAll(this.printUtil.leftRightLines(string11, string12 + NumberUtil2.formatDecimal(cashierTicketPayment.getAmount())));
            }
            arrayList.add(this.getResourceString(StringRes2.pay_type_prepaidcard) + ':' + NumberUtil2.formatDecimal(bigDecimal7) + "\n");
            arrayList.addAll(arrayList2);
        }
        if (!buyGiftPackagePayments.isEmpty()) {
            arrayList.add(this.printUtil.getDividerLine());
            arrayList2.clear();
            BigDecimal bigDecimal8 = BigDecimal.ZERO;
            for (CashierTicketPayment cashierTicketPayment : buyGiftPackagePayments) {
                bigDecimal8 = bigDecimal8.add(cashierTicketPayment.getAmount());
                String string13 = cashierTicketPayment.getSdkCustomerPayMethod().getDisplayName();
                int n17 = cashierTicketPayment.getCount();
                String string14 = n17 > 0 ? "(" + n17 + ") " : "";
                arrayList2.addAll(this.printUtil.leftRightLines(string13, string14 + NumberUtil2.formatDecimal(cashierTicketPayment.getAmount())));
            }
            arrayList.add(this.getResourceString(StringRes2.buy_gift_package) + ':' + NumberUtil2.formatDecimal(bigDecimal8) + "\n");
            arrayList.addAll(arrayList2);
        }
        if (!buyPrivilegeCardPayments.isEmpty()) {
            arrayList.add(this.printUtil.getDividerLine());
            arrayList2.clear();
            BigDecimal bigDecimal9 = BigDecimal.ZERO;
            for (CashierTicketPayment cashierTicketPayment : buyPrivilegeCardPayments) {
                bigDecimal9 = bigDecimal9.add(cashierTicketPayment.getAmount());
                String string13 = cashierTicketPayment.getSdkCustomerPayMethod().getDisplayName();
                String string14 = cashierTicketPayment.getCount() > 0 ? "(" + cashierTicketPayment.getCount() + ") " : "";
                arrayList2.addAll(this.printUtil.leftRightLines(string13, string14 + NumberUtil2.formatDecimal(cashierTicketPayment.getAmount())));
            }
            arrayList.add("购买权益卡" + ':' + NumberUtil2.formatDecimal(bigDecimal9) + "\n");
            arrayList.addAll(arrayList2);
        }
        if (!upgradePayments.isEmpty()) {
            arrayList.add(this.printUtil.getDividerLine());
            arrayList2.clear();
            BigDecimal bigDecimal9 = BigDecimal.ZERO;
            for (CashierTicketPayment cashierTicketPayment : upgradePayments) {
                bigDecimal9 = bigDecimal9.add(cashierTicketPayment.getAmount());
                String string13 = cashierTicketPayment.getSdkCustomerPayMethod().getDisplayName();
                int n17 = cashierTicketPayment.getCount();
                String string14 = n17 > 0 ? "(" + n17 + ") " : "";
                arrayList2.addAll(this.printUtil.leftRightLines(string13, string14 + NumberUtil2.formatDecimal(cashierTicketPayment.getAmount())));
            }
            arrayList.add(this.getResourceString(StringRes2.customer_pay_upgrade) + ':' + NumberUtil2.formatDecimal(bigDecimal9) + "\n");
            arrayList.addAll(arrayList2);
        }
        // A null or non-positive surcharge prints nothing.
        if (cashierData.getSurchargeAmount() != null && cashierData.getSurchargeAmount().compareTo(BigDecimal.ZERO) > 0) {
            arrayList.add(this.printUtil.getDividerLine());
            arrayList.addAll(this.printUtil.leftRightLines(this.getResourceString(StringRes2.surcharge_amount), NumberUtil2.formatDecimal(cashierData.getSurchargeAmount())));
        }
        return arrayList;
    }

    /**
     * Picks one title: stamp mode wins over print mode, and the plain handover title is used when
     * neither is set. The labeled blocks act as an if / else-if / else chain.
     */
    private ArrayList<String> buildCashierLines(SdkCashier sdkCashier) {
        ArrayList<String> arrayList;
        block4:
        {
            block5:
            {
                block3:
                {
                    arrayList = new ArrayList<>();
                    if (!this.stampEnabled) break block3;
                    arrayList.addAll(this.printUtil.titleLines(this.getResourceString(StringRes2.history_handover)));
                    break block4;
                }
                if (!this.printEnabled) break block5;
                arrayList.addAll(this.printUtil.titleLines(this.getResourceString(StringRes2.handover_after_crash)));
                break block4;
            }
            arrayList.addAll(this.printUtil.titleLines(this.getResourceString(StringRes2.handover_data)));
        }
        String string = sdkCashier.getName() + "-" + sdkCashier.getJobNumber();
        arrayList.add(this.getResourceString(StringRes2.cashier_str) + string + this.printer.LF);
        arrayList.add(this.getResourceString(StringRes2.start) + this.cashierData.getLoginDatetime() + this.printer.LF);
        arrayList.add(this.getResourceString(StringRes2.end) + this.cashierData.getLogoutDatetime() + this.printer.LF);
        // The counted real cash is printed only for blind handover.
        if (blindHandover) {
            arrayList.add(this.getResourceString(StringRes2.cashier_real_cash) + NumberUtil2.formatDecimal(this.cashierData.getRealCash()) + this.printer.LF);
        }
        return arrayList;
    }

    /**
     * An empty list gives no lines. Summaries whose name has no resource id are skipped silently,
     * but the header and separators are still printed.
     */
    private ArrayList<String> buildPromotionLines(List<PromotionSummary> list) {
        ArrayList<String> arrayList = new ArrayList<>();
        if (!list.isEmpty()) {
            arrayList.add(this.printUtil.getDividerLine());
            String[] head = {this.getResourceString(StringRes2.promotion_type), this.getResourceString(StringRes2.qty), this.getResourceString(StringRes2.all_odd), this.getResourceString(StringRes2.benefit_str)};
            arrayList.add(this.printUtil.formatFourColumns(head[0], head[1], head[2], head[3]));
            for (PromotionSummary promotionSummary : list) {
                Integer n10 = AppConfig.discountTypeNames.get(promotionSummary.getPromotionName());
                if (n10 == null) continue;
                arrayList.add(this.printUtil.formatFourColumns(head, this.getResourceString(n10), NumberUtil2.formatDecimal(promotionSummary.getItemQty()), promotionSummary.getReceiptCnt() + "", NumberUtil2.formatDecimal(promotionSummary.getAmount())));
            }
            arrayList.add(this.printUtil.getDividerLine());
            return arrayList;
        }
        return arrayList;
    }

    private ArrayList<String> buildCouponLines() {
        ArrayList<String> arrayList = new ArrayList<>(64);
        // Coupons are selected by cashier uid within the login-to-logout window.
        List<TicketUsedCoupon> list = CouponUsageDao.getInstance().queryUsedCoupons(this.cashierData.getLoginCashier().getUid(), this.cashierData.getLoginDatetime(), this.cashierData.getLogoutDatetime());
        if (!list.isEmpty()) {
            // Column widths must be computed before formatRow. Otherwise the defaults of 20 and 12
            // are used.
            this.calcColumnWidths();
            String string4 = this.formatRow(this.getResourceString(StringRes2.coupon_name), this.getResourceString(StringRes2.qty), this.getResourceString(StringRes2.discount_money));
            arrayList.add(string4);
            for (TicketUsedCoupon ticketUsedCoupon : list) {
                string4 = this.formatRow(ticketUsedCoupon.getName(), ticketUsedCoupon.getCount() + "", NumberUtil2.formatAmount(ticketUsedCoupon.getTotalDiscountPrice()));
                arrayList.add(string4);
            }
            arrayList.add(this.printUtil.getDividerLine());
            return arrayList;
        }
        return arrayList;
    }

    /**
     * Printing enabled means the drawer is not opened, and the reverse. This replaces the
     * permission-based choice made in the constructor.
     */
    @Override
    public void setPrintEnabled(boolean bl) {
        this.printEnabled = bl;
        this.needOpenDrawer = !bl;
    }

    /**
     * Uses this.printUtil, which toPrintStrings assigns before calling this method.
     */
    public ArrayList<String> buildReceiptLines(CashierData cashierData) {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.addAll(AppConfig2.printerManager.getCompanyLines(this.printUtil));
        arrayList.addAll(this.buildCashierLines(cashierData.getLoginCashier()));
        arrayList.addAll(this.buildPaymentLines(cashierData));
        return arrayList;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(AbstractPrinter abstractPrinter) {
        this.printer = abstractPrinter;
        this.printUtil = new PrintUtil(this.printer);
        // A 32-character line gets the smaller font and line height. Every other width gets 14 and
        // 8.
        if (this.maxLineLen == 32) {
            this.fontSize = 12;
            this.lineHeight = 6;
        } else {
            this.fontSize = 14;
            this.lineHeight = 8;
        }
        ArrayList<String> arrayList = new ArrayList<>();
        // Print order is header and cashier block, then payments, promotions, and coupons last.
        arrayList.addAll(this.buildReceiptLines(this.cashierData));
        arrayList.addAll(this.buildPromotionLines(this.cashierData.getPromotionSummaries()));
        arrayList.addAll(this.buildCouponLines());
        return arrayList;
    }

    /**
     * Uses whatever labelWidth and valueWidth currently hold, so calcColumnWidths should run
     * first.
     */
    private String formatRow(String string, String string2, String string3) {
        return this.printUtil.formatColumns(string, string2, string3, this.labelWidth, this.valueWidth);
    }
}
