package app.settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.leapad.valririo.sync.entity.SyncUserBrandNoRule;
import cn.valririo.www.mo.BelongerResponseModel;
import cn.valririo.www.mo.SalesModelHeader;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkConfiguration;
import cn.valririo.www.vo.coupon.CouponTabKt;
import cn.valririo.www.vo.stocktaking.StocktakingListColumn;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import crypto.CryptoUtil;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;
import app.db.UserBrandNoRuleTable;
import face.FaceHelper;
import facev4.V4FaceHelper;

/**
 * Static accessors over SettingStore. Flags are stored as "1" or "0", and only "1" reads as true.
 * Getters that compare with equals("1") treat any other text as false. Getters that use
 * Integer.parseInt throw NumberFormatException on non-numeric text such as "true".
 */
public class AppSettings2 {

    protected static final Gson gson = JsonUtil.getGson();

    /**
     * These are the only keys that clearFeatureSettings removes.
     */
    private static final String[] featureKeys = new String[]{
            "client_checkout",
            "TempDishSwitch",
            "OrderingPageShowPayment",
            "PrintPreSettlementSetting"
    };

    /**
     * Self-service builds report a fixed version string, and all other builds report "0.00".
     */
    public static final String appVersion = AppConfig.isSelfServiceBuild() ? "3.0.2" : "0.00";

    public static String getPosTerminalOperator() {
        // An empty stored value also yields "01", not just a missing one.
        String tmp = SettingStore.getOrDefault("PosTernimalOperator", "01");
        return TextUtils.isEmpty(tmp) ? "01" : tmp;
    }

    public static String getPosTerminalConnectionPort() {
        // An empty stored value falls back to the same default port path.
        String tmp = SettingStore.getOrDefault("PosTernimalConnectionPort", "9801/trans");
        return TextUtils.isEmpty(tmp) ? "9801/trans" : tmp;
    }

    public static String getPosTerminalRequestFormat() {
        String tmp = SettingStore.getOrDefault("PosTernimalRequestFormat", "application/x-www-form-urlencoded");
        // An empty value and "multipart/form-data" both map to the urlencoded format. Any other
        // stored value is returned as is.
        return TextUtils.isEmpty(tmp) ? "application/x-www-form-urlencoded" : TextUtils.equals(tmp, "multipart/form-data") ? "application/x-www-form-urlencoded" : tmp;
    }

    public static void setNewWsHost(String host) {
        SettingStore.put("newWsHost", host);
    }

    public static String getPrinterIpInfo() {
        return SettingStore.getOrDefault("printer_ip_info", "");
    }

    public static String getBrightTvIpInfo() {
        return SettingStore.getOrDefault("bright_tv_ip_info", "");
    }

    public static final String getSerialPrinterPort() {
        return SettingStore.getOrDefault("serialPrinterPort", AppConfig.defaultSerialPrinterPort);
    }

    public static final String getSerialLabelPrinterPort() {
        return SettingStore.getOrDefault("serialLabelPrinterPort", AppConfig.defaultSerialLabelPrinterPort);
    }

    public static void setRetailModelVersion(String version) {
        SettingStore.put("RetailModelVersion", version);
    }

    public static final void setSerialScalePort(String scalePort) {
        SettingStore.put("serialScalePort", scalePort);
    }

    public static String getHostClusterSyncTimeStamp() {
        return SettingStore.getOrDefault("HostClusterSyncTimeStamp", null);
    }

    public static void setHostClusterSyncTimeStamp(String timeStamp) {
        SettingStore.put("HostClusterSyncTimeStamp", timeStamp);
    }

    public static void setHostClientSyncTimeStamp(String timeStamp) {
        SettingStore.put("HostClientSyncTimeStamp", timeStamp);
    }

    public static int getModelType() {
        // The stored value must be integer text; otherwise Integer.parseInt throws
        // NumberFormatException.
        return Integer.parseInt(SettingStore.getOrDefault("ModelType", "0"));
    }

    public static boolean isComboShowPicture() {
        return SettingStore.getOrDefault("comboShowPicture", "1").equals("1");
    }

    public static void setComboShowPicture(boolean comboShowPicture) {
        SettingStore.put("comboShowPicture", comboShowPicture ? "1" : "0");
    }

    public static boolean isSelectGuider() {
        return SettingStore.getOrDefault("SelectGuider", "0").equals("1");
    }

    public static String getFaceWidthPercentage() {
        return SettingStore.getOrDefault("FaceWidthPercentage", "20%");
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
        return SettingStore.getOrDefault("ReceiptWakeUpKitchenPrintItem", "1").equals("1");
    }

    public static boolean isReceiptWaitKitchenPrintItem() {
        return SettingStore.getOrDefault("ReceiptWaitKitchenPrintItem", "1").equals("1");
    }

    public static boolean isSelfOrderCleanDirtyData() {
        return SettingStore.getOrDefault("selfOrderCleanDirtyData", "0").equals("1");
    }

    public static void setLabelPrintTail(String labelPrintTail) {
        SettingStore.put("labelPrintTail", labelPrintTail);
    }

    public static boolean isLabelPrintBarcodeUseCmd() {
        return SettingStore.getOrDefault("labelPrintBarcodeUseCmd", getNotSunmiFlag()).equals("1");
    }

    @Nullable
    public static BelongerResponseModel getBelonger() {
        String json = SettingStore.getOrDefault("belonger", null);
        // A missing or empty stored value gives null; callers must handle that.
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
        return SettingStore.getOrDefault("lable_print_barcode", "0").equals("1");
    }

    public static boolean isLabelPrintBarcodeUseEan13() {
        return SettingStore.getOrDefault("labelPrintBarcodeUseEAN13", "1").equals("1");
    }

    public static boolean isLabelPrintDaySeq() {
        return SettingStore.getOrDefault("lable_print_day_seq", "0").equals("1");
    }

    public static boolean isLabelPrintDatetime() {
        return SettingStore.getOrDefault("lable_print_datetime", "0").equals("1");
    }

    public static void setLabelPrinterIpInfo(String printerIpInfo) {
        SettingStore.put("label_printer_ip_info", printerIpInfo);
    }

    // keeps at most one key 13, and appends it when it is required but missing
    private static ArrayList<Integer> normalizeEnterKeys(ArrayList<Integer> enterKeys) {
        // A null list is treated as empty, so callers always get a list back.
        if (enterKeys == null) {
            enterKeys = new ArrayList<>();
        }

        // With a custom key layout the list is returned unchanged, including any number of 13
        // entries.
        if (AppConfig.isCustomKeyLayout()) {
            return enterKeys;
        }

        // The capacity leaves room for the 13 that may be appended below. Entries other than 13,
        // nulls included, keep their order.
        ArrayList<Integer> normalized = new ArrayList<>(enterKeys.size() + 1);
        boolean hasEnter = false;
        for (Integer key : enterKeys) {
            if (key != null && key == 13) {
                // When needEnterKey is off, every 13 is dropped. For example, [13, 5, 13] becomes
                // [13, 5] with needEnterKey on and [5] with it off.
                if (AppConfig.needEnterKey && !hasEnter) {
                    normalized.add(key);
                    hasEnter = true;
                }
                continue;
            }

            normalized.add(key);
        }

        // For example, [5] becomes [5, 13] when needEnterKey is on.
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

    public static boolean isSelfOrderReceiveSwitch() {
        return SettingStore.getOrDefault("selfOrderReceiveSwitch", getDefaultFlag()).equals("1");
    }

    public static boolean isReceiveEleOrder() {
        // The global takeout switch overrides the stored value. Receiving is otherwise on by
        // default. The same rule applies to the getters below.
        if (AppConfig.disableTakeoutOrderReceive) {
            return false;
        }

        return SettingStore.getOrDefault("receiveEleOrder", "1").equals("1");
    }

    public static boolean isReceiveDouyinOrder() {
        if (AppConfig.disableTakeoutOrderReceive) {
            return false;
        }

        return SettingStore.getOrDefault("receiveDouyinOrder", "1").equals("1");
    }

    public static boolean isReceiveDouyinHourOrder() {
        if (AppConfig.disableTakeoutOrderReceive) {
            return false;
        }

        return SettingStore.getOrDefault("receiveDouyinHourOrder", "1").equals("1");
    }

    public static boolean isReceiveEleBeOrder() {
        if (AppConfig.disableTakeoutOrderReceive) {
            return false;
        }

        return SettingStore.getOrDefault("receiveEleBeOrder", "1").equals("1");
    }

    public static boolean isReceiveFoodPandaOrder() {
        if (AppConfig.disableTakeoutOrderReceive) {
            return false;
        }

        return SettingStore.getOrDefault("receiveFoodPandaOrder", "1").equals("1");
    }

    public static boolean isSelfOrderAutoHang() {
        return SettingStore.getOrDefault("selfOrderAutoHang", "0").equals("1");
    }

    public static boolean isSelfOrderAutoHangAdd() {
        return SettingStore.getOrDefault("selfOrderAutoHangAdd", "0").equals("1");
    }

    public static void setWebOrderPrompt(boolean webOrderPrompt) {
        SettingStore.put("webOrderPrompt", webOrderPrompt ? "1" : "0");
    }

    public static boolean isV4UseGpu() {
        // When nothing is stored, the default follows whether the GPU is available. That check
        // runs on every call because the default is computed before the lookup.
        return SettingStore.getOrDefault("V4UseGpu", V4FaceHelper.instance.isGpuAvailable() ? "1" : "0").equals("1");
    }

    public static boolean isFaceUseGpu() {
        // The default follows GPU availability in the same way as isV4UseGpu.
        return SettingStore.getOrDefault("ValririoFaceUseGpu", FaceHelper.instance.isGpuAvailable() ? "1" : "0").equals("1");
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

    public static void setPrintDayNo(String str) {
        SettingStore.put("PrintDayNo", str);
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
        return SettingStore.getOrDefault("fixedPriceFreeDiscount", "0").equals("1");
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

    public static boolean[] getLabelPrintContentSetting() {
        // There are eleven flags, and only the first four are on by default. A null stored value
        // gets the same default.
        String json = SettingStore.getOrDefault("labelPrintContentSetting", "[true,true,true,true,false,false,false,false,false,false,false]");
        if (json == null) {
            json = "[true,true,true,true,false,false,false,false,false,false,false]";
        }
        boolean[] resList = gson.fromJson(json, boolean[].class);
        // A shorter stored array is padded with false. For example, [true,false] gives true,
        // false, then nine more false entries.
        boolean[] labelPrintConfigList = new boolean[11];
        for (int i = 0; i < resList.length; i++) {
            labelPrintConfigList[i] = resList[i];
        }
        return labelPrintConfigList;
    }

    public static void resetLabelPrintContentSetting() {
        SettingStore.put("labelPrintContentSetting", "[true,true,true,true,false,false,false,false,false,false,false]");
    }

    public static boolean isNeedTableCnt() {
        return SettingStore.getOrDefault("need_table_cnt", "1").equals("1");
    }

    public static boolean isNewProductRemind() {
        return SettingStore.getOrDefault("newProductRemind", "0").equals("1");
    }

    public static long getMultiProductOneLabelTemplateUid() {

        // Zero is the default when no template has been chosen. Non-numeric text throws.
        return Long.parseLong(SettingStore.getOrDefault("MultiProductOneLabelTemplateUid", "0"));
    }

    public static void updateAutoDeliveryFlag() {
        setShowSideCustomerConf(!CurrencyConfig.isEnabled());
    }

    public static final int getNetType() {
        return Integer.parseInt(SettingStore.getOrDefault("netType", "0"));
    }

    public static String getPostBackKey() {
        return SettingStore.get("PostBackKey");
    }

    public static String getBluetoothScaleAddress() {
        return SettingStore.getOrDefault("BluetoothScaleAddress", "");
    }

    public static void setAutoSetting(boolean b) {
        SettingStore.put("autoSetting", b ? "1" : "0");
    }

    public static void setNextQueryStartTime(String nextQueryStartTime) {
        SettingStore.put("nextQueryStartTime", nextQueryStartTime);
    }

    public static String getStoreWebSizeFullDomain() {
        return SettingStore.getOrDefault("storeWebSizeFullDomain", null);
    }

    public static int getMinMarkNo() {
        // Lookup order is the stored value, then the start number of the brand-number rule, then
        // "1". Only the secondary rule is consulted when useSecondaryBrandNoRule is set, with no
        // fall back to the primary one.
        String tmp = SettingStore.get("minMarkNo");
        if (TextUtils.isEmpty(tmp)) {
            if (AppConfig.useSecondaryBrandNoRule) {
                SyncUserBrandNoRule rule = UserBrandNoRuleTable.getInstance().querySecondaryRule();
                if (rule != null) {
                    tmp = rule.getStartBrandNo();
                }
            } else {
                SyncUserBrandNoRule rule = UserBrandNoRuleTable.getInstance().queryRule();
                if (rule != null) {
                    tmp = rule.getStartBrandNo();
                }
            }

        }
        if (TextUtils.isEmpty(tmp)) {
            tmp = "1";
        }

        int r;
        // A non-numeric value from the store or from the rule, such as "A1", yields 1 instead of
        // failing.
        try {
            r = Integer.parseInt(tmp);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            r = 1;
        }

        return r;
    }

    public static boolean isFirstCashierLogin() {
        return SettingStore.getOrDefault("firstCashierLogin", "1").equals("1");
    }

    public static void setFirstCashierLogin(boolean b) {
        SettingStore.put("firstCashierLogin", b ? "1" : "0");
        // Only turning the flag on also marks the KDS process type as needing selection. Turning
        // it off leaves that setting alone.
        if (b) {
            setKdsSelectProcessTypeNeed(true);
        }
    }

    public static int getBysMarkNo() {
        int r = Integer.parseInt(SettingStore.getOrDefault("bysMarkNo", "1"));
        // Values above 999 wrap back to 1, so the number stays within three digits. Zero and
        // negative values pass through unchanged.
        return r > 999 ? 1 : r;
    }

    public static BigDecimal getMixPaymentPercentageDefinition() {
        return NumberUtil2.toBigDecimal(SettingStore.getOrDefault("MixPaymentPercentageDefinition", "0"));
    }

    // order numbers grow with the clock, stay unique and have at most 16 digits
    public static synchronized String nextJiebaoOrderNo() {
        long last = Long.parseLong(SettingStore.getOrDefault("jiebao_last_order_no", "0"));
        // 9999999999999999 is the largest 16-digit value. Once it is stored, every later call
        // throws instead of wrapping round.
        if (last >= 9999999999999999L) {
            throw new IllegalStateException("Jiebao order number exhausted");
        }
        // Taking last + 1 keeps numbers strictly increasing when the clock stands still or goes
        // back. With clock 1000 and last 1005, the result is 1006 rather than 1000.
        long next = Math.max(System.currentTimeMillis(), last + 1);
        // This rejects a non-positive clock reading, and also any value past 16 digits reached
        // through last + 1.
        if (next <= 0 || next > 9999999999999999L) {
            throw new IllegalStateException("Invalid Jiebao order number");
        }
        SettingStore.put("jiebao_last_order_no", Long.toString(next));
        return Long.toString(next);
    }

    public static boolean isUseVideo() {
        return Integer.parseInt(SettingStore.getOrDefault("use_video", "0")) == 1;
    }

    public static boolean isUseVoice() {
        return Integer.parseInt(SettingStore.getOrDefault("use_voice", "1")) == 1;
    }

    public static boolean isUseNum() {
        return SettingStore.getOrDefault("use_num", "0").equals("1");
    }

    public static boolean isUsePicture() {
        return Integer.parseInt(SettingStore.getOrDefault("use_picture", "1")) == 1;
    }

    public static void resetBaudrate() {
        SettingStore.put("baudrate", getPrinterBaudRate());
    }

    public static boolean isHangSplit() {
        return SettingStore.getOrDefault("hangSplit", "0").equals("1");
    }

    public static void setCallNumberSuffix(String callNumberSuffix) {
        SettingStore.put("CallNumberSuffix", callNumberSuffix);
    }

    public static void setCallNumberTimes(int  callNumberTimes) {
        SettingStore.put("CallNumberTimes", String.valueOf(callNumberTimes));
    }

    public static long getCurTableUid() {
        return Long.parseLong(SettingStore.getOrDefault("curTableUid", "0"));
    }

    public static long getCurAreaUid() {
        return Long.parseLong(SettingStore.getOrDefault("curAreaUid", "0"));
    }

    public static boolean isRevolving() {
        return SettingStore.getOrDefault("revolving", "0").equals("1");
    }

    public static final int getCouponLotteryProbability() {
        // The default is 100. The setter stores any int without range checks.
        return Integer.parseInt(SettingStore.getOrDefault("couponLotteryProbability", "100"));
    }

    public static final void setCouponLotteryProbability(int couponLotteryProbability) {
        SettingStore.put("couponLotteryProbability", Integer.toString(couponLotteryProbability));
    }

    public static boolean isNeedSyncAppointmentAfterAccountLogin() {
        return SettingStore.getOrDefault("need_sync_appointment_after_account_login", "0").equals("1");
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
        return SettingStore.getOrDefault("standardPrice", "0").equals("1");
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
        return SettingStore.getOrDefault("ContinuousLearning", "0").equals("1");
    }

    public static String getHostPortInfo() {
        return SettingStore.getOrDefault("host_port_info", "9315");
    }

    public static boolean isStartOnBooted() {
        // Starting on boot defaults to on only for self-service builds and the selfSale and
        // zspotSelfSale flavors.
        return SettingStore.getOrDefault("startOnBooted",
                !AppConfig.isSelfServiceBuild() && !TextUtils.equals("selfSale", AppConfig.flavor) && !TextUtils.equals("zspotSelfSale", AppConfig.flavor) ? "0"
                : "1").equals("1");
    }

    public static boolean isUseReceiptRemarks() {
        return Integer.parseInt(SettingStore.getOrDefault("useReceiptRemarks", "0")) == 1;
    }

    // whole seconds, at least one second after the last value handed out
    public static synchronized long nextXinyuanOrderTime() {
        long next = Math.max(System.currentTimeMillis() / 1000L * 1000L,
                Long.parseLong(SettingStore.getOrDefault("xinyuan_last_order_time_ms", "0")) + 1000L);
        // The new value must be stored before returning; otherwise the next call would compare
        // against a stale value and could repeat it.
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
        return SettingStore.getOrDefault("BracketLight", "1").equals("1");
    }

    public static final boolean isCouponLottery() {
        return SettingStore.getOrDefault("couponLottery", "0").equals("1");
    }

    public static boolean isFirstEnterSetting() {
        return SettingStore.getOrDefault("firstEnterSetting", "1").equals("1");
    }

    public static final boolean isHostPrintClientHangTableReceipt() {
        return Integer.parseInt(SettingStore.getOrDefault("hostPrintClientHangTableReceipt", "1")) == 1;
    }

    public static String getPoslinkConnectionAddress() {
        return SettingStore.getOrDefault("PoslinkConnectionAddress", "");
    }

    public static boolean isSelectWeighingProductShowKeyboard() {
        return SettingStore.getOrDefault("selectWeighingProductShowKeyboard", "1").equals("1");
    }

    public static List<StocktakingListColumn> getStocktakingListColumns(@Nullable List<StocktakingListColumn> columns) {
        // With no columns passed in, the defaults are used both as the result and as the set
        // merged into the saved list.
        if (!ListUtil.hasItems(columns)) {
            columns = StocktakingListColumn.getDefaultColumns();
        }
        String json = SettingStore.get("StocktakingListColumn");
        if (StringUtil.isNotEmpty(json)) {
            List<StocktakingListColumn> savedColumns = JsonUtil.getGson().fromJson(json, new TypeToken<List<StocktakingListColumn>>() {}.getType());
            if (savedColumns == null) {
                return columns;
            }
            // The saved order wins. Columns that are not yet saved are appended at the end, so
            // newly added columns appear after the user's arrangement.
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
        // Without a saved value, the columns are returned as given, without the supported-code
        // filter.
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
        return SettingStore.getOrDefault("firstLanguage", null);
    }

    public static boolean isHysDiscountPay() {
        return SettingStore.getOrDefault("hysDiscountPay", "0").equals("1");
    }

    public static String getPoslinkConnectionPort() {
        return SettingStore.getOrDefault("PoslinkConnectionPort", "10009");
    }

    public static void setSdkConfiguration(SdkConfiguration configuration) {
        if (configuration != null) {
            // A null configuration stores null rather than serialising an empty object.
            SettingStore.put("sdkConfiguration", gson.toJson(configuration));
        } else {
            SettingStore.put("sdkConfiguration", null);
        }
    }

    public static String getBtAddr() {
        return SettingStore.getOrDefault("bt_addr", "");
    }

    public static List<String> getCouponTabSort() {
        String json = SettingStore.get("coupon_tab_sort");
        // A missing or empty value yields the default tab order.
        if (StringUtil.isNotEmpty(json)) {
            return gson.fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
        }
        return CouponTabKt.getDefaultTabs();
    }

    public static final boolean isHysExitStillPlayMusic() {
        return Integer.parseInt(SettingStore.getOrDefault("hysExitStillPlayMusic", "1")) == 1;
    }

    public static boolean isNetPrinterDisablePing() {
        return Integer.parseInt(SettingStore.getOrDefault("net_printer_disable_ping", "0")) == 1;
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

    public static final void setOldVersion(String version) {
        // Self-service builds ignore the argument and record the running version name, or
        // appVersion when it is null.
        if (AppConfig.isSelfServiceBuild()) {
            String versionName = AppState.versionName;
            SettingStore.put("oldVersion", versionName == null ? appVersion : versionName);
        } else {
            SettingStore.put("oldVersion", version);
        }
    }

    public static boolean isBtEnable() {
        return SettingStore.getOrDefault("bt_enable", "0").equals("1");
    }

    public static String getFjInvoiceCertPac() {
        String pac = SettingStore.get("FjInvoiceCertPAC");
        // If decryption throws, the stored text is returned as is. This covers values that the
        // setter saved unencrypted after an encryption failure.
        try {
            return CryptoUtil.decrypt(pac);
        } catch (Exception e) {
            e.printStackTrace();
            return pac;
        }
    }

    public static final boolean isHysNoDwdh() {
        return Integer.parseInt(SettingStore.getOrDefault("HysNoDWDH", "1")) == 1;
    }

    public static boolean isSuffixBarcodeSearchPriority() {
        return SettingStore.getOrDefault("suffix_barcode_search_priority", "0").equals("1");
    }

    public static int getSyncUserId() {
        return Integer.parseInt(SettingStore.getOrDefault("sync_userId", "0"));
    }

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
            // An empty or null list is stored as an empty string, which getters using isNotEmpty
            // treat as unset.
            SettingStore.put("salesModelHeader", JsonUtil.getGson().toJson(headers, new TypeToken<List<SalesModelHeader>>() {}.getType()));
        } else {
            SettingStore.put("salesModelHeader", "");
        }
    }

    public static String getFjInvoiceCertiPath() {
        return SettingStore.get("FjInvoiceCertiPath");
    }

    public static final boolean isHysNoInput() {
        return Integer.parseInt(SettingStore.getOrDefault("hysNoInput", "0")) == 1;
    }

    public static boolean isPrepayTotalAmount() {
        return SettingStore.getOrDefault("prepayTotalAmount", "1").equals("1");
    }

    public static final boolean isHysSupportCustomerPay() {
        return Integer.parseInt(SettingStore.getOrDefault("hysSupportCustomerPay", "0")) == 1;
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
        return "1".equals(SettingStore.getOrDefault("CSVersionUpdate", "1"));
    }

}
