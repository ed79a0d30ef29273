package app.settings;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.leapad.valririo.sync.entity.SyncUserBrandNoRule;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.ClientSystemSettingOptionValueJson;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.mo.flow.FlowInModelHeader;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkCashier;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import crypto.CryptoUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import telvarix.TelvaRixConfig;

import res.BoolRes;
import res.StringRes;

import logging.AppLog;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

import app.db.DatabaseHelper;
import data.FlowInTable;
import data.SaleProductHistoryTable;
import data.SyncManager;
import data.SyncTaskTable;
import app.db.TakeoutOrderDao;
import app.db.TicketDao;
import app.db.UserBrandNoRuleTable;
import app.db.CashIncomeExpenseRecordTable;

import logger.AppLogger;

/**
 * 应用设置
 */
public class AppSettings2 {

    /**
     * Every setting is kept in SettingStore as a string. Boolean flags are "1" or "0" and are read
     * as true only for exactly "1". Numeric getters parse with Integer.parseInt or Long.parseLong,
     * so a non-numeric stored value throws a NumberFormatException.
     */
    protected static final Gson gson = JsonUtil.getGson();

    private static final String[] SETTING_KEYS = {"client_checkout", "TempDishSwitch", "OrderingPageShowPayment",
            "PrintPreSettlementSetting"};

    /**
     * Fixed when the class loads: "3.0.2" when AppConfig reports a preset version, otherwise
     * "0.00".
     */
    public static final String appVersion = AppConfig.hasPresetVersion() ? "3.0.2" : "0.00";

    public static final int getCurrencySymbolPosition() {
        return Integer.parseInt(SettingStore.getString("currency_symbol_position", "0"));
    }

    /**
     * If decryption throws, the raw stored value is returned as the password instead of failing.
     */
    public static String getFjInvoiceCertPassword() {
        String ps = SettingStore.getStringOrNull("FjInvoiceCertPwd");
        try {
            return CryptoUtil.decrypt(ps);
        } catch (Exception e) {
            e.printStackTrace();
            return ps;
        }
    }

    public static final boolean isHysShowDetail() {
        return Integer.parseInt(SettingStore.getString("hysShowDetail", "1")) == 1;
    }

    public static boolean isLabelPrintDeliveryType() {
        return SettingStore.getString("lable_printDeliveryType", "0").equals("1");
    }

    public static String getNewWsHost() {
        return SettingStore.getStringOrNull("newWsHost");
    }

    /**
     * When nothing is stored, the default comes from a boolean resource, mapped to "1" or "0".
     */
    public static boolean isPriceLabelBline() {
        return SettingStore.getString("PriceLabelBline",
                ManagerApp.getInstance().getResources().getBoolean(BoolRes.default_label_bline) ? "1" : "0").equals("1");
    }

    public static boolean isReceiveGrabFoodOrder() {
        // Restricted mode turns off every incoming order channel regardless of the stored flag.
        // The same check guards each isReceive*Order getter.
        if (AppConfig.restrictedMode) {
            return false;
        }

        return SettingStore.getString("receiveGrabFoodOrder", "1").equals("1");
    }

    public static String getFjInvoiceTaxAuthParams() {
        return SettingStore.getStringOrNull("FjInvoiceTaxAuthParams");
    }

    public static boolean isReceiveKoubeiOrder() {
        if (AppConfig.restrictedMode) {
            return false;
        }

        return SettingStore.getString("receiveKoubeiOrder", "1").equals("1");
    }

    public static String getSelfRetailIdentificationBoxPort() {
        return SettingStore.getString("SelfRetailIdentificationBoxPort", AppConfig.defaultRetailBoxPort);
    }

    /**
     * The returned account always carries the current sync user id and the token from
     * getSyncToken, which may be null.
     */
    public static ValririoAccount getSyncAccount() {
        ValririoAccount valririoAccount = new ValririoAccount();
        valririoAccount.setAccount(SettingStore.getString("sync_account", null));
        String encryptPassword = SettingStore.getString("sync_password", null);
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
        String strBoolean = SettingStore.getString("sync_isMaster", null);
        // A missing or empty flag means "not master". Otherwise Boolean.valueOf applies: only
        // "true", in any letter case, gives true, and anything else, including "1", gives false.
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
        // Writes to the same key as setTickettempInfo, replacing any template info stored there
        // with the default printer width.
        String info = getDefaultPrinterWidth();
        SettingStore.putString("tickettemp_info", info);
    }

    public static int getVerificationMode() {
        return Integer.parseInt(SettingStore.getString("VerficationMode", "0"));
    }

    /**
     * Resets the threshold to "50" when the feature switch is on, or "80" when it is off.
     */
    public static void resetThresholdValue() {
        String value = FeatureSwitch.isFeatureEnabled() ? "50" : "80";
        AppSettings2.setThresholdValue(value);
    }

    /**
     * A positive count is added to the stored total, while zero or a negative count overwrites it.
     * With 3 stored, passing 2 stores 5, passing 0 resets it to 0, and passing -1 stores -1.
     */
    public static void setCameraExceptionCnt(int cnt) {
        int c = cnt;
        if (cnt > 0) {
            c = cnt + getCameraExceptionCnt();
        }
        SettingStore.putString("CameraExceptionCnt", String.valueOf(c));
    }

    public static void setFjInvoiceTaxAuthParams(String value) {
        SettingStore.putString("FjInvoiceTaxAuthParams", value);
    }

    public static final void setHysShowDetail(boolean show) {
        SettingStore.putString("hysShowDetail", show ? "1" : "0");
    }

    public static void setOnlinePayGotoInfraredPage(boolean v) {
        SettingStore.putString("OnlinePayGotoInfraredPage", v ? "1" : "0");
    }

    public static void setPrintProducerReceipt(boolean printProducerReceipt) {
        SettingStore.putString("printProducerReceipt", printProducerReceipt ? "1" : "0");
    }

    public static void setShopName(String shopName) {
        SettingStore.putString("ShopName", shopName);
    }

    public static void setTempDishSwitch(boolean on) {
        SettingStore.putString("TempDishSwitch", on ? "1" : "0");
    }

    public static void setWebOrderRewarning(boolean b) {
        SettingStore.putString("webOrderRewarning", b ? "1" : "0");
    }

    public static void removeLookWebOrderDialog() {
        SettingStore.removeKey("LookWebOrderDialog");
    }

    public static int getCameraExceptionCnt() {
        return Integer.parseInt(SettingStore.getString("CameraExceptionCnt", "0"));
    }

    public static long getCurrentClientSystemSettingPlanUid() {
        return Long.parseLong(SettingStore.getString("CurrentClientSystemSettingPlanUid", "0"));
    }

    /**
     * When the start number is not custom and brand-number rules are on, the POS rule's prefix
     * replaces the stored value even if that value is non-empty. Prefix type 1 selects the POS
     * prefix, any other type the plain prefix. Without brand-number rules, the general rule fills
     * in only an empty stored value, and only when its prefix status is 1. If no rule exists, the
     * stored value (possibly "") is returned.
     */
    public static final String getHysStartNum() {
        String startNum = SettingStore.getString("hysStartNum", "");
        if (!isHysCustomStartNum() && AppConfig.useBrandNoRule) {
            SyncUserBrandNoRule rule = UserBrandNoRuleTable.getInstance().queryPosNoRule();
            if (rule != null) {
                if (rule.getPrefixType().intValue() == 1) {
                    startNum = rule.getPosPrefix();
                } else {
                    startNum = rule.getPrefix();
                }
            }
        } else if (!isHysCustomStartNum() && TextUtils.isEmpty(startNum)) {
            SyncUserBrandNoRule rule = UserBrandNoRuleTable.getInstance().queryNoRule();
            if (rule != null && rule.getPrefixStatus().intValue() == 1) {
                startNum = rule.getPrefix();
            }
        }
        return startNum;
    }

    public static int getLabelPrintDpi() {
        // Any stored number other than 12 is reported as 8. For example, "12" gives 12, while "8",
        // "10" and "0" all give 8. A non-numeric value throws.
        return Integer.parseInt(SettingStore.getString("labelPrintDpi", "8")) != 12 ? 8 : 12;
    }

    public static int getNewWsPort() {
        return Integer.parseInt(SettingStore.getString("newWsPort", "9606"));
    }

    public static int getPriceLabelBlineHeight() {
        return Integer.parseInt(SettingStore.getString("PriceLabelBlineHeight", "2"));
    }

    public static boolean isReceiveJingdongOrder() {
        if (AppConfig.restrictedMode) {
            return false;
        }

        return SettingStore.getString("receiveJingdongOrder", "1").equals("1");
    }

    public static boolean isSelfRetailPrintWebOrder() {
        return SettingStore.getString("SelfRetailPrintWebOrder", "0").equals("1");
    }

    public static boolean isSyncDataSuccess() {
        return SettingStore.getString("SyncDataSuccess", "1").equals("1");
    }

    public static boolean isVerificationDefaultHandInput() {
        return Integer.parseInt(SettingStore.getString("verificationDefaultHandInput", "1")) == 1;
    }

    public static void setFlowAccurateCheck(boolean v) {
        SettingStore.putString("isFlowAccurateCheck", v ? "1" : "0");
    }

    public static final void setHysStartNum(String startNum) {
        SettingStore.putString("hysStartNum", startNum);
    }

    public static void setPrintReceiveReceipts(boolean f) {
        SettingStore.putString("PrintReceiveReceipts", f ? "1" : "0");
    }

    public static void setScaleContinueMode(boolean scaleContinueMode) {
        SettingStore.putString("ScaleContinueMode", scaleContinueMode ? "1" : "0");
    }

    public static void setShopRemark(String shopRemark) {
        SettingStore.putString("ShopRemark", shopRemark);
    }

    public static void setWeborderAutoVerification(boolean weborderAutoVerification) {
        SettingStore.putString("WeborderAutoVerification", weborderAutoVerification ? "1" : "0");
    }

    /**
     * Does nothing at all when there is no cashier data. The login cashier's uid is read for the
     * income/expense delete before the login cashier is cleared and saved, so these two steps must
     * stay in this order.
     */
    public static void logoutCashier() {
        if (AppState.cashierData != null) {
            if (AppState.cashierData.getLoginCashier() != null) {
                CashIncomeExpenseRecordTable.getInstance().deleteByCashier(AppState.cashierData.getLoginCashier().getUid());
            }

            AppState.cashierData.setLoginCashier(null);
            CashierData.saveCashierData();

            DatabaseHelper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS saleProductHistory");

            FlowInTable.getInstance().clearAll();
            TicketDao.getInstance().deleteExpiredTickets();
            SaleProductHistoryTable.getInstance().clearAll();
            TakeoutOrderDao.getInstance().deleteOlderThanWeek();

            // Pending sync tasks are cleared before sync writing is stopped.
            SyncTaskTable.getInstance().clearAll();
            SyncManager.instance.stopWrite();
        }
    }

    public static int getCameraId() {
        return Integer.parseInt(SettingStore.getString("CameraId", "-1"));
    }

    public static boolean isCustomQuickMode() {
        return SettingStore.getString("CustomQuickMode", "0").equals("1");
    }

    public static boolean isFlowInCategory() {
        return SettingStore.getString("flowInCategory", "0").equals("1");
    }

    public static boolean isLabelPrintEndMsg() {
        return SettingStore.getString("lable_print_end_msg", "1").equals("1");
    }

    public static String getNextQueryStartTime() {
        return SettingStore.getStringOrNull("nextQueryStartTime");
    }

    public static int getPriceLabelBlineMargin() {
        return Integer.parseInt(SettingStore.getString("PriceLabelBlineMargin", "2"));
    }

    public static int getSelfRetailRfidMode() {
        return Integer.parseInt(SettingStore.getString("SelfRetailRFIDMode", "0"));
    }

    public static boolean isSyncFlowEdit() {
        return SettingStore.getString("syncFlowEdit", "0").equals("1");
    }

    public static String getVersionTwoThreshold() {
        return SettingStore.getString("VersionTwoThreshold", "0.7");
    }

    /**
     * Stores "1" only when the device is W58-capable and the app type is not "Valririo". Otherwise
     * it stores "0".
     */
    public static void resetW58() {
        SettingStore.putString("w58", AppConfig.isW58Capable && !AppConfig.appType.equals("Valririo") ? "1" : "0");
    }

    public static void setCameraIdentifyBarcodes(boolean identify) {
        SettingStore.putString("CameraIdentifyBarcodes", identify ? "1" : "0");
    }

    public static void setFlowInChooseSupplier(boolean chooseSupplier) {
        SettingStore.putString("flowInChooseSupplier", chooseSupplier ? "1" : "0");
    }

    public static void setIdentifyAreaHelpLine(boolean show) {
        SettingStore.putString("IdentifyAreaHelpLine", show ? "1" : "0");
    }

    public static void setOnlinePayUseCamera(boolean useCamera) {
        SettingStore.putString("onlinePayUseCamera", useCamera ? "1" : "0");
    }

    public static void setShopTel(String shopTel) {
        SettingStore.putString("ShopTel", shopTel);
    }

    public static void setThresholdValue(String value) {
        SettingStore.putString("ThresholdValue", value);
    }

    public static void setWeighingVoiceFields(int fields) {
        SettingStore.putString("weighingVoiceFields", String.valueOf(fields));
    }

    public static void clearDispatchConfigs() {
        SettingStore.putString("dispatch_configs", "");
    }

    public static boolean isCameraIdentifyBarcodes() {
        return SettingStore.getString("CameraIdentifyBarcodes", "0").equals("1");
    }

    public static String getCustomQuickProducts() {
        return SettingStore.getString("CustomQuickProducts", "");
    }

    public static boolean isFlowInChooseSupplier() {
        return SettingStore.getString("flowInChooseSupplier", "0").equals("1");
    }

    public static boolean isHysUseDelivery() {
        return SettingStore.getString("hysUseDelivery", "0").equals("1");
    }

    public static boolean isLabelPrintShelfLife() {
        return SettingStore.getString("lable_print_shelf_life", "0").equals("1");
    }

    public static int getNotifyIntervalValue() {
        return Integer.parseInt(SettingStore.getString("notifyIntervalValue", "0"));
    }

    public static int getPriceLabelConversionUnit() {
        return Integer.parseInt(SettingStore.getString("PriceLabelConversionUnit", "0"));
    }

    public static boolean isReceiveMeituanOrder() {
        if (AppConfig.restrictedMode) {
            return false;
        }

        return SettingStore.getString("receiveMeituanOrder", "1").equals("1");
    }

    public static String getSelfSaleIdentificationBoxIp() {
        return SettingStore.getString("SelfSaleIdentificationBoxIp", "");
    }

    /**
     * Returns null unless both the access token and the refresh token are non-empty. The expiry
     * and user id set above are then discarded with the object, so callers must handle null.
     */
    public static ValririoTocken getSyncToken() {
        ValririoTocken syncTocken = new ValririoTocken();
        syncTocken.setAccessTokenExpiresAt(SettingStore.getStringOrNull("sync_accessTokenExpiresAt"));
        String accessToken = SettingStore.getStringOrNull("sync_accessToken");
        String refreshToken = SettingStore.getStringOrNull("sync_refreshToken");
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
        return SettingStore.getString("virtualScannerProfile", "");
    }

    public static void setAdAtSelling(boolean enable) {
        SettingStore.putString("ad_at_selling", enable ? "1" : "0");
    }

    public static void setFlowInCodeLength(String length) {
        SettingStore.putString("FlowInCodeLength", length);
    }

    public static void setIdentifyAreaParam(String param) {
        SettingStore.putString("IdentifyAreaParam", param);
    }

    public static void setOnlyPrintTaiwanInvoice(boolean onlyPrintTaiwanInvoice) {
        SettingStore.putString("onlyPrintTaiwanInvoice", onlyPrintTaiwanInvoice ? "1" : "0");
    }

    public static void setPrintSeparateProduct(boolean printSeparateProduct) {
        SettingStore.putString("printSeparateProduct", printSeparateProduct ? "1" : "0");
    }

    public static void setTicketNoPoint(boolean ticketNoPoint) {
        SettingStore.putString("ticketNoPoint", ticketNoPoint ? "1" : "0");
    }

    public static void setWeightAutoAddProductBarcode(String barcode) {
        SettingStore.putString("weightAutoAddProductBarcode", barcode);
    }

    public static void clearSyncAccount() {
        SettingStore.putString("sync_account", null);
        SettingStore.putString("sync_password", null);
        SettingStore.putString("sync_isMaster", null);
        SettingStore.putString("sync_userId", null);
    }

    public static int getCameraTargetHeight(String defVal) {
        return Integer.parseInt(SettingStore.getString("CameraTargetHeight", defVal));
    }

    public static boolean isCustomerBalanceNotEnoughWarning() {
        return SettingStore.getString("customerBalanceNotEnoughWarning", "1").equals("1");
    }

    public static boolean isFlowInExpiry() {
        return SettingStore.getString("flowInExpiry", "0").equals("1");
    }

    public static boolean isHysWeeBoPayAliPayEnable() {
        return SettingStore.getString("hysWeeBoPayAliPayEnable", "1").equals("1");
    }

    public static String getLabelPrintTail() {
        return SettingStore.getString("labelPrintTail", "");
    }

    /**
     * When nothing is stored, the current appVersion is returned, so an unset old version reads
     * the same as the running one.
     */
    public static final String getOldVersion() {
        return SettingStore.getString("oldVersion", appVersion);
    }

    public static int getPriceLabelGap() {
        return Integer.parseInt(SettingStore.getString("PriceLabelGap", "2"));
    }

    /**
     * Restricted mode, or a W58-capable device in delivery-only mode, always reports false,
     * whatever is stored.
     */
    public static boolean isReceiverTakeOut() {
        if (AppConfig.restrictedMode) {
            return false;
        }

        if (AppConfig.isW58Capable && AppConfig.deliveryOnlyMode) {
            return false;
        }

        return Integer.parseInt(SettingStore.getString("receiverTakeOut", "1")) == 1;
    }

    /**
     * On models whose name contains "rk3399", the shared AppConfig default port is overwritten
     * first. This change is visible to every other reader of AppConfig.defaultBoxPort, and an
     * explicitly stored port still takes precedence.
     */
    public static String getSelfSaleIdentificationBoxPort() {
        if (Build.MODEL.contains("rk3399")) {
            AppConfig.defaultBoxPort = "/dev/ttyXRUSB2";
        }

        return SettingStore.getString("SelfSaleIdentificationBoxPort", AppConfig.defaultBoxPort);
    }

    public static String getTablePrinterIpInfo() {
        return SettingStore.getString("table_printer_ip_info3", "");
    }

    public static boolean isW58Delivery() {
        return SettingStore.getString("w58_delivery", "0").equals("1");
    }

    /**
     * The time is formatted to the minute as year/month/day hour:minute, in the device's default
     * time zone.
     */
    public static void saveAccountLoginTime() {
        Date curDate = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        String timeStr = format.format(curDate);
        SettingStore.putString("account_login_time", timeStr);
    }

    public static void setFlowInColorJson(String json) {
        SettingStore.putString("FlowInColorJson", json);
    }

    public static void setImageRecognitionRemainingTimes(long times) {
        SettingStore.putString("ImageRecognitionRemainingTimes", String.valueOf(times));
    }

    public static void setLandiQueryConfirm(boolean landiQueryConfirm) {
        SettingStore.putString("landiQueryConfirm", landiQueryConfirm ? "1" : "0");
    }

    /**
     * Stores "1" or "0", the same encoding as the other flags.
     */
    public static void setOpenTableWithoutChooseStation(boolean open) {
        int value = open ? 1 : 0;
        SettingStore.putString("OpenTableWithoutChooseStation", String.valueOf(value));
    }

    public static void setPrintZeroProduct(boolean print) {
        SettingStore.putString("print_zero_product", print ? "1" : "0");
    }

    public static void setScaleIpInfo(String scaleIpInfo) {
        SettingStore.putString("scaleIpInfo", scaleIpInfo);
    }

    public static void setShoppingCartShowUnit(boolean show) {
        SettingStore.putString("shoppingCartShowUnit", show ? "1" : "0");
    }

    public static void setWeightProductAddCartDefault(boolean e) {
        SettingStore.putString("WeightProductAddCartDefault", e ? "1" : "0");
    }

    public static void removeMaternalSupplyMenuMode() {
        SettingStore.removeKey("isMaternalSupplyMenuMode");
    }

    public static int getCameraTargetWidth() {
        return Integer.parseInt(SettingStore.getString("CameraTargetWidth", "0"));
    }

    public static boolean isCustomerBirthdayNotification() {
        return SettingStore.getString("customerBirthdayNotification", "0").equals("1");
    }

    public static boolean isFlowInGiftQty() {
        return SettingStore.getString("flowInGiftQty", "0").equals("1");
    }

    public static boolean isHysWeeBoPayEzlinkEnable() {
        return SettingStore.getString("hysWeeBoPayEzlinkEnable", "1").equals("1");
    }

    public static int getLabelPrintType() {
        return Integer.parseInt(SettingStore.getString("lable_print_type", "0"));
    }

    public static boolean isOneByOneKitchen() {
        return SettingStore.getString("one_by_one_kitchen", "0").equals("1");
    }

    public static String getPriceLabelPrinterIpInfo() {
        return SettingStore.getString("price_label_printer_ip_info", "");
    }

    public static boolean isReceiveUberOrder() {
        if (AppConfig.restrictedMode) {
            return false;
        }

        return SettingStore.getString("receiveUberOrder", "1").equals("1");
    }

    public static int getSelfSaleIdentificationBoxType() {
        return Integer.parseInt(SettingStore.getString("SelfSaleIdentificationBoxType", "0"));
    }

    public static int getTablePrinterNumInfo() {
        return Integer.parseInt(SettingStore.getString("table_printer_num_info", "0"));
    }

    public static boolean isW58Kitchen() {
        return SettingStore.getString("w58_kitchen", "0").equals("1");
    }

    public static void setAccurateBarcodeSearch(boolean f) {
        SettingStore.putString("accurate_barcode_search", f ? "1" : "0");
    }

    public static void setVerifoneIpInfo(String verifoneIpInfo) {
        SettingStore.putString("verifone_ip_info", verifoneIpInfo);
    }

    public static void setCustomQuickMode(boolean customQuickMode) {
        SettingStore.putString("CustomQuickMode", customQuickMode ? "1" : "0");
    }

    public static void setFlowInGiftQty(boolean giftQty) {
        SettingStore.putString("flowInGiftQty", giftQty ? "1" : "0");
    }

    public static void setInStoreOrderPrintReceipt(boolean in) {
        SettingStore.putString("inStoreOrderPrintReceipt", in ? "1" : "0");
    }

    public static void setLastAutoBackUpTime(String lastAutoBackUpTime) {
        SettingStore.putString("lastAutoBackUpTime", lastAutoBackUpTime);
    }

    public static void setOrderCurrent(boolean orderCurrent) {
        SettingStore.putString("orderCurrent", orderCurrent ? "1" : "0");
    }

    public static void setPrinterModel(String printerModel) {
        SettingStore.putString("PrinterModel", printerModel);
    }

    /**
     * Also updates the in-memory TelvaRixConfig flag, so running code sees the change without
     * reading the setting again.
     */
    public static void setShowAiAd(boolean show) {
        TelvaRixConfig.showAiAd = show;
        SettingStore.putString("ShowAiAd", show ? "1" : "0");
    }

    public static void setTickettempInfo(String tickettempInfo) {
        SettingStore.putString("tickettemp_info", tickettempInfo);
    }

    public static void setWholeOrderGuideDefaultLoginJob(boolean isWholeOrderGuideDefaultLoginJob) {
        SettingStore.putString(
                "WholeOrderGuideDefaultLoginJob",
                isWholeOrderGuideDefaultLoginJob ? "1" : "0"
        );
    }

    public static final void removeScaleDigitType() {
        SettingStore.removeKey("scaleDigitType");
    }

    public static int getCameraTargetWidth(String defVal) {
        return Integer.parseInt(SettingStore.getString("CameraTargetWidth", defVal));
    }

    public static int getCustomerBirthdayRange() {
        return Integer.parseInt(SettingStore.getString("customerBirthdayRange", "0"));
    }

    public static boolean isFlowInGoodsNumbers() {
        return SettingStore.getString("flowInGoodsNumbers", "0").equals("1");
    }

    public static boolean isHysWeeBoPayGrabPayEnable() {
        return SettingStore.getString("hysWeeBoPayGrabPayEnable", "1").equals("1");
    }

    public static String getLabelPrinterIpInfo() {
        return SettingStore.getString("label_printer_ip_info", "");
    }

    public static boolean isOneByOneKitchen0() {
        return SettingStore.getString("one_by_one_kitchen_0", "0").equals("1");
    }

    public static boolean isPriceLabelReversePrint() {
        return SettingStore.getString("price_label_reverse_print", "1").equals("1");
    }

    public static boolean isReceiveZiyingOrder() {
        if (AppConfig.restrictedMode) {
            return false;
        }

        return SettingStore.getString("receiveZiyingOrder", "1").equals("1");
    }

    public static boolean isSelfSaleIdentificationIgnoreUpload() {
        return SettingStore.getString("SelfSaleIdentificationIgnoreUpload", "0").equals("1");
    }

    public static int getTablePrinterUseType() {
        return Integer.parseInt(SettingStore.getString("table_printer_use_type", "0"));
    }

    public static boolean isW58Table() {
        return SettingStore.getString("w58_table", "0").equals("1");
    }

    public static final void setAdBilling(boolean adBilling) {
        SettingStore.putString("adBilling", adBilling ? "1" : "0");
    }

    public static void setVerifonePortInfo(String verifonePortInfo) {
        SettingStore.putString("verifone_port_info", verifonePortInfo);
    }

    public static void setCustomQuickProducts(String customQuickProducts) {
        SettingStore.putString("CustomQuickProducts", customQuickProducts);
    }

    public static void setInductiveWeight(String inductiveWeight) {
        SettingStore.putString("InductiveWeight", inductiveWeight);
    }

    /**
     * A null cashier is stored as an empty string rather than as JSON.
     */
    public static void saveLastSdkCashier(SdkCashier sdkCashier) {
        if (sdkCashier == null) {
            SettingStore.putString("last_sdkcashier", "");
        } else {
            String cashierStr = gson.toJson(sdkCashier);
            SettingStore.putString("last_sdkcashier", cashierStr);
        }
    }

    public static void setOrderPageSettingSingleGuide(boolean orderPageSettingSingleGuide) {
        SettingStore.putString("OrderPageSettingSingleGuide", orderPageSettingSingleGuide ? "1" : "0");
    }

    public static void setScaleUnit(int scaleUnit) {
        SettingStore.putString("scaleUnit", String.valueOf(scaleUnit));
    }

    public static void setShowAiNotice(boolean setShowAiNotice) {
        SettingStore.putString("ShowAiNotice", setShowAiNotice ? "1" : "0");
    }

    /**
     * Copies one server-side option into SettingStore under the option's own key, first adjusting
     * a few keys whose stored meaning differs from the server's. A missing key throws a
     * NullPointerException, and a non-numeric value for the two day counts or
     * PrintReceiveReceiptsTimeDeliver throws a NumberFormatException before anything is written.
     */
    public static void updateClientSystemSetting(ClientSystemSettingOptionValueJson clientSystemSettingOptionValue) {
        String settingValue = clientSystemSettingOptionValue.getValue();
        if (clientSystemSettingOptionValue.getKey().equals("shelfLifeWarnDay") ||
                clientSystemSettingOptionValue.getKey().equals("customerBirthdayRange")) {
            // 库存效期管理-有效期预警天数，出生年月日前一天或者多少天后
            settingValue = String.valueOf(Integer.valueOf(settingValue) - 1);
        } else if (clientSystemSettingOptionValue.getKey().equals("customerBalanceNotEnoughWarning") ||
                clientSystemSettingOptionValue.getKey().equals("IsReadCardId")) {
            // These two keys are stored with their sense inverted: server "1" becomes "0" and "0"
            // becomes "1". Any other value, including null, is stored unchanged.
            if ("1".equals(settingValue)) {
                settingValue = "0";
            } else if ("0".equals(settingValue)) {
                settingValue = "1";
            }
        } else if (clientSystemSettingOptionValue.getKey().equals("PrintReceiveReceiptsTimeDeliver")) {
            // 打印接单小票和配送小票时间
            settingValue = String.valueOf(Integer.valueOf(settingValue) + 1);
        }
        // By this point the day counts are one lower (server "3" is stored as "2"),
        // PrintReceiveReceiptsTimeDeliver is one higher (server "3" is stored as "4"), and every
        // other key keeps the server value.
        SettingStore.putString(clientSystemSettingOptionValue.getKey(), settingValue);
    }

    /**
     * The old value is read before the write so the log records the actual transition, along with
     * the calling thread.
     */
    public static void setWholeSaleMode(boolean wholeSaleMode) {
        boolean oldValue = isWholeSaleMode();
        SettingStore.putString("isWholeSaleMode", wholeSaleMode ? "1" : "0");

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

    public static void removeUseGuider() {
        SettingStore.removeKey("use_guider");
    }

    public static int getCardBlock() {
        return Integer.parseInt(SettingStore.getString("CardBlock", "0"));
    }

    public static boolean isCustomerGoToPay() {
        return SettingStore.getString("customerGoToPay", "1").equals("1");
    }

    public static boolean isFlowInLastPrice() {
        return SettingStore.getString("flowInLastPrice", "0").equals("1");
    }

    public static boolean isHysWeeBoPayMasterEnable() {
        return SettingStore.getString("hysWeeBoPayMasterEnable", "1").equals("1");
    }

    public static long getLabelPrintingTemplateUid() {
        return Long.parseLong(SettingStore.getString("labelPrintingTemplateUid", "0"));
    }

    /**
     * The caller supplies the default, which applies only when nothing is stored.
     */
    public static boolean isOnlinePayGotoInfraredPage(boolean defaultV) {
        return SettingStore.getString("OnlinePayGotoInfraredPage", defaultV ? "1" : "0").equals("1");
    }

    public static long getPriceLabelTemplateUid() {
        return Long.parseLong(SettingStore.getString("priceLabelTemplateUid", "0"));
    }

    /**
     * The default depends on the app type: production scales use rods mode 2, aiWeighingH5 uses
     * fresh v4, aiDiningCar uses check v4, and every other type uses close. Modes are compared as
     * resource strings, so the stored value is whatever text those resources held when it was
     * saved.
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

        String value = SettingStore.getString("recognitionModeValue", default1);
        // aiWeighingH5 does not use the check mode: switch a stored check mode to the fresh mode
        if ("aiWeighingH5".equals(AppConfig.appType)) {
            if (ManagerApp.getInstance().getString(StringRes.recognition_mode_check_v4).equals(value)) {
                value = ManagerApp.getInstance().getString(StringRes.recognition_mode_fresh_v4);
                // The replacement is written back, so the next read already finds the fresh mode
                // and skips this rewrite.
                setRecognitionModeValue(value);
            }
        }

        return value;
    }

    public static boolean isSelfSaleIdentificationLog() {
        return SettingStore.getString("SelfSaleIdentificationLog", "0").equals("1");
    }

    public static boolean isAutoCheckOut() {
        return Integer.parseInt(SettingStore.getString("autoCheckOut", "0")) == 1;
    }

    public static int getWaitTime() {
        return Integer.parseInt(SettingStore.getString("wait_time", "5"));
    }

    public static void setAddCustomerNeedGuider(boolean addCustomerNeedGuider) {
        SettingStore.putString("addCustomerNeedGuider", addCustomerNeedGuider ? "1" : "0");
    }

    public static void setCardBlock(int cardBlock) {
        SettingStore.putString("CardBlock", String.valueOf(cardBlock));
    }

    public static void setCustomerBalanceNotEnoughWarning(boolean customerBalanceNotEnoughWarning) {
        SettingStore.putString("customerBalanceNotEnoughWarning", customerBalanceNotEnoughWarning ? "1" : "0");
    }

    /**
     * A null or empty list is stored as an empty string. The explicit TypeToken makes Gson
     * serialize the value using the generic list element type.
     */
    public static void setFlowInModelHeader(@Nullable List<FlowInModelHeader> flowInModelHeaderList) {
        if (CollectionUtil.isNotEmpty(flowInModelHeaderList)) {
            String flowInModelHeaderListStr = JsonUtil.getGson().toJson(flowInModelHeaderList, new TypeToken<List<FlowInModelHeader>>() {
            }.getType());
            SettingStore.putString("flowInModelHeader", flowInModelHeaderListStr);
        } else {
            SettingStore.putString("flowInModelHeader", "");
        }
    }

    public static void saveLastHangDate() {
        SettingStore.putString("lastHangDate", DateUtil.getCurrentDateString());
    }

    public static void setOrderSend(boolean orderSend) {
        SettingStore.putString("orderSend", orderSend ? "1" : "0");
    }
}
