/*
 * Builds the text lines of a product discard receipt. toPrintStrings binds the printer and
 * PrintUtil, derives the two column widths from the line length, then appends company lines,
 * headerLines, discardLines, an optional remark and a centered closing line. headerLines,
 * discardLines and columnHeader read those fields, so they need a prior toPrintStrings call. The
 * constructor stores deepCopy copies of the products and the login cashier, and the receipt is
 * built from those copies.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.leapad.valririo.sync.entity.SyncDiscardReason;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import app.checkout.SellingManager;
import logging.AppLog;
import res.StringRes2;
import config.AppConfig2;
import cn.valririo.www.app.AppState;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品报损小票
 *
 */
public class ProductDiscardJob extends PrintJob {
    private List<Product> products;
    private SdkCashier cashier;
    private int nameColumnWidth = 20;
    private int amountColumnWidth = 12;
    private String remark;
    /**
     * Set once at construction from the login authority check, so a later permission change does
     * not affect this job; it decides whether buy prices may value the loss.
     */
    private final boolean useBuyPrice = AppState.hasAuthority(1376879633495704861L);
    private int spareWidth = 20;

    public ProductDiscardJob(List<Product> products, String remark) {
        this.remark = remark;
        this.products = new ArrayList<>(products.size());
        for (Product product : products) {
            this.products.add(product.deepCopy());
        }
        this.cashier = AppState.cashierData.getLoginCashier().deepCopy();
    }

    private ArrayList<String> productRow(Product product) {
        ArrayList<String> results = new ArrayList<>();
        // Each product gives one row: the display name, the quantity followed by the unit name,
        // and the discard reason, which falls back to the null_str resource when no reason is set.
        String name = SellingManager.getDisplayName(product.getSdkProduct(), true);
        String barcode = TextUtil.formatQty(product);
        if (StringUtil.isNotEmpty(product.getProductUnitName())) {
            barcode += TextUtil.sanitize(product.getProductUnitName());
        }
        String reason = getResourceString(StringRes2.null_str);
        SyncDiscardReason syncDiscardReason = product.getSyncDiscardReason();
        if (syncDiscardReason != null) {
            reason = syncDiscardReason.getDetail();
        }

        String row = printUtil.formatColumns(name, barcode, reason, nameColumnWidth, amountColumnWidth);
        results.add(row);
        return results;
    }

    /**
     * @return 打印内容
     */
    public ArrayList<String> discardLines() {
        ArrayList<String> results = new ArrayList<>();
        results.add(columnHeader());
        // amount becomes null as soon as one product has no usable price and then stays null, so
        // the total prints as *** instead of a partial sum.
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal qty = BigDecimal.ZERO;
        for (Product product : products) {
            AppLog.i("ProductDiscardJob product = " + product.getSdkProduct().getName());
            results.addAll(productRow(product));

            qty = qty.add(product.getQty());
            if (amount != null) {
                BigDecimal buyPrice = null;
                SdkProduct sdkProduct = product.getSdkProduct();
                // Discard price type 1 values the loss at sell price. Any other type uses buy
                // price, and only when useBuyPrice is set.
                if (sdkProduct.getDiscardPriceType() == 1) {
                    buyPrice = sdkProduct.getSellPrice();
                } else {
                    if (useBuyPrice) {
                        buyPrice = sdkProduct.getBuyPrice();
                    }
                }

                if (buyPrice != null) {
                    // A non-zero unit uid means the quantity is in a non-base unit, so the price
                    // is converted from the base unit to that unit before multiplying; for
                    // example, qty 2 at a converted price of 3.5 adds 7.
                    if (product.getProductUnitUid() != null && product.getProductUnitUid() != 0) {
                        long baseUnit = product.getSdkProduct().getBaseUnit().getSyncProductUnit().getUid();
                        long destUnit = product.getProductUnitUid();
                        buyPrice = product.getSdkProduct().getConvertUnitBuyPrice(baseUnit, destUnit, buyPrice);
                    }

                    amount = amount.add(product.getQty().multiply(buyPrice));
                } else {
                    amount = null;
                }
            }
        }
        results.add(printUtil.getDividerLine());
        String money = "***";
        if (amount != null) {
            money = NumberUtil2.format(amount);
        }

        // The summary line holds the product count, the total quantity and the total amount,
        // separated by two resource labels.
        String line = products.size() + getResourceString(StringRes2.discard_chang_str)
                + NumberUtil2.formatQty(qty)
                + getResourceString(StringRes2.discard_chang_2_str)
                + money
                + printer.LF;
        results.add(line);

        return results;
    }

    public ArrayList<String> headerLines() {
        ArrayList<String> results = new ArrayList<>();
        results.addAll(printUtil.centerLines(getResourceString(StringRes2.discard_receipt)));


        String cashierName = cashier.getName() + "-" + cashier.getJobNumber();
        results.add(getResourceString(StringRes2.cashier_str) + cashierName + printer.LF);
        results.add(getResourceString(StringRes2.time_str) + ": " + DateUtil.getDateTimeStr() + printer.LF);

        results.add(printUtil.getDividerLine());

        return results;
    }

    /**
     * synchronized because it reassigns printer, printUtil and the width fields that every helper
     * reads.
     */
    @Override
    public synchronized ArrayList<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        printUtil = new PrintUtil(printer);
        ArrayList<String> results = new ArrayList<>();

        //根据纸张宽度，计算列宽
        nameColumnWidth = ((this.maxLineLen - (getResourceString(StringRes2.product_name).length() + getResourceString(StringRes2.qty).length()
                + getResourceString(StringRes2.discard_reason).length()) * 2) * 2) / 3 + ((getResourceString(StringRes2.product_name).length() + getResourceString(StringRes2.qty).length()) * 2);
        amountColumnWidth = maxLineLen - nameColumnWidth;

        results.addAll(AppConfig2.printerManager.getCompanyLines(printUtil));
        results.addAll(headerLines());
        results.addAll(discardLines());

        //remark
        if (!StringUtil.isEmpty(remark)) {
            results.add(getResourceString(StringRes2.mark_str) + remark + printer.LF);
        }
        results.addAll(printUtil.centerLines(getResourceString(StringRes2.discard_finish)));
        return results;
    }


    /**
     * 生成列头
     *
     * @return 列头的string
     */
    private String columnHeader() {
        // Uses the same widths as productRow, so the headers line up with the rows.
        return printUtil.formatColumns(getResourceString(StringRes2.product_name), getResourceString(StringRes2.qty), getResourceString(StringRes2.discard_reason), nameColumnWidth, amountColumnWidth);
    }
}
