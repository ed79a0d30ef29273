/*
 * Builds the per-customer-category price block printed on labels, and fills the multi-level member
 * price placeholder in a label template. buildCustomerPriceText returns one line for each enabled
 * category: a name column padded to a common width, a price padded to width six, an optional unit
 * and an optional rounded subtotal. It returns an empty string when the feature switch is off, the
 * product or its SdkProduct is null, getIsCustomerDiscount() is 1, or no category is enabled.
 * replaceMultiLevelMemberPrice tries MemberPriceLabelUtil first and uses its own JSON-item or
 * plain-text replacement only as a fallback.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import cn.leapad.valririo.sync.entity.SyncCustomercategory;
import cn.leapad.valririo.sync.entity.SyncProductCustomerPrice;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.checkout.SellingManager;
import cn.valririo.www.app.AppConfig;
import app.config.GlobalState;
import db.CustomerCategoryDao;
import app.db.ProductCustomerPriceDao;
import label.LabelItem;

public final class CustomerPriceText {

    /**
     * enableDecimal goes to LabelJsonUtil.formatDecimal for both the unit price and the subtotal;
     * the four-argument overload below passes false.
     */
    public static String buildCustomerPriceText(Product product, BigDecimal qty, String unitName,
                                                boolean enableTotal, boolean enableDecimal) {
        if (!AppConfig.customerCategoryPriceEnabled || product == null || product.getSdkProduct() == null) {
            return "";
        }

        SdkProduct sdkProduct = product.getSdkProduct();
        if (sdkProduct.getIsCustomerDiscount() == 1) {
            return "";
        }

        // Only categories with enable=1 are printed, in the order the DAO returns them.
        ArrayList<SyncCustomercategory> categories = CustomerCategoryDao.getInstance().query("enable=1", null);
        if (!CollectionUtil.isNotEmpty(categories)) {
            return "";
        }

        // A null unit means no "/unit" suffix is added. A null qty becomes zero, so any printed
        // subtotal is price times zero after rounding.
        String realUnitName = unitName == null ? "" : unitName;
        BigDecimal finalQty = qty == null ? BigDecimal.ZERO : qty;
        // 名称列按最长的分类名称对齐，最少 4 个宽度
        int maxNameLength = 4;
        // This first pass only measures. The widest non-empty name sets the name column width,
        // which is never below 4.
        for (SyncCustomercategory category : categories) {
            if (!TextUtils.isEmpty(category.getName())) {
                int length = StringUtil.displayWidth(category.getName());
                if (length > maxNameLength) {
                    maxNameLength = length;
                }
            }
        }

        StringBuilder builder = new StringBuilder();
        // A category with an empty name still gets a line, just without the name column. Every
        // category ends in exactly one newline, so there is one line per category.
        for (SyncCustomercategory category : categories) {
            if (!TextUtils.isEmpty(category.getName())) {
                builder.append(category.getName());
                builder.append(":");
                // Pads each name after its colon up to maxNameLength; for example, with a widest
                // name of width 6, a name of width 4 gets two spaces.
                int diff = maxNameLength - StringUtil.displayWidth(category.getName());
                for (int i = 0; i < diff; i++) {
                    builder.append(" ");
                }
            }

            SyncProductCustomerPrice price = ProductCustomerPriceDao.getInstance().findSalablePrice(
                    sdkProduct.getUid(), category.getUid(), 0L
            );
            // With no salable price for this product and category, the line holds only the name,
            // which keeps the one-line-per-category count.
            if (price == null || price.getPrice() == null) {
                builder.append("\n");
                continue;
            }

            String priceStr = LabelJsonUtil.formatDecimal(price.getPrice(), enableDecimal);
            int priceLength = StringUtil.displayWidth(priceStr);
            // Left-pads the price to display width 6; a price of width 4 gets two spaces, and one
            // of width 6 or more gets none.
            for (int i = 0; i < 6 - priceLength; i++) {
                builder.append(" ");
            }

            builder.append(GlobalState.PRINTER_CURRENCY);
            builder.append(priceStr);

            if (!TextUtils.isEmpty(realUnitName)) {
                builder.append("/");
                builder.append(realUnitName);
            }

            if (enableTotal) {
                // The subtotal is unit price times quantity, rounded with the app-wide rounding
                // mode, and appended after one space with the printer currency sign.
                BigDecimal totalPrice = SellingManager.roundByMode(
                        AppConfig.roundingMode,
                        price.getPrice().multiply(finalQty)
                );
                String totalStr = LabelJsonUtil.formatDecimal(totalPrice, enableDecimal);
                builder.append(" ");
                builder.append(GlobalState.PRINTER_CURRENCY);
                builder.append(totalStr);
            }

            builder.append("\n");
        }

        return builder.toString();
    }

    /**
     * The member price helper is tried first and used if it changed the text. Otherwise the
     * placeholder is filled inside the JSON items, or by plain text replacement when that changes
     * nothing; a filled template element stays shown. With the feature off, the placeholder is
     * removed and the template element holding it is hidden.
     */
    public static String replaceMultiLevelMemberPrice(FatherLabelJob job, String labelTemplate, SdkProduct sdkProduct,
                                                      BigDecimal qty) {
        String key = "#{多级会员价(含小计)}";
        if (StringUtil.isEmpty(labelTemplate) || !labelTemplate.contains(key)) {
            return labelTemplate;
        }

        String replacedMemberPrice = MemberPriceLabelUtil.replaceMemberPrice(job, labelTemplate, key, sdkProduct, qty);
        // An unchanged string is the signal that the member price helper did not handle the
        // placeholder, so the fallback below runs.
        if (!replacedMemberPrice.equals(labelTemplate)) {
            return replacedMemberPrice;
        }

        LabelItem tempItem = LabelJsonUtil.findMatchingItem(job, labelTemplate, key);
        boolean isEnabled = tempItem != null && tempItem.isEnabled();
        // The bold tag check is made on the untouched template, before any replacement, and handed
        // to replaceTextInItems.
        boolean hasBoldLabel = LabelJsonUtil.hasBoldTag(labelTemplate, key);

        if (AppConfig.customerCategoryPriceEnabled) {
            String value = MemberPriceLabelUtil.buildMemberPriceText(job, sdkProduct, qty, isEnabled, tempItem);
            String replaced = LabelJsonUtil.replaceTextInItems(job, labelTemplate, key, value, hasBoldLabel, false);
            // When replaceTextInItems changes nothing, plain String.replace fills every occurrence
            // of the key instead.
            return replaced.equals(labelTemplate) ? labelTemplate.replace(key, value) : replaced;
        }

        String replaced = LabelJsonUtil.replaceTextInItems(job, labelTemplate, key, "", hasBoldLabel, tempItem != null);
        return replaced.equals(labelTemplate) ? labelTemplate.replace(key, "") : replaced;
    }

    /**
     * Convenience overload that always formats with enableDecimal false.
     */
    public static String buildCustomerPriceText(Product product, BigDecimal qty, String unitName, boolean enableTotal) {
        return buildCustomerPriceText(product, qty, unitName, enableTotal, false);
    }
}
