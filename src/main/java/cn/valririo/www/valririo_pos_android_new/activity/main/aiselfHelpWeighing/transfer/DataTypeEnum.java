/*
 * Maps a numeric data-type code to PLU, ACC or ACCS; HH00 scales use the second code of each pair,
 * and all other scale types use the first.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

/**
 * 数据类型，PLU or ACC
 */
public enum DataTypeEnum {
    PLU(207, 1207),
    ACC(209, 1209),
    ACCS(243, 1211);

    private int value;
    private int hValue;

    private DataTypeEnum(int value, int hValue) {
        this.value = value;
        this.hValue = hValue;
    }

    /**
     * Unknown codes give null: 1207 gives PLU for HH00 but null for any other scale, where 207 is
     * expected.
     */
    public static DataTypeEnum fromValue(int value, ScaleTypeEnum scaleType) {
        for (DataTypeEnum ele : DataTypeEnum.values()) {
            if (ScaleTypeEnum.HH00 == scaleType) {
                if (ele.hValue() == value) {
                    return ele;
                }
            } else {
                if (ele.value() == value) {
                    return ele;
                }
            }
        }
        return null;
    }

    public int hValue() {
        return this.hValue;
    }

    public int value() {
        return this.value;
    }
}
