package cn.valririo.www.vo;

import java.io.Serializable;

public class EBISUPaymentResponse implements Serializable {
    private boolean prints;

    public boolean getPrints() {
        return prints;
    }
}
