/*
 * Lists two fixed-weight usages with codes 0 and 1; DataPackUtils keeps one as a setting, starting
 * at FIXED_WEIGHT.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

/**
 * FixedWeight使用方式
 */
public enum FixedWeightUsageEnum {
    FIXED_WEIGHT(0),
    BY_COUNT_UNIT_DES(1);

    private int value;

    private FixedWeightUsageEnum(int value) {
        this.value = value;
    }

    /**
     * Codes other than 0 and 1 give null.
     */
    public static FixedWeightUsageEnum fromValue(int value) {
        for (FixedWeightUsageEnum ele : FixedWeightUsageEnum.values()) {
            if (ele.value() == value) {
                return ele;
            }
        }
        return null;
    }

    public int value() {
        return this.value;
    }
}
