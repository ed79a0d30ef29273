/*
 * Read-only holder of a list of integer order states; it is null until assigned.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class OrderState implements Serializable {
    private List<Integer> orderState;

    public List<Integer> getOrderState() {
        return orderState;
    }
}
