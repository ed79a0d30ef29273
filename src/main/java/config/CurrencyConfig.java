package config;

import android.os.Build;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.util.DeviceConfig;
import cn.valririo.www.util.FeatureSwitch;

import java.util.Currency;
import java.util.Locale;

/** The currency the prices are shown in. */
public class CurrencyConfig {

    /** The barcode types a package label can carry (AppSettings2.getPackageScaleType indexes them). */
    public static final String[] barcodeTypes = {"EAN-13", "Code 128", "QR code"};
    public static String symbol = defaultSymbol();

    /** The locales of the regions whose texts the app keeps apart from their language's default. */
    public static final Locale hkLocale = new Locale("zh", "HK");
    public static final Locale macauLocale = new Locale("zh", "MO");
    public static final Locale russianLocale = new Locale("ru", "RU");
    public static final Locale portugueseLocale = new Locale("pt", "PT");

    public static boolean isSunmi() {
        return "SUNMI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isZhiqi() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains("zhiqi");
    }

    /** Without a second screen the side customer panel is off until set otherwise (or forced on). */
    public static boolean hideSideCustomerByDefault() {
        return DeviceConfig.isSingleScreen() && !AppConfig.forceSideCustomer;
    }

    /** The unattended app types (self-service, AI weighing, production scales) log their cashier in by job number. */
    public static boolean isAutoLoginAppType(String appType) {
        return "selfRetail".equals(appType) || "aiWeighingH5".equals(appType) || "aiDiningCar".equals(appType)
                || "productionScales".equals(appType);
    }

    public static boolean isCompactMode() {
        return AppConfig.compactMode || DeviceConfig.isCompactLayout();
    }

    public static boolean hasBuiltInScale() {
        return FeatureSwitch.hasScaleModule();
    }

    /** The build's default scale is a serial-port scale (types 18 and 19). */
    public static boolean hasSerialScale() {
        return "18".equals(AppConfig.defaultScaleType) || "19".equals(AppConfig.defaultScaleType);
    }

    /** A SUNMI device with a built-in scale module, whose scale speaks protocol 28. */
    public static boolean isScale28() {
        return isSunmi() && hasBuiltInScale();
    }

    private static String defaultSymbol() {
        try {
            return Currency.getInstance(Locale.getDefault()).getSymbol(Locale.getDefault());
        } catch (IllegalArgumentException e) {
            return "¥";
        }
    }
}
