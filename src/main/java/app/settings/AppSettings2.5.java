package app.settings;

import android.hardware.Camera;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.BelongerResponseModel;
import cn.valririo.www.mo.flow.FlowInModelHeader;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProductTagGroup;
import cn.valririo.www.vo.SdkUser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;
import logging.AppLog;
import resources.R;

/**
 * Every setting is stored as a string in SettingStore, and booleans are written as "1" or "0".
 * Getters that use equals("1") treat any other stored text as false. Getters that use
 * Integer.parseInt throw NumberFormatException on non-numeric text. A getter's default applies
 * only while its key has never been stored.
 */
public class AppSettings2 {

    /**
     * A single Gson instance from JsonUtil is shared by all the JSON-valued settings in this
     * class.
     */
    protected static final Gson gson = JsonUtil.getGson();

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
        // Only an exact parsed value of 1 is true. Here "01" counts as true, whereas the
        // equals("1") getters would treat it as false.
        int i = Integer.parseInt(SettingStore.get("ad_at_selling", "0"));
        return i == 1;
    }

    //读取第三方银行的卡数据方式
    public static int getCardDataType() {
        // The default depends on the build flavor, and a value stored by setCardDataType overrides
        // it. AppConfig.flavor must be non-null, because equals is called on it.
        String s = AppConfig.flavor;
        if (s.equals("restaurantQuickCashForCyx") || s.equals("landiA8")) {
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

    public static boolean isLabelReversePrint() {
        // The label_reverse_print boolean resource supplies only the default. A stored value
        // always takes precedence.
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
    public static boolean isPrintAfterCheck() {
        return SettingStore.get("print_after_check", "1").equals("1");
    }

    public static int getRecognitionSpeedValue() {
        return Integer.parseInt(SettingStore.get("RecognitionSpeedValue", "1"));
    }

    public static int getSelfSaleRecognitionMode() {
        return Integer.parseInt(SettingStore.get("SelfSaleRecognitionMode", "0"));
    }

    public static boolean isAutoDelivery() {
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
        // The int is stored as decimal text, which getCardDataType parses back.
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

    /**
     * This writes the same "1"/"0" convention as the other boolean setters.
     */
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
        // When nothing is stored, the default is on only for a device model equal to N910,
        // ignoring case. ClickGuard.getDeviceModel() must not return null here.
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
     * With nothing stored, "[]" parses to an empty array. A stored JSON "null" makes this return
     * null.
     */
    public static String[] getRemarkQuickInputTags() {
        String resultStr = SettingStore.get("remarkQuickInputTags", "[]");
        return gson.fromJson(resultStr, String[].class);
    }

    /**
     * Never returns null. An absent or empty value, or JSON that Gson maps to null, gives a new
     * empty list. Malformed JSON is not caught, so Gson's exception reaches the caller.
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

    public static void setAdyenTerminalSn(String adyenTerminalSn) {
        SettingStore.put("adyenTerminalSn", adyenTerminalSn);
    }

    public static void setCardDevice(int deviceType) {
        // The value read back by getCardDevice must be this integer, written as decimal text.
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
     * SettingStore.read is used here, and an empty or missing value gives the defaults from
     * FlowInModelHeader. Stored JSON of "null" makes Gson return null rather than the defaults.
     */
    public static List<FlowInModelHeader> getFlowInModelHeaders() {
        String result = SettingStore.read("flowInModelHeader");
        if (TextUtils.isEmpty(result)) {
            return FlowInModelHeader.getDefaultFlowInModelHeader();
        }
        return (List<FlowInModelHeader>) JsonUtil.getGson().fromJson(result, new TypeToken<List<FlowInModelHeader>>() {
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

    /**
     * Returns the stored date only when AppConfig.replenishTicketMode is 0 and the date is no more
     * than seven days before today. In every other case it returns null.
     */
    public static String getReplenishTicketDateValue() {
        String result = SettingStore.read("replenishTicketDateValue");
        if (!TextUtils.isEmpty(result) && AppConfig.replenishTicketMode == 0) {
            String dateStr = DateUtil.getNowDateStr();
            String day7 = DateUtil.addDays(dateStr, -7);
            // This is a plain string comparison. It orders dates correctly only if the stored
            // value uses the same format as DateUtil.getNowDateStr. A value exactly seven days old
            // equals day7 and is still returned; a value eight days old is not.
            if (result.compareTo(day7) >= 0) {
                return result;
            }
        }

        return null;
    }

    /**
     * Never returns null; this follows the same empty-list rule as getSellCategoryList. Malformed
     * JSON still throws from Gson.
     */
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

    public static boolean isAutoReceive() {
        int i = Integer.parseInt(SettingStore.get("autoReceive", "0"));
        return i == 1;
    }

    public static int getWebOrderAppointmentSpeechTimes() {
        return Integer.parseInt(SettingStore.get("webOrderAppointmentSpeechTimes", "1"));
    }

    /**
     * A null or empty card end is stored as "0", the same value getCardEnd uses as its default.
     * Any other text is stored unchanged, and getCardEnd will throw if that text is not an
     * integer.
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

    /**
     * The count is stored as decimal text, so it must be read back with Integer.parseInt.
     */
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
     * The key is spelled CardEndSymbel, and setCardEndSymbol uses the same spelling. Both must
     * keep the same key, or values already stored become unreachable.
     */
    public static String getCardEndSymbol() {
        return SettingStore.get("CardEndSymbel", "");
    }

    public static boolean isDatabaseCorrupted() {
        return SettingStore.get("DatabaseCorrupted", "0").equals("1");
    }

    public static boolean isFlowInPrint() {
        // The default is "1", so flow-in printing is on until it is explicitly turned off.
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

    public static String getSerialChargingMachinePort() {
        // /dev/COM1 is used only while serial_charging_machine_port has never been stored.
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
        // This must use the same CardEndSymbel key as getCardEndSymbol.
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
     * A null Integer throws NullPointerException on toString before anything is stored.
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
     * Any failure while reading or parsing falls back to the caller's defaultValue. The default is
     * also passed as the fallback string. For example, with the key unset and 12.5f passed, the
     * string "12.5" is parsed back to 12.5f.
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
        // The default is on. The value is parsed as an int, so only the "1"/"0" written by the
        // setter is expected here.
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
     * The default "0-1" is a composite string, not a number, so callers must not parse it as a
     * single integer.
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
        // "1" is placed first, so a null result from the store reads as false instead of throwing.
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

    public static String getAdyenTerminalSn() {
        return SettingStore.get("adyenTerminalSn", "");
    }

    /**
     * 读卡密码
     */
    public static String getCardPassword() {
        // Each flavor has its own default card password. A value stored by setCardPassword
        // replaces the default for every flavor.
        String defaultPassword;
        String s = AppConfig.flavor;
        if (s.equals("restaurantQuickCashForCyx")) {
            defaultPassword = "5321cab67890";
        } else if (s.equals("landiA8")) {
            defaultPassword = "383231313238";
        } else {
            defaultPassword = "FFFFFFFFFFFF";
        }
        return SettingStore.get("CardPassword", defaultPassword);
    }

    /**
     * This has the same fallback rule as the X getter: an unparseable stored value returns the
     * caller's default instead of throwing.
     */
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

    public static boolean isPrintReceiveReceiptsDeliver() {
        return SettingStore.get("PrintReceiveReceiptsDeliver", "1").equals("1");
    }

    public static boolean isRetailPayOnMain() {
        return SettingStore.get("retailPayOnMain", "0").equals("1");
    }

    /**
     * The default port is chosen in order: AppConfig.defaultScalePort, then /dev/ttyS4 if the
     * device has a built-in or serial scale, then /dev/ttyS4 for the giLongAiWeighing flavor. A
     * stored serialScalePort overrides all of these.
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

    /**
     * A null Integer throws NullPointerException before anything is stored.
     */
    public static void setAliPayChannelPayMethodCode(Integer variable) {
        SettingStore.put("aliPayChannelPayMethodCode", variable.toString());
    }

    /**
     * 设置读卡密码
     */
    public static void setCardPassword(String cardPassword) {
        // This replaces the flavor-dependent default returned by getCardPassword.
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

    /**
     * Returns null when nothing or an empty string is stored. Otherwise the stored JSON is parsed
     * with the shared Gson.
     */
    @Nullable
    public static BelongerResponseModel getAgentUser() {
        String result = SettingStore.get("AgentUser", null);
        if (StringUtil.isNotEmpty(result)) {
            return gson.fromJson(result, BelongerResponseModel.class);
        }

        return null;
    }

    /**
     * Every read writes the full stored value to the info log.
     */
    public static String getCardRuleNewData() {
        String result = SettingStore.get("CardRuleNewData", "");
        AppLog.info("jcs---->CardRuleNewData get = " + result);
        return result;
    }

    // 烘焙行业返回0，其他返回1
    private static int getNotCateringFlag() {
        boolean notCatering = false;
        if (AppConfig.useAccountIndustry) {
            SdkUser user = AppState.loginUser;
            if (user != null) {
                // The fixed string is placed first, so a null industry gives false instead of
                // throwing.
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

    /**
     * This is parsed as a long, so a value stored with setters that write int strings still reads
     * back correctly.
     */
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

    public static boolean isWebOrderRewarning() {
        return SettingStore.get("webOrderRewarning", "1").equals("1");
    }

    public static void setAlipayBrushFaceConf(boolean on) {
        SettingStore.put("alipayBrushFaceConf", on ? "1" : "0");
    }

    /**
     * Every write logs the full new value before storing it.
     */
    public static void setCardRuleNewData(String cardRuleNewData) {
        AppLog.info("jcs---->CardRuleNewData set = " + cardRuleNewData);
        SettingStore.put("CardRuleNewData", cardRuleNewData);
    }

    public static void setDebugPrintRecordFloatX(float x) {
        // Stored with String.valueOf, so Float.parseFloat reads it back exactly.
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

    public static void setTyroSurchargeAmountEnable(boolean tyroSurchargeAmountEnable) {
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
        // The default sector depends on the flavor: 7, 2 or 0. It is turned into a string so that
        // the default and a stored value go through the same parse.
        String s = AppConfig.flavor;
        int defaultSector;
        if (s.equals("restaurantQuickCashForCyx")) {
            defaultSector = 7;
        } else if (s.equals("landiA8")) {
            defaultSector = 2;
        } else {
            defaultSector = 0;
        }
        return Integer.parseInt(SettingStore.get("CardSector", String.valueOf(defaultSector)));
    }

    /**
     * The returned value is never read from SettingStore. It comes from the printer_baud_rate
     * string resource, and the HaoShun2 and chinazbc flavors replace it with fixed values. Storing
     * a baud rate has no effect on what this method returns.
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

    public static boolean isInStoreOrderPrintReceipt() {
        // Until inStoreOrderPrintReceipt is stored, the in-store setting follows the current
        // take-out receipt setting. After it is stored once, the two are independent.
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

    /**
     * The port is kept as a string and defaults to 9315. Callers parse it themselves.
     */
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

    /**
     * getCardSector parses this back, and the flavor default applies only until this is called.
     */
    public static void setCardSector(int sectorIndex) {
        SettingStore.put("CardSector", String.valueOf(sectorIndex));
    }

    public static void setDebugPrintRecordFloatY(float y) {
        // Stored with String.valueOf, so the Y getter parses it back without loss.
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
     * A null user is stored as null. A non-null user is serialized with the shared Gson.
     */
    public static void setSdkUser(SdkUser user) {
        if (user != null) {
            SettingStore.put("sdkUser", gson.toJson(user));
            // 尚未设置过导购开关时，默认开启
            if (FeatureSwitch.isGuiderDefaultOn() && TextUtils.isEmpty(SettingStore.read("use_guider"))) {
                setUseGuider(true);
                // This refreshes the cached AppConfig.useGuider. It must run after setUseGuider,
                // or the cache would still hold the old value.
                AppConfig.useGuider = isUseGuider();
            }
        } else {
            SettingStore.put("sdkUser", null);
        }
    }

    public static void setShowReturnVisit(boolean showReturnVisit) {
        SettingStore.put("showReturnVisit", showReturnVisit ? "1" : "0");
    }

    /**
     * A null payMethodCode throws NullPointerException before anything is stored.
     */
    public static void setUnPayChannelPayMethodCode(Integer payMethodCode) {
        SettingStore.put("unPayChannelPayMethodCode", payMethodCode.toString());
    }

}
