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
     * Every setting is kept as text through AppLogger. Booleans are written as "1" or "0", numbers
     * as their decimal form, and objects or lists as JSON from this shared Gson. Getters must
     * parse back the same form the setters write.
     */
    protected static final Gson gson = JsonUtil.getGson();


    public static void setForcePrintAsImage(boolean need) {
        AppLogger.put("ForcePrintAsImage", need ? "1" : "0");
    }

    public static void setAppointmentRemarkRequire(boolean isAppointmentRemarkRequire) {
        AppLogger.put("appointmentRemarkRequire", isAppointmentRemarkRequire ? "1" : "0");
    }

    public static boolean isAppointmentOrderManualCb() {
        // parseInt makes a non-numeric stored value throw NumberFormatException. The equals("1")
        // getters instead treat any text other than "1" as false.
        return Integer.parseInt(AppLogger.get("appointment_order_manual_cb", "0")) == 1;
    }

    public static int getPayVoiceType() {
        // Until a voice type has been stored, the default comes from the isPlayPayVoice flag: on
        // maps to 1 and off to 0.
        return Integer.parseInt(AppLogger.get("payVoiceType", isPlayPayVoice() ? "1" : "0"));
    }

    public static void setPayVoiceType(int payVoiceType) {
        AppLogger.put("payVoiceType", payVoiceType + "");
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
        AppLogger.put("DishModifyPendingOrderUid", listGson.toJson(uids, listType));
    }

    public static void setCheckoutMustFillTraceCode(boolean must) {
        AppLogger.put("checkoutMustFillTraceCode", must ? "1" : "0");
    }

    public static boolean isCheckoutNewVersion() {
        return AppLogger.get("checkoutNewVersion", "1").equals("1");
    }

    public static void setCheckoutNewVersion(boolean newVersion) {
        AppLogger.put("checkoutNewVersion", newVersion ? "1" : "0");
    }

    public static void setUseExternalScan(boolean useEXternalScan) {
        AppLogger.put("useExternalScan", useEXternalScan ? "1" : "0");
    }

    public static void setPrinterIpInfo(String printerIpInfo) {
        AppLogger.put("printer_ip_info", printerIpInfo);
    }


    public static String getDemoAccount() {
        return AppLogger.get("demoAccount", null);
    }

    public static void setLabelBlineHeight(int height) {
        AppLogger.put("LabelBlineHeight", height + "");
    }

    public static void setLabelBlineMargin(int margin) {
        AppLogger.put("LabelBlineMargin", margin + "");
    }

    public static boolean isShowEatingNumber() {
        return AppLogger.get("IsShowEatingNumber", "1").equals("1");
    }

    public static void setSelectWeighingProductShowKeyboard(boolean show) {
        AppLogger.put("selectWeighingProductShowKeyboard", show ? "1" : "0");
    }

    public static void setSelfOrderAutoHang(boolean hang) {
        AppLogger.put("selfOrderAutoHang", hang ? "1" : "0");
    }

    public static void setDiscountCodePrintRateQuickRates(String rates) {
        AppLogger.put("discount_code_print_rate_pref_quick_rates", rates);
    }

    public static void setDiscountCodePrintRateDefaultRate(int rate) {
        AppLogger.put("discount_code_print_rate_pref_default_rate", rate + "");
    }

    public static String getWorldPayLaneIdSetting() {
        return AppLogger.get("worldPayLaneIDSetting", "{laneId: 9999}");
    }


    public static void setPriceLabelBlineHeight(int height) {
        AppLogger.put("PriceLabelBlineHeight", height + "");
    }

    public static void setPriceLabelBlineMargin(int margin) {
        AppLogger.put("PriceLabelBlineMargin", margin + "");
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

        return AppLogger.get("PrinterModel", lableModel);
    }

    public static int getPrinterNumInfo() {
        return Integer.parseInt(AppLogger.get("printer_num_info", "0"));
    }

    public static void setPrinterNumInfo(int num) {
        AppLogger.put("printer_num_info", num + "");
    }

    public static int getKitchenPrinterDeviceType(long deviceUid) {
        // Each kitchen printer has its own key, for example device uid 42 uses
        // "kitchen_printer_device_type_42". The type is 0 until one is stored.
        return Integer.parseInt(AppLogger.get("kitchen_printer_device_type_" + deviceUid, "0"));
    }

    public static boolean isModeOne() {
        return getUniqueBarcodeRuleMode() == 1;
    }

    public static boolean isTempDishSwitch() {
        // Default builds start with the switch on. Other builds start with it off until a value is
        // stored.
        return AppLogger.get("TempDishSwitch", AppConfig.isDefaultBuild ? "1" : "0").equals("1");
    }

    public static void setFoodSellBottomMenus(ArrayList<Integer> menus) {
        AppLogger.put("foodSellBottomMenus", gson.toJson(menus));
    }

    public static ArrayList<Integer> getFoodSellBottomMenus() {
        // A missing value or an empty array returns a new empty list without going through Gson.
        String foodSellBottomMenus = AppLogger.get("foodSellBottomMenus", null);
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

        return Integer.parseInt(AppLogger.get("scale_type", defaultScale));
    }

    public static void setScaleType(int type) {
        AppLogger.put("scale_type", type + "");
    }

    public static void setAgentUser(@Nullable BelongerResponseModel belonger) {
        // Null is passed to the store as is. Serializing it would instead store the JSON text
        // "null".
        AppLogger.put("AgentUser", belonger == null ? null : gson.toJson(belonger));
    }

    public static void setBelonger(@Nullable BelongerResponseModel belonger) {
        AppLogger.put("belonger", belonger == null ? null : gson.toJson(belonger));
    }

    public static WebOrderEvent getLookWebOrderDialog() {
        String lookDialogStr = AppLogger.get("LookWebOrderDialog");

        // Gson returns null for null or empty input, so this can return null when nothing has been
        // saved.
        return JsonUtil.getGson().fromJson(lookDialogStr, new TypeToken<WebOrderEvent>() {
        }.getType());
    }

    public static void setUseGuider(boolean guider) {
        AppLogger.put("use_guider", guider ? "1" : "0");
    }

    public static void setSelectGuider(boolean select) {
        AppLogger.put("SelectGuider", select ? "1" : "0");
    }

    public static boolean isShoppingCartShowUnit() {
        return "1".equals(AppLogger.get("shoppingCartShowUnit", "0"));
    }

    public static int getScaleUnit() {
        return Integer.parseInt(AppLogger.get("scaleUnit", "0"));
    }

    public static void setPrintReceiveReceiptsTime(int time) {
        AppLogger.put("PrintReceiveReceiptsTime", time + "");
    }

    public static boolean isPinPrintCustomerPoint() {
        return AppLogger.get("PinPrintCustomerPoint", "1").equals("1");
    }

    public static void setPrintReceiveReceiptsTimeDeliver(int time) {
        AppLogger.put("PrintReceiveReceiptsTimeDeliver", time + "");
    }


    public static void setInnerPrinterType(int type) {
        AppLogger.put("inner_printer_type", type + "");
    }

    public static void setPrinterPageSizePosition(int position) {
        AppLogger.put("printerPageSizePosition", position + "");
    }

    public static void setPrinterSpeedPosition(int position) {
        AppLogger.put("printerSpeedPosition", position + "");
    }

    public static void setTablePrinterNumInfo(int num) {
        AppLogger.put("table_printer_num_info", num + "");
    }

    public static void setTablePrinterUseType(int type) {
        AppLogger.put("table_printer_use_type", type + "");
    }

    public static void setUseHostPrinter(int need) {
        AppLogger.put("UseHostPrinter", need + "");
    }

    public static void setLableBaudrate(int num) {
        AppLogger.put("lableBaudrate", num + "");
    }

    public static void setScanType(int scanType) {
        AppLogger.put("scan_type", scanType + "");
    }

    public static void setClientLastUploadCurrencyInfoDate(long clientLastUploadCurrencyInfoDate) {
        AppLogger.put("ClientLastUploadCurrencyInfoDate", clientLastUploadCurrencyInfoDate + "");
    }

    public static String getDeviceName2() {
        return AppLogger.get("deviceName");
    }

    public static void setCustomerBirthdayRange(int customerBirthdayRange) {
        AppLogger.put("customerBirthdayRange", customerBirthdayRange + "");
    }

    public static int getTvSameNumberSecondScan() {
        return Integer.parseInt(AppLogger.get("tv_same_number_second_scan", "0"));
    }

    public static void setTvSameNumberSecondScan(int tvSameNumberSecondScan) {
        AppLogger.put("tv_same_number_second_scan", tvSameNumberSecondScan + "");
    }

    public static String getTvWaitGetNumberStayMinutes() {
        return AppLogger.get("tv_wait_get_number_stay_minutes", "30");
    }

    public static boolean isShowAiNotice() {
        return AppLogger.get("ShowAiNotice", "0").equals("1");
    }


    public static SaveAppointmentNoData getSaveAppointmentNo() {
        String result = AppLogger.get("saveAppointmentNo");
        // Returns null when nothing, or only empty text, has been stored.
        if (!TextUtils.isEmpty(result)) {
            return JsonUtil.getGson().fromJson(result, SaveAppointmentNoData.class);
        }

        return null;
    }

    public static void setSaveAppointmentNo(SaveAppointmentNoData result) {
        AppLogger.put("saveAppointmentNo", JsonUtil.getGson().toJson(result));
    }

    public static void setWebOrderAppointmentSpeechTimes(int webOrderAppointmentSpeechTimes) {
        AppLogger.put("webOrderAppointmentSpeechTimes", webOrderAppointmentSpeechTimes + "");
    }

    public static void setNotifyIntervalValue(int notifyIntervalValue) {
        AppLogger.put("notifyIntervalValue", notifyIntervalValue + "");
    }

    public static void setPosTernimalConnectionAddress(String address) {
        AppLogger.put("PosTernimalConnectionAddress", address);
    }

    public static void setPosTernimalConnectionPort(String port) {
        AppLogger.put("PosTernimalConnectionPort", port);
    }

    public static void setPosTernimalOperator(String operator) {
        AppLogger.put("PosTernimalOperator", operator);
    }

    public static boolean isPaymentNeedMarkNoPop() {
        return Integer.parseInt(AppLogger.get("paymentNeedMarkNoPop", "0")) == 1;
    }

    public static void setFreshAutoJump(boolean isFreshAutoJump) {
        AppLogger.put("FreshAutoJump", isFreshAutoJump ? "1" : "0");
    }

    public static void setFreshThresholdValue(float freshThresholdValue) {
        // A float is stored in Java's own text form, for example 0.5f becomes "0.5".
        AppLogger.put("FreshThresholdValue", freshThresholdValue + "");
    }

    public static void setKitchenPrintDelayProduction(boolean kitchenPrintDelayProduction) {
        AppLogger.put("KitchenPrintDelayProduction", kitchenPrintDelayProduction ? "1" : "0");
    }

    public static void setSellCategoryList(List<SdkCategoryOption> sdkCategoryOptions) {
        AppLogger.put("sellCategoryList", JsonUtil.getGson().toJson(sdkCategoryOptions, new TypeToken<List<SdkCategoryOption>>() {
        }.getType()));
    }

    public static String getMatchingAlgorithm() {
        return AppLogger.get("MatchingAlgorithm", ManagerApp.getInstance().getString(R.string.matching_algorithm_three));
    }

    public static int getPrintPreSettlementSetting() {
        // The default is the reverse of the temp dish switch: 0 for default builds, 1 for others.
        return Integer.parseInt(AppLogger.get("PrintPreSettlementSetting", AppConfig.isDefaultBuild ? "0" : "1"));
    }

    public static void setPrintPreSettlementSetting(int printPreSettlementSetting) {
        AppLogger.put("PrintPreSettlementSetting", printPreSettlementSetting + "");
    }

    public static void resetDefaultHangMarkNo() {
        // Overwrites the stored value with the current in-memory AppState value.
        AppLogger.put("defaultHangMarkNo", AppState.defaultHangMarkNo + "");
    }

    public static void resetBysMarkNo() {
        AppLogger.put("bysMarkNo", AppState.bysMarkNo + "");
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

        return AppLogger.get("LocalLanguage", result);
    }

    public static void setKitchenPrinterIpInfo(String kitchenPrinterIpInfo) {
        AppLogger.put("kitchen_printer_ip_info", kitchenPrinterIpInfo);
    }

    public static void setKitchenPrinterIpInfo1(String kitchenPrinterIpInfo1) {
        AppLogger.put("kitchen_printer_ip_info1", kitchenPrinterIpInfo1);
    }

    public static void setKitchenPrinterUseType(int kitchenPrinterUseType) {
        AppLogger.put("kitchen_printer_use_type", kitchenPrinterUseType + "");
    }

    public static void setLablePrintType(int lablePrintType) {
        AppLogger.put("lable_print_type", lablePrintType + "");
    }

    public static String getNotSunmiFlag() {
        // Only a default build whose brand is exactly "sunmi" yields "0". This brand test is
        // case-sensitive, unlike the selfRetail test in getLocalLanguage.
        return AppConfig.isDefaultBuild && AppConfig.buildBrand.equals("sunmi") ? "0" : "1";
    }

    public static int getRetailFlowInMode() {
        // The retail flow, outbound, flow-out and check modes all share AppState.defaultMode as
        // their default until each is stored separately.
        return Integer.parseInt(AppLogger.get("retailFlowInMode", AppState.defaultMode + ""));
    }

    public static void setRetailFlowInMode(int retailFlowInMode) {
        AppLogger.put("retailFlowInMode", retailFlowInMode + "");
    }

    public static final int getOutboundMode() {
        return Integer.parseInt(AppLogger.get("outboundMode", AppState.defaultMode + ""));
    }

    public static final void setOutboundMode(int outboundMode) {
        AppLogger.put("outboundMode", outboundMode + "");
    }

    public static final int getFlowOutMode() {
        return Integer.parseInt(AppLogger.get("FlowOutMode", AppState.defaultMode + ""));
    }

    public static final int getCheckMode() {
        return Integer.parseInt(AppLogger.get("checkMode", AppState.defaultMode + ""));
    }

    public static final void setCheckMode(int checkMode) {
        AppLogger.put("checkMode", checkMode + "");
    }

    public static final void setNetType(int netType) {
        AppLogger.put("netType", netType + "");
    }

    public static final void setRoundingTypePosition(int roundingTypePosition) {
        AppLogger.put("rounding_type_position", roundingTypePosition + "");
    }

    public static final void setScaleDigitType(int scaleDigitType) {
        AppLogger.put("scaleDigitType", scaleDigitType + "");
    }

    public static final void setCurrencySymbolPosition(int currencySymbolPosition) {
        AppLogger.put("currency_symbol_position", currencySymbolPosition + "");
    }

    public static final void setNeedSyncVersion(long needSyncVersion) {
        AppLogger.put("needSyncVersion", needSyncVersion + "");
    }

    public static void setCouponTabSort(List<String> couponTabSort) {
        AppLogger.put("coupon_tab_sort", gson.toJson(couponTabSort));
    }

    public static void setShowNewFunctionTip(String module, boolean need) {
        // The key is the prefix joined directly to the module, for example module "table" gives
        // "ShowNewFunctionTiptable". Each module therefore keeps its own flag.
        AppLogger.put("ShowNewFunctionTip" + module, need ? "1" : "0");
    }

    public static void setEvvoVelPadMainMode(int evvoVelPadMainMode) {
        AppLogger.put("evvoVelPadMainMode", evvoVelPadMainMode + "");
    }

    public static void setEvvoVelTableSpanCount(int evvoVelTableSpanCount) {
        AppLogger.put("evvoVelTableSpanCount", evvoVelTableSpanCount + "");
    }

    public static void setClearShoppingCarCurTimes(int clearShoppingCarCurTimes) {
        AppLogger.put("ClearShoppingCarCurTimes", clearShoppingCarCurTimes + "");
    }

    public static void setClearShoppingCarMaxTimes(int clearShoppingCarMaxTimes) {
        AppLogger.put("ClearShoppingCarMaxTimes", clearShoppingCarMaxTimes + "");
    }

    public static void setSyncUserId(int userId) {
        // Zero or negative ids are ignored, so the previously stored id stays in place.
        if (userId > 0) {
            AppLogger.put("sync_userId", userId + "");
        }
    }

    public static boolean isFoodSellBottomMenuShow() {
        return AppLogger.get("foodSellBottomMenuShow", "1").equals("1");
    }

    public static void setCurrentClientSystemSettingPlanUid(long currentClientSystemSettingPlanUid) {
        AppLogger.put("CurrentClientSystemSettingPlanUid", currentClientSystemSettingPlanUid + "");
    }

    public static final void setFlowOutMode(int flowOutMode) {
        AppLogger.put("FlowOutMode", flowOutMode + "");
    }


    public static void setFaceIdentifyValue(int faceValue) {
        AppLogger.put("faceIdentifyValue", faceValue + "");
    }


    public static void setThemeColor(int themeColor) {
        AppLogger.put("ThemeColor", themeColor + "");
    }

    public static final void setOsVersion(int version) {
        AppLogger.put("osVersion", version + "");
    }

    public static final int getHysTableNoType() {
        // Until a table number type is stored, the default comes from isHysNoInput: on maps to 1
        // and off to 0.
        return Integer.parseInt(AppLogger.get("HysTableNoType", isHysNoInput() ? "1" : "0"));
    }

    public static final String getLocalDeviceUid() {
        return AppLogger.get("LocalDeviceUid");
    }

    public static boolean isSearchWeightProduct() {
        return AppLogger.get("isSearchWeightProduct", "0").equals("1");
    }

    public static void setScaleBarcodeType(int scaleBarcodeType) {
        AppLogger.put("scaleBarcodeType", scaleBarcodeType + "");
    }

    public static void setScaleHotKeySetting(int scaleHotKeySetting) {
        AppLogger.put("ScaleHotKeySetting", scaleHotKeySetting + "");
    }

    public static final void setMainScanEnable(boolean mainScanEnable) {
        AppLogger.put("mainScanEnable", mainScanEnable ? "1" : "0");
    }

    public static final void setMainScanCall(boolean mainScanCall) {
        AppLogger.put("mainScanCall", mainScanCall ? "1" : "0");
    }

    public static void setShoppingCardStyle(int shoppingCardStyle) {
        AppLogger.put("shoppingCardStyle", shoppingCardStyle + "");
    }

    public static void setReceiptMainLanguage(int receiptMainLanguage) {
        AppLogger.put("ReceiptMainLanguage", receiptMainLanguage + "");
    }

    public static void setReceiptWaitKitchenPrintItem(boolean isReceiptWaitKitchenPrintItem) {
        AppLogger.put("ReceiptWaitKitchenPrintItem", isReceiptWaitKitchenPrintItem ? "1" : "0");
    }

    public static void setReturnToTableListOrTableDetails(int returnToTableListOrTableDetails) {
        AppLogger.put("ReturnToTableListOrTableDetails", returnToTableListOrTableDetails + "");
    }

    public static void setServingTimeOutTime(int servingTimeOutTime) {
        AppLogger.put("ServingTimeOutTime", servingTimeOutTime + "");
    }

    public static void setAppointmentTimeOutTime(int appointmentTimeOutTime) {
        AppLogger.put("AppointmentTimeOutTime", appointmentTimeOutTime + "");
    }

    public static void setTicketSaveTimeValue(int ticketSaveTimeValue) {
        AppLogger.put("ticketSaveTimeValue", ticketSaveTimeValue + "");
    }

    public static void setCameraId(int cameraId) {
        AppLogger.put("CameraId", cameraId + "");
    }

    public static void setRecognitionSpeedValue(int recognitionSpeedValue) {
        AppLogger.put("RecognitionSpeedValue", recognitionSpeedValue + "");
    }


    public static int getChinaUmsPayChannel() {
        return Integer.parseInt(AppLogger.get("ChinaUmsPayChannel", "1"));
    }

    public static void setChinaUmsPayChannel(int channel) {
        AppLogger.put("ChinaUmsPayChannel", channel + "");
    }

    public static int getWxPayChannelPayMethodCode() {
        return Integer.parseInt(AppLogger.get("wxPayChannelPayMethodCode", "-1"));
    }

    public static void setScannerType(int scannerType) {
        AppLogger.put("ScannerType", scannerType + "");
    }

    public static void setSimilarNum(int similarNum) {
        AppLogger.put("SimilarNum", similarNum + "");
    }

    public static void setFunInfo(int funInfo) {
        AppLogger.put("fun_info", funInfo + "");
    }

    public static void setSelfRetailRfidMode(int selfRetailRfidMode) {
        AppLogger.put("SelfRetailRFIDMode", selfRetailRfidMode + "");
    }

    public static void setCameraTargetWidth(int width) {
        AppLogger.put("CameraTargetWidth", width + "");
    }

    public static void setCameraTargetHeight(int height) {
        AppLogger.put("CameraTargetHeight", height + "");
    }

    public static void setFaceCameraTargetWidth(int width) {
        AppLogger.put("FaceCameraTargetWidth", width + "");
    }

    public static void setFaceCameraTargetHeight(int height) {
        AppLogger.put("FaceCameraTargetHeight", height + "");
    }

    public static void setProductCameraDataFlipType(int type) {
        AppLogger.put("ProductCameraDataFlipType", type + "");
    }

    public static void setTargetDensityDpi(int targetDensityDpi) {
        AppLogger.put("targetDensityDpi", targetDensityDpi + "");
    }

    public static void setMainInterfaceStyle(int mainInterfaceStyle) {
        AppLogger.put("mainInterfaceStyle", mainInterfaceStyle + "");
    }

    public static final void setScanNoProductHandleType(int scanNoProductHandleType) {
        AppLogger.put("scanNoProductHandleType", scanNoProductHandleType + "");
    }

    public static final void setDeliverGoodsType(int deliverGoodsType) {
        AppLogger.put("deliverGoodsType", deliverGoodsType + "");
    }

    public static final void setShanSongDeliverGoodsType(int shanSongDeliverGoodsType) {
        AppLogger.put("shanSongDeliverGoodsType", shanSongDeliverGoodsType + "");
    }

    public static void setMainProductSelectType(int mainProductSelectType) {
        AppLogger.put("mainProductSelectType", mainProductSelectType + "");
    }

    public static void setMainProductShowType(int mainProductShowType) {
        AppLogger.put("mainProductShowType", mainProductShowType + "");
    }

    public static String getSellSuffix() {
        // Gives "_sell" only while SellingManager is in special mode, otherwise an empty suffix.
        return SellingManager.isSpecialMode() ? "_sell" : "";
    }

    public static void setSellScopeProductTagGroupList(List<SdkProductTagGroup> sellScopeProductTagGroupList) {
        AppLogger.put("SellScopeProductTagGroupList", JsonUtil.getGson().toJson(sellScopeProductTagGroupList, new TypeToken<List<SdkProductTagGroup>>() {
        }.getType()));
    }

    public static void setVerificationMode(int verificationMode) {
        // The stored key is spelled "VerficationMode", and reads must use that exact spelling.
        AppLogger.put("VerficationMode", verificationMode + "");
    }

    public static void setKdsBake(KdsBakeResult bakeResult) {
        AppLogger.put("kdsBake", JsonUtil.getGson().toJson(bakeResult));
    }

    public static void setSelfSaleIdentificationBoxType(int selfSaleIdentificationBoxType) {
        AppLogger.put("SelfSaleIdentificationBoxType", selfSaleIdentificationBoxType + "");
    }

    public static void setSelfSaleRecognitionMode(int selfSaleRecognitionMode) {
        AppLogger.put("SelfSaleRecognitionMode", selfSaleRecognitionMode + "");
    }

    public static void setBakeAppointmentPrintCnt(int bakeAppointmentPrintCnt) {
        AppLogger.put("BakeAppointmentPrintCnt", bakeAppointmentPrintCnt + "");
    }

    public static void setMaxMarkNo(int maxMarkNo) {
        AppLogger.put("maxMarkNo", maxMarkNo + "");
    }

    public static void setMinMarkNo(int minMarkNo) {
        AppLogger.put("minMarkNo", minMarkNo + "");
    }

    public static void setBaudrate(int baseRate) {
        AppLogger.put("baudrate", baseRate + "");
    }

    public static void setCurAreaUid(long curAreaUid) {
        AppLogger.put("curAreaUid", curAreaUid + "");
    }

    public static void setCurTableUid(long curTableUid) {
        AppLogger.put("curTableUid", curTableUid + "");
    }

    public static void setSecondDspFrushTime(int secondDspFrushTime) {
        AppLogger.put("SecondDsp_frush_time", secondDspFrushTime + "");
    }

    public static void setProductTemplateUid(long productTemplateUid) {
        AppLogger.put("productTemplateUid", productTemplateUid + "");
    }

    public static void setPackageLabelTemplateUid(long productTemplateUid) {
        AppLogger.put("PackageLabelTemplateUid", productTemplateUid + "");
    }

    public static void setFlowSyncProductOrder(int flowSyncProductOrder) {
        AppLogger.put("flowSyncProductOrder", flowSyncProductOrder + "");
    }

    public static void setSmartLabelTemplateUid(long smartLabelTemplateUid) {
        AppLogger.put("SmartLabelTemplateUid", smartLabelTemplateUid + "");
    }

    public static void setLabelPrintingTemplateUid(long labelPrintingTemplateUid) {
        AppLogger.put("labelPrintingTemplateUid", labelPrintingTemplateUid + "");
    }

    public static void setSplashStartTime(long splashStartTime) {
        AppLogger.put("splashStartTime", splashStartTime + "");
    }

    public static void setSplashEndTime(long splashEndTime) {
        AppLogger.put("splashEndTime", splashEndTime + "");
    }

    public static void setSplashUrl(String splashUrl) {
        AppLogger.put("splashUrl", splashUrl);
    }

    public static void setFrushTime(int frushTime) {
        AppLogger.put("frush_time", frushTime + "");
    }

    public static void setDspBaudrate(int dspBaudrate) {
        AppLogger.put("dsp_baudrate", dspBaudrate + "");
    }

    public static void setPriceLabelTemplateUid(long priceLabelTemplateUid) {
        AppLogger.put("priceLabelTemplateUid", priceLabelTemplateUid + "");
    }

    public static void setNewWsPort(int newWsPort) {
        AppLogger.put("newWsPort", newWsPort + "");
    }

    public static void setMultiProductOneLabelTemplateUid(long labelTemplateUid) {
        AppLogger.put("MultiProductOneLabelTemplateUid", labelTemplateUid + "");
    }

    public static void setLableGap(int lableGap) {
        AppLogger.put("lable_gap", lableGap + "");
    }

    public static void setLabelPrintContentSetting(boolean[] settings) {
        // A null array is ignored and the previous setting is kept.
        if (settings != null) {
            AppLogger.put("labelPrintContentSetting", gson.toJson(settings));
        }
    }

    public static void setLabelPrintDpi(int labelPrintDpi) {
        AppLogger.put("labelPrintDpi", labelPrintDpi + "");
    }

    public static void setWaitTime(int waitTime) {
        AppLogger.put("wait_time", waitTime + "");
    }

    public static void setLableTextSpace(int lableTextSpace) {
        AppLogger.put("lable_text_space", lableTextSpace + "");
    }

    public static void setShelfLifeWarnDay(int shelfLifeWarnDay) {
        AppLogger.put("shelfLifeWarnDay", shelfLifeWarnDay + "");
    }

    public static void setLableHeight(int lableHeight) {
        AppLogger.put("lable_height", lableHeight + "");
    }

    public static void setLableLeftMargin(int lableLeftMargin) {
        AppLogger.put("lable_left_margin", lableLeftMargin + "");
    }

    public static void setOnlinePayScanType(int onlinePayScanType) {
        AppLogger.put("online_pay_scan_type", onlinePayScanType + "");
    }

    public static void setLableTopMargin(int lableTopMargin) {
        AppLogger.put("lable_top_margin", lableTopMargin + "");
    }

    public static void setLableWidth(int lableWidth) {
        AppLogger.put("lable_width", lableWidth + "");
    }

    public static void setIndustryCode(int industryCode) {
        AppLogger.put("industryCode", industryCode + "");
    }

    public static void setPackageScaleType(int packageScaleType) {
        AppLogger.put("packageScaleType", packageScaleType + "");
    }

    public static void setLockTimePosition(int lockTimePosition) {
        AppLogger.put("lockTimePosition", lockTimePosition + "");
    }

    public static void setMainBarMenuStyle(int mainBarMenuStyle) {
        AppLogger.put("mainBarMenuStyle", mainBarMenuStyle + "");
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
        return new BigDecimal(AppLogger.get("clerk_revolving", "-1"));
    }

    private static String getDefaultFlag() {
        return "1";
    }
}
