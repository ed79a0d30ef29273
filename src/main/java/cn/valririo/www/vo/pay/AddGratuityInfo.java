package cn.valririo.www.vo.pay;

import java.io.Serializable;
import java.math.BigDecimal;

/** A gratuity (tip) added to a paid ticket: the amount, the pay method it is paid by, the ticket and the cashier. */
public class AddGratuityInfo implements Serializable {
    private BigDecimal gratuity;
    private int payMethodCode;
    private long ticketUid;
    private long cashierUid;

    public AddGratuityInfo() {
    }

    public AddGratuityInfo(BigDecimal gratuity, int payMethodCode, long ticketUid, long cashierUid) {
        this.gratuity = gratuity;
        this.payMethodCode = payMethodCode;
        this.ticketUid = ticketUid;
        this.cashierUid = cashierUid;
    }
}
