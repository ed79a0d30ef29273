/*
 * Maps each ticket delivery kind to a fixed SdkTicketDeliveryType, built once from an id and a
 * display name, and looks one up by its id.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkTicketDeliveryType;

public enum SdkTicketDeliveryTypeEnum {
    NULL(0, ""),
    CURRENT(1, "堂食"),
    TAKE(2, "自提"),
    SEND(3, "外送"),
    HANG(4, "挂单"),
    SELF_ORDER(5, "自助点餐"),
    SUBSCRIBE_ORDER(6, "预约单");

    public final SdkTicketDeliveryType sdkTicketDeliveryType;

    /**
     * The id and name are not kept on the constant itself; they live only inside the
     * SdkTicketDeliveryType it builds.
     */
    SdkTicketDeliveryTypeEnum(int id, String name) {
        this.sdkTicketDeliveryType = new SdkTicketDeliveryType(id, name);
    }

    public SdkTicketDeliveryType getSdkTicketDeliveryType() {
        return sdkTicketDeliveryType;
    }

    /** The delivery type with this id; NULL's for an unknown id. */
    public static SdkTicketDeliveryType getSdkTicketDeliveryType(long id) {
        // A linear scan over the seven constants in declaration order, each checked against the
        // given long id; 3 returns SEND's type, while 9 matches none and ends in the fallback.
        for (SdkTicketDeliveryTypeEnum type : values()) {
            if (type.sdkTicketDeliveryType.getId() == id) {
                return type.sdkTicketDeliveryType;
            }
        }
        return NULL.sdkTicketDeliveryType;
    }
}
