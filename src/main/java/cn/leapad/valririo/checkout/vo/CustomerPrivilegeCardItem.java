package cn.leapad.valririo.checkout.vo;

/**
 * Mutable holder for one entry of a privilege card, naming the rule it targets and how many times
 * and tickets it has already used. Its counters are boxed Integers that start null, so unboxing
 * one before it is set throws a NullPointerException.
 */
public class CustomerPrivilegeCardItem {
    private Long id;
    /**
     * The uid of the promotion rule this entry applies to, compared against other rule uids in the
     * calculation.
     */
    private Long targetRuleUid;
    private Integer alreadyUseTimes;
    private Integer alreadyUseTicketNum;
    /**
     * A bare Integer code with no enum behind it, so its values are defined only by the code that
     * reads it.
     */
    private Integer type;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTargetRuleUid() {
        return targetRuleUid;
    }

    public void setTargetRuleUid(Long targetRuleUid) {
        this.targetRuleUid = targetRuleUid;
    }

    public Integer getAlreadyUseTimes() {
        return alreadyUseTimes;
    }

    public void setAlreadyUseTimes(Integer alreadyUseTimes) {
        this.alreadyUseTimes = alreadyUseTimes;
    }

    public Integer getAlreadyUseTicketNum() {
        return alreadyUseTicketNum;
    }

    public void setAlreadyUseTicketNum(Integer alreadyUseTicketNum) {
        this.alreadyUseTicketNum = alreadyUseTicketNum;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
