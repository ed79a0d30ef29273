/*
 * Builds the text lines for an outbound stock receipt from a copied product list, an optional
 * remark and supplier, and an amount mode. toPrintStrings sets widths, printer and PrintUtil, then
 * buildPrintLines joins the header, the four-column item table and the totals, in that order.
 * Prices and amounts are masked with asterisks in amount modes 0 and 1 unless the authority check
 * made at construction allows them.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import cn.valririo.www.app.AppState;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.SdkSupplier;
import res.StringRes;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OutboundPrintJob extends PrintJob {

    private List<Product> products;
    private String remark;
    private int qtyWidth = 6;
    private int priceWidth = 6;
    private int amountWidth = 6;
    private int nameWidth = 8;

    /**
     * Only 1 adds the supplier line; in that mode supplier must be non-null or buildHeader fails.
     */
    private int supplierMode;
    private SdkSupplier supplier;

    private int amountMode;
    /**
     * Fixed once in the constructor from an authority check, so a change in authority afterwards
     * does not affect this job.
     */
    private boolean showAmounts = false;

    public OutboundPrintJob(List<Product> products, String remark, int supplierMode, SdkSupplier supplier, int amountMode) {
        this.remark = remark;
        this.products = new ArrayList<>(products.size());

        this.supplierMode = supplierMode;
        this.supplier = supplier;
        this.amountMode = amountMode;

        showAmounts = AppState.hasAuthority(1376879633495704861L);

        // Deep copies keep the printed lines fixed even if the caller edits its products after
        // creating the job.
        for (Product product : products) {
            this.products.add(product.deepCopy());
        }
    }

    private void initWidths() {
        if (maxLineLen <= 32) {
            nameWidth = 12;
            priceWidth = 6;
            qtyWidth = 4;
            amountWidth = 6;
        } else if (maxLineLen == 48) {
            nameWidth = 18;
            priceWidth = 6;
            qtyWidth = 6;
            amountWidth = 6;
        }
    }

    private ArrayList<String> buildTotals() {
        ArrayList<String> list = new ArrayList<>();
        BigDecimal totalCount = BigDecimal.ZERO;
        // Both sums start from zero and are BigDecimal, so an empty product list prints zero
        // totals rather than failing.
        BigDecimal amount = totalCount;
        for (Product product : products) {
            totalCount = totalCount.add(product.getQty());
            // The amount is recomputed as quantity times outbound price; no stored per-product
            // amount is used.
            amount = amount.add(product.getQty().multiply(product.getOutboundPrice()));
        }
        list.add(getResourceString(StringRes.outbound_total_qty_str) + NumberUtil2.formatAmount(totalCount));
        list.add(printer.LF);
        // Amounts are masked in modes 0 and 1 unless the option allows showing them.
        if (!showAmounts && (amountMode == 0 || amountMode == 1)) {
            list.add(getResourceString(StringRes.total_amount_str) + "***");
        } else {
            list.add(getResourceString(StringRes.total_amount_str) + NumberUtil2.formatAmount(amount));
        }
        list.add(printer.LF);
        if (!TextUtils.isEmpty(remark)) {
            // The remark line is omitted for a null or empty remark and, unlike the lines above,
            // ends without a line feed.
            list.add(getResourceString(StringRes.remark) + ":" + remark);
        }
        return list;
    }

    private ArrayList<String> buildHeader() {
        ArrayList<String> list = new ArrayList<>();
        // The title line, company name plus the receipt label, prints only when a user is loaded.
        if (AppState.sdkUser != null) {
            String company = AppState.sdkUser.getCompany();
            list.addAll(printUtil.titleLines(company + getResourceString(StringRes.outbound_receipt)));
        }
        list.add(getResourceString(StringRes.outbound_time_str) + DateUtil.getDateTimeStr());
        list.add(printer.LF);

        if (supplierMode == 1) {
            list.add(getResourceString(StringRes.selected_supplier) + supplier.getName());
            list.add(printer.LF);
        }
        return list;
    }

    private ArrayList<String> buildItemRows() {
        ArrayList<String> list = new ArrayList<>();
        list.add(printUtil.getDividerLine());
        String[] head = {getResourceString(StringRes.product_name), getResourceString(StringRes.outbound_price_str), getResourceString(StringRes.qty), getResourceString(StringRes.pin_print_total_amount)};
        list.add(printUtil.formatFourColumns(head[0], head[1], head[2], head[3]));
        for (Product product : products) {
            String price = NumberUtil2.formatNumber(product.getOutboundPrice());
            String qty = NumberUtil2.formatNumber(product.getQty());
            String amount = NumberUtil2.formatAmount(product.getQty().multiply(product.getOutboundPrice()));
            // Masks price and amount but never quantity, matching the masked total in buildTotals.
            if (!showAmounts && (amountMode == 0 || amountMode == 1)) {
                price = "***";
                amount = "***";
            }
            list.add(printUtil.formatFourColumns(head, TextUtil.abbreviate(product.getSdkProduct().getName()), price, qty, amount));
        }
        list.add(printUtil.getDividerLine());
        return list;
    }

    /**
     * Relies on printer and printUtil already being set, so calling it before toPrintStrings has
     * run leaves them unset.
     */
    public ArrayList<String> buildPrintLines() {
        ArrayList<String> lines = new ArrayList<>();
        lines.addAll(buildHeader());
        lines.addAll(buildItemRows());
        lines.addAll(buildTotals());
        return lines;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(AbstractPrinter printer) {
        // Widths are chosen before this job's printer is assigned, so they follow whatever
        // maxLineLen holds at this point.
        initWidths();

        this.printer = printer;
        printUtil = new PrintUtil(printer);
        return buildPrintLines();
    }
}
