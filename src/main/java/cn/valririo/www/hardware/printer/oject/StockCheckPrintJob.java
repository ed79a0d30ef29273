/*
 * Builds a stock-taking receipt from a list of Products and the logged-in cashier. toPrintStrings
 * stores the printer and sizes the label and value columns from the line width. It then appends
 * company lines, the info block, the body with one block per product plus a summary, an optional
 * framed remark and a closing line. Titles and closing text are chosen by zeroCheck first and by
 * checkType otherwise. buildInfoLines sets canViewStock from the cashier's permission and
 * buildProductLines reads it, so the info block must be built before the body, as toPrintStrings
 * does.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.app.AppConfig;
import config.AppConfig2;
import cn.valririo.www.app.AppState;
import cn.leapad.valririo.sync.entity.SyncProductUnit;
import cn.leapad.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import res.StringRes2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 盘点打印类
 */
public class StockCheckPrintJob extends PrintJob {
    /**
     * When true, the zero-check title, summary and closing texts replace the ones checkType would
     * choose.
     */
    private boolean zeroCheck;
    private List<Product> products;
    private SdkCashier cashier;
    /**
     * 备注
     */
    private String remark;
    /**
     * 左边可打印字符数
     */
    private int labelWidth = 20;
    /**
     * 右边可打印字符数
     */
    private int valueWidth = 12;

    // 收银员是否可查看盘点前库存
    private boolean canViewStock = false;

    /**
     * 盘点类型
     * <p>
     * 0:普通盘点
     * 1:补调盘点
     * 2:盘点完成单
     */
    private int checkType = 0;

    public StockCheckPrintJob(List<Product> products, boolean zeroCheck) {
        this.products = products;
        this.zeroCheck = zeroCheck;
        // The cashier is captured once here; its name, job number and permission are read at print
        // time.
        cashier = AppState.cashierData.getLoginCashier().deepCopy();
    }

    private String buildHeader() {
        StringBuffer stringBuffer = new StringBuffer(maxLineLen);
        // Third column heading: the zero-check label wins, then checkType 1 gets the
        // adjusted-quantity label, and anything else gets the plain check label. The second column
        // shows the pre-adjust label only for checkType 1.
        String title = zeroCheck ? getResourceString(StringRes2.check_zero) : (checkType == 1 ? getResourceString(StringRes2.check_adjusted_qty) : getResourceString(StringRes2.product_check));
        String label = checkType == 1 ? getResourceString(StringRes2.check_before_adjust_qty) : getResourceString(StringRes2.stock);
        return printUtil.formatColumns(getResourceString(StringRes2.product_name), label, title, labelWidth, valueWidth);
    }

    private ArrayList<String> buildProductLines(Product product) {
        ArrayList<String> lines = new ArrayList<>();

        SdkProduct sdkProduct = product.getSdkProduct();
        String attribute1 = sdkProduct.getAttribute1();
        String attribute2 = sdkProduct.getAttribute2();

        StringBuffer sb = new StringBuffer(maxLineLen);
        // Attribute values that are null, empty, or y/n in any case are skipped, and two kept
        // values are joined with a comma. So Red and L print as name(Red,L), while Y and L print
        // as name(L).
        if (attribute1 != null && !attribute1.equals("") && !attribute1.equalsIgnoreCase("y") && !attribute1.equalsIgnoreCase("n")) {
            sb.append(attribute1);
        }

        if (attribute2 != null && !attribute2.equals("") && !attribute2.equalsIgnoreCase("y") && !attribute2.equalsIgnoreCase("n")) {
            if (sb.length() == 0) {
                sb.append(attribute2);
            } else {
                sb.append(",");
                sb.append(attribute2);
            }
        }

        //打印商品名
        String printName = TextUtil.sanitize(sdkProduct.getName());
        ArrayList<SyncStockTakingPlanProductBatchStockItem> batchStockItems = product.getBatchStockItems();
        if (CollectionUtil.isNotEmpty(batchStockItems)) {
            // The batch marker is appended only when the product has batch stock rows, which are
            // printed below its main row.
            printName = printName + "(批)";
        }

        if (sb.length() > 0) {
            lines.add(printName + "(" + sb + ")" + printer.LF);
        } else {
            lines.add(printName + printer.LF);
        }

        //打印商品条码
        String barcode = sdkProduct.getBarcode();

        String oldStock = NumberUtil.formatQuantity(product.getOldStock());

        //打印当前盘点数
        String qtyStr = TextUtil.formatQty(product);

        // 打印盘点单位
        String productUnitName = TextUtil.sanitize(product.getProductUnitName());
        // Keeps a null unit name from being concatenated as the text null.
        if (productUnitName == null) {
            productUnitName = "";
        }

        //盘点前库存
        if (!canViewStock) {
            // Without permission the prior stock is masked as **, but the base unit name is still
            // appended.
            oldStock = "**";
        }
        SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
        if (baseUnit != null) {
            oldStock += TextUtil.sanitize(baseUnit.getSyncProductUnit().getName());
        }

        //盘点后库存
        Integer flag = product.getFlag();
        // A product carrying this flag prints the restore text in place of the count and unit, and
        // skips the patch wrapping.
        if (flag != null && flag.intValue() == -993684) { // 恢复标记
            qtyStr = getResourceString(StringRes2.recovery);
        } else {
            qtyStr += productUnitName;
            // For checkType 1, an adjustType of 1 wraps the count and unit in the patch
            // placeholder string.
            if (checkType == 1 && product.getAdjustType() != null && product.getAdjustType() == 1) {
                qtyStr = getResourceString(StringRes2.check_patch_ph, qtyStr);
            }
        }

        lines.add(printUtil.getThreeColumnLine(barcode, oldStock, qtyStr));

        if (CollectionUtil.isNotEmpty(batchStockItems)) {
            for (SyncStockTakingPlanProductBatchStockItem item : batchStockItems) {
                String unitName = "";
                // The counted unit is looked up in AppState.productUnitMap only for a non-null,
                // non-zero uid; an unknown uid leaves the unit blank.
                if (item.getTakingStockUnitUid() != null && item.getTakingStockUnitUid() != 0) {
                    SyncProductUnit takingStockUnit = AppState.productUnitMap.get(item.getTakingStockUnitUid());
                    if (takingStockUnit != null) {
                        unitName = takingStockUnit.getName();
                    }
                }

                String batchNumber = item.getProductBatchNo();
                // Only the last six characters of a longer batch number are kept, so ABC1234567
                // becomes 234567.
                if (batchNumber.length() > 6) {
                    batchNumber = batchNumber.substring(batchNumber.length() - 6);
                }

                // Batch prior stock is masked the same way as the product's, but it is formatted
                // with formatNumber rather than formatQuantity.
                String oldBatchStock = canViewStock ? NumberUtil.formatNumber(item.getOldStock()) : "**";

                //盘点前库存 -- 批次
                if (baseUnit != null) {
                    oldBatchStock += baseUnit.getSyncProductUnit().getName();
                }

                //盘点后库存 -- 批次
                String takingStock = NumberUtil.formatNumber(item.getTakingStock());

                takingStock += unitName;
                if (checkType == 1 && item.getAdjustType() != null && item.getAdjustType() == 1) {
                    takingStock = getResourceString(StringRes2.check_patch_ph, takingStock);
                }

                // Two leading spaces indent batch rows under their product's barcode row.
                lines.add(printUtil.getThreeColumnLine("  " + batchNumber, oldBatchStock, takingStock));
            }
        }

        return lines;
    }

    public ArrayList<String> buildBody() {
        ArrayList<String> lines = new ArrayList<>();
        //先打印商品名、商品编号、盘点数等
        lines.add(buildHeader());
        // Counts products whose count differs from prior stock. BigDecimal.compareTo ignores
        // scale, so 5 and 5.00 count as equal.
        BigDecimal productCount = BigDecimal.ZERO;
        for (Product product : products) {
            lines.addAll(buildProductLines(product));
            //如果产品盘点数量和库存不一样
            if (product.getQty().compareTo(product.getOldStock()) != 0) {
                productCount = productCount.add(BigDecimal.ONE);
            }
        }

        lines.add(printUtil.getDividerLine());

        String checkMsg = getResourceString(StringRes2.check_1_str);

        if (zeroCheck) {
            checkMsg = getResourceString(StringRes2.check_zero_1_str);
        }

        // Summary row: the total product count on the left and the differing count on the right,
        // e.g. 10 products with 3 changed.
        lines.addAll(printUtil.leftRightLines(checkMsg + products.size() + getResourceString(StringRes2.check_3_str), getResourceString(StringRes2.check_2_str) + productCount + getResourceString(StringRes2.check_3_str)));
        return lines;
    }

    public ArrayList<String> buildInfoLines() {
        ArrayList<String> lines = new ArrayList<>();

        // Sets the permission that buildProductLines reads later, so this method must run before
        // buildBody.
        canViewStock = cashier.hasAuth(1369619075620456481L);

        // 添加标题
        if (zeroCheck) {
            lines.addAll(printUtil.centerLines(getResourceString(StringRes2.check_zero_data)));
        } else {
            // With zeroCheck false and a checkType outside 0 to 2, no title is added.
            if (checkType == 0) {
                lines.addAll(printUtil.centerLines(getResourceString(StringRes2.check_data)));
            } else if (checkType == 1) {
                lines.addAll(printUtil.centerLines(getResourceString(StringRes2.check_patch_and_adjust_receipt)));
            } else if (checkType == 2) {
                lines.addAll(printUtil.centerLines(getResourceString(StringRes2.check_finish_receipt)));
            }

        }

        String cashierName = cashier.getName() + "-" + cashier.getJobNumber();
        lines.add(getResourceString(StringRes2.cashier_str) + cashierName + printer.LF);

        //添加打印时间
        lines.add(getResourceString(StringRes2.time_str) + ": " + DateUtil.getDateTimeStr() + printer.LF);
        lines.add(printUtil.getDividerLine());

        return lines;
    }

    /**
     * 将此盘点单转化为要打印的指令
     */
    @Override
    public synchronized ArrayList<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        printUtil = new PrintUtil(printer);

        ArrayList<String> lines = new ArrayList<>();

        String headerText = getResourceString(StringRes2.product_name) + getResourceString(StringRes2.stock) + getResourceString(StringRes2.product_check);
        // Seven tenths of the spare width go to the label column, with integer division. A
        // 48-column line and a header 16 wide give (48 - 16) * 7 / 10 = 22, and first two headers
        // 12 wide then make labelWidth 34 and valueWidth 14.
        int spare = (maxLineLen - StringUtil.getPrintWidth(headerText, printer)) * 7 / 10;

        String firstTwoHeaders = getResourceString(StringRes2.product_name) + getResourceString(StringRes2.stock);
        labelWidth = spare + StringUtil.getPrintWidth(firstTwoHeaders, printer);
        valueWidth = maxLineLen - labelWidth;

        //打印头
        lines.addAll(AppConfig2.printerManager.getCompanyLines(printUtil));

        //打印头部信息
        lines.addAll(buildInfoLines());

        //打印体部信息
        lines.addAll(buildBody());

        // The remark, wrapped by printUtil and framed by dividers, appears only when a non-empty
        // remark was set before printing.
        if (StringUtil.isNotEmpty(remark)) {
            lines.add(printUtil.getDividerLine());
            lines.addAll(printUtil.wrapLines(getResourceString(StringRes2.table_receipt_remarks) + remark));
            lines.add(printUtil.getDividerLine());
        }

        if (zeroCheck) {
            lines.addAll(printUtil.centerLines(getResourceString(StringRes2.check_zero_finish)));
        } else {
            if (checkType == 0) {
                lines.addAll(printUtil.centerLines(getResourceString(StringRes2.check_finish)));
            } else if (checkType == 1) {
                lines.addAll(printUtil.centerLines(getResourceString(StringRes2.check_patch_and_adjust_finish)));
            } else if (checkType == 2) {
                lines.addAll(printUtil.centerLines(getResourceString(StringRes2.check_finish_receipt_finish)));
            }
        }

        return lines;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }
}
