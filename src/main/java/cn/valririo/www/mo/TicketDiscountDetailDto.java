/*
 * Holds one promotion rule's discount on a ticket: which rule and user rule, the activity name,
 * how many times it applied and the total it took off. discountAnalysisConvert fills those five
 * fields from the checkout engine's analyses. The activity type and the covered lines' original
 * total are not filled there, so a caller must set them afterwards through their setters. isCoupon
 * has a getter but no setter in this class.
 */
package cn.valririo.www.mo;

import cn.leapad.valririo.checkout.vo.DiscountAnalysis;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TicketDiscountDetailDto {
    private Long promotionRuleUid;
    private Long promotionRuleUserId;
    private String activityName;
    private int discountTimes;
    private BigDecimal discountTotalAmount;
    /** The activity kind (ActivityType.type), and the original total of the lines it covered. */
    private Integer activityType;
    private BigDecimal activityPartOriginalTotalAmount;

    /** One detail a rule: the engine's discount analyses as the ticket stores them. */
    public static ArrayList<TicketDiscountDetailDto> discountAnalysisConvert(List<DiscountAnalysis> analyses) {
        // The list is sized to the input up front; an empty input gives an empty list, and a null
        // input throws NullPointerException.
        ArrayList<TicketDiscountDetailDto> details = new ArrayList<>(analyses.size());
        for (DiscountAnalysis analysis : analyses) {
            TicketDiscountDetailDto dto = new TicketDiscountDetailDto();
            dto.promotionRuleUid = analysis.getRuleUid();
            dto.promotionRuleUserId = analysis.getRuleUserId();
            dto.activityName = analysis.getActivityName();
            dto.discountTimes = analysis.getUsedTimes();
            dto.discountTotalAmount = analysis.getDiscountAmount();
            // activityType, activityPartOriginalTotalAmount and isCoupon are left null on every
            // detail built here.
            details.add(dto);
        }
        return details;
    }

    public Long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public Long getPromotionRuleUserId() {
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

    public Integer getActivityType() {
        return activityType;
    }

    public void setActivityType(Integer activityType) {
        this.activityType = activityType;
    }

    public BigDecimal getActivityPartOriginalTotalAmount() {
        return activityPartOriginalTotalAmount;
    }

    public void setActivityPartOriginalTotalAmount(BigDecimal activityPartOriginalTotalAmount) {
        this.activityPartOriginalTotalAmount = activityPartOriginalTotalAmount;
    }

    /** True when the discount came from a coupon (group-buy, Meituan pay-bill coupon …). */
    private Boolean isCoupon;

    /**
     * Returns the Boolean wrapper, so an unfilled flag reads as null rather than false, and
     * unboxing it directly throws.
     */
    public Boolean isCoupon() {
        return isCoupon;
    }
}
