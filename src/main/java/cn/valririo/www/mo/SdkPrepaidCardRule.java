/*
 * A read-only view of a prepaid card rule: begin and end times, both as text, and a sell price; no
 * setter or constructor here fills them.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class SdkPrepaidCardRule {
    private String beginDateTime;
    private String endDateTime;
    private BigDecimal sellPrice;

    public String getBeginDateTime() {
        return beginDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }
}
