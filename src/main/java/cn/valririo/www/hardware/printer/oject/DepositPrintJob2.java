/*
 * Builds a deposit receipt as a list of printer lines from values fixed at construction.
 * toPrintStrings binds the printer and prints a title and a blank line. It then prints one
 * labelled line per value through addLine, where the table and remarks lines appear only when
 * their values are non-empty. It ends with the order number line and, when the order number is
 * non-empty, a second line wrapping that number in fixed marker text.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.util.NumberUtil;
import res.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 定金小票打印任务。
 */
public class DepositPrintJob2 extends PrintJob {
    /**
     * Printed through NumberUtil.formatNumber.
     */
    private final BigDecimal amount;

    private final String payTime;
    private final String payMethod;
    private final String cashierName;
    private final String customerTel;
    private final String orderNo;
    private final String tableArea;
    private final String tableNo;
    private final String remarks;

    public DepositPrintJob2(
            BigDecimal amount,
            String payTime,
            String payMethod,
            String cashierName,
            String customerTel,
            String orderNo,
            String tableArea,
            String tableNo,
            String remarks) {
        this.amount = amount;

        this.payTime = payTime;
        this.payMethod = payMethod;
        this.cashierName = cashierName;
        this.customerTel = customerTel;
        this.orderNo = orderNo;
        this.tableArea = tableArea;
        this.tableNo = tableNo;
        this.remarks = remarks;
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        // printer must be set before any addLine call, since each line ends with printer.LF.
        this.printer = printer;
        printUtil = new PrintUtil(printer);

        ArrayList<String> printStrings = new ArrayList<>();

        printStrings.addAll(printUtil.titleLines(getResourceString(R.string.deposit_receipt_title)));
        printStrings.add(printer.LF);

        addLine(printStrings, R.string.deposit_receipt_amount, NumberUtil.formatNumber(amount));
        addLine(printStrings, R.string.deposit_receipt_time, payTime);
        addLine(printStrings, R.string.deposit_receipt_pay_method, payMethod);
        addLine(printStrings, R.string.deposit_receipt_cashier, cashierName);
        addLine(printStrings, R.string.deposit_receipt_customer_tel, customerTel);
        addTableLine(printStrings);
        addOptionalLine(printStrings, R.string.table_receipt_remarks, remarks);

        addLine(printStrings, R.string.deposit_receipt_order_no, orderNo);
        addOrderNoBarcode(printStrings, orderNo);

        return printStrings;
    }

    /**
     * Skipped when the table number is empty. A non-empty area is prefixed with a full-width dash,
     * e.g. area A and table 3 print as A－3.
     */
    private void addTableLine(ArrayList<String> printStrings) {
        if (TextUtils.isEmpty(tableNo)) {
            return;
        }

        String table = TextUtils.isEmpty(tableArea) ? tableNo : tableArea + "－" + tableNo;
        addLine(printStrings, R.string.deposit_receipt_table, table);
    }

    private void addOptionalLine(ArrayList<String> printStrings, int resId, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }

        addLine(printStrings, resId, value);
    }

    /**
     * Null values print as empty text, so the label line is still emitted; this is how the order
     * number line appears even without a number.
     */
    private void addLine(ArrayList<String> printStrings, int resId, String value) {
        printStrings.add(getResourceString(resId) + nullToEmpty(value) + printer.LF);
    }

    private String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Adds nothing for a null or empty order number, unlike the labelled order number line.
     */
    private void addOrderNoBarcode(ArrayList<String> printStrings, String orderNo) {
        if (TextUtils.isEmpty(orderNo)) {
            return;
        }

        printStrings.add("####ABCD" + orderNo + "DCBA####" + printer.LF);
    }
}
