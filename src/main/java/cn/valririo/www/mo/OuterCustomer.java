package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class OuterCustomer implements Serializable {
    private String mobile;
    private String code;
    /** The most this member's price may take off the original amount; null for no limit. */
    private BigDecimal maxDiscountPrice;
    private boolean disableCustomerPrice;

    public String getMobile() {
        return mobile;
    }

    public String getCode() {
        return code;
    }

    public BigDecimal getMaxDiscountPrice() {
        return maxDiscountPrice;
    }

    public void setDisableCustomerPrice(boolean disableCustomerPrice) {
        this.disableCustomerPrice = disableCustomerPrice;
    }
}
