/*
 * Pairs the codes 0 and 1 with unit strings; Plu uses the DAY string as the default for every date
 * unit.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

/**
 * 日期单位：day 或 date
 */
public enum DateUnitEnum {
    DAY(0, "day"),
    DATE(1, "date");

    private int value;
    private String unit;

    private DateUnitEnum(int value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    /**
     * Any code other than 0 or 1 returns null, so callers must check the result before calling
     * unit().
     */
    public static DateUnitEnum fromValue(int value) {
        for (DateUnitEnum ele : DateUnitEnum.values()) {
            if (ele.value() == value) {
                return ele;
            }
        }
        return null;
    }

    public String unit() {
        return this.unit;
    }

    public int value() {
        return this.value;
    }
}
