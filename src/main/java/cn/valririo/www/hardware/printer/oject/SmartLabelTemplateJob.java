/*
 * Fills the placeholders of the currently selected remote label template from the product, the
 * logged-in user and the app settings, producing one label string followed by a finish entry. The
 * constructor fixes the template-specific state once: label size, the normalized template text
 * with its placeholders rewritten, and flags for trimming and vertical conversion. toPrintStrings
 * first works out quantity, unit price, subtotal and unit name. It then substitutes each
 * placeholder found in the prepared template, hands the remaining fields to helper classes, and
 * runs the post-processing steps in a fixed order.
 */
package cn.valririo.www.hardware.printer.oject;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.checkout.SellingManager;
import app.settings.AppSettings2;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.WeighingPrintPrice;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.ScaleUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkUser;
import app.db.LabelTemplateDao;
import label.LabelItem;
import config.CurrencyConfig;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedList;
import java.util.List;

/**
 * 智能标签模板打印 Job：按模板 JSON 替换占位符，生成打印内容。
 */
public class SmartLabelTemplateJob extends FatherLabelJob {
    private Product product;
    private SdkProduct sdkProduct;
    private final boolean multiLine;
    private final boolean specialUid;
    private final boolean trimSpaces;
    private String templateJson;
    private String shopNameOverride;

    public SmartLabelTemplateJob(Product product) {
        this.product = product;
        this.sdkProduct = product.getSdkProduct();

        long uid = AppConfig.selectedRemoteTemplate.getUid();

        // All three flags come from the selected template's uid when the job is created and are
        // forced off in demo mode.
        multiLine = !AppConfig.demoMode && LabelTemplateDao.needsConversion(uid);
        specialUid = !AppConfig.demoMode && uid == 1000001L;
        trimSpaces = !AppConfig.demoMode && (uid == 1000005L
                || uid == 1000009L
                || uid == 1000004L
                || uid == 1000008L);

        // Index 0 of the returned array is used as the width and index 1 as the height.
        int[] labelSize = cn.valririo.www.util.LabelSizeUtil.getLabelSize(AppConfig.selectedRemoteTemplate);
        labelWidth = labelSize[0];
        labelHeight = labelSize[1];
        templateJson = AppConfig.selectedRemoteTemplate.getTemplateJson();
        // Normalized and rewritten once here. Every print reuses this text, and the contains
        // checks in toPrintStrings test it.
        templateJson = TextUtil.normalizeJson(templateJson);
        templateJson = LabelPlaceholderFormatter.replacePlaceholders(templateJson);

        if (!StringUtil.isEmpty(templateJson)) {
            // printType is set only for a non-empty template. Otherwise it keeps its inherited
            // value.
            printType = 1;
        }
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        List<String> printStrings = new LinkedList<>();

        // The checks below test templateJson while the replacements work on printStr. A
        // placeholder that appears only inside an already-substituted value therefore never
        // triggers its own branch.
        String printStr = templateJson;

        Log.i("SmartLabelTemplateJob", "printStr -> " + printStr);

        // 占位符是否存在以原始模板为准
        if (templateJson.contains("#{店名}")) {
            SdkUser loginUser = AppState.sdkUser;
            String company = loginUser == null ? "" : loginUser.getCompany();
            // A non-empty override wins. With no logged-in user, the company is an empty string.
            printStr = printStr.replace("#{店名}", !TextUtils.isEmpty(shopNameOverride) ? shopNameOverride : company);
        }

        if (templateJson.contains("#{预包装条形码}")
                || templateJson.contains("#{称重条形码}")
                || templateJson.contains("#{电子秤条码}")
                || templateJson.contains("#{条码}")) {
            // One barcode is built and wrapped once, then used for all four barcode placeholders.
            String barcode = ScaleUtil.wrapScaleTag(ScaleUtil.buildScaleBarcode(product, AppConfig.scaleBarcodeFormat));
            printStr = printStr.replace("#{预包装条形码}", barcode)
                    .replace("#{称重条形码}", barcode)
                    .replace("#{电子秤条码}", barcode)
                    .replace("#{条码}", barcode);
        }

        // 默认小计用买的数量 * 卖的单价
        BigDecimal totalPrice = SellingManager.roundByMode(AppConfig.roundingMode, product.getOriginalAmount());
        String printUnitName = "";
        BigDecimal qty = product.getQty();

        WeighingPrintPrice weighingPrintPrice = product.getWeighingPrintPrice();
        BigDecimal tempPrice;
        // The unit price comes from the weighing print price when one exists, otherwise from the
        // product's special price.
        if (weighingPrintPrice == null) {
            tempPrice = product.getSpecialPrice(true);
        } else {
            tempPrice = product.getWeighingPrintPrice().getLabelUnitPrice();
        }

        // 计算单位
        if (sdkProduct.isWeighting()) {
            // 售卖时选择了单位，标签打印时按照售卖单位打印
            if (AppConfig.weightUnitType > 0) {
                printUnitName = AppConfig.weightUnitName;
                // Quantity is converted from the base unit into the selected weight unit, and
                // printing then uses that unit's name.
                qty = ScaleUtil.convertQtyBetweenUnits(
                        sdkProduct.getBaseUnitName(),
                        AppConfig.weightUnitName,
                        qty
                );
                // A special price is converted with the quantity into the price per sold unit.
                if (weighingPrintPrice == null && tempPrice != null && qty.signum() != 0) {
                    // product.getQty() still holds the base-unit quantity, so the line total is
                    // kept. For example, 20 per base unit with quantity 2, converted to quantity
                    // 4, gives 40 / 4 = 10.00. The signum check avoids dividing by zero, and the
                    // result is fixed at 2 decimals, HALF_UP.
                    tempPrice = tempPrice.multiply(product.getQty()).divide(qty, 2, RoundingMode.HALF_UP);
                }
            } else {
                printUnitName = sdkProduct.getBaseUnitName();
            }
        } else {
            // 未开启售卖时选择单位，按照基础单位打印标签
            printUnitName = sdkProduct.getBaseUnitName();
        }
        // Guaranteed non-null so the unit replacement below always receives a string.
        if (printUnitName == null) {
            printUnitName = "";
        }

        if (tempPrice != null) {
            // The subtotal is overridden in order: the rounded original amount, then price ×
            // quantity, then any modified total, and last the weighing print price subtotal. For
            // example, 10.00 × 0.4 = 4.000, which is then rounded by the configured mode.
            totalPrice = SellingManager.roundByMode(AppConfig.roundingMode, tempPrice.multiply(qty));
        }

        // 如果改过金额
        if (product.getModifiedTotalAmount() != null) {
            totalPrice = SellingManager.roundByMode(AppConfig.roundingMode, product.getModifiedTotalAmount());
        }
        if (product.getWeighingPrintPrice() != null) {
            // The weighing subtotal is taken without rounding. The quantity is replaced here, so
            // weight, member subtotal and multi-level text below all use the label quantity.
            totalPrice = product.getWeighingPrintPrice().getSubtotal();
            qty = product.getWeighingPrintPrice().getLabelQty();
        }

        BigDecimal price = tempPrice;
        // Only used when there is neither a special nor a weighing price. The discounted price is
        // used instead, converted to display units for weighed goods.
        if (price == null) {
            // 当前售卖价格
            price = product.getPriceAfterDiscount();
            if (sdkProduct.isWeighting() && price != null) {
                // 商品(未改变单位前售卖总价)/kg/g... = 打印单价
                price = ScaleUtil.toDisplayQty(sdkProduct.getBaseUnitName(), price);
            }
        }

        if (templateJson.contains("#{总额}")) {
            printStr = printStr.replace(
                    "#{总额}",
                    NumberUtil2.formatDisplay(LabelJsonUtil.formatTagValue(this, printStr, "#{总额}", totalPrice))
            );
        }

        if (templateJson.contains("#{总价}")) {
            printStr = printStr.replace(
                    "#{总价}",
                    NumberUtil2.formatDisplay(LabelJsonUtil.formatTagValue(this, printStr, "#{总价}", totalPrice))
            );
        }

        if (templateJson.contains("#{总计}")) {
            printStr = printStr.replace(
                    "#{总计}",
                    NumberUtil2.formatDisplay(LabelJsonUtil.formatTagValue(this, printStr, "#{总计}", totalPrice))
            );
        }

        if (templateJson.contains("#{总售价}")) {
            printStr = printStr.replace(
                    "#{总售价}",
                    NumberUtil2.formatDisplay(LabelJsonUtil.formatTagValue(this, printStr, "#{总售价}", totalPrice))
            );
        }

        if (templateJson.contains("#{规格}")) {
            if (product != null) {
                // A null spec attribute prints as an empty string.
                printStr = printStr.replace(
                        "#{规格}",
                        product.getSdkProduct().getAttribute6() == null ? "" : product.getSdkProduct().getAttribute6()
                );
            }
        }

        if (templateJson.contains("#{重量}") || templateJson.contains("#{数量}")) {
            // Both placeholders receive the same quantity.
            printStr = printStr.replace("#{重量}", NumberUtil2.formatQty(qty));
            printStr = printStr.replace("#{数量}", NumberUtil2.formatQty(qty));
        }

        // Replaced without a contains check. When the placeholder is absent, the replace has no
        // effect, but formatTagValue still parses the text.
        printStr = printStr.replace(
                "#{售价}",
                NumberUtil2.formatDisplay(LabelJsonUtil.formatTagValue(this, printStr, "#{售价}", price))
        );
        printStr = printStr.replace(
                "#{单价}",
                NumberUtil2.formatDisplay(LabelJsonUtil.formatTagValue(this, printStr, "#{单价}", price))
        );

        // 称重打印价格存在时按其标签单位打印
        if (product.getWeighingPrintPrice() != null) {
            // The unit name is switched only after the price placeholders, so it affects only the
            // unit placeholder and the multi-level member price text.
            String labelUnitName = product.getWeighingPrintPrice().getLabelUnitName();
            printUnitName = labelUnitName == null ? "" : labelUnitName;
        }
        if (templateJson.contains("#{单位}")) {
            printStr = printStr.replace("#{单位}", printUnitName);
        }

        if (templateJson.contains("#{特价小计}")) {
            printStr = printStr.replace(
                    "#{特价小计}",
                    NumberUtil2.formatDisplay(LabelJsonUtil.formatTagValue(this, printStr, "#{特价小计}", totalPrice))
            );
        }
        if (templateJson.contains("#{特价}")) {
            printStr = printStr.replace(
                    "#{特价}",
                    CurrencyConfig.symbol + NumberUtil2.formatDisplay(LabelJsonUtil.formatTagValue(this, printStr, "#{特价}", price))
            );
        }

        BigDecimal customerPrice = product.getSdkProduct().getCustomerPrice();
        if (sdkProduct.isWeighting()) {
            // For weighed goods, the customer price is converted to display units like the sale
            // price.
            customerPrice = ScaleUtil.toDisplayQty(sdkProduct.getBaseUnitName(), sdkProduct.getCustomerPrice());
        }
        BigDecimal customerPriceSubTotal = null;
        if (customerPrice != null) {
            // Member subtotal is customer price × final quantity, rounded by mode. It stays null
            // when there is no customer price.
            customerPriceSubTotal = SellingManager.roundByMode(AppConfig.roundingMode, customerPrice.multiply(qty));
        }
        if (templateJson.contains("#{会员价小计}")) {
            printStr = printStr.replace(
                    "#{会员价小计}",
                    NumberUtil2.formatDisplay(LabelJsonUtil.formatTagValue(this, printStr, "#{会员价小计}", customerPriceSubTotal))
            );
        }
        if (templateJson.contains("#{会员总价}")) {
            printStr = printStr.replace(
                    "#{会员总价}",
                    NumberUtil2.formatDisplay(LabelJsonUtil.formatTagValue(this, printStr, "#{会员总价}", customerPriceSubTotal))
            );
        }
        if (templateJson.contains("#{会员价}")) {
            // The member price is rounded only here, after the subtotals have already been
            // computed from the unrounded value.
            customerPrice = customerPrice == null ? null : SellingManager.roundByMode(AppConfig.roundingMode, customerPrice);
            printStr = printStr.replace(
                    "#{会员价}",
                    NumberUtil2.formatDisplay(LabelJsonUtil.formatTagValue(this, printStr, "#{会员价}", customerPrice))
            );
        }
        if (templateJson.contains("#{多级会员价(含小计)}")) {
            // This variant with a subtotal is delegated along with the quantity. The plain variant
            // below is a different placeholder.
            printStr = CustomerPriceText.replaceMultiLevelMemberPrice(this, printStr, sdkProduct, qty);
        }
        if (templateJson.contains("#{多级会员价}")) {
            // Looked up only to read the bold flag for the built text.
            LabelItem multiLevelMemberPriceItem = LabelJsonUtil.findMatchingItem(this, printStr, "#{多级会员价}");
            printStr = printStr.replace(
                    "#{多级会员价}",
                    CustomerPriceText.buildCustomerPriceText(
                            product,
                            qty,
                            printUnitName,
                            false,
                            multiLevelMemberPriceItem != null && multiLevelMemberPriceItem.isBold()
                    )
            );
        }
        if (templateJson.contains("#{设备名称}")) {
            String alias = AppSettings2.getDeviceName();
            // Falls back to Build.DEVICE when no device name is set.
            printStr = printStr.replace("#{设备名称}", TextUtils.isEmpty(alias) ? Build.DEVICE : alias);
        }

        // The order is fixed: product fields and trim, tail replacement, product info, attributes,
        // nutrients, date offsets and empty-line removal. Trimming and vertical conversion come
        // last so they act on the fully filled text.
        printStr = ProductTemplateFields.fillProductFields(this, sdkProduct, printStr).trim();
        printStr = labelTailReplace(printStr);
        printStr = ProductTemplateFields.fillProductInfo(this, product, printStr);
        printStr = ProductTemplateFields.fillAttributeFields(this, product.getSdkProduct(), printStr);
        printStr = replaceLabelProductNutrient(printStr, product);
        printStr = LabelPlaceholderFormatter.resolveDateOffsets(printStr);
        printStr = removeHwEmptyLine(printStr);
        if (trimSpaces) {
            printStr = cn.valririo.www.util.LabelSizeUtil.trimLabelText(printStr);
        }
        if (multiLine) {
            printStr = cn.valririo.www.util.LabelSizeUtil.convertVerticalJson(printStr, specialUid);
        }
        printStrings.add(printStr);

        // The literal finish is always the last entry, after the single label string.
        printStrings.add("finish");
        return printStrings;
    }
}
