/*
 * Maps the numeric date-format codes from PLU flag bits to pattern strings; fromValue scans every
 * constant and returns null for any code without one, such as 0, 5 or 6.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

public enum PrintDateFormatEnum {
    YYMMDD(1, "YYMMDD"),
    DDMMYY(4, "DDMMYY"),
    MMDD(2, "MMDD"),
    DAYS(3, "Days"),
    MMDDYY(7, "MMDDYY");

    private int value;
    private String format;

    PrintDateFormatEnum(int value, String format) {
        this.value = value;
        this.format = format;
    }

    public static PrintDateFormatEnum fromValue(int value) {
        for (PrintDateFormatEnum e : values()) {
            if (e.value() == value) {
                return e;
            }
        }
        return null;
    }

    public String format() {
        return format;
    }

    public int value() {
        return value;
    }
}
