package config;

import android.os.Build;

import java.util.Currency;
import java.util.Locale;

/** The currency the prices are shown in. */
public class CurrencyConfig {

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

    private static String defaultSymbol() {
        try {
            return Currency.getInstance(Locale.getDefault()).getSymbol(Locale.getDefault());
        } catch (IllegalArgumentException e) {
            return "¥";
        }
    }
}
