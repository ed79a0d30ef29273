package cn.valririo.www.app;

import android.bluetooth.BluetoothSocket;
import android.util.LongSparseArray;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.checkout.SellingManager;
import app.pendingorder.StockChecker;
import cn.leapad.valririo.checkout.domain.CustomerPointExchangeProduct;
import cn.leapad.valririo.checkout.domain.CustomerPointRule;
import cn.leapad.valririo.checkout.vo.Coupon;
import cn.leapad.valririo.checkout.vo.RoundingType;
import cn.leapad.valririo.sync.entity.SyncProductUnit;
import cn.leapad.valririo.sync.entity.SyncSelfTakeLocation;
import cn.leapad.valririo.sync.entity.SyncUser;
import cn.leapad.valririo.sync.entity.SyncUserOption;
import cn.leapad.valririo.sync.entity.SyncUserOptionExt;
import cn.valririo.www.hardware.electronic_scale.ElectronicScale;
import cn.valririo.www.mo.BleDeviceExt;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductBrand;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.AllianceDistributeInfo;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkSupplier;
import cn.valririo.www.vo.SdkUser;
import printing.PrinterManager;
import rfid.EpcRecorder;
import rfid.NullRfidReader;
import rfid.RfidReader;
import basepage.DefaultPage;

/** What the running app holds in memory: the sale in progress, the logged-in account and cashier, the store's data. */
public class AppState {

    public static SellingManager sellingManager;

    public static CashierData cashierData;
    public static final ProductKeyStore productKeyStore = new ProductKeyStore();

    /** The logged-in account (login name, password, user id, token). */
    public static ValririoAccount valririoAccount;

    /** The store behind the account (company, address, phone). */
    public static SdkUser sdkUser;

    public static SyncUser syncUser;

    public static SyncUserOption syncUserOption;

    public static SyncUserOptionExt sdkUserOptionExt;

    public static String versionName = "";

    public static boolean firstLogin = true;
    public static boolean offlineMode;
    public static boolean payScreenShown;
    public static boolean invoiceEnabled;
    public static boolean taelModeEnabled;
    /** Weighing in the 600 g catty (斤) with its barcode formats. */
    public static boolean poundModeEnabled;

    public static int defaultMode = 1;
    public static int defaultHangMarkNo;
    public static int bysMarkNo;

    public static RoundingType roundingType = RoundingType.NONE;
    public static RoundingType defaultRoundingType = RoundingType.NONE;

    public static List<SdkCustomerPayMethod> sdkCustomerPayMethods = new ArrayList<>();
    public static List<SdkCustomerPayMethod> scanPayMethods = new ArrayList<>();
    public static final List<Integer> payCodes = new ArrayList<>();
    public static final List<Integer> thirdPartyPayCodes = new ArrayList<>();
    public static final List<Integer> payMethodCodes = new ArrayList<>();
    public static final List<Integer> presetPaymentCodes = new ArrayList<>();
    public static final List<Integer> excludedPayCodes = new ArrayList<>();
    public static final List<Integer> specialPayMethodCodes = new ArrayList<>();
    public static final List<Integer> DIRECT_INPUT_CODES = new ArrayList<>();

    public static CustomerPointRule customerPointRule;
    public static List<CustomerPointExchangeProduct> pointExchangeProducts = new ArrayList<>();

    public static List<SdkGuider> guiders = new ArrayList<>();
    public static List<DeliverGoodsType> deliverTypes = new ArrayList<>();
    public static List<SyncSelfTakeLocation> selfTakeLocations = new ArrayList<>();
    public static List<SdkProductBrand> productBrands = new ArrayList<>();
    public static Map<Long, SyncProductUnit> productUnitMap = new HashMap<>();
    public static List<SdkSupplier> allSuppliers = new ArrayList<>();
    public static SdkSupplier flowInSupplier;
    public static List<AllianceDistributeInfo> allianceDistributeInfos = new ArrayList<>();
    public static List<SdkPromotionComboGroup> promotionComboGroups = new ArrayList<>();
    public static List<SdkPromotionComboGroup> combosOnSale = new ArrayList<>();

    public static List<SdkCategoryOption> categoryOptions = new ArrayList<>();
    public static Map<Long, List<SdkCategoryOption>> discountCategories = new HashMap<>();
    public static List<SdkCategoryOption> comboCategoryOptions = new ArrayList<>();
    public static Map<Long, List<SdkCategoryOption>> categoryOptionMap = new HashMap<>();

    public static List<SdkRestaurantArea> restaurantAreas = new ArrayList<>();
    public static List<SdkRestaurantTable> restaurantTables = new ArrayList<>();
    public static List<SdkRestaurantTable> hangTables = new ArrayList<>();
    public static List<HangReceipt> hangReceipts = new ArrayList<>();
    /** Hang receipts by their sameId, and the sameIds of the receipts hung on each table (by table uid). */
    public static Map<Long, List<HangReceipt>> sameIdHangReceipts = new HashMap<>();
    public static Map<Long, List<Long>> tableSameIds = new HashMap<>();
    public static Map<Long, List<Long>> deletedHangItemUids = new HashMap<>();
    public static Map<Long, Long> wxTakeFoodNoticeTimes = new HashMap<>();

    public static List<Product> pendingProducts = new ArrayList<>();
    public static List<Product> cachedItems = new ArrayList<>();
    public static List<Product> timeFilterProducts = new ArrayList<>();
    public static List<GroupProduct> productAttributePackages = new ArrayList<>();
    public static LongSparseArray<Product> uidCache;
    public static LongSparseArray<BigDecimal> wholesalePrices;
    public static LongSparseArray<BigDecimal> unitBuyPrices = new LongSparseArray<>();
    public static Map<Long, Product> pendingMap;
    public static Map<Long, List<Product>> promotionMap = new LinkedHashMap<>();
    public static Map<Long, BigDecimal> orderCache = new HashMap<>();

    public static List<PrintEvent> printEvents = new ArrayList<>();
    public static List<PrintEvent> labelPrintEvents = new ArrayList<>();

    public static CouponSend couponSend = new CouponSend();

    public static ElectronicScale currentScale;
    public static RfidReader rfidReader = new NullRfidReader();
    /** The scan page started for the RFID reader type in use (null: none yet). */
    public static DefaultPage currentPage2;
    public static EpcRecorder epcService;
    public static StockChecker stockChecker;
    public static PrinterManager printerManager;
    public static List<SdkUsbInfo> usbInfos = new ArrayList<>();
    /** The attached device the settings restart (EmptyDevice when there is none). */
    public static device.EmptyDevice device = new device.EmptyDevice();
    public static List<LocalUserPrinter> localUserPrinters = new ArrayList<>();
    public static List<BleDeviceExt> bleDeviceExts = new ArrayList<>();
    /** Told when the RFID Bluetooth label printer connects or drops (the RFID screen's listener; none when null). */
    public static blecallback.BleCallback bleListener;
    public static List<BleDeviceExt> pairedPrinters = new ArrayList<>();
    public static BluetoothSocket bluetoothConnection;
    public static DeviceEvent lastDeviceEvent;
    /** The kind of terminal this is (DefaultClientDevice: a plain POS). */
    public static Object clientDevice = new clientdevice.DefaultClientDevice();

    private static String sessionId;

    /** The coupon a sale hands to its customer, printed once the sale is paid. */
    public static class CouponSend {
        public Coupon customerCoupon;
        public long customerUid;
        public long ticketUid;
    }

    public static boolean isPoundModeEnabled() {
        return poundModeEnabled;
    }

    public static void resetCoupon() {
        couponSend = new CouponSend();
    }

    /** True when the logged-in cashier holds the authority with this uid. */
    public static boolean hasAuthority(long authUid) {
        SdkCashier cashier = cashierData == null ? null : cashierData.getLoginCashier();
        return cashier != null && cashier.hasAuth(authUid);
    }

    /**
     * The product search of a keyword typed in the search box (kind 0: barcode, name or pinyin) or of a scanned
     * code (kind 1: the barcode, matched exactly when the store asks for exact barcode search).
     */
    public static int getSearchType(int kind) {
        if (kind == 1) {
            return AppConfig.accurateBarcodeSearch ? 14 : 1;
        }
        return 0;
    }

    public static int getDefaultSearchType() {
        return getSearchType(0);
    }

    /** Reads the products sold through pass cards again, after the member's pass cards changed. */
    public static void reloadPassProducts() {
        sellingManager.passProducts = app.db.ProductDao2.getInstance().listPromotionProducts();
    }

    /** True when the cashier must be authorised (by someone holding the authority) first. */
    public static boolean needAuth(long authUid) {
        return !hasAuthority(authUid);
    }

    public static long getCashierUid() {
        SdkCashier cashier = cashierData == null ? null : cashierData.getLoginCashier();
        return cashier == null ? 0L : cashier.getUid();
    }

    public static String getCashierNumber() {
        SdkCashier cashier = cashierData == null ? null : cashierData.getLoginCashier();
        return cashier == null ? "" : cashier.getJobNumber();
    }

    /** The id of this login session, made on first use and kept until clear(). */
    public static synchronized String getSessionId() {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString().replace("-", "");
        }
        return sessionId;
    }

    public static boolean isNotReady() {
        return sellingManager == null || cashierData == null || cashierData.getLoginCashier() == null;
    }

    public static void setLastDeviceEvent(DeviceEvent event) {
        lastDeviceEvent = event;
    }

    public static SdkCustomerPayMethod getCustomerPayMethod(Integer code) {
        if (code == null) {
            return null;
        }
        for (SdkCustomerPayMethod method : sdkCustomerPayMethods) {
            if (method.getCode() == code) {
                return method;
            }
        }
        return null;
    }

    /**
     * The pay method a customer's payment code belongs to when the cashier chose the merged method: WeChat codes
     * start with 10 to 15, Alipay codes with 25 to 30, UnionPay codes with 62; the store's merge setting names the
     * pay method of each.
     */
    public static void resolveMergedPayMethod(String code, SdkCustomerPayMethod.PayMethodMergeSettingListener listener) {
        cn.leapad.valririo.sync.entity.SyncPaymethodMergeSetting setting = app.db.SyncSettingHelper.getInstance().getMergeSetting();
        Integer methodCode = null;
        if (setting != null && code != null && code.length() >= 2 && Character.isDigit(code.charAt(0)) && Character.isDigit(code.charAt(1))) {
            int prefix = Integer.parseInt(code.substring(0, 2));
            if (prefix >= 10 && prefix <= 15) {
                methodCode = setting.getWxpayMethodCode();
            } else if (prefix >= 25 && prefix <= 30) {
                methodCode = setting.getAlipayPayMethodCode();
            } else if (prefix == 62) {
                methodCode = setting.getUnionpayMethodCode();
            }
        }
        SdkCustomerPayMethod method = getCustomerPayMethod(methodCode);
        if (method != null) {
            listener.success(method);
        } else {
            listener.error(ManagerApp.getInstance().getString(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.string.merged_pay_code_unknown));
        }
    }

    /** The short channel name ("alipay", "wexin", "unionpay") of a channel as the pay platforms spell it. */
    public static String resolveChannel(String channel) {
        if (channel == null) {
            return null;
        }
        String c = channel.trim().toLowerCase();
        if (c.startsWith("wechat") || c.startsWith("weixin") || c.startsWith("wxpay")) {
            return "wexin";
        }
        return c;
    }

    /** The pay method whose api name is the channel. */
    public static SdkCustomerPayMethod getCustomerPayMethod(String channel) {
        for (SdkCustomerPayMethod method : sdkCustomerPayMethods) {
            if (channel != null && channel.equalsIgnoreCase(method.getApiName())) {
                return method;
            }
        }
        return null;
    }

    public static String getPayMethodName(Integer code) {
        SdkCustomerPayMethod method = getCustomerPayMethod(code);
        return method == null ? String.valueOf(code) : method.getDisplayName();
    }

    /** The method has the switch (PayFlags) on. */
    public static boolean isPayMethodEnabled(int flag, SdkCustomerPayMethod payMethod) {
        return (payMethod.getEnable() & flag) == flag;
    }

    /**
     * Fills payMethods with the enabled methods that can take amount for a use (2: buying a
     * shopping card, methods with useBuyShoppingcard 1); allowedPayMethods, when set, is the comma
     * list of codes a charge rule allows. Nothing to pay takes no online method.
     */
    public static void loadPayMethods(BigDecimal amount, List<SdkCustomerPayMethod> payMethods, String allowedPayMethods, int usage) {
        List<String> allowed = allowedPayMethods == null || allowedPayMethods.trim().isEmpty()
                ? null : java.util.Arrays.asList(allowedPayMethods.replace(" ", "").split(","));
        for (SdkCustomerPayMethod method : getCustomerPayMethods(false)) {
            if (usage == 2 && !Integer.valueOf(1).equals(method.getUseBuyShoppingcard())) {
                continue;
            }
            if (allowed != null && !allowed.contains(String.valueOf(method.getCode()))) {
                continue;
            }
            if (amount.signum() <= 0 && method.isOnlinePay()) {
                continue;
            }
            payMethods.add(method);
        }
    }

    /** The enabled pay methods; for a return only those that can pay money back (not online or device pay). */
    public static ArrayList<SdkCustomerPayMethod> getCustomerPayMethods(boolean forReturn) {
        ArrayList<SdkCustomerPayMethod> result = new ArrayList<>();
        for (SdkCustomerPayMethod method : sdkCustomerPayMethods) {
            if (!isPayMethodEnabled(1, method) || excludedPayCodes.contains(method.getCode())) {
                continue;
            }
            if (forReturn && (method.isOnlinePay() || method.isDevicePay())) {
                continue;
            }
            result.add(method);
        }
        return result;
    }

    public static ArrayList<SdkCustomerPayMethod> getPayMethodsExcluding(boolean forReturn, List<Integer> excludedCodes) {
        ArrayList<SdkCustomerPayMethod> result = getCustomerPayMethods(forReturn);
        if (excludedCodes != null) {
            for (int i = result.size() - 1; i >= 0; i--) {
                if (excludedCodes.contains(result.get(i).getCode())) {
                    result.remove(i);
                }
            }
        }
        return result;
    }

    public static boolean isPrepayMethod(Integer code) {
        SdkCustomerPayMethod method = getCustomerPayMethod(code);
        return method != null && (method.isCouponPay() || method.isPointPay() || method.isDebtPay());
    }

    /** Pay methods whose money can't be handed back by the till: online, device and card payments. */
    public static boolean isNonReversibleMethod(Integer code) {
        SdkCustomerPayMethod method = getCustomerPayMethod(code);
        return method != null && (method.isOnlinePay() || method.isDevicePay() || method.isCardPay());
    }

    public static boolean supportsThirdPartyPay(boolean buildHasThirdPartyPay, SdkCustomerPayMethod method) {
        return buildHasThirdPartyPay && method != null && method.getEnablePayDevice() == 1;
    }

    /** The rounding the store set up (its balanceWipeMode); NONE without settings. */
    public static RoundingType toRoundingType(SyncUserOption option) {
        if (option == null) {
            return RoundingType.NONE;
        }
        for (RoundingType type : RoundingType.values()) {
            if (type.getTypeValue() == option.getBalanceWipeMode()) {
                return type;
            }
        }
        return RoundingType.NONE;
    }

    public static void resetRoundingType(SyncUserOption option) {
        defaultRoundingType = toRoundingType(option);
        roundingType = defaultRoundingType;
    }

    public static boolean isRoundingEnabled() {
        return toRoundingType(syncUserOption) != RoundingType.NONE;
    }

    public static boolean canWipeBalance() {
        return isRoundingEnabled() && roundingType != RoundingType.NONE;
    }

    public static boolean isShowWholesalePrice() {
        return sellingManager != null && sellingManager.saleMode == 2;
    }

    public static BigDecimal resolvePrice(SdkProduct product) {
        if (isShowWholesalePrice() && product.getSellPrice2() != null) {
            return product.getSellPrice2();
        }
        return product.getSellPrice();
    }

    /** The member price of a product for this customer: its member price, else its price at the customer's discount. */
    public static BigDecimal getCustomerPrice(SdkCustomer customer, SdkProduct product) {
        if (customer == null || product == null) {
            return BigDecimal.ZERO;
        }
        if (product.getCustomerPrice() != null && product.getCustomerPrice().signum() > 0) {
            return product.getCustomerPrice();
        }
        BigDecimal price = product.getSellPrice() == null ? BigDecimal.ZERO : product.getSellPrice();
        if (product.getIsCustomerDiscount() == 1 && customer.getDiscount() != null) {
            return price.multiply(customer.getDiscount()).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP);
        }
        return price;
    }

    /** The quantity one tap adds: the product's smallest sale quantity, else one. */
    public static BigDecimal getQtyPerClick(SdkProduct product) {
        BigDecimal mini = product.getSellMiniQty();
        return mini != null && mini.signum() > 0 ? mini : BigDecimal.ONE;
    }

    public static String getProductUnitName(Long unitUid) {
        SyncProductUnit unit = unitUid == null ? null : productUnitMap.get(unitUid);
        return unit == null ? "" : unit.getName();
    }

    public static StringBuilder getTagPrintStr(List<SdkProductAttribute> tags) {
        return getTagPrintStr(tags, false, ",", false);
    }

    public static StringBuilder getTagPrintStr(List<SdkProductAttribute> tags, boolean showPrice) {
        return getTagPrintStr(tags, showPrice, ",", false);
    }

    /** The tags' names joined by the separator, each with its price when asked and its quantity when asked. */
    public static StringBuilder getTagPrintStr(List<SdkProductAttribute> tags, boolean showPrice, String separator, boolean showQty) {
        StringBuilder sb = new StringBuilder();
        if (tags == null) {
            return sb;
        }
        for (SdkProductAttribute tag : tags) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(tag.getAttributeName());
            BigDecimal value = NumberUtil2.toBigDecimal(tag.getAttributeValue());
            if (showPrice && value.signum() != 0) {
                sb.append('(').append(value.stripTrailingZeros().toPlainString()).append(')');
            }
            if (showQty && tag.getSelectedQty() > 1) {
                sb.append('x').append(tag.getSelectedQty());
            }
        }
        return sb;
    }

    public static void clearOrderCache(Map<?, ?> cache) {
        if (cache != null) {
            cache.clear();
        }
    }

    /** Drops the product caches built while searching and selling. */
    public static void clearCache() {
        uidCache = null;
        wholesalePrices = null;
        pendingMap = null;
        cachedItems.clear();
        timeFilterProducts.clear();
    }

    /** Forgets the logged-in account and everything loaded for it (on logout). */
    public static void clear() {
        clearCache();
        valririoAccount = null;
        sdkUser = null;
        syncUser = null;
        syncUserOption = null;
        sdkUserOptionExt = null;
        cashierData = null;
        sessionId = null;
        firstLogin = true;
        sdkCustomerPayMethods = new ArrayList<>();
        guiders = new ArrayList<>();
        hangReceipts = new ArrayList<>();
        sameIdHangReceipts = new HashMap<>();
        tableSameIds = new HashMap<>();
        resetCoupon();
    }
}
