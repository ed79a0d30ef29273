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

    /**
     * The store's other records that the screens read from their tables: categories and their options, the promotions'
     * product discounts, combo products and super rules, charge and shopping card rules, case (unpack) rules, label
     * templates and package labels, the client printers, label printers, print templates and kitchen displays, the
     * cashier rights, and the customer, product and service settings the sync entities name.
     */
    public static List<String> getStoreDataClasses() {
        return Arrays.asList("SyncCategory", "SyncCategoryOption", "SyncCategoryDefaultSetting", "SyncPromotionProductDiscount",
                "SyncPromotionComboProduct", "SyncPromotionSuperRule", "SyncChargeRule", "SyncChargeRuleGiftItem",
                "SyncShoppingCardRule", "SyncShoppingCardBasis", "SyncCustomerDepositRule", "SyncCaseProductItem",
                "SyncCaseProductItemExt", "SyncLabelPrintingTemplate", "SyncPackageLabelMode", "SyncClientPrinter",
                "SyncUserLabelPrinter", "SyncClientPrintTemplate", "SyncRestaurantKdsStation", "SyncRestaurantKdsProcessProduct",
                "SyncAuth", "SyncCashierProductAuth", "SyncEmployeeRoleCashAuth", "SyncCustomercategory", "SyncCustomerCategoryDiscount",
                "SyncCustomerPrivilegeCardRule", "SyncCustomerPassProduct", "SyncCustomerPassProductItem", "SyncCustomerTag",
                "SyncCustomerTagGroup", "SyncCustomerBabyTag", "SyncUserCustomerAttribute", "SyncAlipayBPaasNfcMemberSetting",
                "SyncInvoiceUserSetting", "SyncPaymethodMergeSetting", "SyncPosShowCustomCodeRule", "SyncProductColorSizeGroup",
                "SyncProductPrice", "SyncProductProduceCipher", "SyncProductProduceCipherGroup", "SyncProductReminder", "SyncProductSN",
                "SyncSemiFinishedProduct", "SyncServiceProjectType", "SyncStockflowRemarksOption", "SyncTicketGratuityRuleItem",
                "SyncTravelToCustomerRule", "SyncClientSystemSettingPlanItem", "SyncSelfServiceSetting");
    }

    public static List<String> getAllLoadClasses() {
        List<String> all = new ArrayList<>(getProductClasses());
        all.addAll(getPromotionClasses());
        all.addAll(getUserClasses());
        all.addAll(getStoreClasses());
        all.addAll(getNoticeClasses());
        all.addAll(getStoreDataClasses());
        return all;
    }
}
