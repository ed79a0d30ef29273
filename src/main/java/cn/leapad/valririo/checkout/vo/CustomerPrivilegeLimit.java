/*
 * Mutable holder for the usage limits of one card entry under one promotion rule, counted as times
 * and as tickets over day, week and month windows, plus a total of times per customer. All counts
 * are boxed Integers that start null, so a null limit reads differently from a limit of 0, and
 * unboxing a null count throws. Nothing here checks or applies a limit; it only carries the
 * numbers.
 */
package cn.leapad.valririo.checkout.vo;

public class CustomerPrivilegeLimit {
    /**
     * These three uids together say which card, which card entry and which rule the limits below
     * belong to.
     */
    private Long cardUid;
    private Long cardItemId;
    private Long promotionRuleUid;
    /**
     * Times has a customer-wide total alongside its day, week and month totals.
     */
    private Integer customerTotalTimes;
    private Integer dayTotalTimes;
    private Integer weekTotalTimes;
    private Integer monthTotalTimes;
    /**
     * Tickets have day, week and month totals but no customer-wide one, unlike times.
     */
    private Integer dayTotalTickets;
    private Integer weekTotalTickets;
    private Integer monthTotalTickets;

    public Long getCardUid() {
        return cardUid;
    }

    public void setCardUid(Long cardUid) {
        this.cardUid = cardUid;
    }

    public Long getCardItemId() {
        return cardItemId;
    }

    public void setCardItemId(Long cardItemId) {
        this.cardItemId = cardItemId;
    }

    public Long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(Long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public Integer getCustomerTotalTimes() {
        return customerTotalTimes;
    }

    public void setCustomerTotalTimes(Integer customerTotalTimes) {
        this.customerTotalTimes = customerTotalTimes;
    }

    public Integer getDayTotalTimes() {
        return dayTotalTimes;
    }

    public void setDayTotalTimes(Integer dayTotalTimes) {
        this.dayTotalTimes = dayTotalTimes;
    }

    public Integer getWeekTotalTimes() {
        return weekTotalTimes;
    }

    public void setWeekTotalTimes(Integer weekTotalTimes) {
        this.weekTotalTimes = weekTotalTimes;
    }

    public Integer getMonthTotalTimes() {
        return monthTotalTimes;
    }

    public void setMonthTotalTimes(Integer monthTotalTimes) {
        this.monthTotalTimes = monthTotalTimes;
    }

    public Integer getDayTotalTickets() {
        return dayTotalTickets;
    }

    public void setDayTotalTickets(Integer dayTotalTickets) {
        this.dayTotalTickets = dayTotalTickets;
    }

    public Integer getWeekTotalTickets() {
        return weekTotalTickets;
    }

    public void setWeekTotalTickets(Integer weekTotalTickets) {
        this.weekTotalTickets = weekTotalTickets;
    }

    public Integer getMonthTotalTickets() {
        return monthTotalTickets;
    }

    public void setMonthTotalTickets(Integer monthTotalTickets) {
        this.monthTotalTickets = monthTotalTickets;
    }
}
