/*
 * Holds one synced item of a setting plan: the plan's Integer user id and Long uid, an option
 * value as JSON text, and create and update times as strings.
 */
package cn.leapad.valririo.sync.entity;

/**
 * tableName maps SyncClientSystemSettingPlanItem to the table clientSystemSettingPlanItem.
 */
public class SyncClientSystemSettingPlanItem {
    private Integer planUserId;
    private Long planUid;
    /**
     * Kept as raw JSON text; nothing here parses or checks it.
     */
    private String optionValueJson;
    private String sysCreateTime;
    private String sysUpdateTime;

    public Integer getPlanUserId() {
        return planUserId;
    }

    public void setPlanUserId(Integer planUserId) {
        this.planUserId = planUserId;
    }

    public Long getPlanUid() {
        return planUid;
    }

    public void setPlanUid(Long planUid) {
        this.planUid = planUid;
    }

    public String getOptionValueJson() {
        return optionValueJson;
    }

    public void setOptionValueJson(String optionValueJson) {
        this.optionValueJson = optionValueJson;
    }

    public String getSysCreateTime() {
        return sysCreateTime;
    }

    public void setSysCreateTime(String sysCreateTime) {
        this.sysCreateTime = sysCreateTime;
    }

    public String getSysUpdateTime() {
        return sysUpdateTime;
    }

    public void setSysUpdateTime(String sysUpdateTime) {
        this.sysUpdateTime = sysUpdateTime;
    }
}
