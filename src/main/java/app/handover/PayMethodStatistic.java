package app.handover;

import java.math.BigDecimal;

/** A shift's takings by one pay method. */
public class PayMethodStatistic {
    public int payMethodCode;
    public BigDecimal amount;
    public int count;
}
