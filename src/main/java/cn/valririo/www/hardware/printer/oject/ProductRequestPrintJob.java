/*
 * Prints a product request as receipt lines: company title, a header with cashier and time, an
 * item table and a summary. toPrintStrings binds the printer and a new PrintUtil, sizes the name
 * and amount columns, then calls buildPrintStrings. buildPrintStrings is public but relies on the
 * printer, printUtil and column widths set there, so it must run after them. toPrintStrings is
 * synchronized, so concurrent calls cannot interleave their writes to these shared fields.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.app.AppState;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.ProductRequestPrintModel;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.SdkCashier;
import logging.AppLog;
import res.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ProductRequestPrintJob extends PrintJob {
    /**
     * Deep copy of the login cashier made at construction, which requires AppState.cashierData and
     * its login cashier to be non-null then.
     */
    private SdkCashier cashier;
    private ProductRequestPrintModel request;
    /**
     * These defaults are replaced by computeColumnWidths on each toPrintStrings call.
     */
    private int nameColumnWidth = 20;
    private int amountColumnWidth = 12;

    public ProductRequestPrintJob(ProductRequestPrintModel request) {
        this.request = request;
        cashier = AppState.cashierData.getLoginCashier().deepCopy();
    }

    private void computeColumnWidths() {
        // 计算列宽
        String sampleRow = getResourceString(R.string.product_name)
                + getResourceString(R.string.qty)
                + getResourceString(R.string.pin_print_total_amount);
        // Free width is the line length minus the width of the three header labels. The name
        // column takes 70% of it, truncated by integer division, plus the qty and amount label
        // widths, and the amount column gets the rest. E.g. maxLineLen 32 with label widths 8, 4
        // and 8 gives free 12, name 8 + 12 = 20 and amount 12.
        int baseWidth = maxLineLen - StringUtil.getPrintWidth(sampleRow, printer);
        nameColumnWidth = baseWidth * 7 / 10
                + StringUtil.getPrintWidth(
                        getResourceString(R.string.qty) + getResourceString(R.string.pin_print_total_amount),
                        printer);
        amountColumnWidth = maxLineLen - nameColumnWidth;
    }

    private ArrayList<String> buildItemLines() {
        ArrayList<String> result = new ArrayList<>();
        result.add(printUtil.getDividerLine());
        result.add(printUtil.formatRow(
                getResourceString(R.string.product_name),
                getResourceString(R.string.qty),
                getResourceString(R.string.pin_print_total_amount),
                nameColumnWidth,
                amountColumnWidth));

        // The summary quantity is the request's own quantity, not a sum over the items.
        BigDecimal totalQuantity = request.getQuantity();
        BigDecimal totalSellPrice = BigDecimal.ZERO;
        BigDecimal totalPrice = BigDecimal.ZERO;
        String placeholder = "***";
        ProductRequestPrintModel.ProductRequestProductItemPrintModel[] items = request.getItems();

        // Each item prints one row with the sanitized product name, the quantity with its unit
        // name appended, and price times quantity, e.g. price 2.5 and quantity 4 give 10; a null
        // price prints *** instead.
        for (ProductRequestPrintModel.ProductRequestProductItemPrintModel item : items) {
            BigDecimal quantity = item.getQuantity();
            BigDecimal forGiftQuantity = quantity;
            BigDecimal giftQuantity = BigDecimal.ZERO;
            AppLog.info("DDDDDD uStock = " + quantity);
            String qtyStr = NumberUtil.formatNumber(quantity);
            String unitName = item.getProductUnitName();
            if (unitName != null) {
                qtyStr += unitName;
            }

            if (giftQuantity != null && giftQuantity.compareTo(BigDecimal.ZERO) > 0) {
                qtyStr += ManagerApp.getInstance().getString(R.string.all_gift_print_count, NumberUtil.formatNumber(giftQuantity));
            }

            String productName = item.getProductName();
            BigDecimal sellPrice = item.getSellPrice();
            if (sellPrice != null && totalSellPrice != null) {
                totalSellPrice = totalSellPrice.add(sellPrice.multiply(forGiftQuantity));
            } else {
                totalSellPrice = null;
            }

            BigDecimal price = item.getPrice();
            BigDecimal itemTotalPrice = price == null ? null : price.multiply(forGiftQuantity);
            // Once totalPrice becomes null it stays null; a row without a price prints the "***"
            // placeholder amount.
            if (itemTotalPrice != null && totalPrice != null) {
                totalPrice = totalPrice.add(itemTotalPrice);
            } else {
                totalPrice = null;
            }

            String totalStr = itemTotalPrice == null ? placeholder : NumberUtil.formatNumber(itemTotalPrice);

            result.add(printUtil.formatRow(
                    TextUtil.sanitize(productName),
                    qtyStr,
                    totalStr,
                    nameColumnWidth,
                    amountColumnWidth));

            // Specification, color and size are joined with "/", skipping empty parts and a color
            // of "n". For example, S1, red and L give S1/red/L, while S1, n and L give S1/L. The
            // joined line is printed indented by two tabs only when non-empty.
            StringBuilder productSpecification = new StringBuilder(maxLineLen);

            String specification = item.getSpecification();
            if (StringUtil.isNotEmpty(specification)) {
                productSpecification.append(specification);
            }

            String color = item.getColor();
            if (StringUtil.isNotEmpty(color) && !color.equals("n")) {
                if (productSpecification.length() > 0) {
                    productSpecification.append("/");
                }

                productSpecification.append(color);
            }

            String size = item.getSize();
            if (StringUtil.isNotEmpty(size)) {
                if (productSpecification.length() > 0) {
                    productSpecification.append("/");
                }

                productSpecification.append(size);
            }

            if (productSpecification.length() > 0) {
                result.add("\t\t" + productSpecification + printer.LF);
            }
        }

        result.add(printUtil.getDividerLine());

        // A remark line is added only for a non-null, non-empty remark.
        String remark = request.getRemark();
        if (remark != null && !remark.equals("")) {
            result.add(getResourceString(R.string.mark_str) + remark + printer.LF);
        }

        // The summary shows the item count, the request quantity in BigDecimal's own string form
        // and the request total, or *** when the total is null.
        BigDecimal totalAmount = request.getTotalAmount();
        String totalAmountStr = totalAmount != null ? TextUtil.formatAmount(totalAmount) : placeholder;
        result.add(getResourceString(R.string.flow_request_all) + request.getItems().length + getResourceString(R.string.flow_request_1_str)
                + totalQuantity + getResourceString(R.string.flow_request_2_str) + totalAmountStr + printer.LF);

        return result;
    }

    private ArrayList<String> buildHeaderLines() {
        ArrayList<String> result = new ArrayList<>();
        result.addAll(printUtil.subTitle(getResourceString(R.string.flow_request)));

        String name = cashier.getName();
        String loginJobNum = cashier.getJobNumber();
        String tmpCashierStr = name + "-" + loginJobNum;
        result.add(getResourceString(R.string.cashier_str) + tmpCashierStr + printer.LF);
        result.add(getResourceString(R.string.time_str) + ": " + request.getDatetime() + printer.LF);

        return result;
    }

    public ArrayList<String> buildPrintStrings() {
        ArrayList<String> result = new ArrayList<>();

        //主标题
        result.addAll(printUtil.titleLines(AppState.sdkUser.getCompany()));

        // 订货单头部
        result.addAll(buildHeaderLines());

        // 订货单产品详情
        result.addAll(buildItemLines());

        //预留三行空行
        result.add(printer.LF);
        result.add(printer.LF);
        result.add(printer.LF);

        return result;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        printUtil = new PrintUtil(printer);

        // Widths must be computed before buildPrintStrings formats the header and item rows.
        computeColumnWidths();
        ArrayList<String> result = buildPrintStrings();

        return result;
    }
}
