package cn.valririo.www.mo;

import java.math.BigDecimal;

public class PayScanRequest {
    private String serializableExtra;
    private BigDecimal amount;
    private String payMethod;
    private String responseListener;
    private String errorListener;

    public String getSerializableExtra() {
        return serializableExtra;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setResponseListener(String responseListener) {
        this.responseListener = responseListener;
    }

    public void setErrorListener(String errorListener) {
        this.errorListener = errorListener;
    }
}
