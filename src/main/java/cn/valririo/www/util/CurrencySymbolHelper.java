package cn.valririo.www.util;

import config.CurrencyConfig;

public class CurrencySymbolHelper {

    /** Shows prices with symbol from now on. */
    public static void updateSymbol(String symbol) {
        if (symbol != null && !symbol.isEmpty()) {
            CurrencyConfig.symbol = symbol;
            cn.valririo.www.app.AppConfig.currencySymbol = symbol;
        }
    }
}
