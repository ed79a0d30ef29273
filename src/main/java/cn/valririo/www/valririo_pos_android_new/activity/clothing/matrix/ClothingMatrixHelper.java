package cn.valririo.www.valririo_pos_android_new.activity.clothing.matrix;

import java.util.ArrayList;
import java.util.List;

import app.settings.SettingStore;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.app.AppConfig;

/**
 * The colour × size matrix of clothing goods (industry 2): whether a search shows it, and from how
 * many sizes on. Both are kept in SettingStore.
 */
public class ClothingMatrixHelper {

    private static final String KEY_ENABLED = "clothingMatrixEnabled";
    private static final String KEY_MINIMUM = "clothingMatrixMinimum";
    private static final int DEFAULT_MINIMUM = 2;

    public static boolean isSupported() {
        return AppConfig.industry == 2;
    }

    public static boolean isEnabled() {
        return "1".equals(SettingStore.get(KEY_ENABLED, "0"));
    }

    /** The fewest sizes a product must have for the matrix to show; a stored value that is not a valid number gives the default. */
    public static int getMinimum() {
        try {
            int minimum = Integer.parseInt(SettingStore.get(KEY_MINIMUM, String.valueOf(DEFAULT_MINIMUM)));
            return isValidMinimum(minimum) ? minimum : DEFAULT_MINIMUM;
        } catch (NumberFormatException e) {
            return DEFAULT_MINIMUM;
        }
    }

    public static boolean isValidMinimum(int minimum) {
        return minimum >= 1;
    }

    /** The products of the style the keyword names: those whose barcode starts with it (exact: equals it). */
    public static List<SdkProduct> filterProducts(String keyword, List<SdkProduct> products, boolean exact) {
        List<SdkProduct> result = new ArrayList<>();
        for (SdkProduct product : products) {
            String barcode = product.getBarcode();
            if (barcode != null && (exact ? barcode.equals(keyword) : barcode.startsWith(keyword))) {
                result.add(product);
            }
        }
        return result;
    }

    /** The matrix shows when the style has at least the minimum number of variants. */
    public static boolean shouldShowMatrix(List<SdkProduct> products, String keyword) {
        return products.size() >= getMinimum();
    }

    public static void save(boolean enabled, int minimum) {
        SettingStore.put(KEY_ENABLED, enabled ? "1" : "0");
        if (isValidMinimum(minimum)) {
            SettingStore.put(KEY_MINIMUM, String.valueOf(minimum));
        }
    }
}
