/*
 * Turns one sale line item into the text a print template puts in each named placeholder; every
 * public method with a TemplateField annotation serves one or more of those names. The wrapper is
 * built from a Product, and the constructor also builds a PackagePrintWrapper for the item's
 * package. The caller sets the print index and the gift-tag switch before rendering. Some fields
 * read attributes from the current template element and its parents. The category and package
 * fields keep the last printed uid in the build args' cache so each header is printed once for a
 * run of items, and missing amounts are treated as zero through safeAmount.
 */
package cn.valririo.www.hostclient.objects.print;

import android.text.TextUtils;

import cn.leapad.valririo.sync.entity.SyncProductCommonAttribute;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.ElectronicInvoiceUtil;
import cn.valririo.www.hardware.printer.parser.TemplateAttributeList;
import cn.valririo.www.hardware.printer.parser.TemplateBuildArgs;
import cn.valririo.www.hardware.printer.parser.TemplateField;
import cn.valririo.www.hardware.printer.parser.TemplateFieldArgs;
import cn.valririo.www.hardware.printer.parser.TemplateFields;
import cn.valririo.www.hardware.printer.parser.element.ElementBase;
import cn.valririo.www.hardware.printer.parser.element.FieldElement;
import cn.valririo.www.hardware.printer.parser.element.IAllowAttributeElement;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductBrand;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.ScaleUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProductBatch;
import cn.valririo.www.vo.SdkProductPackageOption;

import app.order.tag.TagUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import res.StringRes2;

import cn.valririo.www.app.AppState;

import app.db.ProductAttributeManager;

public class ProductPrintWrapper {
    private Product product;
    /**
     * Printed by getIndex; it stays 0 until setProductOrder is called.
     */
    private int productOrder;
    /**
     * Assigned once in the constructor, so getPackage never returns null.
     */
    private PackagePrintWrapper packageItem;
    /**
     * When true, every manual gift gets the gift mark, whatever the template element's arguments
     * say.
     */
    private boolean allowPrintGiftTag;

    /**
     * The product must be non-null, because its package is read here and most field methods
     * dereference it without checking.
     */
    public ProductPrintWrapper(Product product) {
        this.product = product;
        packageItem = new PackagePrintWrapper();
        packageItem.initByPackage(product.getTicketItemPackage());
    }

    /**
     * Finds the nearest element, going from the current one up through its parents, whose
     * attribute list has a non-null prefix. It returns CRLF followed by one space for each prefix
     * character, so wrapped tag lines line up under the text after the prefix. Example: a prefix
     * of 5 characters gives "\r\n" plus 5 spaces. With null args or no prefix the result is just
     * "\r\n".
     */
    private String getAttributeLineBreakDelimiter(TemplateBuildArgs args) {
        String prefix = null;
        ElementBase currentElement = args == null ? null : args.getCurrentElement();
        while (currentElement != null) {
            if (currentElement instanceof IAllowAttributeElement) {
                TemplateAttributeList elementAttrList = ((IAllowAttributeElement) currentElement).getAttributeList();
                if (elementAttrList != null && elementAttrList.getPrefix() != null) {
                    prefix = elementAttrList.getPrefix();
                    break;
                }
            }
            currentElement = currentElement.getParent();
        }

        StringBuilder newLineDelimiter = new StringBuilder();
        newLineDelimiter.append("\r\n");
        if (prefix != null) {
            for (int i = 0; i < prefix.length(); i++) {
                newLineDelimiter.append(' ');
            }
        }

        return newLineDelimiter.toString();
    }

    /**
     * Only the first guider is ever printed; any others on the product are ignored.
     */
    private SdkGuider getFirstGuider() {
        List<SdkGuider> guiders = product.getSdkGuiders();
        if (CollectionUtil.isNotEmpty(guiders)) {
            return guiders.get(0);
        }
        return null;
    }

    /**
     * Picks the effective unit price in a fixed order: discounted sell price, then price after
     * discount, then catalog sell price. A candidate is used only when it is strictly positive, so
     * a discounted price of 0 falls through to the next one. Example: discounted 0, after-discount
     * 8.50 gives 8.50.
     */
    private BigDecimal getPriceWithTaxValue() {
        BigDecimal discountedSellPrice = product.getDiscountedSellPrice();
        if (discountedSellPrice != null && discountedSellPrice.compareTo(BigDecimal.ZERO) > 0) {
            return discountedSellPrice;
        }

        BigDecimal priceAfterDiscount = product.getPriceAfterDiscount();
        if (priceAfterDiscount != null && priceAfterDiscount.compareTo(BigDecimal.ZERO) > 0) {
            return priceAfterDiscount;
        }

        // The final fallback is never null, because a missing catalog price becomes zero.
        return safeAmount(product.getSdkProduct().getSellPrice());
    }

    /**
     * Removes the per-unit share of the line's tax from the effective price. Example: tax fee 1.30
     * and quantity 3 give a unit tax of 0.4333 (4 places, HALF_UP), so a price of 10 becomes
     * 9.5667. The result is clamped at zero. If the quantity or the tax fee is zero or negative,
     * the tax-inclusive price is returned unchanged, which also avoids dividing by zero.
     */
    private BigDecimal getPriceWithoutTaxValue() {
        BigDecimal qty = safeAmount(product.getQty());
        BigDecimal taxFee = safeAmount(product.getTaxFee());
        if (qty.compareTo(BigDecimal.ZERO) > 0 && taxFee.compareTo(BigDecimal.ZERO) > 0) {
            BigDecimal unitTax = taxFee.divide(qty, 4, RoundingMode.HALF_UP);
            BigDecimal priceWithoutTax = getPriceWithTaxValue().subtract(unitTax);
            return priceWithoutTax.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : priceWithoutTax;
        }
        return getPriceWithTaxValue();
    }

    /**
     * Returns true if any element on the path from the current element to the root has the named
     * boolean argument set to true. A closer element that sets it to false does not stop the
     * search, so a true on any ancestor wins.
     */
    private boolean hasCategoryAttribute(TemplateBuildArgs args, String attributeName) {
        ElementBase currentElement = args == null ? null : args.getCurrentElement();
        while (currentElement != null) {
            if (currentElement instanceof IAllowAttributeElement) {
                TemplateAttributeList elementAttrList = ((IAllowAttributeElement) currentElement).getAttributeList();
                TemplateFieldArgs fieldArgs = elementAttrList == null ? null : elementAttrList.getFieldArgs();
                if (fieldArgs != null && fieldArgs.getBooleanValue(attributeName, false)) {
                    return true;
                }
            }
            currentElement = currentElement.getParent();
        }
        return false;
    }

    /**
     * A category counts only when its own uid or the product's category uid is positive; otherwise
     * the category is treated as absent.
     */
    private SdkCategory resolveCategory() {
        if (product != null && product.getSdkProduct() != null) {
            SdkCategory category = product.getSdkProduct().getSdkCategory();
            if (category != null && (category.getUid() > 0 || product.getSdkProduct().getCategoryUid() > 0)) {
                return category;
            }
        }
        return null;
    }

    /**
     * Only manual gifts can get the mark. The allowPrintGiftTag switch turns it on directly;
     * otherwise the current element itself, not its parents, must be a FieldElement carrying the
     * ShowGiftTag argument.
     */
    private boolean shouldPrintGiftTag(TemplateBuildArgs args) {
        if (product != null && product.isManualGift()) {
            if (allowPrintGiftTag) {
                return true;
            }

            return args != null && args.getCurrentElement() instanceof FieldElement
                    && ((FieldElement) args.getCurrentElement()).hasArgsValue("ShowGiftTag");
        }

        return false;
    }

    /**
     * ShowPrice defaults to true and IsLineBreak to false. Tags are joined with "/" unless line
     * breaks are asked for, in which case the prefix-aligned CRLF delimiter is used.
     */
    @TemplateField(name = "口味")
    public String getAttributes(TemplateBuildArgs args, TemplateFieldArgs fieldArgs) {
        List tags = TagUtils.getTagList(product.getTags());
        boolean showPrice = fieldArgs.getBooleanValue("ShowPrice", true);
        boolean hasLineBreak = fieldArgs.getBooleanValue("IsLineBreak", false);
        String delimiter = "/";
        if (hasLineBreak) {
            delimiter = getAttributeLineBreakDelimiter(args);
        }

        return AppState.getTagPrintStr(tags, showPrice, delimiter, false).toString();
    }

    @TemplateField(name = "批次号")
    public String getBatchNo() {
        List<SdkProductBatch> productBatches = product.getProductBatches();
        // Null or empty batch lists print as an empty string rather than null.
        if (!CollectionUtil.isNotEmpty(productBatches)) {
            return "";
        }

        StringBuilder result = new StringBuilder();
        // Null batches and batches with an empty number are skipped without adding a separator.
        // Example: batch B1 with a quantity and batch B2 without one give "B1*" plus the formatted
        // quantity, then ",B2".
        for (SdkProductBatch productBatch : productBatches) {
            if (productBatch == null || productBatch.getProductBatch() == null) {
                continue;
            }

            String batchNo = productBatch.getProductBatch().getBatchNo();
            if (TextUtils.isEmpty(batchNo)) {
                continue;
            }

            if (result.length() > 0) {
                result.append(",");
            }

            result.append(batchNo);
            if (productBatch.getQty() != null) {
                result.append("*").append(NumberUtil2.formatNumber(productBatch.getQty()));
            }
        }

        return result.toString();
    }

    /**
     * Uses the product's own brand uid when it is set and non-zero. Otherwise it takes the brand
     * uid from the first stored common-attribute row for this product that has one, then looks
     * that uid up by a linear search in the cached brand list. Returns an empty string when
     * nothing matches.
     */
    @TemplateField(name = "品牌")
    public String getBrandName() {
        Long brandUid = product.getSdkProduct().getBrandUid();
        if (brandUid == null || brandUid == 0) {
            // 如果商品本身没有品牌Uid，则尝试从商品属性中获取品牌Uid
            ProductAttributeManager pam = ProductAttributeManager.getInstance();
            List productCommonAttributes = pam.query("productUid=? AND brandUid IS NOT NULL", new String[]{String.valueOf(product.getSdkProduct().getUid())});
            if (CollectionUtil.isNotEmpty(productCommonAttributes)) {
                brandUid = ((SyncProductCommonAttribute) productCommonAttributes.get(0)).getBrandUid();
            }
        }

        if (brandUid != null && brandUid != 0 && CollectionUtil.isNotEmpty(AppState.productBrands)) {
            for (SdkProductBrand brand : AppState.productBrands) {
                // Comparing with longValue unboxes the Long, so the match is by value and not by
                // object identity.
                if (brand != null && brand.getUid() == brandUid.longValue()) {
                    return brand.getName();
                }
            }
        }
        return "";
    }

    /**
     * Returns null when there is no usable category or name. Outside a ProductPrintContainer it
     * prints just the name. Inside one it acts as a group header with a subtotal.
     */
    @TemplateFields({
            @TemplateField(name = "品类"),
            @TemplateField(name = "分类"),
            @TemplateField(name = "分类名称")})
    public String getCategoryName(TemplateBuildArgs args) {
        SdkCategory category = resolveCategory();
        if (category == null) {
            return null;
        }

        String categoryName = category.getName();
        if (TextUtils.isEmpty(categoryName)) {
            return null;
        }

        if (args == null || !(args.getParentInstance() instanceof ProductPrintContainer)) {
            return categoryName;
        }

        long categoryUid = category.getUid();
        // The cache holds the uid of the category header printed last. A repeat of the same uid
        // returns null, so consecutive items of one category print a single header. A stored 0
        // means nothing has been printed yet, so a category whose uid is 0 is never suppressed.
        long printedCategoryUid = args.getCacheValue("Cache_CateByBarcode", (long) 0);
        if (printedCategoryUid != 0 && categoryUid == printedCategoryUid) {
            return null;
        }
        args.setCacheValue("Cache_CateByBarcode", categoryUid);

        // Totals cover every wrapper in the container with the same category uid, not just the
        // consecutive run. Example: items of amount 5 and 3 in category 1 give a subtotal of 8 on
        // the first header.
        BigDecimal sumCategoryAmount = BigDecimal.ZERO;
        BigDecimal sumCategoryOriginalAmount = BigDecimal.ZERO;

        List<ProductPrintWrapper> printWrappers = ((ProductPrintContainer) args.getParentInstance()).getProductPrintList();
        if (CollectionUtil.isNotEmpty(printWrappers)) {
            for (ProductPrintWrapper wrapper : printWrappers) {
                SdkCategory wrapperCategory = wrapper == null ? null : wrapper.resolveCategory();
                if (wrapperCategory != null && wrapperCategory.getUid() == categoryUid
                        && wrapper.getProduct() != null) {
                    sumCategoryAmount = sumCategoryAmount.add(safeAmount(wrapper.getProduct().getAmount()));
                    sumCategoryOriginalAmount = sumCategoryOriginalAmount.add(safeAmount(wrapper.getProduct().getOriginalAmount()));
                }
            }
        }

        // HideSubtotal drops the current amount and ShowOriginAmount adds the original amount,
        // which gives four header formats, each starting with ">>" and the category name.
        boolean hideAmount = hasCategoryAttribute(args, "HideSubtotal");
        boolean showOriginalAmount = hasCategoryAttribute(args, "ShowOriginAmount");
        if (hideAmount) {
            if (showOriginalAmount) {
                return ">>" + categoryName + ManagerApp.m().getString(StringRes2.sell_print_original_amount, NumberUtil2.formatNumber(sumCategoryOriginalAmount));
            } else {
                return ">>" + categoryName;
            }
        } else {
            if (showOriginalAmount) {
                return ">>" + categoryName + ManagerApp.m().getString(StringRes2.sell_print_amount_with_original_price, NumberUtil2.formatNumber(sumCategoryAmount), NumberUtil2.formatNumber(sumCategoryOriginalAmount));
            } else {
                return ">>" + categoryName + ManagerApp.m().getString(StringRes2.sell_print_amount, NumberUtil2.formatNumber(sumCategoryAmount));
            }
        }
    }

    @TemplateField(name = "制作暗码")
    public String getChiper(TemplateBuildArgs args) {
        return ElectronicInvoiceUtil.getProductCipher(product.getSdkProduct(), TagUtils.getTagList(product.getTags()));
    }

    /**
     * When only one part is present the slash still appears, so color "Red" with no size prints
     * "Red/".
     */
    @TemplateField(name = "颜色尺码")
    public String getColorAndSize() {
        String color = getColor();
        String size = getSize();
        if (TextUtils.isEmpty(color) && TextUtils.isEmpty(size)) {
            return "";
        }
        return color + "/" + size;
    }

    @TemplateField(name = "会员价")
    public String getCustomerPrice() {
        BigDecimal customerPrice = safeAmount(product.getSdkProduct().getCustomerPrice());
        return NumberUtil2.formatAmount(customerPrice);
    }

    /**
     * Customer price times quantity, with a missing price or quantity counted as zero, so the
     * result is 0 rather than an error.
     */
    @TemplateField(name = "会员价小计")
    public String getCustomerTotalAmount() {
        BigDecimal customerPrice = safeAmount(product.getSdkProduct().getCustomerPrice());
        BigDecimal qty = safeAmount(product.getQty());
        return NumberUtil2.formatAmount(customerPrice.multiply(qty));
    }

    /**
     * Shows the effective price as a percentage of the catalog price, rounded to 2 places HALF_UP.
     * Example: an effective price of 8 against a sell price of 10 gives 80.00 before formatting,
     * then "%" is appended. A zero or missing sell price prints "**" and avoids the division.
     */
    @TemplateField(name = "折扣")
    public String getDiscount() {
        BigDecimal sellPrice = safeAmount(product.getSdkProduct().getSellPrice());
        if (sellPrice.compareTo(BigDecimal.ZERO) == 0) {
            return "**";
        }

        BigDecimal discount = getPriceWithTaxValue().multiply(new BigDecimal("100"))
                .divide(sellPrice, 2, RoundingMode.HALF_UP);
        return NumberUtil2.formatNumber(discount) + "%";
    }

    @TemplateFields({
            @TemplateField(name = "导购员"),
            @TemplateField(name = "导购员姓名"),
            @TemplateField(name = "商品导购")})
    public String getGuiderName() {
        SdkGuider guider = getFirstGuider();
        return guider == null ? "" : guider.getName();
    }

    @TemplateField(name = "导购员编号")
    public String getGuiderNumber() {
        SdkGuider guider = getFirstGuider();
        return guider == null ? "" : guider.getJobNumber();
    }

    @TemplateField(name = "套餐信息")
    public String getPackageInfo(TemplateBuildArgs args, TemplateFieldArgs fieldArgs) {
        PackagePrintWrapper packageItemWrapper = getPackage();
        if (packageItemWrapper != null) {
            // The cast requires the cached package uid to be a String. Matching the uid printed
            // last suppresses the line, so consecutive items of the same package print one package
            // line.
            String cpmUid = (String) args.getCacheValue("PackageModelUid");
            if (cpmUid != null && cpmUid.equals(packageItemWrapper.getUid())) {
                return null;
            }

            // The uid is cached before the name check, so a package with an empty name also
            // suppresses the items after it that share its uid.
            args.setCacheValue("PackageModelUid", packageItemWrapper.getUid());
            if (packageItemWrapper.getName() == null || packageItemWrapper.getName().isEmpty()) {
                return null;
            }

            StringBuilder packageStr = new StringBuilder();
            packageStr.append(" * ").append(packageItemWrapper.getName());
            // hidePrice and showOriginPrice are checked only for presence, not for a true value.
            // By default the promotion price is shown, and a null price prints fixed placeholder
            // text instead of a number.
            if (!fieldArgs.hasValue("hidePrice")) {
                BigDecimal itemPrice;
                if (fieldArgs.hasValue("showOriginPrice")) {
                    itemPrice = packageItemWrapper.getItemPrice();
                } else {
                    itemPrice = packageItemWrapper.getPromotionPrice();
                }

                packageStr.append("(套餐价：").append(itemPrice != null ? NumberUtil2.formatStock(itemPrice, null, 2) : "未设置").append(")");
            }

            if (packageItemWrapper.getQty() != null) {
                packageStr.append(" ×").append(packageItemWrapper.getQty());
            }

            return packageStr.toString();
        }

        // Clearing the cache lets the next packaged item print its package line even if its uid
        // matches one printed earlier.
        args.setCacheValue("PackageModelUid", null);
        return null;
    }

    @TemplateField(name = "套餐名称")
    public String getPackageName() {
        PackagePrintWrapper pkg = getPackage();
        return pkg != null ? pkg.getName() : null;
    }

    /**
     * Builds the name in a fixed order: the gift mark, the text for flag 5 or flag 7, the hotpot
     * type followed by "-", the take-away sign when the take-away number is positive, and finally
     * the product name. The gift mark is added in front of all the others.
     */
    @TemplateFields({
            @TemplateField(name = "商品名称"),
            @TemplateField(name = "品项"),
            @TemplateField(name = "品名")})
    public String getProductName(TemplateBuildArgs args) {
        String promotionFlag = "";
        if (shouldPrintGiftTag(args)) {
            promotionFlag = "【赠】";
        }

        StringBuilder productName = new StringBuilder();
        String name = product.getSdkProduct().getName(false);
        if (product.getFlag() == 5) {
            productName.append(ManagerApp.m().getString(StringRes2.kitchen_receipt_wait));
        } else if (product.getFlag() == 7) {
            productName.append(ManagerApp.m().getString(StringRes2.kitchen_receipt_serve_at_once));
        }

        if (product.getIsHotpotBase()) {
            productName.append(product.getHotpotType());
            productName.append("-");
        }

        if (product.getTakeAwayNum() != null && product.getTakeAwayNum().compareTo(BigDecimal.ZERO) > 0) {
            productName.append(ManagerApp.m().getString(StringRes2.take_away_sign));
        }

        productName.append(name);
        return promotionFlag + productName.toString();
    }

    /**
     * Returns an empty string when the effective price equals the catalog price or the item is a
     * manual gift. compareTo ignores scale, so 10.0 and 10.00 count as equal. Otherwise it returns
     * the fixed discount marker.
     */
    @TemplateField(name = "品名折扣前缀")
    public String getPromotionFlag() {
        BigDecimal sellPrice = safeAmount(product.getSdkProduct().getSellPrice());
        if (getPriceWithTaxValue().compareTo(sellPrice) == 0 || Boolean.TRUE.equals(product.getManualGift())) {
            return "";
        }

        return "折";
    }

    @TemplateField(name = "保质期")
    public String getShelfLife() {
        int shelfLife = product.getSdkProduct().getShelfLife();
        // A shelf life of zero or less prints as an empty string.
        return shelfLife > 0 ? String.valueOf(shelfLife) : "";
    }

    @TemplateField(name = "单位")
    public String getUnitName() {
        // Each link of the unit chain is null-checked, so a product without a unit prints an empty
        // string.
        if (product.getSdkProduct() == null || product.getSdkProduct().getBaseUnit() == null
                || product.getSdkProduct().getBaseUnit().getSyncProductUnit() == null) {
            return "";
        }
        return product.getSdkProduct().getBaseUnit().getSyncProductUnit().getName();
    }

    /**
     * Prints the option product's weight with its scale unit. When the take-away number is
     * positive the weight is multiplied by it; otherwise one unit's weight is shown. A missing or
     * non-positive weight prints an empty string.
     */
    @TemplateField(name = "去包装重量")
    public String getUnpackingWeight() {
        SdkProductPackageOption packageOption = product.getPackageOption();
        if (packageOption == null || packageOption.getOptionProduct() == null) {
            return "";
        }

        BigDecimal weight = packageOption.getOptionProduct().getWeight();
        if (weight == null || weight.compareTo(BigDecimal.ZERO) <= 0) {
            return "";
        }

        String weightUnitName = ScaleUtil.getScaleUnitText(packageOption.getOptionProduct().getWeightUnit());
        BigDecimal takeAwayNum = safeAmount(product.getTakeAwayNum());
        if (takeAwayNum.compareTo(BigDecimal.ZERO) > 0) {
            return NumberUtil2.formatNumber(weight.multiply(takeAwayNum)) + weightUnitName;
        }

        return NumberUtil2.formatNumber(weight) + weightUnitName;
    }

    @TemplateField(name = "批发模式下商品原价")
    public String getWholesaleOriginalPrice() {
        // An original price that is null or zero falls back to the catalog sell price, and a null
        // from that becomes 0.
        BigDecimal originalSellPrice = product.getOriginalSellPrice();
        if (originalSellPrice == null || originalSellPrice.compareTo(BigDecimal.ZERO) == 0) {
            originalSellPrice = product.getSdkProduct().getSellPrice();
        }

        return NumberUtil2.formatAmount(safeAmount(originalSellPrice));
    }

    private BigDecimal safeAmount(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    /**
     * Besides null and empty values, a plain "y" or "n" in any case is blanked, so those values
     * never print as a color, size or item number.
     */
    private String sanitizeAttributeValue(String value) {
        if (TextUtils.isEmpty(value) || "y".equalsIgnoreCase(value) || "n".equalsIgnoreCase(value)) {
            return "";
        }
        return value;
    }

    @TemplateField(name = "条码")
    public String getBarcode() {
        return product.getSdkProduct().getBarcode();
    }

    @TemplateField(name = "品类数量")
    public String getCategoryQuantity() {
        // Prints the same value as getQuantity.
        return NumberUtil2.formatNumber(product.getQty());
    }

    @TemplateField(name = "颜色")
    public String getColor() {
        return sanitizeAttributeValue(product.getSdkProduct().getAttribute1());
    }

    @TemplateField(name = "特价小计")
    public String getDiscountPriceTotal() {
        // Prints the same line amount as getSubtotal.
        return getSubtotal();
    }

    @TemplateFields({
            @TemplateField(name = "顺序号"),
            @TemplateField(name = "序号"),
            @TemplateField(name = "下单序号")})
    public String getIndex() {
        return String.valueOf(productOrder);
    }

    public PackagePrintWrapper getPackage() {
        return packageItem;
    }

    @TemplateField(name = "口袋信息")
    public String getPocketInfo(TemplateBuildArgs args) {
        return PackagePrintWrapper.formatPocketTitle(args, product.getCartId());
    }

    @TemplateFields({
            @TemplateField(name = "折扣价"),
            @TemplateField(name = "折后价"),
            @TemplateField(name = "特价")})
    public String getPrice() {
        // Unlike getPriceWithTax, there is no fallback here; the price after discount is formatted
        // as it is.
        return NumberUtil2.formatAmount(product.getPriceAfterDiscount());
    }

    @TemplateField(name = "含税单价")
    public String getPriceWithTax() {
        return NumberUtil2.formatAmount(getPriceWithTaxValue());
    }

    @TemplateFields({
            @TemplateField(name = "税后单价"),
            @TemplateField(name = "不含税单价")})
    public String getPriceWithoutTax() {
        return NumberUtil2.formatAmount(getPriceWithoutTaxValue());
    }

    public Product getProduct() {
        return product;
    }

    @TemplateFields({
            @TemplateField(name = "商品名称-TR"),
            @TemplateField(name = "品名-TR"),
            @TemplateField(name = "品项-TR"),
            @TemplateField(name = "品名-TR")})
    public String getProductNameForUserLocalization(TemplateBuildArgs args) {
        // The same text as getProductName, passed through TextUtil.sanitize.
        return TextUtil.sanitize(getProductName(args));
    }

    @TemplateField(name = "货号")
    public String getProductNo() {
        return sanitizeAttributeValue(product.getSdkProduct().getAttribute4());
    }

    @TemplateField(name = "商品序列号")
    public String getProductSn() {
        return product.getProductSn();
    }

    @TemplateFields({
            @TemplateField(name = "规格-TR"),
            @TemplateField(name = "商品规格-TR")})
    public String getProductSpecForUserLocalization(TemplateBuildArgs args) {
        // The same text as getProductSpecs, passed through TextUtil.sanitize.
        return TextUtil.sanitize(getProductSpecs());
    }

    @TemplateFields({
            @TemplateField(name = "规格"),
            @TemplateField(name = "商品规格")})
    public String getProductSpecs() {
        return product.getSdkProduct().getAttribute6();
    }

    @TemplateField(name = "生产日期")
    public String getProductionDate() {
        return product.getSdkProduct().getProductionDate();
    }

    @TemplateField(name = "数量")
    public String getQuantity() {
        return NumberUtil2.formatNumber(product.getQty());
    }

    @TemplateFields({
            @TemplateField(name = "备注"),
            @TemplateField(name = "单品备注")})
    public String getRemark() {
        return product.getRemarks();
    }

    @TemplateField(name = "称重码")
    public String getScaleBarcode() {
        return product.getScaleBarCode();
    }

    @TemplateField(name = "单价")
    public String getSellPrice() {
        return NumberUtil2.formatAmount(product.getSdkProduct().getSellPrice());
    }

    @TemplateField(name = "尺码")
    public String getSize() {
        return sanitizeAttributeValue(product.getSdkProduct().getAttribute2());
    }

    @TemplateField(name = "小计")
    public String getSubtotal() {
        // Uses the product's line amount, not price times quantity.
        return NumberUtil2.formatAmount(product.getAmount());
    }

    @TemplateField(name = "口味-TR")
    public String getTagForUserLocalization(TemplateBuildArgs args, TemplateFieldArgs fieldArgs) {
        // The same tag text as getAttributes, passed through TextUtil.sanitize.
        return TextUtil.sanitize(getAttributes(args, fieldArgs));
    }

    @TemplateField(name = "吊牌价")
    public String getTagPrice() {
        // Prints the product's show sell price, with a missing value shown as 0.
        BigDecimal showSellPrice = safeAmount(product.getSdkProduct().getShowSellPrice());
        return NumberUtil2.formatAmount(showSellPrice);
    }

    @TemplateFields({
            @TemplateField(name = "税费"),
            @TemplateField(name = "商品税费")})
    public String getTaxFee() {
        // A missing tax fee prints as a formatted 0.
        return NumberUtil2.formatAmount(safeAmount(product.getTaxFee()));
    }

    @TemplateFields({
            @TemplateField(name = "原价小计"),
            @TemplateField(name = "商品原价小计")})
    public String getTotalOriginalMoney() {
        return NumberUtil2.formatAmount(product.getOriginalAmount());
    }

    /**
     * Must be set before the name fields are rendered for the switch to affect the gift mark.
     */
    public void setAllowPrintGiftTag(boolean allowPrintGiftTag) {
        this.allowPrintGiftTag = allowPrintGiftTag;
    }

    /**
     * The value is printed unchanged by getIndex, so the caller decides whether numbering starts
     * at 0 or 1.
     */
    public void setProductOrder(int productOrder) {
        this.productOrder = productOrder;
    }
}
