/*
 * Pairs an SdkSocketOrder with an int state; neither has a setter or constructor argument.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.web_order.SdkSocketOrder;

public class SocketOrder {
    private SdkSocketOrder sdkSocketOrder;
    private int state;

    public SdkSocketOrder getSdkSocketOrder() {
        return sdkSocketOrder;
    }

    public int getState() {
        return state;
    }
}
