package sync;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sync entities (by class name, as the server names them) that the full load after login
 * fetches, in groups the manual sync offers: products, promotions and the account's settings; the store's
 * notices come with every full load.
 */
public class FirstApiSync {

    public static List<String> getProductClasses() {
        return Arrays.asList("SyncProduct", "SyncCate", "SyncProductUnit", "SyncProductImage", "SyncProductCommonAttribute",
                "SyncProductExtBarcodes", "SyncProductUnitExchange", "SyncProductOption", "SyncProductCustomerPrice", "SyncProductBatch");
    }

    public static List<String> getPromotionClasses() {
        return Arrays.asList("SyncPromotionRule", "SyncPromotionGift", "SyncPromotionComboGroup", "SyncPromotionCoupon",
                "SyncPromotionCashBack", "SyncPromotionSecondProductHalfPrice", "SyncPromotionStackableRule",
                "SyncPromotionStackableRuleItem", "SyncPromotionSuperRuleItem", "SyncPromotionShareRule", "SyncPromotionShareRuleExclusion");
    }

    public static List<String> getUserClasses() {
        return Arrays.asList("SyncUserConfig", "SyncUserOption", "SyncUserOptionExt", "SyncUserTicketTag", "SyncUserBrandNoRule",
                "SyncUserBusinessTime");
    }

    /** The store's cashiers, pay methods, guiders, dining areas and tables. */
    public static List<String> getStoreClasses() {
        return Arrays.asList("SyncCashier", "SyncUserFixedPayMethod", "SyncCustomPayMethod", "SyncGuider", "SyncRestaurantArea",
                "SyncRestaurantTable");
    }

    /** The notices the server holds for the store: stock-out, stock-out return, and system notifications (type 511 names tickets). */
    public static List<String> getNoticeClasses() {
        return Arrays.asList("SyncStockFlowOutNotify", "SyncStockFlowOutReturnNotify", "SyncSystemNotification");
    }

    public static List<String> getAllLoadClasses() {
        List<String> all = new ArrayList<>(getProductClasses());
        all.addAll(getPromotionClasses());
        all.addAll(getUserClasses());
        all.addAll(getStoreClasses());
        all.addAll(getNoticeClasses());
        return all;
    }
}
