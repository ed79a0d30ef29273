/*
 * Fills a label template with one product's prices, scale barcode, unit and extra sorting or
 * delivery values, and hands the printer the finished text. The constructor takes the label size
 * and template from AppConfig.packageLabelTemplate and formats the template once. toPrintStrings
 * then works on a local copy, so the stored template stays as built, and each print reads the
 * current AppState and AppConfig values. Tags are replaced in a fixed order: store name and
 * barcode, then price tags, spec, unit and weight, then member prices, then the extension values
 * in replacePlaceholders. Shared helpers fill common, product, nutrient and date tags last, and
 * empty lines are removed.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import app.checkout.SellingManager;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.LabelSizeUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.ScaleUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;
import label.LabelItem;
import resources.R;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

/**
 * 标签打印模板和内容处理
 */
public class ProductLabelJob2 extends FatherLabelJob {
    /**
     * Formatted template built in the constructor. Code outside the constructor only tests it for
     * tags and never writes to it; replacement happens on copies.
     */
    private String template;
    private Product product;
    // 扩展参数
    private String storeName;
    /**
     * The extension values start out null. In replacePlaceholders a null or empty text or quantity
     * value prints as an empty string.
     */
    private BigDecimal auxQuantity;
    private BigDecimal splitAuxQuantity;
    private String auxUnit;
    private String serialNo;
    /** 对应 #{分拣件数} */
    private BigDecimal splitPartCount;
    /** 运送信息 */
    private String routeName;
    private String expectedDeliveryDate;
    private String orderUnit;
    private BigDecimal orderPrice;
    private BigDecimal orderTotalPrice;
    /** 对应 #{包装重量} */
    private BigDecimal packWeight;


    /**
     * Label size and template come from AppConfig.packageLabelTemplate. The template is normalized and
     * formatted once here, not on each print. printType becomes 1 only for a non-empty template.
     */
    public ProductLabelJob2(Product product) {
        this.product = product;
        // The width is read from index 0 and the height from index 1 of the returned array.
        int[] actualWidthHeightMm = LabelSizeUtil.getLabelSize(AppConfig.packageLabelTemplate);
        this.labelWidth = actualWidthHeightMm[0];
        this.labelHeight = actualWidthHeightMm[1];

        template = AppConfig.packageLabelTemplate.getTemplateJson();
        template = TextUtil.normalize(template);
        template = LabelPlaceholderFormatter.replacePlaceholders(template);
        if (!StringUtil.isEmpty(template)) {
            printType = 1;
        }
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        // The result always holds two entries: the filled label text, followed by a trailing
        // "finish" entry.
        List<String> list = new LinkedList<>();

        String labelTemplate = template;

        // region 替换占位符
        if (labelTemplate.contains("#{店名}")) {
            SdkUser loginUser = AppState.sdkUser;
            String companyName = loginUser == null ? "" : loginUser.getCompany();
            labelTemplate = labelTemplate.replace("#{店名}", TextUtils.isEmpty(storeName) ? companyName : storeName);
        }
        // All three barcode tag spellings get the same scale barcode, built from the product and
        // AppConfig.barcodeRule. It is built only once, even when the template uses several of the
        // spellings.
        if (template.contains("#{预包装条形码}") || template.contains("#{称重条形码}") || template.contains("#{电子秤条码}")) {
            String scaleBarcode = ScaleUtil.wrapScaleTag(ScaleUtil.buildScaleBarcode(product, AppConfig.barcodeRule));
            labelTemplate = labelTemplate.replace("#{预包装条形码}", scaleBarcode)
                    .replace("#{称重条形码}", scaleBarcode)
                    .replace("#{电子秤条码}", scaleBarcode);
        }
        // endregion

        SdkProduct sdkProduct = product.getSdkProduct();

        // These flags are computed before any price tag is replaced, so each price calculation
        // below runs only when the template actually uses its tags.
        boolean hasTotal = labelTemplate.contains("#{总额}") || labelTemplate.contains("#{总价}") || labelTemplate.contains("#{总售价}");
        boolean hasUnitPrice = labelTemplate.contains("#{单价}");
        boolean hasSpecialTotal = labelTemplate.contains("#{特价小计}") || labelTemplate.contains("#{特价}");
        if (hasTotal) {
            // The total is product.getOriginalAmount() rounded by AppConfig.roundMode. Each
            // spelling passes its own tag to formatTagValue, so each is formatted against its own
            // lookup in the template. Unlike the unit and special price tags, the totals get no
            // currency symbol.
            BigDecimal totalAmount = SellingManager.roundByMode(AppConfig.roundMode, product.getOriginalAmount());
            labelTemplate = labelTemplate.replace("#{总额}", NumberUtil2.formatAmount(LabelJsonUtil.formatTagValue(this, labelTemplate, "#{总额}", totalAmount)));
            labelTemplate = labelTemplate.replace("#{总价}", NumberUtil2.formatAmount(LabelJsonUtil.formatTagValue(this, labelTemplate, "#{总价}", totalAmount)));
            labelTemplate = labelTemplate.replace("#{总售价}", NumberUtil2.formatAmount(LabelJsonUtil.formatTagValue(this, labelTemplate, "#{总售价}", totalAmount)));
        }

        if (hasUnitPrice || hasSpecialTotal) {
            // The display price is shared by the unit price tag and by the special price fallback
            // below.
            BigDecimal displayPrice = unitPrice(sdkProduct);
            if (hasUnitPrice) {
                labelTemplate = labelTemplate.replace("#{单价}", CurrencyConfig.symbol + NumberUtil2.formatAmount(LabelJsonUtil.formatTagValue(this, labelTemplate, "#{单价}", displayPrice)));
            }
            if (hasSpecialTotal) {
                // When there is no special price, the display price is used instead. Example: sell
                // price 5.00, no special price and quantity 2 give a special subtotal of 10.00; a
                // special price of 4.00 would give 8.00, rounded by roundMode.
                BigDecimal specialUnitPrice = product.getSpecialPrice(true);
                if (specialUnitPrice == null) {
                    specialUnitPrice = displayPrice;
                }
                BigDecimal qty = quantity(sdkProduct);
                BigDecimal specialTotal = SellingManager.roundByMode(AppConfig.roundMode, specialUnitPrice.multiply(qty));
                labelTemplate = labelTemplate.replace("#{特价小计}", NumberUtil2.formatAmount(LabelJsonUtil.formatTagValue(this, labelTemplate, "#{特价小计}", specialTotal)));
                labelTemplate = labelTemplate.replace("#{特价}", CurrencyConfig.symbol + NumberUtil2.formatAmount(LabelJsonUtil.formatTagValue(this, labelTemplate, "#{特价}", specialUnitPrice)));
            }
        }

        // The spec text comes from attribute6, and a null value prints as empty.
        if (template.contains("#{规格}") && product != null) {
            String attribute6 = sdkProduct.getAttribute6();
            labelTemplate = labelTemplate.replace("#{规格}", attribute6 == null ? "" : attribute6);
        }

        // The unit is the base unit's synced name when one exists. Otherwise a counted product
        // gets the cnt_item resource string, and any other product gets an empty unit. The weight
        // tag and the member price text both use this unit.
        String unit = "";
        if (product != null) {
            SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
            if (baseUnit == null || baseUnit.getSyncProductUnit() == null) {
                if (sdkProduct.isCounting()) {
                    unit = getResourceString(R.string.cnt_item);
                }
            } else {
                unit = baseUnit.getSyncProductUnit().getName();
            }
        }

        if (template.contains("#{重量}")) {
            // The weight text is the formatted quantity followed directly by the unit, with no
            // space between them.
            labelTemplate = labelTemplate.replace("#{重量}", TextUtil.formatQty(product) + unit);
        }

        // The tag variant with the subtotal is handled entirely by CustomerPriceText, using the
        // product's quantity.
        if (labelTemplate.contains("#{多级会员价(含小计)}")) {
            SdkProduct sdkProductForMember = product == null ? null : product.getSdkProduct();
            labelTemplate = CustomerPriceText.replaceMultiLevelMemberPrice(this, labelTemplate, sdkProductForMember, product == null ? null : product.getQty());
        }
        if (labelTemplate.contains("#{多级会员价}")) {
            // 根据模板项判断是否显示小计
            String multiLevelTag = "#{多级会员价}";
            // For the plain tag, the matching template item decides whether the subtotal is shown.
            // When no item matches, no subtotal is shown.
            LabelItem multiLabelItem = LabelJsonUtil.findMatchingItem(this, labelTemplate, multiLevelTag);
            boolean showSubtotal = multiLabelItem != null && multiLabelItem.isShowSubtotal();
            String multiLevelPriceText = CustomerPriceText.buildCustomerPriceText(product, product == null ? null : product.getQty(), unit, false, showSubtotal);
            labelTemplate = labelTemplate.replace("#{多级会员价}", multiLevelPriceText);
        }

        // The extension values are filled first. Then the common tags and label tail, then product
        // info and fields, then nutrients and date offsets. Empty lines are removed only at the
        // end, after every tag has had the chance to resolve to empty.
        labelTemplate = replacePlaceholders(labelTemplate);
        labelTemplate = labelTailReplace(ElectronicInvoiceUtil.replaceCommonTags(labelTemplate));
        labelTemplate = ProductTemplateFields.fillProductInfo(this, product, labelTemplate);
        labelTemplate = ProductTemplateFields.fillProductFields(this, product.getSdkProduct(), labelTemplate);
        labelTemplate = replaceLabelProductNutrient(labelTemplate, product);
        labelTemplate = LabelPlaceholderFormatter.resolveDateOffsets(labelTemplate);
        labelTemplate = removeHwEmptyLine(labelTemplate);
        list.add(labelTemplate);

        list.add("finish");
        return list;
    }

    /**
     * Gives 0 when there is no SDK product or no sell price. For weighed products, the price is
     * converted by ScaleUtil.toDisplayQty using the base unit name.
     */
    private BigDecimal unitPrice(SdkProduct sdkProduct) {
        if (sdkProduct == null) {
            return BigDecimal.ZERO;
        }
        BigDecimal price = sdkProduct.getSellPrice();
        if (price == null) {
            price = BigDecimal.ZERO;
        }
        if (sdkProduct.isWeighting()) {
            price = ScaleUtil.toDisplayQty(sdkProduct.getBaseUnitName(), price);
        }
        return price;
    }

    /**
     * A missing product or quantity counts as 0. A weighed product's quantity is converted from
     * its base unit to AppConfig.weightUnit, but only when weightUnitIndex is above 0; otherwise
     * the raw quantity is returned.
     */
    private BigDecimal quantity(SdkProduct sdkProduct) {
        BigDecimal qty = product != null && product.getQty() != null ? product.getQty() : BigDecimal.ZERO;
        if (sdkProduct != null && sdkProduct.isWeighting() && AppConfig.weightUnitIndex > 0) {
            return ScaleUtil.convertQtyBetweenUnits(sdkProduct.getBaseUnitName(), AppConfig.weightUnit, qty);
        }
        return qty;
    }

    @Override
    public int getPrintCnt() {
        // The number of copies comes from the product itself.
        return product.getPrintCnt();
    }

    /**
     * The parameter shadows the field. Tag presence is tested on this.template, the
     * constructor-formatted text, while replacements are applied to the working copy that was
     * passed in and is returned.
     */
    private String replacePlaceholders(String template) {
        // region 标签占位符
        // 当前商品与扩展参数绑定占位符
        if (this.template.contains("#{辅助单位}")) {
            String replace = TextUtils.isEmpty(auxUnit) ? "" : auxUnit;
            template = template.replace("#{辅助单位}", replace);
        }
        if (this.template.contains("#{辅助单位数量}")) {
            String replace = auxQuantity != null ? NumberUtil2.toPlainText(auxQuantity) : "";
            template = template.replace("#{辅助单位数量}", replace);
        }
        // splitAuxQuantity fills both #{辅助分拣数量} and #{分拣辅助数量}, and auxUnit likewise fills two
        // tags, so either spelling prints the same value.
        if (this.template.contains("#{辅助分拣数量}")) {
            String replace = splitAuxQuantity != null ? NumberUtil2.toPlainText(splitAuxQuantity) : "";
            template = template.replace("#{辅助分拣数量}", replace);
        }
        // serialNo fills both #{编号} and #{箱号}.
        if (this.template.contains("#{编号}")) {
            String replace = serialNo == null ? "" : serialNo;
            template = template.replace("#{编号}", replace);
        }
        if (this.template.contains("#{箱号}")) {
            String replace = serialNo == null ? "" : serialNo;
            template = template.replace("#{箱号}", replace);
        }
        // The employee tags read the currently logged-in cashier from AppState, not any value
        // stored on this job.
        if (this.template.contains("#{员工工号}")) {
            String replace = AppState.cashierData.getLoginCashier().getJobNumber();
            template = template.replace("#{员工工号}", replace);
        }
        if (this.template.contains("#{员工名称}")) {
            String replace = AppState.cashierData.getLoginCashier().getName();
            template = template.replace("#{员工名称}", replace);
        }
        if (this.template.contains("#{包装重量}")) {
            String replace = packWeight != null ? NumberUtil2.toPlainText(packWeight) : "";
            template = template.replace("#{包装重量}", replace);
        }
        if (this.template.contains("#{分拣件数}")) {
            String replace = splitPartCount != null ? NumberUtil2.toPlainText(splitPartCount) : "";
            template = template.replace("#{分拣件数}", replace);
        }
        if (this.template.contains("#{分拣辅助数量}")) {
            String replace = splitAuxQuantity != null ? NumberUtil2.toPlainText(splitAuxQuantity) : "";
            template = template.replace("#{分拣辅助数量}", replace);
        }
        if (this.template.contains("#{分拣辅助单位}")) {
            String replace = TextUtils.isEmpty(auxUnit) ? "" : auxUnit;
            template = template.replace("#{分拣辅助单位}", replace);
        }
        // 运送信息
        if (this.template.contains("#{期望到货日期}")) {
            String replace = TextUtils.isEmpty(expectedDeliveryDate) ? "" : expectedDeliveryDate;
            template = template.replace("#{期望到货日期}", replace);
        }
        if (this.template.contains("#{线路名称}")) {
            String replace = TextUtils.isEmpty(routeName) ? "" : routeName;
            template = template.replace("#{线路名称}", replace);
        }
        if (this.template.contains("#{订货单位}")) {
            String replace = TextUtils.isEmpty(orderUnit) ? "" : orderUnit;
            template = template.replace("#{订货单位}", replace);
        }
        if (this.template.contains("#{订货价}")) {
            // The order prices pass through formatTagValue with their own tag, the same way the
            // sale price tags above do.
            String replace = NumberUtil2.formatAmount(LabelJsonUtil.formatTagValue(this, template, "#{订货价}", orderPrice));
            template = template.replace("#{订货价}", replace);
        }
        if (this.template.contains("#{订货总价}")) {
            String replace = NumberUtil2.formatAmount(LabelJsonUtil.formatTagValue(this, template, "#{订货总价}", orderTotalPrice));
            template = template.replace("#{订货总价}", replace);
        }
        // endregion

        return template;
    }

}
