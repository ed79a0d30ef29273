/*
 * Lists controller response codes, each a value in the top four bits of a 16-bit word, along with
 * a mask over the lower 12 bits. fromValue does an exact linear match and returns null when
 * nothing matches, e.g. for 0xA000 or 0x1001.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

/**
 * <p> 控制器响应状态 </p>
 *
 */
public enum ControlResponseEnum {

    MASK_SCALE_TYPE_CTRL(0x0FFF),

    OK(0x0000),

    FILE_NOT_CREATED(0x1000),

    NO_FREE_RECORD(0x2000),

    FILE_CORRUPT(0x3000),

    NOT_FOUND(0x4000),

    WRONG_KEY(0x5000),

    DOUBLE_KEY(0x6000),

    NETWORT_ERROR(0x7000),

    DEVICE_BUSY(0x8000),

    TIME_OUT(0x9000),

    SCALE_TYPE_ERROR(0xB000),

    BAD_PARAMETER(0xC000),

    GENERAL_ERROR(0xD000),

    UNDEFINED_COMMAND(0xE000),

    UNPRATICAL(0xF000);


    private int value;

    ControlResponseEnum(int value) {
        this.value = value;
    }

    public static ControlResponseEnum fromValue(int value) {
        for (ControlResponseEnum controlResponse : ControlResponseEnum.values()) {
            if (controlResponse.value() == value) {
                return controlResponse;
            }
        }
        return null;
    }

    public int value() {
        return value;
    }
}
