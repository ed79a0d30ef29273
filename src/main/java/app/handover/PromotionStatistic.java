package app.handover;

import java.math.BigDecimal;

/** How many receipts of the shift one promotion discounted, and by how much. */
public class PromotionStatistic {
    public int bigType;
    public int subType;
    public int count;
    public BigDecimal amount;
    public String promotionName;
}
