/*
 * Reads hang-order settings from SettingStore with defaults, and returns the logged-in cashier
 * from AppState.
 */
package app.settings;

import cn.valririo.www.mo.CashierData;
import cn.valririo.www.vo.SdkCashier;

import cn.valririo.www.app.AppState;

public class HangOrderConfig {
    /**
     * Returns only 0 or 1: an unparsable value or any other number falls back to 1.
     */
    public static int getFoodOrderSourceMode() {
        String modeStr = SettingStore.get("FoodOrderSourceMode", "1");
        int codeMode = 1;
        try {
            codeMode = Integer.parseInt(modeStr);
        } catch (Exception e) {
            return codeMode;
        }
        if (codeMode != 0 && codeMode != 1) {
            return 1;
        }
        return codeMode;
    }

    /**
     * Returns the stored PrintCount plus one; a non-numeric stored value throws
     * NumberFormatException.
     */
    public static int getNextPrintCount() {
        return Integer.parseInt(SettingStore.get("PrintCount", "0")) + 1;
    }

    public static int modeCodeFor(boolean isTakeout) {
        return isTakeout ? 3 : 1;
    }

    public static SdkCashier getLoginCashier() {
        CashierData cashierData = AppState.cashierData;
        // Returns null when no cashier data is loaded.
        return cashierData == null ? null : cashierData.getLoginCashier();
    }
}
