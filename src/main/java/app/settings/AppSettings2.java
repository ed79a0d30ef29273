/*
 * Persists app settings in SettingStore as strings, one key per setting, through static getter and
 * setter pairs: flags as "1"/"0", numbers as decimal text, and lists or objects as JSON through
 * Gson. Many getters pass SettingStore.get a default that is worked out at call time from
 * AppConfig, FeatureSwitch, CurrencyConfig, Build data or app resources, and many numeric getters
 * parse the stored text without catching errors. A few methods do more than a single read or
 * write. The sync account and token methods run the password through CryptoUtil, and the
 * mark-number getters fall back to brand-number rules from UserBrandNoRuleTable. The list getters
 * merge saved columns with default columns, and two synchronized counters hand out increasing
 * order numbers. Some calls also write shared state outside the store, such as
 * TelvaRixConfig.showAiAd, AppConfig.useGuider and AppConfig.defaultBoxPort.
 */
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
import cn.leapad.valririo.sync.entity.SyncUserBrandNoRule;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.appointment.BakeAppointmentListColumn;
import crypto.CryptoUtil;
import cn.valririo.www.app.AppState;
import data.SdkUserTable;
import app.db.UserBrandNoRuleTable;
import logging.AppLog;
import res.BoolRes;
import cn.valririo.www.mo.BelongerResponseModel;
import cn.valririo.www.mo.SalesModelHeader;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkConfiguration;
import cn.valririo.www.vo.coupon.CouponTabKt;
import face.FaceHelper;
import facev4.V4FaceHelper;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.ClientSystemSettingOptionValueJson;
import cn.valririo.www.mo.flow.FlowInModelHeader;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.vo.SdkCashier;
import java.text.SimpleDateFormat;
import java.util.Date;
import res.StringRes;
import app.db.DatabaseHelper;
import data.FlowInTable;
import data.SaleProductHistoryTable;
import data.SyncManager;
import data.SyncTaskTable;
import app.db.TakeoutOrderDao;
import app.db.TicketDao;
import app.db.CashIncomeExpenseRecordTable;
import logger.AppLogger;
import android.hardware.Camera;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProductTagGroup;
import resources.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.otto.WebOrderEvent;
import app.belrero.VipServiceHelper;
import android.os.LocaleList;
import cn.valririo.www.mo.appointment.SaveAppointmentNoData;
import java.util.Locale;

/**
 * Has no instance members and keeps no cache of its own: each call reads or writes SettingStore
 * when it runs, so a value set by one caller is seen by the next read anywhere in the process.
 */
public class AppSettings2 {

    /**
     * Set once in the static block, to the release version text on a release build and "0.00" on
     * any other build. getOldVersion uses it as its default, and setOldVersion stores it on
     * self-service builds when AppState.versionName is null.
     */
    public static final String appVersion;

    /**
     * The keys that clearFeatureSettings removes. Each belongs to a getter whose default depends
     * on the build (isClientCheckout, isTempDishSwitch, isOrderingPageShowPayment,
     * getPrintPreSettlementSetting), so after removal those getters are left with their
     * build-dependent defaults.
     */
    private static final String[] featureKeys = new String[]{
            "client_checkout",
            "TempDishSwitch",
            "OrderingPageShowPayment",
            "PrintPreSettlementSetting"
    };

    /**
     * The Gson from JsonUtil.getGson(), shared by many JSON getters and setters below; some
     * methods call JsonUtil.getGson() again or build a plain new Gson() instead, and each reads a
     * key with the same kind of instance that wrote it.
     */
    protected static final Gson gson;

    static {
        // Runs when the class is first loaded, so AppConfig.isReleaseVersion() and JsonUtil must
        // already work at that point; both fields are final and keep these values for the life of
        // the process.
        appVersion = AppConfig.isReleaseVersion() ? "3.0.2" : "0.00";
        gson = JsonUtil.getGson();
    }

    /**
     * The default "0" parses to 0, and the catch turns any stored text that Long.parseLong rejects
     * into 0 as well, so this getter never throws on bad data; a result of 0 therefore means
     * either unset or unreadable.
     */
    public static long getAppointmentProduceStoreId() {
        try {
            return Long.parseLong(SettingStore.get("appointmentProduceStoreId", "0"));
        } catch (Exception e) {
            return 0L;
        }
    }

    public static String getChinaUmsPayParams() {
        return SettingStore.get("ChinaUmsPayParams", "upos.chinaums.com;16601;6000300000");
    }

    public static String getDeviceName() {
        return SettingStore.get("DeviceNameValue", "");
    }

    /**
     * As in the other flag getters that compare with "1", only that exact text reads as true; "0",
     * "", "true", " 1" or any other stored text reads as false.
     */
    public static boolean isForcePrintAsImage() {
        return SettingStore.get("ForcePrintAsImage","0").equals("1");
    }

    public static boolean isShowPickTime() {
        return SettingStore.get("IsShowPickTime", "1").equals("1");
    }

    /**
     * The number is a position index, written as int text by setRoundType. Integer.parseInt throws
     * NumberFormatException for text that is not a whole number, and nothing here catches it.
     */
    public static final int getRoundType() {
        return Integer.parseInt(SettingStore.get("rounding_type_position", "0"));
    }

    /**
     * Unlike most getters, no default is passed, so a missing key gives whatever the one-argument
     * SettingStore.get returns.
     */
    public static String getPinPrintReturnInstructions() {
        return SettingStore.get("PinInstructions");
    }

    public static int getPrinterPageSizePosition() {
        return Integer.parseInt(SettingStore.get("printerPageSizePosition", "0"));
    }

    /**
     * A domestic store gets true whatever is stored. Otherwise the stored flag wins, and the
     * default applies only when it is absent: "0" for an ordinary device and app type, "1" for a
     * scale or self-service device or the selfRetail app type. Example: a non-domestic
     * self-service till with nothing stored gives true, and after setScaleUnitExchange(false) it
     * gives false.
     */
    public static boolean isScaleUnitExchange() {
        if (isDomesticAddress()) {
            return true;
        }
        // Scale and self-service devices, and the self retail app, default to enabled
        String defaultValue = !FeatureSwitch.isScaleDevice() && !FeatureSwitch.isSelfServiceDevice()
                && !"selfRetail".equals(AppConfig.appType) ? "0" : "1";
        return "1".equals(SettingStore.get("scaleUnitExchange", defaultValue));
    }

    /**
     * Defaults to "1", so the ad shows until setShowAiAd(false) stores "0". setShowAiAd writes the
     * same static field, so TelvaRixConfig.showAiAd always holds the last value read or written
     * through either method.
     */
    public static boolean isShowAiAd() {
        boolean val = SettingStore.get("ShowAiAd", "1").equals("1");
        // Every read also copies the flag into TelvaRixConfig.showAiAd, so that field follows the
        // setting only after this getter has run.
        TelvaRixConfig.showAiAd = val;

        return val;
    }

    public static boolean isIntegrateReceipt() {
        return SettingStore.get("IntegrateReceipt", "1").equals("1");
    }

    /**
     * Only AppConfig.businessType 1 consults the stored flag; every other business type gets
     * false, even after setWxTakeFoodNotice(true), which writes the key whatever the type.
     */
    public static boolean isWxTakeFoodNotice() {
        if (AppConfig.businessType == 1) {
            return SettingStore.get("wxTakeFoodNotice", "0").equals("1");
        }
        return false;
    }

    /**
     * Like the other flag setters, this writes "1" or "0" so that the matching getter's
     * equals("1") or Integer.parseInt(...) == 1 check reads it back. Each call overwrites the key
     * without looking at the previous value.
     */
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

    /**
     * Takes a Boolean object rather than a primitive. A null argument is passed to
     * SettingStore.put as the value instead of being turned into "0", and isMainShowScaleModule
     * then meets whatever SettingStore.get does with that entry. Its default is "1" only when
     * AppConfig.deviceType is "7".
     */
    public static void setMainShowScaleModule(Boolean showModule) {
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
        return SettingStore.get("appointmentRemarkRequire", "0").equals("1");
    }

    public static boolean isEvvoVelCustomerOrderingSwitch() {
        return SettingStore.get("EvvoVelCustomerOrderingSwitch", "0").equals("1");
    }

    /**
     * Every parse failure, whether stored text such as "10%" or an empty string, is caught and
     * reported as 0. setDiscountCodePrintRateDefaultRate writes int text, so a value it wrote
     * always parses.
     */
    public static int getDiscountCodePrintRateDefault() {
        try {
            return Integer.parseInt(SettingStore.get("discount_code_print_rate_pref_default_rate", "0"));
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isFreshAutoJump() {
        return SettingStore.get("FreshAutoJump", "1").equals("1");
    }

    public static boolean isShowWaitingNumber() {
        return SettingStore.get("IsShowWatingNumber", "1").equals("1");
    }

    /**
     * Returns a position index written by setAutoLockScreen, not a time span. A stored value that
     * is not a whole number makes Integer.parseInt throw uncaught.
     */
    public static int getAutoLockScreen() {
        return Integer.parseInt(SettingStore.get("lockTimePosition", "0"));
    }

    public static boolean isPinPrintBarcode() {
        return SettingStore.get("PinPrintBarcode", "0").equals("1");
    }

    /**
     * Returns an index, default 2, that setPrinterSpeedPosition writes as int text; non-numeric
     * text throws NumberFormatException.
     */
    public static int getPrinterSpeedIndex() {
        return Integer.parseInt(SettingStore.get("printerSpeedPosition", "2"));
    }

    public static final boolean isScanAddProductBeepVoice() {
        return SettingStore.get("scanAddProductBeepVoice", "0").equals("1");
    }

    public static boolean isShowAiQuickPop() {
        return SettingStore.get("ShowAiQuickPop", "1").equals("1");
    }

    public static boolean isTyroPrintCustomerCopy() {
        return SettingStore.get("TyroPrintCustomerCopy", "0").equals("1");
    }

    /**
     * True only for port text with at least one non-space character: null, "" and "   " all give
     * false. getSerialChargingMachinePort reads the same key with a fixed device path as its
     * default, so with nothing stored this check says false while that getter still returns a
     * path.
     */
    public static boolean hasSerialChargingMachinePort() {
        String value = SettingStore.get("serial_charging_machine_port", "");
        return value != null && !TextUtils.isEmpty(value.trim());
    }

    public static void setAutoAcceptIncludeSelfDelivery(boolean enable) {
        SettingStore.put("AutoAcceptIncludeSelfDelivery", enable ? "1" : "0");
    }

    public static void setEvvoVelCustomerOrderingSwitch(boolean b) {
        SettingStore.put("EvvoVelCustomerOrderingSwitch", b ? "1" : "0");
    }

    /**
     * Serializes with a plain new Gson() and an explicit List<AreaDomainConfig> type token, the
     * same pairing getDispatchConfigs reads with. A null list becomes the text "null", which reads
     * back as null.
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
        return Integer.parseInt(SettingStore.get("AppointmentTimeOutTime", "30"));
    }

    public static int getEvvoVelPadMainMode() {
        return Integer.parseInt(SettingStore.get("evvoVelPadMainMode", "0"));
    }

    /**
     * The default passed is null, so an unset value comes back as null, not as an empty string;
     * callers must allow for that.
     */
    public static String getDiscountCodeQuickRates() {
        return SettingStore.get("discount_code_print_rate_pref_quick_rates", null);
    }

    /**
     * Kept as text in both directions: setFreshShowCount takes a String, and neither this getter
     * nor the setter parses or checks the number.
     */
    public static String getFreshShowCount() {
        return SettingStore.get("FreshShowCount", "5");
    }

    public static String getKPayConnectionAddress() {
        return SettingStore.get("KPayConnectionAddress", "");
    }

    public static boolean isPinPrintCashier() {
        return SettingStore.get("PinPrintCashier", "1").equals("1");
    }

    public static boolean isProduceEnableCashier() {
        return SettingStore.get("ProduceEnbleCashier", "1").equals("1");
    }

    public static boolean isScanCouponOrderSelectQuantity() {
        return SettingStore.get("ScanCouponOrderSelectQuantity", "0").equals("1");
    }

    public static boolean isShowCameraView() {
        return SettingStore.get("ShowCameraView", "1").equals("1");
    }

    public static boolean isTyroSimulatorConfiguration() {
        return SettingStore.get("tyroSimulatorConfiguration", "0").equals("1");
    }

    public static boolean hasRegistered() {
        return SettingStore.get("hasRegistered", "0").equals("1");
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

    public static void setOpenNumber(boolean useNum) {
        SettingStore.put("use_num", useNum ? "1" : "0");
    }

    public static boolean isAppointmentUploadPicture() {
        return SettingStore.get("appointmentUploadPicture", "1").equals("1");
    }

    public static boolean isEvvoVelTableBookerRequired() {
        return SettingStore.get("EvvoVelTableBookerRequired", "0").equals("1");
    }

    /**
     * The default "" reaches Gson.fromJson, which returns null for empty input, and that null is
     * replaced by a new empty ArrayList. The list returned is mutable either way, which
     * updateDishModifyPendingOrderUid relies on when it adds or removes a uid.
     */
    public static List<String> getDishModifyPendingOrderUids() {
        Gson localGson = new Gson();
        Type type = new TypeToken<List<String>>() {}.getType();
        List<String> uids = localGson.fromJson(SettingStore.get("DishModifyPendingOrderUid", ""), type);
        return uids == null ? new ArrayList<>() : uids;
    }

    /**
     * Float.parseFloat also accepts forms such as "7e-1" and ignores surrounding spaces.
     * setFreshThresholdValue writes float + "", so 0.7f is stored as "0.7" and parses back to the
     * same float. Other text throws NumberFormatException.
     */
    public static float getFreshThresholdValue() {
        return Float.parseFloat(SettingStore.get("FreshThresholdValue", "0.7"));
    }

    /**
     * Returns null for a missing or empty value. The literal text "null", which setKdsBake stores
     * for a null argument, also parses to null through Gson.
     */
    public static KdsBakeResult getKdsBakeResult() {
        String json = SettingStore.get("kdsBake");
        if (!TextUtils.isEmpty(json)) {
            return JsonUtil.getGson().fromJson(json, KdsBakeResult.class);
        }
        return null;
    }

    /**
     * The default is picked on each call: "9" in pad mode, else "0" when
     * SellingManager.useClassicMenuBar() is true, else "4". A phone build with the classic bar off
     * and nothing stored gives 4; a stored value wins over all three.
     */
    public static int getMainBarMenuStyle() {
        return Integer.parseInt(SettingStore.get("mainBarMenuStyle",
                AppConfig.isPadMode() ? "9" : SellingManager.useClassicMenuBar() ? "0" : "4"));
    }

    public static boolean isPinPrintCustomerAddress() {
        return SettingStore.get("PinPrintCustomerAddress", "1").equals("1");
    }

    /**
     * An empty stored string gives 1, the same as the default, but any other non-number still
     * throws from Integer.parseInt. setProduceOrderByMode writes only int text.
     */
    public static int getProduceOrderByMode() {
        String value = SettingStore.get("ProduceOrderByMode", "1");
        return TextUtils.isEmpty(value) ? 1 : Integer.parseInt(value);
    }

    /**
     * The fallback type depends on AppConfig.businessType: 3 for type 0 and 1 for every other
     * type. A missing or empty value, unparsable text and a number outside 1..3 all end in that
     * fallback. Example: businessType 0 with "5" stored gives 3; businessType 2 with "abc" stored
     * gives 1; "2" stored gives 2 for either. setScanNoProductHandleType stores any int unchecked,
     * so the range is enforced only here.
     */
    public static final int getScanNoProductHandleType() {
        int defaultType;
        if (AppConfig.businessType == 0) {
            defaultType = 3;
        } else {
            defaultType = 1;
        }
        String value = SettingStore.get("scanNoProductHandleType");
        if (TextUtils.isEmpty(value)) {
            return defaultType;
        }
        int type;
        try {
            type = Integer.parseInt(value);
        } catch (Exception e) {
            type = defaultType;
        }
        // Only handle types 1 to 3 are valid
        if (type >= 1 && type <= 3) {
            return type;
        }
        return defaultType;
    }

    public static boolean isShowCustomerSet() {
        return SettingStore.get("showCustomerSet", "1").equals("1");
    }

    public static boolean isTyroSurcharge() {
        return SettingStore.get("tyroSurchargeAmountEnable", "1").equals("1");
    }

    public static boolean isAllowSwitchWholeSaleMode() {
        return SettingStore.get("allowSwitchWholeSaleMode", "0").equals("1");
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

    /**
     * NumberUtil2.formatDecimal turns the amount into text, and getMaxAmountError reads it back
     * through NumberUtil2.toBigDecimal, so those two helpers must agree on the format.
     */
    public static void setMaxErrorAmount(BigDecimal maxAmountError) {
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

    public static void setStockFlowH5(boolean enabled) {
        SettingStore.put("stock_flow_h5_enabled", enabled ? "1" : "0");
    }

    public static void setUsePicture(boolean usePicture) {
        SettingStore.put("use_picture", usePicture ? "1" : "0");
    }

    public static boolean isAutoAcceptIncludeSelfDelivery() {
        return SettingStore.get("AutoAcceptIncludeSelfDelivery", "1").equals("1");
    }

    public static int getEvvoVelTableSpanCount() {
        return Integer.parseInt(SettingStore.get("evvoVelTableSpanCount", "5"));
    }

    public static boolean isDishRefundPrintReceipt() {
        return SettingStore.get("DishRefundPrintReceipt", "1").equals("1");
    }

    public static int getFrushTime() {
        return Integer.parseInt(SettingStore.get("frush_time", "0"));
    }

    public static boolean isKitchenBeep() {
        return SettingStore.get("kitchen_beep", "1").equals("1");
    }

    /**
     * The key carries getSellSuffix(), so the special selling mode and the normal mode keep
     * separate lists. A stored list other than "[]" is passed through normalizeEnterKeys and saved
     * again, so a stored list that breaks its rules is corrected on the first read. An absent or
     * "[]" value takes AppConfig's defaults instead: the pad list in pad mode, otherwise the list
     * for the given type. These are normalized and saved, so the type argument matters only on
     * that path.
     */
    public static ArrayList<Integer> getMainBarMenus(int type) {
        String key = "mainBarMenus" + getSellSuffix();
        String json = SettingStore.get(key, null);
        if (json != null && !json.equals("[]")) {
            ArrayList<Integer> menus = normalizeEnterKeys(gson.fromJson(json, new TypeToken<ArrayList<Integer>>() {}.getType()));
            // Writes the list back on every read, even when normalizing changed nothing.
            SettingStore.put(key, gson.toJson(menus));
            return menus;
        }
        ArrayList<Integer> menus = normalizeEnterKeys(AppConfig.isPadMode() ? AppConfig.getPadMainBarMenus() : AppConfig.getDefaultMainBarMenus(type));
        SettingStore.put(key, gson.toJson(menus));
        return menus;
    }

    public static boolean isPinPrintAmountArrear() {
        return SettingStore.get("PinPrintCustomerArrearage", "1").equals("1");
    }

    /**
     * The default depends on Build.BRAND: "1" for two listed brand names, compared
     * case-sensitively, and "0" for any other brand or a null one. A stored value wins over that
     * default.
     */
    public static int getProductCameraDataFlipType() {
        String brand = Build.BRAND;
        return Integer.parseInt(SettingStore.get("ProductCameraDataFlipType",
                brand != null && (brand.equals("SUNMI") || brand.equals("iMin")) ? "1" : "0"));
    }

    public static int getScan() {
        return Integer.parseInt(SettingStore.get("scan_type", "0"));
    }

    public static boolean isShowGetHangeByCamera() {
        return SettingStore.get("showGetHangeByCamara", "0").equals("1");
    }

    public static int getUnPayChannelPayMethodCode() {
        return Integer.parseInt(SettingStore.get("unPayChannelPayMethodCode", "-1"));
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

    /**
     * A null or empty list stores "" rather than "[]", which getStocktakingListColumns treats as
     * nothing saved and answers with default columns.
     */
    public static void setStocktakingListColumns(@Nullable List<StocktakingListColumn> columns) {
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
        return SettingStore.get("autoAddProduct", "1").equals("1");
    }

    public static boolean isChineseStyleBaking() {
        return SettingStore.get("ChineseStyleBaking", "0").equals("1");
    }

    /**
     * Reads with a plain new Gson(), like setDispatchConfigs writes. The default "" and the ""
     * that clearDispatchConfigs stores both make Gson.fromJson return null, so callers get null
     * rather than an empty list when nothing is configured.
     */
    public static List<AreaDomainConfig> getDispatchConfigs() {
        Gson localGson = new Gson();
        Type type = new TypeToken<List<AreaDomainConfig>>() {}.getType();
        return localGson.fromJson(SettingStore.get("dispatch_configs", ""), type);
    }

    public static int getFunInfo() {
        return Integer.parseInt(SettingStore.get("fun_info", "0"));
    }

    /**
     * reverse_kitchen_print is read first and passed as the default for kitchenPrintAgain, so a
     * value from setReverseKitchenPrint counts until setKitchenPrintAgain writes
     * kitchenPrintAgain. Example: reverse_kitchen_print "1" with no kitchenPrintAgain gives true;
     * after setKitchenPrintAgain(false) the answer is false whatever reverse_kitchen_print holds.
     */
    public static boolean isKitchenPrintAgain() {
        return SettingStore.get("kitchenPrintAgain", SettingStore.get("reverse_kitchen_print", "0")).equals("1");
    }

    public static int getMainInterfaceStyle() {
        return Integer.parseInt(SettingStore.get("mainInterfaceStyle", "0"));
    }

    public static boolean isPinPrintCustomerName() {
        return SettingStore.get("PinPrintCustomerName", "1").equals("1");
    }

    public static String getProductCameraDevice() {
        return SettingStore.get("ProductCameraDevice", "");
    }

    public static String getScannerInputDeviceAutoLearnBlocked() {
        return SettingStore.get("scannerInputDeviceAutoLearnBlocked", "[]");
    }

    /**
     * The default follows AppConfig.isShowLastTicketInfoDefault() at each call until
     * setShowLastTicketInfo writes the key.
     */
    public static boolean isShowLastTicketInfo() {
        return SettingStore.get("show_last_ticket_info", AppConfig.isShowLastTicketInfoDefault() ? "1" : "0").equals("1");
    }

    public static String getUniqueCodeRule() {
        return SettingStore.get("uniqueBarcode", "");
    }

    public static boolean isFlowAccurateCheck() {
        return SettingStore.get("isFlowAccurateCheck", "0").equals("1");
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

    /**
     * Writes "" instead of "0" for false. isUseRevolving compares with "1", so "" still reads as
     * false there.
     */
    public static void setUseRevolving(boolean revolving) {
        SettingStore.put("revolving", revolving ? "1" : "");
    }

    public static final boolean isAutoAddTuangou() {
        return SettingStore.get("autoAddTuangou", "0").equals("1");
    }

    public static int getClearShoppingCarCurTimes() {
        return Integer.parseInt(SettingStore.get("ClearShoppingCarCurTimes", "0"));
    }

    public static String getDisplayerIpInfo() {
        return SettingStore.get("displayer_ip_info", "");
    }

    public static boolean isGoodsQueryMode() {
        return SettingStore.get("GoodsQueryMode", "0").equals("1");
    }

    public static boolean isKitchenPrintDelayProduction() {
        return SettingStore.get("KitchenPrintDelayProduction", "1").equals("1");
    }

    /**
     * The default comes from getMaternalSupplyMenuModeDefault, so after
     * removeMaternalSupplyMenuMode the result falls back to that value rather than to the last
     * stored one.
     */
    public static boolean isMaternalSupplyMenuMode() {
        return SettingStore.get("isMaternalSupplyMenuMode", getMaternalSupplyMenuModeDefault()).equals("1");
    }

    public static boolean isPinPrintCustomerPhone() {
        return SettingStore.get("PinPrintCustomerPhone", "1").equals("1");
    }

    public static int getProductCameraRotation() {
        return Integer.parseInt(SettingStore.get("ProductCameraRotation", "0"));
    }

    public static String getScannerInputDevices() {
        return SettingStore.get("scannerInputDevices", "[]");
    }

    public static boolean isShowReturnVisit() {
        return SettingStore.get("showReturnVisit", "0").equals("1");
    }

    /**
     * String.valueOf(0) is just the text "0". Any parse failure is caught and gives 0, so
     * isModeOne is false for unreadable values as well as unset ones.
     */
    public static int getUniqueBarcodeRuleMode() {
        String uniqueBarcodeRuleModeStr = SettingStore.get("uniqueBarcodeRuleMode", String.valueOf(0));

        try {
            return Integer.parseInt(uniqueBarcodeRuleModeStr);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isFlowRfidCheck() {
        return SettingStore.get("isFlowRfidCheck", "0").equals("1");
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
        return SettingStore.get("AutoDetect", "1").equals("1");
    }

    public static String getClearShoppingCarLockScreenPwd() {
        return SettingStore.get("ClearShoppingCarLockScreenPwd", "382460");
    }

    public static String getDisplayerPortInfo() {
        return SettingStore.get("displayer_port_info", "9602");
    }

    public static boolean isGuiderNotice() {
        return SettingStore.get("guider_notice", "0").equals("1");
    }

    public static int getProductSelectType() {
        return Integer.parseInt(SettingStore.get("mainProductSelectType", "0"));
    }

    public static boolean isPinPrintCustomerMoney() {
        return SettingStore.get("PinPrintRemain", "1").equals("1");
    }

    public static boolean isProductDetailZoomIn() {
        return SettingStore.get("productDetailZoomIn", "0").equals("1");
    }

    public static int getScannerType() {
        return Integer.parseInt(SettingStore.get("ScannerType", "0"));
    }

    public static int getShowScaleUnit() {
        return Integer.parseInt(SettingStore.get("showScaleUnit", "0"));
    }

    public static boolean isUpdateStorePassword() {
        return SettingStore.get("updateStorePassword", "0").equals("1");
    }

    public static boolean isFlowScanCheck() {
        return SettingStore.get("isFlowScanCheck", "0").equals("1");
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
        return SettingStore.get("autoFinishHangMarkNumDialog", "0").equals("1");
    }

    public static int getClearShoppingCarMaxTimes() {
        return Integer.parseInt(SettingStore.get("ClearShoppingCarMaxTimes", "0"));
    }

    /**
     * The default is null, so an unset domain comes back as null rather than "".
     */
    public static String getDomain() {
        return SettingStore.get("domain", null);
    }

    public static boolean isHandoverPrintTicket() {
        return SettingStore.get("HandoverPrintTicket", "1").equals("1");
    }

    public static String getKitchenPrinterIpInfo() {
        return SettingStore.get("kitchen_printer_ip_info", "");
    }

    public static int getProductShowType() {
        return Integer.parseInt(SettingStore.get("mainProductShowType", "1"));
    }

    public static boolean isPinPrintStoreInfo() {
        return SettingStore.get("PinPrintStoreAddress", "1").equals("1");
    }

    /**
     * Returns an Integer so that a missing or empty value can be null. setProductSellScopeType
     * stores "" for null, which reads back as null here; text that is neither empty nor a number
     * still throws.
     */
    public static Integer getSellScopeType() {
        String value = SettingStore.get("ProductSellScopeType");
        if (!TextUtils.isEmpty(value)) {
            return Integer.parseInt(value);
        }
        return null;
    }

    /**
     * Returns null when the key holds no value, otherwise whatever the shared gson makes of the
     * stored JSON. setSdkUser writes the key with that same instance, so both directions use the
     * same field mapping.
     */
    public static SdkUser getSdkUser() {
        String json = SettingStore.get("sdkUser", null);

        return json != null ? gson.fromJson(json, SdkUser.class) : null;
    }

    /**
     * The default is the inverse of CurrencyConfig.hideSideCustomerByDefault(), the same value
     * that updateAutoDeliveryFlag stores explicitly.
     */
    public static boolean isShowSideCustomerConf() {
        return SettingStore.get("showSideCustomerConf", CurrencyConfig.hideSideCustomerByDefault() ? "0" : "1").equals("1");
    }

    public static boolean isUploadMiRleInvoice() {
        return SettingStore.get("uploadMiRleInvoice", "0").equals("1");
    }

    /**
     * Defaults to on for self-service devices and for app types that
     * CurrencyConfig.isAutoLoginAppType accepts; a stored value, written by setJobNumberAutoLogin,
     * wins either way.
     */
    public static boolean isJobNumberAutoLogin() {
        return SettingStore.get("JobNumberAutoLogin", FeatureSwitch.isSelfServiceDevice() || CurrencyConfig.isAutoLoginAppType(AppConfig.appType) ? "1" : "0").equals("1");
    }

    public static void setAutoLoginName(String autoLoginName) {
        SettingStore.put("autoLoginName", autoLoginName);
    }

    public static void setClearShoppingCarLockScreenPwd(String sync_password) {
        SettingStore.put("ClearShoppingCarLockScreenPwd", sync_password);
    }

    public static void setFlowSyncEnabled(boolean enabled) {
        SettingStore.put("enableFlowSync", enabled ? "1" : "0");
    }

    public static void setHangAddMerge(boolean enabled) {
        SettingStore.put("hang_add_merge", enabled ? "1" : "0");
    }

    public static void setLabelBtEnabled(boolean enabled) {
        SettingStore.put("label_bt_enable", enabled ? "1" : "0");
    }

    public static void setReceiveKoubeiOrder(boolean enabled) {
        SettingStore.put("receiveKoubeiOrder", enabled ? "1" : "0");
    }

    public static void setSelfSaleIdentificationIgnoreUpload(boolean enabled) {
        SettingStore.put("SelfSaleIdentificationIgnoreUpload", enabled ? "1" : "0");
    }

    /**
     * Writes the whole account in a fixed order: name, password, master flag, user id, token, then
     * the login time. setSyncUserId skips ids of zero or less, so such an account keeps the user
     * id stored before. saveSyncToken writes nothing for a null token, so such an account also
     * keeps the earlier token keys.
     */
    public static void saveSyncAccount(ValririoAccount valririoAccount) {
        SettingStore.put("sync_account", valririoAccount.getAccount());
        // The password is stored encrypted; if encryption fails it is stored as given.
        try {
            String encrypted = CryptoUtil.encrypt(valririoAccount.getPassword());
            // When encrypt returns null it is called a second time and that result is stored, even
            // if it is null too. The plain-text fallback applies only when an exception is thrown.
            SettingStore.put("sync_password", encrypted == null ? CryptoUtil.encrypt(valririoAccount.getPassword()) : encrypted);
        } catch (Exception e) {
            AppLog.printException(e);
            SettingStore.put("sync_password", valririoAccount.getPassword());
        }
        // The flag is stored as the text form of getIsMaster(); getSyncAccount turns it back with
        // Boolean.valueOf, which is true only for "true" in any letter case.
        SettingStore.put("sync_isMaster", valririoAccount.getIsMaster() + "");
        setSyncUserId(valririoAccount.getUserId());
        saveSyncToken(valririoAccount.getValririoTocken());
        saveAccountLoginTime();
    }

    public static boolean isAutoGetOnlyHangReceipt() {
        return SettingStore.get("autoGetOnlyHangReceipt", "0").equals("1");
    }

    public static boolean isClearShoppingCarWarnNotification() {
        return SettingStore.get("ClearShoppingCarWarnNotification", "0").equals("1");
    }

    public static int getDspBaudrate() {
        return Integer.parseInt(SettingStore.get("dsp_baudrate", "0"));
    }

    public static boolean isHangAddMerge() {
        return SettingStore.get("hang_add_merge", "0").equals("1");
    }

    public static String getKitchenPrinterIpInfo1() {
        return SettingStore.get("kitchen_printer_ip_info1", "");
    }

    public static final boolean isMainScanCall() {
        return SettingStore.get("mainScanCall", "0").equals("1");
    }

    public static boolean isPinPrintUnit() {
        return SettingStore.get("PinPrintUnit", "0").equals("1");
    }

    public static boolean isProductSpeech() {
        return SettingStore.get("productSpeech", "0").equals("1");
    }

    public static int getSecondDspFlushTime() {
        return Integer.parseInt(SettingStore.get("SecondDsp_frush_time", "0"));
    }

    public static boolean isShowWipeZero() {
        return SettingStore.get("showWipeZero", "0").equals("1");
    }

    public static boolean isUploadTaiwanInvoice() {
        return SettingStore.get("uploadTaiwanInvoice", "0").equals("1");
    }

    public static boolean isMainShowScaleModule() {
        return SettingStore.get("mainShowScaleModule", "7".equals(AppConfig.deviceType) ? "1" : "0").equals("1");
    }

    /**
     * Clamps to the two filters the getter knows: 1 is stored as "1", and every other int, such as
     * 2 or -1, is stored as "0".
     */
    public static void setBakeAppointmentDefaultFilter(int value) {
        if (value != 1) {
            value = 0;
        }
        SettingStore.put("BakeAppointmentDefaultFilter", String.valueOf(value));
    }

    public static void setEnableShowInventory(boolean enabled) {
        SettingStore.put("enableShowInventory", enabled ? "1" : "0");
    }

    public static void setBeautyReceipts(boolean enabled) {
        SettingStore.put("beautyReceipts", enabled ? "1" : "0");
    }

    public static void setLabelCheckoutCombinePrintCb(boolean enabled) {
        SettingStore.put("labelCheckoutCombinePrintCb", enabled ? "1" : "0");
    }

    public static void setMinMarkNo(String value) {
        SettingStore.put("minMarkNo", value);
    }

    public static void setPriceLabelConversionUnit(int value) {
        SettingStore.put("PriceLabelConversionUnit", String.valueOf(value));
    }

    public static void setReceiveMeituanOrder(boolean enabled) {
        SettingStore.put("receiveMeituanOrder", enabled ? "1" : "0");
    }

    public static void setSelfSaleIdentificationLog(boolean enabled) {
        SettingStore.put("SelfSaleIdentificationLog", enabled ? "1" : "0");
    }

    public static void setSyncDataSuccess(boolean success) {
        SettingStore.put("SyncDataSuccess", success ? "1" : "0");
    }

    public static void setV4UseGpu(boolean enabled) {
        SettingStore.put("V4UseGpu", enabled ? "1" : "0");
    }

    public static String getAutoLoginJobNumber() {
        return SettingStore.get("autoLoginJobNumber");
    }

    public static boolean isClearTable() {
        return SettingStore.get("clearTable", "0").equals("1");
    }

    public static boolean isEatInPrintLabel() {
        return SettingStore.get("eatInPrintLabel", "1").equals("1");
    }

    public static boolean isBeautyReceipts() {
        return SettingStore.get("beautyReceipts", "0").equals("1");
    }

    public static String getKitchenPrinterIpInfo2() {
        return SettingStore.get("kitchen_printer_ip_info2", "");
    }

    public static final boolean isScanEnabledFlag() {
        return SettingStore.get("mainScanEnable", "0").equals("1");
    }

    public static boolean isPinPrintReturnInstructions() {
        return SettingStore.get("ReturnExchangeInstructions", "0").equals("1");
    }

    public static long getProductTemplateUid() {
        return Long.parseLong(SettingStore.get("productTemplateUid", "0"));
    }

    /**
     * Parsed as a number rather than compared as text, as in the other getters that use
     * Integer.parseInt(...) == 1: "01" counts as on, while " 1" or "yes" throws
     * NumberFormatException.
     */
    public static boolean isSecondDspPlayAd() {
        return Integer.parseInt(SettingStore.get("SecondDspPlayAD", "0")) == 1;
    }

    /**
     * The default is "4" in CurrencyConfig compact mode and "6" otherwise; setSimilarNum stores
     * any int as text.
     */
    public static int getSimilarNum() {
        return Integer.parseInt(SettingStore.get("SimilarNum", CurrencyConfig.isCompactMode() ? "4" : "6"));
    }

    public static String getUsbRfidProductName() {
        return SettingStore.get("UsbRfidProductName", "");
    }

    public static boolean isMulSortingModel() {
        return SettingStore.get("MulSortingModel", "0").equals("1");
    }

    public static void setBakeAppointmentGuiderMandatory(boolean enabled) {
        SettingStore.put("BakeAppointmentGuiderMandatory", enabled ? "1" : "0");
    }

    public static void setClearShoppingCarWarnNotification(boolean enabled) {
        SettingStore.put("ClearShoppingCarWarnNotification", enabled ? "1" : "0");
    }

    public static void setEnableShowPrice(boolean enabled) {
        SettingStore.put("enableShowPrice", enabled ? "1" : "0");
    }

    public static void setHangGenerateMarkNo(boolean enabled) {
        SettingStore.put("hangGenerateMarkNo", enabled ? "1" : "0");
    }

    public static void setMixPaymentPercentageDefinition(BigDecimal percentage) {
        SettingStore.put("MixPaymentPercentageDefinition", NumberUtil2.formatDecimal(percentage));
    }

    public static void setPriceLabelGap(int value) {
        SettingStore.put("PriceLabelGap", String.valueOf(value));
    }

    public static void setReceiverTakeOut(boolean enabled) {
        SettingStore.put("receiverTakeOut", enabled ? "1" : "0");
    }

    public static void setSyncDatetime(String value) {
        SettingStore.put("sync_datetime", value);
    }

    /** When the last full load ended; null before the first. */
    public static String getSyncDatetime() {
        return SettingStore.get("sync_datetime");
    }

    public static String getAutoLoginName() {
        return SettingStore.get("autoLoginName");
    }

    public static boolean isClickProductPlaySound() {
        boolean equals = SettingStore.get("clickProductPlaySound", "1").equals("1");
        AppLog.logValue("chlll, saveClickProductPlaySound==", equals);
        return equals;
    }

    public static boolean isEnableFlowSync() {
        return SettingStore.get("enableFlowSync", "1").equals("1");
    }

    public static boolean isHangGenerateMarkNo() {
        return SettingStore.get("hangGenerateMarkNo", "1").equals("1");
    }

    public static String getKitchenPrinterIpInfo3() {
        return SettingStore.get("kitchen_printer_ip_info3", "");
    }

    /**
     * Parses rather than compares, so "01" counts as on and non-numeric text throws;
     * setManualConfigStartNum writes only "1" or "0".
     */
    public static final boolean isManualConfigStartEnabled() {
        return Integer.parseInt(SettingStore.get("ManualConfigStartNum", "0")) == 1;
    }

    public static boolean isPlayPayVoice() {
        return SettingStore.get("playPayVoice", "0").equals("1");
    }

    public static String getQuerySyncDatetime() {
        return SettingStore.get("query_sync_datetime", "1970-01-01 00:00:00");
    }

    public static final boolean isSecondDspShowCustomerInfo() {
        return SettingStore.get("secondDspShowCustomerInfo", "1").equals("1");
    }

    public static String getSimilarProduct() {
        return SettingStore.get("SimilarProduct", "");
    }

    public static boolean isUseDelivery() {
        return SettingStore.get("useDelivery", "0").equals("1");
    }

    public static boolean isProductAutoPeeling() {
        return SettingStore.get("isProductAutoPeeling", "0").equals("1");
    }

    /**
     * A null or empty list stores "", which getBakeAppointmentListColumns answers with the default
     * columns rather than an empty list.
     */
    public static void saveBakeAppointmentListColumns(@Nullable List<BakeAppointmentListColumn> list) {
        if (CollectionUtil.isNotEmpty(list)) {
            SettingStore.put("BakeAppointmentListColumn", JsonUtil.getGson().toJson(list, new TypeToken<List<BakeAppointmentListColumn>>() {
            }.getType()));
        } else {
            SettingStore.put("BakeAppointmentListColumn", "");
        }
    }

    public static void setClearTable(boolean enabled) {
        SettingStore.put("clearTable", enabled ? "1" : "0");
    }

    public static void setEnbleDeposit(boolean enabled) {
        SettingStore.put("EnbleDeposit", enabled ? "1" : "0");
    }

    public static void setHangKitchenPrint(boolean enabled) {
        SettingStore.put("HangKitchenPrint", enabled ? "1" : "0");
    }

    public static void setLabelPrintBarcode(boolean enabled) {
        SettingStore.put("lable_print_barcode", enabled ? "1" : "0");
    }

    public static void setModelType(int value) {
        SettingStore.put("ModelType", String.valueOf(value));
    }

    public static void setPriceLabelPrinterIpInfo(String value) {
        SettingStore.put("price_label_printer_ip_info", value);
    }

    public static void setReceiveUberOrder(boolean enabled) {
        SettingStore.put("receiveUberOrder", enabled ? "1" : "0");
    }

    public static void setSyncFlowEdit(boolean enabled) {
        SettingStore.put("syncFlowEdit", enabled ? "1" : "0");
    }

    public static void setVerificationDefaultHandInput(boolean enabled) {
        SettingStore.put("verificationDefaultHandInput", enabled ? "1" : "0");
    }

    /**
     * An unset or empty value uses getDefaultBakeAppointmentFilter. Any stored number other than 1
     * reads as 0, the same clamp that setBakeAppointmentDefaultFilter applies on write.
     * Non-numeric text throws.
     */
    public static int getBakeAppointmentDefaultFilter() {
        String value = SettingStore.get("BakeAppointmentDefaultFilter", null);
        if (TextUtils.isEmpty(value)) {
            return getDefaultBakeAppointmentFilter();
        } else if (Integer.parseInt(value) == 1) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Defaults to "1" only for a self-service build with AppConfig.clientMode not 0, otherwise
     * "0". The value is parsed, so non-numeric text throws. client_checkout is one of the
     * featureKeys, so clearFeatureSettings brings back this computed default.
     */
    public static final boolean isClientCheckout() {
        return Integer.parseInt(SettingStore.get("client_checkout", AppConfig.clientMode != 0 && AppConfig.isSelfServiceBuild() ? "1" : "0")) == 1;
    }

    public static boolean isEnbleDeposit() {
        return SettingStore.get("EnbleDeposit", "0").equals("1");
    }

    public static boolean isHangKitchenPrint() {
        return SettingStore.get("HangKitchenPrint", "1").equals("1");
    }

    public static int getKitchenPrinterUseType() {
        return Integer.parseInt(SettingStore.get("kitchen_printer_use_type", "1"));
    }

    public static boolean isPlayTakeoutNewOrderVoice() {
        return SettingStore.get("playTakeoutNewOrderVoice", "1").equals("1");
    }

    public static boolean isQuickCashShowCategory() {
        return SettingStore.get("quickCashShowCategory", "1").equals("1");
    }

    public static boolean isSecondDspShowWeightInfo() {
        return Integer.parseInt(SettingStore.get("SecondDsp_show_weight_info", "0")) == 1;
    }

    public static long getSmartLabelTemplateUid() {
        return Long.parseLong(SettingStore.get("SmartLabelTemplateUid", "0"));
    }

    public static boolean isExternalScan() {
        return SettingStore.get("useExternalScan", "0").equals("1");
    }

    public static boolean isProductDetailUseSimple() {
        return SettingStore.get("isProductDetailUseSimple", "0").equals("1");
    }

    public static void setClickProductPlaySound(boolean enabled) {
        AppLog.logValue("chlll, saveClickProductPlaySound==", enabled);
        SettingStore.put("clickProductPlaySound", enabled ? "1" : "0");
    }

    public static void setExchangeTablePrintDetail(boolean enabled) {
        SettingStore.put("ExchangeTablePrintDetail", enabled ? "1" : "0");
    }

    public static void setHangOrderVoucherPrint(boolean enabled) {
        SettingStore.put("HangOrderVoucherPrint", enabled ? "1" : "0");
    }

    public static void setLabelPrintBarcodeUseCmd(boolean enabled) {
        SettingStore.put("labelPrintBarcodeUseCmd", enabled ? "1" : "0");
    }

    public static void setPriceLabelReversePrint(boolean enabled) {
        SettingStore.put("price_label_reverse_print", enabled ? "1" : "0");
    }

    public static void setReceiveZiyingOrder(boolean enabled) {
        SettingStore.put("receiveZiyingOrder", enabled ? "1" : "0");
    }

    /**
     * Once a token object is given, the expiry is written unconditionally, but a null access or
     * refresh token leaves the one stored earlier in place. The new expiry can therefore be kept
     * alongside an earlier token. A null token object writes nothing at all.
     */
    public static void saveSyncToken(ValririoTocken valririoTocken) {
        if (valririoTocken != null) {
            SettingStore.put("sync_accessTokenExpiresAt", valririoTocken.getAccessTokenExpiresAt());
            if (valririoTocken.getAccessToken() != null) {
                AppLog.logTagged("chl", "encrypt accesstoken");
                SettingStore.put("sync_accessToken", valririoTocken.getAccessToken());
            }
            if (valririoTocken.getRefreshToken() != null) {
                SettingStore.put("sync_refreshToken", valririoTocken.getRefreshToken());
            }
        }
    }

    public static void setVersionTwoThreshold(String value) {
        SettingStore.put("VersionTwoThreshold", value);
    }

    public static boolean isBakeAppointmentGuiderMandatory() {
        return SettingStore.get("BakeAppointmentGuiderMandatory", "1").equals("1");
    }

    public static long getClientLastUploadCurrencyInfoDate() {
        return Long.parseLong(SettingStore.get("ClientLastUploadCurrencyInfoDate", "0"));
    }

    public static boolean isExchangeTablePrintDetail() {
        return SettingStore.get("ExchangeTablePrintDetail", "0").equals("1");
    }

    public static boolean isHangOrderVoucherPrint() {
        return SettingStore.get("HangOrderVoucherPrint", "0").equals("1");
    }

    public static final boolean isKoubeHexiaoSetting() {
        return SettingStore.get("koubeHexiaoSetting", "0").equals("1");
    }

    public static BigDecimal getMaxAmountError() {
        // The default "200" is parsed through NumberUtil2.toBigDecimal, the same path as a stored
        // value.
        return NumberUtil2.toBigDecimal(SettingStore.get("MaxAmountError", "200"));
    }

    public static boolean isPlayTakeoutOrderCancelVoice() {
        return SettingStore.get("playTakeoutOrderCancelVoice", "0").equals("1");
    }

    public static boolean isQuickReceiptRemarks() {
        return Integer.parseInt(SettingStore.get("quickReceiptRemarks", "0")) == 1;
    }

    public static final boolean isSecondDspShowWxCustomerLogin() {
        return SettingStore.get("secondDspShowWxCustomerLogin", "1").equals("1");
    }

    public static String getSplashEndTime() {
        return SettingStore.get("splashEndTime", "0");
    }

    public static boolean isUseGuider() {
        return SettingStore.get("use_guider", "0").equals("1");
    }

    // True when the store address is known and is not marked as overseas.
    public static boolean isDomesticAddress() {
        SdkUser user = AppState.sdkUser;
        // The database is queried only when AppState holds no user and the cached account reports
        // isCorrect(); with no cached user and no valid account, the result is false without a
        // query.
        if (user == null && AppState.valririoAccount != null && AppState.valririoAccount.isCorrect()) {
            user = SdkUserTable.instance.queryUser();
        }
        // The address must be non-empty and must not contain a fixed marker text; a user with a
        // null or empty address counts as not domestic.
        return user != null && !TextUtils.isEmpty(user.getAddress()) && !user.getAddress().contains("海外");
    }

    public static final void setClientCheckout(boolean enabled) {
        SettingStore.put("client_checkout", enabled ? "1" : "0");
    }

    public static void setFaceCameraDevice(String value) {
        SettingStore.put("FaceCameraDevice", value);
    }

    public static void setHangTablePrint(boolean enabled) {
        SettingStore.put("HangTablePrint", enabled ? "1" : "0");
    }

    public static void setLabelPrintBarcodeUseEan13(boolean enabled) {
        SettingStore.put("labelPrintBarcodeUseEAN13", enabled ? "1" : "0");
    }

    public static void setNeedTableCnt(boolean enabled) {
        SettingStore.put("need_table_cnt", enabled ? "1" : "0");
    }

    public static void setRecognitionModeValue(String value) {
        SettingStore.put("recognitionModeValue", value);
    }

    public static void setSerialChargingMachinePort(String value) {
        SettingStore.put("serial_charging_machine_port", value);
    }

    public static void setTablePrinterIpInfo3(String value) {
        SettingStore.put("table_printer_ip_info3", value);
    }

    public static void setVirtualScannerAutoLearnBlocked(boolean enabled) {
        SettingStore.put("virtualScannerAutoLearnBlocked", enabled ? "1" : "0");
    }

    /**
     * Starts from the saved JSON and returns the defaults if it parses to null. Otherwise each
     * default column not already present (by equals) is appended after the saved ones, and then
     * columns whose header code isSupportCode rejects are removed. Example: saved [A, X] with
     * defaults [A, B] and X unsupported gives [A, B], as B is appended and X dropped. Missing or
     * empty JSON returns the defaults.
     */
    public static List<BakeAppointmentListColumn> getBakeAppointmentListColumns() {
        String json = SettingStore.get("BakeAppointmentListColumn");
        if (StringUtil.isNotEmpty(json)) {
            List<BakeAppointmentListColumn> list = JsonUtil.getGson().fromJson(json, new TypeToken<List<BakeAppointmentListColumn>>() {
            }.getType());
            if (list == null) {
                return BakeAppointmentListColumn.getDefaultColumns();
            }
            // Add default columns that are missing, then drop unsupported ones.
            for (BakeAppointmentListColumn bakeAppointmentListColumn : BakeAppointmentListColumn.getDefaultColumns()) {
                if (!list.contains(bakeAppointmentListColumn)) {
                    list.add(bakeAppointmentListColumn);
                }
            }
            // Walks from the end, so removing an element does not shift the elements not yet
            // checked.
            for (int size = list.size() - 1; size >= 0; size--) {
                if (!BakeAppointmentListColumn.isSupportCode(list.get(size).getHeaderItemCode())) {
                    list.remove(size);
                }
            }
            return list;
        }
        return BakeAppointmentListColumn.getDefaultColumns();
    }

    public static boolean isCloseInnerPrinter() {
        return SettingStore.get("close_inner_printer", "0").equals("1");
    }

    public static String getFaceCameraDevice() {
        return SettingStore.get("FaceCameraDevice", "");
    }

    public static boolean isHangTablePrint() {
        return SettingStore.get("HangTablePrint", "1").equals("1");
    }

    /**
     * The default index is fixed at "2" and logged on every call; setLableBaudrate overwrites it
     * with int text, and non-numeric text throws.
     */
    public static int getLableBaudrate() {
        String defaultBaudrate = "2";
        AppLog.log("defaultBaudrate defaultBaudrate = " + defaultBaudrate);
        return Integer.parseInt(SettingStore.get("lableBaudrate", defaultBaudrate));
    }

    /**
     * A stored value wins. Without one, the end number of a brand-number rule is used: rule type 3
     * when AppConfig.useRuleType3 is set, rule type 1 otherwise. Example: nothing stored,
     * useRuleType3 false and rule 1 ending at "500" gives 500; with no rule at all the result is
     * 9999.
     */
    public static int getMaxMarkNo() {
        String value = SettingStore.get("maxMarkNo");
        if (TextUtils.isEmpty(value)) {
            if (AppConfig.useRuleType3) {
                SyncUserBrandNoRule ruleType3 = UserBrandNoRuleTable.getInstance().getRuleType3();
                if (ruleType3 != null) {
                    value = ruleType3.getEndBrandNo();
                }
            } else {
                SyncUserBrandNoRule ruleType1 = UserBrandNoRuleTable.getInstance().getRuleType1();
                if (ruleType1 != null) {
                    value = ruleType1.getEndBrandNo();
                }
            }
        }
        // An empty end number also falls back to 9999. The parse is not caught, so non-numeric
        // stored text or a non-numeric rule end number throws.
        return Integer.parseInt(TextUtils.isEmpty(value) ? "9999" : value);
    }

    public static boolean isPopCustomerCoupon() {
        return SettingStore.get("popCustomerCoupon", "0").equals("1");
    }

    public static String getRangeWeight() {
        return SettingStore.get("RangeWeight", "50");
    }

    public static boolean isSecondDspUseAudio() {
        return Integer.parseInt(SettingStore.get("SecondDsp_use_audio", "0")) == 1;
    }

    public static String getSplashStartTime() {
        return SettingStore.get("splashStartTime", "0");
    }

    public static int getUseHostPrinter() {
        return Integer.parseInt(SettingStore.get("UseHostPrinter", "0"));
    }

    public static boolean isStockFlowH5() {
        return SettingStore.get("stock_flow_h5_enabled", "1").equals("1");
    }

    public static void setBeepVoice(boolean enabled) {
        SettingStore.put("BeepVoice", enabled ? "1" : "0");
    }

    public static void setHangWait(boolean enabled) {
        SettingStore.put("hangWait", enabled ? "1" : "0");
    }

    public static void setNeedSyncAppointmentAfterAccountLogin(boolean enabled) {
        SettingStore.put("need_sync_appointment_after_account_login", enabled ? "1" : "0");
    }

    public static void setPrintAfterPay(boolean enabled) {
        SettingStore.put("print_after_check", enabled ? "1" : "0");
    }

    public static final void setSerialLabelPrinterPort(String value) {
        SettingStore.put("serialLabelPrinterPort", value);
    }

    public static void setVirtualScannerProfile(String value) {
        SettingStore.put("virtualScannerProfile", value);
    }

    public static int getBakeAppointmentPrintCnt() {
        return Integer.parseInt(SettingStore.get("BakeAppointmentPrintCnt", "1"));
    }

    /**
     * The default comes from the close_presentation boolean resource, read through ManagerApp.m()
     * on every call, so the application instance must exist. A stored value from
     * setClosePresentation wins.
     */
    public static boolean isClosePresentation() {
        return SettingStore.get("ClosePresentation", ManagerApp.m().getResources().getBoolean(BoolRes.close_presentation) ? "1" : "0").equals("1");
    }

    public static int getFaceCameraTargetHeight(String defaultValue) {
        return Integer.parseInt(SettingStore.get("FaceCameraTargetHeight", defaultValue));
    }

    public static boolean isHangWait() {
        return SettingStore.get("hangWait", "0").equals("1");
    }

    public static String getLabelBtAddr() {
        return SettingStore.get("label_bt_addr", "");
    }

    public static int getMaxSizeOfQuerySyncByEntityKeys() {
        return Integer.parseInt(SettingStore.get("MaxSizeOfQuerySyncByEntityKeys", "1"));
    }

    public static boolean isPopServiceRenewalForWxMiniApp() {
        return SettingStore.get("PopServiceRenewalForWxMiniApp", "0").equals("1");
    }

    public static final boolean isReceiptFeedback() {
        return Integer.parseInt(SettingStore.get("receiptFeedback", "0")) == 1;
    }

    public static boolean isSecondDspUsePicture() {
        return Integer.parseInt(SettingStore.get("SecondDsp_use_picture", "0")) == 1;
    }

    public static String getSplashUrl() {
        return SettingStore.get("splashUrl", "");
    }

    public static final boolean isImmersiveMode() {
        return Integer.parseInt(SettingStore.get("immersive_mode", "1")) == 1;
    }

    public static boolean isVirtualScannerAutoLearnBlocked() {
        return "1".equals(SettingStore.get("virtualScannerAutoLearnBlocked", "0"));
    }

    public static void setCloseInnerPrinter(boolean enabled) {
        SettingStore.put("close_inner_printer", enabled ? "1" : "0");
    }

    public static void setHasRegistered(boolean z) {
        SettingStore.put("hasRegistered", z ? "1" : "0");
    }

    public static void setLablePrintDatetime(boolean enabled) {
        SettingStore.put("lable_print_datetime", enabled ? "1" : "0");
    }

    public static void setPrintAsImage(boolean enabled) {
        SettingStore.put("PrintAsImage", enabled ? "1" : "0");
    }

    /**
     * A non-null array is stored as JSON. Null removes the key, after which
     * getRemarkQuickInputTags falls back to "[]" and returns an empty array.
     */
    public static void saveRemarkQuickInputTags(String[] tags) {
        if (tags != null) {
            SettingStore.put("remarkQuickInputTags", gson.toJson(tags));
        } else {
            SettingStore.remove("remarkQuickInputTags");
        }
    }

    public static final void setSerialLedPort(String value) {
        SettingStore.put("serialLedPort", value);
    }

    public static void setW58Delivery(boolean enabled) {
        SettingStore.put("w58_delivery", enabled ? "1" : "0");
    }

    /**
     * The default is getPrinterBaudRate(), the same value resetBaudrate writes, so after a reset
     * the stored value equals this default. The stored text is parsed uncaught.
     */
    public static int getReceiptBaudrateIndex() {
        String defaultBaudrate = getPrinterBaudRate();
        AppLog.log("defaultBaudrate defaultBaudrate = " + defaultBaudrate);
        return Integer.parseInt(SettingStore.get("baudrate", defaultBaudrate));
    }

    public static boolean isCombineAliPayAndWxPay() {
        return SettingStore.get("combineAliPayAndWxPay", "0").equals("1");
    }

    public static int getFaceCameraTargetWidth(String defaultValue) {
        return Integer.parseInt(SettingStore.get("FaceCameraTargetWidth", defaultValue));
    }

    public static final boolean isHelpYourselfInitiative() {
        return Integer.parseInt(SettingStore.get("helpYourselfInitiative", "1")) == 1;
    }

    public static boolean isLabelBtEnabled() {
        return SettingStore.get("label_bt_enable", "0").equals("1");
    }

    public static BigDecimal getMinDiscount() {
        return NumberUtil2.toBigDecimal(SettingStore.get("MinDiscount", "20"));
    }

    public static String getPosTerminalConnectionAddress() {
        return SettingStore.get("PosTernimalConnectionAddress", "");
    }

    public static int getReceiptMainLanguage() {
        return Integer.parseInt(SettingStore.get("ReceiptMainLanguage", "0"));
    }

    public static boolean isSecondDspUseVideo() {
        return Integer.parseInt(SettingStore.get("SecondDsp_use_video", "0")) == 1;
    }

    public static String getSplashWebUrl() {
        return SettingStore.get("splashWebUrl", "");
    }

    public static final boolean isUseNetKitchenPrinter() {
        return Integer.parseInt(SettingStore.get("useNetKitchenPrinter", "0")) == 1;
    }

    public static boolean isWholeSaleMode() {
        return SettingStore.get("isWholeSaleMode", "0").equals("1");
    }

    public static void setBluetoothScaleAddress(String value) {
        SettingStore.put("BluetoothScaleAddress", value);
    }

    public static void setCloseMyStoreAd(boolean enabled) {
        SettingStore.put("closeMyStoreAd", enabled ? "1" : "0");
    }

    public static final void setHelpYourselfInitiative(boolean enabled) {
        SettingStore.put("helpYourselfInitiative", enabled ? "1" : "0");
    }

    public static void setPrintCheckout(boolean enabled) {
        SettingStore.put("printCheckout", enabled ? "1" : "0");
    }

    public static void setRetailFeatureLocal(boolean enabled) {
        SettingStore.put("RetailFeatureLocal", enabled ? "1" : "0");
    }

    public static final void setSerialPrinterPort(String value) {
        SettingStore.put("serialPrinterPort", value);
    }

    public static void setAutoCheckOut(boolean enabled) {
        SettingStore.put("autoCheckOut", enabled ? "1" : "0");
    }

    public static void setW58Kitchen(boolean enabled) {
        SettingStore.put("w58_kitchen", enabled ? "1" : "0");
    }

    public static boolean isBeepVoice() {
        return SettingStore.get("BeepVoice", "0").equals("1");
    }

    public static boolean isCombinePayChange() {
        return SettingStore.get("combinePayChange", "0").equals("1");
    }

    public static int getFaceIdentifyValue() {
        return Integer.parseInt(SettingStore.get("faceIdentifyValue", "1"));
    }

    public static String getHostClientSyncTimeStamp() {
        return SettingStore.get("HostClientSyncTimeStamp", null);
    }

    public static int getLableGap() {
        return Integer.parseInt(SettingStore.get("lable_gap", "2"));
    }

    /**
     * Both a missing key and a stored empty string give "01". The second check is needed because
     * an empty string stored by setPosTernimalOperator would otherwise be returned as is.
     */
    public static String getPosTerminalOperator() {
        String tmp = SettingStore.get("PosTernimalOperator", "01");
        return TextUtils.isEmpty(tmp) ? "01" : tmp;
    }

    public static String getPosTerminalConnectionPort() {
        String tmp = SettingStore.get("PosTernimalConnectionPort", "9801/trans");
        return TextUtils.isEmpty(tmp) ? "9801/trans" : tmp;
    }

    /**
     * An empty value and the multipart form-data type both map to the URL-encoded default, so this
     * getter never returns the multipart type even when setPosTerminalRequestFormat stored it.
     */
    public static String getPosTerminalRequestFormat() {
        String tmp = SettingStore.get("PosTernimalRequestFormat", "application/x-www-form-urlencoded");
        return TextUtils.isEmpty(tmp) ? "application/x-www-form-urlencoded" : TextUtils.equals(tmp, "multipart/form-data") ? "application/x-www-form-urlencoded" : tmp;
    }

    public static void setNewWsHost(String host) {
        SettingStore.put("newWsHost", host);
    }

    public static String getPrinterIpInfo() {
        return SettingStore.get("printer_ip_info", "");
    }

    public static String getBrightTvIpInfo() {
        return SettingStore.get("bright_tv_ip_info", "");
    }

    /**
     * The default is AppConfig.defaultSerialPrinterPort as it stands at call time; the label
     * printer port below follows the same rule with its own AppConfig field.
     */
    public static final String getSerialPrinterPort() {
        return SettingStore.get("serialPrinterPort", AppConfig.defaultSerialPrinterPort);
    }

    public static final String getSerialLabelPrinterPort() {
        return SettingStore.get("serialLabelPrinterPort", AppConfig.defaultSerialLabelPrinterPort);
    }

    public static void setRetailModelVersion(String version) {
        SettingStore.put("RetailModelVersion", version);
    }

    public static final void setSerialScalePort(String scalePort) {
        SettingStore.put("serialScalePort", scalePort);
    }

    public static String getHostClusterSyncTimeStamp() {
        return SettingStore.get("HostClusterSyncTimeStamp", null);
    }

    public static void setHostClusterSyncTimeStamp(String timeStamp) {
        SettingStore.put("HostClusterSyncTimeStamp", timeStamp);
    }

    public static void setHostClientSyncTimeStamp(String timeStamp) {
        SettingStore.put("HostClientSyncTimeStamp", timeStamp);
    }

    public static int getModelType() {
        return Integer.parseInt(SettingStore.get("ModelType", "0"));
    }

    public static boolean isComboShowPicture() {
        return SettingStore.get("comboShowPicture", "1").equals("1");
    }

    public static void setComboShowPicture(boolean comboShowPicture) {
        SettingStore.put("comboShowPicture", comboShowPicture ? "1" : "0");
    }

    public static boolean isSelectGuider() {
        return SettingStore.get("SelectGuider", "0").equals("1");
    }

    public static String getFaceWidthPercentage() {
        return SettingStore.get("FaceWidthPercentage", "20%");
    }

    public static void setFaceWidthPercentage(String faceWidthPercentage) {
        SettingStore.put("FaceWidthPercentage", faceWidthPercentage);
    }

    public static void setW58Table(boolean w58Table) {
        SettingStore.put("w58_table", w58Table ? "1" : "0");
    }

    public static void setReverseKitchenPrint(boolean b) {
        SettingStore.put("reverse_kitchen_print", b ? "1" : "0");
    }

    public static boolean isReceiptWakeUpKitchenPrintItem() {
        return SettingStore.get("ReceiptWakeUpKitchenPrintItem", "1").equals("1");
    }

    public static boolean isReceiptWaitKitchenPrintItem() {
        return SettingStore.get("ReceiptWaitKitchenPrintItem", "1").equals("1");
    }

    public static boolean isSelfOrderCleanDirtyData() {
        return SettingStore.get("selfOrderCleanDirtyData", "0").equals("1");
    }

    public static void setLabelPrintTail(String labelPrintTail) {
        SettingStore.put("labelPrintTail", labelPrintTail);
    }

    /**
     * The default comes from getNotSunmiFlag: "0" only on the default build for one particular
     * buildBrand, "1" everywhere else.
     */
    public static boolean isLabelPrintBarcodeUseCmd() {
        return SettingStore.get("labelPrintBarcodeUseCmd", getNotSunmiFlag()).equals("1");
    }

    /**
     * Returns null for a missing or empty value. setBelonger stores null when given null, which
     * also reads back as null here.
     */
    @Nullable
    public static BelongerResponseModel getBelonger() {
        String json = SettingStore.get("belonger", null);
        if (StringUtil.isNotEmpty(json)) {

            return gson.fromJson(json, BelongerResponseModel.class);
        }

        return null;
    }

    public static void setLabelReversePrint(boolean b) {
        SettingStore.put("label_reverse_print", b ? "1" : "0");
    }

    public static void setLabelPrintEndMsg(boolean b) {
        SettingStore.put("lable_print_end_msg", b ? "1" : "0");
    }

    public static boolean isLabelPrintBarcode() {
        return SettingStore.get("lable_print_barcode", "0").equals("1");
    }

    public static boolean isLabelPrintBarcodeUseEan13() {
        return SettingStore.get("labelPrintBarcodeUseEAN13", "1").equals("1");
    }

    public static boolean isLabelPrintDaySeq() {
        return SettingStore.get("lable_print_day_seq", "0").equals("1");
    }

    public static boolean isLabelPrintDatetime() {
        return SettingStore.get("lable_print_datetime", "0").equals("1");
    }

    public static void setLabelPrinterIpInfo(String printerIpInfo) {
        SettingStore.put("label_printer_ip_info", printerIpInfo);
    }

    // keeps at most one key 13, and appends it when it is required but missing
    private static ArrayList<Integer> normalizeEnterKeys(ArrayList<Integer> enterKeys) {
        if (enterKeys == null) {
            enterKeys = new ArrayList<>();
        }

        if (AppConfig.isCustomKeyLayout()) {
            return enterKeys;
        }

        // Capacity size + 1 leaves room for the value 13 that may be appended after the loop.
        ArrayList<Integer> normalized = new ArrayList<>(enterKeys.size() + 1);
        boolean hasEnter = false;
        for (Integer key : enterKeys) {
            // key is an Integer, so the null check comes first; the comparison with 13 unboxes it
            // and would throw on null.
            if (key != null && key == 13) {
                if (AppConfig.needEnterKey && !hasEnter) {
                    normalized.add(key);
                    hasEnter = true;
                }
                continue;
            }

            normalized.add(key);
        }

        // Appends 13 at the end, after all other keys, when the setting requires it and the loop
        // kept none.
        if (AppConfig.needEnterKey && !hasEnter) {
            normalized.add(13);
        }

        return normalized;
    }

    public static void setHysDiscountPay(boolean b) {
        SettingStore.put("hysDiscountPay", b ? "1" : "0");
    }

    public static final void setHysNoInput(boolean b) {
        SettingStore.put("hysNoInput", b ? "1" : "0");
    }

    public static final void setHysExitStillPlayMusic(boolean b) {
        SettingStore.put("hysExitStillPlayMusic", b ? "1" : "0");
    }

    public static final void setHysNoDwdh(boolean b) {
        SettingStore.put("HysNoDWDH", b ? "1" : "0");
    }

    /**
     * getDefaultFlag() always returns "1", so receiving is on until
     * setSelfOrderReceiveSwitch(false) stores "0".
     */
    public static boolean isSelfOrderReceiveSwitch() {
        return SettingStore.get("selfOrderReceiveSwitch", getDefaultFlag()).equals("1");
    }

    /**
     * AppConfig.disableTakeoutOrderReceive overrides the stored flag for this getter and the four
     * after it, which return false while it is set even when their key holds "1". With it clear,
     * each defaults to "1".
     */
    public static boolean isReceiveEleOrder() {
        if (AppConfig.disableTakeoutOrderReceive) {
            return false;
        }

        return SettingStore.get("receiveEleOrder", "1").equals("1");
    }

    public static boolean isReceiveDouyinOrder() {
        if (AppConfig.disableTakeoutOrderReceive) {
            return false;
        }

        return SettingStore.get("receiveDouyinOrder", "1").equals("1");
    }

    public static boolean isReceiveDouyinHourOrder() {
        if (AppConfig.disableTakeoutOrderReceive) {
            return false;
        }

        return SettingStore.get("receiveDouyinHourOrder", "1").equals("1");
    }

    public static boolean isReceiveEleBeOrder() {
        if (AppConfig.disableTakeoutOrderReceive) {
            return false;
        }

        return SettingStore.get("receiveEleBeOrder", "1").equals("1");
    }

    public static boolean isReceiveFoodPandaOrder() {
        if (AppConfig.disableTakeoutOrderReceive) {
            return false;
        }

        return SettingStore.get("receiveFoodPandaOrder", "1").equals("1");
    }

    public static boolean isSelfOrderAutoHang() {
        return SettingStore.get("selfOrderAutoHang", "0").equals("1");
    }

    public static boolean isSelfOrderAutoHangAdd() {
        return SettingStore.get("selfOrderAutoHangAdd", "0").equals("1");
    }

    public static void setWebOrderPrompt(boolean webOrderPrompt) {
        SettingStore.put("webOrderPrompt", webOrderPrompt ? "1" : "0");
    }

    /**
     * The default is computed before the lookup, so V4FaceHelper.instance.isGpuAvailable() is
     * called on every read, even when a stored value makes its answer irrelevant.
     */
    public static boolean isV4UseGpu() {
        return SettingStore.get("V4UseGpu", V4FaceHelper.instance.isGpuAvailable() ? "1" : "0").equals("1");
    }

    /**
     * Same pattern as isV4UseGpu: FaceHelper.instance is asked for GPU availability on each call
     * to build the default, and a stored "1" or "0" decides the result.
     */
    public static boolean isValririoFaceUseGpu() {
        return SettingStore.get("ValririoFaceUseGpu", FaceHelper.instance.isGpuAvailable() ? "1" : "0").equals("1");
    }

    public static void setTakeOutSettingUpdate(boolean b) {
        SettingStore.put("takeOutSettingUpdate", b ? "1" : "0");
    }

    public static void setOneByOneKitchen(boolean b) {
        SettingStore.put("one_by_one_kitchen", b ? "1" : "0");
    }

    public static void setPrintReceiptsKitchen0(boolean b) {
        SettingStore.put("one_by_one_kitchen_0", b ? "1" : "0");
    }

    public static void setPrintDayNo(String value) {
        SettingStore.put("PrintDayNo", value);
    }

    public static void setSaleListCombine(boolean b) {
        SettingStore.put("sale_list_combine", b ? "1" : "0");
    }

    public static void setBarcodeAccurateSearch(boolean b) {
        SettingStore.put("barcode_accurate_search", b ? "1" : "0");
    }

    public static void setShelfLifeWarnNotification(boolean b) {
        SettingStore.put("shelfLifeWarnNotification", b ? "1" : "0");
    }

    public static void setWebOrderNotifyPickup(boolean b) {
        SettingStore.put("webOrderNotifyPickup", b ? "1" : "0");
    }

    public static void setTakeOutPrintComboSources(String s) {
        SettingStore.put("takeOutPrintComboSources", s);
    }

    public static void setWebOrderPrintComboDetail(boolean b) {
        SettingStore.put("webOrderPrintComboDetail", b ? "1" : "0");
    }

    public static void setTakeOutOrderPrintReceipt(boolean b) {
        SettingStore.put("takeOutOrderPrintReceipt", b ? "1" : "0");
    }

    public static void setWebOrderAppointmentSpeech(boolean b) {
        SettingStore.put("webOrderAppointmentSpeech", b ? "1" : "0");
    }

    public static void setPrintImageUseNewCmd(boolean b) {
        SettingStore.put("PrintImageUseNewCmd", b ? "1" : "0");
    }

    public static void setFixedPriceFreeDiscount(boolean b) {
        SettingStore.put("fixedPriceFreeDiscount", b ? "1" : "0");
    }

    public static boolean isFixedPriceFreeDiscount() {
        return SettingStore.get("fixedPriceFreeDiscount", "0").equals("1");
    }

    public static void setPrintLogo(boolean b) {
        SettingStore.put("printLogo", b ? "1" : "0");
    }

    public static void setPrintLabelTurnEscPictures(boolean b) {
        SettingStore.put("printLabelTurnEscPictures", b ? "1" : "0");
    }

    public static void setPrintElemePreOrderMealReminder(boolean b) {
        SettingStore.put("printElemePreOrderMealReminder", b ? "1" : "0");
    }

    public static void setServingTimeOutSetting(boolean b) {
        SettingStore.put("ServingTimeOutSetting", b ? "1" : "0");
    }

    /**
     * Reads the stored JSON, or a fixed 11-entry default when get returns null, and copies it into
     * a new array of exactly 11 slots. A shorter stored array leaves the remaining slots false:
     * [true, false] gives true followed by ten false values. Text that is not a JSON boolean array
     * makes Gson throw.
     */
    public static boolean[] getLabelPrintContentSetting() {
        String json = SettingStore.get("labelPrintContentSetting", "[true,true,true,true,false,false,false,false,false,false,false]");
        if (json == null) {
            json = "[true,true,true,true,false,false,false,false,false,false,false]";
        }
        boolean[] resList = gson.fromJson(json, boolean[].class);
        boolean[] labelPrintConfigList = new boolean[11];
        // Copies as many entries as the stored array holds, so a stored array longer than 11
        // throws ArrayIndexOutOfBoundsException here.
        for (int i = 0; i < resList.length; i++) {
            labelPrintConfigList[i] = resList[i];
        }
        return labelPrintConfigList;
    }

    /**
     * Writes the same 11-entry text that getLabelPrintContentSetting uses as its default, so
     * reading back gives the same array as when nothing was stored.
     */
    public static void resetLabelPrintContentSetting() {
        SettingStore.put("labelPrintContentSetting", "[true,true,true,true,false,false,false,false,false,false,false]");
    }

    public static boolean isNeedTableCnt() {
        return SettingStore.get("need_table_cnt", "1").equals("1");
    }

    public static boolean isNewProductRemind() {
        return SettingStore.get("newProductRemind", "0").equals("1");
    }

    public static long getMultiProductOneLabelTemplateUid() {

        return Long.parseLong(SettingStore.get("MultiProductOneLabelTemplateUid", "0"));
    }

    /**
     * Stores explicitly the value isShowSideCustomerConf would default to. After this call, later
     * changes in CurrencyConfig no longer affect that getter.
     */
    public static void updateAutoDeliveryFlag() {
        setShowSideCustomerConf(!CurrencyConfig.hideSideCustomerByDefault());
    }

    public static final int getNetType() {
        return Integer.parseInt(SettingStore.get("netType", "0"));
    }

    public static String getPostBackKey() {
        return SettingStore.get("PostBackKey");
    }

    public static String getBluetoothScaleAddress() {
        return SettingStore.get("BluetoothScaleAddress", "");
    }

    public static void setAutoSetting(boolean b) {
        SettingStore.put("autoSetting", b ? "1" : "0");
    }

    public static void setNextQueryStartTime(String nextQueryStartTime) {
        SettingStore.put("nextQueryStartTime", nextQueryStartTime);
    }

    public static String getStoreWebSizeFullDomain() {
        return SettingStore.get("storeWebSizeFullDomain", null);
    }

    /**
     * Mirrors getMaxMarkNo but with start numbers. A stored value wins; without one, the start
     * number of rule type 3 is used when AppConfig.useSecondaryBrandNoRule is set, or of rule type
     * 1 otherwise, and "1" if that is empty. The catch below turns unparsable text into 1, so
     * stored "abc" gives 1, and so does nothing stored with no rule.
     */
    public static int getMinMarkNo() {
        String tmp = SettingStore.get("minMarkNo");
        if (TextUtils.isEmpty(tmp)) {
            if (AppConfig.useSecondaryBrandNoRule) {
                SyncUserBrandNoRule rule = UserBrandNoRuleTable.getInstance().getRuleType3();
                if (rule != null) {
                    tmp = rule.getStartBrandNo();
                }
            } else {
                SyncUserBrandNoRule rule = UserBrandNoRuleTable.getInstance().getRuleType1();
                if (rule != null) {
                    tmp = rule.getStartBrandNo();
                }
            }

        }
        if (TextUtils.isEmpty(tmp)) {
            tmp = "1";
        }

        int r;
        try {
            r = Integer.parseInt(tmp);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            r = 1;
        }

        return r;
    }

    public static boolean isFirstCashierLogin() {
        return SettingStore.get("firstCashierLogin", "1").equals("1");
    }

    /**
     * Setting true also writes KdsSelectProcessTypeNeed as "1"; setting false leaves that key
     * unchanged.
     */
    public static void setFirstCashierLogin(boolean b) {
        SettingStore.put("firstCashierLogin", b ? "1" : "0");
        if (b) {
            setKdsSelectProcessTypeNeed(true);
        }
    }

    /**
     * Values above 999 wrap to 1, so 1000 reads as 1 while 999 stays 999; zero and negative
     * numbers pass through unchanged. resetBysMarkNo writes AppState.bysMarkNo under this key, and
     * this check then bounds it.
     */
    public static int getBysMarkNo() {
        int markNo = Integer.parseInt(SettingStore.get("bysMarkNo", "1"));
        return markNo > 999 ? 1 : markNo;
    }

    public static BigDecimal getMixPaymentPercentageDefinition() {
        return NumberUtil2.toBigDecimal(SettingStore.get("MixPaymentPercentageDefinition", "0"));
    }

    // order numbers grow with the clock, stay unique and have at most 16 digits
    public static synchronized String nextJiebaoOrderNo() {
        // Long.parseLong throws on non-numeric stored text before any number is handed out.
        long last = Long.parseLong(SettingStore.get("jiebao_last_order_no", "0"));
        if (last >= 9999999999999999L) {
            throw new IllegalStateException("Jiebao order number exhausted");
        }
        // Example: last 1000 with the clock at 5000 gives 5000, and a second call in the same
        // millisecond gives 5001. If the clock goes back, numbering continues upward from the last
        // value.
        long next = Math.max(System.currentTimeMillis(), last + 1);
        if (next <= 0 || next > 9999999999999999L) {
            throw new IllegalStateException("Invalid Jiebao order number");
        }
        SettingStore.put("jiebao_last_order_no", Long.toString(next));
        return Long.toString(next);
    }

    public static boolean isUseVideo() {
        return Integer.parseInt(SettingStore.get("use_video", "0")) == 1;
    }

    public static boolean isUseVoice() {
        return Integer.parseInt(SettingStore.get("use_voice", "1")) == 1;
    }

    public static boolean isOpenNumber() {
        return SettingStore.get("use_num", "0").equals("1");
    }

    public static boolean isUsePicture() {
        return Integer.parseInt(SettingStore.get("use_picture", "1")) == 1;
    }

    public static void resetBaudrate() {
        SettingStore.put("baudrate", getPrinterBaudRate());
    }

    public static boolean isHangSplit() {
        return SettingStore.get("hangSplit", "0").equals("1");
    }

    public static void setCallNumberSuffix(String callNumberSuffix) {
        SettingStore.put("CallNumberSuffix", callNumberSuffix);
    }

    public static void setCallNumberTimes(int  callNumberTimes) {
        SettingStore.put("CallNumberTimes", String.valueOf(callNumberTimes));
    }

    public static long getCurTableUid() {
        return Long.parseLong(SettingStore.get("curTableUid", "0"));
    }

    public static long getCurAreaUid() {
        return Long.parseLong(SettingStore.get("curAreaUid", "0"));
    }

    public static boolean isUseRevolving() {
        return SettingStore.get("revolving", "0").equals("1");
    }

    public static final int getCouponLotteryProbability() {
        return Integer.parseInt(SettingStore.get("couponLotteryProbability", "100"));
    }

    public static final void setCouponLotteryProbability(int couponLotteryProbability) {
        SettingStore.put("couponLotteryProbability", Integer.toString(couponLotteryProbability));
    }

    public static boolean isNeedSyncAppointmentAfterAccountLogin() {
        return SettingStore.get("need_sync_appointment_after_account_login", "0").equals("1");
    }

    public static void setBracketLight(boolean b) {
        SettingStore.put("BracketLight", b ? "1" : "0");
    }

    public static void setClosePresentation(boolean b) {
        SettingStore.put("ClosePresentation", b ? "1" : "0");
    }

    public static void setAutoDelivery(boolean b) {
        SettingStore.put("autoDelivery", b ? "1" : "0");
    }

    public static boolean isStandardPrice() {
        return SettingStore.get("standardPrice", "0").equals("1");
    }

    public static void setBrightTvIpInfo(String ipInfo) {
        SettingStore.put("bright_tv_ip_info", ipInfo);
    }

    public static void setCombineAliPayAndWxPay(boolean b) {
        SettingStore.put("combineAliPayAndWxPay", b ? "1" : "0");
    }

    public static void setPrintReceiveReceiptsDeliver(boolean b) {
        SettingStore.put("PrintReceiveReceiptsDeliver", b ? "1" : "0");
    }

    public static void setRetailPayOnMain(boolean b) {
        SettingStore.put("retailPayOnMain", b ? "1" : "0");
    }

    public static void setServerIpInfo(String ipInfo) {
        SettingStore.put("server_ip_info", ipInfo);
    }

    public static void setAutoKds(boolean b) {
        SettingStore.put("autoKDS", b ? "1" : "0");
    }

    public static boolean isContinuousLearning() {
        return SettingStore.get("ContinuousLearning", "0").equals("1");
    }

    public static String getHostPortInfo() {
        return SettingStore.get("host_port_info", "9315");
    }

    public static boolean isStartOnBooted() {
        return SettingStore.get("startOnBooted",
                !AppConfig.isSelfServiceBuild() && !TextUtils.equals("selfSale", AppConfig.flavor) && !TextUtils.equals("zspotSelfSale", AppConfig.flavor) ? "0"
                : "1").equals("1");
    }

    public static boolean isUseReceiptRemarks() {
        return Integer.parseInt(SettingStore.get("useReceiptRemarks", "0")) == 1;
    }

    // whole seconds, at least one second after the last value handed out
    public static synchronized long nextXinyuanOrderTime() {
        long next = Math.max(System.currentTimeMillis() / 1000L * 1000L,
                Long.parseLong(SettingStore.get("xinyuan_last_order_time_ms", "0")) + 1000L);
        SettingStore.put("xinyuan_last_order_time_ms", Long.toString(next));
        return next;
    }

    public static void setBtAddr(String address) {
        SettingStore.put("bt_addr", address);
    }

    public static void setCombinePayChange(boolean b) {
        SettingStore.put("combinePayChange", b ? "1" : "0");
    }

    public static void setFirstEnterSetting(boolean b) {
        SettingStore.put("firstEnterSetting", b ? "1" : "0");
    }

    public static void setHostPortInfo(String portInfo) {
        SettingStore.put("host_port_info", portInfo);
    }

    public static final void setRetailUseKitchen(boolean b) {
        SettingStore.put("retailUseKitchen", b ? "1" : "0");
    }

    public static void setServerPortInfo(String portInfo) {
        SettingStore.put("server_port_info", portInfo);
    }

    public static void setAutoReceive(boolean b) {
        SettingStore.put("autoReceive", b ? "1" : "0");
    }

    public static void setWaitToCallAfterOrdered(boolean b) {
        SettingStore.put("WaitToCallAfterOrdered", b ? "1" : "0");
    }

    public static boolean isBracketLight() {
        return SettingStore.get("BracketLight", "1").equals("1");
    }

    public static final boolean isCouponLottery() {
        return SettingStore.get("couponLottery", "0").equals("1");
    }

    public static boolean isFirstEnterSetting() {
        return SettingStore.get("firstEnterSetting", "1").equals("1");
    }

    public static final boolean isHostPrintClientHangTableReceipt() {
        return Integer.parseInt(SettingStore.get("hostPrintClientHangTableReceipt", "1")) == 1;
    }

    public static String getPoslinkConnectionAddress() {
        return SettingStore.get("PoslinkConnectionAddress", "");
    }

    public static boolean isShowKeyboard() {
        return SettingStore.get("selectWeighingProductShowKeyboard", "1").equals("1");
    }

    /**
     * Uses the caller's list as the default when it has items, otherwise StocktakingListColumn's
     * defaults. Saved columns keep their stored order, missing defaults are appended, and
     * unsupported codes are removed, the same merge as getBakeAppointmentListColumns. When the
     * saved JSON is absent or parses to null, the chosen default list itself is returned, which
     * may be the caller's own object.
     */
    public static List<StocktakingListColumn> getStocktakingListColumns(@Nullable List<StocktakingListColumn> columns) {
        if (!ListUtil.hasItems(columns)) {
            columns = StocktakingListColumn.getDefaultColumns();
        }
        String json = SettingStore.get("StocktakingListColumn");
        if (StringUtil.isNotEmpty(json)) {
            List<StocktakingListColumn> savedColumns = JsonUtil.getGson().fromJson(json, new TypeToken<List<StocktakingListColumn>>() {}.getType());
            if (savedColumns == null) {
                return columns;
            }
            // Defaults are appended after the saved columns, so a saved order comes first and new
            // columns show up at the end.
            for (StocktakingListColumn column : columns) {
                if (!savedColumns.contains(column)) {
                    savedColumns.add(column);
                }
            }
            // drop columns whose code is no longer supported
            for (int i = savedColumns.size() - 1; i >= 0; i--) {
                if (!StocktakingListColumn.isSupportCode(savedColumns.get(i).getHeaderItemCode())) {
                    savedColumns.remove(i);
                }
            }
            return savedColumns;
        }
        return columns;
    }

    public static void setBtEnable(boolean b) {
        SettingStore.put("bt_enable", b ? "1" : "0");
    }

    public static void setFirstLanguage(@Nullable String language) {
        SettingStore.put("firstLanguage", language);
    }

    public static final void setHostPrintClientHangTableReceipt(boolean b) {
        SettingStore.put("hostPrintClientHangTableReceipt", b ? "1" : "0");
    }

    @Nullable
    public static String getFirstLanguage() {
        return SettingStore.get("firstLanguage", null);
    }

    public static boolean isHysDiscountPay() {
        return SettingStore.get("hysDiscountPay", "0").equals("1");
    }

    public static String getPoslinkConnectionPort() {
        return SettingStore.get("PoslinkConnectionPort", "10009");
    }

    /**
     * A null configuration passes null to SettingStore.put instead of the JSON text "null"; a
     * non-null one is stored as JSON with the shared gson.
     */
    public static void setSdkConfiguration(SdkConfiguration configuration) {
        if (configuration != null) {
            SettingStore.put("sdkConfiguration", gson.toJson(configuration));
        } else {
            SettingStore.put("sdkConfiguration", null);
        }
    }

    public static String getBtAddr() {
        return SettingStore.get("bt_addr", "");
    }

    /**
     * Stored JSON is read as an ArrayList of tab names. With no stored value the default tabs come
     * from CouponTabKt.getDefaultTabs(), and nothing is written back.
     */
    public static List<String> getCouponTabSort() {
        String json = SettingStore.get("coupon_tab_sort");
        if (StringUtil.isNotEmpty(json)) {
            return gson.fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
        }
        return CouponTabKt.getDefaultTabs();
    }

    public static final boolean isHysExitStillPlayMusic() {
        return Integer.parseInt(SettingStore.get("hysExitStillPlayMusic", "1")) == 1;
    }

    public static boolean isNetPrinterDisablePing() {
        return Integer.parseInt(SettingStore.get("net_printer_disable_ping", "0")) == 1;
    }

    public static void setCsVersionUpdate(boolean b) {
        SettingStore.put("CSVersionUpdate", b ? "1" : "0");
    }

    public static void setContinuousLearning(boolean b) {
        SettingStore.put("ContinuousLearning", b ? "1" : "0");
    }

    // stored encrypted; falls back to the plain value if encryption fails
    public static void setFjInvoiceCertPac(String pac) {
        try {
            SettingStore.put("FjInvoiceCertPAC", CryptoUtil.encrypt(pac));
        } catch (Exception e) {
            e.printStackTrace();
            SettingStore.put("FjInvoiceCertPAC", pac);
        }
    }

    /**
     * On self-service builds the argument is ignored: AppState.versionName is stored, or
     * appVersion when that is null. Other builds store the argument as given, null included.
     */
    public static final void setOldVersion(String version) {
        if (AppConfig.isSelfServiceBuild()) {
            String versionName = AppState.versionName;
            SettingStore.put("oldVersion", versionName == null ? appVersion : versionName);
        } else {
            SettingStore.put("oldVersion", version);
        }
    }

    public static boolean isBtEnable() {
        return SettingStore.get("bt_enable", "0").equals("1");
    }

    /**
     * Decrypts whatever is stored. If CryptoUtil.decrypt throws, the stored text itself is
     * returned, which covers both a plain fallback value and an unset key.
     */
    public static String getFjInvoiceCertPac() {
        String pac = SettingStore.get("FjInvoiceCertPAC");
        try {
            return CryptoUtil.decrypt(pac);
        } catch (Exception e) {
            e.printStackTrace();
            return pac;
        }
    }

    public static final boolean isHysNoDwdh() {
        return Integer.parseInt(SettingStore.get("HysNoDWDH", "1")) == 1;
    }

    public static boolean isSuffixBarcodeSearchPriority() {
        return SettingStore.get("suffix_barcode_search_priority", "0").equals("1");
    }

    public static int getSyncUserId() {
        return Integer.parseInt(SettingStore.get("sync_userId", "0"));
    }

    /**
     * Removes the four keys in featureKeys one by one. Each matching getter then falls back to a
     * default computed from the build, such as AppConfig.isDefaultBuild for TempDishSwitch and
     * PrintPreSettlementSetting.
     */
    public static void clearFeatureSettings() {
        for (String key : featureKeys) {
            SettingStore.remove(key);
        }
    }

    public static final void setCouponLottery(boolean b) {
        SettingStore.put("couponLottery", b ? "1" : "0");
    }

    public static void setFjInvoiceCertiPath(String path) {
        SettingStore.put("FjInvoiceCertiPath", path);
    }

    public static void setSalesModelHeaders(@Nullable List<SalesModelHeader> headers) {
        if (ListUtil.hasItems(headers)) {
            SettingStore.put("salesModelHeader", JsonUtil.getGson().toJson(headers, new TypeToken<List<SalesModelHeader>>() {}.getType()));
        } else {
            SettingStore.put("salesModelHeader", "");
        }
    }

    public static String getFjInvoiceCertiPath() {
        return SettingStore.get("FjInvoiceCertiPath");
    }

    public static final boolean isHysNoInput() {
        return Integer.parseInt(SettingStore.get("hysNoInput", "0")) == 1;
    }

    public static boolean isPrepayTotalAmount() {
        return SettingStore.get("prepayTotalAmount", "1").equals("1");
    }

    public static final boolean isHysSupportCustomerPay() {
        return Integer.parseInt(SettingStore.get("hysSupportCustomerPay", "0")) == 1;
    }

    // stored encrypted; falls back to the plain value if encryption fails
    public static void setFjInvoiceCertPwd(String pwd) {
        try {
            SettingStore.put("FjInvoiceCertPwd", CryptoUtil.encrypt(pwd));
        } catch (Exception e) {
            e.printStackTrace();
            SettingStore.put("FjInvoiceCertPwd", pwd);
        }
    }

    public static boolean isCsVersionUpdate() {
        return "1".equals(SettingStore.get("CSVersionUpdate", "1"));
    }

    private static final String[] SETTING_KEYS = {"client_checkout", "TempDishSwitch", "OrderingPageShowPayment",
            "PrintPreSettlementSetting"};

    public static final int getCurrencySymbolPosition() {
        return Integer.parseInt(SettingStore.get("currency_symbol_position", "0"));
    }

    /**
     * Same read rule as getFjInvoiceCertPac: decrypt, and return the stored text unchanged if
     * decryption throws.
     */
    public static String getFjInvoiceCertPassword() {
        String ps = SettingStore.get("FjInvoiceCertPwd");
        try {
            return CryptoUtil.decrypt(ps);
        } catch (Exception e) {
            e.printStackTrace();
            return ps;
        }
    }

    public static final boolean isHysShowDetail() {
        return Integer.parseInt(SettingStore.get("hysShowDetail", "1")) == 1;
    }

    public static boolean isLabelPrintDeliveryType() {
        return SettingStore.get("lable_printDeliveryType", "0").equals("1");
    }

    public static String getNewWsHost() {
        return SettingStore.get("newWsHost");
    }

    public static boolean isPriceLabelBline() {
        return SettingStore.get("PriceLabelBline",
                ManagerApp.getInstance().getResources().getBoolean(BoolRes.default_label_bline) ? "1" : "0").equals("1");
    }

    /**
     * AppConfig.restrictedMode forces false for this getter and the others that check it, whatever
     * is stored; with it clear each one defaults to "1".
     */
    public static boolean isReceiveGrabFoodOrder() {
        if (AppConfig.restrictedMode) {
            return false;
        }

        return SettingStore.get("receiveGrabFoodOrder", "1").equals("1");
    }

    public static String getFjInvoiceTaxAuthParams() {
        return SettingStore.get("FjInvoiceTaxAuthParams");
    }

    public static boolean isReceiveKoubeiOrder() {
        if (AppConfig.restrictedMode) {
            return false;
        }

        return SettingStore.get("receiveKoubeiOrder", "1").equals("1");
    }

    public static String getSelfRetailIdentificationBoxPort() {
        return SettingStore.get("SelfRetailIdentificationBoxPort", AppConfig.defaultRetailBoxPort);
    }

    /**
     * Builds a new account object from the stored keys on each call. A non-empty password is
     * decrypted; on failure the error is logged and the stored text is kept. User id and token
     * come from getSyncUserId and getSyncToken, so the token part is null unless both tokens are
     * stored.
     */
    public static ValririoAccount getSyncAccount() {
        ValririoAccount valririoAccount = new ValririoAccount();
        valririoAccount.setAccount(SettingStore.get("sync_account", null));
        String encryptPassword = SettingStore.get("sync_password", null);
        // keeps the stored value when it is empty or cannot be decrypted
        String password = encryptPassword;
        if (encryptPassword != null && !encryptPassword.equals("")) {
            try {
                password = CryptoUtil.decrypt(encryptPassword);
            } catch (Exception e) {
                AppLog.logError(e);
            }
        }
        valririoAccount.setPassword(password);
        String strBoolean = SettingStore.get("sync_isMaster", null);
        // A missing or empty flag means false. Boolean.valueOf gives true only for "true" in any
        // letter case, so a stored "1" reads as false.
        if (strBoolean == null || strBoolean.equals("")) {
            valririoAccount.setIsMaster(false);
        } else {
            valririoAccount.setIsMaster(Boolean.valueOf(strBoolean));
        }

        valririoAccount.setUserId(getSyncUserId());
        valririoAccount.setValririoTocken(getSyncToken());
        return valririoAccount;
    }

    /**
     * 保存系统默认打印机宽度
     */
    public static void saveTickettempInfo() {
        // Stores the current default template width, the same value getTicketTempInfo uses when
        // nothing is stored, so it fixes that value against later changes in the device profile.
        String info = getDefaultTicketTemplate();
        SettingStore.put("tickettemp_info", info);
    }

    public static int getVerificationMode() {
        return Integer.parseInt(SettingStore.get("VerficationMode", "0"));
    }

    /**
     * Writes "50" or "80", chosen by FeatureSwitch.isFeatureEnabled(). getThresholdValue's own
     * default, used before any write, is "50" or "70" chosen by FeatureSwitch.isCompactDevice(),
     * so a reset can give a different number from a never-set value.
     */
    public static void resetThresholdValue() {
        String value = FeatureSwitch.isFeatureEnabled() ? "50" : "80";
        AppSettings2.setThresholdValue(value);
    }

    /**
     * A positive count is added to the stored total, while zero or a negative value replaces it.
     * Example: with 3 stored, setCameraExceptionCnt(2) stores 5, and setCameraExceptionCnt(0) then
     * stores 0.
     */
    public static void setCameraExceptionCnt(int cnt) {
        int newCount = cnt;
        if (cnt > 0) {
            newCount = cnt + getCameraExceptionCnt();
        }
        SettingStore.put("CameraExceptionCnt", String.valueOf(newCount));
    }

    public static void setFjInvoiceTaxAuthParams(String value) {
        SettingStore.put("FjInvoiceTaxAuthParams", value);
    }

    public static final void setHysShowDetail(boolean show) {
        SettingStore.put("hysShowDetail", show ? "1" : "0");
    }

    public static void setOnlinePayGotoInfraredPage(boolean enabled) {
        SettingStore.put("OnlinePayGotoInfraredPage", enabled ? "1" : "0");
    }

    public static void setPrintProducerReceipt(boolean printProducerReceipt) {
        SettingStore.put("printProducerReceipt", printProducerReceipt ? "1" : "0");
    }

    public static void setShopName(String shopName) {
        SettingStore.put("ShopName", shopName);
    }

    public static void setTempDishSwitch(boolean on) {
        SettingStore.put("TempDishSwitch", on ? "1" : "0");
    }

    public static void setNetOrderRewarning(boolean b) {
        SettingStore.put("webOrderRewarning", b ? "1" : "0");
    }

    public static void removeLookWebOrderDialog() {
        SettingStore.remove("LookWebOrderDialog");
    }

    public static int getCameraExceptionCnt() {
        return Integer.parseInt(SettingStore.get("CameraExceptionCnt", "0"));
    }

    public static long getCurrentClientSystemSettingPlanUid() {
        return Long.parseLong(SettingStore.get("CurrentClientSystemSettingPlanUid", "0"));
    }

    /**
     * With no custom start number and AppConfig.useBrandNoRule set, brand rule 1 replaces any
     * stored text. Its POS prefix is used when its prefix type is 1, and its plain prefix
     * otherwise. With no custom start number, brand rules off and nothing stored, rule 2 supplies
     * its prefix only when its prefix status is 1. In every other case the stored text, possibly
     * "", is returned. getPrefixType().intValue() unboxes, so a null prefix type throws.
     */
    public static final String getHysStartNum() {
        String startNum = SettingStore.get("hysStartNum", "");
        if (!isHysCustomStartNum() && AppConfig.useBrandNoRule) {
            SyncUserBrandNoRule rule = UserBrandNoRuleTable.getInstance().getRuleType1();
            if (rule != null) {
                if (rule.getPrefixType().intValue() == 1) {
                    startNum = rule.getPosPrefix();
                } else {
                    startNum = rule.getPrefix();
                }
            }
        } else if (!isHysCustomStartNum() && TextUtils.isEmpty(startNum)) {
            SyncUserBrandNoRule rule = UserBrandNoRuleTable.getInstance().getRuleType2();
            if (rule != null && rule.getPrefixStatus().intValue() == 1) {
                startNum = rule.getPrefix();
            }
        }
        return startNum;
    }

    /**
     * Any stored number other than 12 becomes 8, so 8, 10 and 0 all give 8 and only 12 gives 12;
     * non-numeric text still throws before that check.
     */
    public static int getLabelPrintDpi() {
        return Integer.parseInt(SettingStore.get("labelPrintDpi", "8")) != 12 ? 8 : 12;
    }

    public static int getNewWsPort() {
        return Integer.parseInt(SettingStore.get("newWsPort", "9606"));
    }

    public static int getPriceLabelBlineHeight() {
        return Integer.parseInt(SettingStore.get("PriceLabelBlineHeight", "2"));
    }

    public static boolean isReceiveJingdongOrder() {
        if (AppConfig.restrictedMode) {
            return false;
        }

        return SettingStore.get("receiveJingdongOrder", "1").equals("1");
    }

    public static boolean isSelfRetailPrintWebOrder() {
        return SettingStore.get("SelfRetailPrintWebOrder", "0").equals("1");
    }

    public static boolean isSyncDataSuccess() {
        return SettingStore.get("SyncDataSuccess", "1").equals("1");
    }

    public static boolean isVerificationDefaultHandInput() {
        return Integer.parseInt(SettingStore.get("verificationDefaultHandInput", "1")) == 1;
    }

    public static void setFlowAccurateCheck(boolean enabled) {
        SettingStore.put("isFlowAccurateCheck", enabled ? "1" : "0");
    }

    public static final void setHysStartNum(String startNum) {
        SettingStore.put("hysStartNum", startNum);
    }

    public static void setPrintReceiveReceipts(boolean enabled) {
        SettingStore.put("PrintReceiveReceipts", enabled ? "1" : "0");
    }

    public static void setScaleContinueMode(boolean scaleContinueMode) {
        SettingStore.put("ScaleContinueMode", scaleContinueMode ? "1" : "0");
    }

    public static void setShopRemark(String shopRemark) {
        SettingStore.put("ShopRemark", shopRemark);
    }

    public static void setWeborderAutoVerification(boolean weborderAutoVerification) {
        SettingStore.put("WeborderAutoVerification", weborderAutoVerification ? "1" : "0");
    }

    /**
     * Does nothing without loaded cashier data. Otherwise the logged-in cashier's income and
     * expense records are deleted by uid before the login is cleared, because the uid is read from
     * that login. The cashier data is then saved, local sale, flow-in, ticket, takeout and
     * sync-task data are cleared, and sync writes are stopped last.
     */
    public static void logoutCashier() {
        if (AppState.cashierData != null) {
            if (AppState.cashierData.getLoginCashier() != null) {
                CashIncomeExpenseRecordTable.getInstance().deleteByCashier(AppState.cashierData.getLoginCashier().getUid());
            }

            AppState.cashierData.setLoginCashier(null);
            CashierData.saveCashierData();

            DatabaseHelper.getDatabase().execSQL("DROP TABLE IF EXISTS saleProductHistory");

            FlowInTable.getInstance().clearAll();
            TicketDao.getInstance().deleteExpiredTickets();
            SaleProductHistoryTable.getInstance().clearAll();
            TakeoutOrderDao.getInstance().deleteOlderThanWeek();

            SyncTaskTable.getInstance().clearAll();
            SyncManager.instance.stopWrite();
        }
    }

    public static int getCameraId() {
        return Integer.parseInt(SettingStore.get("CameraId", "-1"));
    }

    public static boolean isCustomQuickMode() {
        return SettingStore.get("CustomQuickMode", "0").equals("1");
    }

    public static boolean isFlowInCategory() {
        return SettingStore.get("flowInCategory", "0").equals("1");
    }

    public static boolean isLabelPrintEndMsg() {
        return SettingStore.get("lable_print_end_msg", "1").equals("1");
    }

    public static String getNextQueryStartTime() {
        return SettingStore.get("nextQueryStartTime");
    }

    public static int getPriceLabelBlineMargin() {
        return Integer.parseInt(SettingStore.get("PriceLabelBlineMargin", "2"));
    }

    public static int getSelfRetailRfidMode() {
        return Integer.parseInt(SettingStore.get("SelfRetailRFIDMode", "0"));
    }

    public static boolean isSyncFlowEdit() {
        return SettingStore.get("syncFlowEdit", "0").equals("1");
    }

    public static String getVersionTwoThreshold() {
        return SettingStore.get("VersionTwoThreshold", "0.7");
    }

    /**
     * Stores "1" only when the device is W58-capable and the app type is not "Valririo". Otherwise
     * it stores "0".
     */
    public static void resetW58() {
        SettingStore.put("w58", AppConfig.isW58Capable && !AppConfig.appType.equals("Valririo") ? "1" : "0");
    }

    public static void setCameraIdentifyBarcodes(boolean identify) {
        SettingStore.put("CameraIdentifyBarcodes", identify ? "1" : "0");
    }

    public static void setFlowInChooseSupplier(boolean chooseSupplier) {
        SettingStore.put("flowInChooseSupplier", chooseSupplier ? "1" : "0");
    }

    public static void setIdentifyAreaHelpLine(boolean show) {
        SettingStore.put("IdentifyAreaHelpLine", show ? "1" : "0");
    }

    public static void setOnlinePayUseCamera(boolean useCamera) {
        SettingStore.put("onlinePayUseCamera", useCamera ? "1" : "0");
    }

    public static void setShopTel(String shopTel) {
        SettingStore.put("ShopTel", shopTel);
    }

    public static void setThresholdValue(String value) {
        SettingStore.put("ThresholdValue", value);
    }

    public static void setWeighingVoiceFields(int fields) {
        SettingStore.put("weighingVoiceFields", String.valueOf(fields));
    }

    public static void clearDispatchConfigs() {
        SettingStore.put("dispatch_configs", "");
    }

    public static boolean isCameraIdentifyBarcodes() {
        return SettingStore.get("CameraIdentifyBarcodes", "0").equals("1");
    }

    public static String getCustomQuickProducts() {
        return SettingStore.get("CustomQuickProducts", "");
    }

    public static boolean isFlowInChooseSupplier() {
        return SettingStore.get("flowInChooseSupplier", "0").equals("1");
    }

    public static boolean isHysUseDelivery() {
        return SettingStore.get("hysUseDelivery", "0").equals("1");
    }

    public static boolean isLabelPrintShelfLife() {
        return SettingStore.get("lable_print_shelf_life", "0").equals("1");
    }

    public static int getNotifyInterval() {
        return Integer.parseInt(SettingStore.get("notifyIntervalValue", "0"));
    }

    public static int getPriceLabelConversionUnit() {
        return Integer.parseInt(SettingStore.get("PriceLabelConversionUnit", "0"));
    }

    public static boolean isReceiveMeituanOrder() {
        if (AppConfig.restrictedMode) {
            return false;
        }

        return SettingStore.get("receiveMeituanOrder", "1").equals("1");
    }

    public static String getSelfSaleIdentificationBoxIp() {
        return SettingStore.get("SelfSaleIdentificationBoxIp", "");
    }

    /**
     * Returns a token only when both the access and refresh tokens are non-empty, and null
     * otherwise, even when an expiry and user id are stored. Both are set on the object before the
     * check, so a returned token always carries them.
     */
    public static ValririoTocken getSyncToken() {
        ValririoTocken syncTocken = new ValririoTocken();
        syncTocken.setAccessTokenExpiresAt(SettingStore.get("sync_accessTokenExpiresAt"));
        String accessToken = SettingStore.get("sync_accessToken");
        String refreshToken = SettingStore.get("sync_refreshToken");
        syncTocken.setUserId(getSyncUserId());
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
            syncTocken.setAccessToken(accessToken);
            syncTocken.setRefreshToken(refreshToken);
            return syncTocken;
        } else {
            return null;
        }
    }

    public static String getVirtualScannerProfile() {
        return SettingStore.get("virtualScannerProfile", "");
    }

    public static void setAdAtSelling(boolean enable) {
        SettingStore.put("ad_at_selling", enable ? "1" : "0");
    }

    public static void setFlowInCodeLength(String length) {
        SettingStore.put("FlowInCodeLength", length);
    }

    public static void setIdentifyAreaParam(String param) {
        SettingStore.put("IdentifyAreaParam", param);
    }

    public static void setOnlyPrintTaiwanInvoice(boolean onlyPrintTaiwanInvoice) {
        SettingStore.put("onlyPrintTaiwanInvoice", onlyPrintTaiwanInvoice ? "1" : "0");
    }

    public static void setPrintSeparateProduct(boolean printSeparateProduct) {
        SettingStore.put("printSeparateProduct", printSeparateProduct ? "1" : "0");
    }

    public static void setTicketNoPoint(boolean ticketNoPoint) {
        SettingStore.put("ticketNoPoint", ticketNoPoint ? "1" : "0");
    }

    public static void setWeightAutoAddProductBarcode(String barcode) {
        SettingStore.put("weightAutoAddProductBarcode", barcode);
    }

    /**
     * Puts null under the account name, password, master flag and user id keys; the token keys
     * that saveSyncToken writes are left as they are.
     */
    public static void clearSyncAccount() {
        SettingStore.put("sync_account", null);
        SettingStore.put("sync_password", null);
        SettingStore.put("sync_isMaster", null);
        SettingStore.put("sync_userId", null);
    }

    public static int getCameraTargetHeight(String defVal) {
        return Integer.parseInt(SettingStore.get("CameraTargetHeight", defVal));
    }

    public static boolean isCustomerBalanceNotEnoughWarning() {
        return SettingStore.get("customerBalanceNotEnoughWarning", "1").equals("1");
    }

    public static boolean isFlowInExpiry() {
        return SettingStore.get("flowInExpiry", "0").equals("1");
    }

    public static boolean isHysWeeBoPayAliPayEnable() {
        return SettingStore.get("hysWeeBoPayAliPayEnable", "1").equals("1");
    }

    public static String getLabelPrintTail() {
        return SettingStore.get("labelPrintTail", "");
    }

    public static final String getOldVersion() {
        return SettingStore.get("oldVersion", appVersion);
    }

    public static int getPriceLabelGap() {
        return Integer.parseInt(SettingStore.get("PriceLabelGap", "2"));
    }

    /**
     * restrictedMode turns receiving off, and so does a W58-capable device in delivery-only mode.
     * Only when neither applies is the stored value parsed, with "1" as the default.
     */
    public static boolean isReceiverTakeOut() {
        if (AppConfig.restrictedMode) {
            return false;
        }

        if (AppConfig.isW58Capable && AppConfig.deliveryOnlyMode) {
            return false;
        }

        return Integer.parseInt(SettingStore.get("receiverTakeOut", "1")) == 1;
    }

    /**
     * On a device whose Build.MODEL contains rk3399, each call overwrites AppConfig.defaultBoxPort
     * before using it as the default. The new value stays for the rest of the process and reaches
     * any other reader of that field.
     */
    public static String getSelfSaleIdentificationBoxPort() {
        if (Build.MODEL.contains("rk3399")) {
            AppConfig.defaultBoxPort = "/dev/ttyXRUSB2";
        }

        return SettingStore.get("SelfSaleIdentificationBoxPort", AppConfig.defaultBoxPort);
    }

    public static String getTablePrinterIpInfo() {
        return SettingStore.get("table_printer_ip_info3", "");
    }

    public static boolean isW58Delivery() {
        return SettingStore.get("w58_delivery", "0").equals("1");
    }

    /**
     * Stores the current time as year/month/day hour:minute text, formatted with the device's
     * default locale and time zone.
     */
    public static void saveAccountLoginTime() {
        Date curDate = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        String timeStr = format.format(curDate);
        SettingStore.put("account_login_time", timeStr);
    }

    public static void setFlowInColorJson(String json) {
        SettingStore.put("FlowInColorJson", json);
    }

    public static void setImageRecognitionRemainingTimes(long times) {
        SettingStore.put("ImageRecognitionRemainingTimes", String.valueOf(times));
    }

    public static void setLandiQueryConfirm(boolean landiQueryConfirm) {
        SettingStore.put("landiQueryConfirm", landiQueryConfirm ? "1" : "0");
    }

    public static void setOpenTableWithoutChooseStation(boolean open) {
        int value = open ? 1 : 0;
        SettingStore.put("OpenTableWithoutChooseStation", String.valueOf(value));
    }

    public static void setPrintZeroProduct(boolean print) {
        SettingStore.put("print_zero_product", print ? "1" : "0");
    }

    public static void setScaleIpInfo(String scaleIpInfo) {
        SettingStore.put("scaleIpInfo", scaleIpInfo);
    }

    public static void setShoppingCartShowUnit(boolean show) {
        SettingStore.put("shoppingCartShowUnit", show ? "1" : "0");
    }

    public static void setWeightProductAdd(boolean e) {
        SettingStore.put("WeightProductAddCartDefault", e ? "1" : "0");
    }

    /**
     * Removing the key lets isMaternalSupplyMenuMode fall back to
     * getMaternalSupplyMenuModeDefault().
     */
    public static void removeMaternalSupplyMenuMode() {
        SettingStore.remove("isMaternalSupplyMenuMode");
    }

    public static int getCameraTargetWidth() {
        return Integer.parseInt(SettingStore.get("CameraTargetWidth", "0"));
    }

    public static boolean isCustomerBirthdayNotification() {
        return SettingStore.get("customerBirthdayNotification", "0").equals("1");
    }

    public static boolean isFlowInGiftQty() {
        return SettingStore.get("flowInGiftQty", "0").equals("1");
    }

    public static boolean isHysWeeBoPayEzlinkEnable() {
        return SettingStore.get("hysWeeBoPayEzlinkEnable", "1").equals("1");
    }

    public static int getLabelPrintType() {
        return Integer.parseInt(SettingStore.get("lable_print_type", "0"));
    }

    public static boolean isOneByOneKitchen() {
        return SettingStore.get("one_by_one_kitchen", "0").equals("1");
    }

    public static String getPriceLabelPrinterIpInfo() {
        return SettingStore.get("price_label_printer_ip_info", "");
    }

    public static boolean isReceiveUberOrder() {
        if (AppConfig.restrictedMode) {
            return false;
        }

        return SettingStore.get("receiveUberOrder", "1").equals("1");
    }

    public static int getSelfSaleIdentificationBoxType() {
        return Integer.parseInt(SettingStore.get("SelfSaleIdentificationBoxType", "0"));
    }

    public static int getTablePrinterNumInfo() {
        return Integer.parseInt(SettingStore.get("table_printer_num_info", "0"));
    }

    public static boolean isW58Kitchen() {
        return SettingStore.get("w58_kitchen", "0").equals("1");
    }

    public static void setAccurateBarcodeSearch(boolean enabled) {
        SettingStore.put("accurate_barcode_search", enabled ? "1" : "0");
    }

    public static void setVerifoneIpInfo(String verifoneIpInfo) {
        SettingStore.put("verifone_ip_info", verifoneIpInfo);
    }

    public static void setCustomQuickMode(boolean customQuickMode) {
        SettingStore.put("CustomQuickMode", customQuickMode ? "1" : "0");
    }

    public static void setFlowInGiftQty(boolean giftQty) {
        SettingStore.put("flowInGiftQty", giftQty ? "1" : "0");
    }

    public static void setInStoreOrderPrintReceipt(boolean in) {
        SettingStore.put("inStoreOrderPrintReceipt", in ? "1" : "0");
    }

    public static void setLastAutoBackUpTime(String lastAutoBackUpTime) {
        SettingStore.put("lastAutoBackUpTime", lastAutoBackUpTime);
    }

    public static void setOrderCurrent(boolean orderCurrent) {
        SettingStore.put("orderCurrent", orderCurrent ? "1" : "0");
    }

    public static void setPrinterModel(String printerModel) {
        SettingStore.put("PrinterModel", printerModel);
    }

    /**
     * Also updates the in-memory TelvaRixConfig flag, so running code sees the change without
     * reading the setting again.
     */
    public static void setShowAiAd(boolean show) {
        TelvaRixConfig.showAiAd = show;
        SettingStore.put("ShowAiAd", show ? "1" : "0");
    }

    public static void setTickettempInfo(String tickettempInfo) {
        SettingStore.put("tickettemp_info", tickettempInfo);
    }

    public static void setWholeOrderGuideDefaultLoginJob(boolean isWholeOrderGuideDefaultLoginJob) {
        SettingStore.put(
                "WholeOrderGuideDefaultLoginJob",
                isWholeOrderGuideDefaultLoginJob ? "1" : "0"
        );
    }

    /**
     * Removing the key lets getScaleDigit fall back to its default, "1" when AppConfig.scaleModel
     * is 7 and "0" otherwise.
     */
    public static final void removeScaleDigitType() {
        SettingStore.remove("scaleDigitType");
    }

    public static int getCameraTargetWidth(String defVal) {
        return Integer.parseInt(SettingStore.get("CameraTargetWidth", defVal));
    }

    public static int getCustomerBirthdayRange() {
        return Integer.parseInt(SettingStore.get("customerBirthdayRange", "0"));
    }

    public static boolean isFlowInGoodsNumbers() {
        return SettingStore.get("flowInGoodsNumbers", "0").equals("1");
    }

    public static boolean isHysWeeBoPayGrabPayEnable() {
        return SettingStore.get("hysWeeBoPayGrabPayEnable", "1").equals("1");
    }

    public static String getLabelPrinterIpInfo() {
        return SettingStore.get("label_printer_ip_info", "");
    }

    public static boolean isOneByOneKitchen0() {
        return SettingStore.get("one_by_one_kitchen_0", "0").equals("1");
    }

    /**
     * Defaults to on and uses its own key; isLabelReversePrint uses a separate key with a
     * resource-based default, so the two can differ.
     */
    public static boolean isPriceLabelReversePrint() {
        return SettingStore.get("price_label_reverse_print", "1").equals("1");
    }

    public static boolean isReceiveZiyingOrder() {
        if (AppConfig.restrictedMode) {
            return false;
        }

        return SettingStore.get("receiveZiyingOrder", "1").equals("1");
    }

    public static boolean isSelfSaleIdentificationIgnoreUpload() {
        return SettingStore.get("SelfSaleIdentificationIgnoreUpload", "0").equals("1");
    }

    public static int getTablePrinterUseType() {
        return Integer.parseInt(SettingStore.get("table_printer_use_type", "0"));
    }

    public static boolean isW58Table() {
        return SettingStore.get("w58_table", "0").equals("1");
    }

    public static final void setAdBilling(boolean adBilling) {
        SettingStore.put("adBilling", adBilling ? "1" : "0");
    }

    public static void setVerifonePortInfo(String verifonePortInfo) {
        SettingStore.put("verifone_port_info", verifonePortInfo);
    }

    public static void setCustomQuickProducts(String customQuickProducts) {
        SettingStore.put("CustomQuickProducts", customQuickProducts);
    }

    public static void setInductiveWeight(String inductiveWeight) {
        SettingStore.put("InductiveWeight", inductiveWeight);
    }

    /**
     * null stores "", which getLastSdkCashier treats like a missing value and answers with null.
     */
    public static void saveLastSdkCashier(SdkCashier sdkCashier) {
        if (sdkCashier == null) {
            SettingStore.put("last_sdkcashier", "");
        } else {
            String cashierStr = gson.toJson(sdkCashier);
            SettingStore.put("last_sdkcashier", cashierStr);
        }
    }

    public static void setOrderPageSettingSingleGuide(boolean orderPageSettingSingleGuide) {
        SettingStore.put("OrderPageSettingSingleGuide", orderPageSettingSingleGuide ? "1" : "0");
    }

    public static void setScaleUnit(int scaleUnit) {
        SettingStore.put("scaleUnit", String.valueOf(scaleUnit));
    }

    public static void setShowAiNotice(boolean setShowAiNotice) {
        SettingStore.put("ShowAiNotice", setShowAiNotice ? "1" : "0");
    }

    /**
     * Stores a server-sent option under its own key, adjusting some values first. shelfLifeWarnDay
     * and customerBirthdayRange are stored one lower, so "3" becomes "2".
     * PrintReceiveReceiptsTimeDeliver is stored one higher, so "2" becomes "3". On those shifting
     * branches Integer.valueOf throws for non-numeric text, and no value is stored. Any other key
     * is written unchanged.
     */
    public static void updateClientSystemSetting(ClientSystemSettingOptionValueJson clientSystemSettingOptionValue) {
        String settingValue = clientSystemSettingOptionValue.getValue();
        if (clientSystemSettingOptionValue.getKey().equals("shelfLifeWarnDay") ||
                clientSystemSettingOptionValue.getKey().equals("customerBirthdayRange")) {
            // 库存效期管理-有效期预警天数，出生年月日前一天或者多少天后
            settingValue = String.valueOf(Integer.valueOf(settingValue) - 1);
        } else if (clientSystemSettingOptionValue.getKey().equals("customerBalanceNotEnoughWarning") ||
                clientSystemSettingOptionValue.getKey().equals("IsReadCardId")) {
            // Inverts the two flags: "1" becomes "0", "0" becomes "1", and other text is kept.
            // isCustomerBalanceNotEnoughWarning and isReadCardId read the stored result directly,
            // so they report the opposite of the server value.
            if ("1".equals(settingValue)) {
                settingValue = "0";
            } else if ("0".equals(settingValue)) {
                settingValue = "1";
            }
        } else if (clientSystemSettingOptionValue.getKey().equals("PrintReceiveReceiptsTimeDeliver")) {
            // 打印接单小票和配送小票时间
            settingValue = String.valueOf(Integer.valueOf(settingValue) + 1);
        }
        SettingStore.put(clientSystemSettingOptionValue.getKey(), settingValue);
    }

    /**
     * Reads the old value before writing so the log shows both. The write happens first, and
     * buildCallerTrace runs after the new value is already stored.
     */
    public static void setWholesaleMode(boolean wholeSaleMode) {
        boolean oldValue = isWholeSaleMode();
        SettingStore.put("isWholeSaleMode", wholeSaleMode ? "1" : "0");

        AppLogger.getLogger().log(
                "批零模式状态变更：old=",
                oldValue,
                ", new=",
                wholeSaleMode,
                ", thread=",
                Thread.currentThread().getName(),
                ", caller=",
                buildCallerTrace()
        );
    }

    /**
     * With use_guider removed, the next setSdkUser call with a user turns the guider on again when
     * FeatureSwitch.isGuiderDefaultOn() holds, because that method checks this key for emptiness.
     */
    public static void removeUseGuider() {
        SettingStore.remove("use_guider");
    }

    public static int getCardBlock() {
        return Integer.parseInt(SettingStore.get("CardBlock", "0"));
    }

    public static boolean isCustomerGoToPay() {
        return SettingStore.get("customerGoToPay", "1").equals("1");
    }

    public static boolean isFlowInLastPrice() {
        return SettingStore.get("flowInLastPrice", "0").equals("1");
    }

    public static boolean isHysWeeBoPayMasterEnable() {
        return SettingStore.get("hysWeeBoPayMasterEnable", "1").equals("1");
    }

    public static long getLabelPrintingTemplateUid() {
        return Long.parseLong(SettingStore.get("labelPrintingTemplateUid", "0"));
    }

    public static long getReceiptLabelTemplateUid() {
        return Long.parseLong(SettingStore.get("receiptLabelTemplateUid", "0"));
    }

    /**
     * The caller supplies the default, so two callers can get different answers while the key is
     * unset.
     */
    public static boolean isOnlinePayGotoInfraredPage(boolean defaultV) {
        return SettingStore.get("OnlinePayGotoInfraredPage", defaultV ? "1" : "0").equals("1");
    }

    public static long getPriceLabelTemplateUid() {
        return Long.parseLong(SettingStore.get("priceLabelTemplateUid", "0"));
    }

    /**
     * The default mode depends on AppConfig.appType: three app types each get their own mode and
     * every other type gets the closed mode. Stored and default values are the text of string
     * resources, so they are compared as text in the locale active when written. For aiWeighingH5
     * a stored check mode is replaced by the fresh mode and saved back, so later calls skip the
     * rewrite.
     */
    public static String getRecognitionModeValue() {

        int defaultModeInt = -1;
        if ("productionScales".equals(AppConfig.appType)) {
            defaultModeInt = StringRes.recognition_mode_calculate_rods_2;
        } else if ("aiWeighingH5".equals(AppConfig.appType)) {
            defaultModeInt = StringRes.recognition_mode_fresh_v4;
        } else if ("aiDiningCar".equals(AppConfig.appType)) {
            defaultModeInt = StringRes.recognition_mode_check_v4;
        } else {
            defaultModeInt = StringRes.recognition_mode_close;
        }

        String default1 = ManagerApp.getInstance().getString(defaultModeInt);

        String value = SettingStore.get("recognitionModeValue", default1);
        // aiWeighingH5 does not use the check mode: switch a stored check mode to the fresh mode
        if ("aiWeighingH5".equals(AppConfig.appType)) {
            if (ManagerApp.getInstance().getString(StringRes.recognition_mode_check_v4).equals(value)) {
                value = ManagerApp.getInstance().getString(StringRes.recognition_mode_fresh_v4);
                setRecognitionModeValue(value);
            }
        }

        return value;
    }

    public static boolean isSelfSaleIdentificationLog() {
        return SettingStore.get("SelfSaleIdentificationLog", "0").equals("1");
    }

    public static boolean isAutoCheckoutEnabled() {
        return Integer.parseInt(SettingStore.get("autoCheckOut", "0")) == 1;
    }

    public static int getWaitTime() {
        return Integer.parseInt(SettingStore.get("wait_time", "5"));
    }

    public static void setAddCustomerNeedGuider(boolean addCustomerNeedGuider) {
        SettingStore.put("addCustomerNeedGuider", addCustomerNeedGuider ? "1" : "0");
    }

    public static void setCardBlock(int cardBlock) {
        SettingStore.put("CardBlock", String.valueOf(cardBlock));
    }

    public static void setCustomerBalanceNotEnoughWarning(boolean customerBalanceNotEnoughWarning) {
        SettingStore.put("customerBalanceNotEnoughWarning", customerBalanceNotEnoughWarning ? "1" : "0");
    }

    public static void setFlowInModelHeader(@Nullable List<FlowInModelHeader> flowInModelHeaderList) {
        if (CollectionUtil.isNotEmpty(flowInModelHeaderList)) {
            String flowInModelHeaderListStr = JsonUtil.getGson().toJson(flowInModelHeaderList, new TypeToken<List<FlowInModelHeader>>() {
            }.getType());
            SettingStore.put("flowInModelHeader", flowInModelHeaderListStr);
        } else {
            SettingStore.put("flowInModelHeader", "");
        }
    }

    /**
     * Stores DateUtil.getToday() text; getLastHangDate returns it unchanged, or null if it was
     * never saved.
     */
    public static void saveLastHangDate() {
        SettingStore.put("lastHangDate", DateUtil.getToday());
    }

    public static void setOrderSend(boolean orderSend) {
        SettingStore.put("orderSend", orderSend ? "1" : "0");
    }

    public static void setScaleUnitExchange(boolean scaleExchange) {
        SettingStore.put("scaleUnitExchange", scaleExchange ? "1" : "0");
    }

    public static void setShowAiPresention(boolean showAiPresention) {
        SettingStore.put("ShowAiPresention", showAiPresention ? "1" : "0");
    }

    public static void setTodayMenuValue(String TodayMenuValue) {
        SettingStore.put("TodayMenuValue", TodayMenuValue);
    }

    public static void setWholesaleJobNumber(String jobNumber) {
        SettingStore.put("wholesaleJobNumber", jobNumber);
    }

    public static boolean isAdAtSelling() {
        int i = Integer.parseInt(SettingStore.get("ad_at_selling", "0"));
        return i == 1;
    }

    //读取第三方银行的卡数据方式
    public static int getCardDataType() {
        String flavor = AppConfig.flavor;
        if (flavor.equals("restaurantQuickCashForCyx") || flavor.equals("landiA8")) {
            return Integer.parseInt(SettingStore.get("CardDataType", "1"));
        } else {
            return Integer.parseInt(SettingStore.get("CardDataType", "0"));
        }
    }

    public static boolean isCustomerLoginPopCoupon() {
        return SettingStore.get("customerLoginPopCoupon", "0").equals("1");
    }

    public static boolean isFlowInMfd() {
        return SettingStore.get("flowInMfd", "0").equals("1");
    }

    public static boolean isHysWeeBoPayNetsFlashEnable() {
        return SettingStore.get("hysWeeBoPayNetsFlashEnable", "1").equals("1");
    }

    /**
     * The default comes from the R.bool.label_reverse_print resource through ManagerApp.m(), read
     * on every call before the key is looked up.
     */
    public static boolean isLabelReversePrint() {
        boolean reversePrint = ManagerApp.m().getResources().getBoolean(R.bool.label_reverse_print);

        return SettingStore.get("label_reverse_print", reversePrint ? "1" : "0").equals("1");
    }

    public static int getOnlinePayScanType() {
        if (!AppConfig.skipCameraQuery) {
            Camera.getNumberOfCameras();
        }

        return Integer.parseInt(SettingStore.get("online_pay_scan_type", "1"));
    }

    /**
     * 是否立即打印结账单
     */
    public static boolean isPrintAfterPay() {
        return SettingStore.get("print_after_check", "1").equals("1");
    }

    public static int getRecognitionSpeedValue() {
        return Integer.parseInt(SettingStore.get("RecognitionSpeedValue", "1"));
    }

    public static int getSelfSaleRecognitionMode() {
        return Integer.parseInt(SettingStore.get("SelfSaleRecognitionMode", "0"));
    }

    public static boolean isAutoDeliveryEnabled() {
        int i = Integer.parseInt(SettingStore.get("autoDelivery", "0"));
        return i == 1;
    }

    public static boolean isWaitToCallAfterOrdered() {
        return SettingStore.get("WaitToCallAfterOrdered", "1").equals("1");
    }

    public static void setAdyenPrintCustomerCopy(boolean isOpen) {
        SettingStore.put("AdyenPrintCustomerCopy", isOpen ? "1" : "0");
    }

    public static void setCardDataType(int type) {
        SettingStore.put("CardDataType", String.valueOf(type));
    }

    public static void setCustomerBirthdayNotification(boolean customerBirthdayNotification) {
        SettingStore.put("customerBirthdayNotification", customerBirthdayNotification ? "1" : "0");
    }

    public static void setFlowInPrint(boolean isSelect) {
        SettingStore.put("flowInPrint", isSelect ? "1" : "0");
    }

    public static void setLastHostRegisterResponse(String lastHostRegisterResponse) {
        SettingStore.put("LastHostRegisterResponse", lastHostRegisterResponse);
    }

    public static void setOrderTake(boolean orderTake) {
        SettingStore.put("orderTake", orderTake ? "1" : "0");
    }

    public static final void setScanAddProductBeepVoice(boolean addBeep) {
        SettingStore.put("scanAddProductBeepVoice", addBeep ? "1" : "0");
    }

    public static void setShowAiQuickPop(boolean showAiQuickPop) {
        SettingStore.put("ShowAiQuickPop", showAiQuickPop ? "1" : "0");
    }

    public static void setTvPrepareNumberStayMinutes(String tvPrepareNumberStayMinutes) {
        SettingStore.put("tv_prepare_number_stay_minutes", tvPrepareNumberStayMinutes);
    }

    public static void setWholesaleJobPassWord(String jobPassWord) {
        SettingStore.put("wholesaleJobPassWord", jobPassWord);
    }

    /**
     * accurate_barcode_search, default "0", is a different key from barcode_accurate_search, which
     * isBarcodeAccurateSearch reads with default "1". Each key has its own setter, so the two
     * answers are independent.
     */
    public static boolean isAccurateBarcodeSearch() {
        return SettingStore.get("accurate_barcode_search", "0").equals("1");
    }

    /**
     * 获取读卡设备
     */
    public static int getCardDevice() {
        return Integer.parseInt(SettingStore.get("CardDevice", "0"));
    }

    public static boolean isCustomerUseM1Card() {
        // Defaults to "1" only when ClickGuard reports device model N910 in any letter case. The
        // value is parsed, so non-numeric text throws.
        return Integer.parseInt(SettingStore.get("customerUseM1Card", ClickGuard.getDeviceModel().equalsIgnoreCase("N910") ? "1" : "0")) == 1;
    }

    public static boolean isHysWeeBoPaySingtelDashEnable() {
        return SettingStore.get("hysWeeBoPaySingtelDashEnable", "1").equals("1");
    }

    public static int getLableTextSpace() {
        return Integer.parseInt(SettingStore.get("lable_text_space", "28"));
    }

    public static boolean isOnlinePayUseCamera() {
        return SettingStore.get("onlinePayUseCamera", "1").equals("1");
    }

    //是否以打印图片形式打印小票
    public static boolean isPrintAsImage() {
        return SettingStore.get("PrintAsImage", "0").equals("1");
    }

    /**
     * The default "[]" gives an empty array, which is also the result after
     * saveRemarkQuickInputTags(null) removes the key.
     */
    public static String[] getRemarkQuickInputTags() {
        String resultStr = SettingStore.get("remarkQuickInputTags", "[]");
        return gson.fromJson(resultStr, String[].class);
    }

    /**
     * An empty value and JSON that Gson reads as null both give a new empty list, so callers
     * always receive a list they can add to.
     */
    public static List<SdkCategoryOption> getSellCategoryList() {
        String result = SettingStore.get("sellCategoryList", "");
        List<SdkCategoryOption> sellCategoryList = null;
        if (!TextUtils.isEmpty(result)) {
            sellCategoryList = JsonUtil.getGson().fromJson(result,
                    new TypeToken<List<SdkCategoryOption>>() {
                    }.getType());
        }
        if (sellCategoryList == null) {
            sellCategoryList = new ArrayList<>();
        }
        return sellCategoryList;
    }

    public static boolean isAutoKds() {

        boolean result = Integer.parseInt(SettingStore.get("autoKDS", "0")) == 1;

        AppLog.debug("chllll autoKds=", result);

        return result;
    }

    public static boolean isWebOrderAppointmentSpeech() {
        return SettingStore.get("webOrderAppointmentSpeech", "0").equals("1");
    }

    public static void setAdyenSn(String adyenTerminalSn) {
        SettingStore.put("adyenTerminalSn", adyenTerminalSn);
    }

    public static void setCardDevice(int deviceType) {
        SettingStore.put("CardDevice", String.valueOf(deviceType));
    }

    public static void setFlowInProductUpdateSupplier(boolean isSelect) {
        SettingStore.put("flowInProductUpdateSupplier", isSelect ? "1" : "0");
    }

    public static void setInputNumAfterIdentify(boolean inputNum) {
        SettingStore.put("InputNumAfterIdentify", inputNum ? "1" : "0");
    }

    public static void setPushDatetime(String datetime) {
        SettingStore.put("push_datetime", datetime);
    }

    public static void setOrderingPageShowOrderedItems(boolean showOrderedItems) {
        SettingStore.put("OrderingPageShowOrderedItems", showOrderedItems ? "1" : "0");
    }

    public static void setProduceEnbleCashier(boolean enbleCashier) {
        SettingStore.put("ProduceEnbleCashier", enbleCashier ? "1" : "0");
    }

    public static void setScanCouponOrderSelectQuantity(boolean scanCouponOrderSelectQuantity) {
        SettingStore.put("ScanCouponOrderSelectQuantity", scanCouponOrderSelectQuantity ? "1" : "0");
    }

    public static void setShowCameraView(boolean show) {
        SettingStore.put("ShowCameraView", show ? "1" : "0");
    }

    public static void setWkAddUp(boolean wkAddUp) {
        SettingStore.put("WkAddUp", wkAddUp ? "1" : "0");
    }

    public static final boolean isAdBilling() {
        return SettingStore.get("adBilling", "0").equals("1");
    }

    public static int getCardEnd() {
        return Integer.parseInt(SettingStore.get("CardEnd", "0"));
    }

    public static boolean isDarkMode() {
        return SettingStore.get("DarkMode", "0").equals("1");
    }

    /**
     * Missing or empty text gives the default headers. Otherwise the stored JSON is returned as
     * parsed, with no defaults merged in, unlike the column getters above.
     */
    public static List<FlowInModelHeader> getFlowInModelHeaders() {
        String result = SettingStore.get("flowInModelHeader");
        if (TextUtils.isEmpty(result)) {
            return FlowInModelHeader.getDefaultFlowInModelHeader();
        }
        return JsonUtil.getGson().fromJson(result, new TypeToken<List<FlowInModelHeader>>() {
        }.getType());
    }

    public static boolean isHysWeeBoPayWechatPayEnable() {
        return SettingStore.get("hysWeeBoPayWechatPayEnable", "1").equals("1");
    }

    public static int getLableHeight() {
        return Integer.parseInt(SettingStore.get("lable_height", "30"));
    }


    /**
     * 是否只打印台湾发票
     */
    public static boolean isOnlyPrintTaiwanInvoice() {
        return SettingStore.get("onlyPrintTaiwanInvoice", "0").equals("1");
    }

    public static boolean isHysPrintBasedClound() {
        return SettingStore.get("hysPrintBasedClound", "0").equals("1");
    }

    public static String getReplenishTicketDateValue() {
        String result = SettingStore.get("replenishTicketDateValue");
        if (!TextUtils.isEmpty(result) && AppConfig.replenishTicketMode == 0) {
            String dateStr = DateUtil.getToday();
            String day7 = DateUtil.addDays(dateStr, -7);
            // This is a plain string comparison. It orders dates correctly only if the stored
            // value uses the same format as DateUtil.getToday. A value exactly seven days old
            // equals day7 and is still returned; a value eight days old is not.
            if (result.compareTo(day7) >= 0) {
                return result;
            }
        }

        return null;
    }

    public static List<SdkProductTagGroup> getSellScopeProductTagGroupList() {
        String result = SettingStore.get("SellScopeProductTagGroupList", "");
        List<SdkProductTagGroup> productTagGroups = null;
        if (!TextUtils.isEmpty(result)) {
            productTagGroups = gson.fromJson(result,
                    new TypeToken<List<SdkProductTagGroup>>() {
                    }.getType());
        }
        if (productTagGroups == null) {
            productTagGroups = new ArrayList<>();
        }
        return productTagGroups;
    }

    public static boolean isAutoReceiveEnabled() {
        int i = Integer.parseInt(SettingStore.get("autoReceive", "0"));
        return i == 1;
    }

    public static int getWebOrderAppointmentSpeechTimes() {
        return Integer.parseInt(SettingStore.get("webOrderAppointmentSpeechTimes", "1"));
    }

    /**
     * An empty or null argument stores "0", so getCardEnd can parse it. Other text is stored
     * unchecked, and getCardEnd throws if it is not a whole number; setCardStart follows the same
     * rule.
     */
    public static void setCardEnd(String cardEnd) {
        SettingStore.put("CardEnd", TextUtils.isEmpty(cardEnd) ? "0" : cardEnd);
    }

    public static void setCustomerGoToPay(boolean go) {
        SettingStore.put("customerGoToPay", go ? "1" : "0");
    }

    public static void setFlowInSelectSupplierFirst(boolean selectSupplierFirst) {
        SettingStore.put("flowInSelectSupplierFirst", selectSupplierFirst ? "1" : "0");
    }

    public static void setInputOnlinePayCodeManual(boolean b) {
        SettingStore.put("InputOnlinePayCodeManual", b ? "1" : "0");

    }

    public static void setLastSystemSettingPlanTime(String date) {
        SettingStore.put("LastSystemSettingPlanTime", date);
    }

    public static void setOrderingPageShowPayment(boolean showPayment) {
        SettingStore.put("OrderingPageShowPayment", showPayment ? "1" : "0");
    }

    public static void setProduceOrderByMode(int produceOrderByMode) {
        SettingStore.put("ProduceOrderByMode", String.valueOf(produceOrderByMode));
    }

    public static void setShowCheckHintTimes(int times) {
        SettingStore.put("ShowCheckHintTimes", Integer.toString(times));
    }

    public static void setTvWaitGetNumberStayMinutes(String tvWaitGetNumberStayMinutes) {
        SettingStore.put("tv_wait_get_number_stay_minutes", tvWaitGetNumberStayMinutes);
    }

    public static void setWkAutoAdjust(boolean wkAutoAdjust) {
        SettingStore.put("WkAutoAdjust", wkAutoAdjust ? "1" : "0");
    }

    public static boolean isAddCustomerNeedGuider() {
        return SettingStore.get("addCustomerNeedGuider", "0").equals("1");
    }

    /**
     * The key is spelled CardEndSymbel, the same spelling setCardEndSymbol writes, so the pair
     * stays matched.
     */
    public static String getCardEndSymbol() {
        return SettingStore.get("CardEndSymbel", "");
    }

    public static boolean isDatabaseCorrupted() {
        return SettingStore.get("DatabaseCorrupted", "0").equals("1");
    }

    public static boolean isFlowInPrint() {
        return SettingStore.get("flowInPrint", "1").equals("1");
    }

    /**
     * 是否需要辅助线
     */
    public static boolean isIdentifyAreaHelpLine() {
        return SettingStore.get("IdentifyAreaHelpLine", "1").equals("1");
    }

    public static int getLableLeftMargin() {
        return Integer.parseInt(SettingStore.get("lable_left_margin", "0"));
    }

    public static boolean isOpenTableWithoutChooseStation() {
        return SettingStore.get("OpenTableWithoutChooseStation", "0").equals("1");
    }

    public static boolean isPrintCheckout() {
        return Integer.parseInt(SettingStore.get("printCheckout", "1")) == 1;
    }

    public static boolean isRetailFeatureLocal() {
        return SettingStore.get("RetailFeatureLocal", "0").equals("1");
    }

    /**
     * Returns the stored port or a fixed device path. hasSerialChargingMachinePort reads the same
     * key with an empty default, so the two disagree while nothing is stored.
     */
    public static String getSerialChargingMachinePort() {
        String port = "/dev/COM1";
        return SettingStore.get("serial_charging_machine_port", port);
    }

    public static boolean isAutoSetting() {
        return Integer.parseInt(SettingStore.get("autoSetting", "0")) == 1;
    }

    public static boolean isWebOrderNotifyPickup() {
        return SettingStore.get("webOrderNotifyPickup", "0").equals("1");
    }

    public static void setAiManagementCloud(boolean isOpen) {
        SettingStore.put("AiManagementCloud", isOpen ? "1" : "0");
    }

    public static void setCardEndSymbol(String symbol) {
        SettingStore.put("CardEndSymbel", symbol);
    }

    public static void setCustomerLoginPopCoupon(boolean isPopCoupon) {
        SettingStore.put("customerLoginPopCoupon", isPopCoupon ? "1" : "0");
    }

    /**
     * 是否设置赠品数量
     */
    public static void setFlowInSetGiftQty(boolean isSetGiftQty) {
        SettingStore.put("flowInSetGiftQty", isSetGiftQty ? "1" : "0");
    }

    public static final void setChildStore(boolean childStore) {
        SettingStore.put("isChildStore", childStore ? "1" : "0");
    }

    public static void setLearnedListBackUpDateTime(String date) {
        SettingStore.put("learnedListBackUpDateTime", date);
    }

    public static void setProductAutoPeeling(boolean autoPeeling) {
        SettingStore.put("isProductAutoPeeling", autoPeeling ? "1" : "0");
    }

    public static void setShowCustomerSet(boolean autoPeeling) {
        SettingStore.put("showCustomerSet", autoPeeling ? "1" : "0");
    }

    public static void setIntegrateReceipt(boolean isTrue) {
        SettingStore.put("IntegrateReceipt", isTrue ? "1" : "0");
    }

    /**
     * variable.toString() dereferences the Integer, so a null argument throws NullPointerException
     * and nothing is stored. The same holds for the other pay-method-code setters, whose getters
     * default to -1.
     */
    public static void setWxPayChannelPayMethodCode(Integer variable) {
        SettingStore.put("wxPayChannelPayMethodCode", variable.toString());
    }

    public static boolean isAdyenPrintCustomerCopy() {
        return SettingStore.get("AdyenPrintCustomerCopy", "0").equals("1");
    }

    public static int getCardKeyType() {
        return Integer.parseInt(SettingStore.get("CardKeyType", "0"));
    }

    /**
     * Any exception, including a NumberFormatException from bad stored text, leaves the caller's
     * default as the result. The default is turned into text only to pass it to SettingStore.get.
     */
    public static float getDebugPrintRecordFloatX(float defaultValue) {
        try {
            String sdefaultValue = String.valueOf(defaultValue);
            String x = SettingStore.get("debug_print_record_float_x", sdefaultValue);
            defaultValue = Float.parseFloat(x);
        } catch (Exception ignore) {
        }
        return defaultValue;
    }

    public static boolean isFlowInProductUpdateSupplier() {
        return Integer.parseInt(SettingStore.get("flowInProductUpdateSupplier", "1")) == 1;
    }

    public static String getIdentifyAreaParam() {
        return SettingStore.get("IdentifyAreaParam", "");
    }

    public static int getLableTopMargin() {
        return Integer.parseInt(SettingStore.get("lable_top_margin", "0"));
    }

    public static boolean isOrderCurrent() {
        return SettingStore.get("orderCurrent", "1").equals("1");
    }

    /**
     * The default "0-1" is plain text and is not parsed here; setPrintDayNo stores any text
     * unchecked.
     */
    public static String getPrintDayNo() {

        return SettingStore.get("PrintDayNo", "0-1");

    }

    public static String getRetailModelVersion() {

        return SettingStore.get("RetailModelVersion", "");
    }

    public static final String getSerialLedPort() {
        return SettingStore.get("serialLedPort", AppConfig.defaultLedPort);
    }

    /**
     * 外卖订单接收是否打印收据
     */
    public static boolean isTakeOutOrderPrintReceipt() {
        return "1".equals(SettingStore.get("takeOutOrderPrintReceipt", "1"));
    }

    public static boolean isWebOrderPrintComboDetail() {
        return SettingStore.get("webOrderPrintComboDetail", "0").equals("1");
    }

    public static void setAiReplaceUseSystemKeyboard(boolean aiReplaceUseSystemKeyboard) {
        SettingStore.put("aiReplaceUseSystemKeyboard", aiReplaceUseSystemKeyboard ? "1" : "0");
    }

    public static void setCardKeyType(int type) {
        SettingStore.put("CardKeyType", String.valueOf(type));
    }

    public static void setDarkMode(boolean darkMode) {
        SettingStore.put("DarkMode", darkMode ? "1" : "0");
    }

    public static void setFlowInSizeJson(String sizeJson) {
        SettingStore.put("FlowInSizeJson", sizeJson);
    }

    public static void setReadCardId(boolean readCardId) {
        SettingStore.put("IsReadCardId", readCardId ? "1" : "0");
    }

    public static final void setLeftShoppingArea(boolean enble) {
        SettingStore.put("leftShoppingArea", enble ? "1" : "0");
    }

    public static void setPackageLabelIndex(int selectType) {
        SettingStore.put("packageLabelIndex", String.valueOf(selectType));
    }

    public static void setScannerInputDeviceAutoLearnBlocked(String json) {
        SettingStore.put("scannerInputDeviceAutoLearnBlocked", json);
    }

    public static void setShowGetHangeByCamara(boolean isOpen) {
        SettingStore.put("showGetHangeByCamara", isOpen ? "1" : "0");
    }

    public static void setTyroPrintCustomerCopy(boolean isOpen) {
        SettingStore.put("TyroPrintCustomerCopy", isOpen ? "1" : "0");
    }

    public static void setWxTakeFoodNotice(boolean wxTakeFoodNotice) {
        SettingStore.put("wxTakeFoodNotice", wxTakeFoodNotice ? "1" : "0");
    }

    public static String getAdyenSn() {
        return SettingStore.get("adyenTerminalSn", "");
    }

    /**
     * 读卡密码
     */
    public static String getCardPassword() {
        // Two flavors each have their own built-in default key text, and every other flavor shares
        // one. A value written by setCardPassword wins over all of them.
        String defaultPassword;
        String flavor = AppConfig.flavor;
        if (flavor.equals("restaurantQuickCashForCyx")) {
            defaultPassword = "5321cab67890";
        } else if (flavor.equals("landiA8")) {
            defaultPassword = "383231313238";
        } else {
            defaultPassword = "FFFFFFFFFFFF";
        }
        return SettingStore.get("CardPassword", defaultPassword);
    }

    public static float getDebugPrintRecordFloatY(float defaultValue) {
        try {
            String sdefaultValue = String.valueOf(defaultValue);
            String y = SettingStore.get("debug_print_record_float_y", sdefaultValue);
            defaultValue = Float.parseFloat(y);
        } catch (Exception ignore) {
        }
        return defaultValue;
    }

    public static boolean isFlowInSelectSupplierFirst() {
        return SettingStore.get("flowInSelectSupplierFirst", "0").equals("1");
    }

    public static int getIdentifySensingMode() {
        return Integer.parseInt(SettingStore.get("IdentifySensingMode", "0"));
    }

    public static int getLableWidth() {
        return Integer.parseInt(SettingStore.get("lable_width", "40"));
    }

    public static boolean isOrderPageSettingSingleGuide() {
        return SettingStore.get("OrderPageSettingSingleGuide", "0").equals("1");
    }

    public static boolean isPrintDeliverReceipts() {
        return SettingStore.get("PrintReceiveReceiptsDeliver", "1").equals("1");
    }

    public static boolean isRetailPayOnMain() {
        return SettingStore.get("retailPayOnMain", "0").equals("1");
    }

    /**
     * The default starts as AppConfig.defaultScalePort and becomes a fixed serial path when
     * CurrencyConfig reports a built-in or serial scale, or for the giLongAiWeighing flavor. A
     * stored port wins over all of these.
     */
    public static final String getSerialScalePort() {
        String defPort = AppConfig.defaultScalePort;

        if (CurrencyConfig.hasBuiltInScale() || CurrencyConfig.hasSerialScale()) {
            defPort = "/dev/ttyS4";
        }

        if ("giLongAiWeighing".equals(AppConfig.flavor)) {
            defPort = "/dev/ttyS4";
        }

        return SettingStore.get("serialScalePort", defPort);
    }

    public static boolean isWebOrderPrompt() {
        return Integer.parseInt(SettingStore.get("webOrderPrompt", "1")) == 1;
    }

    public static String getTakeOutPrintComboSources() {
        return SettingStore.get("takeOutPrintComboSources", "");
    }

    public static void setAliPayChannelPayMethodCode(Integer variable) {
        SettingStore.put("aliPayChannelPayMethodCode", variable.toString());
    }

    /**
     * 设置读卡密码
     */
    public static void setCardPassword(String cardPassword) {
        SettingStore.put("CardPassword", cardPassword);
    }

    /**
     * 数据库错乱
     */
    public static void setDatabaseCorrupted(boolean damaged) {
        SettingStore.put("DatabaseCorrupted", damaged ? "1" : "0");
    }

    public static void setFlowInWeightProductRepeat(boolean isSelect) {
        SettingStore.put("flowInWeightProductRepeat", isSelect ? "1" : "0");
    }

    //是否搜索称重商品
    public static void setSearchWeightProduct(boolean notSearch) {
        SettingStore.put("isSearchWeightProduct", notSearch ? "1" : "0");
    }

    public static final void setLocalDeviceUid(String deviceUid) {
        SettingStore.put("LocalDeviceUid", deviceUid);
    }

    public static void setProductCameraDevice(String productCameraDevice) {
        SettingStore.put("ProductCameraDevice", productCameraDevice);
    }

    public static void setScannerInputDevices(String scannerInputDevices) {
        SettingStore.put("scannerInputDevices", scannerInputDevices);
    }

    public static void setShowLastTicketInfo(boolean isSelect) {
        SettingStore.put("show_last_ticket_info", isSelect ? "1" : "0");
    }

    public static void setTyroSimulatorConfiguration(boolean tyroSimulatorConfiguration) {
        SettingStore.put("tyroSimulatorConfiguration", tyroSimulatorConfiguration ? "1" : "0");
    }

    public static void setXmsmkWhiteListUpdateTime(String xmsmkWhiteListUpdateTime) {
        SettingStore.put("XmsmkWhiteListUpdateTime", xmsmkWhiteListUpdateTime);
    }

    @Nullable
    public static BelongerResponseModel getAgentUser() {
        String result = SettingStore.get("AgentUser", null);
        if (StringUtil.isNotEmpty(result)) {
            return gson.fromJson(result, BelongerResponseModel.class);
        }

        return null;
    }

    public static String getCardRuleNewData() {
        String result = SettingStore.get("CardRuleNewData", "");
        AppLog.info("jcs---->CardRuleNewData get = " + result);
        return result;
    }

    // 烘焙行业返回0，其他返回1
    private static int getNotCateringFlag() {
        boolean notCatering = false;
        if (AppConfig.useAccountIndustry) {
            SdkUser user = AppState.sdkUser;
            if (user != null) {
                notCatering = "\u70d8\u7119\u884c\u4e1a".equals(user.getIndustry());
            }
        } else {
            notCatering = AppConfig.industryType == 6;
        }

        return notCatering ? 0 : 1;
    }

    public static boolean isFlowInSetGiftQty() {
        return SettingStore.get("flowInSetGiftQty", "0").equals("1");
    }

    public static long getImageRecognitionRemainingTimes() {
        return Long.parseLong(SettingStore.get("ImageRecognitionRemainingTimes", "1"));
    }

    public static boolean isLandiQueryConfirm() {
        return SettingStore.get("landiQueryConfirm", "1").equals("1");
    }

    public static boolean isOrderSend() {
        return SettingStore.get("orderSend", "1").equals("1");
    }

    public static int getPrintReceiveReceiptsTimeDeliver() {
        return Integer.parseInt(SettingStore.get("PrintReceiveReceiptsTimeDeliver", "1"));
    }

    /**
     * 零售是否使用厨房功能
     */
    public static final boolean isRetailUseKitchen() {
        return SettingStore.get("retailUseKitchen", "0").equals("1");
    }

    public static String getServerIpInfo() {

        return SettingStore.get("server_ip_info", "");

    }

    public static boolean isTakeOutSettingUpdate() {
        return SettingStore.get("takeOutSettingUpdate", "0").equals("1");
    }

    public static boolean isNetOrderRewarning() {
        return SettingStore.get("webOrderRewarning", "1").equals("1");
    }

    public static void setAlipayBrushFaceConf(boolean on) {
        SettingStore.put("alipayBrushFaceConf", on ? "1" : "0");
    }

    public static void setCardRuleNewData(String cardRuleNewData) {
        AppLog.info("jcs---->CardRuleNewData set = " + cardRuleNewData);
        SettingStore.put("CardRuleNewData", cardRuleNewData);
    }

    public static void setDebugPrintRecordFloatX(float x) {
        SettingStore.put("debug_print_record_float_x", String.valueOf(x));
    }

    public static void setShowEatingNumber(boolean isShowEatingNumber) {
        SettingStore.put("IsShowEatingNumber", isShowEatingNumber ? "1" : "0");
    }

    public static void setLocalLanguage(String localLanguage) {
        SettingStore.put("LocalLanguage", localLanguage);
    }

    public static void setProductDetailUseSimple(boolean useSimple) {
        SettingStore.put("isProductDetailUseSimple", useSimple ? "1" : "0");
    }

    public static void setTyroSurcharge(boolean tyroSurchargeAmountEnable) {
        SettingStore.put("tyroSurchargeAmountEnable", tyroSurchargeAmountEnable ? "1" : "0");
    }

    public static void setHysWeeBoPayAliPayEnable(boolean wxisfirst) {
        SettingStore.put("hysWeeBoPayAliPayEnable", wxisfirst ? "1" : "0");
    }

    public static boolean isAiManagementCloud() {
        return SettingStore.get("AiManagementCloud", "0").equals("1");
    }

    /**
     * 读卡扇区
     */
    public static int getCardSector() {
        // The default sector depends on flavor, like getCardPassword and getCardDataType;
        // setCardSector stores the index as int text, and non-numeric text throws.
        String flavor = AppConfig.flavor;
        int defaultSector;
        if (flavor.equals("restaurantQuickCashForCyx")) {
            defaultSector = 7;
        } else if (flavor.equals("landiA8")) {
            defaultSector = 2;
        } else {
            defaultSector = 0;
        }
        return Integer.parseInt(SettingStore.get("CardSector", String.valueOf(defaultSector)));
    }

    /**
     * Starts from the printer_baud_rate string resource and overrides it for two flavors. Both
     * checks run, but one flavor cannot match both, so at most one override applies. The text is
     * returned unparsed; getReceiptBaudrateIndex and resetBaudrate use it as their default.
     */
    public static String getPrinterBaudRate() {
        String defValue = ManagerApp.m().getResources().getString(R.string.printer_baud_rate);
        if (AppConfig.flavor.equals("HaoShun2")) {
            defValue = "3";
        }
        if (AppConfig.flavor.equals("chinazbc")) {
            defValue = "4";
        }

        return defValue;
    }

    public static boolean isFlowInShelfLife() {

        return SettingStore.get("flowInShelfLife", "0").equals("1");

    }

    /**
     * The default follows isTakeOutOrderPrintReceipt(), so until setInStoreOrderPrintReceipt
     * writes this key, the in-store answer mirrors the takeout one.
     */
    public static boolean isInStoreOrderPrintReceipt() {
        String result = SettingStore.get("inStoreOrderPrintReceipt", isTakeOutOrderPrintReceipt() ? "1" : "0");
        return "1".equals(result) ? true : false;
    }

    public static String getLastAutoBackUpTime() {
        return SettingStore.get("lastAutoBackUpTime", "");
    }

    public static boolean isOrderTake() {
        return SettingStore.get("orderTake", "1").equals("1");
    }

    public static boolean isPrintElemePreOrderMealReminder() {
        String result = SettingStore.get("printElemePreOrderMealReminder", "1");
        return "1".equals(result) ? true : false;
    }

    public static int getReturnToTableListOrTableDetails() {
        return Integer.parseInt(SettingStore.get("ReturnToTableListOrTableDetails", "0"));
    }

    public static String getServerPortInfo() {

        return SettingStore.get("server_port_info", "9315");

    }

    public static int getTargetDensityDpi() {
        return Integer.parseInt(SettingStore.get("targetDensityDpi", "-1"));
    }

    public static boolean isWeborderAutoVerification() {
        int i = Integer.parseInt(SettingStore.get("WeborderAutoVerification", "0"));
        return i == 1;
    }

    public static void setAlipayTouchConfigJson(String json) {
        SettingStore.put("AlipayTouchConfigJson", json);
    }

    public static void setCardSector(int sectorIndex) {
        SettingStore.put("CardSector", String.valueOf(sectorIndex));
    }

    public static void setDebugPrintRecordFloatY(float y) {
        SettingStore.put("debug_print_record_float_y", String.valueOf(y));
    }

    public static void setFlowOutPrint(boolean isSelect) {
        SettingStore.put("flowOutPrint", isSelect ? "1" : "0");
    }

    public static void setShowPickTime(boolean isShowPickTime) {
        SettingStore.put("IsShowPickTime", isShowPickTime ? "1" : "0");
    }

    public static void setLocalPortInfo(String portInfo) {
        SettingStore.put("local_port_info", portInfo);
    }

    public static void setPackagePrinterIpInfo(String ipInfo) {
        SettingStore.put("package_printer_ip_info", ipInfo);
    }

    public static void setProductDetailZoomIn(boolean isZoomIn) {
        SettingStore.put("productDetailZoomIn", isZoomIn ? "1" : "0");
    }

    /**
     * Stores the user as JSON. A null user passes null to SettingStore.put and leaves the guider
     * switch alone.
     */
    public static void setSdkUser(SdkUser user) {
        if (user != null) {
            SettingStore.put("sdkUser", gson.toJson(user));
            // 尚未设置过导购开关时，默认开启
            if (FeatureSwitch.isGuiderDefaultOn() && TextUtils.isEmpty(SettingStore.get("use_guider"))) {
                setUseGuider(true);
                AppConfig.useGuider = isUseGuider();
            }
        } else {
            SettingStore.put("sdkUser", null);
        }
    }

    public static void setShowReturnVisit(boolean showReturnVisit) {
        SettingStore.put("showReturnVisit", showReturnVisit ? "1" : "0");
    }

    public static void setUnPayChannelPayMethodCode(Integer payMethodCode) {
        SettingStore.put("unPayChannelPayMethodCode", payMethodCode.toString());
    }

    public static void setHysWeeBoPayEzlinkEnable(boolean enabled) {
        SettingStore.put("hysWeeBoPayEzlinkEnable", enabled ? "1" : "0");
    }

    public static boolean isAiReplaceUseSystemKeyboard() {
        return SettingStore.get("aiReplaceUseSystemKeyboard", "0").equals("1");
    }

    public static int getCardStart() {
        return Integer.parseInt(SettingStore.get("CardStart", "0"));
    }

    /**
     * resetDefaultHangMarkNo writes AppState.defaultHangMarkNo under this key, so after a reset
     * this getter returns that number; before any write it returns 0.
     */
    public static int getDefaultHangMarkNo() {
        return Integer.parseInt(SettingStore.get("defaultHangMarkNo", "0"));
    }

    public static boolean isFlowInSubtotal() {
        return SettingStore.get("flowInSubtotal", "0").equals("1");
    }

    public static String getInductiveWeight() {
        return SettingStore.get("InductiveWeight", "10");
    }

    @Nullable
    public static String getLastHangDate() {
        return SettingStore.get("lastHangDate", null);
    }

    public static boolean isOrderingPageShowOrderedItems() {
        return SettingStore.get("OrderingPageShowOrderedItems", "1").equals("1");
    }

    public static boolean isPrintImageUseNewCmd() {
        return SettingStore.get("PrintImageUseNewCmd", "1").equals("1");
    }

    public static boolean isReverseKitchenPrint() {
        return SettingStore.get("reverse_kitchen_print", "0").equals("1");
    }

    public static boolean isServingTimeOutSetting() {
        return SettingStore.get("ServingTimeOutSetting", "1").equals("1");
    }

    public static boolean isWeeBoPayDbsMaxPayNow() {
        return SettingStore.get("weeBoPayDbsMaxPayNow", "1").equals("1");
    }

    public static void setAlipayTouchSn(String value) {
        SettingStore.put("AlipayTouchSn", value);
    }

    public static void setCardStart(String value) {
        SettingStore.put("CardStart", TextUtils.isEmpty(value) ? "0" : value);
    }

    public static void setFlowOutWeightProductRepeat(boolean enabled) {
        SettingStore.put("flowOutWeightProductRepeat", enabled ? "1" : "0");
    }

    public static void setShowWatingNumber(boolean enabled) {
        SettingStore.put("IsShowWatingNumber", enabled ? "1" : "0");
    }

    public static void setPayOnMain(boolean enabled) {
        SettingStore.put("payOnMain", enabled ? "1" : "0");
    }

    /**
     * A null scope type stores "", which getSellScopeType reads back as null.
     */
    public static void setProductSellScopeType(Integer scopeType) {
        SettingStore.put("ProductSellScopeType", scopeType != null ? "" + scopeType : "");
    }

    public static void setSmsRechargeWarningDialog(boolean enabled) {
        SettingStore.put("SMSRechargeWarningDialog", enabled ? "1" : "0");
    }

    public static void setUniqueCodeRule(String value) {
        SettingStore.put("uniqueBarcode", value);
    }

    public static void setHysWeeBoPayGrabPayEnable(boolean enabled) {
        SettingStore.put("hysWeeBoPayGrabPayEnable", enabled ? "1" : "0");
    }

    public static int getAliPayChannelPayMethodCode() {
        return Integer.parseInt(SettingStore.get("aliPayChannelPayMethodCode", "-1"));
    }

    public static String getCardStartSymbel() {
        return SettingStore.get("CardStartSymbel", "");
    }

    // "1" unless the device type switches say otherwise
    public static String getEditionFlag() {
        return !FeatureSwitch.isSpecialDevice()
                && (!FeatureSwitch.isCustomDevice() || !FeatureSwitch.isCustomDeviceSupported()) ? "1" : "0";
    }

    public static boolean isFlowInSupplier() {
        return SettingStore.get("flowInSupplier", "0").equals("1");
    }

    public static int getIndustryCode() {
        return Integer.parseInt(SettingStore.get("industryCode", "-1"));
    }

    public static String getLastHostRegisterResponse() {
        return SettingStore.get("LastHostRegisterResponse");
    }

    public static boolean isOrderingPageShowPayment() {
        // The default comes from AppConfig.showPaymentDefault; clearFeatureSettings removes this
        // key, which brings that default back.
        return SettingStore.get("OrderingPageShowPayment", AppConfig.showPaymentDefault ? "1" : "0").equals("1");
    }

    public static boolean isPrintLabelTurnEscPictures() {
        return SettingStore.get("printLabelTurnEscPictures", "0").equals("1");
    }

    public static boolean isSaleListCombine() {
        return SettingStore.get("sale_list_combine", "1").equals("1");
    }

    public static int getServingTimeOutTime() {
        return Integer.parseInt(SettingStore.get("ServingTimeOutTime", "20"));
    }

    /**
     * The default is 1 only when AppState.sellingManager is set and VipServiceHelper.isEnabled()
     * holds. The null check comes first, so the helper is not asked while there is no selling
     * manager.
     */
    public static int getThemeColor() {
        return Integer.parseInt(SettingStore.get("ThemeColor",
                String.valueOf(AppState.sellingManager != null && VipServiceHelper.isEnabled() ? 1 : 0)));
    }

    public static boolean isWeeBoPayOcbcPayNow() {
        return SettingStore.get("weeBoPayOCBCPayNow", "0").equals("1");
    }

    public static void setAllowAddProductAttribute(boolean enabled) {
        SettingStore.put("allowAddProductAttribute", enabled ? "1" : "0");
    }

    public static void setCardStartSymbel(String value) {
        SettingStore.put("CardStartSymbel", value);
    }

    public static void setDefaultMarkno(boolean enabled) {
        SettingStore.put("default_markno", enabled ? "1" : "0");
    }

    public static void setFlowPrintLabelCheck(boolean enabled) {
        SettingStore.put("isFlowPrintLabelCheck", enabled ? "1" : "0");
    }

    public static void setTvMode(boolean enabled) {
        SettingStore.put("isTvMode", enabled ? "1" : "0");
    }

    public static void setProductSpeech(boolean enabled) {
        SettingStore.put("productSpeech", enabled ? "1" : "0");
    }

    public static void setSecondDspPlayAd(boolean enabled) {
        SettingStore.put("SecondDspPlayAD", enabled ? "1" : "0");
    }

    public static void setShowScaleUnit(int value) {
        SettingStore.put("showScaleUnit", String.valueOf(value));
    }

    public static void setUniqueCodeRuleType(int value) {
        SettingStore.put("uniqueBarcodeRuleMode", String.valueOf(value));
    }

    public static void setHysWeeBoPayMasterEnable(boolean enabled) {
        SettingStore.put("hysWeeBoPayMasterEnable", enabled ? "1" : "0");
    }

    public static boolean isAlipayBrushFaceConf() {
        return SettingStore.get("alipayBrushFaceConf", "0").equals("1");
    }

    public static int getCardType() {
        return Integer.parseInt(SettingStore.get("CardType", "0"));
    }

    public static boolean isDefaultMarkno() {
        return SettingStore.get("default_markno", "1").equals("1");
    }

    public static boolean isFlowInUnit() {
        return SettingStore.get("flowInUnit", "0").equals("1");
    }

    public static int getInnerPrinterType() {
        return Integer.parseInt(SettingStore.get("inner_printer_type", "1"));
    }

    public static String getPushDatetime() {
        return SettingStore.get("push_datetime", "3099-01-01 00:00:00");
    }

    public static boolean isPrintLogo() {
        return SettingStore.get("printLogo", "1").equals("1");
    }

    /**
     * Saved headers are read as a list, and each default header not equal to one already in it is
     * appended. Nothing is written back, so the merge runs again on every call. With no saved JSON
     * the plain defaults are returned, without the serial-number or batch headers added below.
     */
    public static List<SalesModelHeader> getSalesModelHeaders() {
        String json = SettingStore.get("salesModelHeader");
        if (StringUtil.isNotEmpty(json)) {
            List<SalesModelHeader> list = JsonUtil.getGson().fromJson(json, new TypeToken<List<SalesModelHeader>>() {}.getType());
            // add any default header missing from the stored list
            for (SalesModelHeader header : SalesModelHeader.getDefaultSalesModelHeader()) {
                int found = 0;
                for (int index = 0; index < list.size(); index++) {
                    if (list.get(index).equals(header)) {
                        found = 1;
                    }
                }
                if (found == 0) {
                    list.add(header);
                }
            }
            // When serial numbers are enabled, or AppConfig.batchEnabled is set for the batch
            // case, a header for that item type with true as its second argument is appended if no
            // equal header is present. It goes into the returned list only, not into the store.
            if (FeatureSwitch.isSerialNumberEnabled()) {
                SalesModelHeader header = new SalesModelHeader(SalesModelHeader.HeaderItemType.序列号.getCode(),
                        true);
                if (!list.contains(header)) {
                    list.add(header);
                }
            }
            if (AppConfig.batchEnabled) {
                SalesModelHeader header = new SalesModelHeader(SalesModelHeader.HeaderItemType.批次.getCode(), true);
                if (!list.contains(header)) {
                    list.add(header);
                }
            }
            return list;
        }
        return SalesModelHeader.getDefaultSalesModelHeader();
    }

    public static final int getShanSongDeliverGoodsType() {
        return Integer.parseInt(SettingStore.get("shanSongDeliverGoodsType", "-1"));
    }

    public static int getThresholdValue() {
        return Integer.parseInt(SettingStore.get("ThresholdValue", FeatureSwitch.isCompactDevice() ? "50" : "70"));
    }

    /**
     * Only NumberFormatException is caught, and the result then stays 1, the same as the default.
     */
    public static int getWeighingVoiceFields() {
        int fields = 1;
        try {
            fields = Integer.parseInt(SettingStore.get("weighingVoiceFields", String.valueOf(1)));
        } catch (NumberFormatException e) {}
        return fields;
    }

    public static void setAllowCustomerLogin(boolean enabled) {
        SettingStore.put("AllowCustomerLogin", enabled ? "1" : "0");
    }

    public static void setCardType(int cardType) {
        SettingStore.put("CardType", String.valueOf(cardType));
    }

    /**
     * A null product passes null to SettingStore.put. Otherwise the product's barcode is stored,
     * so getDefaultWeighingProduct returns a barcode, not a product.
     */
    public static void setDefaultWeighingProduct(Product product) {
        if (product == null) {
            SettingStore.put("defaultWeighingProduct", null);
        } else {
            SettingStore.put("defaultWeighingProduct", product.getSdkProduct().getBarcode());
        }
    }

    public static void setFlowRequestPrint(boolean enabled) {
        SettingStore.put("flowRequestPrint", enabled ? "1" : "0");
    }

    public static void setJobNumberAutoLogin(boolean enabled) {
        SettingStore.put("JobNumberAutoLogin", enabled ? "1" : "0");
    }

    /**
     * Stamps the event with createTime before storing it as JSON. A null event is stored as the
     * JSON null, without a timestamp. getLookWebOrderDialog parses it back, and
     * removeLookWebOrderDialog deletes the key.
     */
    public static void setLookWebOrderDialog(WebOrderEvent event, long createTime) {
        if (event != null) {
            event.setCreatTime(createTime);
        }
        SettingStore.put("LookWebOrderDialog", JsonUtil.getGson().toJson(event));
    }

    public static void setPaymentNeedMarkNoPop(boolean enabled) {
        SettingStore.put("paymentNeedMarkNoPop", enabled ? "1" : "0");
    }

    public static final void setSecondDspShowCustomerInfo(boolean enabled) {
        SettingStore.put("secondDspShowCustomerInfo", enabled ? "1" : "0");
    }

    public static void setShowSideCustomerConf(boolean enabled) {
        SettingStore.put("showSideCustomerConf", enabled ? "1" : "0");
    }

    public static void setUpdateStorePassword(boolean enabled) {
        SettingStore.put("updateStorePassword", enabled ? "1" : "0");
    }

    public static void setHysWeeBoPayNetsFlashEnable(boolean enabled) {
        SettingStore.put("hysWeeBoPayNetsFlashEnable", enabled ? "1" : "0");
    }

    public static String getAlipayTouchConfigJson() {
        return SettingStore.get("AlipayTouchConfigJson");
    }

    public static boolean isCheckListSplitSameProduct() {
        return SettingStore.get("checkListSplitSameProduct", "0").equals("1");
    }

    /**
     * Outside guoquanSelfRetail mode the default is 0 when scale barcodes are disabled and 1
     * otherwise; guoquanSelfRetail mode always gets 0.
     */
    public static int getDefaultScaleMode() {
        if (!"guoquanSelfRetail".equals(AppConfig.applicationMode)) {
            return AppConfig.isScaleBarcodeDisabled() ? 0 : 1;
        }
        return 0;
    }

    public static boolean isFlowInWeightProductRepeat() {
        return SettingStore.get("flowInWeightProductRepeat", "0").equals("1");
    }

    public static boolean isInputNumAfterIdentify() {
        return SettingStore.get("InputNumAfterIdentify", "0").equals("1");
    }

    public static String getClerkLast() {
        return SettingStore.get("clerk_last", "");
    }

    public static int getPackageLabelIndex() {
        return Integer.parseInt(SettingStore.get("packageLabelIndex", "-1"));
    }

    /**
     * Defaults to on, unlike isAccurateBarcodeSearch, whose key and default are separate.
     */
    public static boolean isBarcodeAccurateSearch() {
        return SettingStore.get("barcode_accurate_search", "1").equals("1");
    }

    public static boolean isShelfLifeWarnNotification() {
        return SettingStore.get("shelfLifeWarnNotification", "0").equals("1");
    }

    public static boolean isTicketNoPoint() {
        return SettingStore.get("ticketNoPoint", "0").equals("1");
    }

    public static String getWeightAutoAddProductBarcode() {
        return SettingStore.get("weightAutoAddProductBarcode", "");
    }

    public static void setAllowSwitchWholeSaleMode(boolean enabled) {
        SettingStore.put("allowSwitchWholeSaleMode", enabled ? "1" : "0");
    }

    public static void setCheckDataCollectingMoreTip(boolean enabled) {
        SettingStore.put("checkDataCollectingMoreTip", enabled ? "1" : "0");
    }

    public static void setFlowRfidCheck(boolean enabled) {
        SettingStore.put("isFlowRfidCheck", enabled ? "1" : "0");
    }

    public static void setKPayConnectionAddress(String value) {
        SettingStore.put("KPayConnectionAddress", value);
    }

    public static void setPlayPayVoice(boolean enabled) {
        SettingStore.put("playPayVoice", enabled ? "1" : "0");
    }

    public static void setQuerySyncDatetime(String value) {
        SettingStore.put("query_sync_datetime", value);
    }

    public static void setSecondDspShowWeightInfo(boolean enabled) {
        SettingStore.put("SecondDsp_show_weight_info", enabled ? "1" : "0");
    }

    public static void setShowWipeZero(boolean enabled) {
        SettingStore.put("showWipeZero", enabled ? "1" : "0");
    }

    public static void setUploadMiRleInvoice(boolean enabled) {
        SettingStore.put("uploadMiRleInvoice", enabled ? "1" : "0");
    }

    public static void setHysWeeBoPaySingtelDashEnable(boolean enabled) {
        SettingStore.put("hysWeeBoPaySingtelDashEnable", enabled ? "1" : "0");
    }

    public static String getAlipayTouchSn() {
        return SettingStore.get("AlipayTouchSn", "");
    }

    public static boolean isInputOnlinePayCodeManual() {
        return SettingStore.get("InputOnlinePayCodeManual", "0").equals("1");
    }

    public static int getPackageScaleType() {
        return Integer.parseInt(SettingStore.get("packageScaleType", "2"));
    }

    public static boolean isPrintProducerReceipt() {
        return SettingStore.get("printProducerReceipt", "0").equals("1");
    }

    /**
     * In guoquanSelfRetail mode, the first call finds the marker unset, rewrites a missing or "1"
     * value to a stored "0", and then sets the marker, so a "1" saved later stays. Example: a
     * first call with "1" stored returns 0 and stores "0"; a first call with "2" stored returns 2
     * and only sets the marker. Outside that mode a missing value uses getDefaultScaleMode().
     */
    public static int getScaleBarcodeType() {
        String value = SettingStore.get("scaleBarcodeType");
        // one-time migration of the default scale barcode type for this mode
        if ("guoquanSelfRetail".equals(AppConfig.applicationMode)
                && !SettingStore.get("guoquanScaleBarcodeDefaultNoneMigrated", "0").equals("1")) {
            // Both an absent value and "1" become "0"; any other stored number is kept as it is.
            if (value == null || "1".equals(value)) {
                SettingStore.put("scaleBarcodeType", "0");
                value = "0";
            }
            SettingStore.put("guoquanScaleBarcodeDefaultNoneMigrated", "1");
        }
        return Integer.parseInt(value == null ? "" + getDefaultScaleMode() : value);
    }

    public static int getShelfLifeWarn() {
        return Integer.parseInt(SettingStore.get("shelfLifeWarnDay", "0"));
    }

    public static int getTicketSaveTimeValue() {
        return Integer.parseInt(SettingStore.get("ticketSaveTimeValue", "0"));
    }

    public static boolean isWeightProductAdd() {
        return SettingStore.get("WeightProductAddCartDefault", "0").equals("1");
    }

    public static void setApkDownloadSuccess(boolean enabled) {
        SettingStore.put("ApkDownloadSuccess", enabled ? "1" : "0");
    }

    public static void setCheckListSplitSameProduct(boolean enabled) {
        SettingStore.put("checkListSplitSameProduct", enabled ? "1" : "0");
    }

    public static void setDeliveryPrinterIpInfo(String deliveryPrinterIP) {
        SettingStore.put("delivery_printer_ip_info", deliveryPrinterIP);
    }

    public static void setFlowScanCheck(boolean enabled) {
        SettingStore.put("isFlowScanCheck", enabled ? "1" : "0");
    }

    /**
     * Normalizes the list with normalizeEnterKeys and stores it under the mode-specific key, the
     * same key getMainBarMenus reads and also normalizes.
     */
    public static void setMainBarMenus(ArrayList<Integer> list) {
        SettingStore.put("mainBarMenus" + getSellSuffix(), gson.toJson(normalizeEnterKeys(list)));
    }

    public static void setPlayTakeoutNewOrderVoice(boolean enabled) {
        SettingStore.put("playTakeoutNewOrderVoice", enabled ? "1" : "0");
    }

    public static void setQuickCashShowCategory(boolean enabled) {
        SettingStore.put("quickCashShowCategory", enabled ? "1" : "0");
    }

    public static final void setSecondDspShowWxCustomerLogin(boolean enabled) {
        SettingStore.put("secondDspShowWxCustomerLogin", enabled ? "1" : "0");
    }

    public static void setUploadTaiwanInvoice(boolean enabled) {
        SettingStore.put("uploadTaiwanInvoice", enabled ? "1" : "0");
    }

    public static void setHysWeeBoPayWechatPayEnable(boolean enabled) {
        SettingStore.put("hysWeeBoPayWechatPayEnable", enabled ? "1" : "0");
    }

    public static boolean isAllowAddProductAttribute() {
        return SettingStore.get("allowAddProductAttribute", "0").equals("1");
    }

    /**
     * The default comes from getDefaultFlagCode(): "1" only on builds that are neither the default
     * nor a custom build. The value is parsed, so non-numeric text throws.
     */
    public static final boolean isCheckNetPrinterByCmd() {
        return Integer.parseInt(SettingStore.get("checkNetPrinterByCmd", getDefaultFlagCode())) == 1;
    }

    /**
     * Uses the device profile's default paper width, except in landi mode on a device model
     * containing C7, which gets "58mm". The width is logged on each call.
     */
    private static String getDefaultTicketTemplate() {
        String defaultWidth = ManagerApp.deviceProfile.getDefaultPaperWidth();
        AppLog.info("defaultW = " + defaultWidth);
        return AppConfig.applicationMode.equals("landi") && ClickGuard.getDeviceModel().contains("C7") ? "58mm" : defaultWidth;
    }

    public static boolean isFlowOutPrint() {
        return SettingStore.get("flowOutPrint", "1").equals("1");
    }

    public static final boolean isChildStore() {
        return SettingStore.get("isChildStore", "0").equals("1");
    }

    public static SdkCashier getLastSdkCashier() {
        String json = SettingStore.get("last_sdkcashier");
        if (json != null && !json.equals("")) {
            return gson.fromJson(json, SdkCashier.class);
        }
        return null;
    }

    public static long getPackageLabelTemplateUid() {
        return Long.parseLong(SettingStore.get("PackageLabelTemplateUid", "0"));
    }

    public static boolean isPrintReceiveReceipts() {
        return SettingStore.get("PrintReceiveReceipts", "0").equals("1");
    }

    public static boolean isScaleContinueMode() {
        return SettingStore.get("ScaleContinueMode", "0").equals("1");
    }

    /**
     * The default is a fixed text; setShopName overwrites it with any text, null included.
     */
    public static String getShopName() {
        return SettingStore.get("ShopName", "\u793a\u4f8b\u5e97");
    }

    public static String getTicketTempInfo() {
        return SettingStore.get("tickettemp_info", getDefaultTicketTemplate());
    }

    public static boolean isWholeOrderGuideDefaultLoginJob() {
        return SettingStore.get("WholeOrderGuideDefaultLoginJob", "0").equals("1");
    }

    public static void setAppendProductMergePrint(boolean enabled) {
        SettingStore.put("AppendProductMergePrint", enabled ? "1" : "0");
    }

    public static void setDemoAccount(String demoAccount) {
        SettingStore.put("demoAccount", demoAccount);
    }

    public static void setKdsSelectProcessTypeNeed(boolean enabled) {
        SettingStore.put("KdsSelectProcessTypeNeed", enabled ? "1" : "0");
    }

    public static void setPlayTakeoutOrderCancelVoice(boolean enabled) {
        SettingStore.put("playTakeoutOrderCancelVoice", enabled ? "1" : "0");
    }

    public static void setQuickReceiptRemarks(boolean enabled) {
        SettingStore.put("quickReceiptRemarks", enabled ? "1" : "0");
    }

    public static void setSecondDspUseAudio(boolean enabled) {
        SettingStore.put("SecondDsp_use_audio", enabled ? "1" : "0");
    }

    public static void setSimilarProduct(String value) {
        SettingStore.put("SimilarProduct", value);
    }

    public static void setSdkUsbInfo(SdkUsbInfo info) {
        if (info == null) {
            SettingStore.put("sdkUsbInfo", "");
        } else {
            SettingStore.put("sdkUsbInfo", JsonUtil.getGson().toJson(info));
        }
    }

    public static void setWeeBoPayDbsMaxPayNow(boolean enabled) {
        SettingStore.put("weeBoPayDbsMaxPayNow", enabled ? "1" : "0");
    }

    public static boolean isAllowCustomerLogin() {
        return SettingStore.get("AllowCustomerLogin", "1").equals("1");
    }

    public static String getDefaultWeighingProduct() {
        return SettingStore.get("defaultWeighingProduct");
    }

    public static boolean isFlowOutWeightProductRepeat() {
        return SettingStore.get("flowOutWeightProductRepeat", "0").equals("1");
    }

    public static boolean isNewVersion() {
        return SettingStore.get("isNewVersion", "0").equals("1");
    }

    public static String getLastSystemSettingPlanTime() {
        return SettingStore.get("LastSystemSettingPlanTime", "");
    }

    public static String getPackagePrinterIpInfo() {
        return SettingStore.get("package_printer_ip_info", "");
    }

    public static int getPrintReceiveReceiptsTime() {
        return Integer.parseInt(SettingStore.get("PrintReceiveReceiptsTime", "1"));
    }

    /**
     * Defaults to "1" when AppConfig.scaleModel is 7 and "0" otherwise; removeScaleDigitType
     * brings that default back.
     */
    public static final int getScaleDigit() {
        return Integer.parseInt(SettingStore.get("scaleDigitType", AppConfig.scaleModel == 7 ? "1" : "0"));
    }

    public static String getShopRemark() {
        return SettingStore.get("ShopRemark");
    }

    public static String getTodayMenuValue() {
        return SettingStore.get("TodayMenuValue", "");
    }

    // Short chain of the app's own callers (up to 6 frames), excluding this class
    private static String getCallerTrace() {
        StringBuilder builder = new StringBuilder(256);
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        int count = 0;
        for (StackTraceElement element : stackTrace) {
            if (element != null && element.getClassName() != null && element.getClassName().contains("valririo")
                    && !AppSettings2.class.getName().equals(element.getClassName())) {
                if (count > 0) {
                    builder.append(" <- ");
                }
                builder.append(element.getClassName());
                builder.append(".");
                builder.append(element.getMethodName());
                builder.append(":");
                builder.append(element.getLineNumber());
                if (++count >= 6) {
                    break;
                }
            }
        }
        return builder.toString();
    }

    public static final void setCheckNetPrinterByCmd(boolean enabled) {
        SettingStore.put("checkNetPrinterByCmd", enabled ? "1" : "0");
    }

    public static void setDeviceNameValue(String deviceName) {
        SettingStore.put("DeviceNameValue", deviceName);
    }

    public static void setFnNeedWeight(boolean enabled) {
        SettingStore.put("fnNeedWeight", enabled ? "1" : "0");
    }

    public static void setKitchenBeep(boolean enabled) {
        SettingStore.put("kitchen_beep", enabled ? "1" : "0");
    }

    public static void setMaternalSupplyMenuMode(boolean enabled) {
        SettingStore.put("isMaternalSupplyMenuMode", enabled ? "1" : "0");
    }

    public static void setPopCustomerCoupon(boolean enabled) {
        SettingStore.put("popCustomerCoupon", enabled ? "1" : "0");
    }

    public static void setRangeWeight(String value) {
        SettingStore.put("RangeWeight", value);
    }

    public static void setSecondDspUsePicture(boolean enabled) {
        SettingStore.put("SecondDsp_use_picture", enabled ? "1" : "0");
    }

    public static void setUsbRfidProductName(String value) {
        SettingStore.put("UsbRfidProductName", value);
    }

    public static void setWeeBoPayOcbcPayNow(boolean enabled) {
        SettingStore.put("weeBoPayOCBCPayNow", enabled ? "1" : "0");
    }

    public static boolean isApkDownloadSuccess() {
        return SettingStore.get("ApkDownloadSuccess", "1").equals("1");
    }

    /**
     * Defaults to "1" in the selfSale and zspotSelfSale application modes and to "0" in any other
     * mode.
     */
    public static boolean isCheckoutCustomerCardDirectPay() {
        String mode = AppConfig.applicationMode;
        return SettingStore.get("checkoutCustomerCardDirectPay",
                !"selfSale".equals(mode) && !"zspotSelfSale".equals(mode) ? "0" : "1").equals("1");
    }

    public static final int getDeliverGoodsType() {
        return Integer.parseInt(SettingStore.get("deliverGoodsType", "-1"));
    }

    public static boolean isFlowRequestPrint() {
        return SettingStore.get("flowRequestPrint", "1").equals("1");
    }

    public static boolean isPrintQrcode() {
        return SettingStore.get("isPrintQrcode", "1").equals("1");
    }

    public static String getLearnedListBackUpDateTime() {
        return SettingStore.get("learnedListBackUpDateTime");
    }

    public static boolean isPayOnMain() {
        return SettingStore.get("payOnMain", "0").equals("1");
    }

    public static boolean isPrintSeparateProduct() {
        return SettingStore.get("printSeparateProduct", "0").equals("1");
    }

    public static int getScaleHotKeySetting() {
        return Integer.parseInt(SettingStore.get("ScaleHotKeySetting", "0"));
    }

    public static String getShopTel() {
        return SettingStore.get("ShopTel", "xxxx-xxxx");
    }

    public static String getTodayNotSell() {
        return SettingStore.get("TodayNotSell", "");
    }

    public static boolean isWkAddUp() {
        return SettingStore.get("WkAddUp", "0").equals("1");
    }

    public static void setAppointmentOrderManualCb(boolean enabled) {
        SettingStore.put("appointment_order_manual_cb", enabled ? "1" : "0");
    }

    public static void setCheckoutCustomerCardDirectPay(boolean enabled) {
        SettingStore.put("checkoutCustomerCardDirectPay", enabled ? "1" : "0");
    }

    public static void setDiscardProductByTraceCode(boolean enabled) {
        SettingStore.put("DiscardProductByTraceCode", enabled ? "1" : "0");
    }

    public static void setFoodSellBottomMenuShow(boolean enabled) {
        SettingStore.put("foodSellBottomMenuShow", enabled ? "1" : "0");
    }

    public static void setKitchenPrintAgain(boolean enabled) {
        SettingStore.put("kitchenPrintAgain", enabled ? "1" : "0");
    }

    public static void setPopServiceRenewalForWxMiniApp(boolean enabled) {
        SettingStore.put("PopServiceRenewalForWxMiniApp", enabled ? "1" : "0");
    }

    public static final void setReceiptFeedback(boolean enabled) {
        SettingStore.put("receiptFeedback", enabled ? "1" : "0");
    }

    public static void setSecondDspUseVideo(boolean enabled) {
        SettingStore.put("SecondDsp_use_video", enabled ? "1" : "0");
    }

    public static void setHangSplit(boolean enabled) {
        SettingStore.put("hangSplit", enabled ? "1" : "0");
    }

    public static void setUseDelivery(boolean useDelivery) {
        SettingStore.put("useDelivery", useDelivery ? "1" : "0");
    }

    public static boolean isSmsRechargeWarningDialog() {
        return SettingStore.get("SMSRechargeWarningDialog", "1").equals("1");
    }

    public static boolean isAppendProductMergePrint() {
        return SettingStore.get("AppendProductMergePrint", "0").equals("1");
    }

    public static boolean isCheckoutMustFillTraceCode() {
        return SettingStore.get("checkoutMustFillTraceCode", "0").equals("1");
    }

    public static String getDeliveryPrinterIpInfo() {
        return SettingStore.get("delivery_printer_ip_info", "");
    }

    public static boolean isFnNeedWeight() {
        return SettingStore.get("fnNeedWeight", "0").equals("1");
    }

    /**
     * restaurantQuickCashForCyx mode defaults to "0" and every other mode to "1".
     * updateClientSystemSetting stores IsReadCardId inverted from the server value, while
     * setReadCardId stores the given flag directly.
     */
    public static boolean isReadCardId() {
        if (AppConfig.applicationMode.equals("restaurantQuickCashForCyx")) {
            return "1".equals(SettingStore.get("IsReadCardId", "0"));
        }
        return "1".equals(SettingStore.get("IsReadCardId", "1"));
    }

    public static final boolean isLeftShoppingArea() {
        return SettingStore.get("leftShoppingArea", "1").equals("1");
    }

    public static boolean isPrintZeroProduct() {
        return SettingStore.get("print_zero_product", "1").equals("1");
    }

    public static String getScaleIpInfo() {
        return SettingStore.get("scaleIpInfo", "");
    }

    public static int getShoppingCardStyle() {
        return Integer.parseInt(SettingStore.get("shoppingCardStyle", "0"));
    }

    public static String getTvPrepareNumberStayMinutes() {
        return SettingStore.get("tv_prepare_number_stay_minutes", "120");
    }

    public static boolean isWkAutoAdjust() {
        return SettingStore.get("WkAutoAdjust", "0").equals("1");
    }

    public static void setAppointmentProduceStoreId(long storeId) {
        SettingStore.put("appointmentProduceStoreId", String.valueOf(storeId));
    }


    public static void setForcePrintAsImage(boolean need) {
        SettingStore.put("ForcePrintAsImage", need ? "1" : "0");
    }

    public static void setAppointmentRemarkRequire(boolean isAppointmentRemarkRequire) {
        SettingStore.put("appointmentRemarkRequire", isAppointmentRemarkRequire ? "1" : "0");
    }

    public static boolean isAppointmentOrderManualCb() {
        return Integer.parseInt(SettingStore.get("appointment_order_manual_cb", "0")) == 1;
    }

    /**
     * The default follows isPlayPayVoice(): "1" when that flag is on, "0" otherwise. Once
     * setPayVoiceType writes a number, that flag no longer matters here.
     */
    public static int getPayVoiceType() {
        return Integer.parseInt(SettingStore.get("payVoiceType", isPlayPayVoice() ? "1" : "0"));
    }

    public static void setPayVoiceType(int payVoiceType) {
        SettingStore.put("payVoiceType", payVoiceType + "");
    }

    /**
     * remove 为 true 时移除该订单 uid，否则添加
     */
    public static void updateDishModifyPendingOrderUid(long orderUid, boolean remove) {
        List<String> uids = getDishModifyPendingOrderUids();
        Gson listGson = new Gson();
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        if (remove) {
            uids.remove("" + orderUid);
        } else {
            uids.add("" + orderUid);
        }
        SettingStore.put("DishModifyPendingOrderUid", listGson.toJson(uids, listType));
    }

    public static void setFillTraceCode(boolean must) {
        SettingStore.put("checkoutMustFillTraceCode", must ? "1" : "0");
    }

    public static boolean isCheckoutNewVersion() {
        return SettingStore.get("checkoutNewVersion", "1").equals("1");
    }

    public static void setCheckoutNewVersion(boolean newVersion) {
        SettingStore.put("checkoutNewVersion", newVersion ? "1" : "0");
    }

    public static void setExternalScan(boolean useEXternalScan) {
        SettingStore.put("useExternalScan", useEXternalScan ? "1" : "0");
    }

    public static void setPrinterIpInfo(String printerIpInfo) {
        SettingStore.put("printer_ip_info", printerIpInfo);
    }


    public static String getDemoAccount() {
        return SettingStore.get("demoAccount", null);
    }

    public static void setLabelBlineHeight(int height) {
        SettingStore.put("LabelBlineHeight", height + "");
    }

    public static void setLabelBlineMargin(int margin) {
        SettingStore.put("LabelBlineMargin", margin + "");
    }

    public static boolean isShowEatingNumber() {
        return SettingStore.get("IsShowEatingNumber", "1").equals("1");
    }

    public static void setShowKeyboard(boolean show) {
        SettingStore.put("selectWeighingProductShowKeyboard", show ? "1" : "0");
    }

    public static void setSelfOrderAutoHang(boolean hang) {
        SettingStore.put("selfOrderAutoHang", hang ? "1" : "0");
    }

    public static void setDiscountCodePrintRateQuickRates(String rates) {
        SettingStore.put("discount_code_print_rate_pref_quick_rates", rates);
    }

    public static void setDiscountCodePrintRateDefaultRate(int rate) {
        SettingStore.put("discount_code_print_rate_pref_default_rate", rate + "");
    }

    /**
     * The default is a fixed JSON-like text with an unquoted key; it is returned as text and not
     * parsed here.
     */
    public static String getLaneIdSetting() {
        return SettingStore.get("worldPayLaneIDSetting", "{laneId: 9999}");
    }


    public static void setPriceLabelBlineHeight(int height) {
        SettingStore.put("PriceLabelBlineHeight", height + "");
    }

    public static void setPriceLabelBlineMargin(int margin) {
        SettingStore.put("PriceLabelBlineMargin", margin + "");
    }

    /**
     * The default is the TSPL model string resource, replaced by the model resource matching
     * CurrencyConfig's device checks when one of them holds; a stored model wins.
     */
    public static String getPrinterModel() {
        String lableModel = ManagerApp.getInstance().getString(R.string.printer_model_tspl);
        if (CurrencyConfig.isZhiqi()) {
            lableModel = ManagerApp.getInstance().getString(R.string.printer_model_zhiqi);
        } else if (CurrencyConfig.isSunmi()) {
            lableModel = ManagerApp.getInstance().getString(R.string.printer_model_sunmi);
        }

        return SettingStore.get("PrinterModel", lableModel);
    }

    public static int getPrinterNumInfo() {
        return Integer.parseInt(SettingStore.get("printer_num_info", "0"));
    }

    public static void setPrinterNumInfo(int num) {
        SettingStore.put("printer_num_info", num + "");
    }

    /**
     * The device uid is appended to the key, so uid 42 reads kitchen_printer_device_type_42 and
     * each kitchen printer keeps its own type, default 0.
     */
    public static int getKitchenPrinterDeviceType(long deviceUid) {
        return Integer.parseInt(SettingStore.get("kitchen_printer_device_type_" + deviceUid, "0"));
    }

    public static boolean isModeOne() {
        return getUniqueBarcodeRuleMode() == 1;
    }

    /**
     * Defaults to "1" on the default build and "0" elsewhere. TempDishSwitch is one of the
     * featureKeys, so clearFeatureSettings brings this default back.
     */
    public static boolean isTempDishSwitch() {
        return SettingStore.get("TempDishSwitch", AppConfig.isDefaultBuild ? "1" : "0").equals("1");
    }

    public static void setFoodSellBottomMenus(ArrayList<Integer> menus) {
        SettingStore.put("foodSellBottomMenus", gson.toJson(menus));
    }

    /**
     * null, "[]" and JSON that Gson reads as null all give a new empty list. Unlike
     * getMainBarMenus, no defaults are filled in and nothing is written back.
     */
    public static ArrayList<Integer> getFoodSellBottomMenus() {
        String foodSellBottomMenus = SettingStore.get("foodSellBottomMenus", null);
        if (foodSellBottomMenus == null || foodSellBottomMenus.equals("[]")) {
            return new ArrayList<>();
        }
        ArrayList<Integer> menus = gson.fromJson(foodSellBottomMenus, new TypeToken<ArrayList<Integer>>() {
        }.getType());
        if (menus == null) {
            menus = new ArrayList<>();
        }
        return menus;
    }

    /**
     * The default starts as AppConfig.defaultScaleType and is replaced when CurrencyConfig reports
     * one of two scale kinds; setScaleType stores any int as text.
     */
    public static int getScaleType() {
        String defaultScale = AppConfig.defaultScaleType;

        if (CurrencyConfig.isScale28()) {
            defaultScale = "28";
        } else if (CurrencyConfig.isZhiqi()) {
            defaultScale = "11";
        }

        return Integer.parseInt(SettingStore.get("scale_type", defaultScale));
    }

    public static void setScaleType(int type) {
        SettingStore.put("scale_type", type + "");
    }

    public static void setAgentUser(@Nullable BelongerResponseModel belonger) {
        SettingStore.put("AgentUser", belonger == null ? null : gson.toJson(belonger));
    }

    public static void setBelonger(@Nullable BelongerResponseModel belonger) {
        SettingStore.put("belonger", belonger == null ? null : gson.toJson(belonger));
    }

    /**
     * Returns null when the stored text is null or empty, since Gson.fromJson yields null for such
     * input.
     */
    public static WebOrderEvent getLookWebOrderDialog() {
        String lookDialogStr = SettingStore.get("LookWebOrderDialog");

        return JsonUtil.getGson().fromJson(lookDialogStr, new TypeToken<WebOrderEvent>() {
        }.getType());
    }

    public static void setUseGuider(boolean guider) {
        SettingStore.put("use_guider", guider ? "1" : "0");
    }

    public static void setSelectGuider(boolean select) {
        SettingStore.put("SelectGuider", select ? "1" : "0");
    }

    public static boolean isShoppingCartShowUnit() {
        return "1".equals(SettingStore.get("shoppingCartShowUnit", "0"));
    }

    public static int getScaleUnit() {
        return Integer.parseInt(SettingStore.get("scaleUnit", "0"));
    }

    public static void setPrintReceiveReceiptsTime(int time) {
        SettingStore.put("PrintReceiveReceiptsTime", time + "");
    }

    public static boolean isPinPrintCustomerPoint() {
        return SettingStore.get("PinPrintCustomerPoint", "1").equals("1");
    }

    public static void setPrintReceiveReceiptsTimeDeliver(int time) {
        SettingStore.put("PrintReceiveReceiptsTimeDeliver", time + "");
    }


    public static void setInnerPrinterType(int type) {
        SettingStore.put("inner_printer_type", type + "");
    }

    public static void setPrinterPageSizePosition(int position) {
        SettingStore.put("printerPageSizePosition", position + "");
    }

    public static void setPrinterSpeedPosition(int position) {
        SettingStore.put("printerSpeedPosition", position + "");
    }

    public static void setTablePrinterNumInfo(int num) {
        SettingStore.put("table_printer_num_info", num + "");
    }

    public static void setTablePrinterUseType(int type) {
        SettingStore.put("table_printer_use_type", type + "");
    }

    public static void setUseHostPrinter(int need) {
        SettingStore.put("UseHostPrinter", need + "");
    }

    public static void setLableBaudrate(int num) {
        SettingStore.put("lableBaudrate", num + "");
    }

    public static void setScan(int scanType) {
        SettingStore.put("scan_type", scanType + "");
    }

    public static void setClientLastUploadCurrencyInfoDate(long clientLastUploadCurrencyInfoDate) {
        SettingStore.put("ClientLastUploadCurrencyInfoDate", clientLastUploadCurrencyInfoDate + "");
    }

    public static String getDeviceName2() {
        return SettingStore.get("deviceName");
    }

    public static void setCustomerBirthdayRange(int customerBirthdayRange) {
        SettingStore.put("customerBirthdayRange", customerBirthdayRange + "");
    }

    public static int getTvSameNumberSecondScan() {
        return Integer.parseInt(SettingStore.get("tv_same_number_second_scan", "0"));
    }

    public static void setTvSameNumberSecondScan(int tvSameNumberSecondScan) {
        SettingStore.put("tv_same_number_second_scan", tvSameNumberSecondScan + "");
    }

    public static String getTvWaitGetNumberStayMinutes() {
        return SettingStore.get("tv_wait_get_number_stay_minutes", "30");
    }

    public static boolean isShowAiNotice() {
        return SettingStore.get("ShowAiNotice", "0").equals("1");
    }


    public static SaveAppointmentNoData getSaveAppointmentNo() {
        String result = SettingStore.get("saveAppointmentNo");
        if (!TextUtils.isEmpty(result)) {
            return JsonUtil.getGson().fromJson(result, SaveAppointmentNoData.class);
        }

        return null;
    }

    public static void setSaveAppointmentNo(SaveAppointmentNoData result) {
        SettingStore.put("saveAppointmentNo", JsonUtil.getGson().toJson(result));
    }

    public static void setWebOrderAppointmentSpeechTimes(int webOrderAppointmentSpeechTimes) {
        SettingStore.put("webOrderAppointmentSpeechTimes", webOrderAppointmentSpeechTimes + "");
    }

    public static void setNotifyInterval(int notifyIntervalValue) {
        SettingStore.put("notifyIntervalValue", notifyIntervalValue + "");
    }

    public static void setPosTernimalConnectionAddress(String address) {
        SettingStore.put("PosTernimalConnectionAddress", address);
    }

    public static void setPosTernimalConnectionPort(String port) {
        SettingStore.put("PosTernimalConnectionPort", port);
    }

    public static void setPosTernimalOperator(String operator) {
        SettingStore.put("PosTernimalOperator", operator);
    }

    public static boolean isPaymentNeedMarkNoPop() {
        return Integer.parseInt(SettingStore.get("paymentNeedMarkNoPop", "0")) == 1;
    }

    public static void setFreshAutoJump(boolean isFreshAutoJump) {
        SettingStore.put("FreshAutoJump", isFreshAutoJump ? "1" : "0");
    }

    public static void setFreshThresholdValue(float freshThresholdValue) {
        SettingStore.put("FreshThresholdValue", freshThresholdValue + "");
    }

    public static void setKitchenPrintDelayProduction(boolean kitchenPrintDelayProduction) {
        SettingStore.put("KitchenPrintDelayProduction", kitchenPrintDelayProduction ? "1" : "0");
    }

    public static void setSellCategoryList(List<SdkCategoryOption> sdkCategoryOptions) {
        SettingStore.put("sellCategoryList", JsonUtil.getGson().toJson(sdkCategoryOptions, new TypeToken<List<SdkCategoryOption>>() {
        }.getType()));
    }

    public static String getMatchingAlgorithm() {
        return SettingStore.get("MatchingAlgorithm", ManagerApp.getInstance().getString(R.string.matching_algorithm_three));
    }

    /**
     * Its default is the reverse of isTempDishSwitch's: "0" on the default build and "1"
     * elsewhere. clearFeatureSettings removes this key as well.
     */
    public static int getPrintPreSettlementSetting() {
        return Integer.parseInt(SettingStore.get("PrintPreSettlementSetting", AppConfig.isDefaultBuild ? "0" : "1"));
    }

    public static void setPrintPreSettlementSetting(int printPreSettlementSetting) {
        SettingStore.put("PrintPreSettlementSetting", printPreSettlementSetting + "");
    }

    public static void resetDefaultHangMarkNo() {
        SettingStore.put("defaultHangMarkNo", AppState.defaultHangMarkNo + "");
    }

    public static void resetBysMarkNo() {
        SettingStore.put("bysMarkNo", AppState.bysMarkNo + "");
    }

    /**
     * 按系统语言得出默认语言，默认版本（非自助零售）直接使用系统语言
     */
    public static String getLocalLanguage() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }

        String result = Locale.SIMPLIFIED_CHINESE.getLanguage() + Locale.SIMPLIFIED_CHINESE.getCountry();
        if ("zh".equalsIgnoreCase(locale.getLanguage())) {
            if ("HK".equalsIgnoreCase(locale.getCountry())) {
                result = CurrencyConfig.hkLocale.getLanguage() + CurrencyConfig.hkLocale.getCountry();
            } else if ("MO".equalsIgnoreCase(locale.getCountry())) {
                result = CurrencyConfig.macauLocale.getLanguage() + CurrencyConfig.macauLocale.getCountry();
            } else if ("TW".equalsIgnoreCase(locale.getCountry())
                    || "Hant".equalsIgnoreCase(locale.getScript())) {
                result = Locale.TRADITIONAL_CHINESE.getLanguage() + Locale.TRADITIONAL_CHINESE.getCountry();
            }
        } else if ("en".equalsIgnoreCase(locale.getLanguage())) {
            result = Locale.ENGLISH.getLanguage() + Locale.ENGLISH.getCountry();
        } else if ("RU".equalsIgnoreCase(locale.getLanguage())) {
            result = CurrencyConfig.russianLocale.getLanguage() + CurrencyConfig.russianLocale.getCountry();
        } else if ("pt".equalsIgnoreCase(locale.getLanguage())) {
            result = CurrencyConfig.portugueseLocale.getLanguage() + CurrencyConfig.portugueseLocale.getCountry();
        }

        // buildBrand and the literal are both lowercased, so any letter case of selfRetail in the
        // brand counts. A default build without it returns the system-based result and never reads
        // LocalLanguage; other builds return the stored value, with that result as the default.
        if (AppConfig.isDefaultBuild && !AppConfig.buildBrand.toLowerCase().contains("selfRetail".toLowerCase())) {
            return result;
        }

        return SettingStore.get("LocalLanguage", result);
    }

    public static void setKitchenPrinterIpInfo(String kitchenPrinterIpInfo) {
        SettingStore.put("kitchen_printer_ip_info", kitchenPrinterIpInfo);
    }

    public static void setKitchenPrinterIpInfo1(String kitchenPrinterIpInfo1) {
        SettingStore.put("kitchen_printer_ip_info1", kitchenPrinterIpInfo1);
    }

    public static void setKitchenPrinterUseType(int kitchenPrinterUseType) {
        SettingStore.put("kitchen_printer_use_type", kitchenPrinterUseType + "");
    }

    public static void setLablePrintType(int lablePrintType) {
        SettingStore.put("lable_print_type", lablePrintType + "");
    }

    public static String getNotSunmiFlag() {
        return AppConfig.isDefaultBuild && AppConfig.buildBrand.equals("sunmi") ? "0" : "1";
    }

    /**
     * The retail flow-in, outbound, flow-out and check mode getters all default to
     * AppState.defaultMode at call time, so changing that field changes every unset mode at once.
     */
    public static int getRetailFlowInMode() {
        return Integer.parseInt(SettingStore.get("retailFlowInMode", AppState.defaultMode + ""));
    }

    public static void setRetailFlowInMode(int retailFlowInMode) {
        SettingStore.put("retailFlowInMode", retailFlowInMode + "");
    }

    public static final int getOutboundMode() {
        return Integer.parseInt(SettingStore.get("outboundMode", AppState.defaultMode + ""));
    }

    public static final void setOutboundMode(int outboundMode) {
        SettingStore.put("outboundMode", outboundMode + "");
    }

    public static final int getFlowOutMode() {
        return Integer.parseInt(SettingStore.get("FlowOutMode", AppState.defaultMode + ""));
    }

    public static final int getCheckMode() {
        return Integer.parseInt(SettingStore.get("checkMode", AppState.defaultMode + ""));
    }

    public static final void setCheckMode(int checkMode) {
        SettingStore.put("checkMode", checkMode + "");
    }

    public static final void setNetType(int netType) {
        SettingStore.put("netType", netType + "");
    }

    public static final void setRoundType(int roundingTypePosition) {
        SettingStore.put("rounding_type_position", roundingTypePosition + "");
    }

    public static final void setScaleDigit(int scaleDigitType) {
        SettingStore.put("scaleDigitType", scaleDigitType + "");
    }

    public static final void setCurrencySymbolPosition(int currencySymbolPosition) {
        SettingStore.put("currency_symbol_position", currencySymbolPosition + "");
    }

    public static final void setNeedSyncVersion(long needSyncVersion) {
        SettingStore.put("needSyncVersion", needSyncVersion + "");
    }

    public static void setCouponTabSort(List<String> couponTabSort) {
        SettingStore.put("coupon_tab_sort", gson.toJson(couponTabSort));
    }

    /**
     * The module name is appended to the key, so module "cart" writes ShowNewFunctionTipcart and
     * each module keeps its own flag.
     */
    public static void setShowNewFunctionTip(String module, boolean need) {
        SettingStore.put("ShowNewFunctionTip" + module, need ? "1" : "0");
    }

    public static void setEvvoVelPadMainMode(int evvoVelPadMainMode) {
        SettingStore.put("evvoVelPadMainMode", evvoVelPadMainMode + "");
    }

    public static void setEvvoVelTableSpanCount(int evvoVelTableSpanCount) {
        SettingStore.put("evvoVelTableSpanCount", evvoVelTableSpanCount + "");
    }

    public static void setClearShoppingCarCurTimes(int clearShoppingCarCurTimes) {
        SettingStore.put("ClearShoppingCarCurTimes", clearShoppingCarCurTimes + "");
    }

    public static void setClearShoppingCarMaxTimes(int clearShoppingCarMaxTimes) {
        SettingStore.put("ClearShoppingCarMaxTimes", clearShoppingCarMaxTimes + "");
    }

    /**
     * Ignores zero and negative ids, so such a call keeps the id stored before; clearSyncAccount
     * is what empties the key.
     */
    public static void setSyncUserId(int userId) {
        if (userId > 0) {
            SettingStore.put("sync_userId", userId + "");
        }
    }

    public static boolean isFoodSellBottomMenuShow() {
        return SettingStore.get("foodSellBottomMenuShow", "1").equals("1");
    }

    public static void setCurrentClientSystemSettingPlanUid(long currentClientSystemSettingPlanUid) {
        SettingStore.put("CurrentClientSystemSettingPlanUid", currentClientSystemSettingPlanUid + "");
    }

    public static final void setFlowOutMode(int flowOutMode) {
        SettingStore.put("FlowOutMode", flowOutMode + "");
    }


    public static void setFaceIdentifyValue(int faceValue) {
        SettingStore.put("faceIdentifyValue", faceValue + "");
    }


    public static void setThemeColor(int themeColor) {
        SettingStore.put("ThemeColor", themeColor + "");
    }

    public static final void setOsVersion(int version) {
        SettingStore.put("osVersion", version + "");
    }

    /**
     * The default follows isHysNoInput(): "1" when that flag is on, "0" otherwise; a stored number
     * wins.
     */
    public static final int getHysTableNoType() {
        return Integer.parseInt(SettingStore.get("HysTableNoType", isHysNoInput() ? "1" : "0"));
    }

    public static final String getLocalDeviceUid() {
        return SettingStore.get("LocalDeviceUid");
    }

    public static boolean isSearchWeightProduct() {
        return SettingStore.get("isSearchWeightProduct", "0").equals("1");
    }

    public static void setScaleBarcodeType(int scaleBarcodeType) {
        SettingStore.put("scaleBarcodeType", scaleBarcodeType + "");
    }

    public static void setScaleHotKeySetting(int scaleHotKeySetting) {
        SettingStore.put("ScaleHotKeySetting", scaleHotKeySetting + "");
    }

    public static final void setScanEnabledFlag(boolean mainScanEnable) {
        SettingStore.put("mainScanEnable", mainScanEnable ? "1" : "0");
    }

    public static final void setMainScanCall(boolean mainScanCall) {
        SettingStore.put("mainScanCall", mainScanCall ? "1" : "0");
    }

    public static void setShoppingCardStyle(int shoppingCardStyle) {
        SettingStore.put("shoppingCardStyle", shoppingCardStyle + "");
    }

    public static void setReceiptMainLanguage(int receiptMainLanguage) {
        SettingStore.put("ReceiptMainLanguage", receiptMainLanguage + "");
    }

    public static void setReceiptWaitKitchenPrintItem(boolean isReceiptWaitKitchenPrintItem) {
        SettingStore.put("ReceiptWaitKitchenPrintItem", isReceiptWaitKitchenPrintItem ? "1" : "0");
    }

    public static void setReturnToTableListOrTableDetails(int returnToTableListOrTableDetails) {
        SettingStore.put("ReturnToTableListOrTableDetails", returnToTableListOrTableDetails + "");
    }

    public static void setServingTimeOutTime(int servingTimeOutTime) {
        SettingStore.put("ServingTimeOutTime", servingTimeOutTime + "");
    }

    public static void setAppointmentTimeOutTime(int appointmentTimeOutTime) {
        SettingStore.put("AppointmentTimeOutTime", appointmentTimeOutTime + "");
    }

    public static void setTicketSaveTimeValue(int ticketSaveTimeValue) {
        SettingStore.put("ticketSaveTimeValue", ticketSaveTimeValue + "");
    }

    public static void setCameraId(int cameraId) {
        SettingStore.put("CameraId", cameraId + "");
    }

    public static void setRecognitionSpeedValue(int recognitionSpeedValue) {
        SettingStore.put("RecognitionSpeedValue", recognitionSpeedValue + "");
    }


    public static int getChinaUmsPayChannel() {
        return Integer.parseInt(SettingStore.get("ChinaUmsPayChannel", "1"));
    }

    public static void setChinaUmsPayChannel(int channel) {
        SettingStore.put("ChinaUmsPayChannel", channel + "");
    }

    public static int getWxPayChannelPayMethodCode() {
        return Integer.parseInt(SettingStore.get("wxPayChannelPayMethodCode", "-1"));
    }

    public static void setScannerType(int scannerType) {
        SettingStore.put("ScannerType", scannerType + "");
    }

    public static void setSimilarNum(int similarNum) {
        SettingStore.put("SimilarNum", similarNum + "");
    }

    public static void setFunInfo(int funInfo) {
        SettingStore.put("fun_info", funInfo + "");
    }

    public static void setSelfRetailRfidMode(int selfRetailRfidMode) {
        SettingStore.put("SelfRetailRFIDMode", selfRetailRfidMode + "");
    }

    public static void setCameraTargetWidth(int width) {
        SettingStore.put("CameraTargetWidth", width + "");
    }

    public static void setCameraTargetHeight(int height) {
        SettingStore.put("CameraTargetHeight", height + "");
    }

    public static void setFaceCameraTargetWidth(int width) {
        SettingStore.put("FaceCameraTargetWidth", width + "");
    }

    public static void setFaceCameraTargetHeight(int height) {
        SettingStore.put("FaceCameraTargetHeight", height + "");
    }

    public static void setProductCameraDataFlipType(int type) {
        SettingStore.put("ProductCameraDataFlipType", type + "");
    }

    public static void setTargetDensityDpi(int targetDensityDpi) {
        SettingStore.put("targetDensityDpi", targetDensityDpi + "");
    }

    public static void setMainInterfaceStyle(int mainInterfaceStyle) {
        SettingStore.put("mainInterfaceStyle", mainInterfaceStyle + "");
    }

    public static final void setScanNoProductHandleType(int scanNoProductHandleType) {
        SettingStore.put("scanNoProductHandleType", scanNoProductHandleType + "");
    }

    public static final void setDeliverGoodsType(int deliverGoodsType) {
        SettingStore.put("deliverGoodsType", deliverGoodsType + "");
    }

    public static final void setShanSongDeliverGoodsType(int shanSongDeliverGoodsType) {
        SettingStore.put("shanSongDeliverGoodsType", shanSongDeliverGoodsType + "");
    }

    public static void setProductSelectType(int mainProductSelectType) {
        SettingStore.put("mainProductSelectType", mainProductSelectType + "");
    }

    public static void setProductShowType(int mainProductShowType) {
        SettingStore.put("mainProductShowType", mainProductShowType + "");
    }

    /**
     * Returns "_sell" while SellingManager.isSpecialMode() is true, so keys built with it, such as
     * the main bar menus, differ per mode. A mode change between a write and a read makes the read
     * use the other key.
     */
    public static String getSellSuffix() {
        return SellingManager.isSpecialMode() ? "_sell" : "";
    }

    public static void setSellScopeProductTagGroupList(List<SdkProductTagGroup> sellScopeProductTagGroupList) {
        SettingStore.put("SellScopeProductTagGroupList", JsonUtil.getGson().toJson(sellScopeProductTagGroupList, new TypeToken<List<SdkProductTagGroup>>() {
        }.getType()));
    }

    public static void setVerificationMode(int verificationMode) {
        SettingStore.put("VerficationMode", verificationMode + "");
    }

    public static void setKdsBake(KdsBakeResult bakeResult) {
        SettingStore.put("kdsBake", JsonUtil.getGson().toJson(bakeResult));
    }

    public static void setSelfSaleIdentificationBoxType(int selfSaleIdentificationBoxType) {
        SettingStore.put("SelfSaleIdentificationBoxType", selfSaleIdentificationBoxType + "");
    }

    public static void setSelfSaleRecognitionMode(int selfSaleRecognitionMode) {
        SettingStore.put("SelfSaleRecognitionMode", selfSaleRecognitionMode + "");
    }

    public static void setBakeAppointmentPrintCnt(int bakeAppointmentPrintCnt) {
        SettingStore.put("BakeAppointmentPrintCnt", bakeAppointmentPrintCnt + "");
    }

    public static void setMaxMarkNo(int maxMarkNo) {
        SettingStore.put("maxMarkNo", maxMarkNo + "");
    }

    public static void setMinMarkNo(int minMarkNo) {
        SettingStore.put("minMarkNo", minMarkNo + "");
    }

    public static void setBaudrate(int baseRate) {
        SettingStore.put("baudrate", baseRate + "");
    }

    public static void setCurAreaUid(long curAreaUid) {
        SettingStore.put("curAreaUid", curAreaUid + "");
    }

    public static void setCurTableUid(long curTableUid) {
        SettingStore.put("curTableUid", curTableUid + "");
    }

    public static void setSecondDspFrushTime(int secondDspFrushTime) {
        SettingStore.put("SecondDsp_frush_time", secondDspFrushTime + "");
    }

    public static void setProductTemplateUid(long productTemplateUid) {
        SettingStore.put("productTemplateUid", productTemplateUid + "");
    }

    public static void setPackageLabelTemplateUid(long productTemplateUid) {
        SettingStore.put("PackageLabelTemplateUid", productTemplateUid + "");
    }

    public static void setFlowSyncProductOrder(int flowSyncProductOrder) {
        SettingStore.put("flowSyncProductOrder", flowSyncProductOrder + "");
    }

    public static void setSmartLabelTemplateUid(long smartLabelTemplateUid) {
        SettingStore.put("SmartLabelTemplateUid", smartLabelTemplateUid + "");
    }

    public static void setLabelPrintingTemplateUid(long labelPrintingTemplateUid) {
        SettingStore.put("labelPrintingTemplateUid", labelPrintingTemplateUid + "");
    }

    public static void setReceiptLabelTemplateUid(long receiptLabelTemplateUid) {
        SettingStore.put("receiptLabelTemplateUid", receiptLabelTemplateUid + "");
    }

    public static void setSplashStartTime(long splashStartTime) {
        SettingStore.put("splashStartTime", splashStartTime + "");
    }

    public static void setSplashEndTime(long splashEndTime) {
        SettingStore.put("splashEndTime", splashEndTime + "");
    }

    public static void setSplashUrl(String splashUrl) {
        SettingStore.put("splashUrl", splashUrl);
    }

    public static void setFrushTime(int frushTime) {
        SettingStore.put("frush_time", frushTime + "");
    }

    public static void setDspBaudrate(int dspBaudrate) {
        SettingStore.put("dsp_baudrate", dspBaudrate + "");
    }

    public static void setPriceLabelTemplateUid(long priceLabelTemplateUid) {
        SettingStore.put("priceLabelTemplateUid", priceLabelTemplateUid + "");
    }

    public static void setNewWsPort(int newWsPort) {
        SettingStore.put("newWsPort", newWsPort + "");
    }

    public static void setMultiProductOneLabelTemplateUid(long labelTemplateUid) {
        SettingStore.put("MultiProductOneLabelTemplateUid", labelTemplateUid + "");
    }

    public static void setLableGap(int lableGap) {
        SettingStore.put("lable_gap", lableGap + "");
    }

    public static void setLabelPrintContentSetting(boolean[] settings) {
        if (settings != null) {
            SettingStore.put("labelPrintContentSetting", gson.toJson(settings));
        }
    }

    public static void setLabelPrintDpi(int labelPrintDpi) {
        SettingStore.put("labelPrintDpi", labelPrintDpi + "");
    }

    public static void setWaitTime(int waitTime) {
        SettingStore.put("wait_time", waitTime + "");
    }

    public static void setLableTextSpace(int lableTextSpace) {
        SettingStore.put("lable_text_space", lableTextSpace + "");
    }

    public static void setShelfLifeWarn(int shelfLifeWarnDay) {
        SettingStore.put("shelfLifeWarnDay", shelfLifeWarnDay + "");
    }

    public static void setLableHeight(int lableHeight) {
        SettingStore.put("lable_height", lableHeight + "");
    }

    public static void setLableLeftMargin(int lableLeftMargin) {
        SettingStore.put("lable_left_margin", lableLeftMargin + "");
    }

    public static void setOnlinePayScanType(int onlinePayScanType) {
        SettingStore.put("online_pay_scan_type", onlinePayScanType + "");
    }

    public static void setLableTopMargin(int lableTopMargin) {
        SettingStore.put("lable_top_margin", lableTopMargin + "");
    }

    public static void setLableWidth(int lableWidth) {
        SettingStore.put("lable_width", lableWidth + "");
    }

    public static void setIndustryCode(int industryCode) {
        SettingStore.put("industryCode", industryCode + "");
    }

    public static void setPackageScaleType(int packageScaleType) {
        SettingStore.put("packageScaleType", packageScaleType + "");
    }

    public static void setAutoLockScreen(int lockTimePosition) {
        SettingStore.put("lockTimePosition", lockTimePosition + "");
    }

    public static void setMainBarMenuStyle(int mainBarMenuStyle) {
        SettingStore.put("mainBarMenuStyle", mainBarMenuStyle + "");
    }

    /**
     * 非默认版本且非定制版本时为 "1"，否则为 "0"
     */
    private static String getDefaultFlagCode() {
        if (!AppConfig.isDefaultBuild && !AppConfig.isCustomBuild) {
            return "1";
        }
        return "0";
    }

    /**
     * Uses the BigDecimal(String) constructor, so the default "-1" gives negative one, while text
     * such as "" or "abc" throws NumberFormatException.
     */
    public static BigDecimal getClerkRevolving() {
        return new BigDecimal(SettingStore.get("clerk_revolving", "-1"));
    }

    private static String getDefaultFlag() {
        return "1";
    }

    /** The start number was typed by the user, so no brand-number rule replaces it. */
    private static boolean isHysCustomStartNum() {
        return SettingStore.get("hysCustomStartNum", "0").equals("1");
    }

    /** The maternal-supply menu is off until switched on. */
    private static String getMaternalSupplyMenuModeDefault() {
        return "0";
    }

    /** Bake appointments list all entries (filter 0) until a filter is chosen. */
    private static int getDefaultBakeAppointmentFilter() {
        return 0;
    }

    /** The calling methods above the setter, for the change log. */
    private static String buildCallerTrace() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder();
        for (int i = 3; i < trace.length && i < 8; i++) {
            if (sb.length() > 0) {
                sb.append(" <- ");
            }
            sb.append(trace[i].getClassName()).append('.').append(trace[i].getMethodName())
                    .append(':').append(trace[i].getLineNumber());
        }
        return sb.toString();
    }

    /** Pet-store tables print the table slip when hung. */
    public static boolean isPetTablePrintOn() {
        return SettingStore.get("PetTablePrint", "1").equals("1");
    }

    /** Hung orders are also kept on the server, so other terminals see them. */
    public static boolean isHangOrderSyncEnabled() {
        return SettingStore.get("HangOrderSync", "0").equals("1");
    }

    /** Receipts print through the printers set per category. */
    public static boolean isCategoryPrinterEnabled() {
        return SettingStore.get("CategoryPrinter", "0").equals("1");
    }

    // Settings of the settings screens, printing and web orders, kept as "1"/"0" flags or numbers.

    public static boolean isCameraDian() {
        return SettingStore.get("cameraDian", "0").equals("1");
    }

    public static void setCameraDian(boolean cameraDian) {
        SettingStore.put("cameraDian", cameraDian ? "1" : "0");
    }

    public static boolean isCashierAutoLogin() {
        return SettingStore.get("cashierAutoLogin", "0").equals("1");
    }

    public static void setCashierAutoLogin(boolean cashierAutoLogin) {
        SettingStore.put("cashierAutoLogin", cashierAutoLogin ? "1" : "0");
    }

    public static boolean isClearShoppingCar() {
        return SettingStore.get("clearShoppingCar", "0").equals("1");
    }

    public static void setClearShoppingCar(boolean clearShoppingCar) {
        SettingStore.put("clearShoppingCar", clearShoppingCar ? "1" : "0");
    }

    public static boolean isCombineEnabled() {
        return SettingStore.get("combineEnabled", "1").equals("1");
    }

    public static void setCombineEnabled(boolean combineEnabled) {
        SettingStore.put("combineEnabled", combineEnabled ? "1" : "0");
    }

    public static boolean isDualScreenOpen() {
        return SettingStore.get("dualScreenOpen", "0").equals("1");
    }

    public static void setDualScreenOpen(boolean dualScreenOpen) {
        SettingStore.put("dualScreenOpen", dualScreenOpen ? "1" : "0");
    }

    public static boolean isDualScreenSubOption() {
        return SettingStore.get("dualScreenSubOption", "0").equals("1");
    }

    public static void setDualScreenSubOption(boolean dualScreenSubOption) {
        SettingStore.put("dualScreenSubOption", dualScreenSubOption ? "1" : "0");
    }

    public static boolean isDualScreenThroughoutTheWhole() {
        return SettingStore.get("dualScreenThroughoutTheWhole", "0").equals("1");
    }

    public static void setDualScreenThroughoutTheWhole(boolean dualScreenThroughoutTheWhole) {
        SettingStore.put("dualScreenThroughoutTheWhole", dualScreenThroughoutTheWhole ? "1" : "0");
    }

    public static boolean isExtraOption() {
        return SettingStore.get("extraOption", "0").equals("1");
    }

    public static void setExtraOption(boolean extraOption) {
        SettingStore.put("extraOption", extraOption ? "1" : "0");
    }

    public static boolean isIndustryOption() {
        return SettingStore.get("industryOption", "0").equals("1");
    }

    public static void setIndustryOption(boolean industryOption) {
        SettingStore.put("industryOption", industryOption ? "1" : "0");
    }

    public static boolean isKuyingPayway() {
        return SettingStore.get("kuyingPayway", "0").equals("1");
    }

    public static void setKuyingPayway(boolean kuyingPayway) {
        SettingStore.put("kuyingPayway", kuyingPayway ? "1" : "0");
    }

    public static boolean isMergeSameProductItem() {
        return SettingStore.get("mergeSameProductItem", "1").equals("1");
    }

    public static void setMergeSameProductItem(boolean mergeSameProductItem) {
        SettingStore.put("mergeSameProductItem", mergeSameProductItem ? "1" : "0");
    }

    public static boolean isOpenOther() {
        return SettingStore.get("openOther", "1").equals("1");
    }

    public static void setOpenOther(boolean openOther) {
        SettingStore.put("openOther", openOther ? "1" : "0");
    }

    public static boolean isOpenQueue() {
        return SettingStore.get("openQueue", "0").equals("1");
    }

    public static void setOpenQueue(boolean openQueue) {
        SettingStore.put("openQueue", openQueue ? "1" : "0");
    }

    public static boolean isPrintReceipt() {
        return SettingStore.get("printReceipt", "1").equals("1");
    }

    public static void setPrintReceipt(boolean printReceipt) {
        SettingStore.put("printReceipt", printReceipt ? "1" : "0");
    }

    public static boolean isSeat() {
        return SettingStore.get("seat", "0").equals("1");
    }

    public static void setSeat(boolean seat) {
        SettingStore.put("seat", seat ? "1" : "0");
    }

    public static boolean isShowKitchen() {
        return SettingStore.get("showKitchen", "0").equals("1");
    }

    public static void setShowKitchen(boolean showKitchen) {
        SettingStore.put("showKitchen", showKitchen ? "1" : "0");
    }

    public static boolean isThroughoutTheWhole() {
        return SettingStore.get("throughoutTheWhole", "0").equals("1");
    }

    public static void setThroughoutTheWhole(boolean throughoutTheWhole) {
        SettingStore.put("throughoutTheWhole", throughoutTheWhole ? "1" : "0");
    }

    public static boolean isTyroEnabled() {
        return SettingStore.get("tyroEnabled", "0").equals("1");
    }

    public static void setTyroEnabled(boolean tyroEnabled) {
        SettingStore.put("tyroEnabled", tyroEnabled ? "1" : "0");
    }

    public static boolean isTyroReceipt() {
        return SettingStore.get("tyroReceipt", "1").equals("1");
    }

    public static void setTyroReceipt(boolean tyroReceipt) {
        SettingStore.put("tyroReceipt", tyroReceipt ? "1" : "0");
    }

    public static boolean isUseWx() {
        return SettingStore.get("useWx", "0").equals("1");
    }

    public static void setUseWx(boolean useWx) {
        SettingStore.put("useWx", useWx ? "1" : "0");
    }

    public static boolean isWhatStart() {
        return SettingStore.get("whatStart", "0").equals("1");
    }

    public static void setWhatStart(boolean whatStart) {
        SettingStore.put("whatStart", whatStart ? "1" : "0");
    }

    public static boolean isWhichMember() {
        return SettingStore.get("whichMember", "0").equals("1");
    }

    public static void setWhichMember(boolean whichMember) {
        SettingStore.put("whichMember", whichMember ? "1" : "0");
    }

    /**
     * Each getter from here down to useNewQuickProduct compares its key with "1" and defaults to
     * "0". Several keys differ from the method names, such as evvoVelCheckout for
     * isCheckoutEnabled and printDeliveryType for isDeliveryTypeEnabled, so trace a value by its
     * key.
     */
    public static boolean isAutoKitchenPrintEnabled() {
        return SettingStore.get("autoKitchenPrint", "0").equals("1");
    }

    public static boolean isAutoProcessReservation() {
        return SettingStore.get("autoProcessReservation", "0").equals("1");
    }

    public static boolean isCheckRepeatScan() {
        return SettingStore.get("checkRepeatScan", "0").equals("1");
    }

    public static boolean isCheckoutEnabled() {
        return SettingStore.get("evvoVelCheckout", "0").equals("1");
    }

    public static boolean isCloudUniqueCodeRule() {
        return SettingStore.get("cloudUniqueCodeRule", "0").equals("1");
    }

    public static boolean isDeliveryTypeEnabled() {
        return SettingStore.get("printDeliveryType", "0").equals("1");
    }

    public static boolean isDetailListEnabled() {
        return SettingStore.get("evvoVelDetailList", "0").equals("1");
    }

    public static boolean isEpcLogEnabled() {
        return SettingStore.get("epcLog", "0").equals("1");
    }

    public static boolean isGuiderRequired() {
        return SettingStore.get("guiderRequired", "0").equals("1");
    }

    public static boolean isPrintCancelledItems() {
        return SettingStore.get("printCancelledItems", "0").equals("1");
    }

    public static boolean isQuickCardLoginEnabled() {
        return SettingStore.get("quickCardLogin", "0").equals("1");
    }

    public static boolean isSkipLowIncomeOrder() {
        return SettingStore.get("skipLowIncomeOrder", "0").equals("1");
    }

    public static boolean isStockRepeatToTop() {
        return SettingStore.get("stockRepeatToTop", "0").equals("1");
    }

    public static boolean useNewQuickProduct() {
        return SettingStore.get("useNewQuickProduct", "0").equals("1");
    }

    /**
     * Each setter here writes "1" or "0" under its own key, overwriting the previous value.
     */
    public static void setAutoCombine(boolean autoCombine) {
        SettingStore.put("autoCombine", autoCombine ? "1" : "0");
    }

    public static void setNoCashOption(boolean noCashOption) {
        SettingStore.put("noCashOption", noCashOption ? "1" : "0");
    }

    public static void setPayWithCash(boolean payWithCash) {
        SettingStore.put("payWithCash", payWithCash ? "1" : "0");
    }

    public static void setPayWithCashExtra(boolean payWithCashExtra) {
        SettingStore.put("payWithCashExtra", payWithCashExtra ? "1" : "0");
    }

    public static void setPayWithCashOption(boolean payWithCashOption) {
        SettingStore.put("payWithCashOption", payWithCashOption ? "1" : "0");
    }

    public static void setQrPayEnabled(boolean qrPayEnabled) {
        SettingStore.put("qrPayEnabled", qrPayEnabled ? "1" : "0");
    }

    public static void setQrPaySubOption(boolean qrPaySubOption) {
        SettingStore.put("qrPaySubOption", qrPaySubOption ? "1" : "0");
    }

    public static void setSellOption(boolean sellOption) {
        SettingStore.put("sellOption", sellOption ? "1" : "0");
    }

    public static void setSellWithoutCash(boolean sellWithoutCash) {
        SettingStore.put("sellWithoutCash", sellWithoutCash ? "1" : "0");
    }

    /**
     * The int setters in this run store the number as decimal text; the matching getters parse it
     * uncaught.
     */
    public static void setOnlinePayScanner(int onlinePayScanner) {
        SettingStore.put("onlinePayScanner", onlinePayScanner + "");
    }

    public static void setQrPayExtraOption(int qrPayExtraOption) {
        SettingStore.put("qrPayExtraOption", qrPayExtraOption + "");
    }

    public static void setScanMode(int scanMode) {
        SettingStore.put("scanMode", scanMode + "");
    }

    public static void setWarehouseScanMode(int warehouseScanMode) {
        SettingStore.put("warehouseScanMode", warehouseScanMode + "");
    }

    public static void setShanSongCargoType(int shanSongCargoType) {
        SettingStore.put("shanSongCargoType", shanSongCargoType + "");
    }

    public static void setShunFengCargoType(int shunFengCargoType) {
        SettingStore.put("shunFengCargoType", shunFengCargoType + "");
    }

    /**
     * Each int getter in this run parses its key with a fixed default, such as 80 for the kitchen
     * paper width and 8 for label density, and throws on non-numeric text.
     */
    public static int getOnlinePayScanner() {
        return Integer.parseInt(SettingStore.get("onlinePayScanner", "0"));
    }

    public static int getClearShoppingCarRange() {
        return Integer.parseInt(SettingStore.get("clearShoppingCarRange", "0"));
    }

    public static int getReaderType() {
        return Integer.parseInt(SettingStore.get("readerType", "0"));
    }

    public static int getTextCharWidth() {
        return Integer.parseInt(SettingStore.get("textCharWidth", "0"));
    }

    public static int getKitchenPrintMode() {
        return Integer.parseInt(SettingStore.get("kitchenPrintMode", "0"));
    }

    public static int getCopyReceiptMode() {
        return Integer.parseInt(SettingStore.get("copyReceiptMode", "0"));
    }

    public static int getCopyReceiptCount() {
        return Integer.parseInt(SettingStore.get("copyReceiptCount", "0"));
    }

    public static int getKitchenFontSize() {
        return Integer.parseInt(SettingStore.get("kitchenFontSize", "1"));
    }

    public static int getKitchenLineSpacing() {
        return Integer.parseInt(SettingStore.get("kitchenLineSpacing", "0"));
    }

    public static int getKitchenCopies() {
        return Integer.parseInt(SettingStore.get("kitchenCopies", "1"));
    }

    public static int getKitchenPaperWidth() {
        return Integer.parseInt(SettingStore.get("kitchenPaperWidth", "80"));
    }

    /**
     * Reads labelGap, a different key from the lable_gap that getLableGap and setLableGap use, so
     * the two getters can return different numbers.
     */
    public static int getLabelGap() {
        return Integer.parseInt(SettingStore.get("labelGap", "2"));
    }

    public static int getLabelOffset() {
        return Integer.parseInt(SettingStore.get("labelOffset", "0"));
    }

    public static int getLabelDirection() {
        return Integer.parseInt(SettingStore.get("labelDirection", "0"));
    }

    public static int getLabelDensity() {
        return Integer.parseInt(SettingStore.get("labelDensity", "8"));
    }

    public static int getLabelPrinterType() {
        return Integer.parseInt(SettingStore.get("labelPrinterType", "0"));
    }

    /**
     * These getters return booleans despite the get prefix, each defaulting to "1", so the feature
     * is on until its key holds something other than "1".
     */
    public static boolean getAutoCutPaper() {
        return SettingStore.get("autoCutPaper", "1").equals("1");
    }

    public static boolean getPrintBarcode() {
        return SettingStore.get("printBarcode", "1").equals("1");
    }

    public static boolean getPrintQrCode() {
        return SettingStore.get("printQrCode", "1").equals("1");
    }

    public static boolean getPrintProductRemark() {
        return SettingStore.get("printProductRemark", "1").equals("1");
    }

    public static boolean getPrintCustomerInfo() {
        return SettingStore.get("printCustomerInfo", "1").equals("1");
    }

    /** Copies a printer prints of each receipt, by printer uid (or receipt kind 0-3); one unless set. */
    public static int getPrinterCopies(long printerUid) {
        return Integer.parseInt(SettingStore.get("printerCopies_" + printerUid, "1"));
    }

    /** The domain the pre-order ticket's QR code links to; the API host unless set. */
    public static String getQrCodeDomain() {
        return SettingStore.get("qrCodeDomain", AppConfig.apiHost);
    }

    public static void savePrintTicket(boolean printTicket) {
        SettingStore.put("printTicket", printTicket ? "1" : "0");
    }

    /** Notes when the cart last held items, so an unfinished sale can be told apart after a restart. */
    public static void notifyCartNotEmpty() {
        SettingStore.put("cartNotEmptyTime", String.valueOf(System.currentTimeMillis()));
    }

    /** Forgets the web orders already warned about again. */
    public static void clearNetOrderRewarning() {
        SettingStore.remove("netOrderRewarningUids");
    }

    /** The till's part in the restaurant: 0 the host till, 1 an extension (the default). */
    public static int getTerminalRole() {
        return Integer.parseInt(SettingStore.get("terminalRole", "1"));
    }

    public static void setTerminalRole(int terminalRole) {
        SettingStore.put("terminalRole", String.valueOf(terminalRole));
    }
}
