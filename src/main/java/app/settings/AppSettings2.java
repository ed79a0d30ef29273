package app.settings;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.checkout.SellingManager;
import cn.valririo.www.mo.AreaDomainConfig;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.vo.KdsBakeResult;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.vo.stocktaking.StocktakingListColumn;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import telvarix.TelvaRixConfig;

import cn.valririo.www.app.AppConfig;

import config.CurrencyConfig;

/**
 * Static accessors over SettingStore. Flags are stored as the strings "1" and "0", and each flag
 * getter tests for "1" only, so any other stored text reads as off. The second argument to
 * getOrDefault is the value used when the key has no entry.
 */
public class AppSettings2 {
    public static final String appVersion;
    private static final String[] featureKeys = new String[]{"client_checkout", "TempDishSwitch", "OrderingPageShowPayment", "PrintPreSettlementSetting"};
    protected static final Gson gson;

    static {
        // Non-release builds report "0.00" rather than the release version string.
        appVersion = AppConfig.isReleaseVersion() ? "3.0.2" : "0.00";
        // Shared Gson from JsonUtil, used by getMainBarMenus and getSdkUser. The dispatch config
        // and pending-uid accessors build a plain Gson on both their write and read sides instead.
        gson = JsonUtil.getGson();
    }

    /**
     * A stored value that does not parse as a long yields 0, the same as an unset key.
     */
    public static long getAppointmentProduceStoreId() {
        try {
            return Long.parseLong(SettingStore.getOrDefault("appointmentProduceStoreId", "0"));
        } catch (Exception e) {
            return 0L;
        }
    }

    public static String getChinaUmsPayParams() {
        return SettingStore.getOrDefault("ChinaUmsPayParams", "upos.chinaums.com;16601;6000300000");
    }

    public static String getDeviceName() {
        return SettingStore.getOrDefault("DeviceNameValue", "");
    }

    public static boolean isForcePrintAsImage() {
        return SettingStore.getOrDefault("ForcePrintAsImage","0").equals("1");
    }

    public static boolean isShowPickTime() {
        return SettingStore.getOrDefault("IsShowPickTime", "1").equals("1");
    }

    /**
     * Integer-backed getters that call parseInt without a catch throw NumberFormatException when
     * the stored text is not a whole number.
     */
    public static final int getRoundingTypePosition() {
        return Integer.parseInt(SettingStore.getOrDefault("rounding_type_position", "0"));
    }

    public static String getPinInstructions() {
        return SettingStore.get("PinInstructions");
    }

    public static int getPrinterPageSizePosition() {
        return Integer.parseInt(SettingStore.getOrDefault("printerPageSizePosition", "0"));
    }

    public static boolean isScaleUnitExchange() {
        // On a domestic address this always returns true, and the stored "scaleUnitExchange" value
        // is ignored.
        if (isDomesticAddress()) {
            return true;
        }
        // Scale and self-service devices, and the self retail app, default to enabled
        String defaultValue = !FeatureSwitch.isScaleDevice() && !FeatureSwitch.isSelfServiceDevice()
                && !"selfRetail".equals(AppConfig.appType) ? "0" : "1";
        return "1".equals(SettingStore.getOrDefault("scaleUnitExchange", defaultValue));
    }

    public static boolean isShowAiAd() {
        boolean val = SettingStore.getOrDefault("ShowAiAd", "1").equals("1");
        // Every read also copies the flag into TelvaRixConfig.showAiAd, so that field follows the
        // setting only after this getter has run.
        TelvaRixConfig.showAiAd = val;

        return val;
    }

    public static boolean isIntegrateReceipt() {
        return SettingStore.getOrDefault("IntegrateReceipt", "1").equals("1");
    }

    public static boolean isWxTakeFoodNotice() {
        // Only business type 1 consults the stored flag. Every other business type gets false
        // whatever is stored.
        if (AppConfig.businessType == 1) {
            return SettingStore.getOrDefault("wxTakeFoodNotice", "0").equals("1");
        }
        return false;
    }

    public static void setAppointmentUploadPicture(boolean enable) {
        SettingStore.put("appointmentUploadPicture", enable ? "1" : "0");
    }

    public static void setChinaUmsPayParams(String value) {
        SettingStore.put("ChinaUmsPayParams", value);
    }

    public static void setDishRefundPrintReceipt(boolean printReceipt) {
        SettingStore.put("DishRefundPrintReceipt", printReceipt ? "1" : "0");
    }

    public static void setFreshModelKey(int freshModelKey) {
        SettingStore.put("FreshModelKey", String.valueOf(freshModelKey));
    }

    public static void setKitchenPrinterIpInfo2(String printerIpInfo2) {
        SettingStore.put("kitchen_printer_ip_info2", printerIpInfo2);
    }

    public static void setMainShowScaleModule(Boolean showModule) {
        // A null argument is written through as null rather than mapped to "0", so null stays
        // distinct from an explicit off.
        if (showModule != null) {
            SettingStore.put("mainShowScaleModule", showModule ? "1" : "0");
        } else {
            SettingStore.put("mainShowScaleModule", null);
        }
    }

    public static void setPosTerminalRequestFormat(String value) {
        SettingStore.put("PosTernimalRequestFormat", value);
    }

    public static void setReceiptWakeUpKitchenPrintItem(boolean printItem) {
        SettingStore.put("ReceiptWakeUpKitchenPrintItem", printItem ? "1" : "0");
    }

    public static void setSelfOrderAutoHangAdd(boolean enable) {
        SettingStore.put("selfOrderAutoHangAdd", enable ? "1" : "0");
    }

    public static void setSplashWebUrl(String url) {
        SettingStore.put("splashWebUrl", url);
    }

    public static final void setImmersiveMode(boolean immersiveMode) {
        SettingStore.put("immersive_mode", immersiveMode ? "1" : "0");
    }

    public static boolean isAppointmentRemarkRequire() {
        return SettingStore.getOrDefault("appointmentRemarkRequire", "0").equals("1");
    }

    public static boolean isEvvoVelCustomerOrderingSwitch() {
        return SettingStore.getOrDefault("EvvoVelCustomerOrderingSwitch", "0").equals("1");
    }

    public static int getDiscountCodePrintRateDefault() {
        try {
            return Integer.parseInt(SettingStore.getOrDefault("discount_code_print_rate_pref_default_rate", "0"));
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isFreshAutoJump() {
        return SettingStore.getOrDefault("FreshAutoJump", "1").equals("1");
    }

    public static boolean isShowWaitingNumber() {
        return SettingStore.getOrDefault("IsShowWatingNumber", "1").equals("1");
    }

    public static int getLockTimePosition() {
        return Integer.parseInt(SettingStore.getOrDefault("lockTimePosition", "0"));
    }

    public static boolean isPinPrintBarcode() {
        return SettingStore.getOrDefault("PinPrintBarcode", "0").equals("1");
    }

    public static int getPrinterSpeedPosition() {
        return Integer.parseInt(SettingStore.getOrDefault("printerSpeedPosition", "2"));
    }

    public static final boolean isScanAddProductBeepVoice() {
        return SettingStore.getOrDefault("scanAddProductBeepVoice", "0").equals("1");
    }

    public static boolean isShowAiQuickPop() {
        return SettingStore.getOrDefault("ShowAiQuickPop", "1").equals("1");
    }

    public static boolean isTyroPrintCustomerCopy() {
        return SettingStore.getOrDefault("TyroPrintCustomerCopy", "0").equals("1");
    }

    public static boolean hasSerialChargingMachinePort() {
        // Treats an unset, empty or whitespace-only port as having no port. For example, "  "
        // counts as absent.
        String value = SettingStore.getOrDefault("serial_charging_machine_port", "");
        return value != null && !TextUtils.isEmpty(value.trim());
    }

    public static void setAutoAcceptIncludeSelfDelivery(boolean enable) {
        SettingStore.put("AutoAcceptIncludeSelfDelivery", enable ? "1" : "0");
    }

    public static void setEvvoVelCustomerOrderingSwitch(boolean b) {
        SettingStore.put("EvvoVelCustomerOrderingSwitch", b ? "1" : "0");
    }

    /**
     * Uses the explicit list type and a plain Gson, matching the way getDispatchConfigs reads the
     * value back.
     */
    public static void setDispatchConfigs(List<AreaDomainConfig> configs) {
        SettingStore.put("dispatch_configs", new Gson().toJson(configs, new TypeToken<List<AreaDomainConfig>>() {}.getType()));
    }

    public static void setFreshShowCount(String freshShowCount) {
        SettingStore.put("FreshShowCount", freshShowCount);
    }

    public static void setKitchenPrinterIpInfo3(String printerIpInfo3) {
        SettingStore.put("kitchen_printer_ip_info3", printerIpInfo3);
    }

    public static final void setManualConfigStartNum(boolean manualConfigStartNum) {
        SettingStore.put("ManualConfigStartNum", manualConfigStartNum ? "1" : "0");
    }

    public static void setPoslinkConnectionAddress(String value) {
        SettingStore.put("PoslinkConnectionAddress", value);
    }

    public static void setReceiveDouyinHourOrder(boolean option) {
        SettingStore.put("receiveDouyinHourOrder", option ? "1" : "0");
    }

    public static void setSelfOrderCleanDirtyData(boolean option) {
        SettingStore.put("selfOrderCleanDirtyData", option ? "1" : "0");
    }

    public static void setStandardPrice(boolean standardPrice) {
        SettingStore.put("standardPrice", standardPrice ? "1" : "0");
    }

    public static final void setUseNetKitchenPrinter(boolean useNetKitchenPrinter) {
        SettingStore.put("useNetKitchenPrinter", useNetKitchenPrinter ? "1" : "0");
    }

    public static int getAppointmentTimeOutTime() {
        return Integer.parseInt(SettingStore.getOrDefault("AppointmentTimeOutTime", "30"));
    }

    public static int getEvvoVelPadMainMode() {
        return Integer.parseInt(SettingStore.getOrDefault("evvoVelPadMainMode", "0"));
    }

    public static String getDiscountCodeQuickRates() {
        return SettingStore.getOrDefault("discount_code_print_rate_pref_quick_rates", null);
    }

    public static String getFreshShowCount() {
        return SettingStore.getOrDefault("FreshShowCount", "5");
    }

    public static String getKPayConnectionAddress() {
        return SettingStore.getOrDefault("KPayConnectionAddress", "");
    }

    public static boolean isPinPrintCashier() {
        return SettingStore.getOrDefault("PinPrintCashier", "1").equals("1");
    }

    public static boolean isProduceEnableCashier() {
        return SettingStore.getOrDefault("ProduceEnbleCashier", "1").equals("1");
    }

    public static boolean isScanCouponOrderSelectQuantity() {
        return SettingStore.getOrDefault("ScanCouponOrderSelectQuantity", "0").equals("1");
    }

    public static boolean isShowCameraView() {
        return SettingStore.getOrDefault("ShowCameraView", "1").equals("1");
    }

    public static boolean isTyroSimulatorConfiguration() {
        return SettingStore.getOrDefault("tyroSimulatorConfiguration", "0").equals("1");
    }

    public static boolean hasRegistered() {
        return SettingStore.getOrDefault("hasRegistered", "0").equals("1");
    }

    public static final void setAutoAddProduct(boolean autoAddProduct) {
        SettingStore.put("autoAddProduct", autoAddProduct ? "1" : "0");
    }

    public static void setEvvoVelOrderLockData(String lockData) {
        SettingStore.put("EvvoVelOrderLockData", lockData);
    }

    public static void setDisplayerIpInfo(String ipInfo) {
        SettingStore.put("displayer_ip_info", ipInfo);
    }

    public static void setMatchingAlgorithm(String algorithm) {
        SettingStore.put("MatchingAlgorithm", algorithm);
    }

    public static void setPoslinkConnectionPort(String value) {
        SettingStore.put("PoslinkConnectionPort", value);
    }

    public static void setReceiveDouyinOrder(boolean option) {
        SettingStore.put("receiveDouyinOrder", option ? "1" : "0");
    }

    public static void setSelfOrderReceiveSwitch(boolean option) {
        SettingStore.put("selfOrderReceiveSwitch", option ? "1" : "0");
    }

    public static void setStartOnBooted(boolean startOnBooted) {
        SettingStore.put("startOnBooted", startOnBooted ? "1" : "0");
    }

    public static void setUseNum(boolean useNum) {
        SettingStore.put("use_num", useNum ? "1" : "0");
    }

    public static boolean isAppointmentUploadPicture() {
        return SettingStore.getOrDefault("appointmentUploadPicture", "1").equals("1");
    }

    public static boolean isEvvoVelTableBookerRequired() {
        return SettingStore.getOrDefault("EvvoVelTableBookerRequired", "0").equals("1");
    }

    public static List<String> getDishModifyPendingOrderUids() {
        // Never returns null. Gson gives null for the empty-string default, and that becomes a new
        // empty list.
        Gson localGson = new Gson();
        Type type = new TypeToken<List<String>>() {}.getType();
        List<String> uids = localGson.fromJson(SettingStore.getOrDefault("DishModifyPendingOrderUid", ""), type);
        return uids == null ? new ArrayList<>() : uids;
    }

    public static float getFreshThresholdValue() {
        return Float.parseFloat(SettingStore.getOrDefault("FreshThresholdValue", "0.7"));
    }

    public static KdsBakeResult getKdsBakeResult() {
        // Returns null when the key is unset or empty. Otherwise the stored JSON is parsed with
        // the shared JsonUtil Gson.
        String json = SettingStore.get("kdsBake");
        if (!TextUtils.isEmpty(json)) {
            return JsonUtil.getGson().fromJson(json, KdsBakeResult.class);
        }
        return null;
    }

    public static int getMainBarMenuStyle() {
        // The default depends on the current mode: "9" in pad mode, otherwise "0" with the classic
        // menu bar and "4" without it. It is computed on each call, so it follows the mode until a
        // value is stored.
        return Integer.parseInt(SettingStore.getOrDefault("mainBarMenuStyle",
                AppConfig.isPadMode() ? "9" : SellingManager.useClassicMenuBar() ? "0" : "4"));
    }

    public static boolean isPinPrintCustomerAddress() {
        return SettingStore.getOrDefault("PinPrintCustomerAddress", "1").equals("1");
    }

    public static int getProduceOrderByMode() {
        // An empty stored string is treated like an unset key and gives mode 1.
        String value = SettingStore.getOrDefault("ProduceOrderByMode", "1");
        return TextUtils.isEmpty(value) ? 1 : Integer.parseInt(value);
    }

    public static final int getScanNoProductHandleType() {
        int defaultType;
        // The default is 3 for business type 0 and 1 for every other business type.
        if (AppConfig.businessType == 0) {
            defaultType = 3;
        } else {
            defaultType = 1;
        }
        String value = SettingStore.get("scanNoProductHandleType");
        // An unset or empty value returns the default without parsing.
        if (TextUtils.isEmpty(value)) {
            return defaultType;
        }
        int type;
        try {
            type = Integer.parseInt(value);
        } catch (Exception e) {
            // Non-numeric text falls back to the default here, and the range check below then
            // accepts it.
            type = defaultType;
        }
        // Only handle types 1 to 3 are valid
        if (type >= 1 && type <= 3) {
            return type;
        }
        return defaultType;
    }

    public static boolean isShowCustomerSet() {
        return SettingStore.getOrDefault("showCustomerSet", "1").equals("1");
    }

    public static boolean isTyroSurchargeAmountEnable() {
        return SettingStore.getOrDefault("tyroSurchargeAmountEnable", "1").equals("1");
    }

    public static boolean isAllowSwitchWholeSaleMode() {
        return SettingStore.getOrDefault("allowSwitchWholeSaleMode", "0").equals("1");
    }

    public static final void setAutoAddTuangou(boolean autoAddTuangou) {
        SettingStore.put("autoAddTuangou", autoAddTuangou ? "1" : "0");
    }

    public static void setEvvoVelOrderWaitCallSetting(boolean waitCall) {
        SettingStore.put("EvvoVelOrderWaitCallSetting", waitCall ? "1" : "0");
    }

    public static void setDisplayerPortInfo(String portInfo) {
        SettingStore.put("displayer_port_info", portInfo);
    }

    public static final void setKoubeHexiaoSetting(boolean enable) {
        SettingStore.put("koubeHexiaoSetting", enable ? "1" : "0");
    }

    public static void setMaxAmountError(BigDecimal maxAmountError) {
        SettingStore.put("MaxAmountError", NumberUtil2.formatDecimal(maxAmountError));
    }

    public static void setValririoFaceUseGpu(boolean useGpu) {
        SettingStore.put("ValririoFaceUseGpu", useGpu ? "1" : "0");
    }

    public static void setReceiveEleBeOrder(boolean option) {
        SettingStore.put("receiveEleBeOrder", option ? "1" : "0");
    }

    public static void setSelfRetailIdentificationBoxPort(String value) {
        SettingStore.put("SelfRetailIdentificationBoxPort", value);
    }

    public static void setStockFlowH5Enabled(boolean enabled) {
        SettingStore.put("stock_flow_h5_enabled", enabled ? "1" : "0");
    }

    public static void setUsePicture(boolean usePicture) {
        SettingStore.put("use_picture", usePicture ? "1" : "0");
    }

    public static boolean isAutoAcceptIncludeSelfDelivery() {
        return SettingStore.getOrDefault("AutoAcceptIncludeSelfDelivery", "1").equals("1");
    }

    public static int getEvvoVelTableSpanCount() {
        return Integer.parseInt(SettingStore.getOrDefault("evvoVelTableSpanCount", "5"));
    }

    public static boolean isDishRefundPrintReceipt() {
        return SettingStore.getOrDefault("DishRefundPrintReceipt", "1").equals("1");
    }

    public static int getFrushTime() {
        return Integer.parseInt(SettingStore.getOrDefault("frush_time", "0"));
    }

    public static boolean isKitchenBeep() {
        return SettingStore.getOrDefault("kitchen_beep", "1").equals("1");
    }

    /**
     * The type argument is used only when nothing usable is stored. The key includes a suffix from
     * getMainBarMenusKeySuffix, so each suffix keeps its own menu list.
     */
    public static ArrayList<Integer> getMainBarMenus(int type) {
        String key = "mainBarMenus" + getMainBarMenusKeySuffix();
        String json = SettingStore.getOrDefault(key, null);
        // A stored "[]" is treated the same as an unset key, so an empty menu list is replaced by
        // the defaults.
        if (json != null && !json.equals("[]")) {
            ArrayList<Integer> menus = normalizeEnterKeys(gson.fromJson(json, new TypeToken<ArrayList<Integer>>() {}.getType()));
            // The normalized list is written back, so the stored JSON always holds the
            // normalizeEnterKeys result after a read.
            SettingStore.put(key, gson.toJson(menus));
            return menus;
        }
        // Pad mode takes the pad menus and ignores type. The defaults are persisted, so later
        // reads use the stored list even if the defaults change.
        ArrayList<Integer> menus = normalizeEnterKeys(AppConfig.isPadMode() ? AppConfig.getPadMainBarMenus() : AppConfig.getDefaultMainBarMenus(type));
        SettingStore.put(key, gson.toJson(menus));
        return menus;
    }

    public static boolean isPinPrintCustomerArrearage() {
        return SettingStore.getOrDefault("PinPrintCustomerArrearage", "1").equals("1");
    }

    public static int getProductCameraDataFlipType() {
        // Defaults to flip type 1 for the two listed device brands and 0 for everything else,
        // including a null brand. A stored value overrides this.
        String brand = Build.BRAND;
        return Integer.parseInt(SettingStore.getOrDefault("ProductCameraDataFlipType",
                brand != null && (brand.equals("SUNMI") || brand.equals("iMin")) ? "1" : "0"));
    }

    public static int getScanType() {
        return Integer.parseInt(SettingStore.getOrDefault("scan_type", "0"));
    }

    public static boolean isShowGetHangByCamera() {
        return SettingStore.getOrDefault("showGetHangeByCamara", "0").equals("1");
    }

    public static int getUnPayChannelPayMethodCode() {
        // When the key is unset this returns -1.
        return Integer.parseInt(SettingStore.getOrDefault("unPayChannelPayMethodCode", "-1"));
    }

    public static void setAutoDetect(boolean autoDetect) {
        SettingStore.put("AutoDetect", autoDetect ? "1" : "0");
    }

    public static void setDomain(String domain) {
        SettingStore.put("domain", domain);
    }

    public static void setLabelBline(boolean labelBline) {
        SettingStore.put("LabelBline", labelBline ? "1" : "0");
    }

    public static void setPostBackKey(String postBackKey) {
        SettingStore.put("PostBackKey", postBackKey);
    }

    public static void setReceiveEleOrder(boolean option) {
        SettingStore.put("receiveEleOrder", option ? "1" : "0");
    }

    public static void setStocktakingListColumns(@Nullable List<StocktakingListColumn> columns) {
        // A null or empty list is stored as "" rather than "[]".
        if (CollectionUtil.hasItems(columns)) {
            SettingStore.put("StocktakingListColumn",
                    JsonUtil.getGson().toJson(columns, new TypeToken<List<StocktakingListColumn>>() {}.getType()));
        } else {
            SettingStore.put("StocktakingListColumn", "");
        }
    }

    public static void setUseReceiptRemarks(boolean useReceiptRemarks) {
        SettingStore.put("useReceiptRemarks", useReceiptRemarks ? "1" : "0");
    }

    public static final boolean isAutoAddProduct() {
        return SettingStore.getOrDefault("autoAddProduct", "1").equals("1");
    }

    public static boolean isChineseStyleBaking() {
        return SettingStore.getOrDefault("ChineseStyleBaking", "0").equals("1");
    }

    public static List<AreaDomainConfig> getDispatchConfigs() {
        Gson localGson = new Gson();
        Type type = new TypeToken<List<AreaDomainConfig>>() {}.getType();
        // Returns null when nothing has been stored, because Gson parses the empty-string default
        // as null. Callers must check for null before iterating.
        return localGson.fromJson(SettingStore.getOrDefault("dispatch_configs", ""), type);
    }

    public static int getFunInfo() {
        return Integer.parseInt(SettingStore.getOrDefault("fun_info", "0"));
    }

    public static boolean isKitchenPrintAgain() {
        // When "kitchenPrintAgain" is unset, the value of "reverse_kitchen_print" is used instead,
        // with "0" as the default if that is also unset.
        return SettingStore.getOrDefault("kitchenPrintAgain", SettingStore.getOrDefault("reverse_kitchen_print", "0")).equals("1");
    }

    public static int getMainInterfaceStyle() {
        return Integer.parseInt(SettingStore.getOrDefault("mainInterfaceStyle", "0"));
    }

    public static boolean isPinPrintCustomerName() {
        return SettingStore.getOrDefault("PinPrintCustomerName", "1").equals("1");
    }

    public static String getProductCameraDevice() {
        return SettingStore.getOrDefault("ProductCameraDevice", "");
    }

    public static String getScannerInputDeviceAutoLearnBlocked() {
        // The default is the JSON empty array text, so callers can parse the result without a null
        // check.
        return SettingStore.getOrDefault("scannerInputDeviceAutoLearnBlocked", "[]");
    }

    public static boolean isShowLastTicketInfo() {
        // The default comes from AppConfig on every call and applies only while the key is unset.
        return SettingStore.getOrDefault("show_last_ticket_info", AppConfig.isShowLastTicketInfoDefault() ? "1" : "0").equals("1");
    }

    public static String getUniqueBarcode() {
        return SettingStore.getOrDefault("uniqueBarcode", "");
    }

    public static boolean isFlowAccurateCheck() {
        return SettingStore.getOrDefault("isFlowAccurateCheck", "0").equals("1");
    }

    public static void setAutoFinishHangMarkNumDialog(boolean autoFinishHangMarkNumDialog) {
        SettingStore.put("autoFinishHangMarkNumDialog", autoFinishHangMarkNumDialog ? "1" : "0");
    }

    public static void setGoodsQueryMode(boolean goodsQueryMode) {
        SettingStore.put("GoodsQueryMode", goodsQueryMode ? "1" : "0");
    }

    public static void setMaxMarkNo(String maxMarkNo) {
        SettingStore.put("maxMarkNo", maxMarkNo);
    }

    public static void setPrepayTotalAmount(boolean b) {
        SettingStore.put("prepayTotalAmount", b ? "1" : "0");
    }

    public static void setReceiveFoodPandaOrder(boolean hasFoodPanda) {
        SettingStore.put("receiveFoodPandaOrder", hasFoodPanda ? "1" : "0");
    }

    public static void setSelfSaleIdentificationBoxIp(String value) {
        SettingStore.put("SelfSaleIdentificationBoxIp", value);
    }

    public static void setStoreWebSizeFullDomain(String fullDomain) {
        SettingStore.put("storeWebSizeFullDomain", fullDomain);
    }

    public static void setRevolving(boolean revolving) {
        // Off is written as an empty string, not "0". This reads the same as off only to a getter
        // that tests for "1".
        SettingStore.put("revolving", revolving ? "1" : "");
    }

    public static final boolean isAutoAddTuangou() {
        return SettingStore.getOrDefault("autoAddTuangou", "0").equals("1");
    }

    public static int getClearShoppingCarCurTimes() {
        return Integer.parseInt(SettingStore.getOrDefault("ClearShoppingCarCurTimes", "0"));
    }

    public static String getDisplayerIpInfo() {
        return SettingStore.getOrDefault("displayer_ip_info", "");
    }

    public static boolean isGoodsQueryMode() {
        return SettingStore.getOrDefault("GoodsQueryMode", "0").equals("1");
    }

    public static boolean isKitchenPrintDelayProduction() {
        return SettingStore.getOrDefault("KitchenPrintDelayProduction", "1").equals("1");
    }

    public static boolean isMaternalSupplyMenuMode() {
        // The default is computed by getMaternalSupplyMenuModeDefault on each call and applies
        // only while the key is unset.
        return SettingStore.getOrDefault("isMaternalSupplyMenuMode", getMaternalSupplyMenuModeDefault()).equals("1");
    }

    public static boolean isPinPrintCustomerPhone() {
        return SettingStore.getOrDefault("PinPrintCustomerPhone", "1").equals("1");
    }

    public static int getProductCameraRotation() {
        return Integer.parseInt(SettingStore.getOrDefault("ProductCameraRotation", "0"));
    }

    public static String getScannerInputDevices() {
        return SettingStore.getOrDefault("scannerInputDevices", "[]");
    }

    public static boolean isShowReturnVisit() {
        return SettingStore.getOrDefault("showReturnVisit", "0").equals("1");
    }

    public static int getUniqueBarcodeRuleMode() {
        // A stored value that does not parse yields mode 0, the same as an unset key.
        String uniqueBarcodeRuleModeStr = SettingStore.getOrDefault("uniqueBarcodeRuleMode", String.valueOf(0));

        try {
            return Integer.parseInt(uniqueBarcodeRuleModeStr);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isFlowRfidCheck() {
        return SettingStore.getOrDefault("isFlowRfidCheck", "0").equals("1");
    }

    public static void setAutoGetOnlyHangReceipt(boolean autoGetOnlyHangReceipt) {
        SettingStore.put("autoGetOnlyHangReceipt", autoGetOnlyHangReceipt ? "1" : "0");
    }

    public static void setChineseStyleBaking(boolean chineseStyleBaking) {
        SettingStore.put("ChineseStyleBaking", chineseStyleBaking ? "1" : "0");
    }

    public static void setEatInPrintLabel(boolean checked) {
        SettingStore.put("eatInPrintLabel", checked ? "1" : "0");
    }

    public static void setGuiderNotice(boolean open) {
        SettingStore.put("guider_notice", open ? "1" : "0");
    }

    public static void setMaxSizeOfQuerySyncByEntityKeys(int size) {
        SettingStore.put("MaxSizeOfQuerySyncByEntityKeys", Integer.toString(size));
    }

    public static void setPriceLabelBline(boolean priceLabelBline) {
        SettingStore.put("PriceLabelBline", priceLabelBline ? "1" : "0");
    }

    public static void setReceiveGrabFoodOrder(boolean option) {
        SettingStore.put("receiveGrabFoodOrder", option ? "1" : "0");
    }

    public static void setSelfSaleIdentificationBoxPort(String value) {
        SettingStore.put("SelfSaleIdentificationBoxPort", value);
    }

    public static void setSuffixBarcodeSearchPriority(boolean priority) {
        SettingStore.put("suffix_barcode_search_priority", priority ? "1" : "0");
    }

    public static void setUseVideo(boolean useVideo) {
        SettingStore.put("use_video", useVideo ? "1" : "0");
    }

    public static boolean isAutoDetect() {
        return SettingStore.getOrDefault("AutoDetect", "1").equals("1");
    }

    public static String getClearShoppingCarLockScreenPwd() {
        return SettingStore.getOrDefault("ClearShoppingCarLockScreenPwd", "382460");
    }

    public static String getDisplayerPortInfo() {
        return SettingStore.getOrDefault("displayer_port_info", "9602");
    }

    public static boolean isGuiderNotice() {
        return SettingStore.getOrDefault("guider_notice", "0").equals("1");
    }

    public static int getMainProductSelectType() {
        return Integer.parseInt(SettingStore.getOrDefault("mainProductSelectType", "0"));
    }

    public static boolean isPinPrintRemain() {
        return SettingStore.getOrDefault("PinPrintRemain", "1").equals("1");
    }

    public static boolean isProductDetailZoomIn() {
        return SettingStore.getOrDefault("productDetailZoomIn", "0").equals("1");
    }

    public static int getScannerType() {
        return Integer.parseInt(SettingStore.getOrDefault("ScannerType", "0"));
    }

    public static int getShowScaleUnit() {
        return Integer.parseInt(SettingStore.getOrDefault("showScaleUnit", "0"));
    }

    public static boolean isUpdateStorePassword() {
        return SettingStore.getOrDefault("updateStorePassword", "0").equals("1");
    }

    public static boolean isFlowScanCheck() {
        return SettingStore.getOrDefault("isFlowScanCheck", "0").equals("1");
    }

    public static void setAutoLoginJobNumber(String jobNumber) {
        SettingStore.put("autoLoginJobNumber", jobNumber);
    }

    public static void setEnableFlowInGift(boolean enableFlowInGift) {
        SettingStore.put("enableFlowInGift", enableFlowInGift ? "1" : "0");
    }

    public static void setHandoverPrintTicket(boolean handoverPrintTicket) {
        SettingStore.put("HandoverPrintTicket", handoverPrintTicket ? "1" : "0");
    }

    public static void setLabelBtAddr(String btName) {
        SettingStore.put("label_bt_addr", btName);
    }

    public static void setMinDiscount(BigDecimal min) {
        SettingStore.put("MinDiscount", NumberUtil2.formatDecimal(min));
    }

    public static void setReceiveJingdongOrder(boolean receiveJingdongOrder) {
        SettingStore.put("receiveJingdongOrder", receiveJingdongOrder ? "1" : "0");
    }

    public static final void setHysSupportCustomerPay(boolean hysSupportCustomerPay) {
        SettingStore.put("hysSupportCustomerPay", hysSupportCustomerPay ? "1" : "0");
    }

    public static void setUseVoice(boolean useVoice) {
        SettingStore.put("use_voice", useVoice ? "1" : "0");
    }

    public static boolean isAutoFinishHangMarkNumDialog() {
        return SettingStore.getOrDefault("autoFinishHangMarkNumDialog", "0").equals("1");
    }

    public static int getClearShoppingCarMaxTimes() {
        return Integer.parseInt(SettingStore.getOrDefault("ClearShoppingCarMaxTimes", "0"));
    }

    public static String getDomain() {
        return SettingStore.getOrDefault("domain", null);
    }

    public static boolean isHandoverPrintTicket() {
        return SettingStore.getOrDefault("HandoverPrintTicket", "1").equals("1");
    }

    public static String getKitchenPrinterIpInfo() {
        return SettingStore.getOrDefault("kitchen_printer_ip_info", "");
    }

    public static int getMainProductShowType() {
        return Integer.parseInt(SettingStore.getOrDefault("mainProductShowType", "1"));
    }

    public static boolean isPinPrintStoreAddress() {
        return SettingStore.getOrDefault("PinPrintStoreAddress", "1").equals("1");
    }

    public static Integer getProductSellScopeType() {
        // Returns null when unset or empty, so the caller can tell "not configured" apart from any
        // number. Non-numeric text throws NumberFormatException.
        String value = SettingStore.get("ProductSellScopeType");
        if (!TextUtils.isEmpty(value)) {
            return Integer.parseInt(value);
        }
        return null;
    }

    public static SdkUser getSdkUser() {
        // Returns null when no user has been stored.
        String json = SettingStore.getOrDefault("sdkUser", null);

        return json != null ? gson.fromJson(json, SdkUser.class) : null;
    }

    public static boolean isShowSideCustomerConf() {
        // The default is "0" when CurrencyConfig hides the side customer panel by default, and "1"
        // otherwise. It is evaluated on each call.
        return SettingStore.getOrDefault("showSideCustomerConf", CurrencyConfig.hideSideCustomerByDefault() ? "0" : "1").equals("1");
    }

    public static boolean isUploadMiRleInvoice() {
        return SettingStore.getOrDefault("uploadMiRleInvoice", "0").equals("1");
    }

    public static boolean isJobNumberAutoLogin() {
        // Auto login defaults to on for self-service devices and for app types CurrencyConfig
        // lists as auto-login. A stored value takes precedence.
        return SettingStore.getOrDefault("JobNumberAutoLogin", FeatureSwitch.isSelfServiceDevice() || CurrencyConfig.isAutoLoginAppType(AppConfig.appType) ? "1" : "0").equals("1");
    }

    public static void setAutoLoginName(String autoLoginName) {
        SettingStore.put("autoLoginName", autoLoginName);
    }
}
