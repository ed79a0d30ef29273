/*
 * Builds a production slip: a header with the store, an optional producer and the time, then a
 * fixed-column table of produced products. Each product row is followed by rows for the component
 * stock costs it used and an optional remark, and the slip ends with totals for quantity, kinds
 * and value. toPrintStrings picks the header text, row template and column widths from maxLineLen,
 * then builds header lines and item lines; the item builder reads those fields, so it depends on
 * that order. Totals live in fields that are reset at the start of each item build, so printing
 * again does not double them.
 */
package cn.valririo.www.hardware.printer.oject;

import androidx.annotation.Nullable;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.ProduceProductVo;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProducer;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.StockCost;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.valririo.www.app.AppState;
import app.db.CategoryRepository;
import app.db.ProductDao2;
import res.StringRes;

public class ProductionPrintJob extends PrintJob {
    // 生产制作人
    private SdkProducer producer;
    // 生产商品
    private List<ProduceProductVo> products;
    // 生产商品uid对应的库存成本列表
    @Nullable
    private HashMap<Long, ArrayList<StockCost>> stockCostsByProduct;
    // 关联商品的备注信息
    @Nullable
    private HashMap<Long, String> remarksByProduct;

    // 合计数量、合计金额
    private BigDecimal totalQuantity, subtotal;

    // 小票中的商品数量称呼为种类，此处为种类总计
    private int kindCount;


    // 内容对齐用
    private char padChar = ' ';
    /**
     * Column widths in printer cells. toPrintStrings replaces them for line widths up to 32 and
     * above 32.
     */
    private int nameWidth = 20;
    private int quantityWidth = 12;
    private int categoryWidth = 12;
    private int priceWidth = 12;

    // 按行宽设置的表头及行模板
    private String headerLine = null;
    /**
     * Placeholders are replaced as literal text in buildItemLines; one template serves both
     * layouts, and only headerLine and the widths differ.
     */
    private String rowTemplate = null;

    /**
     * Remarks are copied into a new map, so later changes to the caller's map do not reach this
     * job; the stock cost map is kept as passed.
     */
    public ProductionPrintJob(@Nullable SdkProducer producer, List<ProduceProductVo> products,
                              @Nullable HashMap<Long, ArrayList<StockCost>> stockCosts,
                              @Nullable HashMap<Long, String> remarks) {
        // Totals start at zero so they are never null before the first print.
        this.subtotal = BigDecimal.ZERO;
        this.totalQuantity = BigDecimal.ZERO;

        this.producer = producer;
        this.products = products;
        this.stockCostsByProduct = stockCosts;
        if (remarks != null) {
            this.remarksByProduct = new HashMap<>(remarks);
        }
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        printUtil = new PrintUtil(printer);

        // 支持打印数量、分类、价格
        if (maxLineLen <= 32) {
            // Narrow printers (up to 32 cells) use widths 10+4+10+5 = 29 plus three separating
            // spaces from the template, 32 in all; the wider layout below gives 19+8+12+6 = 45
            // plus three, 48.
            headerLine = "商品名称     数量     分类  单价\n";
            rowTemplate = "#{商品名称} #{数量} #{分类} #{单价}\n";

            nameWidth = 10;
            quantityWidth = 4;
            categoryWidth = 10;
            priceWidth = 5;
        } else {
            headerLine = "商品名称                数量        分类    单价\n";
            rowTemplate = "#{商品名称} #{数量} #{分类} #{单价}\n";

            nameWidth = 19;
            quantityWidth = 8;
            categoryWidth = 12;
            priceWidth = 6;
        }

        ArrayList<String> result = new ArrayList<>();
        result.addAll(buildHeaderLines());
        result.addAll(buildItemLines());
        return result;
    }

    /**
     * Totals accumulate in fields that are reset to zero here.
     */
    private ArrayList<String> buildItemLines() {
        totalQuantity = BigDecimal.ZERO;
        subtotal = BigDecimal.ZERO;
        kindCount = 0;
        ArrayList<String> result = new ArrayList<>();
        result.add(headerLine);

        ProductDao2 productDao = ProductDao2.getInstance();
        for (ProduceProductVo produceProductVo : products) {
            // 拼接商品基本信息
            String productName = produceProductVo.getProduct().getName();
            // The name is left-aligned by padding on the right, while quantity, category and price
            // are right-aligned with flushRight.
            productName = StringUtil.padRight(padChar, nameWidth, TextUtil.sanitize(productName), printer);

            String productUnitName = AppState.getProductUnitName(produceProductVo.getProductUnitUid());
            // A missing unit name adds nothing after the number, so quantity 3 with no unit prints
            // as 3.
            productUnitName = productUnitName == null ? "" : productUnitName;

            BigDecimal produceQty = produceProductVo.getProduceQty();
            String produceUid = NumberUtil.format(produceQty) + productUnitName;
            produceUid = StringUtil.flushRight(padChar, quantityWidth, produceUid, printer);

            // Reads the product's category directly, so each produced product must carry a
            // non-null SdkCategory.
            String categoryName = produceProductVo.getProduct().getSdkCategory().getName();
            categoryName = StringUtil.flushRight(padChar, categoryWidth, TextUtil.sanitize(categoryName), printer);

            // Price uses BigDecimal.toString, so it keeps the stored scale instead of going
            // through NumberUtil.format.
            String price = produceProductVo.getProduct().getSellPrice().toString();
            price = StringUtil.flushRight(padChar, priceWidth, price, printer);

            String temp = rowTemplate.replace("#{商品名称}", productName)
                    .replace("#{数量}", produceUid)
                    .replace("#{分类}", categoryName)
                    .replace("#{单价}", price);
            result.add(temp);

            // 打印制作商品的生产信息
            if (stockCostsByProduct != null) {
                // Stock costs are looked up by the produced product's uid; a product with no entry
                // prints no component rows.
                ArrayList<StockCost> stockCosts = stockCostsByProduct.get(produceProductVo.getProductUid());
                if (stockCosts != null) {
                    for (StockCost stockCost : stockCosts) {
                        SdkProduct subProduct = productDao.findByUid(stockCost.getProductUid());
                        // Components whose uid is not found locally are skipped, and no row is
                        // printed for them.
                        if (subProduct == null) {
                            continue;
                        }

                        // 拼接使用商品基本信息
                        String subProductName = " -" + TextUtil.sanitize(subProduct.getName());
                        subProductName = StringUtil.padRight(padChar, nameWidth, subProductName, printer);

                        String subProductUnitName = AppState.getProductUnitName(stockCost.getProductUnitUid());
                        subProductUnitName = subProductUnitName == null ? "" : subProductUnitName;

                        BigDecimal subProductQty = stockCost.getProductUnitQuantity();
                        String subProductUid = NumberUtil.format(subProductQty) + subProductUnitName;
                        subProductUid = StringUtil.flushRight(padChar, quantityWidth, subProductUid, printer);

                        // Component rows show their own category and sell price. findByUid fills only
                        // the category uid, so the category is read by that uid.
                        List<SdkCategory> subCategories = CategoryRepository.getInstance().query("uid=?", new String[]{String.valueOf(subProduct.getCategoryUid())});
                        // If no category matches, the column is left blank.
                        String subCategoryName = subCategories.isEmpty() ? "" : subCategories.get(0).getName();
                        subCategoryName = StringUtil.flushRight(padChar, categoryWidth, TextUtil.sanitize(subCategoryName), printer);

                        String subPrice = subProduct.getSellPrice().toString();
                        subPrice = StringUtil.flushRight(padChar, priceWidth, subPrice, printer);

                        String subTemp = rowTemplate.replace("#{商品名称}", subProductName)
                                .replace("#{数量}", subProductUid)
                                .replace("#{分类}", subCategoryName)
                                .replace("#{单价}", subPrice);
                        result.add(subTemp);
                    }
                }
            }

            if (remarksByProduct != null) {
                String remark = remarksByProduct.get(produceProductVo.getProductUid());
                if (StringUtil.isNotNullOrEmpty(remark)) {
                    result.add(getResourceString(StringRes.mark_str) + remark + printer.LF);
                }
            }

            // Totals count only produced products, not components; for example, qty 2 at price 5
            // and qty 3 at price 4 give quantity 5, 2 kinds and subtotal 22.
            totalQuantity = totalQuantity.add(produceProductVo.getProduceQty());
            kindCount++;
            subtotal = subtotal.add(produceProductVo.getProduct().getSellPrice().multiply(produceProductVo.getProduceQty()));
        }

        result.add(printUtil.getDividerLine());

        // Totals are joined as BigDecimal strings, so their scale follows the inputs rather than
        // NumberUtil formatting.
        result.add("制作数量总计：" + totalQuantity + printer.LF);
        result.add("种类总数：" + kindCount + printer.LF);
        result.add("金额小计：" + subtotal + printer.LF);

        result.add(printUtil.getDividerLine());

        return result;
    }

    /**
     * Public, but it reads printUtil and printer, so toPrintStrings must have set them first.
     */
    public ArrayList<String> buildHeaderLines() {
        ArrayList<String> result = new ArrayList<>();

        result.addAll(printUtil.centerLines("生产制作"));
        // Reads AppState.sdkUser without a check, so a user must be loaded.
        result.add("制作门店：" + AppState.sdkUser.getCompany() + printer.LF);
        if (producer != null) {
            result.add("制作人员：" + producer.getName() + printer.LF);
        }
        result.add("制作时间：" + DateUtil.getDateTimeStr() + printer.LF);

        result.add(printUtil.getDividerLine());

        result.add("* 本次生产制作的商品" + printer.LF);
        result.add(printUtil.getDividerLine());

        return result;
    }
}
