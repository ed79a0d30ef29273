package app.config;

import config.CurrencyConfig;

/** State the label printers share. */
public class GlobalState {

    /** The currency sign printed before label prices: the app's currency. */
    public static String PRINTER_CURRENCY = CurrencyConfig.symbol;
}
