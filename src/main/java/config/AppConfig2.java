package config;

import android.content.Context;

import api.ApiConfig;

/** The printing settings the print jobs read; filled from the app's settings when the printers are set up. */
public class AppConfig2 {

    public static String apiHost = ApiConfig.baseUrl;
    public static boolean blineEnabled;
    public static int blineHeight;
    public static int blineMargin;
    public static Context context;
    public static int copyReceiptMode;
    public static boolean debugEnabled;
    public static int fontSize = 1;
    public static boolean halfCutEnabled;
    public static boolean isHandheldMode;
    public static boolean isIMachine;
    public static boolean isKioskMode;
    public static boolean isLandiErp;
    public static boolean isSunmiRkBoard;
    public static int kitchenPrintMode;
    public static int labelBaudrate;
    public static int labelGap;
    public static int labelHeight;
    public static int labelWidth;
    public static boolean mergeSameProducts;
    public static String packageBarcodeFormat = "";
    public static int printChunkKb;
    public static boolean printRefundedDishes;
    public static int printSpeed = Integer.MAX_VALUE;
    public static int printTimes = 1;
    public static String qrCodeContent = "";
    public static int receiptBaudrate;
    public static int receiptLanguage = 1;
    public static int receiptPrintTimes = 1;
    public static boolean refreshOnCustomerLogin;
    public static int reprintTimes = 1;
    public static boolean reversePrint;
    public static boolean showBatchNumber;
    public static boolean showCashierName;
    public static boolean showChange;
    public static boolean showCustomerAddress;
    public static boolean showCustomerName;
    public static boolean showCustomerPhone;
    public static boolean showDeliveryFee;
    public static boolean showDeliveryInfo;
    public static boolean showDeliveryRemark;
    public static boolean showDeliveryTime;
    public static boolean showDiscount;
    public static boolean showExpiryDate;
    public static boolean showFooter;
    public static boolean showGuideName;
    public static boolean showMemberInfo;
    public static boolean showMemberPoints;
    public static boolean showOrderNumber;
    public static boolean showOriginPlace;
    public static boolean showOriginalPrice;
    public static boolean showPackageFee;
    public static boolean showPayTime;
    public static boolean showPaymentDetail;
    public static boolean showProductBarcode;
    public static boolean showProductUnit;
    public static boolean showProductionDate;
    public static boolean showQrCode;
    public static boolean showRemarks;
    public static boolean showServiceFee;
    public static boolean showShelfLife;
    public static boolean showShopLogo;
    public static boolean showSignatureLine;
    public static boolean showSubtotal;
    public static boolean showTableNumber;
    public static boolean showTax;
    public static boolean showTotalQuantity;
    public static boolean showWeight;
    public static boolean specialBlineEnabled;
    public static int specialBlineHeight;
    public static int specialBlineMargin;
    public static int textCharWidth = 8;
    public static boolean useLocalPrinting;
    public static boolean useNewLabelEngine;
    public static boolean useSystemPrinterService;
    public static boolean verbosePrintLog;

    // Read by the print core (printing part).
    public static printing.PrinterManager printerManager;
    public static String localeCode = "";
    public static String printTemplate;
    public static String kitchenIp;
    public static String kitchen1Ip;
    public static String kitchen2Ip;
    public static String kitchen3Ip;
    public static int kitchenType;
    public static int kitchen1Type;
    public static int kitchen2Type;
    public static int kitchen3Type;
}
