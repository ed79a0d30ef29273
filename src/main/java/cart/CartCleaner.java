package cart;

import app.checkout.SellingManager;
import app.settings.ManagerHangReceipt;
import cn.valririo.www.app.AppState;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;

/** Empties the sale screen's cart once the user has confirmed the clear. */
public class CartCleaner {

    /** Clears the cart and the member shown beside it. */
    public static void clear(MainActivity activity) {
        activity.clearSideCustomer();
        afterClear(activity);
    }

    /** Empties the sale. A restored hung order that is emptied is no longer hung: its hang receipts go too. */
    public static void afterClear(MainActivity activity) {
        SellingManager sellingManager = AppState.sellingManager;
        if (sellingManager.modified && sellingManager.hangReceipts != null && !sellingManager.hangReceipts.isEmpty()) {
            ManagerHangReceipt.removeHangReceipts(sellingManager.hangReceipts, true);
        }
        sellingManager.clearShoppingCart();
        activity.resetSale();
    }
}
