/*
 * Exposes two nullable Integer flags for a takeaway order; nothing in this class assigns them, so
 * a read may give null.
 */
package cn.valririo.www.vo.web_order;

import java.io.Serializable;

public class ProductOrderTakeAwayInfo implements Serializable {
    private Integer lowIncomeOrder;

    public Integer getLowIncomeOrder() {
        return lowIncomeOrder;
    }
    private Integer guaranteedOrder;

    public Integer getGuaranteedOrder() {
        return guaranteedOrder;
    }
}
