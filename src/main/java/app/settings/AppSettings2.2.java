package app.settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.leapad.valririo.sync.entity.SyncUserBrandNoRule;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.vo.appointment.BakeAppointmentListColumn;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import crypto.CryptoUtil;
import java.math.BigDecimal;
import java.util.List;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;
import data.SdkUserTable;
import app.db.UserBrandNoRuleTable;
import logging.AppLog;
import res.BoolRes;

/**
 * Static accessors for settings kept in SettingStore. Flags are written as "1" or "0" and read
 * back by comparing with "1", so any other stored text reads as false. Numeric getters call
 * Integer.parseInt or Long.parseLong on the stored text, so a non-numeric value throws
 * NumberFormatException instead of falling back to the default.
 */
public class AppSettings2 {
    protected static final Gson gson = JsonUtil.getGson();

    public static void setClearShoppingCarLockScreenPwd(String sync_password) {
        SettingStore.put("ClearShoppingCarLockScreenPwd", sync_password);
    }

    public static void setFlowSyncEnabled(boolean z) {
        SettingStore.put("enableFlowSync", z ? "1" : "0");
    }

    public static void setHangAddMerge(boolean z) {
        SettingStore.put("hang_add_merge", z ? "1" : "0");
    }

    public static void setLabelBtEnabled(boolean z) {
        SettingStore.put("label_bt_enable", z ? "1" : "0");
    }

    public static void setReceiveKoubeiOrder(boolean z) {
        SettingStore.put("receiveKoubeiOrder", z ? "1" : "0");
    }

    public static void setSelfSaleIdentificationIgnoreUpload(boolean z) {
        SettingStore.put("SelfSaleIdentificationIgnoreUpload", z ? "1" : "0");
    }

    public static void saveSyncAccount(ValririoAccount valririoAccount) {
        SettingStore.put("sync_account", valririoAccount.getAccount());
        // The password is stored encrypted; if encryption fails it is stored as given.
        try {
            String encrypted = CryptoUtil.encrypt(valririoAccount.getPassword());
            // If the first encryption returns null, encryption is tried once more and that second
            // result is written whatever it is. Only a thrown exception leads to the plain value
            // being written.
            SettingStore.put("sync_password", encrypted == null ? CryptoUtil.encrypt(valririoAccount.getPassword()) : encrypted);
        } catch (Exception e) {
            AppLog.printException(e);
            SettingStore.put("sync_password", valririoAccount.getPassword());
        }
        SettingStore.put("sync_isMaster", valririoAccount.getIsMaster() + "");
        // The user id, token and login time are written only after the account and password keys,
        // and they are skipped if the code above throws before reaching them.
        setSyncUserId(valririoAccount.getUserId());
        saveSyncToken(valririoAccount.getValririoTocken());
        saveAccountLoginTime();
    }

    public static boolean isAutoGetOnlyHangReceipt() {
        return SettingStore.getOrDefault("autoGetOnlyHangReceipt", "0").equals("1");
    }

    public static boolean isClearShoppingCarWarnNotification() {
        return SettingStore.getOrDefault("ClearShoppingCarWarnNotification", "0").equals("1");
    }

    public static int getDspBaudrate() {
        return Integer.parseInt(SettingStore.getOrDefault("dsp_baudrate", "0"));
    }

    public static boolean isHangAddMerge() {
        return SettingStore.getOrDefault("hang_add_merge", "0").equals("1");
    }

    public static String getKitchenPrinterIpInfo1() {
        return SettingStore.getOrDefault("kitchen_printer_ip_info1", "");
    }

    public static final boolean isMainScanCall() {
        return SettingStore.getOrDefault("mainScanCall", "0").equals("1");
    }

    public static boolean isPinPrintUnit() {
        return SettingStore.getOrDefault("PinPrintUnit", "0").equals("1");
    }

    public static boolean isProductSpeech() {
        return SettingStore.getOrDefault("productSpeech", "0").equals("1");
    }

    public static int getSecondDspFlushTime() {
        // The key text differs from the method name. Renaming the key would orphan values already
        // stored under it.
        return Integer.parseInt(SettingStore.getOrDefault("SecondDsp_frush_time", "0"));
    }

    public static boolean isShowWipeZero() {
        return SettingStore.getOrDefault("showWipeZero", "0").equals("1");
    }

    public static boolean isUploadTaiwanInvoice() {
        return SettingStore.getOrDefault("uploadTaiwanInvoice", "0").equals("1");
    }

    public static boolean isMainShowScaleModule() {
        // Unset means shown only when AppConfig.deviceType is 7. A stored value overrides this for
        // every device type.
        return SettingStore.getOrDefault("mainShowScaleModule", AppConfig.deviceType == 7 ? "1" : "0").equals("1");
    }

    public static void setBakeAppointmentDefaultFilter(int i) {
        // Any value other than 1 is stored as 0, so the getter sees only "0", "1" or nothing.
        if (i != 1) {
            i = 0;
        }
        SettingStore.put("BakeAppointmentDefaultFilter", String.valueOf(i));
    }

    public static void setEnableShowInventory(boolean z) {
        SettingStore.put("enableShowInventory", z ? "1" : "0");
    }

    public static void setBeautyReceipts(boolean z) {
        SettingStore.put("beautyReceipts", z ? "1" : "0");
    }

    public static void setLabelCheckoutCombinePrintCb(boolean z) {
        SettingStore.put("labelCheckoutCombinePrintCb", z ? "1" : "0");
    }

    public static void setMinMarkNo(String str) {
        SettingStore.put("minMarkNo", str);
    }

    public static void setPriceLabelConversionUnit(int i) {
        SettingStore.put("PriceLabelConversionUnit", String.valueOf(i));
    }

    public static void setReceiveMeituanOrder(boolean z) {
        SettingStore.put("receiveMeituanOrder", z ? "1" : "0");
    }

    public static void setSelfSaleIdentificationLog(boolean z) {
        SettingStore.put("SelfSaleIdentificationLog", z ? "1" : "0");
    }

    public static void setSyncDataSuccess(boolean z) {
        SettingStore.put("SyncDataSuccess", z ? "1" : "0");
    }

    public static void setV4UseGpu(boolean z) {
        SettingStore.put("V4UseGpu", z ? "1" : "0");
    }

    public static String getAutoLoginJobNumber() {
        return SettingStore.get("autoLoginJobNumber");
    }

    public static boolean isClearTable() {
        return SettingStore.getOrDefault("clearTable", "0").equals("1");
    }

    public static boolean isEatInPrintLabel() {
        return SettingStore.getOrDefault("eatInPrintLabel", "1").equals("1");
    }

    public static boolean isBeautyReceipts() {
        return SettingStore.getOrDefault("beautyReceipts", "0").equals("1");
    }

    public static String getKitchenPrinterIpInfo2() {
        return SettingStore.getOrDefault("kitchen_printer_ip_info2", "");
    }

    public static final boolean isMainScanEnable() {
        return SettingStore.getOrDefault("mainScanEnable", "0").equals("1");
    }

    public static boolean isReturnExchangeInstructions() {
        return SettingStore.getOrDefault("ReturnExchangeInstructions", "0").equals("1");
    }

    public static long getProductTemplateUid() {
        return Long.parseLong(SettingStore.getOrDefault("productTemplateUid", "0"));
    }

    public static boolean isSecondDspPlayAd() {
        // Compared as an integer, so stored text such as "01" also reads as true, unlike the
        // getters that compare with "1". Non-numeric text throws.
        return Integer.parseInt(SettingStore.getOrDefault("SecondDspPlayAD", "0")) == 1;
    }

    public static int getSimilarNum() {
        // The default depends on the currency config: 4 in compact mode, 6 otherwise, for example.
        return Integer.parseInt(SettingStore.getOrDefault("SimilarNum", CurrencyConfig.isCompactMode() ? "4" : "6"));
    }

    public static String getUsbRfidProductName() {
        return SettingStore.getOrDefault("UsbRfidProductName", "");
    }

    public static boolean isMulSortingModel() {
        return SettingStore.getOrDefault("MulSortingModel", "0").equals("1");
    }

    public static void setBakeAppointmentGuiderMandatory(boolean z) {
        SettingStore.put("BakeAppointmentGuiderMandatory", z ? "1" : "0");
    }

    public static void setClearShoppingCarWarnNotification(boolean z) {
        SettingStore.put("ClearShoppingCarWarnNotification", z ? "1" : "0");
    }

    public static void setEnableShowPrice(boolean z) {
        SettingStore.put("enableShowPrice", z ? "1" : "0");
    }

    public static void setHangGenerateMarkNo(boolean z) {
        SettingStore.put("hangGenerateMarkNo", z ? "1" : "0");
    }

    public static void setMixPaymentPercentageDefinition(BigDecimal bigDecimal) {
        SettingStore.put("MixPaymentPercentageDefinition", NumberUtil2.formatDecimal(bigDecimal));
    }

    public static void setPriceLabelGap(int i) {
        SettingStore.put("PriceLabelGap", String.valueOf(i));
    }

    public static void setReceiverTakeOut(boolean z) {
        SettingStore.put("receiverTakeOut", z ? "1" : "0");
    }

    public static void setSyncDatetime(String str) {
        SettingStore.put("sync_datetime", str);
    }

    public static String getAutoLoginName() {
        return SettingStore.get("autoLoginName");
    }

    public static boolean isClickProductPlaySound() {
        boolean equals = SettingStore.getOrDefault("clickProductPlaySound", "1").equals("1");
        AppLog.logValue("chlll, saveClickProductPlaySound==", equals);
        return equals;
    }

    public static boolean isEnableFlowSync() {
        // The default is "1", so an unset key reads as enabled. setFlowSyncEnabled(false) is
        // needed to turn it off.
        return SettingStore.getOrDefault("enableFlowSync", "1").equals("1");
    }

    public static boolean isHangGenerateMarkNo() {
        return SettingStore.getOrDefault("hangGenerateMarkNo", "1").equals("1");
    }

    public static String getKitchenPrinterIpInfo3() {
        return SettingStore.getOrDefault("kitchen_printer_ip_info3", "");
    }

    public static final boolean isManualConfigStartEnabled() {
        return Integer.parseInt(SettingStore.getOrDefault("ManualConfigStartNum", "0")) == 1;
    }

    public static boolean isPlayPayVoice() {
        return SettingStore.getOrDefault("playPayVoice", "0").equals("1");
    }

    public static String getQuerySyncDatetime() {
        // When unset, this returns the Unix epoch start in "yyyy-MM-dd HH:mm:ss" form, so a first
        // query covers all records.
        return SettingStore.getOrDefault("query_sync_datetime", "1970-01-01 00:00:00");
    }

    public static final boolean isSecondDspShowCustomerInfo() {
        return SettingStore.getOrDefault("secondDspShowCustomerInfo", "1").equals("1");
    }

    public static String getSimilarProduct() {
        return SettingStore.getOrDefault("SimilarProduct", "");
    }

    public static boolean isUseDelivery() {
        return SettingStore.getOrDefault("useDelivery", "0").equals("1");
    }

    public static boolean isProductAutoPeeling() {
        return SettingStore.getOrDefault("isProductAutoPeeling", "0").equals("1");
    }

    /**
     * A null or empty list is stored as "", which the getter treats as unset, so the defaults come
     * back instead of an empty list.
     */
    public static void saveBakeAppointmentListColumns(@Nullable List<BakeAppointmentListColumn> list) {
        if (CollectionUtil.isNotEmpty(list)) {
            // The TypeToken keeps the element type, so the getter can rebuild a List of
            // BakeAppointmentListColumn rather than a list of generic maps.
            SettingStore.put("BakeAppointmentListColumn", JsonUtil.getGson().toJson(list, new TypeToken<List<BakeAppointmentListColumn>>() {
            }.getType()));
        } else {
            SettingStore.put("BakeAppointmentListColumn", "");
        }
    }

    public static void setClearTable(boolean z) {
        SettingStore.put("clearTable", z ? "1" : "0");
    }

    public static void setEnbleDeposit(boolean z) {
        // This key and the getter's key must match exactly as spelled, or the flag would silently
        // read its default.
        SettingStore.put("EnbleDeposit", z ? "1" : "0");
    }

    public static void setHangKitchenPrint(boolean z) {
        SettingStore.put("HangKitchenPrint", z ? "1" : "0");
    }

    public static void setLabelPrintBarcode(boolean z) {
        SettingStore.put("lable_print_barcode", z ? "1" : "0");
    }

    public static void setModelType(int i) {
        SettingStore.put("ModelType", String.valueOf(i));
    }

    public static void setPriceLabelPrinterIpInfo(String str) {
        SettingStore.put("price_label_printer_ip_info", str);
    }

    public static void setReceiveUberOrder(boolean z) {
        SettingStore.put("receiveUberOrder", z ? "1" : "0");
    }

    public static void setSyncFlowEdit(boolean z) {
        SettingStore.put("syncFlowEdit", z ? "1" : "0");
    }

    public static void setVerificationDefaultHandInput(boolean z) {
        SettingStore.put("verificationDefaultHandInput", z ? "1" : "0");
    }

    /**
     * An unset or empty value falls back to getDefaultBakeAppointmentFilter. A stored value is
     * reduced to 1 or 0, and non-numeric text throws.
     */
    public static int getBakeAppointmentDefaultFilter() {
        String value = SettingStore.getOrDefault("BakeAppointmentDefaultFilter", null);
        if (TextUtils.isEmpty(value)) {
            return getDefaultBakeAppointmentFilter();
        } else if (Integer.parseInt(value) == 1) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * The default is "1" only when AppConfig.clientMode is on and isClientCheckoutDefault returns
     * true. A stored value always wins.
     */
    public static final boolean isClientCheckout() {
        return Integer.parseInt(SettingStore.getOrDefault("client_checkout", AppConfig.clientMode && AppConfig.isClientCheckoutDefault() ? "1" : "0")) == 1;
    }

    public static boolean isEnbleDeposit() {
        return SettingStore.getOrDefault("EnbleDeposit", "0").equals("1");
    }

    public static boolean isHangKitchenPrint() {
        return SettingStore.getOrDefault("HangKitchenPrint", "1").equals("1");
    }

    public static int getKitchenPrinterUseType() {
        return Integer.parseInt(SettingStore.getOrDefault("kitchen_printer_use_type", "1"));
    }

    public static boolean isPlayTakeoutNewOrderVoice() {
        return SettingStore.getOrDefault("playTakeoutNewOrderVoice", "1").equals("1");
    }

    public static boolean isQuickCashShowCategory() {
        return SettingStore.getOrDefault("quickCashShowCategory", "1").equals("1");
    }

    public static boolean isSecondDspShowWeightInfo() {
        return Integer.parseInt(SettingStore.getOrDefault("SecondDsp_show_weight_info", "0")) == 1;
    }

    public static long getSmartLabelTemplateUid() {
        return Long.parseLong(SettingStore.getOrDefault("SmartLabelTemplateUid", "0"));
    }

    public static boolean isUseExternalScan() {
        return SettingStore.getOrDefault("useExternalScan", "0").equals("1");
    }

    public static boolean isProductDetailUseSimple() {
        return SettingStore.getOrDefault("isProductDetailUseSimple", "0").equals("1");
    }

    public static void setClickProductPlaySound(boolean z) {
        AppLog.logValue("chlll, saveClickProductPlaySound==", z);
        SettingStore.put("clickProductPlaySound", z ? "1" : "0");
    }

    public static void setExchangeTablePrintDetail(boolean z) {
        SettingStore.put("ExchangeTablePrintDetail", z ? "1" : "0");
    }

    public static void setHangOrderVoucherPrint(boolean z) {
        SettingStore.put("HangOrderVoucherPrint", z ? "1" : "0");
    }

    public static void setLabelPrintBarcodeUseCmd(boolean z) {
        SettingStore.put("labelPrintBarcodeUseCmd", z ? "1" : "0");
    }

    public static void setPriceLabelReversePrint(boolean z) {
        SettingStore.put("price_label_reverse_print", z ? "1" : "0");
    }

    public static void setReceiveZiyingOrder(boolean z) {
        SettingStore.put("receiveZiyingOrder", z ? "1" : "0");
    }

    /**
     * A null token writes nothing. Otherwise the expiry is always overwritten, while a null access
     * or refresh token leaves the previously stored one in place, so the stored expiry can end up
     * paired with an older token.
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

    public static void setVersionTwoThreshold(String str) {
        SettingStore.put("VersionTwoThreshold", str);
    }

    public static boolean isBakeAppointmentGuiderMandatory() {
        return SettingStore.getOrDefault("BakeAppointmentGuiderMandatory", "1").equals("1");
    }

    public static long getClientLastUploadCurrencyInfoDate() {
        return Long.parseLong(SettingStore.getOrDefault("ClientLastUploadCurrencyInfoDate", "0"));
    }

    public static boolean isExchangeTablePrintDetail() {
        return SettingStore.getOrDefault("ExchangeTablePrintDetail", "0").equals("1");
    }

    public static boolean isHangOrderVoucherPrint() {
        return SettingStore.getOrDefault("HangOrderVoucherPrint", "0").equals("1");
    }

    public static final boolean isKoubeHexiaoSetting() {
        return SettingStore.getOrDefault("koubeHexiaoSetting", "0").equals("1");
    }

    public static BigDecimal getMaxAmountError() {
        // The default "200" is parsed through NumberUtil2.parseDecimal, the same path as a stored
        // value.
        return NumberUtil2.parseDecimal(SettingStore.getOrDefault("MaxAmountError", "200"));
    }

    public static boolean isPlayTakeoutOrderCancelVoice() {
        return SettingStore.getOrDefault("playTakeoutOrderCancelVoice", "0").equals("1");
    }

    public static boolean isQuickReceiptRemarks() {
        return Integer.parseInt(SettingStore.getOrDefault("quickReceiptRemarks", "0")) == 1;
    }

    public static final boolean isSecondDspShowWxCustomerLogin() {
        return SettingStore.getOrDefault("secondDspShowWxCustomerLogin", "1").equals("1");
    }

    public static String getSplashEndTime() {
        return SettingStore.getOrDefault("splashEndTime", "0");
    }

    public static boolean isUseGuider() {
        return SettingStore.getOrDefault("use_guider", "0").equals("1");
    }

    // True when the store address is known and is not marked as overseas.
    public static boolean isDomesticAddress() {
        SdkUser user = AppState.currentUser;
        // The database is queried only when there is no current user and the account exists and
        // reports isCorrect. Otherwise a missing user yields false.
        if (user == null && AppState.account != null && AppState.account.isCorrect()) {
            user = SdkUserTable.instance.queryUser();
        }
        return user != null && !TextUtils.isEmpty(user.getAddress()) && !user.getAddress().contains("海外");
    }

    public static final void setClientCheckout(boolean z) {
        SettingStore.put("client_checkout", z ? "1" : "0");
    }

    public static void setFaceCameraDevice(String str) {
        SettingStore.put("FaceCameraDevice", str);
    }

    public static void setHangTablePrint(boolean z) {
        SettingStore.put("HangTablePrint", z ? "1" : "0");
    }

    public static void setLabelPrintBarcodeUseEan13(boolean z) {
        SettingStore.put("labelPrintBarcodeUseEAN13", z ? "1" : "0");
    }

    public static void setNeedTableCnt(boolean z) {
        SettingStore.put("need_table_cnt", z ? "1" : "0");
    }

    public static void setRecognitionModeValue(String str) {
        SettingStore.put("recognitionModeValue", str);
    }

    public static void setSerialChargingMachinePort(String str) {
        SettingStore.put("serial_charging_machine_port", str);
    }

    public static void setTablePrinterIpInfo3(String str) {
        SettingStore.put("table_printer_ip_info3", str);
    }

    public static void setVirtualScannerAutoLearnBlocked(boolean z) {
        SettingStore.put("virtualScannerAutoLearnBlocked", z ? "1" : "0");
    }

    /**
     * Returns the saved column list merged with the defaults. When nothing is stored, or the JSON
     * parses to null, only the defaults are returned.
     */
    public static List<BakeAppointmentListColumn> getBakeAppointmentListColumns() {
        String json = SettingStore.get("BakeAppointmentListColumn");
        if (StringUtil.isNotEmpty(json)) {
            List<BakeAppointmentListColumn> list = (List) JsonUtil.getGson().fromJson(json, new TypeToken<List<BakeAppointmentListColumn>>() {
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
            // This runs after the merge, so an unsupported default column is dropped too. Walking
            // from the end keeps removals from shifting entries not yet checked.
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
        return SettingStore.getOrDefault("close_inner_printer", "0").equals("1");
    }

    public static String getFaceCameraDevice() {
        return SettingStore.getOrDefault("FaceCameraDevice", "");
    }

    public static boolean isHangTablePrint() {
        return SettingStore.getOrDefault("HangTablePrint", "1").equals("1");
    }

    /**
     * The default here is the fixed text "2", not a value from getDefaultBaudrate.
     */
    public static int getLableBaudrate() {
        String defaultBaudrate = "2";
        AppLog.log("defaultBaudrate defaultBaudrate = " + defaultBaudrate);
        return Integer.parseInt(SettingStore.getOrDefault("lableBaudrate", defaultBaudrate));
    }

    /**
     * Precedence is the stored maxMarkNo, then the end number of the brand-number rule (type 3
     * when AppConfig.useRuleType3 is set, otherwise type 1), then 9999. A non-numeric end number
     * from the rule table throws when parsed.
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
        return Integer.parseInt(TextUtils.isEmpty(value) ? "9999" : value);
    }

    public static boolean isPopCustomerCoupon() {
        return SettingStore.getOrDefault("popCustomerCoupon", "0").equals("1");
    }

    public static String getRangeWeight() {
        // Returned as raw text with no parsing, so callers see exactly what was stored, defaulting
        // to "50".
        return SettingStore.getOrDefault("RangeWeight", "50");
    }

    public static boolean isSecondDspUseAudio() {
        return Integer.parseInt(SettingStore.getOrDefault("SecondDsp_use_audio", "0")) == 1;
    }

    public static String getSplashStartTime() {
        return SettingStore.getOrDefault("splashStartTime", "0");
    }

    public static int getUseHostPrinter() {
        return Integer.parseInt(SettingStore.getOrDefault("UseHostPrinter", "0"));
    }

    public static boolean isStockFlowH5Enabled() {
        return SettingStore.getOrDefault("stock_flow_h5_enabled", "1").equals("1");
    }

    public static void setBeepVoice(boolean z) {
        SettingStore.put("BeepVoice", z ? "1" : "0");
    }

    public static void setHangWait(boolean z) {
        SettingStore.put("hangWait", z ? "1" : "0");
    }

    public static void setNeedSyncAppointmentAfterAccountLogin(boolean z) {
        SettingStore.put("need_sync_appointment_after_account_login", z ? "1" : "0");
    }

    public static void setPrintAfterCheck(boolean z) {
        SettingStore.put("print_after_check", z ? "1" : "0");
    }

    public static final void setSerialLabelPrinterPort(String str) {
        SettingStore.put("serialLabelPrinterPort", str);
    }

    public static void setVirtualScannerProfile(String str) {
        SettingStore.put("virtualScannerProfile", str);
    }

    public static int getBakeAppointmentPrintCnt() {
        return Integer.parseInt(SettingStore.getOrDefault("BakeAppointmentPrintCnt", "1"));
    }

    /**
     * The default comes from a boolean resource, so it can differ per build or configuration until
     * a value is stored.
     */
    public static boolean isClosePresentation() {
        return SettingStore.getOrDefault("ClosePresentation", ManagerApp.m().getResources().getBoolean(BoolRes.close_presentation) ? "1" : "0").equals("1");
    }

    /**
     * The caller's argument is the default. It must be integer text, or parseInt throws whenever
     * the key is unset.
     */
    public static int getFaceCameraTargetHeight(String str) {
        return Integer.parseInt(SettingStore.getOrDefault("FaceCameraTargetHeight", str));
    }

    public static boolean isHangWait() {
        return SettingStore.getOrDefault("hangWait", "0").equals("1");
    }

    public static String getLabelBtAddr() {
        return SettingStore.getOrDefault("label_bt_addr", "");
    }

    /**
     * The default is 1 when unset. Any stored value must be integer text.
     */
    public static int getMaxSizeOfQuerySyncByEntityKeys() {
        return Integer.parseInt(SettingStore.getOrDefault("MaxSizeOfQuerySyncByEntityKeys", "1"));
    }

    public static boolean isPopServiceRenewalForWxMiniApp() {
        return SettingStore.getOrDefault("PopServiceRenewalForWxMiniApp", "0").equals("1");
    }

    public static final boolean isReceiptFeedback() {
        return Integer.parseInt(SettingStore.getOrDefault("receiptFeedback", "0")) == 1;
    }

    public static boolean isSecondDspUsePicture() {
        return Integer.parseInt(SettingStore.getOrDefault("SecondDsp_use_picture", "0")) == 1;
    }

    public static String getSplashUrl() {
        return SettingStore.getOrDefault("splashUrl", "");
    }

    public static final boolean isImmersiveMode() {
        return Integer.parseInt(SettingStore.getOrDefault("immersive_mode", "1")) == 1;
    }

    public static boolean isVirtualScannerAutoLearnBlocked() {
        // Written as "1".equals so the literal is the receiver. The result is the same as the
        // other flag checks.
        return "1".equals(SettingStore.getOrDefault("virtualScannerAutoLearnBlocked", "0"));
    }

    public static void setCloseInnerPrinter(boolean z) {
        SettingStore.put("close_inner_printer", z ? "1" : "0");
    }

    public static void setHasRegistered(boolean z) {
        SettingStore.put("hasRegistered", z ? "1" : "0");
    }

    public static void setLablePrintDatetime(boolean z) {
        SettingStore.put("lable_print_datetime", z ? "1" : "0");
    }

    public static void setPrintAsImage(boolean z) {
        SettingStore.put("PrintAsImage", z ? "1" : "0");
    }

    /**
     * Null removes the key entirely. An empty array is stored as the JSON "[]".
     */
    public static void saveRemarkQuickInputTags(String[] strArr) {
        if (strArr != null) {
            SettingStore.put("remarkQuickInputTags", gson.toJson(strArr));
        } else {
            SettingStore.remove("remarkQuickInputTags");
        }
    }

    public static final void setSerialLedPort(String str) {
        SettingStore.put("serialLedPort", str);
    }

    public static void setW58Delivery(boolean z) {
        SettingStore.put("w58_delivery", z ? "1" : "0");
    }

    /**
     * The default comes from getDefaultBakeAppointmentFilter's sibling getDefaultBaudrate and is
     * passed to parseInt as text, so it must be numeric.
     */
    public static int getBaudrate() {
        String defaultBaudrate = getDefaultBaudrate();
        AppLog.log("defaultBaudrate defaultBaudrate = " + defaultBaudrate);
        return Integer.parseInt(SettingStore.getOrDefault("baudrate", defaultBaudrate));
    }

    public static boolean isCombineAliPayAndWxPay() {
        return SettingStore.getOrDefault("combineAliPayAndWxPay", "0").equals("1");
    }

    /**
     * Same rule as the height: the caller supplies the default as integer text.
     */
    public static int getFaceCameraTargetWidth(String str) {
        return Integer.parseInt(SettingStore.getOrDefault("FaceCameraTargetWidth", str));
    }

    public static final boolean isHelpYourselfInitiative() {
        return Integer.parseInt(SettingStore.getOrDefault("helpYourselfInitiative", "1")) == 1;
    }

    public static boolean isLabelBtEnabled() {
        return SettingStore.getOrDefault("label_bt_enable", "0").equals("1");
    }

    public static BigDecimal getMinDiscount() {
        // The default "20" is parsed the same way as a stored value.
        return NumberUtil2.parseDecimal(SettingStore.getOrDefault("MinDiscount", "20"));
    }

    public static String getPosTerminalConnectionAddress() {
        // The key text is spelled differently from the method name. It must stay as written to
        // keep reading existing values.
        return SettingStore.getOrDefault("PosTernimalConnectionAddress", "");
    }

    public static int getReceiptMainLanguage() {
        return Integer.parseInt(SettingStore.getOrDefault("ReceiptMainLanguage", "0"));
    }

    public static boolean isSecondDspUseVideo() {
        return Integer.parseInt(SettingStore.getOrDefault("SecondDsp_use_video", "0")) == 1;
    }

    public static String getSplashWebUrl() {
        return SettingStore.getOrDefault("splashWebUrl", "");
    }

    public static final boolean isUseNetKitchenPrinter() {
        return Integer.parseInt(SettingStore.getOrDefault("useNetKitchenPrinter", "0")) == 1;
    }

    public static boolean isWholeSaleMode() {
        return SettingStore.getOrDefault("isWholeSaleMode", "0").equals("1");
    }

    public static void setBluetoothScaleAddress(String str) {
        SettingStore.put("BluetoothScaleAddress", str);
    }

    public static void setCloseMyStoreAd(boolean z) {
        SettingStore.put("closeMyStoreAd", z ? "1" : "0");
    }

    public static final void setHelpYourselfInitiative(boolean z) {
        SettingStore.put("helpYourselfInitiative", z ? "1" : "0");
    }

    public static void setPrintCheckout(boolean z) {
        SettingStore.put("printCheckout", z ? "1" : "0");
    }

    public static void setRetailFeatureLocal(boolean z) {
        SettingStore.put("RetailFeatureLocal", z ? "1" : "0");
    }

    public static final void setSerialPrinterPort(String str) {
        SettingStore.put("serialPrinterPort", str);
    }

    public static void setAutoCheckOut(boolean z) {
        SettingStore.put("autoCheckOut", z ? "1" : "0");
    }

    public static void setW58Kitchen(boolean z) {
        SettingStore.put("w58_kitchen", z ? "1" : "0");
    }

    public static boolean isBeepVoice() {
        return SettingStore.getOrDefault("BeepVoice", "0").equals("1");
    }

    public static boolean isCombinePayChange() {
        return SettingStore.getOrDefault("combinePayChange", "0").equals("1");
    }

    public static int getFaceIdentifyValue() {
        return Integer.parseInt(SettingStore.getOrDefault("faceIdentifyValue", "1"));
    }

    /**
     * With no stored value this returns null, so callers must handle null.
     */
    public static String getHostClientSyncTimeStamp() {
        return SettingStore.getOrDefault("HostClientSyncTimeStamp", null);
    }

    public static int getLableGap() {
        return Integer.parseInt(SettingStore.getOrDefault("lable_gap", "2"));
    }

}
