/*
 * Pairs a Long plan uid with an Integer planType code; both start null, and the class gives no
 * planType value a meaning.
 */
package cn.leapad.valririo.sync.entity;

public class SyncStockTakingPlan {
    private Long uid;
    private Integer planType;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Integer getPlanType() {
        return planType;
    }

    public void setPlanType(Integer planType) {
        this.planType = planType;
    }
}
