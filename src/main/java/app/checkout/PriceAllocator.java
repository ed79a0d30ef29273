package app.checkout;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.valririo.www.vo.SdkProductAttribute;

/** Quantities by product uid: the stock that attributes tied to another product take, and sums of such maps. */
public class PriceAllocator {

    /** Adds each value of add to the same key of target. */
    public static void merge(Map<Long, BigDecimal> target, Map<Long, BigDecimal> add) {
        if (target == null || add == null) {
            return;
        }
        for (Map.Entry<Long, BigDecimal> entry : add.entrySet()) {
            BigDecimal value = entry.getValue() == null ? BigDecimal.ZERO : entry.getValue();
            BigDecimal old = target.get(entry.getKey());
            target.put(entry.getKey(), old == null ? value : old.add(value));
        }
    }

    /**
     * The quantity of each linked product (an attribute's packageUid) that qty units with these
     * attributes take: the attribute's quantity (1 when unset) times its selected count (at least 1)
     * times qty.
     */
    public static Map<Long, BigDecimal> tagQuantity(List<SdkProductAttribute> tags, BigDecimal qty) {
        Map<Long, BigDecimal> result = new LinkedHashMap<>();
        if (tags == null || qty == null) {
            return result;
        }
        for (SdkProductAttribute tag : tags) {
            if (tag == null || tag.getPackageUid() <= 0) {
                continue;
            }
            BigDecimal perUnit = tag.getQuantity() == null ? BigDecimal.ONE : tag.getQuantity();
            perUnit = perUnit.multiply(BigDecimal.valueOf(Math.max(tag.getSelectedQty(), 1)));
            Map<Long, BigDecimal> one = new LinkedHashMap<>();
            one.put(tag.getPackageUid(), perUnit.multiply(qty));
            merge(result, one);
        }
        return result;
    }
}
