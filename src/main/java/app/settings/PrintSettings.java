package app.settings;

/** The printing settings kept in the setting store. */
public class PrintSettings {

    private static int readInt(String key, int def) {
        try {
            return Integer.parseInt(SettingStore.get(key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static boolean readBoolean(String key, boolean def) {
        return Boolean.parseBoolean(SettingStore.get(key, String.valueOf(def)));
    }

    public static int getReceiptPaperType() {
        return readInt("receiptPaperType", 0);
    }

    public static int getLabelPaperType() {
        return readInt("labelPaperType", 0);
    }

    /** Zero-based index of the receipt font size. */
    public static int getFontSizeIndex() {
        return readInt("fontSizeIndex", 0);
    }

    public static int getLabelTemplateIndex() {
        return readInt("labelTemplateIndex", 0);
    }

    /** How many times a receipt is printed (at least once). */
    public static int getPrintTimes() {
        return Math.max(1, readInt("printTimes", 1));
    }

    /** Whether kitchen tickets of waiting, wake-up and table-change orders list their items. */
    public static class PrintSettingsHolder {

        public static boolean isWaitPrintDetail() {
            return readBoolean("waitPrintDetail", true);
        }

        public static boolean isWakeUpPrintDetail() {
            return readBoolean("wakeUpPrintDetail", true);
        }

        public static boolean isChangeTablePrintDetail() {
            return readBoolean("changeTablePrintDetail", true);
        }
    }
}
