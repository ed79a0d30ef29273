/*
 * Builds the printable lines of a stock-in or stock-out record for a given printer. toPrintStrings
 * binds the printer and a PrintUtil formatter, then buildAll joins the company lines, a header
 * with title, operator and time, the item table with totals and status, and three line feeds. Each
 * item is looked up in the product table to pick a quantity format and attribute text. Buy amounts
 * are printed only when the logged-in cashier has the required authority, and are shown as "***"
 * otherwise. The operator comes from a cashier copy taken when the job is created.
 */
package cn.valririo.www.hardware.printer;

import android.text.TextUtils;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.PrintJob;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkStockFlowDetail;
import cn.valririo.www.vo.SdkStockFlowItemExtVariance;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import app.checkout.SellingManager;
import config.AppConfig2;
import cn.valririo.www.app.AppState;
import app.db.ProductDao2;
import logging.AppLog;
import resources.Strings;

public class StockFlowPrintJob extends PrintJob {
    private SdkStockFlowDetail flowDetail;
    private boolean isIn;
    private SdkCashier cashier;
    /**
     * Copied from the detail: 1 prints the done text, 0 the undone text, and any other value the
     * reject text.
     */
    private int confirmed = 0;
    private int nameWidth = 20;
    private int qtyWidth = 12;

    public StockFlowPrintJob(SdkStockFlowDetail flowDetail) {
        this.flowDetail = flowDetail;
        // Flow type 12 marks a stock-in; every other type is printed as stock-out.
        this.isIn = flowDetail.getStockflowTypeNumber().intValue() == 12;
        this.confirmed = flowDetail.getConfirmed();
        this.cashier = AppState.cashierData.getLoginCashier().deepCopy();
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        this.printUtil = new PrintUtil(printer);
        return buildAll();
    }

    public ArrayList<String> buildAll() {
        ArrayList<String> result = new ArrayList<>();
        result.addAll(AppConfig2.printerManager.getCompanyLines(this.printUtil));
        result.addAll(buildHeader(this.isIn));
        result.addAll(buildItemLines());
        result.add(this.printer.LF);
        result.add(this.printer.LF);
        result.add(this.printer.LF);
        return result;
    }

    private ArrayList<String> buildItemLines() {
        String costText;
        String qtyText;
        ArrayList<String> lines = new ArrayList<>();
        lines.add(this.printUtil.getDividerLine());
        ArrayList<String> pairs = new ArrayList<>();
        pairs.add(this.printUtil.formatColumns(getResourceString(Strings.product_name), getResourceString(Strings.qty), getResourceString(Strings.pin_print_total_amount), this.nameWidth, this.qtyWidth));
        lines.addAll(pairs);
        BigDecimal totalCount = BigDecimal.ZERO;
        BigDecimal totalSellPrice = BigDecimal.ZERO;
        BigDecimal totalBuyPrice = BigDecimal.ZERO;
        // With no items the table ends after its heading: no closing divider, remarks, totals or
        // status line are added.
        if (CollectionUtil.isEmpty(this.flowDetail.getItems())) {
            return lines;
        }
        for (SdkStockFlowItemExtVariance item : this.flowDetail.getItems()) {
            SdkProduct sdkProduct = ProductDao2.getInstance().findByUid(item.getProductUid());
            BigDecimal quantity = orZero(item.getActualQuantity());
            // Uses the actual quantity when it is positive and the stock update value otherwise:
            // an actual quantity of 0 with an update of 5 prints 5.
            BigDecimal uStock = orZero(quantity.compareTo(BigDecimal.ZERO) > 0 ? item.getActualQuantity() : item.getUpdateStock());
            BigDecimal giftQty = orZero(item.getGiftBaseUnitQuantity());
            AppLog.i("DDDDDD uStock = " + uStock);
            // Weighed products use the quantity formatter and others the plain number formatter; a
            // unit name and, for a positive gift quantity, the gift text are appended.
            String qtyText2 = sdkProduct != null && sdkProduct.isWeighting() ? NumberUtil2.formatQty(uStock) : NumberUtil2.formatNumber(uStock);
            String unitName = item.getProductUnitName();
            if (unitName != null) {
                qtyText2 = qtyText2 + unitName;
            }
            if (giftQty != null && giftQty.compareTo(BigDecimal.ZERO) > 0) {
                qtyText2 = qtyText2 + ManagerApp.getInstance().getString(Strings.all_gift_print_count, NumberUtil2.formatNumber(giftQty));
            }
            // With the authority, the cost column shows buy price times quantity (2.50 × 4 =
            // 10.00) and the buy total grows. Without it, the column shows "***" and the buy total
            // stays zero. The sell total and the quantity total grow in both cases.
            if (AppState.hasAuthority(1376879633495704861L)) {
                BigDecimal buyPrice = orZero(item.getBuyPrice());
                BigDecimal sellPrice = orZero(item.getSellPrice());
                totalCount = totalCount.add(uStock);
                BigDecimal tProductBuyPrice = buyPrice.multiply(uStock);
                totalSellPrice = totalSellPrice.add(sellPrice.multiply(uStock));
                totalBuyPrice = totalBuyPrice.add(tProductBuyPrice);
                qtyText = qtyText2;
                costText = NumberUtil2.formatNumber(tProductBuyPrice);
            } else {
                BigDecimal sellPrice2 = orZero(item.getSellPrice());
                totalCount = totalCount.add(uStock);
                totalSellPrice = totalSellPrice.add(sellPrice2.multiply(uStock));
                costText = "***";
                qtyText = qtyText2;
            }
            pairs.clear();
            StringBuilder productNameStringBuilder = new StringBuilder();
            productNameStringBuilder.append(item.getProductName());
            productNameStringBuilder.append("(");
            productNameStringBuilder.append(item.getBarcode());
            productNameStringBuilder.append(")");
            // Compares the name's display width with the room left after the quantity text's
            // character count plus one. A maxLineLen of 32 with "5kg" leaves 28, and a wider name
            // moves quantity and cost onto indented lines of their own.
            if (StringUtil.getDisplayWidth(productNameStringBuilder.toString(), this.printer) > (this.maxLineLen - qtyText.length()) - 1) {
                lines.addAll(this.printUtil.leftRightLines(productNameStringBuilder.toString(), ""));
                lines.addAll(this.printUtil.leftRightLines("    ", qtyText));
                lines.addAll(this.printUtil.leftRightLines("    ", costText));
            } else {
                pairs.add(this.printUtil.formatColumns(productNameStringBuilder.toString(), qtyText, costText, this.nameWidth, this.qtyWidth));
                lines.addAll(pairs);
            }
            String attText = "";
            if (sdkProduct != null) {
                attText = SellingManager.buildAttributeText(sdkProduct, true);
            }
            if (!TextUtils.isEmpty(attText)) {
                // Attribute text goes on its own line, indented by two tabs.
                lines.add("\t\t" + attText + this.printer.LF);
            }
        }
        lines.add(this.printUtil.getDividerLine());
        String mark = this.flowDetail.getRemarks();
        if (mark != null && !mark.equals("")) {
            lines.add(getResourceString(Strings.mark_str) + mark + this.printer.LF);
        }
        // Stock-in summaries show item count, total quantity and total buy amount. Stock-out ones
        // show the total sell price rounded half-up to two places, so 12.345 becomes 12.35.
        if (this.isIn) {
            String buyAmount = AppState.hasAuthority(1376879633495704861L) ? NumberUtil2.formatAmount(totalBuyPrice) : "***";
            lines.add(getResourceString(Strings.all_flow_in) + this.flowDetail.getItems().size() + getResourceString(Strings.flow_out_1_str) + NumberUtil2.formatAmount(totalCount) + getResourceString(Strings.flow_request_all_buyprice) + buyAmount + this.printer.LF);
        } else {
            lines.add(getResourceString(Strings.all_flow_out) + this.flowDetail.getItems().size() + getResourceString(Strings.flow_out_1_str) + NumberUtil2.formatAmount(totalCount) + getResourceString(Strings.flow_request_all_sellingprice) + totalSellPrice.setScale(2, RoundingMode.HALF_UP) + this.printer.LF);
        }
        if (this.confirmed == 1) {
            lines.addAll(this.printUtil.centerLines(getResourceString(Strings.flow_data_done)));
        } else if (this.confirmed == 0) {
            lines.addAll(this.printUtil.centerLines(getResourceString(Strings.flow_data_undo)));
        } else {
            lines.addAll(this.printUtil.centerLines(getResourceString(Strings.flow_request_reject)));
        }
        return lines;
    }

    private ArrayList<String> buildHeader(boolean isIn) {
        ArrayList<String> lines = new ArrayList<>();
        if (isIn) {
            lines.addAll(this.printUtil.titleLines(getResourceString(Strings.flow_in)));
        } else {
            lines.addAll(this.printUtil.titleLines(getResourceString(Strings.flow_out)));
        }
        // The operator is printed as name, a dash and job number, taken from the cashier copied at
        // construction.
        String operatorName = this.cashier.getName() + "-" + this.cashier.getJobNumber();
        lines.add(getResourceString(Strings.cashier_str) + operatorName + this.printer.LF);
        lines.add(getResourceString(Strings.time_str) + ": " + DateUtil.getDateTimeStr() + this.printer.LF);
        return lines;
    }

    /**
     * Null amounts count as zero, so the multiplications and totals above never receive null.
     */
    private BigDecimal orZero(BigDecimal val) {
        return val == null ? BigDecimal.ZERO : val;
    }
}
