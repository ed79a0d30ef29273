/*
 * Holds one synced member-setting row: an Integer userId and four string identifiers, each
 * settable with no validation.
 */
package cn.leapad.valririo.sync.entity;

/**
 * Under SyncService.tableName the entity name SyncAlipayBPaasNfcMemberSetting maps to the table
 * alipayBPaasNfcMemberSetting: the Sync prefix is cut and the first letter lowered.
 */
public class SyncAlipayBPaasNfcMemberSetting {
    private Integer userId;
    private String merId;
    private String templateId;
    private String spiAppId;
    private String appId;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getMerId() {
        return merId;
    }

    public void setMerId(String merId) {
        this.merId = merId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getSpiAppId() {
        return spiAppId;
    }

    public void setSpiAppId(String spiAppId) {
        this.spiAppId = spiAppId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
