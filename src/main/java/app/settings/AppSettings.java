package app.settings;

import cn.valririo.www.app.AppConfig;

/** Print settings read by the receipt, kitchen and label printers. */
public class AppSettings {
    /** 2: receipts print through the chain-store template; otherwise the scan-invoice slip. */
    public static int receiptPrintMode = Integer.parseInt(SettingStore.get("receiptPrintMode", "0"));
    public static boolean printScaleQty = Boolean.parseBoolean(SettingStore.get("printScaleQty", "false"));
    /** QR text template of a product label; #{条码} is the barcode. */
    public static String productQrSetting = SettingStore.get("productQrSetting", "#{\u6761\u7801}");

    public static String getKitchenTitle() {
        return AppConfig.wideKitchenTitle;
    }
}
