/*
 * Holds one read-only amount, the member pay money, in a Serializable object.
 */
package cn.valririo.www.mo.palmLife;

import java.math.BigDecimal;

public class PalmLifeUploadOrderResponse implements java.io.Serializable {
    private BigDecimal memberPayMoney;

    public BigDecimal getMemberPayMoney() {
        return memberPayMoney;
    }
}
