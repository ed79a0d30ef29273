package cn.valririo.www.vo;

import java.io.Serializable;

public class OrderStateResult implements Serializable {
    private int state;
    private int isDirty;
    private OrderCompleteRecord orderCompleteRecord;

    public int getState() {
        return state;
    }

    public int getIsDirty() {
        return isDirty;
    }

    public OrderCompleteRecord getOrderCompleteRecord() {
        return orderCompleteRecord;
    }

    /** Who completed the order: the receipt's serial number and the device it was completed on. */
    public static class OrderCompleteRecord implements Serializable {
        private String sn;
        private String deviceNumber;

        public String getSn() {
            return sn;
        }

        public String getDeviceNumber() {
            return deviceNumber;
        }
    }
}
