/*
 * Builds the receipt text for selling a pass product, or for refunding one when setRefund(true) is
 * called first. The constructor fixes the cashier and whether the cash drawer opens. setRefund and
 * setGuiders must be called before toPrintStrings. toPrintStrings binds the printer, then joins
 * company lines, header lines (title, cashier, guiders, serial number, time), product and customer
 * lines, and the receipt footer. The refund flag switches the title and the times and price shown,
 * adds minus signs, and replaces the pay-type line with the refund method and amount.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.app.AppConfig;
import config.AppConfig2;
import res.StringRes2;
import cn.leapad.valririo.checkout.domain.PassProduct;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PassProductPrintJob extends PrintJob {
    private PassProduct passProduct;
    /**
     * False by default, so a job prints as a sale unless setRefund(true) is called before
     * printing.
     */
    private boolean refund = false;

    private SdkCustomer customer;
    private SdkCashier cashier;
    private CashierData cashierData;
    private String payType;
    private List<SdkGuider> guiders;

    public PassProductPrintJob(CashierData cashierData, SdkCustomer customer, PassProduct passProduct, String payType) {
        this.cashierData = cashierData;
        this.customer = customer;
        this.passProduct = passProduct;
        this.payType = payType;
        this.cashier = cashierData.getLoginCashier().deepCopy();
        // The drawer opens only when the pay type text equals the localized cash label, so callers
        // must pass that exact string for cash.
        this.needOpenDrawer = getPayType().equals(getResourceString(StringRes2.pay_type_cash));
    }

    private ArrayList<String> buildProductLines() {
        ArrayList<String> res = new ArrayList<>();
        int nameColWidth;
        int totalColWidth;
        // Columns are the name, a one-space gap, a six-wide times column and the total, summing to
        // 42 at width 42 and 48 at width 48 (30 at width 32). Any other width reuses the 32 layout
        // but prints no column heading.
        if (maxLineLen == 32) {
            res.add(getResourceString(StringRes2.print_buy_pass_product_info_32) + printer.LF);
            nameColWidth = 15;
            totalColWidth = 8;
        } else if (maxLineLen == 42) {
            res.add(getResourceString(StringRes2.print_buy_pass_product_info_42) + printer.LF);
            nameColWidth = 22;
            totalColWidth = 13;
        } else if (maxLineLen == 48) {
            res.add(getResourceString(StringRes2.print_buy_pass_product_info_48) + printer.LF);
            nameColWidth = 25;
            totalColWidth = 16;
        } else {
            nameColWidth = 15;
            totalColWidth = 8;
        }

        int displayWidth = StringUtil.getPrintWidth(passProduct.getDescription(), printer);

        // A sale shows the actual total times and price; a refund shows the product's base times
        // and price instead.
        int times = passProduct.getActualTotalTimes();
        BigDecimal price = passProduct.getActualTotalPrice();
        if (refund) {
            times = passProduct.getTimes();
            price = passProduct.getPrice();
        }

        String priceFlag = "";
        if (refund) {
            priceFlag = "-";
        }

        // Width of the times text including any minus sign, e.g. 5 gives 1 and a refunded 5 ("-5")
        // gives 2. This decides how much of the six-wide times column the name may borrow.
        int timesNumLen = (priceFlag + times).length();
        String number;
        StringBuffer sb = new StringBuffer();
        // Three layouts: the name fits its column; the name fits once it borrows the spare width
        // of the times column (limited-times products only); otherwise the name takes its own line
        // and the numbers follow below.
        if (displayWidth <= nameColWidth) {
            String productNameWithStandard = passProduct.getDescription();
            sb.append(StringUtil.leftAlign(nameColWidth, productNameWithStandard, printer));
            sb.append(' ');
            Integer timeLimitable = passProduct.getTimeLimitable();
            // A null or 1 time-limitable value is treated as limited and prints the count; any
            // other value prints the not-limited label in an eight-wide field.
            if (timeLimitable == null || timeLimitable == 1) {
                number = StringUtil.rightAlign(6, priceFlag + times, printer);
                sb.append(number);
            } else {
                sb.append(StringUtil.rightAlign(8, getResourceString(StringRes2.not_limit_times), printer));
            }
            String totalStr = NumberUtil2.formatAmount(refund ? price.negate() : price);
            number = StringUtil.rightAlign(totalColWidth, totalStr, printer);
            sb.append(number);
        } else if ((passProduct.getTimeLimitable() == null || passProduct.getTimeLimitable() == 1)
                && (6 - timesNumLen + nameColWidth) >= displayWidth) {
            String productNameWithStandard = passProduct.getDescription();
            sb.append(StringUtil.leftAlign(6 - timesNumLen + nameColWidth, productNameWithStandard, printer));
            sb.append(' ');
            Integer timeLimitable = passProduct.getTimeLimitable();
            if (timeLimitable == null || timeLimitable == 1) {
                number = StringUtil.rightAlign(timesNumLen, priceFlag + times, printer);
                sb.append(number);
            } else {
                sb.append(StringUtil.rightAlign(8, getResourceString(StringRes2.not_limit_times), printer));
            }
            String totalStr = NumberUtil2.formatAmount(refund ? price.negate() : price);
            number = StringUtil.rightAlign(totalColWidth, totalStr, printer);
            sb.append(number);
        } else {
            res.add(passProduct.getDescription() + printer.LF);
            Integer timeLimitable = passProduct.getTimeLimitable();
            if (timeLimitable == null || timeLimitable == 1) {
                // With the name on its own line, the count is right-aligned across the name and
                // times columns together (15 + 6 = 21 at width 32), so it ends where it would on a
                // one-line row.
                number = StringUtil.rightAlign(nameColWidth + 6, priceFlag + times, printer);
                sb.append(number);
            } else {
                sb.append(StringUtil.rightAlign(8, getResourceString(StringRes2.not_limit_times), printer));
            }
            String totalStr = NumberUtil2.formatAmount(refund ? price.negate() : price);
            number = StringUtil.rightAlign(totalColWidth, totalStr, printer);
            sb.append(number);
        }
        res.add(sb.toString() + printer.LF);

        res.add(printUtil.getDividerLine());

        // Customer name, card number and phone are printed with no null check, so this job needs a
        // non-null customer.
        res.addAll(printUtil.leftRightLines(getResourceString(StringRes2.print_use_pass_product_customer_name) + customer.getName(), getResourceString(StringRes2.print_use_pass_product_customer_card) + customer.getNumber()));
        res.add(getResourceString(StringRes2.print_use_pass_product_customer_tel) + customer.getTel() + printer.LF);

        res.add(printUtil.getDividerLine());
        if (refund) {
            res.add(getResourceString(StringRes2.refund_pay_method) + payType + printer.LF);
            // The refund amount is the base price, shown without the minus sign used in the
            // product row.
            res.add(getResourceString(StringRes2.refund_pay_amount) + NumberUtil2.formatAmount(passProduct.getPrice()) + printer.LF);
        } else {
            res.add(getResourceString(StringRes2.pay_type_str) + payType + printer.LF);
        }

        res.add(printUtil.getDividerLine());

        return res;
    }

    public ArrayList<String> buildHeaderLines() {
        ArrayList<String> res = new ArrayList<>();
        if (!refund) {
            res.addAll(printUtil.titleLines(getResourceString(StringRes2.buy_pass_product)));
        } else {
            res.addAll(printUtil.titleLines(getResourceString(StringRes2.refund_pass_product)));
        }

        String cashierStr = cashier.getName() + "-" + cashier.getJobNumber();
        res.add(getResourceString(StringRes2.cashier_str) + cashierStr + printer.LF);

		/* 导购信息 */
        StringBuilder sb = new StringBuilder(32);
        // Guiders print as name/job-number pairs joined by ", ", e.g. A/01, B/02, with the
        // trailing separator cut after the loop. With no guiders, the null label prints on both
        // sides of the slash.
        if (CollectionUtil.isEmpty(guiders)) {
            int nullStr = StringRes2.null_str;
            sb.append(getResourceString(nullStr)).append("/").append(getResourceString(nullStr));
        } else {
            for (SdkGuider g : guiders) {
                sb.append(g.getName()).append("/").append(g.getJobNumber()).append(", ");
            }

            sb.delete(sb.length() - 2, sb.length());
        }

        res.add(getResourceString(StringRes2.guider) + ": " + sb + printer.LF);

        //流水号
        String orderNoStr = DateUtil.getSerialNumber();
        res.add(getResourceString(StringRes2.num_str) + orderNoStr + printer.LF);
        //时间
        String time = DateUtil.getTimeStr();
        res.add(getResourceString(StringRes2.time_str) + ": " + time + printer.LF);
        res.add(printUtil.getDividerLine());


        return res;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        this.printUtil = new PrintUtil(printer);
        ArrayList<String> list = new ArrayList<>();
        list.addAll((AppConfig2.printerManager.getCompanyLines(printUtil)));
        list.addAll(buildHeaderLines());
        list.addAll(buildProductLines());
        list.addAll((AppConfig2.printerManager.getReceiptFooterLines(printUtil, true)));
        return list;
    }

    public String getPayType() {
        return payType;
    }

    public void setRefund(boolean refund) {
        this.refund = refund;
    }

    @Override
    public int getPrintTimes() {
        // The number of copies comes from the global print setting, not from the job.
        return AppConfig.printTimes;
    }

    public void setGuiders(List<SdkGuider> guiders) {
        this.guiders = guiders;
    }
}
