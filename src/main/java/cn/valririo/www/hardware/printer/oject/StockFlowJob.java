/*
 * Builds the lines of a stock movement slip: flowType 0 gives a stock-out slip and 1 a purchase
 * stock-in slip, which sets the headings and price labels. toPrintStrings binds the printer and
 * PrintUtil, then buildPrintLines joins an optional barcode tag line, company lines, headerLines,
 * productLines and three line feeds; buildPrintLines and its helpers rely on that binding. The
 * constructor stores deepCopy copies of the products and the login cashier. Prices and amounts are
 * shown only when the login holds the authority tied to the flow type; otherwise they print as
 * ***.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSupplier;
import res.StringRes2;
import cn.valririo.www.app.AppConfig;
import config.AppConfig2;
import cn.valririo.www.app.AppState;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 备货出库/采购入库单
 */
public class StockFlowJob extends PrintJob {
    private List<Product> products;
    private String memo;
    private String remark;
    private SdkCashier cashier;
    private int flowType;
    /**
     * Column widths for wide paper; productLines swaps in smaller values for 32-character lines.
     */
    private int nameWidth = 27;
    private int qtyWidth = 12;
    private int priceWidth = 9;
    private SdkSupplier supplier;
    private String barcode;

    public StockFlowJob(String memo, List<Product> products, String remark, int flowType) {
        this.memo = memo;
        this.remark = remark;
        this.flowType = flowType;
        this.products = new ArrayList<>(products.size());
        for (Product product : products) {
            this.products.add(product.deepCopy());
        }
        this.cashier = AppState.cashierData.getLoginCashier().deepCopy();
    }

    private ArrayList<String> productLines() {
        ArrayList<String> results = new ArrayList<>();

        results.add(printUtil.getDividerLine());
        List<String> headLines = new ArrayList<>();
        if (printer.getLineWidth() == 32) {
            nameWidth = 18;
            qtyWidth = 8;
            priceWidth = 6;
        }

        // The price column header depends on the direction of the flow.
        int prinitingStringRes = flowType == 1 ? StringRes2.flow_in_price : StringRes2.flow_out_price;
        String headerLine = printUtil.formatRow(getResourceString(StringRes2.product_name), getResourceString(StringRes2.qty),
                getResourceString(prinitingStringRes), getResourceString(StringRes2.pin_print_total_amount),
                nameWidth, qtyWidth, priceWidth);
        headLines.add(headerLine);
        results.addAll(headLines);

        BigDecimal indAmount = BigDecimal.ZERO;
        BigDecimal tQty = BigDecimal.ZERO;
        for (Product p : products) {
            String barcodeN = TextUtil.formatQty(p);
            String unitName = p.getProductUnitName();
            if (unitName != null && !unitName.equals("")) {
                barcodeN += TextUtil.sanitize(unitName);
            }

            SdkProduct sdkProduct = p.getSdkProduct();
            BigDecimal qty = p.getQty();
            String name = TextUtil.sanitize(sdkProduct.getName());
            // Each product prints its barcode line and a separate line feed before its table row.
            results.add(getResourceString(StringRes2.barcode) + " " + sdkProduct.getBarcode());
            results.add(printer.LF);
            // Attributes are appended to the name, separated by spaces, only for app variant 2 or
            // when the feature switch is on, and only when they are non-empty.
            if (AppConfig.appVariant == 2 || FeatureSwitch.showsProductAttributes()) {
                if (!TextUtils.isEmpty(sdkProduct.getAttribute1())) {
                    name += " " + sdkProduct.getAttribute1();
                }

                if (!TextUtils.isEmpty(sdkProduct.getAttribute2())) {
                    name += " " + sdkProduct.getAttribute2();
                }
            }

            tQty = tQty.add(qty);

            // A missing buy price counts as zero, so it adds nothing to the total, and its row
            // shows 0 when prices are visible.
            BigDecimal buyPrice = sdkProduct.getBuyPrice() == null ? BigDecimal.ZERO : sdkProduct.getBuyPrice();
            String flowInPriceStr = "***";
            String flowOutAmountStr = "***";
            if (buyPrice != null) {
                // The total accumulates buy price times quantity for every product, whether or not
                // prices are shown.
                indAmount = indAmount.add(buyPrice.multiply(qty));
                // Purchase-in rows need one authority and stock-out rows another; without the
                // matching one, both price cells print ***.
                if ((((flowType == 1) && (AppState.hasAuthority(1376879633495704861L)))//采购入库
                        || ((flowType == 0) && (AppState.hasAuthority(1487215197754462327L))))//备货出库
                ) {
                    flowInPriceStr = NumberUtil2.format(buyPrice);
                    flowOutAmountStr = NumberUtil2.format(qty.multiply(buyPrice));
                } else {
                    flowInPriceStr = "***";
                    flowOutAmountStr = "***";
                }
            }

            List<String> productLines = new ArrayList<>();
            String oneProductLine = printUtil.formatRow(name, barcodeN, flowInPriceStr, flowOutAmountStr, nameWidth, qtyWidth, priceWidth);
            productLines.add(oneProductLine);
            results.addAll(productLines);
        }

        results.add(printUtil.getDividerLine());

        if (!StringUtil.isEmpty(remark)) {
            results.add(getResourceString(StringRes2.mark_str) + remark + printer.LF);
            results.add(printUtil.getDividerLine());
        }

        String flowInAmountStr = "***";
        if ((((flowType == 1) && (AppState.hasAuthority(1376879633495704861L)))//采购入库
                || ((flowType == 0) && (AppState.hasAuthority(1487215197754462327L))))//备货出库
        ) {
            // The total is rounded half-up to two places, so 12.345 becomes 12.35.
            flowInAmountStr = NumberUtil2.format(indAmount.setScale(2, RoundingMode.HALF_UP));
        }
        // The summary gives the product count and total quantity, then an amount label that
        // depends on the flow type.
        int requestId = flowType == 1 ? StringRes2.flow_request_all_selling_amount : StringRes2.flow_request_2_str;
        results.add(getResourceString(StringRes2.flow_request_all) + products.size() + getResourceString(StringRes2.flow_request_1_str)
                + NumberUtil2.formatQty(tQty) + getResourceString(requestId) + flowInAmountStr + printer.LF);

        //供应商
        if (supplier != null) {
            results.add(getResourceString(StringRes2.selected_supplier) + supplier.getName() + printer.LF);
        }

        return results;
    }

    private ArrayList<String> headerLines() {
        ArrayList<String> results = new ArrayList<>();
        String title = null;
        // flowType 0 uses the stock-out heading and the to-store memo label; flowType 1 uses the
        // stock-in heading and the in-store label.
        if (flowType == 0) {
            //备货单
            results.addAll(printUtil.centerLines(getResourceString(StringRes2.flow_out)));
            title = getResourceString(StringRes2.flow_to_store);
        } else if (flowType == 1) {
            results.addAll(printUtil.centerLines(getResourceString(StringRes2.flow_in)));
            title = getResourceString(StringRes2.flow_in_store);
        }

        String cashierName = cashier.getName() + "-" + cashier.getJobNumber();
        results.add(getResourceString(StringRes2.cashier_str) + cashierName + printer.LF);
        results.add(getResourceString(StringRes2.time_str) + ": " + DateUtil.getDateTimeStr() + printer.LF);

        //Memo
        if (!TextUtils.isEmpty(memo)) {
            // The memo line is prefixed with the label chosen above.
            results.add(title + memo + printer.LF);
        }


        return results;
    }

    private Collection<String> barcodeLines() {
        ArrayList<String> lines = new ArrayList<String>();
        if (!TextUtils.isEmpty(barcode)) {
            // Emitted as a #barcode{value} tag line ahead of the company lines, and only after
            // setBarcode has given a non-empty value.
            String dataTag = "#barcode{" + barcode + "}";
            lines.add(dataTag);
        }
        return lines;
    }

    public ArrayList<String> buildPrintLines() {
        ArrayList<String> results = new ArrayList<>();

        results.addAll(barcodeLines());
        results.addAll(AppConfig2.printerManager.getCompanyLines(printUtil));

        results.addAll(headerLines());
        results.addAll(productLines());

        results.add(printer.LF);
        results.add(printer.LF);
        results.add(printer.LF);
        return results;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        printUtil = new PrintUtil(printer);
        return buildPrintLines();
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
}
