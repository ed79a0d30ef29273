/*
 * Prints a stock-in or stock-out document for one sync record and its product lines. The
 * constructor decides the direction from the sync type, records the confirmation state, and stores
 * deepCopy() results of the cashier and of every product. toPrintStrings binds the printer and its
 * PrintUtil and calls buildLines. buildLines stacks company lines, a titled header with cashier
 * and time, one row per product with quantity and amount, any remarks, a total line for the
 * direction, and a status line.
 */
package cn.valririo.www.hardware.printer.oject;

import res.StringRes2;
import android.text.TextUtils;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkSync;
import logging.AppLog;
import app.checkout.SellingManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 出入库打印
 */
public class ProductSyncPrintJob extends PrintJob {
    private List<SdkProductCK> products;
    private SdkSync sync;

    private SdkCashier cashier;
    /**
     * True for sync type numbers 12 and 35, which select the stock-in title and the buy-price
     * total; any other type prints as stock-out with a selling-price total.
     */
    private boolean inbound;
    /**
     * Printed as the closing status line: 1 shows done, 0 shows not done, and any other value
     * shows rejected.
     */
    private int confirmed;

    /**
     * Column widths passed to formatColumns for the heading row and for each one-line product row.
     */
    private int nameColumnWidth = 20;
    private int amountColumnWidth = 12;

    public ProductSyncPrintJob(SdkSync sync, List<SdkProductCK> products) {
        this.sync = sync;
        int syncType = sync.getSyncTypeNumber();
        inbound = syncType == 12 || syncType == 35;
        this.products = new ArrayList<>();
        confirmed = sync.getConfirmed();
        this.cashier = cn.valririo.www.app.AppState.cashierData.getLoginCashier().deepCopy();
        for (SdkProductCK p : products) {
            this.products.add(p.deepCopy());
        }
    }

    private ArrayList<String> buildProductLines(List<SdkProductCK> products) {
        ArrayList<String> res = new ArrayList<>();

        res.add(printUtil.getDividerLine());
        List<String> tem = new ArrayList<>();
        tem.add(
                printUtil.formatColumns(getResourceString(StringRes2.product_name), getResourceString(StringRes2.qty),
                        getResourceString(StringRes2.pin_print_total_amount),
                        nameColumnWidth, amountColumnWidth)
        );
        res.addAll(tem);

        BigDecimal uTotal = BigDecimal.ZERO;
        BigDecimal buyAmountTotal = BigDecimal.ZERO;
        BigDecimal sellAmountTotal = BigDecimal.ZERO;
        // Starts as *** and is overwritten with each row's buy amount only when the authority
        // check passes, so without that authority every row and the stock-in total show ***.
        String buyPriceStr = "***";
        for (SdkProductCK sdkProductCK : products) {
            AppLog.info("DDDDDD ProductsJob print sdkProductCK = " + sdkProductCK.getSdkProduct().getName() + ", num = " + sdkProductCK.getSdkProduct().getStock());
            BigDecimal buyPrice = sdkProductCK.getSdkProduct().getBuyPrice();

            BigDecimal uStock = sdkProductCK.getActualQuantity();
            BigDecimal giftQuantity = sdkProductCK.getActualGiftQuantity();
            AppLog.info("DDDDDD uStock = " + uStock);
            String formatedStock;
            // Weighted products format their quantity with formatQty, others with formatAmount;
            // the unit name and, when positive, a gift-quantity note are then appended.
            if (sdkProductCK.getSdkProduct().isWeighting()) {
                formatedStock = NumberUtil2.formatQty(uStock);
            } else {
                formatedStock = NumberUtil2.formatAmount(uStock);
            }
            String updateUnitName = sdkProductCK.getUpdateUnitName();
            if (updateUnitName != null) {
                formatedStock = formatedStock + updateUnitName;
            }

            if (giftQuantity != null && giftQuantity.compareTo(BigDecimal.ZERO) > 0) {
                formatedStock = formatedStock + ManagerApp.getContext().getString(StringRes2.flow_sync_gift_print_count, NumberUtil2.formatAmount(giftQuantity));
            }

            // Totals use only the actual quantity: gift quantities appear in the row text but add
            // nothing to the count or to either amount total. Example: 3 units at buy price 2.50
            // add 7.50 to the buy total.
            uTotal = uTotal.add(uStock);

            BigDecimal tmpTotal = sdkProductCK.getSdkProduct().getSellPrice().multiply(uStock);
            sellAmountTotal = sellAmountTotal.add(tmpTotal);

            BigDecimal buyAmount = buyPrice.multiply(uStock);
            buyAmountTotal = buyAmountTotal.add(buyAmount);
            List<String> tempRes = new ArrayList<>();

            if (cn.valririo.www.app.AppState.hasAuthority(1376879633495704861L)) {
                buyPriceStr = NumberUtil2.formatAmount(buyAmount);
            }
            StringBuilder nameAndBarcode = new StringBuilder();
            nameAndBarcode.append(TextUtil.sanitize(sdkProductCK.getSdkProduct().getName()));
            nameAndBarcode.append("(");
            nameAndBarcode.append(sdkProductCK.getSdkProduct().getBarcode());
            nameAndBarcode.append(")");
            // If name plus barcode is wider than the line minus the quantity text and one space,
            // the row breaks into three lines: the name, then the quantity, then the amount, each
            // after an indent.
            if (StringUtil.getPrintWidth(nameAndBarcode.toString(), printer) > (maxLineLen - formatedStock.length() - 1)) {
                res.addAll(printUtil.leftRightLines(nameAndBarcode.toString(), ""));
                res.addAll(printUtil.leftRightLines("    ", formatedStock));
                res.addAll(printUtil.leftRightLines("    ", buyPriceStr));
            } else {
                tempRes.add(
                        printUtil.formatColumns(nameAndBarcode.toString(), formatedStock, buyPriceStr,
                                nameColumnWidth, amountColumnWidth)
                );
                res.addAll(tempRes);
            }

            // Attribute text, when there is any, follows the product on its own tab-indented line.
            String attrTx = SellingManager.buildAttributeText(sdkProductCK.getSdkProduct(), true);
            if (!TextUtils.isEmpty(attrTx)) {
                res.add("\t\t" + attrTx + printer.LF);
            }
        }


        res.add(printUtil.getDividerLine());
        String remarks = sync.getRemarks();// 单据备注
        // Remarks print only when present and not empty.
        if (remarks != null && !remarks.equals("")) {
            res.add(getResourceString(StringRes2.mark_str) + remarks + printer.LF);
        }

        if (inbound) {
            String buyPriceStrTotal = buyPriceStr;
            if (cn.valririo.www.app.AppState.hasAuthority(1376879633495704861L)) {
                buyPriceStrTotal = NumberUtil2.formatAmount(buyAmountTotal);
            }
            res.add(getResourceString(StringRes2.all_flow_in) + products.size() + getResourceString(StringRes2.flow_out_1_str) + NumberUtil2.formatQty(uTotal) + getResourceString(StringRes2.flow_request_all_buyprice) + buyPriceStrTotal + printer.LF);
        } else {
            // The stock-out total shows the selling amount rounded half-up to two places, e.g.
            // 12.345 becomes 12.35, with no authority check.
            res.add(getResourceString(StringRes2.all_flow_out) + products.size() + getResourceString(StringRes2.flow_out_1_str) + NumberUtil2.formatQty(uTotal) + getResourceString(StringRes2.flow_request_all_sellingprice) + sellAmountTotal.setScale(2, RoundingMode.HALF_UP) + printer.LF);
        }

        res.addAll(printUtil.centerLines(confirmed == 1 ? getResourceString(StringRes2.flow_data_done) : (confirmed == 0 ? getResourceString(StringRes2.flow_data_undo) : getResourceString(StringRes2.flow_request_reject))));
        return res;
    }

    private ArrayList<String> buildHeaderLines(boolean inbound) {
        ArrayList<String> res = new ArrayList<>();
        if (inbound) {
            res.addAll(printUtil.titleLines(getResourceString(StringRes2.flow_in)));
        } else {
            res.addAll(printUtil.titleLines(getResourceString(StringRes2.flow_out)));
        }

        //收银员
        String cashierStr = cashier.getName() + "-" + cashier.getJobNumber();
        res.add(getResourceString(StringRes2.cashier_str) + cashierStr + printer.LF);

        //时间
        String time = DateUtil.getTimeStr();
        res.add(getResourceString(StringRes2.time_str) + ": " + time + printer.LF);

        return res;
    }

    public ArrayList<String> buildLines() {
        ArrayList<String> res = new ArrayList<>();

        res.addAll(config.AppConfig2.printerManager.getCompanyLines(printUtil));
        res.addAll(buildHeaderLines(inbound));
        res.addAll(buildProductLines(products));

        // Three blank lines pad the end of the document.
        res.add(printer.LF);
        res.add(printer.LF);
        res.add(printer.LF);
        return res;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        this.printUtil = new PrintUtil(printer);

        return buildLines();
    }


}
