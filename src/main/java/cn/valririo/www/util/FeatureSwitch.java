/*
 * Every switch goes through one private lookup, on, and isStyle repeats the same two-source lookup
 * for the single style key. Nothing is cached, so each call reads the system property and the shop
 * settings again, and a changed setting shows on the next call. Either source can turn a switch
 * on, and neither can turn off what the other turns on. Each public method reads its own key only:
 * no switch here consults or implies another, even where names are close.
 */
package cn.valririo.www.util;

/**
 * Feature switches of the shop's edition. A switch is on when the shop's settings hold
 * "feature.&lt;name&gt;" = "true" (SettingStore), or the system property of that name is "true"
 * (e.g. -Dfeature.isFreshMode=true); isStyle(n) is on when "feature.style" equals n.
 */
public class FeatureSwitch {

    /**
     * The system property is tested first and short-circuits, so when it is true the settings are
     * never read. && binds tighter than ||, so the settings count only while
     * ManagerApp.getInstance() is not null; before that, only the property can turn a switch on.
     * Boolean.parseBoolean ignores case and gives false for null, so a property of "TRUE" turns
     * the switch on. The settings value must be exactly "true": "TRUE" or "1" there leaves the
     * switch off.
     */
    private static boolean on(String name) {
        return Boolean.parseBoolean(System.getProperty("feature." + name))
                || cn.valririo.www.app.ManagerApp.getInstance() != null
                && "true".equals(app.settings.SettingStore.get("feature." + name, null));
    }

    /**
     * Compares the decimal text of style, so isStyle(4) is true for "4" but not for "04" or " 4",
     * and isStyle(-1) matches "-1". An absent key never matches. The key is feature.style alone,
     * separate from the boolean keys that isModeFourVariant and isModeNineVariant read.
     */
    public static boolean isStyle(int style) {
        return String.valueOf(style).equals(System.getProperty("feature.style"))
                || cn.valririo.www.app.ManagerApp.getInstance() != null
                && String.valueOf(style).equals(app.settings.SettingStore.get("feature.style", null));
    }

    public static boolean allowDepositDiscount() {
        return on("allowDepositDiscount");
    }

    /**
     * allowPurchaseAmountEdit has its own key and does not check this one, so the edit switch can
     * be on while this one is off.
     */
    public static boolean allowPurchaseAmount() {
        return on("allowPurchaseAmount");
    }

    public static boolean allowPurchaseAmountEdit() {
        return on("allowPurchaseAmountEdit");
    }

    public static boolean canModifyRemark() {
        return on("canModifyRemark");
    }

    public static boolean convertToBaseUnit() {
        return on("convertToBaseUnit");
    }

    public static boolean hasCamera() {
        return on("hasCamera");
    }

    public static boolean hasScaleModule() {
        return on("hasScaleModule");
    }

    public static boolean hideColorAttribute() {
        return on("hideColorAttribute");
    }

    public static boolean hideHangNo() {
        return on("hideHangNo");
    }

    public static boolean hideShelfLife() {
        return on("hideShelfLife");
    }

    public static boolean hidesProductAttributes() {
        return on("hidesProductAttributes");
    }

    public static boolean hidesProductSpecs() {
        return on("hidesProductSpecs");
    }

    /**
     * isAppointmentTimeMode reads a separate key and never consults this one, so a caller that
     * needs both has to test both.
     */
    public static boolean isAppointmentEnabled() {
        return on("isAppointmentEnabled");
    }

    public static boolean isAppointmentTimeMode() {
        return on("isAppointmentTimeMode");
    }

    public static boolean isAsyncRecalcEnabled() {
        return on("isAsyncRecalcEnabled");
    }

    public static boolean isAttribute4Search() {
        return on("isAttribute4Search");
    }

    public static boolean isAuthEnabled() {
        return on("isAuthEnabled");
    }

    /**
     * Nothing makes the industry switches exclusive: this one, isBakeryIndustry,
     * isBeverageIndustry, isCateringIndustry, isFoodIndustry and isTrainingIndustry can be true
     * together.
     */
    public static boolean isBabyIndustry() {
        return on("isBabyIndustry");
    }

    /**
     * isBakingMode reads a different key, so turning on one leaves the other off.
     */
    public static boolean isBakeryIndustry() {
        return on("isBakeryIndustry");
    }

    public static boolean isBakingMode() {
        return on("isBakingMode");
    }

    public static boolean isBarcodeMode() {
        return on("isBarcodeMode");
    }

    public static boolean isBatchEnabled() {
        return on("isBatchEnabled");
    }

    public static boolean isBeverageIndustry() {
        return on("isBeverageIndustry");
    }

    public static boolean isCameraHangEnabled() {
        return on("isCameraHangEnabled");
    }

    public static boolean isCashierReceiptMode() {
        return on("isCashierReceiptMode");
    }

    public static boolean isCateringIndustry() {
        return on("isCateringIndustry");
    }

    /**
     * isChainPriceCheckEnabled is its own key and stays false unless set, even when this switch is
     * on.
     */
    public static boolean isChainMode() {
        return on("isChainMode");
    }

    public static boolean isChainPriceCheckEnabled() {
        return on("isChainPriceCheckEnabled");
    }

    public static boolean isColorSizeEnabled() {
        return on("isColorSizeEnabled");
    }

    public static boolean isCompactDevice() {
        return on("isCompactDevice");
    }

    public static boolean isCurrentOrderMode() {
        return on("isCurrentOrderMode");
    }

    /**
     * isCustomDeviceSupported is a separate key, so this one can be true while that one is false.
     */
    public static boolean isCustomDevice() {
        return on("isCustomDevice");
    }

    public static boolean isCustomDeviceSupported() {
        return on("isCustomDeviceSupported");
    }

    public static boolean isCustomerAutoLoginEnabled() {
        return on("isCustomerAutoLoginEnabled");
    }

    public static boolean isDirectMode() {
        return on("isDirectMode");
    }

    public static boolean isDirectSaleEnabled() {
        return on("isDirectSaleEnabled");
    }

    /**
     * This is not the negation of isEnabled. The two read their own keys, so both can be true, or
     * both false, at once; the same holds for isOn, isFeatureOn and isFeatureEnabled.
     */
    public static boolean isDisabled() {
        return on("isDisabled");
    }

    public static boolean isEmployeeMode() {
        return on("isEmployeeMode");
    }

    public static boolean isEnabled() {
        return on("isEnabled");
    }

    public static boolean isEvvoVel() {
        return on("isEvvoVel");
    }

    public static boolean isExchangeEnabled() {
        return on("isExchangeEnabled");
    }

    public static boolean isExtendedVariant() {
        return on("isExtendedVariant");
    }

    public static boolean isFeatureEnabled() {
        return on("isFeatureEnabled");
    }

    public static boolean isFeatureOn() {
        return on("isFeatureOn");
    }

    public static boolean isFingerprintEnabled() {
        return on("isFingerprintEnabled");
    }

    public static boolean isFinishOnReturnSale() {
        return on("isFinishOnReturnSale");
    }

    public static boolean isFlowOutEnabled() {
        return on("isFlowOutEnabled");
    }

    public static boolean isFlowRequestBackEnabled() {
        return on("isFlowRequestBackEnabled");
    }

    public static boolean isFoodExtOn() {
        return on("isFoodExtOn");
    }

    public static boolean isFoodIndustry() {
        return on("isFoodIndustry");
    }

    public static boolean isFranchiseMode() {
        return on("isFranchiseMode");
    }

    public static boolean isFreshMode() {
        return on("isFreshMode");
    }

    /**
     * isFuzzyBarcodeSearch and isGroupedFuzzyExtBarcode read their own keys, so a scan switch that
     * is on leaves them as they are.
     */
    public static boolean isFuzzyBarcodeScan() {
        return on("isFuzzyBarcodeScan");
    }

    public static boolean isFuzzyBarcodeSearch() {
        return on("isFuzzyBarcodeSearch");
    }

    public static boolean isGiftProductLimited() {
        return on("isGiftProductLimited");
    }

    public static boolean isGoodsNumberEnabled() {
        return on("isGoodsNumberEnabled");
    }

    public static boolean isGroupedFuzzyExtBarcode() {
        return on("isGroupedFuzzyExtBarcode");
    }

    public static boolean isGuiderDefaultOn() {
        return on("isGuiderDefaultOn");
    }

    /**
     * An absent key gives false, so the disabling stays off until the key is set. The other hang
     * switches, such as isHangMarkEnabled, isHangReceiptPrintEnabled, isHangUpdateEnabled,
     * isCameraHangEnabled and hideHangNo, are separate keys.
     */
    public static boolean isHangCheckoutDisabled() {
        return on("isHangCheckoutDisabled");
    }

    public static boolean isHangMarkEnabled() {
        return on("isHangMarkEnabled");
    }

    public static boolean isHangReceiptPrintEnabled() {
        return on("isHangReceiptPrintEnabled");
    }

    public static boolean isHangUpdateEnabled() {
        return on("isHangUpdateEnabled");
    }

    public static boolean isIngredientMode() {
        return on("isIngredientMode");
    }

    public static boolean isKitchenStateEnabled() {
        return on("isKitchenStateEnabled");
    }

    public static boolean isLabelPrintEnabled() {
        return on("isLabelPrintEnabled");
    }

    /**
     * isLabelPrintEnabled does not check this switch; each needs its own key set.
     */
    public static boolean isLabelPrintSupported() {
        return on("isLabelPrintSupported");
    }

    public static boolean isLockScreenEnabled() {
        return on("isLockScreenEnabled");
    }

    public static boolean isMarkNoEnabled() {
        return on("isMarkNoEnabled");
    }

    /**
     * isMarkNoEnabled and this switch can both be true; nothing here decides between them.
     */
    public static boolean isMarkNoHidden() {
        return on("isMarkNoHidden");
    }

    public static boolean isMergeSameProducts() {
        return on("isMergeSameProducts");
    }

    public static boolean isMinPriceCheckEnabled() {
        return on("isMinPriceCheckEnabled");
    }

    public static boolean isModeFourVariant() {
        return on("isModeFourVariant");
    }

    public static boolean isModeNineVariant() {
        return on("isModeNineVariant");
    }

    public static boolean isMultiUnitEnabled() {
        return on("isMultiUnitEnabled");
    }

    public static boolean isNegativeQtyAllowed() {
        return on("isNegativeQtyAllowed");
    }

    /**
     * Absent means false here, so the disabling is off unless the key is set to true.
     */
    public static boolean isNewShoppingCardDisabled() {
        return on("isNewShoppingCardDisabled");
    }

    public static boolean isNumberHidden() {
        return on("isNumberHidden");
    }

    public static boolean isOn() {
        return on("isOn");
    }

    public static boolean isOnlyPayEnabled() {
        return on("isOnlyPayEnabled");
    }

    public static boolean isOrderSourceEnabled() {
        return on("isOrderSourceEnabled");
    }

    public static boolean isOrderSourceTagEnabled() {
        return on("isOrderSourceTagEnabled");
    }

    public static boolean isPasswordRequired() {
        return on("isPasswordRequired");
    }

    public static boolean isPickupCookingEnabled() {
        return on("isPickupCookingEnabled");
    }

    /**
     * isPrepaid, isPrepayEnabled and isPrepayMode are three independent keys.
     */
    public static boolean isPrepaid() {
        return on("isPrepaid");
    }

    public static boolean isPrepayEnabled() {
        return on("isPrepayEnabled");
    }

    public static boolean isPrepayMode() {
        return on("isPrepayMode");
    }

    public static boolean isPriceCapped() {
        return on("isPriceCapped");
    }

    /**
     * Reads its own key; isPriceCapped being on does not make this one on, nor the reverse.
     */
    public static boolean isPriceCappedAlt() {
        return on("isPriceCappedAlt");
    }

    public static boolean isPriceTagEnabled() {
        return on("isPriceTagEnabled");
    }

    public static boolean isProductSelectTypeEnabled() {
        return on("isProductSelectTypeEnabled");
    }

    public static boolean isProductSnEnabled() {
        return on("isProductSnEnabled");
    }

    public static boolean isQtyDecimal() {
        return on("isQtyDecimal");
    }

    public static boolean isQuickCashEnabled() {
        return on("isQuickCashEnabled");
    }

    public static boolean isRShopDisplayNameSearch() {
        return on("isRShopDisplayNameSearch");
    }

    /**
     * isRestaurantMode and isRestaurantFreePrint have keys of their own, so each one needs to be
     * set separately.
     */
    public static boolean isRestaurant() {
        return on("isRestaurant");
    }

    public static boolean isRestaurantFreePrint() {
        return on("isRestaurantFreePrint");
    }

    public static boolean isRestaurantMode() {
        return on("isRestaurantMode");
    }

    public static boolean isRestricted() {
        return on("isRestricted");
    }

    public static boolean isRestrictionExempt() {
        return on("isRestrictionExempt");
    }

    public static boolean isRetailMode() {
        return on("isRetailMode");
    }

    public static boolean isRetailShopFreePrint() {
        return on("isRetailShopFreePrint");
    }

    public static boolean isReverseSortEnabled() {
        return on("isReverseSortEnabled");
    }

    public static boolean isSaleTypeLocked() {
        return on("isSaleTypeLocked");
    }

    /**
     * hasScaleModule, isScaleDevice, isScaleEnabled, isScaleMode, isScaleUnitExchangeSupported and
     * useScale are six separate keys; none implies another.
     */
    public static boolean isScaleDevice() {
        return on("isScaleDevice");
    }

    public static boolean isScaleEnabled() {
        return on("isScaleEnabled");
    }

    public static boolean isScaleMode() {
        return on("isScaleMode");
    }

    public static boolean isScaleUnitExchangeSupported() {
        return on("isScaleUnitExchangeSupported");
    }

    public static boolean isSeatFeeEnabled() {
        return on("isSeatFeeEnabled");
    }

    public static boolean isSelfOrderMode() {
        return on("isSelfOrderMode");
    }

    public static boolean isSelfServiceDevice() {
        return on("isSelfServiceDevice");
    }

    public static boolean isSellScopeEnabled() {
        return on("isSellScopeEnabled");
    }

    /**
     * isSerialNumberCheckEnabled, isSerialNumberEnabled and isSerialSearchEnabled are independent,
     * so a check switch that is on leaves the base switch false unless that key is set too.
     */
    public static boolean isSerialNumberCheckEnabled() {
        return on("isSerialNumberCheckEnabled");
    }

    public static boolean isSerialNumberEnabled() {
        return on("isSerialNumberEnabled");
    }

    public static boolean isSerialSearchEnabled() {
        return on("isSerialSearchEnabled");
    }

    /**
     * isRShopDisplayNameSearch and useAlternateDisplayName read different keys from this one.
     */
    public static boolean isShopDisplayNameEnabled() {
        return on("isShopDisplayNameEnabled");
    }

    public static boolean isShoppingCardStoreLimitEnabled() {
        return on("isShoppingCardStoreLimitEnabled");
    }

    public static boolean isShortGoodsNo() {
        return on("isShortGoodsNo");
    }

    public static boolean isShowNameAutoIncrement() {
        return on("isShowNameAutoIncrement");
    }

    /**
     * isShowNameAutoIncrement is a separate key, so both switches can be on at once.
     */
    public static boolean isShowNameKept() {
        return on("isShowNameKept");
    }

    public static boolean isShowSellingPrice() {
        return on("isShowSellingPrice");
    }

    public static boolean isSideCustomerSupported() {
        return on("isSideCustomerSupported");
    }

    public static boolean isSimpleMode() {
        return on("isSimpleMode");
    }

    /**
     * isSnCheckOn, isSnEnabled and isSnFeatureEnabled each read their own key. They are also
     * unrelated to the serial-number switches above.
     */
    public static boolean isSnCheckOn() {
        return on("isSnCheckOn");
    }

    public static boolean isSnEnabled() {
        return on("isSnEnabled");
    }

    public static boolean isSnFeatureEnabled() {
        return on("isSnFeatureEnabled");
    }

    public static boolean isSortEnabled() {
        return on("isSortEnabled");
    }

    public static boolean isSpecialDevice() {
        return on("isSpecialDevice");
    }

    public static boolean isStockCheckSummary() {
        return on("isStockCheckSummary");
    }

    public static boolean isStorePriceCheckEnabled() {
        return on("isStorePriceCheckEnabled");
    }

    public static boolean isSupermarketMode() {
        return on("isSupermarketMode");
    }

    public static boolean isSupportMode() {
        return on("isSupportMode");
    }

    public static boolean isSurchargeEnabled() {
        return on("isSurchargeEnabled");
    }

    /**
     * isTableOrderEnabled is its own key and never consults this one.
     */
    public static boolean isTableModeEnabled() {
        return on("isTableModeEnabled");
    }

    public static boolean isTableOrderEnabled() {
        return on("isTableOrderEnabled");
    }

    /**
     * isSortEnabled and isReverseSortEnabled are separate keys, so any mix of the three sort
     * switches is possible.
     */
    public static boolean isTagSortEnabled() {
        return on("isTagSortEnabled");
    }

    public static boolean isTimedLock() {
        return on("isTimedLock");
    }

    public static boolean isTrainingIndustry() {
        return on("isTrainingIndustry");
    }

    public static boolean isUrlScanEnabled() {
        return on("isUrlScanEnabled");
    }

    public static boolean isUseNewLabelEngine() {
        return on("isUseNewLabelEngine");
    }

    public static boolean isVirtualProductEnabled() {
        return on("isVirtualProductEnabled");
    }

    public static boolean isWarehouseMode() {
        return on("isWarehouseMode");
    }

    public static boolean isWeighingDiscountEnabled() {
        return on("isWeighingDiscountEnabled");
    }

    /**
     * isWeightA, isWeightB and isWeightC are three independent keys, so nothing here stops more
     * than one being on.
     */
    public static boolean isWeightA() {
        return on("isWeightA");
    }

    public static boolean isWeightB() {
        return on("isWeightB");
    }

    public static boolean isWeightC() {
        return on("isWeightC");
    }

    public static boolean isWeightDisplayEnabled() {
        return on("isWeightDisplayEnabled");
    }

    public static boolean isWeightSearchMode() {
        return on("isWeightSearchMode");
    }

    public static boolean isWholesaleEnabled() {
        return on("isWholesaleEnabled");
    }

    /**
     * shortensTicketRetention reads a different key, so the two switches can be on together.
     */
    public static boolean limitsTicketRetention() {
        return on("limitsTicketRetention");
    }

    public static boolean needsStockFlow() {
        return on("needsStockFlow");
    }

    /**
     * Reads feature.productSnEnabled, not feature.isProductSnEnabled, the key isProductSnEnabled
     * reads; setting only one of them leaves the other false.
     */
    public static boolean productSnEnabled() {
        return on("productSnEnabled");
    }

    public static boolean shortensTicketRetention() {
        return on("shortensTicketRetention");
    }

    public static boolean shouldHideOptionalSetting() {
        return on("shouldHideOptionalSetting");
    }

    public static boolean shouldShowNoCashOption() {
        return on("shouldShowNoCashOption");
    }

    /**
     * useProductNumber and isGoodsNumberEnabled read their own keys, unrelated to this one.
     */
    public static boolean showProductNumber() {
        return on("showProductNumber");
    }

    public static boolean showsArtNo() {
        return on("showsArtNo");
    }

    /**
     * hidesProductAttributes is a separate key, so both it and this switch can be true at the same
     * time.
     */
    public static boolean showsProductAttributes() {
        return on("showsProductAttributes");
    }

    public static boolean supportsClearCart() {
        return on("supportsClearCart");
    }

    /**
     * Does not fall back to supportsClearCart: the kitchen and shop variants each need their own
     * key, even when the plain switch is on.
     */
    public static boolean supportsClearCartForKitchen() {
        return on("supportsClearCartForKitchen");
    }

    public static boolean supportsClearCartForShop() {
        return on("supportsClearCartForShop");
    }

    public static boolean supportsGetChangeByCamera() {
        return on("supportsGetChangeByCamera");
    }

    public static boolean supportsMainInterfaceStyle() {
        return on("supportsMainInterfaceStyle");
    }

    public static boolean supportsNetOrderRewarning() {
        return on("supportsNetOrderRewarning");
    }

    public static boolean supportsRefundPayment() {
        return on("supportsRefundPayment");
    }

    /**
     * isSellScopeEnabled reads a different key from this one.
     */
    public static boolean supportsSellScope() {
        return on("supportsSellScope");
    }

    public static boolean supportsShoppingCardStyle() {
        return on("supportsShoppingCardStyle");
    }

    public static boolean traceCodeEnabled() {
        return on("traceCodeEnabled");
    }

    /**
     * traceCodeEnabled does not check this switch, so it can be on while this one is off.
     */
    public static boolean traceCodeSupported() {
        return on("traceCodeSupported");
    }

    public static boolean useAlternateDisplayName() {
        return on("useAlternateDisplayName");
    }

    public static boolean useEmployeeTerm() {
        return on("useEmployeeTerm");
    }

    /**
     * useEmployeeTerm and isEmployeeMode are separate keys from this one.
     */
    public static boolean useEmployeeTitle() {
        return on("useEmployeeTitle");
    }

    public static boolean useProductNumber() {
        return on("useProductNumber");
    }

    public static boolean useScale() {
        return on("useScale");
    }

    public static boolean useSellPrice2() {
        return on("useSellPrice2");
    }

    /**
     * isWeightDisplayEnabled and isWeightSearchMode are independent keys.
     */
    public static boolean useWeightFormat() {
        return on("useWeightFormat");
    }
}
