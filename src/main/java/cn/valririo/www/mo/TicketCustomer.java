package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkCustomer;

public class TicketCustomer {
    private SdkCustomer sdkCustomer;

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }
}
