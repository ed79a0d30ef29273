package cn.valririo.www.util;

import java.math.BigDecimal;

import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketItem;

/**
 * Members of TextUtil that need mo.Product / vo.SdkProduct in the build; merge into TextUtil
 * (python3 /work/brief/mergepieces.py .../TextUtil.java) once those classes compile.
 */
public class TextUtil {

    /** A cart line's quantity (weights to 3 decimals, trailing zeros dropped). */
    public static String formatQty(Product product) {
        return NumberUtil2.formatQty(product.getQty());
    }

    public static String qtyText(Product product) {
        return formatQty(product);
    }

    public static String getQtyString(Product product) {
        return formatQty(product);
    }

    public static String getQtyText(Product product) {
        return formatQty(product);
    }

    public static String getWeightText(Product product) {
        return formatQty(product);
    }

    public static String formatItemQuantity(SdkTicketItem item) {
        return NumberUtil2.formatQty(item.getQuantity());
    }

    public static String formatProductQuantity(SdkProduct product, BigDecimal qty) {
        return NumberUtil2.formatQty(qty);
    }
}
