/*
 * Holds a per-product override price map that is replaced as a whole, guarded by a version
 * counter. invalidate clears the map and returns a new version, and updatePrices accepts a map
 * only when tagged with the current version, so a load started before a later invalidate is
 * rejected.
 */
package app.voice;

import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据由外部一次性更新，中间不能单个更新。
 */
public class ProductPriceCache {
    private Map<Long, BigDecimal> priceMap = Collections.emptyMap();
    private long version;

    public boolean updatePrices(long v, Map<Long, BigDecimal> map) {
        if (v != version) {
            return false;
        }
        priceMap = Collections.unmodifiableMap(new HashMap<>(map));
        return true;
    }

    public BigDecimal getPrice(Product pd) {
        SdkProduct sp = pd.getSdkProduct();
        // A hand-changed sell price always wins over the map; otherwise a missing map entry falls
        // back to the product's own sell price.
        if (sp.handChangeSellPrice) {
            return sp.getSellPrice();
        } else {
            BigDecimal p = priceMap.get(sp.getUid());
            return p == null ? sp.getSellPrice() : p;
        }
    }

    /**
     * 清空价格并递增版本号
     * @return version
     */
    public long invalidate() {
        priceMap = Collections.emptyMap();
        return ++version;
    }

    /**
     * 当前价格是否低于商品默认售价
     */
    public boolean isOverridePriceLower(Product pd) {
        SdkProduct sp = pd.getSdkProduct();
        if (sp.handChangeSellPrice) {
            return false;
        }
        BigDecimal p = priceMap.get(sp.getUid());
        BigDecimal s = sp.getSellPrice();
        return p != null && s != null && p.compareTo(s) < 0;
    }
}
