package sale;

import cn.valririo.www.app.AppState;

/** Positions in the sale list (its rows are the sale's group products). */
public final class SaleListHelper {
    private SaleListHelper() {
    }

    /** The last row, or 0 while the list is empty. */
    public static int getLastPosition() {
        return Math.max(AppState.sellingManager.groupProducts.size() - 1, 0);
    }
}
