package cn.valririo.www.vo;

import java.io.Serializable;

public class OrderStateResult implements Serializable {
    private int state;
    private boolean isDirty;
    private String orderCompleteRecord;
    private boolean dirty;

    public int getState() {
        return state;
    }

    public boolean getIsDirty() {
        return isDirty;
    }

    public String getOrderCompleteRecord() {
        return orderCompleteRecord;
    }

    public boolean isDirty() {
        return dirty;
    }
}
