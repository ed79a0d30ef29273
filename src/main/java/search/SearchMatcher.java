package search;

import java.util.List;

import cn.valririo.www.valririo_pos_android_new.activity.clothing.matrix.ClothingMatrixHelper;
import cn.valririo.www.vo.SdkProduct;

public class SearchMatcher {

    /** A typed (not scanned) search that found clothing goods may show the colour × size matrix, when the shop uses it. */
    public static boolean needsMatrixCheck(String keyword, int searchType, boolean fromScan, List<SdkProduct> products) {
        return !fromScan && ClothingMatrixHelper.isSupported() && ClothingMatrixHelper.isEnabled() && products.size() > 1;
    }
}
