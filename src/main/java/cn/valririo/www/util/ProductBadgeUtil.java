/*
 * Decides each badge from a single product field: the flag code, the packed mark, the manual
 * discount, or the gift markers. The group overloads just pass the main product to the product
 * checks.
 */
package cn.valririo.www.util;

import java.math.BigDecimal;

import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;

/** Which badges a sale-list line shows; a group shows its main product's. */
public class ProductBadgeUtil {

    /** Flag 5: the dish waits to be called. */
    public static boolean isWaitCallBadge(Product product) {
        // The null check comes first, so a missing flag shows no badge instead of failing when the
        // Integer is unboxed.
        return product.getFlag() != null && product.getFlag() == 5;
    }

    /** Flag 14: the dish is served at once. */
    public static boolean isServeAtOnceBadge(Product product) {
        return product.getFlag() != null && product.getFlag() == 14;
    }

    public static boolean isTakePackBadge(Product product) {
        return product.isPacked();
    }

    public static boolean isDiscountBadge(Product product) {
        // Discounts are percentages where 100 is full price, so 85 shows the badge and 100 or null
        // does not. compareTo ignores scale, so 100.00 also counts as full price.
        return product.getManualDiscount() != null && product.getManualDiscount().compareTo(BigDecimal.valueOf(100)) < 0;
    }

    public static boolean isGiftBadge(Product product) {
        // A line is a gift when it is marked by hand or when it hangs under a parent product, that
        // is, has a positive parent uid.
        return product.isManualGift() || product.getGiftParentProductUid() > 0;
    }

    public static boolean isWaitCallBadge(GroupProduct groupProduct) {
        // A group without a main product throws here, because the product check dereferences it.
        return isWaitCallBadge(groupProduct.getMainProduct());
    }

    public static boolean isServeAtOnceBadge(GroupProduct groupProduct) {
        return isServeAtOnceBadge(groupProduct.getMainProduct());
    }

    public static boolean isTakePackBadge(GroupProduct groupProduct) {
        return isTakePackBadge(groupProduct.getMainProduct());
    }

    public static boolean isDiscountBadge(GroupProduct groupProduct) {
        return isDiscountBadge(groupProduct.getMainProduct());
    }

    public static boolean isGiftBadge(GroupProduct groupProduct) {
        return isGiftBadge(groupProduct.getMainProduct());
    }
}
