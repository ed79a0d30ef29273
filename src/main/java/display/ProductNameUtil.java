package display;

import android.text.TextUtils;

import cn.valririo.www.vo.SdkProduct;

/** How a product's name is shown on screen. */
public class ProductNameUtil {

    /** The shop's display name when asked for and set, else the product name. */
    public static String getDisplayName(SdkProduct product, boolean useDisplayName) {
        return product.getName(useDisplayName);
    }

    /** The name followed by the barcode (the article number) in brackets, when it has one. */
    public static String getNameWithArticle(SdkProduct product) {
        String name = product.getName();
        if (TextUtils.isEmpty(product.getBarcode())) {
            return name;
        }
        return name + "(" + product.getBarcode() + ")";
    }
}
