package cn.valririo.www.util;

import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

/** One-line descriptions of cart lines for the operation log. */
public class ProductLogUtil {

    /** "name(barcode) uid=…, qty=…, amount=…"; "null" for no product. */
    public static String describe(Product product) {
        if (product == null) {
            return "null";
        }
        SdkProduct sdk = product.getSdkProduct();
        StringBuilder sb = new StringBuilder();
        if (sdk != null) {
            sb.append(sdk.getName()).append('(').append(sdk.getBarcode()).append(") uid=").append(sdk.getUid()).append(", ");
        }
        sb.append("qty=").append(NumberUtil2.formatQty(product.getQty()))
                .append(", amount=").append(NumberUtil2.formatNumber(product.getAmount()))
                .append(", hangItemUid=").append(product.getHangItemUid());
        return sb.toString();
    }
}
