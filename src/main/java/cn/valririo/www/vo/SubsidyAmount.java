/*
 * Serializable value object written only through setters, with no getters, pairing a ticket uid
 * with the subsidy rule's uid, type and user id, the amount granted and a date-time kept as text.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/** A subsidy a ticket used: the member's subsidy rule it came from and the amount. */
public class SubsidyAmount implements Serializable {
    private long ticketUid;
    /**
     * Rule uid and type are boxed, so either can stay null when no rule is set; ticketUid is
     * primitive and defaults to 0.
     */
    private Long subsidyRuleUid;
    private Integer subsidyRuleType;
    private String subsidyRuleUserId;
    private BigDecimal subsidyAmount;
    private String subsidyDateTime;

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public void setSubsidyRuleUid(Long subsidyRuleUid) {
        this.subsidyRuleUid = subsidyRuleUid;
    }

    public void setSubsidyRuleType(Integer subsidyRuleType) {
        this.subsidyRuleType = subsidyRuleType;
    }

    public void setSubsidyRuleUserId(String subsidyRuleUserId) {
        this.subsidyRuleUserId = subsidyRuleUserId;
    }

    public void setSubsidyDateTime(String subsidyDateTime) {
        this.subsidyDateTime = subsidyDateTime;
    }

    public void setSubsidyAmount(BigDecimal subsidyAmount) {
        this.subsidyAmount = subsidyAmount;
    }
}
