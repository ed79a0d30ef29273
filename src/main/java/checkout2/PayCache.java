package checkout2;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/** Amounts a pay screen kept by pay method code; a new pay screen starts without them. */
public class PayCache {
    private static final Map<Integer, BigDecimal> AMOUNTS = new HashMap<>();

    public static void clear() {
        AMOUNTS.clear();
    }
}
