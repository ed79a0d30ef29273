/*
 * Builds the lines of a sale product table receipt covering the span from the cashier's login time
 * to the moment of printing. toPrintStrings binds the printer, sizes the columns, then emits the
 * title, cashier, period, column header, one row per sale product, and the footer. Rows are
 * grouped by category through the lastCategory field, which toPrintStrings resets before each
 * print. Login time and cashier are read at construction; the end time is read at print time.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.SdkSaleProduct;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.SdkCashier;
import res.StringRes2;
import cn.valririo.www.app.AppState;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 销售商品表小票
 */
public class SaleProductTableJob extends PrintJob {
    private List<SdkSaleProduct> saleProducts;
    private SdkCashier cashier;
    private String startTime;
    String cashierName;
    private int nameColumnWidth = 20;
    private int qtyColumnWidth;
    private int amountColumnWidth = 12;
    private String lastCategory = "";
    private int productColumnWidth;
    private String footer;

    public SaleProductTableJob(List<SdkSaleProduct> saleProducts, String footer) {
        // Keeps the caller's list itself, so the rows reflect its contents at the moment of
        // printing.
        this.saleProducts = saleProducts;
        this.footer = footer;
        startTime = new String(AppState.cashierData.getLoginDatetime());
        cashier = AppState.cashierData.getLoginCashier();
        cashierName = cashier.getName() + "-" + cashier.getJobNumber();
    }

    private ArrayList<String> productRows(SdkSaleProduct product, List<SdkSaleProduct> products) {
        ArrayList<String> results = new ArrayList<>();

        // A category line is printed whenever the name differs from the previous row's category.
        // Products with a null category print no line and leave lastCategory unchanged. If
        // products of one category are not adjacent, the category line appears again, each time
        // with the full total.
        if (product.getCategoryName() != null && !lastCategory.equals(product.getCategoryName())) {
            //分类名改变了，重新生产分类列头
            lastCategory = product.getCategoryName();

            String s = "";
            BigDecimal sum = BigDecimal.ZERO;
            // Sums the amounts of every product in the whole list with this category, not just the
            // run that follows.
            for (SdkSaleProduct sp : products) {
                if (lastCategory.equals(sp.getCategoryName())) {
                    sum = sum.add(sp.getAmount());
                }
            }

            s = ManagerApp.getInstance().getString(StringRes2.sell_print_amount, NumberUtil2.format(sum));

            String categoryLine = TextUtil.sanitize(lastCategory) + s + printer.LF;
            results.add(categoryLine);
        }


        StringBuffer sb = new StringBuffer(maxLineLen);
        // Two leading spaces indent product rows under their category line.
        String productName = "  " + TextUtil.sanitize(product.getProductName());//商品名前空两格

        String qty = NumberUtil2.format(product.getQty());
        String amount = NumberUtil2.format(product.getAmount());
        String line = printUtil.formatColumns(productName, qty, amount, nameColumnWidth, amountColumnWidth);
        results.add(line);

        return results;
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        printUtil = new PrintUtil(printer);
        // Reset so that a repeated print emits the first category line again.
        lastCategory = "";
        ArrayList<String> results = new ArrayList<String>();

        //根据纸张宽度，计算列宽
        String columnHeadNameNum = getResourceString(StringRes2.product_name) + getResourceString(StringRes2.qty) + getResourceString(StringRes2.money);
        // The header text is measured by display width, and 70% of the remaining width goes to the
        // product column. For example, maxLineLen 48 and header width 12 leave 36, giving 25;
        // adding name and qty header lengths of 4 and 2 makes the name column 31 and the amount
        // column 17.
        int columnHeadLength = StringUtil.getDisplayWidth(columnHeadNameNum, printer);
        int restLength = maxLineLen - columnHeadLength;
        productColumnWidth = restLength * 7 / 10;
        qtyColumnWidth = restLength - productColumnWidth;
        nameColumnWidth = productColumnWidth + getResourceString(StringRes2.product_name).length() + getResourceString(StringRes2.qty).length();
        amountColumnWidth = maxLineLen - nameColumnWidth;

        String tStr = getResourceString(StringRes2.sale_product_table);
        results.addAll(printUtil.titleLines(tStr));

        results.add(getResourceString(StringRes2.cashier_str) + cashierName + printer.LF);
        results.add(getResourceString(StringRes2.statistical_time) + printer.LF);
        results.add(getResourceString(StringRes2.start) + startTime + printer.LF);

        String endTime = DateUtil.getDateTimeStr();
        results.add(getResourceString(StringRes2.end) + endTime + printer.LF);

        results.add(printUtil.getDividerLine());

        //firstLine
        String firstLine = printUtil.formatColumns(getResourceString(StringRes2.product_name), getResourceString(StringRes2.qty), getResourceString(StringRes2.money), nameColumnWidth, amountColumnWidth);

        results.add(firstLine);

        results.add(printUtil.getDividerLine());

        for (SdkSaleProduct product : saleProducts) {
            results.addAll(productRows(product, saleProducts));
        }

        results.add(printUtil.getDividerLine());
        results.add(footer);
        results.add(printer.LF);

        return results;
    }
}
