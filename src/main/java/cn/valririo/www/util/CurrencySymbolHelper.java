/*
 * Writes one symbol into both CurrencyConfig and AppConfig so the two stay equal; null or empty
 * input changes neither.
 */
package cn.valririo.www.util;

import cn.valririo.www.app.AppConfig;
import config.CurrencyConfig;

public class CurrencySymbolHelper {

    /** Shows prices with symbol from now on. */
    public static void updateSymbol(String symbol) {
        if (symbol != null && !symbol.isEmpty()) {
            CurrencyConfig.symbol = symbol;
            AppConfig.currencySymbol = symbol;
        }
    }
}
