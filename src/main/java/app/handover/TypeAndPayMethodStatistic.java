package app.handover;

import java.math.BigDecimal;

/** A shift's total of one row type paid by one pay method (16: sales, 17: recharges). */
public class TypeAndPayMethodStatistic {
    public int bigType;
    public int subType;
    public int payMethodCode;
    public BigDecimal amount;
    public int count;
}
