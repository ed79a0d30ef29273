/*
 * Read-only Adyen order record: order number, surcharge amount, a pay result string and a boxed
 * finish flag that may be null, all through getters.
 */
package cn.valririo.www.vo.adyen;

import java.io.Serializable;
import java.math.BigDecimal;

public class AdyenOrderDO implements Serializable {
    private String adyenOrderNo;
    private BigDecimal surchargeAmount;
    private String payRes;
    private Integer finish;

    public String getAdyenOrderNo() {
        return adyenOrderNo;
    }

    public BigDecimal getSurchargeAmount() {
        return surchargeAmount;
    }

    public String getPayRes() {
        return payRes;
    }

    public Integer getFinish() {
        return finish;
    }
}
