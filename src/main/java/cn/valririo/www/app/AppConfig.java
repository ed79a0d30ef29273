package cn.valririo.www.app;

import android.content.pm.ApplicationInfo;
import android.graphics.Point;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiConfig;
import app.settings.AppSettings2;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.util.FeatureSwitch;
import config.CurrencyConfig;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.PackageLabelMode;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;

/** The app's settings as the code reads them; the settings screens and the server's shop config write them. */
public class AppConfig {
    public static boolean accurateBarcodeSearch;
    public static boolean adyenEnabled;
    public static String adyenSetting = "";
    public static String adyenTerminalSn;
    public static boolean aiAdConfigEnabled;
    public static Integer aiAdType;
    public static boolean aiFreshEnabled;
    public static boolean aiManagementCloud;
    public static boolean allocationEnabled;
    public static String allocationTemplateNarrow = "";
    public static String allocationTemplateWide = "";
    public static boolean allowRefundHandoverTicket;
    public static boolean allowReverseHandoverTicket;

    /** Days a ticket from before the last handover stays reversible (0: no limit). */
    public static int reverseHandoverTicketDays;

    /** The ticket (by its datetime) is older than the days a handed-over ticket stays reversible. */
    public static boolean isReverseTimeLimitExceeded(String ticketDatetime) {
        return reverseHandoverTicketDays > 0 && ticketDatetime.compareTo(cn.valririo.www.util.DateUtil.offsetDatetime(-reverseHandoverTicketDays)) < 0;
    }
    public static boolean allowRunPromotion;
    public static boolean alwaysChooseDeliverType;
    public static boolean alwaysCommitOnBack;
    public static int amountScale = 2;
    public static String apiHost = ApiConfig.baseUrl;
    public static String applicationMode = "";
    public static int appMode;
    public static int appModeCode;
    public static boolean appointmentPrepayEnabled;
    public static int appSubModeCode;
    public static String appType = "";
    public static int appVariant;
    public static int attributeMode;
    public static int attributeSearchMode;
    public static boolean autoLoginCouponCustomer;
    public static int autoPrintLabel;
    public static boolean autoPrintLabels;
    public static boolean autoPrintOrders;
    public static boolean autoPrintTicket;
    public static int balanceWipeLimit;
    public static int balanceWipeType;
    public static boolean barcodeEnabled;
    public static String barcodePrefix = "";
    public static String barcodeRule = "";
    public static boolean barcodeSuffixFirst;
    public static String baseUnitName = "";
    public static BigDecimal baseUnitRatio = BigDecimal.ONE;
    public static boolean batchCostEnabled;
    public static boolean batchEnabled;
    public static List<Integer> batchOperations = new ArrayList<>();
    /** The batch operation list is fixed (then the settings leave it as it is). */
    public static boolean batchOperationLocked;
    public static boolean batchPriceEnabled;
    public static int batchPrintFlag;
    public static boolean beepEnabled;
    public static boolean bigMarkNo;
    public static boolean birthdayMessageEnabled;
    public static int bizMode;
    public static String boxType1Setting = "";
    public static String boxType2Setting = "";
    public static String brandCode = "";
    public static boolean brandLoadingStyle;
    public static String buildBrand = "";
    public static int businessMode;
    public static boolean businessModeOptionEnabled;
    public static int businessSubType;
    public static int businessType;
    public static boolean caseItemStockIgnored;
    public static boolean caseProductEnabled;
    public static boolean caseUnpackEnabled;
    public static boolean cashBackDiscountEnabled;
    public static int cashierMode;
    public static int categoryDisplayType;
    public static int chainPrintLimit;
    public static int chainPrintMode;
    public static String channel = "";
    public static String channelName = "";
    public static boolean checkIncludeNoStock;
    public static boolean checkOnlinePayStatus;
    public static int checkoutAction;
    public static boolean checkStopSelling;
    public static int clearCount;
    public static int clientMode;
    public static boolean cloudPayEnabled;
    public static boolean compactMode;
    public static String company = "";
    public static String companyCode = "";
    public static float confidenceThreshold = 0.5f;
    public static int couponPrintTimes = 1;
    public static String currencyString = CurrencyConfig.symbol;
    public static String currencySymbol = CurrencyConfig.symbol;
    public static String currentBarcode = "";
    public static boolean customerBalanceChecked;
    public static boolean customerCategoryPriceEnabled;
    public static boolean customerCouponEnabled;
    public static int customerMode;
    public static boolean customerPayMethodRequired;
    public static boolean customerSideShown;
    public static int customTicketSaveDays;
    public static boolean debugLog;
    public static boolean debugLogEnabled;
    public static int decimalScale = 2;
    public static String defaultBoxPort = "";
    public static SdkLabelPrintingTemplate defaultLabelTemplate;
    public static String defaultLedPort = "";
    public static boolean defaultPrinterPrintsBoth;
    public static String defaultRetailBoxPort = "";
    public static String defaultScalePort = "";
    public static String defaultScaleType = "0";
    public static String defaultSerialLabelPrinterPort = "";
    public static String defaultSerialPath = "";
    public static String defaultSerialPrinterPort = "";
    public static int defaultShowCount = 5;
    public static boolean deliverPackageEnabled;
    public static boolean deliveryCurrentEnabled;
    public static boolean deliveryOnlyMode;
    public static boolean deliverySendEnabled;
    public static boolean deliveryTakeEnabled;
    public static boolean deliveryTypeEnabled;
    public static boolean demoMode;
    public static int deviceMode;
    public static String deviceModel = "";
    public static int deviceRole;
    public static String deviceType = "";
    public static boolean directPay;
    public static boolean directScanPay;
    public static boolean disableCombinedTable;
    public static boolean disableFuzzyExtBarcode;
    public static boolean disableReturnSplit;
    public static boolean disableTakeoutOrderReceive;
    public static boolean discountInputHidden;
    public static int discountShowMode;
    public static Map<String, Integer> discountTypeNames = new HashMap<>();
    static {
        // The printed name of each discount type, keyed by the type's name as tickets store it.
        discountTypeNames.put("ITEM_MANUAL_DISCOUNT", R.string.discount_type_item_manual_discount);
        discountTypeNames.put("ITEM_MANUAL_GIFT", R.string.discount_type_item_manual_gift);
        discountTypeNames.put("ENTIRE_DISCOUNT", R.string.discount_type_entire_discount);
        discountTypeNames.put("CUSTOMER_DISCOUNT", R.string.discount_type_customer_discount);
        discountTypeNames.put("PROMOTION_PRODUCT_DISCOUNT", R.string.discount_type_promotion_product_discount);
        discountTypeNames.put("PROMOTION_COMBO", R.string.discount_type_promotion_combo);
        discountTypeNames.put("PROMOTION_GROUP", R.string.discount_type_promotion_group);
        discountTypeNames.put("PROMOTION_CASH_BACK", R.string.discount_type_promotion_cash_back);
        discountTypeNames.put("CUSTOMER_PASS_PRODUCT_DISCOUNT", R.string.discount_type_customer_pass_product_discount);
        discountTypeNames.put("THIRD_DISCOUNT", R.string.discount_type_third_discount);
        discountTypeNames.put("CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT", R.string.customer_point_exchange_product_discount);
    }
    public static int displayMode;
    public static boolean eatInPrintLabel;
    public static boolean enableSerialTracking;
    public static boolean enableUnitConversion;
    public static boolean epcEnabled;
    public static boolean extendedReportRange;
    public static boolean extendedStockCheck;
    public static boolean extraSaleModesEnabled;
    public static boolean faceDetectEnabled;
    public static boolean faceDetectLockCamera;
    public static List<String> features = new ArrayList<>();
    public static boolean feedbackQrEnabled;
    public static boolean feeOnPaid;
    public static boolean fillTraceCode;
    public static String flavor = "";
    public static boolean flavorVariantEnabled;
    public static boolean flowInChooseSupplierFirst;
    public static boolean flowInHaveToPrint;
    public static boolean flowInSeparateWeighing;
    public static boolean flowInSetGiftQty;
    public static boolean flowInWeightProductRepeat;
    public static int flowOutMode;
    public static boolean flowOutSeparateWeighing;
    public static boolean flowOutWeightProductRepeat;
    public static String fnNeedWeight = "";
    public static boolean forceSideCustomer;
    public static boolean forceStockCheck;
    public static boolean freeDiscountIgnoreFixedPrice;
    public static boolean globalBarcodeFlag;
    public static boolean gratuityWithTax;
    public static boolean groupBatchesByPrice;
    public static boolean groupMultiSpec;
    public static int guiderMode;
    public static int hangListStyle;
    public static int hangLogSwitch;
    public static int hangMode;
    public static int hangOrderType;
    public static int hangPosMode;
    public static int hangStorageMode;
    public static String hangTemplate32 = "";
    public static String hangTemplateDefault = "";
    public static boolean hideDiscount;
    public static boolean hideNumber;
    public static boolean hideRestoreTable;
    public static boolean hideTicketSaveTime;
    public static int identifyMode;
    public static boolean includeFixedPrice;
    public static int industry;
    public static int industryType;
    public static boolean insertAtTop;
    public static boolean isAuthEnabled;
    public static boolean isCustomBuild;
    public static boolean isDefaultBuild;
    public static boolean isGuiderRequired;
    public static boolean isNewPayQr;
    public static boolean isRetailMode;
    public static boolean isServiceFeeCalc;
    public static boolean isStockOccupationEnabled;
    public static boolean isTagWeighEnabled;
    public static boolean isTaxFeeEnabled;
    public static boolean isW58Capable;
    public static int kdsMode;
    public static int kdsReprintMode;
    public static boolean keepFirstPayAmount;
    public static boolean keepGratuityOnRefund;
    public static int kitchenDisplayOption;
    public static boolean kitchenEnabled;
    public static int kitchenMode;
    public static boolean kitchenPrintEnabled;
    public static boolean labelBline;
    public static int labelBlineHeight;
    public static int labelBlineMargin;
    public static String labelFormat = "";
    public static int labelGap;
    public static int labelGapConfig;
    public static int labelHeightConfig;
    public static String labelLayoutCode = "";
    public static int labelPrintMode;
    public static boolean labelReversePrint;
    public static String labelUnitName = "";
    public static int labelUnitType;
    public static int labelWidthConfig;
    public static boolean lastTicketInfoHidden;
    public static int leftMargin;
    public static int leftMarginConfig;
    public static boolean limitModifyPrice;
    public static boolean limitPerOrderEnabled;
    public static boolean limitStock;
    public static boolean limitStockEnabled;
    public static boolean limitTicketQueries;
    public static String matchingAlgorithm;
    public static int menuMode;
    public static boolean mergeProductsEnabled;
    public static boolean mixedSignAllowed;
    public static String mode = "";
    public static String modelCode = "";
    public static boolean modifyPriceLimited;
    public static int moneyRoundMode;
    public static boolean monthRangeEnabled;
    public static boolean multiUnitEnabled;
    public static String narrowKitchenTitle = "";
    public static String narrowTemplate = "";
    public static boolean needEnterKey;
    public static boolean newBakeEnabled;
    public static String newFunctionRecords = "";
    public static boolean newItemOnTop;
    public static int newlyMarkSetting;
    public static boolean noCashOption;
    public static boolean noRewardPointOptionEnabled;
    public static boolean notifyCartEnabled;
    public static boolean numberEnabled;
    public static boolean numberHidden;
    public static boolean numberKeypadHidden;
    public static boolean onlinePayAllowed;
    public static long onlinePayQueryDelay = 3000L;
    public static boolean onlyPayDisabled;
    public static int operationMode;
    public static int outCustomerEntry;
    public static int outerCustomerDisplayMode;
    public static PackageLabelMode packageLabelMode;
    public static SdkLabelPrintingTemplate packageLabelTemplate;
    public static boolean passProductEnabled;
    public static boolean payAmountModeV2;
    public static String payChannel = "";
    public static boolean payDisabled;
    public static String paymentSdk = "";
    public static List<Integer> payMethodWhitelist = new ArrayList<>();
    public static boolean payWithCash;
    public static boolean payWithCashExtra;
    public static boolean payWithCashOption;
    public static boolean pendingFlag;
    public static boolean perUnitPrint;
    public static int phoneMaskMode;
    public static int pickupMode;
    public static boolean pointEnabled;
    public static String posMode = "";
    public static int posType;
    public static boolean prebarcodeEnabled;
    public static boolean presetPrinterPrintsBoth;
    public static boolean preTicketPrintDisabled;
    public static int priceDecimals = 2;
    public static boolean priceLabelBline;
    public static int priceLabelBlineHeight;
    public static int priceLabelBlineOffset;
    public static String priceLabelConversionUnit = "";
    public static int priceLabelConversionUnitIndex;
    public static String priceLabelConversionUnitText = "";
    public static int priceLabelGap;
    public static SdkLabelPrintingTemplate priceLabelTemplate;
    public static boolean priceLimit;
    public static boolean priceLimitEnabled;
    public static boolean priceRaiseForbidden;
    public static int priceScale = 2;
    public static int priceUnitMode;
    public static boolean pricingLocked;
    public static boolean printAdyenReceipt;
    public static boolean printBeep;
    public static boolean printByCategory;
    public static boolean printByDefault;
    public static boolean printClientHangTicket;
    public static boolean printCustomer;
    public static boolean printerByUid;
    public static String printerModelName;
    public static boolean printPriceWithoutTax;
    /** Tax rates whose tax is zero stay off the receipt's tax summary. */
    public static boolean hideZeroTaxRates;
    public static boolean printReceiptEnabled;
    public static int printRoundingType;
    public static boolean printTicket;
    public static int printTimes = 1;
    public static int printType;
    public static boolean printWithoutProduct;
    public static boolean productAddAllowed;
    public static SdkLabelPrintingTemplate productLabelTemplate;
    public static int productSortType;
    public static String qrCodeContent = "";
    public static boolean qrPayEnabled;
    public static int qrPayExtraOption;
    public static boolean qrPaySubOption;
    /** The line editor's keypad and +/- change the quantity (off only where a mode forbids it). */
    public static boolean qtyEditable = true;
    public static int qtyRoundMode;
    public static int quantityDigits;
    public static boolean realTimeStudy;
    public static boolean receiptAsInvoice;
    public static SdkLabelPrintingTemplate receiptLabelTemplate;
    public static int receiptLanguageIndex;
    public static int receiptPrintTimes = 1;
    public static String recognitionMode = "";
    public static boolean refundWholeTicket;
    public static boolean remarkRequired;
    public static int replenishTicketMode;
    public static boolean requireCustomerCards;
    public static boolean requireProductCheck;
    public static boolean restrictedMode;
    public static boolean restrictRepeatRefund;
    public static boolean returnVisitEnabled;
    public static boolean reuseListedPayMethod;
    public static boolean reuseListedPayMethodForScan;
    public static boolean reverseKitchenProducts;
    public static boolean reversePrintOrder;
    public static boolean reverseProducts;
    public static boolean reverseSortEnabled;
    public static boolean rfidEnabled;
    public static int roundingMode;
    public static int roundMode;
    public static boolean saleAllowed;
    public static boolean saleGuiderEnabled;
    public static boolean saleGuiderListEnabled;
    public static int saleModeType;
    public static boolean scaleBarcodeAsOnePiece;
    public static String scaleBarcodeFormat = "";
    public static String scaleBarcodeFormatName = "";
    public static String scaleBarcodeRule = "";
    public static int scaleModel;
    public static int scaleType;
    public static int scaleUnit;
    /** The scale barcode format the cloud config sets (read when useCloudBarcodeFormat is on). */
    public static ScaleBarcodeConfig scaleBarcodeConfig;
    public static app.wanyou.WanYouConfig wanYouConfig = new app.wanyou.WanYouConfig();
    /** How counted products' quantities are written in scale barcodes ("01000": thousandths). */
    public static PieceFormat pieceFormat;
    public static boolean scaleBarcodeDisabled;
    public static boolean extendedSpecialMode;
    public static boolean scaleUnitEnabled;
    public static int scanAddMode;
    public static int scanMode;
    public static int scanNoProductHandleType;
    public static int scanPayMode;
    public static boolean scanTraceEnabled;
    public static boolean searchAttribute4;
    public static SdkLabelPrintingTemplate selectedMultiProductTemplate;
    public static SdkLabelPrintingTemplate selectedRemoteTemplate;
    public static int selfCashiering;
    public static boolean selfOrderEnabled;
    public static boolean selfOrderSyncDisabled;
    public static boolean selfServiceEnabled;
    public static boolean sellOption;
    public static Integer sellScopeType;
    public static int sellStateMode;
    public static boolean sellStateStockCheck;
    public static int sellType;
    public static int sellSubType;
    public static boolean sellWithoutCash;
    public static String serialPortPath = "";
    public static boolean serviceFeeExcluded;
    public static boolean serviceFeeTaxable;
    public static int shanSongCargoType = -1;
    public static DeliverGoodsType shanSongCargoTypes;
    public static String shopCode = "";
    public static int shopMode;
    public static boolean shoppingCarCombined;
    public static boolean shoppingCardEnabled;
    public static boolean shoppingCardEquivalent;
    public static boolean showBarMenuExtra;
    public static boolean showBatchInfo;
    public static boolean showBatchNumber;
    public static boolean showCashierName;
    public static boolean showCategoryColumn;
    public static boolean showChange;
    public static boolean showCustomerAddress;
    public static boolean showCustomerName;
    public static boolean showCustomerPhone;
    public static boolean showDeliveryFee;
    public static boolean showDeliveryInfo;
    public static boolean showDeliveryRemark;
    public static boolean showDeliveryTime;
    public static boolean showDeliveryType;
    public static boolean showDiscardInfo;
    public static boolean showDiscount;
    public static boolean showExpiryDate;
    public static boolean showExpiryDateColumn;
    public static boolean showFlowInCategory;
    public static boolean showFlowInExpired;
    public static boolean showFlowInGiftQty;
    public static boolean showFlowInGoodsNumber;
    public static boolean showFlowInLastPrice;
    public static boolean showFlowInMfd;
    public static boolean showFlowInShelfLife;
    public static boolean showFlowInSubtotal;
    public static boolean showFlowInSupplier;
    public static boolean showFlowInUnit;
    public static boolean showFooter;
    public static boolean showGiftQtyColumn;
    public static boolean showGoodsNumberColumn;
    public static boolean showGuideName;
    public static boolean showHiddenProducts;
    public static boolean showItemAmount;
    public static boolean showLastBuyPriceColumn;
    public static boolean showMemberInfo;
    public static boolean showMemberPoints;
    public static boolean showMfdColumn;
    public static boolean showOrderNumber;
    public static boolean showOriginalPrice;
    public static boolean showOriginPlace;
    public static boolean showPackageFee;
    public static boolean showPaymentDefault;
    public static boolean showPaymentDetail;
    public static boolean showPayTime;
    public static boolean showProductBarcode;
    public static boolean showProductionDate;
    public static boolean showProductUnit;
    public static boolean showQrCode;
    public static boolean showRemarks;
    public static boolean showServiceFee;
    public static boolean showShelfLife;
    public static boolean showShelfLifeColumn;
    public static boolean showShopLogo;
    public static boolean showSideCustomer;
    public static boolean showSignatureLine;
    public static boolean showSubtotal;
    public static boolean showSubtotalColumn;
    public static boolean showSupplierColumn;
    public static boolean showTableNumber;
    public static boolean showTax;
    public static boolean showTotalQuantity;
    public static boolean showUnitColumn;
    public static boolean showWeight;
    public static boolean showWeightUnit;
    public static int shunFengCargoType = -1;
    public static DeliverGoodsType shunFengCargoTypes;
    public static boolean sideCustomerEnabled;
    public static boolean skipCameraQuery;
    public static boolean skipHangOrderCompletePay;
    public static boolean snAsMarkNo;
    public static boolean snEnabled;
    public static boolean splitBillEnabled;
    public static boolean standardPrice;
    public static int startMode;
    public static String startNumber = "";
    public static int stockCheckAddMode;
    public static int stockCorrectMode;
    public static int stockDisplayMode;
    public static boolean stockOccupationEnabled;
    public static int subMode;
    public static int subtotalRoundType;
    public static boolean suffixBarcodeSearchPriority;
    public static boolean summaryHistoryEnabled;
    public static boolean syncProductKeys;
    public static boolean tableSidePayEnabled;
    public static String tableTemplate = "";
    public static String tableTemplate32 = "";
    public static String tagSortType = "";
    public static boolean takeNumberEnabled;
    public static boolean takeNumberHidden;
    public static boolean tareDeductEnabled;
    public static boolean taxIncluded;
    public static String template32 = "";
    public static String template64 = "";
    public static String templateDefault = "";
    public static String templateNarrow = "";
    public static String templateWide = "";
    public static int terminalRole;
    public static String terminalType = "";
    public static int textSpace;
    public static int textSpaceConfig;
    public static int ticketPrintMode;
    public static String titleNarrow = "";
    public static String titleWide = "";
    public static int topMargin;
    public static int topMarginConfig;
    public static boolean traceCodeCheck;
    public static String translationLocale;
    public static boolean travelerToCustomerEnabled;
    public static String type = "";
    public static int unitCode;
    public static int unitSubtype;
    public static int unitType;
    public static boolean useAccountIndustry;
    public static boolean useBrandNoRule;
    public static boolean useCloudBarcodeFormat;
    public static boolean useCustomTicketSaveDays;
    public static boolean useDefaultInvoiceUrl;
    public static boolean useGuider;
    public static int useHostPrinter;
    public static boolean useNewRefundApi;
    public static boolean useRuleType3;
    public static boolean useScanPayQrCode;
    public static boolean useSecondaryBrandNoRule;
    public static boolean useSplitPrice;
    public static boolean useTagCategories;
    public static boolean V8;
    public static String vendor = "";
    public static boolean verbosePrintLog;
    public static String voucherTemplate32 = "";
    public static String voucherTemplateWide = "";
    public static int warehouseScanMode;
    public static boolean webOrderEnabled;
    public static boolean webOrderRefundEnabled;
    public static String wechatQrContent = "";
    public static String wechatQrUrl = "";
    public static boolean weighedItemCountAsOne;
    public static String weightCode = "";
    public static int weightMode;
    public static String weightUnit = "";
    public static boolean weightUnitEnabled;
    public static int weightUnitIndex;
    public static String weightUnitName = "";
    public static int weightUnitType;
    public static boolean wholesaleEnabled;
    public static String wideKitchenTitle = "";
    public static String wideTemplate = "";
    public static int wipeThreshold;
    public static int wipeZeroSetting;
    public static int workMode;
    public static boolean ziyingDispatchAllowed;

    /** Applies a store config saved on the server (pos/v1/userConfig) in memory: type 1131 switches the AI ads. */
    public static void applyUserConfig(cn.leapad.valririo.sync.entity.SyncUserConfig userConfig) {
        if (userConfig.getConfigTypeNumber() != null && userConfig.getConfigTypeNumber() == 1131) {
            aiAdConfigEnabled = !"0".equals(userConfig.getConfigValue());
        }
    }

    public static boolean isAllocationEnabled() {
        return allocationEnabled;
    }

    public static boolean hideZeroTax() {
        return hideZeroTaxRates;
    }

    public static boolean isTaxInclusive() {
        return taxIncluded;
    }

    public static boolean isTaxFeeShown() {
        return showTax;
    }

    /** True when the Chinese e-invoice placeholder takes the default invoice address too. */
    public static boolean useDefaultInvoiceUri() {
        return useDefaultInvoiceUrl;
    }

    public static boolean useServiceTax() {
        return serviceFeeTaxable;
    }

    public static boolean isShowLastTicketInfoDefault() {
        return !lastTicketInfoHidden;
    }

    public static String getCloudCurrencySymbol() {
        return "";
    }

    /** The PLU code of a scale product: the barcode's last 5 or 7 digits (the W field of the scale barcode format), or null. */
    public static String generatePluCode(String barcode) {
        int size = isFiveDigitPlu() ? 5 : 7;
        if (barcode == null || barcode.length() < size || !barcode.matches("\\d+")) {
            return null;
        }
        return barcode.substring(barcode.length() - size);
    }

    /** Reads the stored price-label settings (gap, B-line, conversion unit) again into the fields the printers use. */
    public static void refreshConfig() {
        priceLabelGap = AppSettings2.getPriceLabelGap();
        priceLabelBline = AppSettings2.isPriceLabelBline();
        priceLabelBlineHeight = AppSettings2.getPriceLabelBlineHeight();
        priceLabelBlineOffset = AppSettings2.getPriceLabelBlineMargin();
        priceLabelConversionUnitIndex = AppSettings2.getPriceLabelConversionUnit();
        String[] units = ManagerApp.getInstance().getResources().getStringArray(R.array.price_label_conversion_units);
        priceLabelConversionUnit = priceLabelConversionUnitIndex >= 0 && priceLabelConversionUnitIndex < units.length
                ? units[priceLabelConversionUnitIndex] : units[0];
        // the scale the weighing settings store (ScaleManager builds and opens it from these)
        scaleType = AppSettings2.getScaleType();
        serialPortPath = AppSettings2.getSerialScalePort();
        // Slip templates: the enabled one the server gave (synced into ClientPrintTemplateTable) for the type and paper
        // size (0 58 mm, 1 80 mm, 2 110 mm), else the shipped default.
        template32 = loadTemplate(0, 0, R.raw.receipt_template);
        templateDefault = loadTemplate(0, 1, R.raw.receipt_template);
        template64 = loadTemplate(0, 2, R.raw.receipt_template);
        tableTemplate32 = loadTemplate(5, 0, R.raw.table_template);
        tableTemplate = loadTemplate(5, 1, R.raw.table_template);
        // The hang ticket's (table bill's) template form: the store's only; blank, the plain hang ticket prints.
        hangTemplate32 = loadTemplate(5, 0, 0);
        hangTemplateDefault = loadTemplate(5, 1, 0);
        // The table pre-bill's store template (type 4) is its job's own; without one it prints the shipped default.
        templateNarrow = readRaw(R.raw.pre_bill_template);
        templateWide = templateNarrow;
        // The hang voucher has no server template type.
        voucherTemplate32 = readRaw(R.raw.voucher_template);
        voucherTemplateWide = voucherTemplate32;
        // the label choices (the package label of the sale screen's package print among them)
        refreshLabelConfig();
        refreshStoredSettings();
    }

    /**
     * The settings the screens read through AppConfig: the till's role, the auth switch, the delivery type and its buttons on the pay
     * screen, the guider a top-up requires, the AI recognition mode, the industry, the RFID reader (the self-retail RFID mode
     * on, the identification box's serial port (box type 1) and address (type 2)), and the scale barcode format (the weighing settings' choice among
     * ScaleUtil.getScaleBarcodeTypes; the first, "none", leaves no format), and the currency symbol the prices show (the
     * general pages' pick).
     */
    public static void refreshStoredSettings() {
        isAuthEnabled = FeatureSwitch.isAuthEnabled();
        rfidEnabled = AppSettings2.getSelfRetailRfidMode() != 0;
        boxType1Setting = AppSettings2.getSelfSaleIdentificationBoxPort();
        boxType2Setting = AppSettings2.getSelfSaleIdentificationBoxIp();
        // the hang orders follow the till's role in the table-order edition: the host (0) keeps them, an extension (1)
        // sends them to the host; a till of another edition keeps its own
        deviceRole = FeatureSwitch.isTableOrderEnabled() ? AppSettings2.getTerminalRole() : 0;
        deliveryTypeEnabled = AppSettings2.isDeliveryTypeEnabled();
        deliveryCurrentEnabled = AppSettings2.isOrderCurrent();
        deliveryTakeEnabled = AppSettings2.isOrderTake();
        deliverySendEnabled = AppSettings2.isOrderSend();
        isGuiderRequired = AppSettings2.isGuiderRequired();
        recognitionMode = AppSettings2.getRecognitionModeValue();
        cn.valririo.www.util.CurrencySymbolHelper.updateSymbol(ManagerApp.getInstance().getResources().getStringArray(R.array.currency_symbol)[AppSettings2.getCurrencySymbolPosition()]);
        industryType = AppSettings2.getIndustryCode();
        String[] formats = cn.valririo.www.util.ScaleUtil.getScaleBarcodeTypes();
        int type = AppSettings2.getScaleBarcodeType();
        scaleBarcodeFormatName = type >= 0 && type < formats.length ? formats[type] : "";
        scaleBarcodeFormat = type > 0 && type < formats.length ? formats[type] : "";
        currentBarcode = scaleBarcodeFormat;
        barcodeRule = scaleBarcodeFormat;
        labelFormat = scaleBarcodeFormat;
        labelLayoutCode = scaleBarcodeFormat;
    }

    /** Orders are eaten in at the shop's tables (the restaurant edition, table ordering). */
    public static boolean isEatInEnabled() {
        return FeatureSwitch.isTableOrderEnabled();
    }

    /**
     * Reads the stored label settings again into the fields the label pages and printers use: the product, receipt, price and smart
     * (weighing) label templates, the package label (a template of the server or a local package label, -1 / 0 meaning none), the offsets and the
     * eat-in label switch.
     */
    public static void refreshLabelConfig() {
        productLabelTemplate = findLabelTemplate(AppSettings2.getLabelPrintingTemplateUid());
        receiptLabelTemplate = findLabelTemplate(AppSettings2.getReceiptLabelTemplateUid());
        packageLabelTemplate = findLabelTemplate(AppSettings2.getPackageLabelTemplateUid());
        priceLabelTemplate = findLabelTemplate(AppSettings2.getPriceLabelTemplateUid());
        selectedRemoteTemplate = findLabelTemplate(AppSettings2.getSmartLabelTemplateUid());
        packageLabelMode = null;
        int packageLabelIndex = AppSettings2.getPackageLabelIndex();
        if (packageLabelIndex >= 0) {
            List<PackageLabelMode> modes = data.PackageLabelModeDao.getInstance().query("labelIndex=?", new String[]{String.valueOf(packageLabelIndex)});
            packageLabelMode = modes.isEmpty() ? null : modes.get(0);
        }
        topMarginConfig = AppSettings2.getLableTopMargin();
        leftMarginConfig = AppSettings2.getLableLeftMargin();
        textSpaceConfig = AppSettings2.getLableTextSpace();
        eatInPrintLabel = AppSettings2.isEatInPrintLabel();
    }

    private static SdkLabelPrintingTemplate findLabelTemplate(long uid) {
        if (uid == 0) {
            return null;
        }
        List<SdkLabelPrintingTemplate> templates = app.db.LabelTemplateDao.getInstance().query("uid=?", new String[]{String.valueOf(uid)});
        return templates.isEmpty() ? null : templates.get(0);
    }

    private static String loadTemplate(int templateType, int templateSize, int defaultRes) {
        for (cn.leapad.valririo.sync.entity.SyncClientPrintTemplate template : app.db.ClientPrintTemplateTable.INSTANCE.queryTemplates(
                "templateType=? AND templateSize=? AND enable=1", new String[]{String.valueOf(templateType), String.valueOf(templateSize)})) {
            if (template.getJsonData() != null && !template.getJsonData().isEmpty()) {
                return template.getJsonData();
            }
        }
        return defaultRes == 0 ? "" : readRaw(defaultRes);
    }

    private static String readRaw(int res) {
        try (java.io.InputStream in = ManagerApp.getInstance().getResources().openRawResource(res)) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    public static boolean isBatchOperationLocked() {
        return batchOperationLocked;
    }

    /** The till sorts goods for allocation orders (the multi-sorting model): its package labels are sorting labels. */
    public static boolean isSortingMode() {
        return AppSettings2.isMulSortingModel();
    }

    /** The restaurant (evvoVel) build: its bar menu comes from its own list. */
    public static boolean isEvvoVelVersion() {
        return "evvoVel".equals(flavor);
    }

    /** A release build: the installed app is not debuggable. */
    public static boolean isReleaseVersion() {
        ManagerApp app = ManagerApp.getInstance();
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    /** The app runs on a tablet (pad) with its pad layout. */
    public static boolean isPadMode() {
        return "pad".equalsIgnoreCase(deviceType);
    }

    /** The main bar's menus until the user picks some: none (the enter key is added where needed). */
    public static ArrayList<Integer> getPadMainBarMenus() {
        return new ArrayList<>();
    }

    /** The sale screen's bar until the user picks its menus: every entry of main_bar_menus. */
    public static ArrayList<Integer> getDefaultMainBarMenus(int type) {
        ArrayList<Integer> menus = new ArrayList<>();
        int count = ManagerApp.getInstance().getResources().getStringArray(R.array.main_bar_menus).length;
        for (int i = 0; i < count; i++) {
            menus.add(i);
        }
        return menus;
    }

    /** Self-service terminals (client mode 4) are built for customers who check out themselves. */
    public static boolean isSelfServiceBuild() {
        return clientMode == 4;
    }

    /** A device made by iMin (its own printer service). */
    public static boolean isIminDevice() {
        return "imin".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }

    /** Custom builds bring their own key layout. */
    public static boolean isCustomKeyLayout() {
        return isCustomBuild;
    }

    /** Forgets the stored settings (the "settings" store) of the account. */
    public static void clearConfig() {
        ManagerApp.getInstance().getSharedPreferences("settings", android.content.Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** Deletes every preferences file of the app, so each setting reads its default again. */
    public static void resetPreferences() {
        ManagerApp app = ManagerApp.getInstance();
        String[] files = new java.io.File(app.getApplicationInfo().dataDir, "shared_prefs").list();
        for (String file : files == null ? new String[0] : files) {
            app.deleteSharedPreferences(file.replaceAll("\\.xml$", ""));
        }
    }

    /** Scale barcodes take the prefix "20": generated in-store codes then use the "21" form so they aren't read as scale barcodes. */
    public static boolean useAlternateBarcode() {
        return "20".equals(barcodePrefix);
    }

    public static boolean isScaleBarcodeDisabled() {
        return scaleBarcodeDisabled;
    }

    public static boolean isExtendedSpecialMode() {
        return extendedSpecialMode;
    }

    public static boolean isFiveDigitPlu() {
        return scaleBarcodeFormat != null && scaleBarcodeFormat.replaceAll("[^W]", "").length() == 5;
    }

    /** Self-sale kiosk builds: the customer runs the sale screen, which leaves only through its exit flow. */
    public static boolean isKioskMode() {
        return "selfSale".equals(flavor) || "zspotSelfSale".equals(flavor);
    }

    /** The sale screen was opened straight into a stock mode (startMode above 1): going back to selling closes it. */
    public static boolean isStandaloneMode() {
        return startMode > 1;
    }

    /** Start mode 9: the screen was opened to fill in one flow request. */
    public static boolean isFlowRequestMode() {
        return startMode == 9;
    }

    /** Set when another app hosts the sale screen or starts it for one job; it then closes when that job ends. */
    public static boolean embeddedMode;
    public static boolean externalLaunch;

    public static boolean isEmbeddedMode() {
        return embeddedMode;
    }

    public static boolean isExternalLaunchMode() {
        return externalLaunch;
    }

    /** Selling is hidden in builds without the retail part, or when the shop turned the retail feature off. */
    public static boolean isRetailHiddenByConfig() {
        return isSelfServiceBuild() && !isRetailMode;
    }

    public static boolean isRetailHiddenBySetting() {
        return FeatureSwitch.isRetailMode() && !AppSettings2.isRetailFeatureLocal();
    }

    /** A connected scale (scaleType 0: none). */
    public static boolean isScaleEnabled() {
        return scaleType != 0;
    }

    public static boolean isWeighingMode() {
        return isScaleEnabled() && FeatureSwitch.isScaleMode();
    }

    /** The weight bar shows the scale's reading on the sale screen for weight modes 0 and 1. */
    public static boolean hasWeightModule() {
        return isScaleEnabled() && (weightMode == 0 || weightMode == 1);
    }

    /** Main interface style 1 lays the sale list out with the alternate column header. */
    public static boolean useAlternateTitle() {
        return AppSettings2.getMainInterfaceStyle() == 1;
    }

    /** A refund reloads the product list so that returned stock shows. */
    public static boolean forceReloadOnRefund() {
        return refundWholeTicket;
    }

    /** The side customer panel needs a screen at least 720dp wide, unless it is forced. */
    public static boolean isSideCustomerSupported(int smallestWidthDp) {
        return forceSideCustomer || (smallestWidthDp >= 720 && AppSettings2.isShowSideCustomerConf());
    }

    /** The side customer panel needs a landscape screen of at least 1280 pixels, unless it is forced. */
    public static boolean needSideCustomer(Point screenSize) {
        return forceSideCustomer || (screenSize.x >= 1280 && screenSize.x > screenSize.y && AppSettings2.isShowSideCustomerConf());
    }
}
