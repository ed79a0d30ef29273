package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkTicketDeliveryType;

public class SdkTicketDeliveryTypeEnum {
    private SdkTicketDeliveryType sdkTicketDeliveryType;

    public SdkTicketDeliveryType getSdkTicketDeliveryType() {
        return sdkTicketDeliveryType;
    }
}
