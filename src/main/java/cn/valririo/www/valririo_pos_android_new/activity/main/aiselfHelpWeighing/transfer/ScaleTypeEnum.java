/*
 * Lists the supported scale models, each tied to a fixed integer code returned by value().
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

public enum ScaleTypeEnum {
    BCOM(120),
    BPRO(100),
    RL00(60),
    HH00(222);

    private int value;

    ScaleTypeEnum(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
