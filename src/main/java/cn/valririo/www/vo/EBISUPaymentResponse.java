package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class EBISUPaymentResponse implements Serializable {
    private List<String> prints;

    public List<String> getPrints() {
        return prints;
    }
}
