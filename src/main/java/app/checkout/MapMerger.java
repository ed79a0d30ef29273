package app.checkout;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import cn.valririo.www.vo.SdkProductAttribute;

/** The linked-stock check of a product about to be added: what each linked product must cover. */
public class MapMerger {

    /** Linked quantities that availableQty units with the selected attributes take. */
    public static Map<Long, BigDecimal> attributeQuantities(List<SdkProductAttribute> selectedAttributes, BigDecimal availableQty) {
        return PriceAllocator.tagQuantity(selectedAttributes, availableQty);
    }

    public static void mergeInto(Map<Long, BigDecimal> target, Map<Long, BigDecimal> add) {
        PriceAllocator.merge(target, add);
    }

    /**
     * The quantity a linked product is checked for: what the attributes take, plus the product's
     * own quantity when it is the one being added, plus what the combo and extra products hold of it.
     */
    public static BigDecimal computeCheckQty(long linkedUid, BigDecimal tagQty, long productUid, BigDecimal availableQty,
                                             Map<Long, BigDecimal> comboQtyMap, Map<Long, BigDecimal> additionalQtyMap) {
        BigDecimal qty = tagQty == null ? BigDecimal.ZERO : tagQty;
        if (linkedUid == productUid && availableQty != null) {
            qty = qty.add(availableQty);
        }
        qty = qty.add(valueOf(comboQtyMap, linkedUid)).add(valueOf(additionalQtyMap, linkedUid));
        return qty;
    }

    private static BigDecimal valueOf(Map<Long, BigDecimal> map, long uid) {
        BigDecimal value = map == null ? null : map.get(uid);
        return value == null ? BigDecimal.ZERO : value;
    }
}
