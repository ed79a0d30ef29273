package cn.valririo.www.mo;

import java.math.BigDecimal;
import java.util.List;

public class TicketDiscountDetailDto {
    private Long promotionRuleUid;
    private String promotionRuleUserId;
    private String activityName;
    private int discountTimes;
    private BigDecimal discountTotalAmount;

    public Long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public String getPromotionRuleUserId() {
        return promotionRuleUserId;
    }

    public String getActivityName() {
        return activityName;
    }

    public int getDiscountTimes() {
        return discountTimes;
    }

    public BigDecimal getDiscountTotalAmount() {
        return discountTotalAmount;
    }
}
