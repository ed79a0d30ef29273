package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

/**
 * <p> 控制类型定义 </p>
 *
 */
public enum ControlTypeEnum {

    /**
     * 包含以下类型：
     * <ul>
     * <li>写</li>
     * <li>删除指定记录</li>
     * <li>删除全部</li>
     * <li>读</li>
     * <li>Get 大于或等于指定记录</li>
     * <li>Get 小于或等于指定记录</li>
     * <li>Get 大于指定记录</li>
     * <li>Get 小于指定记录</li>
     * </ul>

     */
    WRITE(0x00),

    DELETE(0x01),

    /**
     * DELETE_ALL is 0x08, out of sequence, so 0x07 and 0x09 to 0x0F map to nothing.
     */
    DELETE_ALL(0x08),

    READ(0x02),

    READ_GE(0x03),

    READ_LE(0x04),

    READ_GT(0x05),

    READ_LT(0x06);

    private int value;

    ControlTypeEnum(int value) {
        this.value = value;
    }

    /**
     * Returns null for unlisted values. The header converter passes only the low four bits of
     * control.
     */
    public static ControlTypeEnum fromValue(int value) {
        for (ControlTypeEnum controlType : ControlTypeEnum.values()) {
            if (controlType.value() == value) {
                return controlType;
            }
        }
        return null;
    }

    public int value() {
        return value;
    }
}
