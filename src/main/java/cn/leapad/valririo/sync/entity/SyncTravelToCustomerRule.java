/*
 * Holds three nullable values with plain accessors: two free-text strings and an Integer rule
 * code.
 */
package cn.leapad.valririo.sync.entity;

public class SyncTravelToCustomerRule {
    private String ticketInviteInfo;
    /**
     * pointTransferRule and pointTransferRuleParam are set independently, so the class neither
     * checks that the parameter string suits the rule code nor parses it.
     */
    private Integer pointTransferRule;
    private String pointTransferRuleParam;

    public String getTicketInviteInfo() {
        return ticketInviteInfo;
    }

    public void setTicketInviteInfo(String ticketInviteInfo) {
        this.ticketInviteInfo = ticketInviteInfo;
    }

    public Integer getPointTransferRule() {
        return pointTransferRule;
    }

    public void setPointTransferRule(Integer pointTransferRule) {
        this.pointTransferRule = pointTransferRule;
    }

    public String getPointTransferRuleParam() {
        return pointTransferRuleParam;
    }

    public void setPointTransferRuleParam(String pointTransferRuleParam) {
        this.pointTransferRuleParam = pointTransferRuleParam;
    }
}
