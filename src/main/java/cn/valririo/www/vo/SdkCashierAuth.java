package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkCashierAuth implements Serializable {

    private long authUid;

    public long getAuthUid() {
        return authUid;
    }
}
