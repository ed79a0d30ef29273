package app.settings;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SalesModelHeader;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.otto.WebOrderEvent;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCashier;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.List;

import logging.AppLog;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

import app.belrero.VipServiceHelper;

/**
 * Static accessors over SettingStore keys. Flags are stored as "1" or "0", and any stored text
 * other than "1" reads as false. A getter's default applies only when the key has no value.
 * Integer getters use Integer.parseInt, so a stored value that is not an integer throws
 * NumberFormatException instead of falling back to the default.
 */
public class AppSettings2 {
    protected static final Gson gson = JsonUtil.getGson();

    public static void setHysWeeBoPayEzlinkEnable(boolean enabled) {
        SettingStore.write("hysWeeBoPayEzlinkEnable", enabled ? "1" : "0");
    }

    public static boolean isAiReplaceUseSystemKeyboard() {
        return SettingStore.readOrDefault("aiReplaceUseSystemKeyboard", "0").equals("1");
    }

    public static int getCardStart() {
        return Integer.parseInt(SettingStore.readOrDefault("CardStart", "0"));
    }

    public static int getDefaultHangMarkNo() {
        return Integer.parseInt(SettingStore.readOrDefault("defaultHangMarkNo", "0"));
    }

    public static boolean isFlowInSubtotal() {
        return SettingStore.readOrDefault("flowInSubtotal", "0").equals("1");
    }

    /**
     * Returned as text and not parsed. A caller that needs a number must convert it and handle bad
     * input itself.
     */
    public static String getInductiveWeight() {
        return SettingStore.readOrDefault("InductiveWeight", "10");
    }

    /**
     * Returns null when no date has ever been stored, so callers must check before use.
     */
    @Nullable
    public static String getLastHangDate() {
        return SettingStore.readOrDefault("lastHangDate", null);
    }

    public static boolean isOrderingPageShowOrderedItems() {
        return SettingStore.readOrDefault("OrderingPageShowOrderedItems", "1").equals("1");
    }

    public static boolean isPrintImageUseNewCmd() {
        return SettingStore.readOrDefault("PrintImageUseNewCmd", "1").equals("1");
    }

    public static boolean isReverseKitchenPrint() {
        return SettingStore.readOrDefault("reverse_kitchen_print", "0").equals("1");
    }

    public static boolean isServingTimeOutSetting() {
        return SettingStore.readOrDefault("ServingTimeOutSetting", "1").equals("1");
    }

    public static boolean isWeeBoPayDbsMaxPayNow() {
        return SettingStore.readOrDefault("weeBoPayDbsMaxPayNow", "1").equals("1");
    }

    public static void setAlipayTouchSn(String value) {
        SettingStore.write("AlipayTouchSn", value);
    }

    /**
     * Empty or null input is stored as "0" so that getCardStart() can parse it. Any other text is
     * stored as given and must be an integer, or getCardStart() throws.
     */
    public static void setCardStart(String value) {
        SettingStore.write("CardStart", TextUtils.isEmpty(value) ? "0" : value);
    }

    public static void setFlowOutWeightProductRepeat(boolean enabled) {
        SettingStore.write("flowOutWeightProductRepeat", enabled ? "1" : "0");
    }

    public static void setShowWatingNumber(boolean enabled) {
        SettingStore.write("IsShowWatingNumber", enabled ? "1" : "0");
    }

    public static void setPayOnMain(boolean enabled) {
        SettingStore.write("payOnMain", enabled ? "1" : "0");
    }

    /**
     * A null scope type is stored as an empty string, so any reader that parses this key as an
     * integer must handle "".
     */
    public static void setProductSellScopeType(Integer scopeType) {
        SettingStore.write("ProductSellScopeType", scopeType != null ? "" + scopeType : "");
    }

    public static void setSmsRechargeWarningDialog(boolean enabled) {
        SettingStore.write("SMSRechargeWarningDialog", enabled ? "1" : "0");
    }

    public static void setUniqueBarcode(String value) {
        SettingStore.write("uniqueBarcode", value);
    }

    public static void setHysWeeBoPayGrabPayEnable(boolean enabled) {
        SettingStore.write("hysWeeBoPayGrabPayEnable", enabled ? "1" : "0");
    }

    public static int getAliPayChannelPayMethodCode() {
        return Integer.parseInt(SettingStore.readOrDefault("aliPayChannelPayMethodCode", "-1"));
    }

    public static String getCardStartSymbel() {
        return SettingStore.readOrDefault("CardStartSymbel", "");
    }

    // "1" unless the device type switches say otherwise
    public static String getEditionFlag() {
        // Returns "0" on a special device, or on a custom device whose custom support is on. Every
        // other case gets "1".
        return !FeatureSwitch.isSpecialDevice()
                && (!FeatureSwitch.isCustomDevice() || !FeatureSwitch.isCustomDeviceSupported()) ? "1" : "0";
    }

    public static boolean isFlowInSupplier() {
        return SettingStore.readOrDefault("flowInSupplier", "0").equals("1");
    }

    public static int getIndustryCode() {
        return Integer.parseInt(SettingStore.readOrDefault("industryCode", "-1"));
    }

    public static String getLastHostRegisterResponse() {
        return SettingStore.read("LastHostRegisterResponse");
    }

    public static boolean isOrderingPageShowPayment() {
        // With nothing stored, this follows AppConfig.showPaymentDefault. That means the result
        // can differ between builds until the user saves a choice.
        return SettingStore.readOrDefault("OrderingPageShowPayment", AppConfig.showPaymentDefault ? "1" : "0").equals("1");
    }

    public static boolean isPrintLabelTurnEscPictures() {
        return SettingStore.readOrDefault("printLabelTurnEscPictures", "0").equals("1");
    }

    public static boolean isSaleListCombine() {
        return SettingStore.readOrDefault("sale_list_combine", "1").equals("1");
    }

    public static int getServingTimeOutTime() {
        return Integer.parseInt(SettingStore.readOrDefault("ServingTimeOutTime", "20"));
    }

    /**
     * The default applies only when nothing is stored. It is 1 if a session exists and
     * VipServiceHelper.isEnabled() is true, otherwise 0. The session check runs first, so
     * isEnabled() is not called while there is no session. The default is recomputed on every
     * read, so it can change with the session until a value is written.
     */
    public static int getThemeColor() {
        return Integer.parseInt(SettingStore.readOrDefault("ThemeColor",
                String.valueOf(AppState.session != null && VipServiceHelper.isEnabled() ? 1 : 0)));
    }

    public static boolean isWeeBoPayOcbcPayNow() {
        return SettingStore.readOrDefault("weeBoPayOCBCPayNow", "0").equals("1");
    }

    public static void setAllowAddProductAttribute(boolean enabled) {
        SettingStore.write("allowAddProductAttribute", enabled ? "1" : "0");
    }

    public static void setCardStartSymbel(String value) {
        SettingStore.write("CardStartSymbel", value);
    }

    public static void setDefaultMarkno(boolean enabled) {
        SettingStore.write("default_markno", enabled ? "1" : "0");
    }

    public static void setFlowPrintLabelCheck(boolean enabled) {
        SettingStore.write("isFlowPrintLabelCheck", enabled ? "1" : "0");
    }

    public static void setTvMode(boolean enabled) {
        SettingStore.write("isTvMode", enabled ? "1" : "0");
    }

    public static void setProductSpeech(boolean enabled) {
        SettingStore.write("productSpeech", enabled ? "1" : "0");
    }

    public static void setSecondDspPlayAd(boolean enabled) {
        SettingStore.write("SecondDspPlayAD", enabled ? "1" : "0");
    }

    public static void setShowScaleUnit(int value) {
        SettingStore.write("showScaleUnit", String.valueOf(value));
    }

    public static void setUniqueBarcodeRuleMode(int value) {
        SettingStore.write("uniqueBarcodeRuleMode", String.valueOf(value));
    }

    public static void setHysWeeBoPayMasterEnable(boolean enabled) {
        SettingStore.write("hysWeeBoPayMasterEnable", enabled ? "1" : "0");
    }

    public static boolean isAlipayBrushFaceConf() {
        return SettingStore.readOrDefault("alipayBrushFaceConf", "0").equals("1");
    }

    public static int getCardType() {
        return Integer.parseInt(SettingStore.readOrDefault("CardType", "0"));
    }

    public static boolean isDefaultMarkno() {
        return SettingStore.readOrDefault("default_markno", "1").equals("1");
    }

    public static boolean isFlowInUnit() {
        return SettingStore.readOrDefault("flowInUnit", "0").equals("1");
    }

    public static int getInnerPrinterType() {
        return Integer.parseInt(SettingStore.readOrDefault("inner_printer_type", "1"));
    }

    public static String getPushDatetime() {
        return SettingStore.readOrDefault("push_datetime", "3099-01-01 00:00:00");
    }

    public static boolean isPrintLogo() {
        return SettingStore.readOrDefault("printLogo", "1").equals("1");
    }

    /**
     * Returns the stored header list with each missing default header appended at the end, keeping
     * the stored order. For example, stored [A, C] with defaults [A, B, C] gives [A, C, B]. With
     * nothing stored, the defaults are returned alone. Matching uses SalesModelHeader.equals, and
     * duplicates already in the stored JSON are kept.
     */
    public static List<SalesModelHeader> getSalesModelHeaders() {
        String json = SettingStore.read("salesModelHeader");
        if (StringUtil.isNotEmpty(json)) {
            List list = (List) JsonUtil.getGson().fromJson(json, new TypeToken<List<SalesModelHeader>>() {}.getType());
            // add any default header missing from the stored list
            for (SalesModelHeader header : SalesModelHeader.getDefaultSalesModelHeader()) {
                int found = 0;
                for (int index = 0; index < list.size(); index++) {
                    if (((SalesModelHeader) list.get(index)).equals(header)) {
                        found = 1;
                    }
                }
                if (found == 0) {
                    list.add(header);
                }
            }
            // The merged list is not written back. The 序列号 and 批次 headers therefore appear only
            // while their switches are on, unless the stored JSON already holds them.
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
        return Integer.parseInt(SettingStore.readOrDefault("shanSongDeliverGoodsType", "-1"));
    }

    public static int getThresholdValue() {
        // The default is 50 on compact devices and 70 otherwise. It is computed on every call,
        // even when a value is stored.
        return Integer.parseInt(SettingStore.readOrDefault("ThresholdValue", FeatureSwitch.isCompactDevice() ? "50" : "70"));
    }

    /**
     * Unlike the other integer getters, a non-numeric stored value here falls back to 1 instead of
     * throwing.
     */
    public static int getWeighingVoiceFields() {
        int fields = 1;
        try {
            fields = Integer.parseInt(SettingStore.readOrDefault("weighingVoiceFields", String.valueOf(1)));
        } catch (NumberFormatException e) {}
        return fields;
    }

    public static void setAllowCustomerLogin(boolean enabled) {
        SettingStore.write("AllowCustomerLogin", enabled ? "1" : "0");
    }

    public static void setCardType(int cardType) {
        SettingStore.write("CardType", String.valueOf(cardType));
    }

    /**
     * Only the product's barcode is stored, and getDefaultWeighingProduct() returns that same
     * barcode string. A null product passes null to the store as the value.
     */
    public static void setDefaultWeighingProduct(Product product) {
        if (product == null) {
            SettingStore.write("defaultWeighingProduct", null);
        } else {
            SettingStore.write("defaultWeighingProduct", product.getSdkProduct().getBarcode());
        }
    }

    public static void setFlowRequestPrint(boolean enabled) {
        SettingStore.write("flowRequestPrint", enabled ? "1" : "0");
    }

    public static void setJobNumberAutoLogin(boolean enabled) {
        SettingStore.write("JobNumberAutoLogin", enabled ? "1" : "0");
    }

    /**
     * Sets createTime on the caller's event object itself, then stores the event as JSON. A null
     * event is stored as the JSON text "null", and createTime is dropped.
     */
    public static void setLookWebOrderDialog(WebOrderEvent event, long createTime) {
        if (event != null) {
            event.setCreatTime(createTime);
        }
        SettingStore.write("LookWebOrderDialog", JsonUtil.getGson().toJson(event));
    }

    public static void setPaymentNeedMarkNoPop(boolean enabled) {
        SettingStore.write("paymentNeedMarkNoPop", enabled ? "1" : "0");
    }

    public static final void setSecondDspShowCustomerInfo(boolean enabled) {
        SettingStore.write("secondDspShowCustomerInfo", enabled ? "1" : "0");
    }

    public static void setShowSideCustomerConf(boolean enabled) {
        SettingStore.write("showSideCustomerConf", enabled ? "1" : "0");
    }

    public static void setUpdateStorePassword(boolean enabled) {
        SettingStore.write("updateStorePassword", enabled ? "1" : "0");
    }

    public static void setHysWeeBoPayNetsFlashEnable(boolean enabled) {
        SettingStore.write("hysWeeBoPayNetsFlashEnable", enabled ? "1" : "0");
    }

    public static String getAlipayTouchConfigJson() {
        return SettingStore.read("AlipayTouchConfigJson");
    }

    public static boolean isCheckListSplitSameProduct() {
        return SettingStore.readOrDefault("checkListSplitSameProduct", "0").equals("1");
    }

    /**
     * Returns 0 in guoquanSelfRetail mode. Elsewhere it returns 0 when scale barcodes are disabled
     * and 1 otherwise. getScaleBarcodeType() uses this when nothing is stored.
     */
    public static int getDefaultScaleMode() {
        if (!"guoquanSelfRetail".equals(AppConfig.applicationMode)) {
            return AppConfig.isScaleBarcodeDisabled() ? 0 : 1;
        }
        return 0;
    }

    public static boolean isFlowInWeightProductRepeat() {
        return SettingStore.readOrDefault("flowInWeightProductRepeat", "0").equals("1");
    }

    public static boolean isInputNumAfterIdentify() {
        return SettingStore.readOrDefault("InputNumAfterIdentify", "0").equals("1");
    }

    public static String getClerkLast() {
        return SettingStore.readOrDefault("clerk_last", "");
    }

    public static int getPackageLabelIndex() {
        return Integer.parseInt(SettingStore.readOrDefault("packageLabelIndex", "-1"));
    }

    public static boolean isBarcodeAccurateSearch() {
        return SettingStore.readOrDefault("barcode_accurate_search", "1").equals("1");
    }

    public static boolean isShelfLifeWarnNotification() {
        return SettingStore.readOrDefault("shelfLifeWarnNotification", "0").equals("1");
    }

    public static boolean isTicketNoPoint() {
        return SettingStore.readOrDefault("ticketNoPoint", "0").equals("1");
    }

    public static String getWeightAutoAddProductBarcode() {
        return SettingStore.readOrDefault("weightAutoAddProductBarcode", "");
    }

    public static void setAllowSwitchWholeSaleMode(boolean enabled) {
        SettingStore.write("allowSwitchWholeSaleMode", enabled ? "1" : "0");
    }

    public static void setCheckDataCollectingMoreTip(boolean enabled) {
        SettingStore.write("checkDataCollectingMoreTip", enabled ? "1" : "0");
    }

    public static void setFlowRfidCheck(boolean enabled) {
        SettingStore.write("isFlowRfidCheck", enabled ? "1" : "0");
    }

    public static void setKPayConnectionAddress(String value) {
        SettingStore.write("KPayConnectionAddress", value);
    }

    public static void setPlayPayVoice(boolean enabled) {
        SettingStore.write("playPayVoice", enabled ? "1" : "0");
    }

    public static void setQuerySyncDatetime(String value) {
        SettingStore.write("query_sync_datetime", value);
    }

    public static void setSecondDspShowWeightInfo(boolean enabled) {
        SettingStore.write("SecondDsp_show_weight_info", enabled ? "1" : "0");
    }

    public static void setShowWipeZero(boolean enabled) {
        SettingStore.write("showWipeZero", enabled ? "1" : "0");
    }

    public static void setUploadMiRleInvoice(boolean enabled) {
        SettingStore.write("uploadMiRleInvoice", enabled ? "1" : "0");
    }

    public static void setHysWeeBoPaySingtelDashEnable(boolean enabled) {
        SettingStore.write("hysWeeBoPaySingtelDashEnable", enabled ? "1" : "0");
    }

    public static String getAlipayTouchSn() {
        return SettingStore.readOrDefault("AlipayTouchSn", "");
    }

    public static boolean isInputOnlinePayCodeManual() {
        return SettingStore.readOrDefault("InputOnlinePayCodeManual", "0").equals("1");
    }

    public static int getPackageScaleType() {
        return Integer.parseInt(SettingStore.readOrDefault("packageScaleType", "2"));
    }

    public static boolean isPrintProducerReceipt() {
        return SettingStore.readOrDefault("printProducerReceipt", "0").equals("1");
    }

    /**
     * Reads the scale barcode type. In guoquanSelfRetail mode, a one-time pass first rewrites a
     * missing or "1" value to "0" and then sets a done flag, so the rewrite only happens on the
     * first read. A "1" chosen after that is kept.
     */
    public static int getScaleBarcodeType() {
        String value = SettingStore.read("scaleBarcodeType");
        // one-time migration of the default scale barcode type for this mode
        if ("guoquanSelfRetail".equals(AppConfig.applicationMode)
                && !SettingStore.readOrDefault("guoquanScaleBarcodeDefaultNoneMigrated", "0").equals("1")) {
            if (value == null || "1".equals(value)) {
                // The value is written before the flag. If the app stops between the two writes,
                // the next read finds "0", does no rewrite and only sets the flag.
                SettingStore.write("scaleBarcodeType", "0");
                value = "0";
            }
            // The flag is set whether or not a rewrite happened, so a value such as "2" is left
            // alone and never checked again.
            SettingStore.write("guoquanScaleBarcodeDefaultNoneMigrated", "1");
        }
        // A missing value falls back to getDefaultScaleMode(). After the migration block has run
        // in guoquanSelfRetail mode, value is no longer null here.
        return Integer.parseInt(value == null ? "" + getDefaultScaleMode() : value);
    }

    public static int getShelfLifeWarnDay() {
        return Integer.parseInt(SettingStore.readOrDefault("shelfLifeWarnDay", "0"));
    }

    public static int getTicketSaveTimeValue() {
        return Integer.parseInt(SettingStore.readOrDefault("ticketSaveTimeValue", "0"));
    }

    public static boolean isWeightProductAddCartDefault() {
        return SettingStore.readOrDefault("WeightProductAddCartDefault", "0").equals("1");
    }

    public static void setApkDownloadSuccess(boolean enabled) {
        SettingStore.write("ApkDownloadSuccess", enabled ? "1" : "0");
    }

    public static void setCheckListSplitSameProduct(boolean enabled) {
        SettingStore.write("checkListSplitSameProduct", enabled ? "1" : "0");
    }

    public static void setDeliveryPrinterIpInfo(String deliveryPrinterIP) {
        SettingStore.write("delivery_printer_ip_info", deliveryPrinterIP);
    }

    public static void setFlowScanCheck(boolean enabled) {
        SettingStore.write("isFlowScanCheck", enabled ? "1" : "0");
    }

    /**
     * The key carries the getSellSuffix() suffix, so each suffix keeps its own menu list. The list
     * passes through normalizeEnterKeys before it is stored as JSON.
     */
    public static void setMainBarMenus(ArrayList<Integer> list) {
        SettingStore.write("mainBarMenus" + getSellSuffix(), gson.toJson(normalizeEnterKeys(list)));
    }

    public static void setPlayTakeoutNewOrderVoice(boolean enabled) {
        SettingStore.write("playTakeoutNewOrderVoice", enabled ? "1" : "0");
    }

    public static void setQuickCashShowCategory(boolean enabled) {
        SettingStore.write("quickCashShowCategory", enabled ? "1" : "0");
    }

    public static final void setSecondDspShowWxCustomerLogin(boolean enabled) {
        SettingStore.write("secondDspShowWxCustomerLogin", enabled ? "1" : "0");
    }

    public static void setUploadTaiwanInvoice(boolean enabled) {
        SettingStore.write("uploadTaiwanInvoice", enabled ? "1" : "0");
    }

    public static void setHysWeeBoPayWechatPayEnable(boolean enabled) {
        SettingStore.write("hysWeeBoPayWechatPayEnable", enabled ? "1" : "0");
    }

    public static boolean isAllowAddProductAttribute() {
        return SettingStore.readOrDefault("allowAddProductAttribute", "0").equals("1");
    }

    /**
     * The default comes from getDefaultFlagCode(). The stored text is parsed as an integer, so any
     * numeric form equal to 1 reads as true, such as "01". setCheckNetPrinterByCmd writes only "1"
     * or "0".
     */
    public static final boolean isCheckNetPrinterByCmd() {
        return Integer.parseInt(SettingStore.readOrDefault("checkNetPrinterByCmd", getDefaultFlagCode())) == 1;
    }

    /**
     * Default paper width for the ticket template. A landi build on a device model containing "C7"
     * gets "58mm". Every other device gets the device profile's default width, which is logged.
     */
    private static String getDefaultTicketTemplate() {
        String defaultWidth = ManagerApp.deviceProfile.getDefaultPaperWidth();
        AppLog.info("defaultW = " + defaultWidth);
        return AppConfig.applicationMode.equals("landi") && ClickGuard.getDeviceModel().contains("C7") ? "58mm" : defaultWidth;
    }

    public static boolean isFlowOutPrint() {
        return SettingStore.readOrDefault("flowOutPrint", "1").equals("1");
    }

    public static final boolean isChildStore() {
        return SettingStore.readOrDefault("isChildStore", "0").equals("1");
    }

    /**
     * Returns null when nothing or an empty string is stored. Otherwise Gson parses the JSON and
     * throws if it is malformed.
     */
    public static SdkCashier getLastSdkCashier() {
        String json = SettingStore.read("last_sdkcashier");
        if (json != null && !json.equals("")) {
            return gson.fromJson(json, SdkCashier.class);
        }
        return null;
    }

    /**
     * Parsed as a long, so a stored value that is not numeric throws NumberFormatException.
     */
    public static long getPackageLabelTemplateUid() {
        return Long.parseLong(SettingStore.readOrDefault("PackageLabelTemplateUid", "0"));
    }

    public static boolean isPrintReceiveReceipts() {
        return SettingStore.readOrDefault("PrintReceiveReceipts", "0").equals("1");
    }

    public static boolean isScaleContinueMode() {
        return SettingStore.readOrDefault("ScaleContinueMode", "0").equals("1");
    }

    public static String getShopName() {
        return SettingStore.readOrDefault("ShopName", "\u793a\u4f8b\u5e97");
    }

    public static String getTicketTempInfo() {
        // Java evaluates the default argument first. This means getDefaultTicketTemplate() runs,
        // and logs, on every call, even when a value is stored.
        return SettingStore.readOrDefault("tickettemp_info", getDefaultTicketTemplate());
    }

    public static boolean isWholeOrderGuideDefaultLoginJob() {
        return SettingStore.readOrDefault("WholeOrderGuideDefaultLoginJob", "0").equals("1");
    }

    public static void setAppendProductMergePrint(boolean enabled) {
        SettingStore.write("AppendProductMergePrint", enabled ? "1" : "0");
    }

    public static void setDemoAccount(String demoAccount) {
        SettingStore.write("demoAccount", demoAccount);
    }

    public static void setKdsSelectProcessTypeNeed(boolean enabled) {
        SettingStore.write("KdsSelectProcessTypeNeed", enabled ? "1" : "0");
    }

    public static void setPlayTakeoutOrderCancelVoice(boolean enabled) {
        SettingStore.write("playTakeoutOrderCancelVoice", enabled ? "1" : "0");
    }

    public static void setQuickReceiptRemarks(boolean enabled) {
        SettingStore.write("quickReceiptRemarks", enabled ? "1" : "0");
    }

    public static void setSecondDspUseAudio(boolean enabled) {
        SettingStore.write("SecondDsp_use_audio", enabled ? "1" : "0");
    }

    public static void setSimilarProduct(String value) {
        SettingStore.write("SimilarProduct", value);
    }

    /**
     * A null info is stored as an empty string rather than as JSON.
     */
    public static void setSdkUsbInfo(SdkUsbInfo info) {
        if (info == null) {
            SettingStore.write("sdkUsbInfo", "");
        } else {
            SettingStore.write("sdkUsbInfo", JsonUtil.getGson().toJson(info));
        }
    }

    public static void setWeeBoPayDbsMaxPayNow(boolean enabled) {
        SettingStore.write("weeBoPayDbsMaxPayNow", enabled ? "1" : "0");
    }

    public static boolean isAllowCustomerLogin() {
        return SettingStore.readOrDefault("AllowCustomerLogin", "1").equals("1");
    }

    public static String getDefaultWeighingProduct() {
        return SettingStore.read("defaultWeighingProduct");
    }

    public static boolean isFlowOutWeightProductRepeat() {
        return SettingStore.readOrDefault("flowOutWeightProductRepeat", "0").equals("1");
    }

    public static boolean isNewVersion() {
        return SettingStore.readOrDefault("isNewVersion", "0").equals("1");
    }

    public static String getLastSystemSettingPlanTime() {
        return SettingStore.readOrDefault("LastSystemSettingPlanTime", "");
    }

    public static String getPackagePrinterIpInfo() {
        return SettingStore.readOrDefault("package_printer_ip_info", "");
    }

    public static int getPrintReceiveReceiptsTime() {
        return Integer.parseInt(SettingStore.readOrDefault("PrintReceiveReceiptsTime", "1"));
    }

    public static final int getScaleDigitType() {
        // The default is "1" only when AppConfig.scaleModel is 7, and "0" otherwise.
        return Integer.parseInt(SettingStore.readOrDefault("scaleDigitType", AppConfig.scaleModel == 7 ? "1" : "0"));
    }

    public static String getShopRemark() {
        return SettingStore.read("ShopRemark");
    }

    public static String getTodayMenuValue() {
        return SettingStore.readOrDefault("TodayMenuValue", "");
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
                // Stops at the sixth matching frame. A shorter stack gives fewer entries, and no
                // match gives an empty string.
                if (++count >= 6) {
                    break;
                }
            }
        }
        return builder.toString();
    }

    public static final void setCheckNetPrinterByCmd(boolean enabled) {
        SettingStore.write("checkNetPrinterByCmd", enabled ? "1" : "0");
    }

    public static void setDeviceNameValue(String deviceName) {
        SettingStore.write("DeviceNameValue", deviceName);
    }

    public static void setFnNeedWeight(boolean enabled) {
        SettingStore.write("fnNeedWeight", enabled ? "1" : "0");
    }

    public static void setKitchenBeep(boolean enabled) {
        SettingStore.write("kitchen_beep", enabled ? "1" : "0");
    }

    public static void setMaternalSupplyMenuMode(boolean enabled) {
        SettingStore.write("isMaternalSupplyMenuMode", enabled ? "1" : "0");
    }

    public static void setPopCustomerCoupon(boolean enabled) {
        SettingStore.write("popCustomerCoupon", enabled ? "1" : "0");
    }

    public static void setRangeWeight(String value) {
        SettingStore.write("RangeWeight", value);
    }

    public static void setSecondDspUsePicture(boolean enabled) {
        SettingStore.write("SecondDsp_use_picture", enabled ? "1" : "0");
    }

    public static void setUsbRfidProductName(String value) {
        SettingStore.write("UsbRfidProductName", value);
    }

    public static void setWeeBoPayOcbcPayNow(boolean enabled) {
        SettingStore.write("weeBoPayOCBCPayNow", enabled ? "1" : "0");
    }

    public static boolean isApkDownloadSuccess() {
        return SettingStore.readOrDefault("ApkDownloadSuccess", "1").equals("1");
    }

    public static boolean isCheckoutCustomerCardDirectPay() {
        String mode = AppConfig.applicationMode;
        return SettingStore.readOrDefault("checkoutCustomerCardDirectPay",
                "selfSale" != mode && "zspotSelfSale" != mode ? "0" : "1").equals("1");
    }

    public static final int getDeliverGoodsType() {
        return Integer.parseInt(SettingStore.readOrDefault("deliverGoodsType", "-1"));
    }

    public static boolean isFlowRequestPrint() {
        return SettingStore.readOrDefault("flowRequestPrint", "1").equals("1");
    }

    public static boolean isPrintQrcode() {
        return SettingStore.readOrDefault("isPrintQrcode", "1").equals("1");
    }

    public static String getLearnedListBackUpDateTime() {
        return SettingStore.read("learnedListBackUpDateTime");
    }

    public static boolean isPayOnMain() {
        return SettingStore.readOrDefault("payOnMain", "0").equals("1");
    }

    public static boolean isPrintSeparateProduct() {
        return SettingStore.readOrDefault("printSeparateProduct", "0").equals("1");
    }

    public static int getScaleHotKeySetting() {
        return Integer.parseInt(SettingStore.readOrDefault("ScaleHotKeySetting", "0"));
    }

    public static String getShopTel() {
        return SettingStore.readOrDefault("ShopTel", "xxxx-xxxx");
    }

    public static String getTodayNotSell() {
        return SettingStore.readOrDefault("TodayNotSell", "");
    }

    public static boolean isWkAddUp() {
        return SettingStore.readOrDefault("WkAddUp", "0").equals("1");
    }

    public static void setAppointmentOrderManualCb(boolean enabled) {
        SettingStore.write("appointment_order_manual_cb", enabled ? "1" : "0");
    }

    public static void setCheckoutCustomerCardDirectPay(boolean enabled) {
        SettingStore.write("checkoutCustomerCardDirectPay", enabled ? "1" : "0");
    }

    public static void setDiscardProductByTraceCode(boolean enabled) {
        SettingStore.write("DiscardProductByTraceCode", enabled ? "1" : "0");
    }

    public static void setFoodSellBottomMenuShow(boolean enabled) {
        SettingStore.write("foodSellBottomMenuShow", enabled ? "1" : "0");
    }

    public static void setKitchenPrintAgain(boolean enabled) {
        SettingStore.write("kitchenPrintAgain", enabled ? "1" : "0");
    }

    public static void setPopServiceRenewalForWxMiniApp(boolean enabled) {
        SettingStore.write("PopServiceRenewalForWxMiniApp", enabled ? "1" : "0");
    }

    public static final void setReceiptFeedback(boolean enabled) {
        SettingStore.write("receiptFeedback", enabled ? "1" : "0");
    }

    public static void setSecondDspUseVideo(boolean enabled) {
        SettingStore.write("SecondDsp_use_video", enabled ? "1" : "0");
    }

    public static void setHangSplit(boolean enabled) {
        SettingStore.write("hangSplit", enabled ? "1" : "0");
    }

    public static void setUseDelivery(boolean useDelivery) {
        SettingStore.write("useDelivery", useDelivery ? "1" : "0");
    }

    public static boolean isSmsRechargeWarningDialog() {
        return SettingStore.readOrDefault("SMSRechargeWarningDialog", "1").equals("1");
    }

    public static boolean isAppendProductMergePrint() {
        return SettingStore.readOrDefault("AppendProductMergePrint", "0").equals("1");
    }

    public static boolean isCheckoutMustFillTraceCode() {
        return SettingStore.readOrDefault("checkoutMustFillTraceCode", "0").equals("1");
    }

    public static String getDeliveryPrinterIpInfo() {
        return SettingStore.readOrDefault("delivery_printer_ip_info", "");
    }

    public static boolean isFnNeedWeight() {
        return SettingStore.readOrDefault("fnNeedWeight", "0").equals("1");
    }

    /**
     * The default depends on the mode: off for restaurantQuickCashForCyx and on otherwise. A
     * stored value wins in both cases.
     */
    public static boolean isReadCardId() {
        if (AppConfig.applicationMode.equals("restaurantQuickCashForCyx")) {
            return "1".equals(SettingStore.readOrDefault("IsReadCardId", "0"));
        }
        return "1".equals(SettingStore.readOrDefault("IsReadCardId", "1"));
    }

    public static final boolean isLeftShoppingArea() {
        return SettingStore.readOrDefault("leftShoppingArea", "1").equals("1");
    }

    public static boolean isPrintZeroProduct() {
        return SettingStore.readOrDefault("print_zero_product", "1").equals("1");
    }

    public static String getScaleIpInfo() {
        return SettingStore.readOrDefault("scaleIpInfo", "");
    }

    public static int getShoppingCardStyle() {
        return Integer.parseInt(SettingStore.readOrDefault("shoppingCardStyle", "0"));
    }

    public static String getTvPrepareNumberStayMinutes() {
        return SettingStore.readOrDefault("tv_prepare_number_stay_minutes", "120");
    }

    public static boolean isWkAutoAdjust() {
        return SettingStore.readOrDefault("WkAutoAdjust", "0").equals("1");
    }

    public static void setAppointmentProduceStoreId(long storeId) {
        SettingStore.write("appointmentProduceStoreId", String.valueOf(storeId));
    }
}
