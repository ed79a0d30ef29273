/*
 * Turns a product deposit or take-out into receipt lines for an AbstractPrinter. One constructor
 * takes a single Product with a remark, customer, type and amount. The other takes an
 * SdkProductDeposit and reads its remark and items. toPrintStrings stores the printer and a new
 * PrintUtil, then appends header lines (title, cashier, customer, print time, divider) followed by
 * product lines. Both builders read printer and printUtil, which the shown code assigns only in
 * toPrintStrings.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import cn.valririo.www.app.AppState;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductDeposit;
import cn.valririo.www.mo.SdkProductDepositItem;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import res.StringRes2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DepositPrintJob extends PrintJob {
    private Product product;
    private SdkProductDeposit deposit;
    private SdkCustomer customer;
    /**
     * Values 2 and 3 also choose their own quantity column header and quantity format; any other
     * value leaves both blank.
     */
    private int depositType;//1寄存, 其他为取出
    private SdkCashier cashier;
    private String remark;
    /**
     * Only the single-product constructor sets this; it is printed after a slash when depositType
     * is 2.
     */
    private BigDecimal amount = BigDecimal.ZERO;

    /**
     * 左边可打印字符数
     */
    private int labelWidth = 20;

    public DepositPrintJob(Product product, String remark, SdkCustomer customer, int depositType, BigDecimal amount) {
        this.product = product;
        this.customer = customer;
        this.depositType = depositType;
        this.amount = amount;
        this.cashier = AppState.cashierData.getLoginCashier();
        this.remark = remark;
    }

    /**
     * Leaves product null and amount at zero, so product lines come from the deposit's items.
     */
    public DepositPrintJob(SdkProductDeposit deposit, SdkCustomer customer, int depositType) {
        this.deposit = deposit;
        this.depositType = depositType;
        this.customer = customer;
        this.cashier = AppState.cashierData.getLoginCashier();
        this.remark = deposit.getRemark();
    }

    private ArrayList<String> buildProductLines() {
        ArrayList<String> productLinesList = new ArrayList<>(2);
        String titleQuantity = getResourceString(StringRes2.deposit_print_product_name);
        // Column header: 1 gives the quantity label, 2 the add-surplus label, 3 the take label,
        // and anything else an empty string.
        String quantity = depositType == 1 ? getResourceString(StringRes2.qty) : (depositType == 2 ? getResourceString(StringRes2.deposit_print_add_surplus) : (depositType == 3 ? getResourceString(StringRes2.customer_detail_deposit_take) : ""));
        productLinesList.addAll(printUtil.leftRightLines(titleQuantity, quantity));

        // A product wins over a deposit; with neither, only the column header and any remark are
        // printed.
        if (product != null) {
            addItemLine(productLinesList, product.getSdkProduct().getName(), product.getQty());
        } else if (deposit != null) {
            for (SdkProductDepositItem item : deposit.getItems()) {
                addItemLine(productLinesList, item.getProductName(), item.getDepositQuantity());
            }
        }

        if (!TextUtils.isEmpty(remark)) {
            productLinesList.add(getResourceString(StringRes2.remark) + ": " + remark + printer.LF);
        }

        return productLinesList;
    }

    /**
     * The quantity text depends on depositType: type 2 with qty 3 and amount 5 prints the
     * formatted 3, a slash, then the formatted 5, and an unknown type prints no quantity.
     */
    private void addItemLine(ArrayList<String> productLinesList, String productName, BigDecimal qty) {
        String productQuantity = "";
        if (depositType == 1) {
            productQuantity = NumberUtil.formatQuantity(qty);
        } else if (depositType == 2) {
            productQuantity = NumberUtil.formatQuantity(qty) + "/" + NumberUtil.formatQuantity(amount);
        } else if (depositType == 3) {
            productQuantity = NumberUtil.formatQuantity(qty);
        }

        // The sanitized name is measured against the fixed 20-column label width. A longer name
        // gets its own line with the quantity right-aligned below it, and a shorter one shares a
        // left/right line with it.
        int titleLen = StringUtil.getPrintWidth(TextUtil.sanitize(productName), printer);
        if (titleLen > labelWidth) {
            productLinesList.add(productName + printer.LF);
            productLinesList.addAll(printUtil.alignRight(productQuantity));
        } else {
            productLinesList.addAll(printUtil.leftRightLines(productName, productQuantity));
        }
    }

    public ArrayList<String> buildHeaderLines() {
        ArrayList<String> lines = new ArrayList<>();
        // Only type 1 gets the deposit title; every other type prints the take-out title.
        if (depositType == 1) {
            lines.addAll(printUtil.titleLines(getResourceString(StringRes2.deposit_print_title)));
        } else {
            lines.addAll(printUtil.titleLines(getResourceString(StringRes2.deposit_take_print_title)));
        }

        String cashierName = cashier.getName() + "-" + cashier.getJobNumber();
        lines.add(getResourceString(StringRes2.cashier_str) + cashierName + printer.LF);

        // With no customer the label is still printed, followed by an empty name.
        String customerName = "";
        if (customer != null) {
            customerName = customer.getName() + "-" + customer.getNumber();
        }
        lines.add(getResourceString(StringRes2.customer_str) + customerName + printer.LF);

        //打印时间
        lines.add(getResourceString(StringRes2.time_str) + ": " + DateUtil.getDateTimeStr() + printer.LF);
        lines.add(printUtil.getDividerLine());
        return lines;
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        // These must be set before the builders run, since both use printer.LF and printUtil.
        this.printer = printer;
        printUtil = new PrintUtil(printer);

        ArrayList<String> lines = new ArrayList<>();

        //打印头部
        lines.addAll(buildHeaderLines());

        //打印商品信息
        lines.addAll(buildProductLines());

        return lines;
    }
}
