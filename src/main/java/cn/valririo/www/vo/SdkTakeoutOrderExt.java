package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkTakeoutOrderExt implements Serializable {
    private SdkWaimaiTimes waimaiTimes;

    public SdkWaimaiTimes getWaimaiTimes() {
        return waimaiTimes;
    }
}
