package app.settings;

import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.R;
import app.checkout.SellingManager;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.BelongerResponseModel;
import cn.valririo.www.mo.appointment.SaveAppointmentNoData;
import cn.valririo.www.otto.WebOrderEvent;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.KdsBakeResult;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProductTagGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;

/**
 * @title: 应用基础配置
 */
public class AppSettings2 {
    /**
     * Every setting is kept as text through SettingStore. Booleans are written as "1" or "0", numbers
     * as their decimal form, and objects or lists as JSON from this shared Gson. Getters must
     * parse back the same form the setters write.
     */
    protected static final Gson gson = JsonUtil.getGson();


    public static void setForcePrintAsImage(boolean need) {
        SettingStore.put("ForcePrintAsImage", need ? "1" : "0");
    }

    public static void setAppointmentRemarkRequire(boolean isAppointmentRemarkRequire) {
        SettingStore.put("appointmentRemarkRequire", isAppointmentRemarkRequire ? "1" : "0");
    }

    public static boolean isAppointmentOrderManualCb() {
        // parseInt makes a non-numeric stored value throw NumberFormatException. The equals("1")
        // getters instead treat any text other than "1" as false.
        return Integer.parseInt(SettingStore.get("appointment_order_manual_cb", "0")) == 1;
    }

    public static int getPayVoiceType() {
        // Until a voice type has been stored, the default comes from the isPlayPayVoice flag: on
        // maps to 1 and off to 0.
        return Integer.parseInt(SettingStore.get("payVoiceType", isPlayPayVoice() ? "1" : "0"));
    }

    public static void setPayVoiceType(int payVoiceType) {
        SettingStore.put("payVoiceType", payVoiceType + "");
    }

    /**
     * remove 为 true 时移除该订单 uid，否则添加
     */
    public static void updateDishModifyPendingOrderUid(long orderUid, boolean remove) {
        // The pending uids are kept as one JSON array of strings, so each change reads the whole
        // list, edits it and writes it all back.
        List<String> uids = getDishModifyPendingOrderUids();
        Gson listGson = new Gson();
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        // Removal matches by string equality and drops only the first match. An absent uid leaves
        // the list unchanged, and the list is still written back.
        if (remove) {
            uids.remove("" + orderUid);
        } else {
            // Adding does not check for duplicates, so adding the same uid twice stores it twice.
            // One later remove then leaves one copy behind.
            uids.add("" + orderUid);
        }
        // The explicit List<String> type makes the output a plain JSON string array, for example
        // 123 becomes ["123"].
        SettingStore.put("DishModifyPendingOrderUid", listGson.toJson(uids, listType));
    }

    public static void setCheckoutMustFillTraceCode(boolean must) {
        SettingStore.put("checkoutMustFillTraceCode", must ? "1" : "0");
    }

    public static boolean isCheckoutNewVersion() {
        return SettingStore.get("checkoutNewVersion", "1").equals("1");
    }

    public static void setCheckoutNewVersion(boolean newVersion) {
        SettingStore.put("checkoutNewVersion", newVersion ? "1" : "0");
    }

    public static void setUseExternalScan(boolean useEXternalScan) {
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

    public static void setSelectWeighingProductShowKeyboard(boolean show) {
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

    public static String getWorldPayLaneIdSetting() {
        return SettingStore.get("worldPayLaneIDSetting", "{laneId: 9999}");
    }


    public static void setPriceLabelBlineHeight(int height) {
        SettingStore.put("PriceLabelBlineHeight", height + "");
    }

    public static void setPriceLabelBlineMargin(int margin) {
        SettingStore.put("PriceLabelBlineMargin", margin + "");
    }

    public static String getPrinterModel() {
        // The stored PrinterModel always wins. The device check below only picks the default, and
        // Zhiqi is tested before Sunmi.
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

    public static int getKitchenPrinterDeviceType(long deviceUid) {
        // Each kitchen printer has its own key, for example device uid 42 uses
        // "kitchen_printer_device_type_42". The type is 0 until one is stored.
        return Integer.parseInt(SettingStore.get("kitchen_printer_device_type_" + deviceUid, "0"));
    }

    public static boolean isModeOne() {
        return getUniqueBarcodeRuleMode() == 1;
    }

    public static boolean isTempDishSwitch() {
        // Default builds start with the switch on. Other builds start with it off until a value is
        // stored.
        return SettingStore.get("TempDishSwitch", AppConfig.isDefaultBuild ? "1" : "0").equals("1");
    }

    public static void setFoodSellBottomMenus(ArrayList<Integer> menus) {
        SettingStore.put("foodSellBottomMenus", gson.toJson(menus));
    }

    public static ArrayList<Integer> getFoodSellBottomMenus() {
        // A missing value or an empty array returns a new empty list without going through Gson.
        String foodSellBottomMenus = SettingStore.get("foodSellBottomMenus", null);
        if (foodSellBottomMenus == null || foodSellBottomMenus.equals("[]")) {
            return new ArrayList<>();
        }
        ArrayList<Integer> menus = gson.fromJson(foodSellBottomMenus, new TypeToken<ArrayList<Integer>>() {
        }.getType());
        // Gson yields null for blank JSON, so callers always get a non-null, mutable list.
        if (menus == null) {
            menus = new ArrayList<>();
        }
        return menus;
    }

    public static int getScaleType() {
        String defaultScale = AppConfig.defaultScaleType;

        // Scale28 is tested before Zhiqi, so a device matching both defaults to type 28. A stored
        // scale_type overrides either default.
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
        // Null is passed to the store as is. Serializing it would instead store the JSON text
        // "null".
        SettingStore.put("AgentUser", belonger == null ? null : gson.toJson(belonger));
    }

    public static void setBelonger(@Nullable BelongerResponseModel belonger) {
        SettingStore.put("belonger", belonger == null ? null : gson.toJson(belonger));
    }

    public static WebOrderEvent getLookWebOrderDialog() {
        String lookDialogStr = SettingStore.get("LookWebOrderDialog");

        // Gson returns null for null or empty input, so this can return null when nothing has been
        // saved.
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

    public static void setScanType(int scanType) {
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
        // Returns null when nothing, or only empty text, has been stored.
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

    public static void setNotifyIntervalValue(int notifyIntervalValue) {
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
        // A float is stored in Java's own text form, for example 0.5f becomes "0.5".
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

    public static int getPrintPreSettlementSetting() {
        // The default is the reverse of the temp dish switch: 0 for default builds, 1 for others.
        return Integer.parseInt(SettingStore.get("PrintPreSettlementSetting", AppConfig.isDefaultBuild ? "0" : "1"));
    }

    public static void setPrintPreSettlementSetting(int printPreSettlementSetting) {
        SettingStore.put("PrintPreSettlementSetting", printPreSettlementSetting + "");
    }

    public static void resetDefaultHangMarkNo() {
        // Overwrites the stored value with the current in-memory AppState value.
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
        // On API 24 and later, the first entry of the LocaleList is the user's top language
        // choice. Older systems only have the single default Locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }

        // Any language not matched below falls back to simplified Chinese, "zhCN".
        String result = Locale.SIMPLIFIED_CHINESE.getLanguage() + Locale.SIMPLIFIED_CHINESE.getCountry();
        if ("zh".equalsIgnoreCase(locale.getLanguage())) {
            // HK and MO are tested before TW and the Hant script. A Traditional-script locale for
            // Hong Kong or Macau therefore takes the regional locale, not
            // Locale.TRADITIONAL_CHINESE. Other Chinese regions and Hans scripts stay at
            // simplified Chinese.
            if ("HK".equalsIgnoreCase(locale.getCountry())) {
                result = CurrencyConfig.hkLocale.getLanguage() + CurrencyConfig.hkLocale.getCountry();
            } else if ("MO".equalsIgnoreCase(locale.getCountry())) {
                result = CurrencyConfig.macauLocale.getLanguage() + CurrencyConfig.macauLocale.getCountry();
            } else if ("TW".equalsIgnoreCase(locale.getCountry())
                    || "Hant".equalsIgnoreCase(locale.getScript())) {
                result = Locale.TRADITIONAL_CHINESE.getLanguage() + Locale.TRADITIONAL_CHINESE.getCountry();
            }
        } else if ("en".equalsIgnoreCase(locale.getLanguage())) {
            // Locale.ENGLISH carries no country, so this code is the language alone, "en".
            result = Locale.ENGLISH.getLanguage() + Locale.ENGLISH.getCountry();
        } else if ("RU".equalsIgnoreCase(locale.getLanguage())) {
            result = CurrencyConfig.russianLocale.getLanguage() + CurrencyConfig.russianLocale.getCountry();
        } else if ("pt".equalsIgnoreCase(locale.getLanguage())) {
            result = CurrencyConfig.portugueseLocale.getLanguage() + CurrencyConfig.portugueseLocale.getCountry();
        }

        // Default builds, except those whose brand contains "selfRetail" (any case), always follow
        // the system language and ignore a stored LocalLanguage. All other builds prefer the
        // stored value and use the system-derived code only as its default.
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
        // Only a default build whose brand is exactly "sunmi" yields "0". This brand test is
        // case-sensitive, unlike the selfRetail test in getLocalLanguage.
        return AppConfig.isDefaultBuild && AppConfig.buildBrand.equals("sunmi") ? "0" : "1";
    }

    public static int getRetailFlowInMode() {
        // The retail flow, outbound, flow-out and check modes all share AppState.defaultMode as
        // their default until each is stored separately.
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

    public static final void setRoundingTypePosition(int roundingTypePosition) {
        SettingStore.put("rounding_type_position", roundingTypePosition + "");
    }

    public static final void setScaleDigitType(int scaleDigitType) {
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

    public static void setShowNewFunctionTip(String module, boolean need) {
        // The key is the prefix joined directly to the module, for example module "table" gives
        // "ShowNewFunctionTiptable". Each module therefore keeps its own flag.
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

    public static void setSyncUserId(int userId) {
        // Zero or negative ids are ignored, so the previously stored id stays in place.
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

    public static final int getHysTableNoType() {
        // Until a table number type is stored, the default comes from isHysNoInput: on maps to 1
        // and off to 0.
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

    public static final void setMainScanEnable(boolean mainScanEnable) {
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

    public static void setMainProductSelectType(int mainProductSelectType) {
        SettingStore.put("mainProductSelectType", mainProductSelectType + "");
    }

    public static void setMainProductShowType(int mainProductShowType) {
        SettingStore.put("mainProductShowType", mainProductShowType + "");
    }

    public static String getSellSuffix() {
        // Gives "_sell" only while SellingManager is in special mode, otherwise an empty suffix.
        return SellingManager.isSpecialMode() ? "_sell" : "";
    }

    public static void setSellScopeProductTagGroupList(List<SdkProductTagGroup> sellScopeProductTagGroupList) {
        SettingStore.put("SellScopeProductTagGroupList", JsonUtil.getGson().toJson(sellScopeProductTagGroupList, new TypeToken<List<SdkProductTagGroup>>() {
        }.getType()));
    }

    public static void setVerificationMode(int verificationMode) {
        // The stored key is spelled "VerficationMode", and reads must use that exact spelling.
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
        // A null array is ignored and the previous setting is kept.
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

    public static void setShelfLifeWarnDay(int shelfLifeWarnDay) {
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

    public static void setLockTimePosition(int lockTimePosition) {
        SettingStore.put("lockTimePosition", lockTimePosition + "");
    }

    public static void setMainBarMenuStyle(int mainBarMenuStyle) {
        SettingStore.put("mainBarMenuStyle", mainBarMenuStyle + "");
    }

    /**
     * 非默认版本且非定制版本时为 "1"，否则为 "0"
     */
    private static String getDefaultFlagCode() {
        if (!AppConfig.isDefaultBuild && !AppConfig.isCustomBuild()) {
            return "1";
        }
        return "0";
    }

    public static BigDecimal getClerkRevolving() {
        // The stored text must be a valid decimal, or BigDecimal throws NumberFormatException.
        // Until a value is stored the result is -1.
        return new BigDecimal(SettingStore.get("clerk_revolving", "-1"));
    }

    private static String getDefaultFlag() {
        return "1";
    }
}
