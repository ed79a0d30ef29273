package sell;

import java.math.BigDecimal;

/** A screen that orders for several tables at once tells how many (package quantities are multiplied by it). */
public interface TableCountProvider {
    BigDecimal getTableCount();
}
