package app.handover;

import java.math.BigDecimal;

/** A shift's total of one handover row type (big type and sub type as the handover receipt groups them). */
public class TypeStatistic {
    public int bigType;
    public int subType;
    public BigDecimal amount;
    public int count;
}
