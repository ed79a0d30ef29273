package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkTakeoutOrderExt implements Serializable {
    private SdkWaimaiTimes waimaiTimes;
    private int state;

    public SdkWaimaiTimes getWaimaiTimes() {
        return waimaiTimes;
    }

    public void setState(int state) {
        this.state = state;
    }
}
