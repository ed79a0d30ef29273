package cn.valririo.www.util;

import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;

/** The texts of a product printed on the translation (-TR) fields of a receipt line. */
public class ProductNameUtils {

    /** The product's name for the translation line: its shop display name when it has one. */
    public static String getNameTr(SdkProduct product) {
        return product == null ? null : TextUtil.sanitize(product.getName(true));
    }

    public static String getSpecificationTr(SdkProduct product) {
        return product == null ? null : TextUtil.sanitize(product.getAttribute6());
    }

    public static String categoryDisplayName(SdkCategory category) {
        return category == null ? null : TextUtil.sanitize(category.getName());
    }
}
