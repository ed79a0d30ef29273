package config;

import java.util.Currency;
import java.util.Locale;

/** The currency the prices are shown in. */
public class CurrencyConfig {

    public static String symbol = defaultSymbol();

    private static String defaultSymbol() {
        try {
            return Currency.getInstance(Locale.getDefault()).getSymbol(Locale.getDefault());
        } catch (IllegalArgumentException e) {
            return "¥";
        }
    }
}
